/*
 * Robolectric tests for the feed screen WMActivity and the screens it starts: the unread-message
 * list, creating a post with a picture, commenting and replying in the feed, praising, the detail
 * screen, sharing, and cancelling a post. Every test begins logged in, with WMActivity set up and
 * its msglist feed already holding the seeded post that starts "周末去爬山". Each test drives views by
 * tapping them, takes the Intent the screen started from its shadow, and builds the next activity
 * from that Intent. It then checks the server's tables through WMChatTest.rows. When a test needs
 * a screen to react to a returning activity, it passes that activity's result intent back with
 * receiveResult.
 */
package com.welmerex.kcool.activity;

import com.welmerex.kcool.KcoolTestRunner;
import static com.welmerex.kcool.activity.WMChatTest.rows;
import static com.welmerex.kcool.activity.WMChatTest.store;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.welmerex.kcool.R;
import com.welmerex.kcool.TestServer;

@RunWith(KcoolTestRunner.class)
public class WMDynamicTest {

	/**
	 * The feed screen each test starts from, built fresh in setUp.
	 */
	private WMActivity wm;
	/**
	 * The msglist ListView of wm; its adapter positions count header rows too, which is why post
	 * results are compared with getHeaderViewsCount.
	 */
	private ListView feed;

	@Before
	public void setUp() throws Exception {
		TestServer.login();
		wm = Robolectric.buildActivity(WMActivity.class).setup().get();
		feed = wm.findViewById(R.id.msglist);
		// Holds setUp until the seeded post is listed, so every test starts on a loaded feed; post
		// returns -1 until then and 0 is a header position, so "> 0" means a real post row.
		TestServer.await(() -> post("周末去爬山") > 0);
	}

	/**
	 * Casts whatever view the id finds to TextView; an id missing from the row makes findViewById
	 * return null, and getText then throws.
	 */
	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** The feed position of the post whose text starts so, or -1. */
	private int post(String start) {
		// Scans every adapter position, headers included, and skips null items so that header rows
		// are never read as posts; the first match wins when several posts start alike.
		for (int i = 0; i < feed.getAdapter().getCount(); i++)
			if (feed.getAdapter().getItem(i) != null && text(TestServer.row(feed, i), R.id.kcool_discussdetail_content).startsWith(start))
				return i;
		return -1;
	}

	/** The line of a post's comments in the feed that starts so, or null. */
	private View comment(String post, String start) {
		// Takes the comment list inside the row of the post found by its text.
		ViewGroup comments = TestServer.row(feed, post(post)).findViewById(R.id.kcool_discuss_commentlist);
		// Starts at child 1, so child 0 of the comment list is never compared.
		for (int i = 1; i < comments.getChildCount(); i++) {
			// Each comment child is a ViewGroup whose first child is the TextView holding
			// "name：text", e.g. "张三：风景真美".
			TextView line = (TextView) ((ViewGroup) comments.getChildAt(i)).getChildAt(0);
			if (line.getText().toString().startsWith(start))
				return line;
		}
		return null;
	}

	/**
	 * The prompt header shows a count of new messages; tapping it opens the unread list, and
	 * opening one of those messages marks the user's messages read.
	 */
	@Test
	public void unreadPromptOpensUnreadMessages() throws Exception {
		TextView prompt = (TextView) TestServer.row(feed, 1); // the header after the list's own
		assertEquals("1条新消息", prompt.getText().toString());
		prompt.performClick();
		// The unread list is built from the Intent that the prompt tap started on wm.
		WMUnReadMsgListActivity unread = Robolectric.buildActivity(WMUnReadMsgListActivity.class, shadowOf(wm).getNextStartedActivity()).setup().get();
		ListView list = unread.findViewById(R.id.kcool_wm_unreadmsg_list);
		TestServer.await(() -> list.getAdapter().getCount() == 1);
		assertEquals("王五", text(TestServer.row(list, 0), R.id.kcool_wm_unread_txt_nickname));
		assertEquals("加油！", text(TestServer.row(list, 0), R.id.kcool_wm_unread_txt_content));
		TestServer.clickItem(list, 0);
		// The unread message belongs to post 802, which is the post the next screen is asked to
		// open.
		assertEquals("802", shadowOf(unread).getNextStartedActivity().getStringExtra("mDiscussionID"));
		// The predicate lets rows of other users pass, so the check reads: every fsmsgs row of
		// user 1001 has READ "1".
		assertTrue(rows("fsmsgs").stream().allMatch(r -> !"1001".equals(r.get("USERID")) || "1".equals(r.get("READ"))));
	}

