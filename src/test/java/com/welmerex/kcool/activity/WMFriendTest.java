/*
 * Covers finding colleagues, friend requests in both directions and the friends list, seeding
 * users and friends rows in the store before opening each screen. search drives
 * WMFriendAddActivity from a typed name to a click on its single result, and the caller inspects
 * what that click started. A friends row runs from USERID to FRIENDID; the assertions show STATUS
 * 0 as pending and 1 as accepted.
 */
package com.welmerex.kcool.activity;

import com.welmerex.kcool.KcoolTestRunner;
import static com.welmerex.kcool.activity.WMChatTest.rows;
import static com.welmerex.kcool.activity.WMChatTest.store;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.welmerex.kcool.R;
import com.welmerex.kcool.TestServer;

@RunWith(KcoolTestRunner.class)
public class WMFriendTest {

	@Before
	public void setUp() throws Exception {
		TestServer.login();
	}

	/** A colleague who is nobody's friend yet. */
	private static String newColleague(String id, String name, String pyName) {
		// No friends rows are inserted, so the new user starts with none. PYNAME anan is what puts
		// 安安 first in myFriendsThenRecommended.
		store().table("users")
				.insert(Map.of("USERID", id, "USERNAME", name, "PYNAME", pyName, "ORGNAME", "市场部", "USERFACE", "face1003.png"));
		return id;
	}

	private static String title(ListView list, int pos) {
		return ((TextView) TestServer.row(list, pos).findViewById(R.id.kcool_adapter_title_text)).getText().toString();
	}

	private static WMFriendAddActivity search(int skipType, String name) throws Exception {
		// SKIP_TYPE decides what a result click opens. With 0 the tests expect a friendId extra,
		// and with 1 they expect BookUserCommentActivity.
		WMFriendAddActivity add = Robolectric.buildActivity(WMFriendAddActivity.class, new Intent().putExtra("SKIP_TYPE", skipType)).setup().get();
		((EditText) add.findViewById(R.id.kcool_layout_knosearchKey)).setText(name);
		// The search runs on the hint's click, not on typing.
		add.findViewById(R.id.searchHint).performClick();
		ListView others = add.findViewById(R.id.mlist);
		// Exactly one result is required, so the name must be unique among users.
		TestServer.await(() -> others.getAdapter().getCount() == 1);
		assertEquals(name, title(others, 0));
		TestServer.clickItem(others, 0);
		return add;
	}

	@Test
	public void findColleagueAndAskToBeFriends() throws Exception {
		String id = newColleague("1101", "钱八", "qianba");
		WMFriendAddActivity add = search(0, "钱八");
		// The started screen must carry the colleague's id as friendId.
		assertEquals(id, shadowOf(add).getNextStartedActivity().getStringExtra("friendId"));
		// the first commit hides the request button there and on the profile; SearchFriendAddActivity still sends it
		SearchFriendAddActivity search = Robolectric.buildActivity(SearchFriendAddActivity.class, new Intent().putExtra("keyWord", "钱八")).setup().get();
		ListView found = search.findViewById(R.id.mlist);
		// Waits for three items, with the match at row 1.
		TestServer.await(() -> found.getAdapter().getCount() == 3);
		// Clicking the row's time text opens a dialog, and its negative button sends the request.
		TestServer.row(found, 1).findViewById(R.id.kcool_adapter_time_text).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// The request must appear as a pending row from 1001 to the new id.
		TestServer.await(() -> rows("friends").stream().anyMatch(r -> "1001".equals(r.get("USERID")) && id.equals(r.get("FRIENDID")) && "0".equals(r.get("STATUS"))));
	}

	@Test
	public void findColleaguesBookComments() throws Exception {
		WMFriendAddActivity add = search(1, "王五");
		// With SKIP_TYPE 1, 王五 must lead to BookUserCommentActivity for user 1003.
		Intent next = shadowOf(add).getNextStartedActivity();
		assertEquals(BookUserCommentActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("1003", next.getStringExtra("friendId"));
	}

	@Test
	public void acceptRequestToMe() throws Exception {
		String id = newColleague("1102", "孙七", "sunqi");
		// A pending request from the new user to 1001.
		store().table("friends").insert(Map.of("USERID", id, "FRIENDID", "1001", "STATUS", "0"));
		WMFriendApplyActivity apply = Robolectric.buildActivity(WMFriendApplyActivity.class).setup().get();
		ListView list = apply.findViewById(R.id.mlist);
		// Three items with the request at row 1; accepting must drop the count to two.
		TestServer.await(() -> list.getAdapter().getCount() == 3);
		assertEquals("孙七", title(list, 1));
		TestServer.row(list, 1).findViewById(R.id.kcool_adapter_yes_btn).performClick();
		TestServer.await(() -> list.getAdapter().getCount() == 2);
		// Accepting leaves STATUS 1 rows in both directions.
		assertTrue(rows("friends").stream().anyMatch(r -> "1001".equals(r.get("USERID")) && id.equals(r.get("FRIENDID")) && "1".equals(r.get("STATUS"))));
		assertTrue(rows("friends").stream().anyMatch(r -> id.equals(r.get("USERID")) && "1001".equals(r.get("FRIENDID")) && "1".equals(r.get("STATUS"))));
	}

	@Test
	public void requestsISent() throws Exception {
		String id = newColleague("1103", "周九", "zhoujiu");
		// A pending request sent by 1001.
		store().table("friends").insert(Map.of("USERID", "1001", "FRIENDID", id, "STATUS", "0"));
		WMFriendApplyMeActivity mine = Robolectric.buildActivity(WMFriendApplyMeActivity.class).setup().get();
		ListView list = mine.findViewById(R.id.mlist);
		// rowWith finds the row by its title, so 周九's position does not matter.
		TestServer.await(() -> TestServer.rowWith(list, R.id.kcool_adapter_title_text, "周九") != null);
		assertEquals("等待中", ((TextView) TestServer.rowWith(list, R.id.kcool_adapter_title_text, "周九")
				.findViewById(R.id.kcool_adapter_time_text)).getText().toString());
	}

	@Test
	public void myFriendsThenRecommended() throws Exception {
		String id = newColleague("1104", "安安", "anan");
		// STATUS 1 makes 安安 an accepted friend of 1001.
		store().table("friends").insert(Map.of("USERID", "1001", "FRIENDID", id, "STATUS", "1"));
		WMActivity wm = Robolectric.buildActivity(WMActivity.class).setup().get();
		WMFriendListView friends = new WMFriendListView(wm); // as WMActivity's friends page
		ListView list = friends.getView().findViewById(R.id.friendlist);
		TestServer.await(() -> list.getAdapter().getCount() > 6); // header, four menu rows, friends, footer
		assertEquals("安安", title(list, 5)); // A, the first letter
		// Position 1 is the first menu row, which must start WMFriendRecommendActivity.
		TestServer.clickItem(list, 1);
		// The view's click is recorded on wm, its host, so the intent is read from wm's shadow.
		WMFriendRecommendActivity recommend = Robolectric.buildActivity(WMFriendRecommendActivity.class, shadowOf(wm).getNextStartedActivity()).setup().get();
		ListView users = recommend.findViewById(R.id.mlist);
		TestServer.await(() -> users.getAdapter().getCount() > 3);
		// The first recommended user, 李四, sits at position 1 and has id 1002.
		assertEquals("李四", title(users, 1));
		TestServer.clickItem(users, 1);
		assertEquals("1002", shadowOf(recommend).getNextStartedActivity().getStringExtra("friendId"));
	}
}
