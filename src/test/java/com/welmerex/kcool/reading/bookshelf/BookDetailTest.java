/*
 * Tests the book detail screen against the stub server, with a login before each test. The open
 * helper builds the screen for a book id, using "m" plus that id as the metaId, and returns once
 * the title view has text. The tests cover the detail's fields, comments and share board, and a
 * DRM borrow that is refused at the licence step. Others check a comment with a reply, a reply to
 * that reply and a praise, which a second screen then reloads. The last two cover a comment whose
 * screen was left before the reply, and two detail screens open at once.
 */
package com.welmerex.kcool.reading.bookshelf;

import com.welmerex.kcool.KcoolTestRunner;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import com.welmerex.kcool.R;
import com.welmerex.kcool.TestServer;
import com.welmerex.kcool.reading.util.PathUtil;

import stubserver.KcoolServer;

@RunWith(KcoolTestRunner.class)
public class BookDetailTest {

	@Before
	public void setUp() throws Exception {
		TestServer.login();
	}

	/**
	 * Builds the screen for book id, e.g. "3001" with metaId "m3001". The title extra is empty, so
	 * the wait below passes only once the view has text.
	 */
	private static BookDetailActivity open(String id) throws Exception {
		Intent in = new Intent().putExtra("KnoId", id).putExtra("metaId", "m" + id).putExtra("title", "");
		BookDetailActivity a = Robolectric.buildActivity(BookDetailActivity.class, in).setup().get();
		TextView title = (TextView) a.findViewById(R.id.tv_bookTitle);
		TestServer.await(() -> title.getText().length() > 0);
		return a;
	}

