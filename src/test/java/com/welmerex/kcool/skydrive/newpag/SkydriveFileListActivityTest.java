/*
 * Robolectric tests that drive the file list screen against TestServer: each test logs in and
 * empties the download manager's static queue. Then it opens a category from the main screen,
 * waits for the asynchronously loaded rows, and taps rows to browse, download, view or search. Row
 * text is read through the shared names helper, so every row check compares one string of labels,
 * each ending in "|".
 */
package com.welmerex.kcool.skydrive.newpag;

import com.welmerex.kcool.KcoolTestRunner;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.TransitionDrawable;
import android.widget.EditText;
import android.widget.ImageView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import com.welmerex.kcool.R;
import com.welmerex.kcool.TestServer;
import com.welmerex.kcool.activity.CMImgsLookActivity;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.welmerex.kcool.skydrive.SkyDriveDownUpManage;
import com.welmerex.kcool.skydrive.SkyDriveFile;
import com.welmerex.kcool.skydrive.SkyDriveMainActivityTest;
import com.welmerex.kcool.util.EncryptFileUtil;

@RunWith(KcoolTestRunner.class)
public class SkydriveFileListActivityTest {

	@Before
	public void setUp() throws Exception {
		TestServer.login();
		// Dropping the in-memory queue keeps one test's downloads out of the next; the download
		// test does the same mid-test to force a database read.
		SkyDriveDownUpManage.queue = null;
	}

	/**
	 * Clicks the given tile on a fresh main screen and builds the list screen from the Intent that
	 * click started, so each category opens with the extras the main screen set.
	 */
	private static SkydriveFileListActivity open(int tile) {
		SkydriveMainActivity main = Robolectric.buildActivity(SkydriveMainActivity.class).setup().get();
		main.findViewById(tile).performClick();
		Intent next = shadowOf(main).getNextStartedActivity();
		return Robolectric.buildActivity(SkydriveFileListActivity.class, next).setup().get();
	}

	private static String names(SkydriveFileListActivity a) {
		return SkyDriveMainActivityTest.names((ListView) a.findViewById(R.id.listview));
	}

	/**
	 * The names call runs before getChildAt and its text is discarded; position counts from the
	 * first child view in the list.
	 */
	private static View row(SkydriveFileListActivity a, int position) {
		names(a);
		return ((ListView) a.findViewById(R.id.listview)).getChildAt(position);
	}

	/**
	 * Rows load asynchronously, so this polls until the joined labels match; asserting at once
	 * could see the previous folder's rows.
	 */
	private static void awaitRows(final SkydriveFileListActivity a, final String rows) throws Exception {
		TestServer.await(() -> rows.equals(names(a)));
	}

	/** My files: into a folder and back by the back row; then the other three categories. */
	@Test
	public void browseMyFilesIntoFolderAndBack() throws Exception {
		SkydriveFileListActivity a = open(R.id.my_file);
		awaitRows(a, "项目资料|团队照片.png|");
		row(a, 0).performClick();
		awaitRows(a, "返回上级目录..|需求说明.txt|");
		row(a, 0).performClick();
		assertEquals("项目资料|团队照片.png|", names(a));
		awaitRows(open(R.id.department_file), "部门制度|");
		awaitRows(open(R.id.my_share), "需求说明.txt|");
		awaitRows(open(R.id.share_to_my), "考勤制度.txt|");
	}

	/**
	 * The row's status text: a waiting label while queued, the file size such as "120B" once
	 * stopped, or a downloaded label when done.
	 */
	private static String state(SkydriveFileListActivity a, int position) {
		return ((TextView) row(a, position).findViewById(R.id.file_down_img)).getText().toString();
	}

	/** A document: started, stopped, downloaded again, kept in the database, then opened decrypted. */
	@Test
	public void downloadCancelRetryThenOpen() throws Exception {
		final SkydriveFileListActivity a = open(R.id.my_file);
		awaitRows(a, "项目资料|团队照片.png|");
		row(a, 0).performClick();
		awaitRows(a, "返回上级目录..|需求说明.txt|");
		// The first tap on the document queues its download.
		row(a, 1).performClick();
		assertEquals("等待下载", state(a, 1));
		// a second tap while it runs asks whether to stop
		row(a, 1).performClick();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		// Runs the main-looper work that the press posted, so the row shows the size again before
		// the check.
		ShadowLooper.idleMainLooper();
		assertEquals("120B", state(a, 1));
		row(a, 1).performClick();
		TestServer.await(() -> "已下载".equals(state(a, 1)));
		SkyDriveDownUpManage.queue = null; // as after a restart: the state comes from the database
		// Only the file id is set, so findDriveFile must locate the saved record by id alone, with
		// the queue empty.
		SkyDriveFile stored = new SkyDriveFile();
		stored.setFileId("10002");
		assertEquals(HttpHandler.State.SUCCESS.value(), SkyDriveDownUpManage.getInstance().findDriveFile(stored).getState());
		// Tapping a downloaded file opens it, and TestServer.opens checks the file named
		// guide.txt.
		row(a, 1).performClick();
		TestServer.opens("guide.txt");
	}

