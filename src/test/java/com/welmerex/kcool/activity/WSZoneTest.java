/*
 * Tests of the zone screens, plus static helpers that WSTaskTest and other test classes import.
 * The helpers build each ListView row fresh from its adapter to find text, wait with
 * TestServer.await for replies that arrive later, and build screens with Robolectric setup().
 * record and members read the stub server's store directly, so tests can check what a screen sent.
 * The GroupHost shadows in @Config apply to every test in the class. pullDownBehindNextPage holds
 * the store's lock to set the order in which two replies reach the list.
 */
package com.welmerex.kcool.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.welmerex.kcool.GroupHost;
import com.welmerex.kcool.KcoolTestRunner;
import com.welmerex.kcool.R;
import com.welmerex.kcool.TestServer;
import com.welmerex.kcool.http.HttpThread;
import com.welmerex.kcool.model.ZoneInfo;

import stubserver.KcoolServer;

@RunWith(KcoolTestRunner.class)
@Config(shadows = {GroupHost.Child.class, GroupHost.Group.class, GroupHost.Launch.class})
public class WSZoneTest {

	@Before
	public void login() throws Exception {
		TestServer.login();
	}

	/** The position of the row showing the text under the view id, or -1. */
	static int find(ListView lv, int textId, String text) {
		for (int i = 0; lv.getAdapter() != null && i < lv.getAdapter().getCount(); i++) {
			View v = lv.getAdapter().getView(i, null, lv).findViewById(textId);
			if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
				return i;
			}
		}
		return -1;
	}

	static int row(ListView lv, int textId, String text) throws Exception {
		// find runs again after the wait, so the position is the one at return time, not the one
		// at the moment the wait ended.
		TestServer.await(() -> find(lv, textId, text) >= 0);
		return find(lv, textId, text);
	}

	public static <T extends Activity> T open(Class<T> c, Intent i) {
		// setup() takes the screen through create, start and resume, so requests it sends on start
		// are already out when this returns. i may be null, as the zone list tests pass.
		return Robolectric.buildActivity(c, i).setup().get();
	}

	/** The screen the activity started last, built with the intent it started it with. */
	public static <T extends Activity> T next(Class<T> c, Activity from) {
		// getNextStartedActivity removes the entry it returns, so two calls give two different
		// started screens.
		return open(c, shadowOf(from).getNextStartedActivity());
	}

	public static void tap(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	public static void type(Activity a, int id, String s) {
		((EditText) a.findViewById(id)).setText(s);
	}

	public static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	public static String text(Activity a, int id) {
		// Searches the whole window through its decor view, not just the content layout.
		return text(a.getWindow().getDecorView(), id);
	}

	static View rowView(ListView lv, int textId, String text) throws Exception {
		int at = row(lv, textId, text);
		return lv.getAdapter().getView(at, null, lv);
	}

	static void click(ListView lv, int position) {
		// Passes a detached row view and uses the position as the item id.
		lv.performItemClick(lv.getAdapter().getView(position, null, lv), position, position);
	}

	/** The last server record whose field holds the value (null if none). */
	public static Map<String, String> record(String table, String field, String value) {
		// No break: each later match replaces the earlier one, so with two rows holding the value,
		// the one that comes later in rows() is returned.
		Map<String, String> found = null;
		for (Map<String, String> r : KcoolServer.get().getStore().table(table).rows()) {
			found = value.equals(r.get(field)) ? r : found;
		}
		return found;
	}

	private static String members(String pmId) {
		String all = "";
		for (Map<String, String> r : KcoolServer.get().getStore().table("pmmembers").rows()) {
			// Adds "USERID:ISMANAGER " for each member of the zone in store order. For example,
			// zone 302 with users 1001 and 1003 gives "1001:true 1003:false ", trailing space
			// included.
			all += pmId.equals(r.get("PMID")) ? r.get("USERID") + ":" + r.get("ISMANAGER") + " " : "";
		}
		return all;
	}

	static Intent zone() {
		// Extras for zone 301 of group 601, named "信息化项目"; the list test below reads the same two
		// ids from the intent the zone list starts.
		return new Intent().putExtra("flag", true).putExtra("data_tag_discuss_id", "301")
				.putExtra("data_tag_discuss_name", "信息化项目").putExtra("data_tag_group_id", "601");
	}

	@Test
	public void listsZonesAndOpensOne() throws Exception {
		// A null intent is allowed; this screen is opened without extras.
		WSXTNormalPmActivity a = open(WSXTNormalPmActivity.class, null);
		ListView lv = (ListView) a.findViewById(R.id.gridview);
		click(lv, row(lv, R.id.kcool_adapter_content_text, "信息化项目"));
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals("301 601", next.getStringExtra("data_tag_discuss_id") + " " + next.getStringExtra("data_tag_group_id"));
		// Opening the zone is expected to reset its unread count on the server, which happens
		// after a reply, so it is awaited.
		TestServer.await(() -> "0".equals(record("pms", "PMID", "301").get("UNREAD")));
		// With type 1, the same screen lists another set of zones, which includes "新办公楼项目".
		a = open(WSXTNormalPmActivity.class, new Intent().putExtra("type", 1));
		row((ListView) a.findViewById(R.id.gridview), R.id.kcool_adapter_content_text, "新办公楼项目");
		WSXTPMActivity x = open(WSXTPMActivity.class, null);
		row((ListView) x.findViewById(R.id.gridview), R.id.kcool_adapter_content_text, "流程创新小组");
	}

	/** The ids of the zones the list shows, "|" after each. */
	public static String ids(ListView zones) {
		StringBuilder ids = new StringBuilder();
		for (int i = 0; i < zones.getAdapter().getCount(); i++) {
			Object item = zones.getAdapter().getItem(i);
			// Only ZoneInfo items are counted; adapter items of other types are skipped.
			if (item instanceof ZoneInfo)
				ids.append(((ZoneInfo) item).mPmID).append('|');
		}
		return ids.toString();
	}

	/** Asks for the next page and, once its reply waits in the main looper's queue, pulls down while the server holds the refresh; gives the ids listed after that reply. */
	public static String pullDownBehindNextPage(ListView list) throws Exception {
		// footerPull sends the next-page request.
		PatrolInspectionTest.footerPull(list);
		// Busy-waits until no HttpThread is alive, meaning the next-page reply has left the
		// network thread; only threads of that class are counted.
		while (Thread.getAllStackTraces().keySet().stream().anyMatch(t -> t instanceof HttpThread && t.isAlive()))
			Thread.sleep(20);
		// While this thread holds the store's lock, the stub server cannot answer the refresh that
		// the pull-down sends, so its reply comes only after the return below releases the lock.
		synchronized (KcoolServer.get().getStore()) {
			long t = SystemClock.uptimeMillis();
			// A press at y 50 and a release at y 300 give a 250 px downward pull, with no move
			// event between them.
			list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 50, 0));
			list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 300, 0));
			// Runs the queued next-page reply, so it reaches the list before the refresh reply
			// can.
			ShadowLooper.idleMainLooper();
			// Read while the lock is still held, so the ids show the list after the next-page
			// reply only.
			return ids(list);
		}
	}

	/** A pull-down on the synergy zones while their next page is still loading: the next page's reply comes first and leaves the list as it was. */
	@Test
	@Config(qualifiers = "h2000dp")
	public void synergyPullDownWhileNextPageLoadsDropsItsLateReply() throws Exception {
		WSXTPMActivity x = open(WSXTPMActivity.class, null);
		ListView zones = (ListView) x.findViewById(R.id.gridview);
		row(zones, R.id.kcool_adapter_content_text, "流程创新小组");
		String firstPage = ids(zones);
		// The next-page reply must leave the list exactly as its first page was.
		assertEquals(firstPage, pullDownBehindNextPage(zones));
		// After the lock is released, settle lets the refresh reply arrive; the ids checked next
		// are those after it.
		TestServer.settle();
		assertEquals(firstPage, ids(zones));
	}

	/** The synergy zones' first page fails, so no zone is listed; a pull at the foot then lists the first page. */
	@Test
	public void synergyPullUpAfterFailedFirstPageListsIt() throws Exception {
		// The screen is built while the server is down, so its first-page request fails.
		WSXTPMActivity x = TestServer.whileServerDown(() -> open(WSXTPMActivity.class, null));
		ListView zones = (ListView) x.findViewById(R.id.gridview);
		// No row is listed at this point; only the pull at the foot loads the first page.
		PatrolInspectionTest.footerPull(zones);
		row(zones, R.id.kcool_adapter_content_text, "流程创新小组");
	}

	/** Picks a user by name in the picker a row of the create screen opens, and hands the choice back. */
	private void pick(WSCreateActivity a, int rowId, String name) throws Exception {
		// The row opens the picker for a result. The name is searched, the row's control is
		// pressed, the confirm button closes the picker, and its result is handed back to a.
		a.findViewById(rowId).performClick();
		Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
		WSCreateMemberSelectActivity p = open(WSCreateMemberSelectActivity.class, pick);
		((EditText) p.findViewById(R.id.kcool_edittext_search)).setText(name);
		tap(p, R.id.kcool_button_search);
		rowView((ListView) p.findViewById(R.id.mlist), R.id.kcool_adapter_title_text, name).findViewById(R.id.kcool_adapter_time_text_layout).performClick();
		tap(p, R.id.kcool_image_layout);
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK, shadowOf(p).getResultIntent());
	}

	@Test
	public void createsZoneWithAdminsAndMembers() throws Exception {
		WSCreateActivity a = open(WSCreateActivity.class, null);
		type(a, R.id.kcool_cooperation_add_name, "测试空间");
		pick(a, R.id.kcool_cooperation_add_admin_div, "李四");
		pick(a, R.id.kcool_cooperation_add_member_div, "王五");
		// Only the admin tag shows the pick; the member pick is checked through the store below.
		assertEquals("李四", text(a, R.id.kcool_cooperation_add_admin_tag));
		tap(a, R.id.kcool_cooperation_add_week);
		tap(a, R.id.kcool_image_layout);
		TestServer.await(() -> a.isFinishing());
		// Expects 1001 as a manager besides the picked admin 李四, with 王五 (1003) as the only
		// non-manager, listed in the order the server stored them.
		assertEquals("1001:true 1002:true 1003:false ", members(record("pms", "PMNAME", "测试空间").get("PMID")));
	}

	@Test
	public void opensZoneAndMovesBetweenTabs() throws Exception {
		WSActivity a = open(WSActivity.class, zone());
		ViewPager pager = (ViewPager) a.findViewById(R.id.kcool_discuss_viewpager);
		// Six pages: page 0 plus the five pages reached by the tabs below.
		assertEquals(6, pager.getAdapter().getCount());
		// The order is by page, not by id: rb6 opens page 3, before rb4 and rb5.
		int[] tabs = {R.id.kcool_discuss_rb2, R.id.kcool_discuss_rb3, R.id.kcool_discuss_rb6, R.id.kcool_discuss_rb4, R.id.kcool_discuss_rb5};
		for (int i = 0; i < tabs.length; i++) {
			a.findViewById(tabs[i]).performClick();
			assertEquals(i + 1, pager.getCurrentItem());
		}
		// Moving the pager by code must check its tab, so the pager and the tabs stay in step both
		// ways.
		pager.setCurrentItem(1);
		assertEquals(true, ((RadioButton) a.findViewById(R.id.kcool_discuss_rb2)).isChecked());
		// Runs work that the page changes posted before the test ends.
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void listsMembersAndInvitesOne() throws Exception {
		// The members tab for zone 302, as its own screen with no title.
		Intent tab = new Intent().putExtra("data_tag_discuss_id", "302").putExtra("INDEX", 4).putExtra("IS_SHOW_TITLE", false);
		WSZoneMemberActivity m = open(WSZoneMemberActivity.class, tab);
		// As on the task screen, this first loads after a delay, so the clock is moved past it.
		ShadowLooper.idleMainLooper(1100, TimeUnit.MILLISECONDS);
		ListView members = (ListView) m.findViewById(R.id.kcool_zonemember_memberlist);
		row(members, R.id.kcool_zonemember_username, "张三");
		View invite = m.findViewById(R.id.kcool_zonemember_invite);
		// The invite button only appears once the member reply is in.
		TestServer.await(() -> invite.getVisibility() == View.VISIBLE);
		invite.performClick();
		WSZoneMemberSearchNewActivity s = next(WSZoneMemberSearchNewActivity.class, m);
		tap(s, R.id.kcool_add_chat_guide_layout);
		type(s, R.id.kcool_edit_search, "王");
		tap(s, R.id.kcool_button_search);
		// Pressing this control inside the row selects 王五 before the confirm button is pressed.
		rowView((ListView) s.findViewById(R.id.kcool_search_list), R.id.kcool_adapter_title_text, "王五").findViewById(R.id.kcool_adapter_time_text_layout).performClick();
		s.getBtFun().performClick();
		TestServer.await(() -> s.isFinishing());
		row(members, R.id.kcool_zonemember_username, "王五");
		// The invited user is stored as a non-manager next to the existing manager.
		assertEquals("1001:true 1003:false ", members("302"));
	}
}
