package com.welmerex.kcool.activity;

import com.welmerex.kcool.KcoolTestRunner;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.welmerex.kcool.GroupHost;
import com.welmerex.kcool.R;
import com.welmerex.kcool.TestServer;
import stubserver.KcoolServer;

@RunWith(KcoolTestRunner.class)
@Config(shadows = {GroupHost.Child.class, GroupHost.Group.class, GroupHost.Launch.class})
public class WSZoneTest {

	@Before
	public void login() throws Exception {
		TestServer.login();
	}

	/** Waits until a row of the list shows the text under the view id, and gives that row's position. */
	static int row(ListView lv, int textId, String text) throws Exception {
		int[] at = {-1};
		TestServer.await(() -> {
			for (int i = 0; lv.getAdapter() != null && i < lv.getAdapter().getCount(); i++) {
				View v = lv.getAdapter().getView(i, null, lv).findViewById(textId);
				if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
					at[0] = i;
					return true;
				}
			}
			return false;
		});
		return at[0];
	}

	/** The last server record whose field holds the value (null if none). */
	static Map<String, String> record(String table, String field, String value) {
		Map<String, String> found = null;
		for (Map<String, String> r : KcoolServer.get().getStore().table(table).rows()) {
			if (value.equals(r.get(field))) {
				found = r;
			}
		}
		return found;
	}

	static void click(ListView lv, int position) {
		lv.performItemClick(lv.getAdapter().getView(position, null, lv), position, position);
	}

	@Test
	public void listsZonesAndOpensOne() throws Exception {
		WSXTNormalPmActivity a = Robolectric.buildActivity(WSXTNormalPmActivity.class).setup().get();
		ListView lv = (ListView) a.findViewById(R.id.gridview);
		click(lv, row(lv, R.id.kcool_adapter_content_text, "信息化项目"));
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals("301", next.getStringExtra("data_tag_discuss_id"));
		assertEquals("601", next.getStringExtra("data_tag_group_id"));
		TestServer.await(() -> "0".equals(KcoolServer.get().getStore().table("pms").byKey("301").get("UNREAD")));
		Intent project = new Intent().putExtra("type", 1);
		a = Robolectric.buildActivity(WSXTNormalPmActivity.class, project).setup().get();
		row((ListView) a.findViewById(R.id.gridview), R.id.kcool_adapter_content_text, "新办公楼项目");
		WSXTPMActivity x = Robolectric.buildActivity(WSXTPMActivity.class).setup().get();
		row((ListView) x.findViewById(R.id.gridview), R.id.kcool_adapter_content_text, "流程创新小组");
	}

	/** Opens the user picker from a row of the create screen, finds a user by name, ticks him and hands the choice back. */
	private void pick(WSCreateActivity a, int rowId, String name) throws Exception {
		a.findViewById(rowId).performClick();
		Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
		WSCreateMemberSelectActivity p = Robolectric.buildActivity(WSCreateMemberSelectActivity.class, pick).setup().get();
		((EditText) p.findViewById(R.id.kcool_edittext_search)).setText(name);
		p.findViewById(R.id.kcool_button_search).performClick();
		ListView lv = (ListView) p.findViewById(R.id.mlist);
		lv.getAdapter().getView(row(lv, R.id.kcool_adapter_title_text, name), null, lv).findViewById(R.id.kcool_adapter_time_text_layout).performClick();
		p.findViewById(R.id.kcool_image_layout).performClick();
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK, shadowOf(p).getResultIntent());
	}

	@Test
	public void createsZoneWithAdminsAndMembers() throws Exception {
		WSCreateActivity a = Robolectric.buildActivity(WSCreateActivity.class).setup().get();
		((EditText) a.findViewById(R.id.kcool_cooperation_add_name)).setText("测试空间");
		pick(a, R.id.kcool_cooperation_add_admin_div, "李四");
		pick(a, R.id.kcool_cooperation_add_member_div, "王五");
		assertEquals("李四", ((TextView) a.findViewById(R.id.kcool_cooperation_add_admin_tag)).getText().toString());
		a.findViewById(R.id.kcool_cooperation_add_week).performClick();
		a.findViewById(R.id.kcool_image_layout).performClick();
		TestServer.await(() -> a.isFinishing());
		String pmId = record("pms", "PMNAME", "测试空间").get("PMID");
		String members = "";
		for (Map<String, String> m : KcoolServer.get().getStore().table("pmmembers").rows()) {
			if (m.get("PMID").equals(pmId)) {
				members += m.get("USERID") + ":" + m.get("ISMANAGER") + " ";
			}
		}
		assertEquals("1001:true 1002:true 1003:false ", members);
	}

	static Intent zone() {
		return new Intent().putExtra("flag", true).putExtra("data_tag_discuss_id", "301")
				.putExtra("data_tag_discuss_name", "信息化项目").putExtra("data_tag_group_id", "601");
	}

	@Test
	public void opensZoneAndMovesBetweenTabs() throws Exception {
		WSActivity a = Robolectric.buildActivity(WSActivity.class, zone()).setup().get();
		ViewPager pager = (ViewPager) a.findViewById(R.id.kcool_discuss_viewpager);
		assertEquals(6, pager.getAdapter().getCount());
		int[] tabs = {R.id.kcool_discuss_rb2, R.id.kcool_discuss_rb3, R.id.kcool_discuss_rb6, R.id.kcool_discuss_rb4, R.id.kcool_discuss_rb5};
		for (int i = 0; i < tabs.length; i++) {
			a.findViewById(tabs[i]).performClick();
			assertEquals(i + 1, pager.getCurrentItem());
		}
		pager.setCurrentItem(1);
		assertEquals(true, ((RadioButton) a.findViewById(R.id.kcool_discuss_rb2)).isChecked());
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void listsMembersAndInvitesOne() throws Exception {
		Intent tab = new Intent().putExtra("data_tag_discuss_id", "302").putExtra("INDEX", 4).putExtra("IS_SHOW_TITLE", false);
		WSZoneMemberActivity m = Robolectric.buildActivity(WSZoneMemberActivity.class, tab).setup().get();
		ShadowLooper.idleMainLooper(1100, TimeUnit.MILLISECONDS);
		ListView members = (ListView) m.findViewById(R.id.kcool_zonemember_memberlist);
		row(members, R.id.kcool_zonemember_username, "张三");
		View invite = m.findViewById(R.id.kcool_zonemember_invite);
		TestServer.await(() -> invite.getVisibility() == View.VISIBLE);
		invite.performClick();
		WSZoneMemberSearchNewActivity s = Robolectric.buildActivity(WSZoneMemberSearchNewActivity.class, shadowOf(m).getNextStartedActivity()).setup().get();
		s.findViewById(R.id.kcool_add_chat_guide_layout).performClick();
		((EditText) s.findViewById(R.id.kcool_edit_search)).setText("王");
		s.findViewById(R.id.kcool_button_search).performClick();
		ListView found = (ListView) s.findViewById(R.id.kcool_search_list);
		int at = row(found, R.id.kcool_adapter_title_text, "王五");
		found.getAdapter().getView(at, null, found).findViewById(R.id.kcool_adapter_time_text_layout).performClick();
		s.getBtFun().performClick();
		TestServer.await(() -> s.isFinishing());
		row(members, R.id.kcool_zonemember_username, "王五");
		String all = "";
		for (Map<String, String> r : KcoolServer.get().getStore().table("pmmembers").rows()) {
			all += "302".equals(r.get("PMID")) ? r.get("USERID") + ":" + r.get("ISMANAGER") + " " : "";
		}
		assertEquals("1001:true 1003:false ", all);
	}
}