	/** Downloaded one after the other, two files of the same name each keep their own content. */
	@Test
	public void sameNamedFilesDownloadApart() throws Exception {
		// Ids 10002 and 4101 share one name; comparing each file's EncryptTempFile output with a
		// different source file shows that neither download overwrote the other.
		SkyDriveFile first = downloaded("10002", "同名文档.txt");
		SkyDriveFile second = downloaded("4101", "同名文档.txt");
		assertArrayEquals(Files.readAllBytes(Paths.get("stubs/server/data/files/guide.txt")),
				Files.readAllBytes(EncryptFileUtil.EncryptTempFile(new File(first.getPath()), "txt").toPath()));
		assertArrayEquals(Files.readAllBytes(Paths.get("stubs/server/data/files/book.txt")),
				Files.readAllBytes(EncryptFileUtil.EncryptTempFile(new File(second.getPath()), "txt").toPath()));
	}

	/** The file, downloaded through the manager as the list does, with its saved path set. */
	private static SkyDriveFile downloaded(String fileId, String name) throws Exception {
		final SkyDriveFile f = new SkyDriveFile();
		f.setFileId(fileId);
		f.setName(name);
		// The callback copies the result into f, because the test reads the saved path and the
		// state only from f.
		f.setCallback(new RequestCallBack<File>() {
			@Override
			public void onSuccess(ResponseInfo<File> response) {
				f.setPath(response.result.getAbsolutePath());
				f.setState(HttpHandler.State.SUCCESS.value());
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				f.setState(HttpHandler.State.FAILURE.value());
			}
		});
		SkyDriveDownUpManage.getInstance().addDownLoadFile(f, "10");
		// Only SUCCESS ends the wait; onFailure sets FAILURE, which this condition never accepts.
		TestServer.await(() -> f.getState() == HttpHandler.State.SUCCESS.value());
		return f;
	}

	/** A picture opens in the viewer, loaded from the download URL. */
	@Test
	public void pictureOpensInViewer() throws Exception {
		SkydriveFileListActivity a = open(R.id.my_file);
		awaitRows(a, "项目资料|团队照片.png|");
		// Row 1 is the picture; tapping it starts the viewer, built from that Intent.
		row(a, 1).performClick();
		Intent next = shadowOf(a).getNextStartedActivity();
		CMImgsLookActivity look = Robolectric.buildActivity(CMImgsLookActivity.class, next).setup().get();
		final ImageView photo = (ImageView) look.findViewById(R.id.photo_view);
		// Loading ends with a TransitionDrawable; layer 1 holds the loaded image, whose width of
		// 64 is checked.
		TestServer.await(() -> photo.getDrawable() instanceof TransitionDrawable);
		assertEquals(64, ((TransitionDrawable) photo.getDrawable()).getDrawable(1).getIntrinsicWidth());
	}

	/** The search screen (MODE 1) finds by name, and says so when nothing matches. */
	@Test
	public void searchByName() throws Exception {
		SkydriveFileListActivity a = open(R.id.my_file);
		awaitRows(a, "项目资料|团队照片.png|");
		// The search layout starts a second list screen in search mode, built here from the
		// started Intent.
		a.findViewById(R.id.search_layout).performClick();
		SkydriveFileListActivity search = Robolectric.buildActivity(SkydriveFileListActivity.class,
				shadowOf(a).getNextStartedActivity()).setup().get();
		((EditText) search.findViewById(R.id.kcool_layout_knosearchKey)).setText("需求");
		search.findViewById(R.id.searchHint).performClick();
		awaitRows(search, "需求说明.txt|");
		((EditText) search.findViewById(R.id.kcool_layout_knosearchKey)).setText("没有");
		search.findViewById(R.id.searchHint).performClick();
		// With no match the list holds no rows, so the test waits for the not_data_txt view to
		// become visible.
		TestServer.await(() -> search.findViewById(R.id.not_data_txt).getVisibility() == View.VISIBLE);
	}
}
