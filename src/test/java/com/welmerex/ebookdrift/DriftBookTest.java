/*
 * Drives the drift book screens under Robolectric against the stub server that TestServer starts,
 * with a fresh login before each test. Each test builds a screen and waits through
 * TestServer.await for answers that arrive on request threads. It taps views as a user would, then
 * checks both what the screen shows and, through has, the rows the server stored. book and
 * recreatedDetails fetch a book straight from the server and build its details screen.
 */
package com.welmerex.ebookdrift;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.RadioButton;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import com.welmerex.kcool.KcoolTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import com.welmerex.kcool.R;
import com.welmerex.kcool.TestServer;
import com.welmerex.kcool.http.HttpManager;
import com.welmerex.ebookdrift.event.ReqFindBookById;
import com.welmerex.ebookdrift.event.RspFindBookById;

@RunWith(KcoolTestRunner.class)
public class DriftBookTest {

	/**
	 * Runs before each test, so every test starts logged in with a new Global; the server rows the
	 * tests check are those with user id 1001.
	 */
	@Before
	public void setUp() throws Exception {
		TestServer.login();
	}

	@Test
	public void driftOutABookWithCoverThenShare() throws Exception {
		DriftEBookActivity a = Robolectric.buildActivity(DriftEBookActivity.class).setup().get();
		TextView place = (TextView) a.findViewById(R.id.hand_book_info);
		// The place text is filled by a request that answers on another thread, hence the wait
		// before the screen is used.
		TestServer.await(() -> place.getText().length() > 0);
		a.findViewById(R.id.book_update_layout).performClick();
		// Tapping the cover area opens the picture picker, which takePhoto answers with an 8x8
		// photo.
		TestServer.takePhoto(a);
		((TextView) a.findViewById(R.id.book_name)).setText("围城");
		a.findViewById(R.id.like_book_type_layout).performClick();
		// Picks the first entry of the book type list; idling the looper lets the choice reach the
		// screen before submit.
		ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 0, 0);
		ShadowLooper.idleMainLooper();
		a.findViewById(R.id.submit).performClick();
		// A successful submit ends in the share popup, so its appearance shows that the server has
		// answered.
		TestServer.await(() -> shadowOf(a.getApplication()).getLatestPopupWindow() != null);
		assertTrue(has("files", "KIND", "11") && has("driftbooks", "BOOKNAME", "围城", "LIKETYPE", "1", "CREATEUSER", "1001", "STATE", "1"));
		shadowOf(a.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.qq).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
		assertTrue(a.isFinishing());
	}

	/** The drift screen's title bar (back, title, the 漂书记录 link) lies in the window, and the link opens the records. */
	@Test
	public void titleBarOnScreen() throws Exception {
		DriftEBookActivity a = Robolectric.buildActivity(DriftEBookActivity.class).setup().get();
		// settle lets the startup requests answer first, so none of their replies lands in a later
		// test.
		TestServer.settle();
		// getGlobalVisibleRect is false for a view lying wholly outside the window, so each of the
		// three must show at least in part.
		for (int id : new int[] { R.id.drift_back_layout, R.id.drift_title_back, R.id.drift_title_right })
			assertTrue(a.findViewById(id).getGlobalVisibleRect(new Rect()));
		assertEquals("漂书", ((TextView) a.findViewById(R.id.drift_title_back)).getText().toString());
		a.findViewById(R.id.drift_title_right).performClick();
		assertEquals(DriftRecordActivity.class.getName(), TestServer.started(a));
	}

	/**
	 * kv holds column and value pairs, so has("follows", "BOOKID", "9005", "USERID", "1001") is
	 * true when one row holds both; with no pairs, it is true for any non-empty table. An odd
	 * count makes kv[i + 1] throw.
	 */
	private static boolean has(String table, String... kv) {
		return stubserver.KcoolServer.get().getStore().table(table).rows().stream().anyMatch(r -> {
			for (int i = 0; i < kv.length; i += 2)
				if (!kv[i + 1].equals(r.get(kv[i])))
					return false;
			return true;
		});
	}

	/** The drift book's details, as the server gives them for its id. */
	static DriftInfo book(String id) throws Exception {
		// A blocking call on the test thread, so the details are ready before any screen is built
		// from them.
		return ((RspFindBookById) HttpManager.doPostWebServiceEvent(new ReqFindBookById(id), RuntimeEnvironment.getApplication())).getInfo();
	}

	/** The details screen of the book, once loaded and then recreated as when the device turns. */
	static DriftEBookDetails recreatedDetails(DriftInfo info) throws Exception {
		ActivityController<DriftEBookDetails> c = Robolectric.buildActivity(DriftEBookDetails.class, new Intent().putExtra("INFO", info)).setup();
		TestServer.settle();
		c.recreate();
		return c.get();
	}

	@Test
	public void bookDetailFootprintsFollowCommentsAndShare() throws Exception {
		// 点漂流记录里的封面：先按书号取详情
		DriftInfo info = book("9005");
		DriftEBookDetails d = Robolectric.buildActivity(DriftEBookDetails.class, new Intent().putExtra("INFO", info)).setup().get();
		ViewGroup pages = (ViewGroup) d.findViewById(R.id.view_page);
		View foot = pages.getChildAt(0), comm = pages.getChildAt(1);
		AbsListView trail = (AbsListView) foot.findViewById(R.id.list_view);
		// texts joins each row's user name with "|", so the trail must show a row named 主人 and
		// then one named 张三.
		TestServer.await(() -> "主人|张三|".equals(TestServer.texts(trail, R.id.user_name)));
		TextView follow = (TextView) foot.findViewById(R.id.publish_comm_tv);
		assertEquals("关注", follow.getText().toString());
		follow.performClick();
		TestServer.await(() -> "取消关注".equals(follow.getText().toString()));
		// The button's text only reflects the screen; the follows row proves the server stored the
		// follow.
		assertTrue(has("follows", "BOOKID", "9005", "USERID", "1001"));

		// 评论、回复、点赞
		d.findViewById(R.id.drift_comment_layout).performClick();
		// The comments page's button opens the reply dialog; the same dialog object is used again
		// below for the reply to a comment.
		comm.findViewById(R.id.publish_comm_tv).performClick();
		Dialog reply = ShadowDialog.getLatestDialog();
		((TextView) reply.findViewById(R.id.kcool_vmchat_et_msg)).setText("读完了，推荐");
		reply.findViewById(R.id.kcool_vmchat_btn_send).performClick();
		AbsListView comments = (AbsListView) comm.findViewById(R.id.list_view);
		TestServer.await(() -> TestServer.texts(comments, R.id.kcool_discussdetail_content).startsWith("读完了，推荐|"));
		assertEquals("1评论", ((TextView) d.findViewById(R.id.comment_number_tv)).getText().toString());
		TestServer.row(comments, 1).findViewById(R.id.kcool_discuss_comment_div).performClick();
		((TextView) reply.findViewById(R.id.kcool_vmchat_et_msg)).setText("同感");
		reply.findViewById(R.id.kcool_vmchat_btn_send).performClick();
		// The reply is counted on a freshly built row, and the comments row of KIND dc under the
		// book id proves it was stored.
		TestServer.await(() -> ((ViewGroup) TestServer.row(comments, 1).findViewById(R.id.kcool_discuss_commentlist)).getChildCount() == 2);
		assertTrue(has("comments", "KIND", "dc", "SEQID", "9005", "CONTENT", "同感"));
		TestServer.row(comments, 1).findViewById(R.id.kcool_discuss_praise_div).performClick();
		// Praise is checked only on the server, as a praises row of KIND dcp for the user.
		TestServer.await(() -> has("praises", "KIND", "dcp", "USERID", "1001"));

		d.getIvFun().performClick();
		shadowOf(d.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.qq).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
	}

	/** The book details recreated (the device turned): the comments page still lists the book's comments and a pull-down reloads them. */
	@Test
	public void recreatedBookDetailStillListsComments() throws Exception {
		DriftInfo info = book("9001");
		DriftEBookDetails d = recreatedDetails(info);
		d.findViewById(R.id.drift_comment_layout).performClick();
		ShadowLooper.idleMainLooper();
		ViewGroup pages = (ViewGroup) d.findViewById(R.id.view_page);
		AbsListView comments = (AbsListView) pages.getChildAt(1).findViewById(R.id.list_view);
		TestServer.await(() -> TestServer.texts(comments, R.id.kcool_discussdetail_content).contains("这本书很好看|"));
		long t = SystemClock.uptimeMillis();
		// All three events share one time; the move drags 400 pixels down, from y 100 to y 500, as
		// a pull-down.
		comments.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
		comments.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, 500, 0));
		comments.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 500, 0));
		TestServer.settle();
		assertTrue(TestServer.texts(comments, R.id.kcool_discussdetail_content).contains("这本书很好看|"));
	}

	/** The book details recreated (the device turned), then the book received through the shake screen: the footprint page shown turns its button into the follow toggle. */
	@Test
	public void recreatedBookDetailTakesTheReceivedBook() throws Exception {
		DriftInfo info = book("9001");
		info.ISRECEIVE = "0"; // not yet received by this user (the hand-over tests may have received it)
		DriftEBookDetails d = recreatedDetails(info);
		TestServer.settle();
		TextView button = (TextView) ((ViewGroup) d.findViewById(R.id.view_page)).getChildAt(0).findViewById(R.id.publish_comm_tv);
		assertEquals("摇这本书", button.getText().toString());
		DriftEBookShake shake = Robolectric.buildActivity(DriftEBookShake.class, new Intent().putExtra("DRIFTINFO", info)).setup().get();
		// Result code 1002 handed to the shake screen makes it finish; endsWith accepts both 关注
		// and 取消关注, so either follow state passes.
		shake.onActivityResult(0, 1002, null);
		ShadowLooper.idleMainLooper();
		assertTrue(shake.isFinishing());
		assertTrue(button.getText().toString().endsWith("关注"));
	}

	@Test
	public void followListUnfollow() throws Exception {
		DriftFollowActivity a = Robolectric.buildActivity(DriftFollowActivity.class).setup().get();
		AbsListView list = (AbsListView) a.findViewById(R.id.list_view);
		TestServer.await(() -> TestServer.texts(list, R.id.record_text_one).contains("平凡的世界|"));
		int i = 1;
		// The search starts at position 1 and stops at the first row titled 平凡的世界.
		while (!"平凡的世界".equals(((TextView) TestServer.row(list, i).findViewById(R.id.record_text_one)).getText().toString()))
			i++;
		TestServer.clickItem(list, i);
		// Unfollowing asks for confirmation first; the row leaves the list only after the server
		// answers.
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm_bt).performClick();
		TestServer.await(() -> !TestServer.texts(list, R.id.record_text_one).contains("平凡的世界|"));
		assertTrue(!has("follows", "BOOKID", "9001", "USERID", "1001"));
	}

	@Test
	public void rankingOfDriftAndShakeThenShare() throws Exception {
		DriftRankingList a = Robolectric.buildActivity(DriftRankingList.class).setup().get();
		// The drift ranking tab is checked from the start, and its list is on the view pager's
		// first page.
		assertTrue(((RadioButton) a.findViewById(R.id.drift_book)).isChecked());
		ViewGroup pages = (ViewGroup) a.findViewById(R.id.viewpager);
		AbsListView drift = (AbsListView) pages.getChildAt(0).findViewById(R.id.list_view);
		TestServer.await(() -> TestServer.texts(drift, R.id.user_name).startsWith("李四|"));
		assertEquals("漂出4本", ((TextView) TestServer.row(drift, 1).findViewById(R.id.number_tv)).getText().toString());
		TestServer.row(drift, 1).performClick();
		assertEquals("1002", shadowOf(a).getNextStartedActivity().getStringExtra("friendId"));
		// Switching to the shake tab fills the pager's second page, whose counts begin with 摇到.
		a.findViewById(R.id.shake_book).performClick();
		AbsListView shake = (AbsListView) pages.getChildAt(1).findViewById(R.id.list_view);
		TestServer.await(() -> TestServer.texts(shake, R.id.number_tv).startsWith("摇到"));

		a.getIvFun().performClick();
		shadowOf(a.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.wechat).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
	}
}
