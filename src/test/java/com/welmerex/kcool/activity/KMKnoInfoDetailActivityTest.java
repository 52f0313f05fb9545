/*
 * Drives the knowledge-item detail screen end to end under Robolectric against the test server,
 * then checks both the widgets and the rows the server stored. Each test logs in and builds the
 * activity through open, then waits with TestServer.await because items, attachments and comments
 * arrive asynchronously. Comments are read through the unwrapped adapter so positions carry no
 * header offset, and attachments are tapped by file extension through tap, so tests never depend
 * on row order. The download tests share the application-wide DownloadManager and look entries up
 * by attachment id with the second argument "0".
 */
package com.welmerex.kcool.activity;

import com.welmerex.kcool.KcoolTestRunner;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.welmerex.kcool.R;
import com.welmerex.kcool.TestServer;
import com.lidroid.xutils.http.HttpHandler;
import com.welmerex.kcool.download.DownloadInfo;
import com.welmerex.kcool.download.DownloadManager;
import com.welmerex.kcool.download.DownloadService;
import com.welmerex.kcool.model.Affix;
import com.welmerex.kcool.model.CommentInfo;

@RunWith(KcoolTestRunner.class)
public class KMKnoInfoDetailActivityTest {

	/**
	 * Login comes first so the activity's requests run in a logged-in session; setup() takes the
	 * activity through create, start and resume, but its data arrives later, which is why every
	 * caller awaits before asserting.
	 */
	private KMKnoInfoDetailActivity open(String knoId) throws Exception {
		TestServer.login();
		return Robolectric.buildActivity(KMKnoInfoDetailActivity.class, new Intent().putExtra("KnoId", knoId)).setup().get();
	}

	/**
	 * The comment ListView carries header views, so its adapter is a HeaderViewListAdapter;
	 * unwrapping it lets getItem and getCount index comments directly without adding the header
	 * count.
	 */
	private static ListAdapter comments(KMKnoInfoDetailActivity a) {
		return ((HeaderViewListAdapter) ((ListView) a.findViewById(R.id.comment_listview)).getAdapter()).getWrappedAdapter();
	}

	private static ListView affixes(KMKnoInfoDetailActivity a) {
		return (ListView) a.findViewById(R.id.affixlistview);
	}

	/**
	 * Reads what the in-process server stored for a table, so a test can prove that an action
	 * reached the server rather than only changing the screen.
	 */
	private static List<Map<String, String>> rows(String table) {
		return stubserver.KcoolServer.get().getStore().table(table).rows();
	}

	/** Item 2001: header, summary, its attachments (body, document, picture) and its comment with the reply. */
	@Test
	public void showsHeaderSummaryAttachmentsAndComments() throws Exception {
		KMKnoInfoDetailActivity a = open("2001");
		// Attachments and comments load separately, so the wait needs both; with only one
		// condition the other list could still be empty at the assertions.
		TestServer.await(() -> affixes(a).getAdapter().getCount() == 3 && !comments(a).isEmpty());
		assertEquals("项目管理办法", ((TextView) a.findViewById(R.id.knoname)).getText().toString());
		assertEquals("项目管理的基本要求与流程。", ((TextView) a.findViewById(R.id.summar_content)).getText().toString());
		// With exactly three attachments the list needs neither the expand hint nor the collapse
		// hint, so both must be GONE.
		assertTrue("3 attachments: neither 更多 nor 收起", a.findViewById(R.id.moreknoHint).getVisibility() == android.view.View.GONE
				&& a.findViewById(R.id.cancelknoHint).getVisibility() == android.view.View.GONE);
		// The item's single comment sits at the last position; its reply is checked through its
		// nested comment list rather than as a separate row.
		CommentInfo c = (CommentInfo) comments(a).getItem(comments(a).getCount() - 1);
		assertEquals("写得很清楚，受益匪浅。", c.mCommentContent);
		assertEquals("谢谢支持！", c.mCOMMENTLIST.get(0).mCommentContent);
	}

	@Test
	public void noPermissionShowsMessageAndCloses() throws Exception {
		KMKnoInfoDetailActivity a = open("9999");
		TestServer.await(() -> a.isFinishing());
		assertEquals("没有权限查看！", ShadowToast.getTextOfLatestToast());
	}