	/**
	 * A new post with a picture: the post row and a file row tied to it are stored, and the feed
	 * lists the post first once the create screen's result comes back.
	 */
	@Test
	public void postDynamicWithPicture() throws Exception {
		wm.findViewById(R.id.kcool_image_layout).performClick();
		// Kept so that the same Intent can be handed back with the result at the end.
		Intent createIntent = shadowOf(wm).getNextStartedActivityForResult().intent;
		WMDynamicCreateActivity create = Robolectric.buildActivity(WMDynamicCreateActivity.class, createIntent).setup().get();
		create.findViewById(R.id.add_image).performClick();
		// Answers the picture picker that add_image started, with the picture built by
		// WMChatTest.photo.
		shadowOf(create).receiveResult(shadowOf(create).getNextStartedActivityForResult().intent, Activity.RESULT_OK, WMChatTest.photo());
		((EditText) create.findViewById(R.id.kcool_praised_edit)).setText("春游照片");
		create.getBtFun().performClick();
		// The create screen finishes once its send is done, so its rows are in the store after
		// this wait.
		TestServer.await(create::isFinishing);
		String disId = rows("dis").stream().filter(r -> "春游照片".equals(r.get("CONTENT"))).findFirst().get().get("DISID");
		// The file row is linked to the post by SEQID equal to the post's DISID, with FTYPE "1".
		assertTrue(rows("files").stream().anyMatch(r -> disId.equals(r.get("SEQID")) && "1".equals(r.get("FTYPE"))));
		shadowOf(wm).receiveResult(createIntent, Activity.RESULT_OK, shadowOf(create).getResultIntent());
		// Positions count the headers, so the first post sits at the header count; with two
		// headers it would be position 2.
		assertEquals(feed.getHeaderViewsCount(), post("春游照片")); // the first post
	}

	@Test
	public void commentThenReplyInFeed() throws Exception {
		// Tapping the post's comment area opens the input that the send button then posts as a
		// comment.
		TestServer.row(feed, post("周末去爬山")).findViewById(R.id.kcool_discuss_comment_div).performClick();
		((EditText) wm.findViewById(R.id.kcool_vmchat_et_msg)).setText("风景真美");
		wm.findViewById(R.id.kcool_vmchat_btn_send).performClick();
		// The feed line carries the commenter's name before "：", which shows the new comment in
		// the feed under the logged-in user's name.
		TestServer.await(() -> comment("周末去爬山", "张三：风景真美") != null);
		Map<String, String> comment = rows("comments").stream().filter(r -> "风景真美".equals(r.get("CONTENT"))).findFirst().get();
		// The comment is stored under the post's id, 801.
		assertEquals("801", comment.get("SEQID"));

		// Tapping an existing comment by 李四 makes the next send a reply to that comment rather
		// than a new comment.
		comment("周末去爬山", "李四：").performClick();
		((EditText) wm.findViewById(R.id.kcool_vmchat_et_msg)).setText("一起去");
		wm.findViewById(R.id.kcool_vmchat_btn_send).performClick();
		TestServer.await(() -> rows("comments").stream().anyMatch(r -> "一起去".equals(r.get("CONTENT"))));
		Map<String, String> reply = rows("comments").stream().filter(r -> "一起去".equals(r.get("CONTENT"))).findFirst().get();
		// The reply row keeps the tapped comment's id in REPLYTO and that comment's author in
		// RUSERID.
		assertEquals("6006", reply.get("REPLYTO"));
		assertEquals("1002", reply.get("RUSERID"));
	}

	@Test
	public void praiseThenSeeWhoPraised() throws Exception {
		// The praise area is looked up again by post text each time, because rows can be rebuilt.
		TestServer.row(feed, post("新项目启动了")).findViewById(R.id.kcool_discuss_praise_div).performClick();
		// The praise is stored against post 802 for user 1001.
		TestServer.await(() -> rows("praises").stream().anyMatch(r -> "802".equals(r.get("SEQID")) && "1001".equals(r.get("USERID"))));
		TestServer.row(feed, post("新项目启动了")).performClick();
		// Tapping the post row itself starts the detail screen for a result.
		WMDynamicDetailActivity detail = Robolectric.buildActivity(WMDynamicDetailActivity.class, shadowOf(wm).getNextStartedActivityForResult().intent).setup().get();
		// The detail's praise text lists the name of the logged-in user after the praise.
		TestServer.await(() -> "张三".equals(((TextView) detail.findViewById(R.id.kcool_adapter_praise_text)).getText().toString()));
		detail.findViewById(R.id.kcool_adapter_praise_layout).performClick();
		WMDynamicPraisedListActivity praised = Robolectric.buildActivity(WMDynamicPraisedListActivity.class, shadowOf(detail).getNextStartedActivity()).setup().get();
		ListView list = praised.findViewById(R.id.kcool_friends_praised_list);
		// The praised list reaches three rows, with the logged-in user at position 1.
		TestServer.await(() -> list.getAdapter().getCount() == 3);
		assertEquals("张三", text(TestServer.row(list, 1), R.id.praise_name));
	}

