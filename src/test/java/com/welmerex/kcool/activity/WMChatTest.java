/*
 * Drives the chat screens (WMChatActivity, WSChatAddActivity, WMChatMembersActinvity and
 * WMChatListActivity) under Robolectric, then checks both the views and the tables of the
 * stubserver store. Each test starts from TestServer.login. The static helpers store, rows and
 * photo are shared with the other test classes in this package. openChat builds a chat and waits
 * until its tip view holds text, so assertions about history run only after that first fill. The
 * assertions treat user 1001 as the signed-in user.
 */
package com.welmerex.kcool.activity;

import com.welmerex.kcool.KcoolTestRunner;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.welmerex.kcool.R;
import com.welmerex.kcool.TestServer;
import com.welmerex.kcool.model.MsgInfo;
import com.welmerex.kcool.util.UnSendMsgSavedUtil;

@RunWith(KcoolTestRunner.class)
public class WMChatTest {

	@Before
	public void setUp() throws Exception {
		// Runs before every test, so every screen below is built after sign-in.
		TestServer.login();
	}

	/**
	 * Reaches the store of the KcoolServer that get() returns. WMDynamicTest, WMFriendTest and
	 * WPTest import this and rows statically, so changing either signature breaks them too.
	 */
	static stubserver.Store store() {
		return stubserver.KcoolServer.get().getStore();
	}

	/**
	 * Returns every row of one table as a column-to-value map. The tests filter these with streams
	 * instead of querying, so each check scans the whole table.
	 */
	static List<Map<String, String>> rows(String table) {
		return store().table(table).rows();
	}