	/** A comment from the input bar, a reply to the first comment, a praise on it. */
	@Test
	public void commentsRepliesAndPraises() throws Exception {
		KMKnoInfoDetailActivity a = open("2001");
		TestServer.await(() -> !comments(a).isEmpty());
		// The count before sending lets the wait recognise exactly one new comment rather than any
		// change.
		int before = comments(a).getCount();
		EditText input = (EditText) a.findViewById(R.id.kcool_edittext_msg);
		input.setText("新的评论");
		a.findViewById(R.id.kcool_button_send).performClick();
		TestServer.await(() -> comments(a).getCount() == before + 1);
		assertTrue(rows("comments").stream().anyMatch(r -> "新的评论".equals(r.get("CONTENT")) && "2001".equals(r.get("SEQID"))));

		int last = comments(a).getCount() - 1;
		// The CommentInfo object is kept, not re-read, because the reply and praise steps below
		// update this same object in place and the waits watch its fields.
		CommentInfo first = (CommentInfo) comments(a).getItem(last);
		int replies = first.mCOMMENTLIST.size();
		ListView list = (ListView) a.findViewById(R.id.comment_listview);
		// getView builds a fresh row for that position; clicking its comment area switches the
		// input bar to reply mode, so the next send stores a row whose PARENTID is this comment's
		// id.
		comments(a).getView(last, null, list).findViewById(R.id.kcool_discuss_comment_div).performClick();
		input.setText("回复一下");
		a.findViewById(R.id.kcool_button_send).performClick();
		TestServer.await(() -> first.mCOMMENTLIST.size() == replies + 1);
		assertTrue(rows("comments").stream().anyMatch(r -> "回复一下".equals(r.get("CONTENT")) && first.mCommentID.equals(r.get("PARENTID"))));

		// A Callable rather than a boolean, so every poll of the wait queries the praises table
		// again for a praise of kind "kc" on this comment by user 1001.
		java.util.concurrent.Callable<Boolean> praised = () -> rows("praises").stream()
				.anyMatch(r -> "kc".equals(r.get("KIND")) && first.mCommentID.equals(r.get("SEQID")) && "1001".equals(r.get("USERID")));
		// Praise toggles, so the test records whether a praise existed and waits for the opposite;
		// the PRAISED flag then reads "N" if it had been praised and "Y" if not.
		boolean had = praised.call();
		comments(a).getView(last, null, list).findViewById(R.id.kcool_discuss_praise_div).performClick();
		TestServer.await(() -> praised.call() != had);
		assertEquals(had ? "N" : "Y", first.PRAISED);
	}

	/** Taps the attachment row whose extension is ext. */
	private static void tap(ListView list, String ext) {
		// Every row whose extension matches is clicked, not just the first; rows are built with
		// getView and the click goes to their download area.
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (ext.equals(((Affix) list.getAdapter().getItem(i)).mAffixExt))
				list.getAdapter().getView(i, null, list).findViewById(R.id.downloadlayout).performClick();
	}

	/** The body opens as HTML, the picture in the viewer, the document is downloaded, then opened decrypted. */
	@Test
	public void opensAndDownloadsAttachments() throws Exception {
		KMKnoInfoDetailActivity a = open("2001");
		ListView list = affixes(a);
		TestServer.await(() -> list.getAdapter().getCount() == 3);
		tap(list, "html");
		// The html attachment starts the content viewer; the test builds that activity from the
		// started intent and checks its WebView received the body through loadData.
		Intent body = shadowOf(a).getNextStartedActivity();
		WebView web = (WebView) Robolectric.buildActivity(KMContentViewActivity.class, body).setup().get().findViewById(R.id.kcool_knocontent_wv);
		assertTrue(shadowOf(web).getLastLoadData().data.contains("立项、计划"));
		tap(list, "png");
		// The picture tap starts the image viewer, and building it from that intent checks it can
		// set up with those extras.
		Robolectric.buildActivity(CMImgsLookActivity.class, shadowOf(a).getNextStartedActivity()).setup();

		tap(list, "txt");
		// The first tap on an undownloaded document asks for confirmation; the positive button
		// starts the download.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The DownloadInfo is registered asynchronously, so the test waits for it before reading
		// its state in the next wait.
		TestServer.await(() -> DownloadService.getDownloadManager(a).getDownloadInfoByUrl("4001", "0") != null);
		DownloadInfo info = DownloadService.getDownloadManager(a).getDownloadInfoByUrl("4001", "0");
		TestServer.await(() -> info.getState() == HttpHandler.State.SUCCESS);
		// A second tap on a finished download opens the file instead of downloading again; the
		// readable copy is written beside the saved file with ".txt" appended.
		tap(list, "txt");
		Path plain = Paths.get(info.getFileSavePath() + ".txt");
		// decrypted and opened on a worker thread
		TestServer.await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		// Byte-for-byte equality with the server's source file shows the opened copy was fully
		// decrypted.
		assertTrue(Arrays.equals(Files.readAllBytes(Paths.get("stubs/server/data/files/guide.txt")), Files.readAllBytes(plain)));
		// The decrypted file is offered to other apps with an ACTION_VIEW intent started on the
		// application, not on the detail activity.
		assertEquals(Intent.ACTION_VIEW, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getAction());
	}

