package com.welmerex.kcool.homes;

import com.welmerex.kcool.KcoolTestRunner;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.http.HttpHandler;
import com.welmerex.kcool.R;
import com.welmerex.kcool.TestServer;
import com.welmerex.kcool.activity.MyMainActivity;
import com.welmerex.kcool.download.DownloadInfo;
import com.welmerex.kcool.download.DownloadItemViewHolder;
import com.welmerex.kcool.reading.bookshelf.BookDetailActivity;

@RunWith(KcoolTestRunner.class)
public class HomeFragmentDownloadsTest {

	/** The list row of the file named name, or null. */
	private static View row(ListView list, String name) {
		list.measure(0, 0);
		list.layout(0, 0, 480, 8000);
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView t = (TextView) list.getChildAt(i).findViewById(R.id.kcool_affixname);
			if (t != null && name.equals(t.getText().toString()))
				return list.getChildAt(i);
		}
		return null;
	}

	private static String progress(ListView list, String name) {
		return ((TextView) row(list, name).findViewById(R.id.kcool_download_progress)).getText().toString();
	}

	/** A file of the user's download log, logged at time; its id. */
	private static String logged(String name, String time) {
		stubserver.Store store = stubserver.KcoolServer.get().getStore();
		String id = store.table("files").insert(Map.of("KIND", "file", "NAME", name, "EXT", "txt", "PATH", "guide.txt")).get("FILEID");
		store.table("downloadlogs").insert(Map.of("USERID", "1001", "TYPE", "1", "AFFIXID", id, "AFFIXNAME", name,
				"AFFIXPATH", "guide.txt", "DOWNLOADTIME", time));
		return id;
	}

	/** The home screen's list after a tap on "个人文件" in its grid, once the recommendations the home page loads first (which would take the list) are in. */
	static ListView personalFiles() throws Exception {
		MyMainActivity main = Robolectric.buildActivity(MyMainActivity.class).setup().get();
		TestServer.settle();
		GridView grid = (GridView) main.findViewById(R.id.grid_view);
		grid.getAdapter().getView(2, null, grid).performClick();
		return (ListView) main.findViewById(R.id.listview);
	}

	/** The home grid's "个人文件" lists the user's download log; a tap on a row downloads the file again, logged anew. */
	@Test
	public void recentDownloadsListAndDownloadAgain() throws Exception {
		TestServer.login();
		String id = logged("值班安排.txt", "2024-05-05 09:00:00");
		logged("季度报表.txt", "2024-05-04 15:00:00");
		ListView list = personalFiles();
		TestServer.await(() -> row(list, "值班安排.txt") != null && row(list, "季度报表.txt") != null);
		assertEquals("未下载", progress(list, "值班安排.txt"));

		row(list, "值班安排.txt").findViewById(R.id.download_layout).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		TestServer.await(() -> "已下载".equals(progress(list, "值班安排.txt")));
		DownloadInfo info = ((DownloadItemViewHolder) row(list, "值班安排.txt").getTag()).downloadInfo;
		assertEquals(HttpHandler.State.SUCCESS, info.getState());
		assertTrue(new File(info.getFileSavePath()).exists());
		Map<String, String> log = stubserver.KcoolServer.get().getStore().table("downloadlogs").rows().stream()
				.filter(r -> id.equals(r.get("AFFIXID"))).findFirst().get();
		assertTrue(log.get("DOWNLOADTIME").compareTo("2024-05-05 09:00:00") > 0);
	}

	/** An e-book (type 1) downloaded on its detail screen is listed as downloaded when it was, and a tap opens it. */
	@Test
	public void ebookDownloadedOnItsDetailOpensFromTheList() throws Exception {
		TestServer.login();
		Intent in = new Intent().putExtra("type", 0).putExtra("KnoId", "3001").putExtra("metaId", "m3001");
		BookDetailActivity detail = Robolectric.buildActivity(BookDetailActivity.class, in).setup().get();
		TextView read = (TextView) detail.findViewById(R.id.tv_read);
		TestServer.await(() -> "阅读".equals(read.getText().toString()));
		read.performClick();
		TestServer.await(() -> "开始阅读".equals(read.getText().toString()));
		TestServer.settle(); // the download log
		ListView list = personalFiles();
		TestServer.await(() -> row(list, "高效能人士的七个习惯.pdf") != null);
		assertEquals("已下载", progress(list, "高效能人士的七个习惯.pdf"));
		assertEquals("刚刚", ((TextView) row(list, "高效能人士的七个习惯.pdf").findViewById(R.id.kcool_create_time)).getText().toString());
		row(list, "高效能人士的七个习惯.pdf").findViewById(R.id.download_layout).performClick();
		ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		TestServer.await(() -> { // past the screens the shell started before
			Intent next = app.getNextStartedActivity();
			return next != null && Intent.ACTION_VIEW.equals(next.getAction());
		});
	}

	/** The list row of the file whose id is id, or null. */
	private static View rowOf(ListView list, String id) {
		list.measure(0, 0);
		list.layout(0, 0, 480, 8000);
		for (int i = 0; i < list.getChildCount(); i++) {
			Object tag = list.getChildAt(i).getTag();
			if (tag instanceof DownloadItemViewHolder && id.equals(((DownloadItemViewHolder) tag).downloadInfo.getFileId()))
				return list.getChildAt(i);
		}
		return null;
	}

	/** Two files of the download log with one name, downloaded one after the other from "个人文件": the first still opens with its own content. */
	@Test
	public void sameNamedLoggedFilesDownloadApart() throws Exception {
		TestServer.login();
		stubserver.Store store = stubserver.KcoolServer.get().getStore();
		String[] contents = { "book.txt", "guide.txt" };
		String[] ids = new String[2];
		java.util.List<Map<String, String>> files = new java.util.ArrayList<Map<String, String>>();
		for (int i = 0; i < 2; i++) {
			files.add(store.table("files").insert(Map.of("KIND", "file", "NAME", "同名周报.txt", "EXT", "txt", "PATH", contents[i])));
			ids[i] = files.get(i).get("FILEID");
			store.table("downloadlogs").insert(Map.of("USERID", "1001", "TYPE", "1", "AFFIXID", ids[i], "AFFIXNAME", "同名周报.txt",
					"AFFIXPATH", contents[i], "DOWNLOADTIME", "2099-01-0" + (i + 1) + " 09:00:00"));
		}
		try {
			ListView list = personalFiles();
			TestServer.await(() -> rowOf(list, ids[0]) != null && rowOf(list, ids[1]) != null);
			for (String id : ids) {
				rowOf(list, id).findViewById(R.id.download_layout).performClick();
				ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
				TestServer.await(() -> "已下载".equals(((TextView) rowOf(list, id).findViewById(R.id.kcool_download_progress)).getText().toString()));
			}
			ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
			while (app.getNextStartedActivity() != null); // the screens the shell started before
			rowOf(list, ids[0]).findViewById(R.id.download_layout).performClick();
			TestServer.opens("book.txt");
		} finally {
			store.table("downloadlogs").rows().removeIf(r -> ids[0].equals(r.get("AFFIXID")) || ids[1].equals(r.get("AFFIXID")));
			store.table("files").rows().removeAll(files);
		}
	}

	/** A pull on the home list reloads the recommendations: one added meanwhile is shown. */
	@Test
	public void pullDownShowsANewRecommendation() throws Exception {
		TestServer.login();
		MyMainActivity main = Robolectric.buildActivity(MyMainActivity.class).setup().get();
		ListView list = (ListView) main.findViewById(R.id.listview);
		TestServer.await(() -> TestServer.rowWith(list, R.id.describe_one, "项目管理办法") != null);
		TestServer.settle();
		java.util.List<Map<String, String>> recommends = stubserver.KcoolServer.get().getStore().table("recommends").rows();
		Map<String, String> added = stubserver.KcoolServer.get().getStore().table("recommends")
				.insert(Map.of("TITLE", "新员工手册", "INTRODUCTION", "入职须知", "TYPE", "1", "CREATETIME", "2024-05-05 10:00:00"));
		try {
			long t = SystemClock.uptimeMillis();
			list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
			list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, 500, 0));
			list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 500, 0));
			TestServer.await(() -> TestServer.rowWith(list, R.id.describe_one, "新员工手册") != null);
		} finally {
			recommends.remove(added);
		}
	}

	/** A pull up on the user's files adds the next page of the download log below the first. */
	@Test
	public void pullUpShowsTheNextPageOfFiles() throws Exception {
		TestServer.login();
		java.util.List<Map<String, String>> logs = stubserver.KcoolServer.get().getStore().table("downloadlogs").rows();
		java.util.List<Map<String, String>> added = new java.util.ArrayList<Map<String, String>>();
		for (int i = 10; i < 24; i++)
			added.add(stubserver.KcoolServer.get().getStore().table("downloadlogs").insert(Map.of("USERID", "1001", "TYPE", "1",
					"AFFIXID", "4004", "AFFIXNAME", "旧文件" + i + ".txt", "AFFIXPATH", "guide.txt", "DOWNLOADTIME", "2024-04-" + i + " 09:00:00")));
		try {
			ListView list = personalFiles();
			TestServer.await(() -> row(list, "旧文件23.txt") != null);
			assertNull(row(list, "旧文件10.txt")); // the oldest, on the second page
			int shown = list.getCount();
			long t = SystemClock.uptimeMillis();
			list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 500, 0));
			list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, 100, 0));
			list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 100, 0));
			TestServer.await(() -> list.getCount() > shown); // the list is told of the rows added
			assertNotNull(row(list, "旧文件10.txt"));
		} finally {
			logs.removeAll(added);
		}
	}
}
