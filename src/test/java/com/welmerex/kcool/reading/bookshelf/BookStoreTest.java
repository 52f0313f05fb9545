/*
 * Tests the book store screens against the test server, logged in before each test. They cover the
 * BookStoreActivity index sections and the "more" list, the drift menu dot kept across recreate,
 * search and category filtering in SearchBookActivity, and deleting a local copy from recent
 * reading. They also cover the comment tab, its latest-thoughts page and a friend's comments
 * leading to a drift book, plus the older MainBookStoreActivity index. Lists are compared with
 * TestServer.texts, which joins the row texts with "|".
 */
package com.welmerex.kcool.reading.bookshelf;

import com.welmerex.kcool.KcoolTestRunner;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import com.welmerex.ebookdrift.DriftEBookDetails;
import com.welmerex.ebookdrift.DriftInfo;
import com.welmerex.kcool.R;
import com.welmerex.kcool.activity.BookUserCommentActivity;
import com.welmerex.kcool.TestServer;
import com.welmerex.kcool.reading.util.PathUtil;

@RunWith(KcoolTestRunner.class)
public class BookStoreTest {

	@Before
	public void setUp() throws Exception {
		TestServer.login();
	}

	@Test
	public void storeHomeSectionsAndSectionList() throws Exception {
		// IS_HIDE_TITLE and a showRedInfo of "0,0" are the extras the store expects from its host
		// screen.
		Intent in = new Intent().putExtra("IS_HIDE_TITLE", true).putExtra("showRedInfo", "0,0");
		BookStoreActivity a = Robolectric.buildActivity(BookStoreActivity.class, in).setup().get();
		// The tab strip's first child holds the tab views; index 1 is expected to carry the e-book
		// label.
		TextView tab = (TextView) ((ViewGroup) ((ViewGroup) a.findViewById(R.id.tabs)).getChildAt(0)).getChildAt(1)
				.findViewById(R.id.psts_tab_title);
		assertEquals("电子书", tab.getText().toString());
		AbsListView hot = (AbsListView) a.findViewById(R.id.kcool_grid_data1);
		// The adapter is set when the index reply arrives, so the other sections checked below are
		// read right after this single wait.
		TestServer.await(() -> hot.getAdapter() != null);
		assertEquals("高效能人士的七个习惯|人月神话|", TestServer.texts(hot, R.id.tv_Organization));
		assertEquals("设计模式|人月神话|高效能人士的七个习惯|",
				TestServer.texts((AbsListView) a.findViewById(R.id.kcool_grid_data2), R.id.tv_Organization));
		assertTrue(TestServer.texts((AbsListView) a.findViewById(R.id.kcool_grid_data3), R.id.tv_Organization).contains("人月神话|"));
		assertTrue(((AbsListView) a.findViewById(R.id.kcool_list_data)).getAdapter().getCount() > 0);

		// change1 opens the full list for the first section, built from the captured intent.
		a.findViewById(R.id.change1).performClick();
		Intent more = shadowOf(a).getNextStartedActivity();
		BookStoreMoreInfoListActivity list = Robolectric.buildActivity(BookStoreMoreInfoListActivity.class, more).setup().get();
		ListView lv = (ListView) list.findViewById(R.id.gridview);
		TestServer.await(() -> "人月神话|高效能人士的七个习惯|".equals(TestServer.texts(lv, R.id.tv_Organization)));
	}

	/** After a rotation the drift page shown is the restored one; its reply still lights the menu dot. */
	@Test
	public void driftDotAfterRecreate() throws Exception {
		// Setting RED_RANKING to 1 on user 1001's drift row makes the server's reply ask for the
		// drift menu dot.
		stubserver.KcoolServer.get().getStore().table("driftusers").byKey("1001").put("RED_RANKING", "1");
		Intent in = new Intent().putExtra("IS_HIDE_TITLE", true).putExtra("showRedInfo", "0,0");
		ActivityController<BookStoreActivity> c = Robolectric.buildActivity(BookStoreActivity.class, in).setup();
		TestServer.await(() -> c.get().findViewById(R.id.drift_menu_point).getVisibility() == View.VISIBLE);
		// recreate() destroys and rebuilds the activity, and c.get() then returns the new
		// instance, so the second wait checks the restored page.
		c.recreate();
		TestServer.await(() -> c.get().findViewById(R.id.drift_menu_point).getVisibility() == View.VISIBLE);
	}

	@Test
	public void searchThenBrowseByCategory() throws Exception {
		SearchBookActivity a = Robolectric.buildActivity(SearchBookActivity.class, new Intent().putExtra("type", 0)).setup().get();
		ListView lv = (ListView) a.findViewById(R.id.gridview);
		// Waiting for the first load before typing keeps that load from being mistaken for the
		// search result below.
		TestServer.await(() -> TestServer.texts(lv, R.id.tv_Organization).length() > 0);
		((TextView) a.findViewById(R.id.kcool_layout_knosearchKey)).setText("人月");
		a.findViewById(R.id.searchHint).performClick();
		TestServer.await(() -> "人月神话|".equals(TestServer.texts(lv, R.id.tv_Organization)));

		a.findViewById(R.id.rlClassify).performClick();
		// Advancing the clock by one second lets the category popup open before it is looked up.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		ListView types = (ListView) shadowOf(a.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.layout_tree);
		TestServer.await(() -> "全部|管理|技术|".equals(TestServer.texts(types, R.id.book_type)));
		// Position 2 is the third category in the list shown above, and choosing it filters the
		// results and updates the tv_class label.
		TestServer.clickItem(types, 2);
		TestServer.await(() -> "设计模式|人月神话|".equals(TestServer.texts(lv, R.id.tv_Organization)));
		assertEquals("类别:技术", ((TextView) a.findViewById(R.id.tv_class)).getText().toString());
	}

