/*
 * Drives the comment feed screen, opened with type 3 and no title bar, and checks three replies
 * end to end: one on comment 6001, one on comment 6003, and one on the newest reply in 6003's
 * thread. Each reply goes through the same path. The test taps a target in a row the adapter
 * builds, types into the screen's shared input bar, and taps send. It then polls the stub server's
 * comments table until the text appears. After each send it also waits for the item's in-memory
 * reply list to grow, so the next step works on a refreshed feed.
 */
package com.welmerex.kcool.activity;

import com.welmerex.kcool.KcoolTestRunner;
import static org.junit.Assert.assertEquals;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.welmerex.kcool.R;
import com.welmerex.kcool.TestServer;
import com.welmerex.kcool.model.CommentInfo;

/** Home module 20: the comment feed (type 3); replies on a knowledge comment and on an e-book comment and its reply. */
@RunWith(KcoolTestRunner.class)
public class MainInfoListActivityTest {

	/**
	 * Set by the test method before any helper runs; the helpers read these fields and never set
	 * them.
	 */
	private MainInfoListActivity a;
	private ListView list;

	/**
	 * The list carries header or footer views, so its adapter is a HeaderViewListAdapter.
	 * Unwrapping it gives positions without the header offset, and row() and getView() must both
	 * use that same numbering.
	 */
	private ListAdapter feed() {
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	/**
	 * Linear scan over the unwrapped adapter, matching the item's discussion id. It returns -1
	 * when the id is not loaded yet, which is why the await conditions test for >= 0.
	 */
	private int row(String commentId) {
		for (int i = 0; i < feed().getCount(); i++)
			if (commentId.equals(((CommentInfo) feed().getItem(i)).mDISCUSSIONID)) return i;
		return -1;
	}

	/**
	 * Returns the first stored comment whose CONTENT equals the text, or null when there is none.
	 * Because only the first match is returned, each reply text must be unique within the test.
	 */
	private static Map<String, String> saved(String content) {
		return stubserver.KcoolServer.get().getStore().table("comments").rows().stream()
				.filter(r -> content.equals(r.get("CONTENT"))).findFirst().orElse(null);
	}

	/** Taps the view, writes in the feed's input bar and sends; waits until the server holds the text. */
	private Map<String, String> reply(View tap, String text) throws Exception {
		// The tap has to come before typing, because it is what picks the comment the shared input
		// bar will answer.
		tap.performClick();
		((EditText) a.findViewById(R.id.kcool_vmchat_et_msg)).setText(text);
		a.findViewById(R.id.kcool_vmchat_btn_send).performClick();
		// The send completes off the test thread, so the row is polled for and then read again for
		// the return value.
		TestServer.await(() -> saved(text) != null);
		return saved(text);
	}

	@Test
	public void repliesInCommentFeed() throws Exception {
		TestServer.login();
		// Logs in first so the feed request carries a session.
		a = Robolectric.buildActivity(MainInfoListActivity.class, new Intent().putExtra("type", 3).putExtra("IS_HIDE_TITLE", true)).setup().get();
		list = (ListView) a.findViewById(R.id.gridview);
		// The feed loads asynchronously. The test waits until both target comments are present
		// before reading any positions.
		TestServer.await(() -> row("6001") >= 0 && row("6003") >= 0);

		CommentInfo kno = (CommentInfo) feed().getItem(row("6001"));
		// The count is taken before replying, so the later await expects exactly one new entry and
		// not just any change.
		int replies = kno.mCOMMENTLIST.size();
		// getView with a null convertView builds a fresh row bound to that item. The comment div
		// inside it is what selects 6001 as the reply target.
		Map<String, String> r = reply(feed().getView(row("6001"), null, list).findViewById(R.id.kcool_discuss_comment_div), "同意楼上");
		// The three fields are joined into one string, so a failure shows PARENTID, SEQID and KIND
		// together.
		assertEquals("6001 2001 kno", r.get("PARENTID") + " " + r.get("SEQID") + " " + r.get("KIND"));
		TestServer.await(() -> kno.mCOMMENTLIST.size() == replies + 1);

		CommentInfo book = (CommentInfo) feed().getItem(row("6003"));
		int bookReplies = book.mCOMMENTLIST.size();
		r = reply(feed().getView(row("6003"), null, list).findViewById(R.id.kcool_discuss_comment_div), "我也在读");
		assertEquals("6003 3001 ebook", r.get("PARENTID") + " " + r.get("SEQID") + " " + r.get("KIND"));
		// Waits on the same CommentInfo object read before the reply, so this only passes if the
		// feed updates that item in place.
		TestServer.await(() -> book.mCOMMENTLIST.size() == bookReplies + 1);

		// The row is rebuilt after the earlier reply. Its thread's last child is then the newest
		// reply line, and child 0 of that line is the tap target for replying to it.
		ViewGroup thread = (ViewGroup) feed().getView(row("6003"), null, list).findViewById(R.id.kcool_discuss_commentlist);
		r = reply(((ViewGroup) thread.getChildAt(thread.getChildCount() - 1)).getChildAt(0), "一起讨论");
		// A reply to a reply keeps the parent comment and SEQID but records the replied-to user in
		// RUSERID, 1001 here.
		assertEquals("6003 3001 1001", r.get("PARENTID") + " " + r.get("SEQID") + " " + r.get("RUSERID"));
		// bookReplies + 2 counts the earlier book reply plus this nested one.
		TestServer.await(() -> book.mCOMMENTLIST.size() == bookReplies + 2);
	}
}