	/** Page images of an attachment (getImageByAffixId) and of an annex (getImageByAnnexId): page 1 shown. */
	@Test
	public void showsPageImages() throws Exception {
		TestServer.login();
		// Both page-image activities read the same two extras, so one intent serves both.
		Intent in = new Intent().putExtra("affixId", "4012").putExtra("knoName", "流程图");
		for (Activity a : new Activity[] {
				Robolectric.buildActivity(KMGetImageByAffixIdActivity.class, in).setup().get(),
				Robolectric.buildActivity(KMGetImageByAnnexIdActivity.class, in).setup().get() }) {
			ViewPager pager = (ViewPager) a.findViewById(R.id.view_pager);
			// The pager is filled asynchronously; the wait needs an adapter and at least one page
			// view before the first page can be inspected.
			TestServer.await(() -> pager.getAdapter() != null && pager.getChildCount() > 0);
			// The page text holds current page over total, then the jump label; this attachment
			// has a single page, so it reads 1/1.
			assertEquals("1/1\n跳页", ((TextView) a.findViewById(R.id.page_text)).getText().toString());
			ImageView page = (ImageView) pager.getChildAt(0).findViewById(R.id.zoom_image_view);
			assertTrue(((BitmapDrawable) page.getDrawable()).getBitmap() != null);
		}
	}

	/** The share icon: the item goes to the colleague circle with the user's words. */
	@Test
	public void sharesToColleagueCircle() throws Exception {
		KMKnoInfoDetailActivity a = open("2001");
		TestServer.await(() -> "项目管理办法".equals(((TextView) a.findViewById(R.id.knoname)).getText().toString()));
		// The share icon starts the share composer; the test builds it from that intent, types the
		// words and sends with the title image.
		a.findViewById(R.id.kcool_image_layout).performClick();
		WMDynamicCreateByShareActivity share = Robolectric.buildActivity(WMDynamicCreateByShareActivity.class,
				shadowOf(a).getNextStartedActivity()).setup().get();
		((EditText) share.findViewById(R.id.kcool_praised_edit)).setText("推荐大家看看");
		share.findViewById(R.id.kcool_title_image).performClick();
		TestServer.await(() -> share.isFinishing());
		// The stored share must carry kind "fs", the item id 2001, share type "K", share info
		// "doc" and the typed words together in one row.
		assertTrue(rows("dis").stream().anyMatch(r -> "fs".equals(r.get("KIND")) && "2001".equals(r.get("SHAREID"))
				&& "K".equals(r.get("SHARETYPE")) && "doc".equals(r.get("SHAREINFO")) && "推荐大家看看".equals(r.get("CONTENT"))));
	}

	/** Two attachments of one name (of two knowledge items) are downloaded into two files. */
	@Test
	public void sameNamedAttachmentsGetTheirOwnFiles() throws Exception {
		TestServer.login();
		DownloadManager m = DownloadService.getDownloadManager(RuntimeEnvironment.getApplication());
		// Both downloads have the same display name and the same server file but different
		// attachment ids; distinct save paths mean neither download overwrites the other.
		m.addNewDownload("4002", "0", "规范.txt", "guide.txt", true, false, null);
		m.addNewDownload("4003", "0", "规范.txt", "guide.txt", true, false, null);
		DownloadInfo one = m.getDownloadInfoByUrl("4002", "0"), two = m.getDownloadInfoByUrl("4003", "0");
		TestServer.await(() -> one.getState() == HttpHandler.State.SUCCESS && two.getState() == HttpHandler.State.SUCCESS);
		assertNotEquals(one.getFileSavePath(), two.getFileSavePath());
	}
}