	@Test
	public void recentReadingDeletesLocalCopyAndOpens() throws Exception {
		// An empty file is enough to show that the delete removes the local copy.
		File book = PathUtil.bookDir("m3002", "m3002.cebx");
		book.createNewFile();
		RencentReadingRecordListActivity a = Robolectric.buildActivity(RencentReadingRecordListActivity.class).setup().get();
		ListView lv = (ListView) a.findViewById(R.id.reading_record_lv);
		TestServer.await(() -> TestServer.texts(lv, R.id.tv_Organization).contains("人月神话|"));
		// The row position is found by locating the title among the joined texts and adding the
		// header count, so the order of the rows does not matter.
		int row = Arrays.asList(TestServer.texts(lv, R.id.tv_Organization).split("\\|")).indexOf("人月神话") + lv.getHeaderViewsCount();
		// Child 1 of the row is its action menu, and the menu's first child is the delete action,
		// which asks for confirmation.
		ViewGroup menu = (ViewGroup) ((ViewGroup) TestServer.row(lv, row)).getChildAt(1);
		menu.getChildAt(0).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling runs the delete that the positive button posted before the file is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(book.exists());
		// The same row, clicked after the delete, still opens the detail of book 3002.
		TestServer.clickItem(lv, row);
		Intent detail = shadowOf(a).getNextStartedActivity();
		assertEquals(BookDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("3002", detail.getStringExtra("KnoId"));
	}

	@Test
	public void commentTabLatestThoughtsAndFriendComments() throws Exception {
		Intent in = new Intent().putExtra("IS_HIDE_TITLE", true).putExtra("showRedInfo", "0,0");
		BookStoreActivity a = Robolectric.buildActivity(BookStoreActivity.class, in).setup().get();
		// The comment list lives in the view of commentFragment, not in the activity's own layout.
		ListView all = (ListView) a.commentFragment.getView().findViewById(R.id.msglist);
		TestServer.await(() -> TestServer.texts(all, R.id.kcool_discussdetail_content).contains("这本书很好看|这本书值得一读。|"));
		// change_new becomes visible only after its data arrives, so it is awaited before the
		// click.
		TestServer.await(() -> a.findViewById(R.id.change_new).getVisibility() == View.VISIBLE);
		a.findViewById(R.id.change_new).performClick();
		Intent latest = shadowOf(a).getNextStartedActivity();
		BookDetailActivity d = Robolectric.buildActivity(BookDetailActivity.class, latest).setup().get();
		ListView lv = (ListView) d.findViewById(R.id.msglist);
		TestServer.await(() -> TestServer.texts(lv, R.id.kcool_discussdetail_content).contains("这本书值得一读。|"));
		assertFalse(d.findViewById(R.id.tv_fabiao).isShown()); // the latest thoughts hide the book's 阅读 and 发表

		// 好友列表（WMFriendAddActivity, SKIP_TYPE 1）点一位好友
		BookUserCommentActivity u = Robolectric.buildActivity(BookUserCommentActivity.class,
				new Intent().putExtra("friendId", "1002")).setup().get();
		ListView his = (ListView) u.findViewById(R.id.msglist);
		TestServer.await(() -> "这本书很好看|这本书值得一读。|".equals(TestServer.texts(his, R.id.kcool_discussdetail_content)));
		// The share link on the first comment row is expected to open the drift book details.
		TestServer.row(his, his.getHeaderViewsCount()).findViewById(R.id.kcool_dynamic_sharelink).performClick();
		// The start follows a server reply, so the test peeks until an intent is queued.
		TestServer.await(() -> shadowOf(u).peekNextStartedActivity() != null);
		Intent drift = shadowOf(u).getNextStartedActivity();
		assertEquals(DriftEBookDetails.class.getName(), drift.getComponent().getClassName());
		assertEquals("平凡的世界", ((DriftInfo) drift.getSerializableExtra("INFO")).BOOKNAME);
	}

	/** The older store screen shows the same index in its own page. */
	@Test
	public void mainBookStoreShowsIndex() throws Exception {
		// Only showRedInfo is passed here, because this screen's hot section is checked with the
		// same expected titles.
		MainBookStoreActivity a = Robolectric.buildActivity(MainBookStoreActivity.class,
				new Intent().putExtra("showRedInfo", "0,0")).setup().get();
		AbsListView hot = (AbsListView) a.findViewById(R.id.kcool_grid_data1);
		TestServer.await(() -> "高效能人士的七个习惯|人月神话|".equals(TestServer.texts(hot, R.id.tv_Organization)));
	}
}