	@Test
	public void detailShowsBookCommentsAndShares() throws Exception {
		BookDetailActivity a = open("3001");
		ListView lv = (ListView) a.findViewById(R.id.msglist);
		assertEquals("高效能人士的七个习惯", ((TextView) a.findViewById(R.id.tv_bookTitle)).getText().toString());
		assertEquals("史蒂芬·柯维", ((TextView) a.findViewById(R.id.tv_creator)).getText().toString());
		// The expected string is one comment's content followed by a bar, so the list holds
		// exactly one comment row.
		assertEquals("这本书值得一读。|", TestServer.texts(lv, R.id.kcool_discussdetail_content));

		a.findViewById(R.id.kcool_title_image).performClick();
		// The title image's click shows the share board as the application's latest popup window.
		PopupWindow board = shadowOf(a.getApplication()).getLatestPopupWindow();
		// The share link must carry the book id, the "m"-prefixed meta id and type 0 as its query.
		assertTrue(a.mRsp.shareUrl.endsWith("?bookid=3001&metaid=m3001&type=0"));
		board.getContentView().findViewById(R.id.qq).performClick();
		// The QQ share reports back through a toast, so the test waits for its text.
		TestServer.await(() -> "分享成功".equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Book 3003 is DRM-protected (selfControl 0): the borrow logs in to the store, the licence step is refused. */
	@Test
	public void borrowIsRefusedAtLicence() throws Exception {
		// Deletes any cached file, so the borrow starts with the book absent whatever earlier
		// tests left.
		PathUtil.bookDir("m3003", "m3003.cebx").delete(); // not on the device, whatever another test left there
		BookDetailActivity a = open("3003");
		TextView read = (TextView) a.findViewById(R.id.tv_read);
		assertEquals("下载", read.getText().toString());
		read.performClick();
		// Waits until the button shows its download label again and a toast has appeared, which
		// marks the end of the failed borrow.
		TestServer.await(() -> "下载".equals(read.getText().toString()) && ShadowToast.getTextOfLatestToast() != null);
		assertEquals("设计模式, 下载失败  ", ShadowToast.getTextOfLatestToast());
		// The refused licence must leave no book file behind.
		assertFalse(PathUtil.bookDir("m3003", "m3003.cebx").exists());
	}

	/** The first comment row of the detail's list. */
	private static View item(BookDetailActivity a) {
		// Header views come first in the adapter, so the header count is the position of the first
		// comment.
		ListView lv = (ListView) a.findViewById(R.id.msglist);
		return TestServer.row(lv, lv.getHeaderViewsCount());
	}

	/**
	 * Types the text into the chat field and taps send, replying to whichever comment or reply was
	 * tapped last.
	 */
	private static void send(BookDetailActivity a, String text) {
		((TextView) a.findViewById(R.id.kcool_vmchat_et_msg)).setText(text);
		a.findViewById(R.id.kcool_vmchat_btn_send).performClick();
	}

	@Test
	public void commentReplyReplyToReplyAndPraise() throws Exception {
		BookDetailActivity a = open("3002");
		// This tap starts the comment creation screen, which is built from the started intent.
		a.findViewById(R.id.tv_fabiao).performClick();
		Intent create = shadowOf(a).getNextStartedActivity();
		BookStoreCommentCreateActivity c = Robolectric.buildActivity(BookStoreCommentCreateActivity.class, create).setup().get();
		((TextView) c.findViewById(R.id.kcool_praised_edit)).setText("值得反复读");
		c.findViewById(R.id.bt_send).performClick();
		ListView lv = (ListView) a.findViewById(R.id.msglist);
		// The creator screen must finish, and the new comment must be the detail list's only row.
		TestServer.await(() -> c.isFinishing() && "值得反复读|".equals(TestServer.texts(lv, R.id.kcool_discussdetail_content)));

		// After one reply the comment list holds two children. Child 1 is taken as that reply, and
		// tapping its first child replies to it, so the count becomes three.
		item(a).findViewById(R.id.kcool_discuss_comment_div).performClick();
		send(a, "同意");
		TestServer.await(() -> ((ViewGroup) item(a).findViewById(R.id.kcool_discuss_commentlist)).getChildCount() == 2);
		ViewGroup reply = (ViewGroup) ((ViewGroup) item(a).findViewById(R.id.kcool_discuss_commentlist)).getChildAt(1);
		reply.getChildAt(0).performClick();
		send(a, "谢谢");
		TestServer.await(() -> ((ViewGroup) item(a).findViewById(R.id.kcool_discuss_commentlist)).getChildCount() == 3);
		item(a).findViewById(R.id.kcool_discuss_praise_div).performClick();
		// The praise count must read 1 after a single praise.
		TestServer.await(() -> "1".equals(((TextView) item(a).findViewById(R.id.kcool_discuss_praise_num)).getText().toString()));

		Intent again = new Intent().putExtra("KnoId", "3002").putExtra("metaId", "m3002");
		// A new screen for the same book reloads from the server, so its checks show that the
		// comment, both replies and the praise were stored and not only drawn.
		BookDetailActivity b = Robolectric.buildActivity(BookDetailActivity.class, again).setup().get();
		ListView lvb = (ListView) b.findViewById(R.id.msglist);
		TestServer.await(() -> "值得反复读|".equals(TestServer.texts(lvb, R.id.kcool_discussdetail_content)));
		assertEquals(3, ((ViewGroup) item(b).findViewById(R.id.kcool_discuss_commentlist)).getChildCount());
		assertEquals("张三", ((TextView) item(b).findViewById(R.id.kcool_discuss_praised_member)).getText().toString());
	}

	/** Book 3003 (selfControl 0) shares a new comment: a comment whose loading dialog was cancelled and whose screen was left before the reply opens no share board on that screen, and still reaches the detail list. */
	@Test
	public void commentLeftBeforeReplyOpensNoShareBoard() throws Exception {
		// Book 3003 has selfControl 0, the case in which a new comment brings up the share board.
		BookDetailActivity a = open("3003");
		a.findViewById(R.id.tv_fabiao).performClick();
		ActivityController<BookStoreCommentCreateActivity> cc = Robolectric.buildActivity(BookStoreCommentCreateActivity.class, shadowOf(a).getNextStartedActivity()).setup();
		BookStoreCommentCreateActivity c = cc.get();
		((TextView) c.findViewById(R.id.kcool_praised_edit)).setText("先走了");
		// The send, the dialog cancel, the back key and the looper run all happen while this
		// thread holds the store's monitor. Any server code that synchronizes on the store waits
		// until the block ends.
		synchronized (KcoolServer.get().getStore()) {
			c.findViewById(R.id.bt_send).performClick();
			ShadowDialog.getLatestDialog().cancel();
			c.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			// Runs the tasks posted by the cancel and the back key, so the screen is finishing
			// before the block ends.
			ShadowLooper.idleMainLooper();
		}
		assertTrue(c.isFinishing());
		// Takes the left screen through to destroyed before the reply is let through.
		cc.pause().stop().destroy();
		// Lets the delayed reply arrive after the screen is gone.
		TestServer.settle();
		assertNull(shadowOf(a.getApplication()).getLatestPopupWindow());
		ListView lv = (ListView) a.findViewById(R.id.msglist);
		// Only the start of the list is checked, because the new comment is the first row.
		TestServer.await(() -> TestServer.texts(lv, R.id.kcool_discussdetail_content).startsWith("先走了|"));
	}

	/** A second details screen, for another book, leaves the first screen's comment list as it was. */
	@Test
	public void secondDetailKeepsFirstCommentList() throws Exception {
		BookDetailActivity a = open("3001");
		ListView lv = (ListView) a.findViewById(R.id.msglist);
		assertEquals("这本书值得一读。|", TestServer.texts(lv, R.id.kcool_discussdetail_content));
		// The second screen is opened only for its side effect; the first screen's list must keep
		// its single comment.
		open("3002");
		assertEquals("这本书值得一读。|", TestServer.texts(lv, R.id.kcool_discussdetail_content));
	}
}