	/** The result the picture picker (CMImgsSelectActivity) gives for a photo taken with the camera. */
	static Intent photo() throws Exception {
		// Always writes to the same photo.png in the app's cache dir, so each call overwrites the
		// previous file.
		File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
		// An 8 by 8 ARGB bitmap saved as PNG at quality 100 gives the receiving screen a real,
		// decodable image file.
		Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream(photo));
		// The extras com.welmerex.kcool.resultcode and com.welmerex.kcool.resultfilepath carry 1
		// and the file path. Callers pass this Intent to receiveResult with RESULT_OK.
		return new Intent().putExtra("com.welmerex.kcool.resultcode", 1).putExtra("com.welmerex.kcool.resultfilepath", photo.getPath());
	}

	/** A group "读书会" of users 1001 to 1003, made by the given user. */
	private static String newGroup(String creator) {
		// The new id is read back from the row that insert returns. GROUPTYPE G matches the
		// grouptype extra that the members tests pass.
		String id = store().table("imgroups").insert(Map.of("NAME", "读书会", "GROUPTYPE", "G", "USERID", creator)).get("GROUPID");
		// The creator gets no row of its own; it counts as a member only because both callers pass
		// one of 1001 to 1003.
		for (String u : new String[] {"1001", "1002", "1003"})
			store().table("imgroupmembers").insert(Map.of("GROUPID", id, "USERID", u));
		return id;
	}

	private WMChatActivity openChat(String groupId) throws Exception {
		// Only the id varies; the type G and the name are fixed, so callers pass a group the store
		// already holds, such as 601.
		Intent in = new Intent().putExtra("groupid", groupId).putExtra("grouptype", "G").putExtra("groupname", "信息化项目");
		// Robolectric's setup runs create, start and resume, so the chat starts loading as soon as
		// it is built.
		WMChatActivity chat = Robolectric.buildActivity(WMChatActivity.class, in).setup().get();
		// Advances the main looper's clock by one second and runs the tasks due by then, including
		// delayed posts.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		// Checks the tip's text length rather than its visibility, because text counts even while
		// the view is hidden.
		TestServer.await(() -> ((TextView) chat.findViewById(R.id.tip)).length() > 0);
		return chat;
	}

	/**
	 * Skips adapter items that are not MsgInfo, so an index here can differ from a list position
	 * whenever such items exist.
	 */
	private static List<MsgInfo> shown(Activity chat) {
		ListView list = chat.findViewById(R.id.kcool_vmchat_lv_msg);
		List<MsgInfo> l = new java.util.ArrayList<MsgInfo>();
		// Reads the adapter afresh on each call, so the result includes messages added since the
		// chat opened.
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (list.getAdapter().getItem(i) instanceof MsgInfo) l.add((MsgInfo) list.getAdapter().getItem(i));
		return l;
	}

	private static MsgInfo last(Activity chat) {
		// Builds the list twice. On an empty chat, size() - 1 is -1 and get throws
		// IndexOutOfBoundsException.
		return shown(chat).get(shown(chat).size() - 1);
	}

	@Test
	public void startChatWithPickedFriend() throws Exception {
		// The type extra 0 is what this test uses to create a group. removeMemberPicksFromMembers
		// reaches the same class through the intent the members screen starts.
		WSChatAddActivity add = Robolectric.buildActivity(WSChatAddActivity.class, new Intent().putExtra("type", 0)).setup().get();
		ListView list = add.findViewById(R.id.kcool_search_list);
		// Waits for more than two adapter items before picking row 1.
		TestServer.await(() -> list.getAdapter().getCount() > 2);
		// The click goes to the kcool_adapter_time_text_layout child of row 1, not to the row as a
		// list item.
		TestServer.row(list, 1).findViewById(R.id.kcool_adapter_time_text_layout).performClick();
		((EditText) add.findViewById(R.id.kcool_edit_groupname)).setText("周末爬山");
		add.getBtFun().performClick();
		// Either outcome ends the wait, whether the screen starts another activity or just
		// finishes.
		TestServer.await(() -> shadowOf(add).getNextStartedActivity() != null || add.isFinishing());
		// Finds the group by the typed name; get throws if no such group was created.
		Map<String, String> group = rows("imgroups").stream().filter(r -> "周末爬山".equals(r.get("NAME"))).findFirst().get();
		// A group made here gets type T, unlike the G groups the other tests open.
		assertEquals("T", group.get("GROUPTYPE"));
		// Expects exactly two member rows for the new group, so one pick more or less changes this
		// count.
		assertEquals(2, rows("imgroupmembers").stream().filter(r -> group.get("GROUPID").equals(r.get("GROUPID"))).count());
	}

	@Test
	public void historyThenSendText() throws Exception {
		// Group 601 already holds history in the store. conversationListOpensChat finds the same
		// id under the name 信息化项目.
		WMChatActivity chat = openChat("601");
		assertEquals("大家好，需求讨论会定在周三。", shown(chat).get(0).mMsgContent);
		assertEquals(false, chat.findViewById(R.id.tip).isShown()); // the patrol tip shows in a patrol chat only
		((EditText) chat.findViewById(R.id.kcool_vmchat_et_msg)).setText("收到");
		chat.findViewById(R.id.kcool_vmchat_btn_send).performClick();
		// Waits on the last shown message reaching NORMAL, then checks its text and the server
		// row.
		TestServer.await(() -> last(chat).mState == MsgInfo.MsgState.NORMAL);
		assertEquals("收到", last(chat).mMsgContent);
		// The server must hold the text under group 601, not only the list.
		assertTrue(rows("immessages").stream().anyMatch(r -> "601".equals(r.get("GROUPID")) && "收到".equals(r.get("CONTENT"))));
	}

	@Test
	public void sendPicturePickedInPicker() throws Exception {
		WMChatActivity chat = openChat("605");
		chat.findViewById(R.id.kcool_vmchat_btn_file_select).performClick();
		// The file button starts the picker for a result. Its intent is captured so the result can
		// be delivered to that same request.
		Intent pick = shadowOf(chat).getNextStartedActivityForResult().intent;
		assertEquals(CMImgsSelectActivity.class.getName(), pick.getComponent().getClassName());
		// receiveResult delivers photo() against the captured intent, as if the picker had
		// returned it.
		shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, photo());
		// Checks the server side first, a row for group 605 with ISMEDIA Y, then requires the
		// list's last entry to be media in state NORMAL.
		TestServer.await(() -> rows("immessages").stream().anyMatch(r -> "605".equals(r.get("GROUPID")) && "Y".equals(r.get("ISMEDIA"))));
		TestServer.await(() -> "Y".equals(last(chat).mIsMedia) && last(chat).mState == MsgInfo.MsgState.NORMAL);
	}

	@Test
	public void resendFailedMessage() throws Exception {
		// Seeds a locally saved unsent message for group 611 in state ONFAILD before the chat
		// opens.
		UnSendMsgSavedUtil.addWMUnSendMsg(RuntimeEnvironment.getApplication(), "611", 1000L, "重发这条", "", MsgInfo.MsgState.ONFAILD);
		WMChatActivity chat = openChat("611");
		ListView list = chat.findViewById(R.id.kcool_vmchat_lv_msg);
		// The failed message is expected last among the shown messages.
		int failed = shown(chat).size() - 1;
		assertEquals(MsgInfo.MsgState.ONFAILD, shown(chat).get(failed).mState);
		// The +1 turns the message index into a list position, matching one non-message row ahead
		// of the messages. The click goes to the row's state layout.
		TestServer.row(list, failed + 1).findViewById(R.id.kcool_adapter_state_layout).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// Succeeds once the server holds the text in any group.
		TestServer.await(() -> rows("immessages").stream().anyMatch(r -> "重发这条".equals(r.get("CONTENT"))));
	}

	@Test
	public void renameThenQuitGroup() throws Exception {
		// Group made by 1002, so 1001 is an ordinary member here.
		String id = newGroup("1002");
		Intent in = new Intent().putExtra("groupid", id).putExtra("grouptype", "G").putExtra("groupname", "读书会");
		WMChatMembersActinvity members = Robolectric.buildActivity(WMChatMembersActinvity.class, in).setup().get();
		AbsListView grid = members.findViewById(R.id.mgridview);
		// Four items here, against the five that removeMemberPicksFromMembers expects for the same
		// three members when 1001 is the creator.
		TestServer.await(() -> grid.getAdapter().getCount() == 4);
		members.findViewById(R.id.mbutton).performClick();
		AlertDialog rename = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) rename.findViewById(R.id.nameedit)).setText("读书会二组");
		// The positive button saves the name; then both the title view and the store must carry
		// it.
		rename.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestServer.await(() -> "读书会二组".equals(((TextView) members.findViewById(R.id.mtext)).getText().toString()));
		assertEquals("读书会二组", store().table("imgroups").byKey(id).get("NAME"));

		// Quitting asks for confirmation, and the positive button gives it.
		members.findViewById(R.id.btn_chat_exit).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestServer.await(members::isFinishing);
		assertTrue(shadowOf(members).getResultIntent().getBooleanExtra("isexit", false));
		// 1001's membership row for this group must be gone.
		assertTrue(rows("imgroupmembers").stream().noneMatch(r -> id.equals(r.get("GROUPID")) && "1001".equals(r.get("USERID"))));
	}

	@Test
	public void removeMemberPicksFromMembers() throws Exception {
		// Made by 1001 this time, which gives the grid the fifth item.
		String id = newGroup("1001");
		WMChatMembersActinvity members = Robolectric.buildActivity(WMChatMembersActinvity.class,
				new Intent().putExtra("groupid", id).putExtra("grouptype", "G")).setup().get();
		AbsListView grid = members.findViewById(R.id.mgridview);
		TestServer.await(() -> grid.getAdapter().getCount() == 5); // three members, add, delete
		// Item 4 is the last of the five, the delete entry.
		TestServer.clickItem(grid, 4);
		// The delete screen is a WSChatAddActivity built from the intent the members screen
		// started.
		WSChatAddActivity del = Robolectric.buildActivity(WSChatAddActivity.class, shadowOf(members).getNextStartedActivity()).setup().get();
		ListView list = del.findViewById(R.id.kcool_search_list);
		// Sleeps a fixed second, then runs what the main looper has queued, instead of awaiting a
		// condition. A load slower than that fails the exact count below.
		Thread.sleep(1000);
		ShadowLooper.idleMainLooper();
		assertEquals(5, list.getAdapter().getCount()); // the members, between header and footer
		// Row 2 is expected to be 1002, the member the final assertion checks.
		TestServer.row(list, 2).findViewById(R.id.kcool_adapter_time_text_layout).performClick();
		del.getBtFun().performClick();
		TestServer.await(del::isFinishing);
		assertTrue(rows("imgroupmembers").stream().noneMatch(r -> id.equals(r.get("GROUPID")) && "1002".equals(r.get("USERID"))));
	}

	@Test
	public void conversationListOpensChat() throws Exception {
		WMChatListActivity chats = Robolectric.buildActivity(WMChatListActivity.class).setup().get();
		ListView list = chats.findViewById(R.id.gridview);
		TestServer.await(() -> list.getAdapter().getCount() > 3);
		int pos = 1;
		// The loop stops only on a match, so 信息化项目 must be in the list.
		while (!"信息化项目".equals(((TextView) TestServer.row(list, pos).findViewById(R.id.kcool_adapter_title_text)).getText().toString()))
			pos++;
		// Clicking the row must start WMChatActivity for group 601.
		TestServer.clickItem(list, pos);
		Intent next = shadowOf(chats).getNextStartedActivity();
		assertEquals(WMChatActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("601", next.getStringExtra("groupid"));
	}
}
