/*
 * Tests the cloud drive screens under Robolectric. The names and row helpers lay a list out tall,
 * then read or find rows by file name. One test moves between folders, checks that a download
 * lights and clears the transfer tab's dot, and opens the search screen. The upload tests fill a
 * fake media provider, Media, with copies of a stub picture under DCIM/Camera and then use the
 * album, picture, video and folder pickers. Three tests save and restore a screen's state. The
 * last test checks the link and directional share screens, with their password and recipient
 * handling.
 */
package com.welmerex.kcool.skydrive;

import com.welmerex.kcool.KcoolTestRunner;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import android.content.ClipboardManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.welmerex.kcool.R;
import com.welmerex.kcool.TestServer;
import com.welmerex.kcool.model.FileInfo;
import com.welmerex.kcool.model.FileTraversal;

@RunWith(KcoolTestRunner.class)
public class SkyDriveMainActivityTest {

	/** The list's rows with a file name, laid out: the names, "|" after each. */
	public static String names(ListView lv) {
		// A zero spec is MeasureSpec.UNSPECIFIED, and the 480 by 8000 layout makes the list create
		// a child for each row that fits in 8000 pixels; getChildCount counts only those.
		lv.measure(0, 0);
		lv.layout(0, 0, 480, 8000);
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < lv.getChildCount(); i++) {
			TextView t = (TextView) lv.getChildAt(i).findViewById(R.id.file_name_tv);
			// Rows without a file name view, such as a back row that uses another layout, are
			// skipped rather than failing the cast.
			if (t != null)
				s.append(t.getText()).append('|');
		}
		return s.toString();
	}

	static View row(ListView lv, String name) {
		// Called for its layout step only, so the children below are current.
		names(lv);
		for (int i = 0; i < lv.getChildCount(); i++) {
			TextView t = (TextView) lv.getChildAt(i).findViewById(R.id.file_name_tv);
			if (t != null && name.equals(t.getText().toString()))
				return lv.getChildAt(i);
		}
		// The failure message lists the names present, to show what the list held instead.
		throw new AssertionError(name + " not in " + names(lv));
	}

	/** My files: into a folder and back; a file's download lights the transfer tab's dot, which opening the tab clears. */
	@Test
	public void foldersAndTransferQueueDot() throws Exception {
		SkyDriveMainActivity a = Robolectric.buildActivity(SkyDriveMainActivity.class).setup().get();
		// Runs the main looper's pending tasks so the first page's list is filled.
		ShadowLooper.idleMainLooper();
		ViewPager pager = (ViewPager) a.findViewById(R.id.viewpager);
		ListView files = (ListView) pager.getChildAt(0).findViewById(R.id.listview);
		// The root folder must list exactly the two app data folders.
		assertEquals("我的应用数据|我的应用数据2|", names(files));
		assertEquals(View.GONE, pager.getChildAt(0).findViewById(R.id.remind_tv).getVisibility());
		row(files, "我的应用数据").performClick();
		// Inside a folder the first row is the back entry, followed by its documents.
		assertTrue(names(files).startsWith("返回上级目录..|文档0.pdf|文档1.pdf|"));
		row(files, "文档0.pdf").findViewById(R.id.download_layout).performClick();
		ShadowLooper.idleMainLooper();
		ViewGroup tabs = (ViewGroup) a.findViewById(R.id.rb_main_layout);
		// The fourth tab holds the transfer queue, and its red point is the dot under test.
		View dot = tabs.getChildAt(3).findViewById(R.id.option_red_point);
		assertEquals(View.VISIBLE, dot.getVisibility());
		tabs.getChildAt(3).performClick();
		ShadowLooper.idleMainLooper();
		// Opening the tab must move the pager to page 3 and hide the dot.
		assertEquals(3, pager.getCurrentItem());
		assertEquals(View.GONE, dot.getVisibility());
		assertTrue(names((ListView) a.findViewById(R.id.list_view)).startsWith("文件0|文件1|"));
		// The first transfer row's delete layout must not be shown.
		assertEquals(false, row((ListView) a.findViewById(R.id.list_view), "文件0").findViewById(R.id.delete_layout).isShown());
		// The files list is still the page-0 list, and its back row returns to the root folder.
		row(files, "返回上级目录..").performClick();
		assertEquals("我的应用数据|我的应用数据2|", names(files));
		pager.getChildAt(0).findViewById(R.id.jump_search_layout).performClick();
		// The search screen is built from the intent the search bar's tap started.
		SkySearchActivity search = Robolectric.buildActivity(SkySearchActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
		assertEquals(View.VISIBLE, search.findViewById(R.id.serch_ll).getVisibility());
		assertEquals(View.VISIBLE, search.findViewById(R.id.remind_tv).getVisibility());
	}

	/** The search screen recreated (e.g. rotated) keeps one file list. */
	@Test
	public void searchScreenRecreated() throws Exception {
		Bundle saved = new Bundle();
		// Saves the first instance's state into the bundle and destroys it; the second instance
		// restores from the same bundle.
		Robolectric.buildActivity(SkySearchActivity.class).setup().saveInstanceState(saved).pause().stop().destroy();
		SkySearchActivity search = Robolectric.buildActivity(SkySearchActivity.class).setup(saved).get();
		ShadowLooper.idleMainLooper();
		// The restored screen must not add a second fragment next to the one it restored.
		assertEquals(1, ((ViewGroup) search.findViewById(R.id.fragment_container)).getChildCount());
	}

	/** The device's media store: the pictures and videos the test puts in DCIM/Camera. */
	public static class Media extends ContentProvider {
		/**
		 * The lists are static, so entries stay for later tests in this class unless a test
		 * removes them, as uploadVideosScreenRecreated does; that test therefore counts VIDEOS
		 * rather than assuming one.
		 */
		static final List<String> IMAGES = new ArrayList<String>(), VIDEOS = new ArrayList<String>();

		@Override
		public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
			MatrixCursor c = new MatrixCursor(columns);
			// A uri whose path contains "video" is answered from VIDEOS, and any other uri from
			// IMAGES.
			for (String path : uri.getPath().contains("video") ? VIDEOS : IMAGES) {
				Object[] row = new Object[columns.length];
				for (int i = 0; i < columns.length; i++)
					row[i] = "_data".equals(columns[i]) ? path : "_id".equals(columns[i]) ? 1 : new File(path).getName();
				c.addRow(row);
			}
			return c;
		}

		@Override
		public boolean onCreate() {
			// Returning true reports the provider as loaded.
			return true;
		}

		/**
		 * The remaining methods only satisfy ContentProvider: no type, nothing inserted and zero
		 * rows deleted or updated.
		 */
		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/**
	 * Copies the stub image into DCIM/Camera under external storage with the given name, replacing
	 * any earlier copy, and returns its path. The source path is resolved against the working
	 * directory.
	 */
	private static String camera(String name) throws Exception {
		File f = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/" + name);
		f.getParentFile().mkdirs();
		Files.copy(Paths.get("stubs/server/data/files/banner1.png"), f.toPath(), StandardCopyOption.REPLACE_EXISTING);
		return f.getPath();
	}

	/** The title icon's upload choice: an album, its pictures, one picked, the target folder from the folder picker. */
	@Test
	public void uploadPicturesIntoChosenFolder() throws Exception {
		Media.IMAGES.add(camera("a.png"));
		Media.IMAGES.add(camera("b.png"));
		// Registers Media under the "media" authority, so media store queries from the screens
		// reach it.
		Robolectric.setupContentProvider(Media.class, "media");
		SkyDriveMainActivity main = Robolectric.buildActivity(SkyDriveMainActivity.class).setup().get();
		main.getIvFun1().performClick();
		SkyUploadActivity up = Robolectric.buildActivity(SkyUploadActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		up.findViewById(R.id.upload_img).performClick();
		SkyChoiceImgFolderActivity albums = Robolectric.buildActivity(SkyChoiceImgFolderActivity.class,
				shadowOf(up).getNextStartedActivity()).setup().get();
		ListView albumList = (ListView) albums.findViewById(R.id.listview);
		// Both pictures sit in the same folder, so the album list must hold one entry.
		TestServer.await(() -> albumList.getAdapter().getCount() == 1);
		shadowOf(albumList).performItemClick(0);
		UploadImageManage manage = Robolectric.buildActivity(UploadImageManage.class, shadowOf(albums).getNextStartedActivity()).setup().get();
		// The not-uploaded tab must count both pictures of the album.
		assertEquals("未上传(2)", ((TextView) manage.findViewById(R.id.kcool_discuss_rb1)).getText().toString());
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		View page = ((ViewPager) manage.findViewById(R.id.kcool_discuss_viewpager)).getChildAt(0);
		GridView grid = gridOnceFilled(page);
		// getView with no convertView builds a fresh view for the first picture, and its checkbox
		// tap must count one picture in the upload button.
		grid.getAdapter().getView(0, null, grid).findViewById(R.id.checkBox1).performClick();
		assertEquals("上传(1)", ((TextView) page.findViewById(R.id.select_bt)).getText().toString());

		page.findViewById(R.id.select_name_layout).performClick();
		Intent pick = shadowOf(manage).getNextStartedActivity();
		SkyChoiceFolderActivity folders = Robolectric.buildActivity(SkyChoiceFolderActivity.class, pick).setup().get();
		row((ListView) folders.findViewById(R.id.listview), "我的应用数据").performClick();
		folders.findViewById(R.id.select_bt).performClick();
		// The picker's select button must finish with MODE_SELECT as its result code.
		assertEquals(SkyChoiceFolderActivity.MODE_SELECT, shadowOf(folders).getResultCode());
		// Hands the picker's result back to the upload screen under the original request intent,
		// as the system would on return.
		shadowOf(manage).receiveResult(pick, shadowOf(folders).getResultCode(), shadowOf(folders).getResultIntent());
		assertEquals("我的应用数据", ((TextView) page.findViewById(R.id.select_name)).getText().toString());
	}

	/** The page's grid once it has its adapter, which comes 200 ms after the upload lookup's thread ends. */
	private static GridView gridOnceFilled(View page) throws Exception {
		GridView grid = (GridView) page.findViewById(R.id.gridview);
		// Each poll advances the main looper 200 ms, so the adapter posted after the lookup's
		// thread ends can be set.
		TestServer.await(() -> {
			ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
			return grid.getAdapter() != null;
		});
		return grid;
	}

	/** The picture screen recreated (e.g. rotated): the restored page shows the album and takes the viewer's picks. */
	@Test
	public void uploadPicturesScreenRecreated() throws Exception {
		// An album built by hand with one picture path, passed as the INFO extra so no media query
		// is needed.
		FileTraversal album = new FileTraversal();
		album.filecontent = new ArrayList<String>();
		album.filecontent.add(camera("r.png"));
		Intent in = new Intent().putExtra("INFO", album);
		Bundle saved = new Bundle();
		// The second build reuses the same intent and the saved bundle, as a recreated screen
		// would get both.
		Robolectric.buildActivity(UploadImageManage.class, in).setup().saveInstanceState(saved).pause().stop().destroy();
		UploadImageManage manage = Robolectric.buildActivity(UploadImageManage.class, in).setup(saved).get();
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		View page = ((ViewPager) manage.findViewById(R.id.kcool_discuss_viewpager)).getChildAt(0);
		GridView grid = gridOnceFilled(page);
		// Tapping the picture starts the viewer, which is handed the list of pictures as the
		// fileinfo extra.
		grid.getAdapter().getView(0, null, grid).findViewById(R.id.kcool_addphoto_photo).performClick();
		Intent viewer = shadowOf(manage).getNextStartedActivity();
		@SuppressWarnings("unchecked")
		ArrayList<FileInfo> picked = (ArrayList<FileInfo>) viewer.getSerializableExtra("fileinfo");
		// Marks the first picture as picked and returns the list with result code 200, as if the
		// viewer had finished.
		picked.get(0).isChecked = true;
		shadowOf(manage).receiveResult(viewer, 200, new Intent().putExtra("fileinfo", picked));
		assertEquals("上传(1)", ((TextView) page.findViewById(R.id.select_bt)).getText().toString());
	}

	/** The videos of the media store on both tabs; the title button picks them all. */
	@Test
	public void uploadVideosSelectAll() throws Exception {
		Media.VIDEOS.add(camera("v.mp4"));
		Robolectric.setupContentProvider(Media.class, "media");
		SkyUploadActivity up = Robolectric.buildActivity(SkyUploadActivity.class).setup().get();
		up.findViewById(R.id.upload_video).performClick();
		SkyUploadVideo videos = Robolectric.buildActivity(SkyUploadVideo.class, shadowOf(up).getNextStartedActivity()).setup().get();
		TextView notUploaded = (TextView) videos.findViewById(R.id.not_upload);
		// The count comes from the media query, so the test waits for it to fill.
		TestServer.await(() -> "未上传(1)".equals(notUploaded.getText().toString()));
		assertEquals("全部(1)", ((TextView) videos.findViewById(R.id.all_videos)).getText().toString());
		// The title button picks every video and then reads as the unselect-all label.
		videos.getBtFun().performClick();
		assertEquals("全不选", videos.getBtFun().getText().toString());
		View page = ((ViewPager) videos.findViewById(R.id.view_page)).getChildAt(0);
		assertEquals("上传(1)", ((TextView) page.findViewById(R.id.select_bt)).getText().toString());
	}

	/** The video screen recreated (e.g. rotated): the restored page lists the videos and takes the title button. */
	@Test
	public void uploadVideosScreenRecreated() throws Exception {
		String v = camera("w.mp4");
		Media.VIDEOS.add(v);
		// The finally block removes the added video, so later tests do not count it.
		try {
			Robolectric.setupContentProvider(Media.class, "media");
			Bundle saved = new Bundle();
			Robolectric.buildActivity(SkyUploadVideo.class).setup().saveInstanceState(saved).pause().stop().destroy();
			SkyUploadVideo videos = Robolectric.buildActivity(SkyUploadVideo.class).setup(saved).get();
			// The expected count follows the list's size, e.g. "(1)" when this is the only video.
			String n = "(" + Media.VIDEOS.size() + ")";
			TextView notUploaded = (TextView) videos.findViewById(R.id.not_upload);
			TestServer.await(() -> ("未上传" + n).equals(notUploaded.getText().toString()));
			videos.getBtFun().performClick();
			View page = ((ViewPager) videos.findViewById(R.id.view_page)).getChildAt(0);
			assertEquals("上传" + n, ((TextView) page.findViewById(R.id.select_bt)).getText().toString());
		} finally {
			Media.VIDEOS.remove(v);
		}
	}

	/** A file's share: the chooser, then the link with its password on the clipboard, and the recipients picked. */
	@Test
	public void shareByLinkWithPasswordAndRecipients() throws Exception {
		SkyFileInfo file = new SkyFileInfo();
		file.setName("文档0.pdf");
		// Only the name is set on the file, and the link screen shows it.
		ShareJumpActivity jump = Robolectric.buildActivity(ShareJumpActivity.class, new Intent().putExtra("INFO", file)).setup().get();
		jump.findViewById(R.id.link_share).performClick();
		LinkeShareActivity link = Robolectric.buildActivity(LinkeShareActivity.class, shadowOf(jump).getNextStartedActivity()).setup().get();
		assertEquals("文档0.pdf", ((TextView) link.findViewById(R.id.file_name_tv)).getText().toString());
		EditText pass = (EditText) link.findViewById(R.id.pass_edit);
		pass.setText("ab c-1");
		// The password field drops the space and the hyphen, so "ab c-1" is kept as "abc1".
		assertEquals("abc1", pass.getText().toString());
		((ToggleButton) link.findViewById(R.id.password_switch)).setChecked(true);
		link.findViewById(R.id.copy_link_pass).performClick();
		String linkText = ((TextView) link.findViewById(R.id.file_linke)).getText().toString();
		ClipboardManager cm = (ClipboardManager) link.getSystemService(Context.CLIPBOARD_SERVICE);
		// The clipboard text is the link label, the link, then the password label and the
		// password.
		assertEquals("链接 : " + linkText + " 密码 : abc1", cm.getText().toString());

		link.findViewById(R.id.the_recipient_layout).performClick();
		Intent pick = shadowOf(link).getNextStartedActivity();
		// The link share caps the recipient picker at 5 recipients, while the directional share
		// below caps it at 50.
		assertEquals(5, pick.getIntExtra("MAX_SIZE", 0));
		// The picker's reply carries comma-separated names and ids, and the screen shows the names
		// as they came.
		shadowOf(link).receiveResult(pick, 10101, new Intent().putExtra("NAMES", "李四,王五").putExtra("IDS", "1002,1003"));
		assertEquals("李四,王五", ((TextView) link.findViewById(R.id.the_recipient_tv)).getText().toString());

		// A fresh chooser screen for the same file, this time taking the directional share.
		jump = Robolectric.buildActivity(ShareJumpActivity.class, new Intent().putExtra("INFO", file)).setup().get();
		jump.findViewById(R.id.directional_share).performClick();
		DirectionalShareActivity to = Robolectric.buildActivity(DirectionalShareActivity.class, shadowOf(jump).getNextStartedActivity()).setup().get();
		to.findViewById(R.id.the_recipient_layout).performClick();
		pick = shadowOf(to).getNextStartedActivity();
		assertEquals(50, pick.getIntExtra("MAX_SIZE", 0));
		shadowOf(to).receiveResult(pick, 10101, new Intent().putExtra("NAMES", "李四").putExtra("IDS", "1002"));
		assertEquals("李四", ((TextView) to.findViewById(R.id.the_recipient_tv)).getText().toString());
	}
}