	@Test
	public void detailThenCommentWithPicture() throws Exception {
		// Opens the detail of post 801 directly, with REPLYTYPE "Y" in the Intent.
		Intent in = new Intent().putExtra("mDiscussionID", "801").putExtra("REPLYTYPE", "Y");
		WMDynamicDetailActivity detail = Robolectric.buildActivity(WMDynamicDetailActivity.class, in).setup().get();
		ListView replies = detail.findViewById(R.id.mlist);
		// The adapter is null until the detail loads, hence the null check before the count.
		TestServer.await(() -> replies.getAdapter() != null && replies.getAdapter().getCount() > 3);
		assertEquals("周末去爬山，风景很好！", ((TextView) detail.findViewById(R.id.kcool_adapter_content_text)).getText().toString());
		// Row count taken before the comment so the final check can expect exactly one more.
		int n = replies.getAdapter().getCount();
		// button2 starts the create screen for a result, this time to add a comment rather than a
		// post.
		detail.findViewById(R.id.button2).performClick();
		Intent createIntent = shadowOf(detail).getNextStartedActivityForResult().intent;
		WMDynamicCreateActivity create = Robolectric.buildActivity(WMDynamicCreateActivity.class, createIntent).setup().get();
		create.findViewById(R.id.add_image).performClick();
		shadowOf(create).receiveResult(shadowOf(create).getNextStartedActivityForResult().intent, Activity.RESULT_OK, WMChatTest.photo());
		((EditText) create.findViewById(R.id.kcool_praised_edit)).setText("附上照片");
		create.getBtFun().performClick();
		TestServer.await(create::isFinishing);
		// A comment on the detail screen is stored in comments, and its picture row uses the
		// comment's COMMENTID as SEQID.
		String commentId = rows("comments").stream().filter(r -> "附上照片".equals(r.get("CONTENT"))).findFirst().get().get("COMMENTID");
		assertTrue(rows("files").stream().anyMatch(r -> commentId.equals(r.get("SEQID"))));
		// Handing the result back to the detail adds the new comment as one more row.
		shadowOf(detail).receiveResult(createIntent, Activity.RESULT_OK, shadowOf(create).getResultIntent());
		assertEquals(n + 1, replies.getAdapter().getCount());
	}

	/** Send tapped twice while the share is still running: once it is shared no loading dialog stays open. */
	@Test
	public void shareSentTwiceLeavesNoLoadingDialog() throws Exception {
		// A share of item 2001 of type "K" with an empty image and a title; the share screen reads
		// these four extras.
		Intent in = new Intent().putExtra("id", "2001").putExtra("type", "K").putExtra("image", "").putExtra("title", "项目管理办法");
		WMDynamicCreateByShareActivity share = Robolectric.buildActivity(WMDynamicCreateByShareActivity.class, in).setup().get();
		((EditText) share.findViewById(R.id.kcool_praised_edit)).setText("推荐大家看看");
		share.findViewById(R.id.kcool_title_image).performClick();
		// The second tap lands while the first share is still running.
		share.findViewById(R.id.kcool_title_image).performClick();
		TestServer.await(share::isFinishing);
		// Checks every dialog shown during the test, so a loading dialog opened by either tap and
		// left open fails it.
		assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
	}

	/** Post cancelled with Back while its text is being sent: the reply uploads no picture. */
	@Test
	public void cancelledPostUploadsNoPicture() throws Exception {
		wm.findViewById(R.id.kcool_image_layout).performClick();
		WMDynamicCreateActivity create = Robolectric.buildActivity(WMDynamicCreateActivity.class, shadowOf(wm).getNextStartedActivityForResult().intent).setup().get();
		create.findViewById(R.id.add_image).performClick();
		shadowOf(create).receiveResult(shadowOf(create).getNextStartedActivityForResult().intent, Activity.RESULT_OK, WMChatTest.photo());
		((EditText) create.findViewById(R.id.kcool_praised_edit)).setText("取消的动态");
		// The Intent is never handed back here, because the post is cancelled and the feed gets no
		// result.
		TestServer.sendThenCancel(create, create.getBtFun());
		assertTrue(create.isFinishing());
		// Two settles let the post's request and anything its reply would start run before the
		// store is read.
		TestServer.settle();
		TestServer.settle();
		// The post row itself exists (findFirst().get() throws otherwise), so the check below is
		// about the picture alone.
		String disId = rows("dis").stream().filter(r -> "取消的动态".equals(r.get("CONTENT"))).findFirst().get().get("DISID");
		assertFalse(rows("files").stream().anyMatch(r -> disId.equals(r.get("SEQID"))));
	}
}
