package com.welmerex.kcool.reading.reading;

import com.welmerex.kcool.KcoolTestRunner;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import com.galvovex.apabikit.ApabiKitScene;
import com.galvovex.apabikit.core.ApabiKitManager;
import com.welmerex.kcool.R;
import com.welmerex.kcool.TestServer;
import com.welmerex.kcool.reading.bookshelf.BookDetailActivity;
import com.welmerex.kcool.reading.util.PathUtil;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

@RunWith(KcoolTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Scratch18Test {
	static void png(Activity a, String name) throws Exception {
		View decor = a.getWindow().getDecorView();
		Bitmap bmp = Bitmap.createBitmap(Math.max(decor.getWidth(), 1), Math.max(decor.getHeight(), 1), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bmp));
		FileOutputStream out = new FileOutputStream("/tmp/i18/" + name + ".png");
		bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}

	static void pump(int n) throws Exception {
		for (int i = 0; i < n; i++) {
			Thread.sleep(50);
			org.robolectric.shadows.ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
		}
	}

	static ActivityController<ReadingActivity> ac;

	static ReadingActivity open() throws Exception {
		TestServer.login();
		StringBuilder sb = new StringBuilder();
		for (int c = 1; c <= 3; c++) {
			sb.append("第").append(c).append("章 标题").append(c).append("\n");
			if (c == 1) sb.append("[video:clip.mp4]\n");
			for (int l = 0; l < 50; l++) sb.append("这是第").append(c).append("章的第").append(l).append("行文字。\n");
		}
		FileOutputStream fo = new FileOutputStream(PathUtil.bookDir("m3003", "m3003.cebx"));
		fo.write(sb.toString().getBytes("UTF-8"));
		fo.close();
		fo = new FileOutputStream(PathUtil.bookDir("m3003", "clip.mp4"));
		fo.write(new byte[] { 0, 0, 0, 24, 'f', 't', 'y', 'p' });
		fo.close();
		System.out.println("bookdir=" + PathUtil.bookDir("m3003", "m3003.cebx"));
		Intent in = new Intent().putExtra("type", 0).putExtra("KnoId", "3003").putExtra("metaId", "m3003");
		BookDetailActivity d = Robolectric.buildActivity(BookDetailActivity.class, in).setup().get();
		TextView read = (TextView) d.findViewById(R.id.tv_read);
		TestServer.await(() -> "阅读".equals(read.getText().toString()));
		read.performClick();
		Intent r = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		ac = Robolectric.buildActivity(ReadingActivity.class, r).setup();
		ReadingActivity a = ac.get();
		TestServer.await(() -> a.getMenuManager() != null);
		pump(5);
		a.hideMenu1();
		return a;
	}

	@Test
	public void scratch2() throws Exception {
		ReadingActivity a = open();
		ApabiKitScene s = a.getScene();
		View pc = a.findViewById(R.id.page_content);
		com.galvovex.apabikit.domain.doc.cebx.ReadingDataAccessor acc = com.galvovex.apabikit.domain.doc.cebx.ReadingDataAccessor.getInstance();
		System.out.println("S2 page=" + s.getCurPageNo() + " notes=" + acc.getNotes().size() + " hl=" + acc.getHighlights().size());
		longPress(pc, 35, 127);
		pump(3);
		System.out.println("S2 sel=" + s.getCurSelectedText());
		a.findViewById(R.id.reader_reading_mode_txt_selector_normal_button_copy).performClick();
		android.content.ClipboardManager cm = (android.content.ClipboardManager) a.getSystemService(android.content.Context.CLIPBOARD_SERVICE);
		System.out.println("S2 clip=" + cm.getText());
		longPress(pc, 35, 167);
		pump(3);
		a.findViewById(R.id.reader_reading_mode_txt_selector_normal_button_note).performClick();
		pump(3);
		org.robolectric.shadows.ShadowActivity.IntentForResult ifr = shadowOf(a).getNextStartedActivityForResult();
		System.out.println("S2 note started=" + ifr.intent.getComponent() + " req=" + ifr.requestCode + " notes=" + acc.getNotes().size());
		com.welmerex.kcool.reading.view.annotation.NoteActivity na = Robolectric.buildActivity(com.welmerex.kcool.reading.view.annotation.NoteActivity.class, ifr.intent).setup().get();
		((TextView) na.findViewById(R.id.note_content_text_view)).setText("我的笔记");
		na.findViewById(R.id.btn_done).performClick();
		shadowOf(a).receiveResult(ifr.intent, shadowOf(na).getResultCode(), shadowOf(na).getResultIntent());
		pump(3);
		System.out.println("S2 notes=" + acc.getNotes().size() + " content=" + ((com.galvovex.apabikit.def.Note) acc.getNotes().get(0)).getContent());
		png(a, "note");
		// open note by tap
		tap(pc, 35, 92);
		pump(3);
		ifr = shadowOf(a).getNextStartedActivityForResult();
		System.out.println("S2 tap note started=" + (ifr == null ? null : ifr.intent.getComponent()));
		if (ifr != null) {
			na = Robolectric.buildActivity(com.welmerex.kcool.reading.view.annotation.NoteActivity.class, ifr.intent).setup().get();
			System.out.println("S2 note text=" + ((TextView) na.findViewById(R.id.note_content_text_view)).getText());
			na.findViewById(R.id.btn_delete_note).performClick();
			shadowOf(a).receiveResult(ifr.intent, shadowOf(na).getResultCode(), shadowOf(na).getResultIntent());
			pump(3);
			System.out.println("S2 notes after delete=" + acc.getNotes().size());
		}
		// annotation list
		longPress(pc, 35, 206);
		pump(3);
		a.findViewById(R.id.reader_reading_mode_txt_selector_normal_button_annotation).performClick();
		a.findViewById(R.id.reader_reading_mode_txt_selector_text_annotation_hight_light_button).performClick();
		pump(3);
		a.findViewById(R.id.annotbutton).performClick();
		ifr = shadowOf(a).getNextStartedActivityForResult();
		System.out.println("S2 annot started=" + (ifr == null ? null : ifr.intent.getComponent()));
		a.findViewById(R.id.catalogbutton).performClick();
		ifr = shadowOf(a).getNextStartedActivityForResult();
		CatalogMarkUnderLineActivity ca = Robolectric.buildActivity(CatalogMarkUnderLineActivity.class, ifr.intent).setup().get();
		android.view.ViewGroup bar = (android.view.ViewGroup) ((android.view.ViewGroup) ca.findViewById(R.id.realtabcontent).getParent()).getChildAt(0);
		bar.getChildAt(2).performClick();
		pump(2);
		android.widget.ExpandableListView el = (android.widget.ExpandableListView) ca.findViewById(R.id.parent_list);
		System.out.println("S2 annot groups=" + el.getExpandableListAdapter().getGroupCount() + " rows=" + el.getAdapter().getCount());
		png(ca, "annots");
		s.gotoPage(new com.galvovex.apabikit.def.PositionData(1));
		pump(5);
		System.out.println("S2 page before jump=" + s.getCurPageNo());
		el.performItemClick(el.getAdapter().getView(1, null, el), 1, el.getAdapter().getItemId(1));
		pump(2);
		System.out.println("S2 annot result=" + shadowOf(ca).getResultCode());
		shadowOf(a).receiveResult(ifr.intent, shadowOf(ca).getResultCode(), shadowOf(ca).getResultIntent());
		pump(5);
		System.out.println("S2 page after jump=" + s.getCurPageNo());
		// search
		a.showMenu();
		a.findViewById(R.id.book_search).performClick();
		pump(2);
		((TextView) a.findViewById(R.id.common_search_content)).setText("第2章的第5");
		a.findViewById(R.id.sub_btn_common_search).performClick();
		pump(10);
		System.out.println("S2 search page=" + s.getCurPageNo() + " prevEnabled=" + a.findViewById(R.id.sub_btn_common_previous).isEnabled() + " next=" + a.findViewById(R.id.sub_btn_common_next).isEnabled());
		png(a, "search");
		a.findViewById(R.id.sub_btn_common_next).performClick();
		pump(10);
		System.out.println("S2 search next page=" + s.getCurPageNo());
		png(a, "search2");
		a.findViewById(R.id.sub_btn_common_previous).performClick();
		pump(10);
		System.out.println("S2 search prev page=" + s.getCurPageNo());
	}

	@Test
	public void scratch3() throws Exception {
		ReadingActivity a = open();
		ApabiKitScene s = a.getScene();
		View pc = a.findViewById(R.id.page_content);
		png(a, "video0");
		tap(pc, 35, 54);
		pump(5);
		android.view.ViewGroup page = (android.view.ViewGroup) pc;
		for (int k = 0; k < page.getChildCount(); k++) System.out.println("S3 child " + page.getChildAt(k));
		// settings
		a.showMenu();
		a.findViewById(R.id.themebutton).performClick();
		android.widget.SeekBar light = (android.widget.SeekBar) a.findViewById(R.id.lightness_seekbar);
		System.out.println("S3 light shown=" + light.isShown() + " max=" + light.getMax() + " p=" + light.getProgress() + " theme shown=" + a.findViewById(R.id.reader_settings_reflow_theme).isShown());
		light.setProgress(100);
		shadowOf(light).getOnSeekBarChangeListener().onStopTrackingTouch(light);
		pump(3);
		System.out.println("S3 degree=" + s.getViewDegree());
		png(a, "dim");
		((android.widget.RadioButton) a.findViewById(R.id.themeNight)).performClick();
		pump(3);
		System.out.println("S3 bg=" + Integer.toHexString(com.welmerex.kcool.reading.view.setting.SettingsInfoManager.getInstance().getCommen().backgroundColor) + " theme=" + com.galvovex.apabikit.domain.settings.SettingsInfo.getInstance().getCommonSettings().getTheme());
		png(a, "night");
		// crop
		a.findViewById(R.id.showcontentboxbutton).performClick();
		pump(5);
		System.out.println("S3 contentbox=" + s.getHistoryRecord().isContentBox);
		png(a, "crop");
		a.findViewById(R.id.showcontentboxbutton).performClick();
		pump(5);
		System.out.println("S3 contentbox2=" + s.getHistoryRecord().isContentBox);
		// comment
		a.findViewById(R.id.tv_comment).performClick();
		org.robolectric.shadows.ShadowActivity.IntentForResult ifr = shadowOf(a).getNextStartedActivityForResult();
		System.out.println("S3 comment=" + ifr.intent + " " + ifr.intent.getExtras() + " req=" + ifr.requestCode);
		a.findViewById(R.id.rl_CheckComments).performClick();
		Intent ci = shadowOf(a).getNextStartedActivity();
		System.out.println("S3 check=" + ci + " " + ci.getExtras());
		// close & reopen
		s.gotoPage(new com.galvovex.apabikit.def.PositionData(4));
		pump(5);
		a.hideMenu1();
		longPress(pc, 35, 127);
		pump(3);
		a.findViewById(R.id.reader_reading_mode_txt_selector_normal_button_annotation).performClick();
		a.findViewById(R.id.reader_reading_mode_txt_selector_text_annotation_hight_light_button).performClick();
		a.findViewById(R.id.book_mark).performClick();
		pump(3);
		com.galvovex.apabikit.domain.doc.cebx.ReadingDataAccessor acc = com.galvovex.apabikit.domain.doc.cebx.ReadingDataAccessor.getInstance();
		System.out.println("S3 before close page=" + s.getCurPageNo() + " hl=" + acc.getHighlights().size() + " bm=" + acc.getBookmarks().size());
		ac.pause().stop().destroy();
		pump(5);
		java.io.File dir = PathUtil.bookDir("m3003", "x").getParentFile();
		for (String f : dir.list()) System.out.println("S3 file " + f);
		acc.clearHighlights();
		ReadingActivity b = open();
		System.out.println("S3 reopen page=" + b.getScene().getCurPageNo() + " hl=" + acc.getHighlights().size() + " bm=" + acc.getBookmarks().size());
		png(b, "reopen");
	}

	@Test
	public void scratch() throws Exception {
		TestServer.login();
		System.out.println("ready=" + ApabiKitManager.getInstance().isReady());
		StringBuilder sb = new StringBuilder();
		for (int c = 1; c <= 3; c++) {
			sb.append("第").append(c).append("章 标题").append(c).append("\n");
			for (int l = 0; l < 50; l++) sb.append("这是第").append(c).append("章的第").append(l).append("行文字。\n");
		}
		FileOutputStream fo = new FileOutputStream(PathUtil.bookDir("m3003", "m3003.cebx"));
		fo.write(sb.toString().getBytes("UTF-8"));
		fo.close();
		Intent in = new Intent().putExtra("type", 0).putExtra("KnoId", "3003").putExtra("metaId", "m3003");
		BookDetailActivity d = Robolectric.buildActivity(BookDetailActivity.class, in).setup().get();
		TextView read = (TextView) d.findViewById(R.id.tv_read);
		TestServer.await(() -> "阅读".equals(read.getText().toString()));
		read.performClick();
		Intent r = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		System.out.println("intent=" + r + " " + r.getExtras());
		ActivityController<ReadingActivity> c = Robolectric.buildActivity(ReadingActivity.class, r).setup();
		ReadingActivity a = c.get();
		TestServer.await(() -> a.getMenuManager() != null || a.isFinishing());
		pump(10);
		ApabiKitScene s = a.getScene();
		System.out.println("finishing=" + a.isFinishing() + " pages=" + s.getPageCount() + " cur=" + s.getCurPageNo());
		png(a, "open");
		a.findViewById(R.id.gotopage).performClick();
		pump(2);
		android.widget.SeekBar bar0 = (android.widget.SeekBar) a.findViewById(R.id.gotopage_seekbar);
		TextView ch = (TextView) a.findViewById(R.id.current_chapter_content);
		System.out.println("seek max=" + bar0.getMax() + " prog=" + bar0.getProgress() + " title=" + ch.getText());
		a.findViewById(R.id.iv_ToRight).performClick();
		pump(10);
		System.out.println("after right arrow cur=" + s.getCurPageNo() + " title=" + ch.getText());
		bar0.setProgress(5);
		shadowOf(bar0).getOnSeekBarChangeListener().onStopTrackingTouch(bar0);
		pump(10);
		System.out.println("after seek cur=" + s.getCurPageNo() + " title=" + ch.getText());
		png(a, "seek");
		// catalogue
		a.findViewById(R.id.catalogbutton).performClick();
		pump(2);
		org.robolectric.shadows.ShadowActivity.IntentForResult ifr = shadowOf(a).getNextStartedActivityForResult();
		System.out.println("started=" + ifr.intent.getComponent() + " req=" + ifr.requestCode);
		CatalogMarkUnderLineActivity ca = Robolectric.buildActivity(CatalogMarkUnderLineActivity.class, ifr.intent).setup().get();
		pump(2);
		android.widget.ListView lv = (android.widget.ListView) ca.findViewById(R.id.view_catalog_list);
		System.out.println("catalog rows=" + lv.getAdapter().getCount());
		for (int k = 0; k < lv.getAdapter().getCount(); k++) System.out.println(" row " + k + " " + lv.getAdapter().getItem(k));
		png(ca, "catalog");
		TestServer.clickItem(lv, 1);
		pump(2);
		System.out.println("catalog result=" + shadowOf(ca).getResultCode() + " finishing=" + ca.isFinishing());
		shadowOf(a).receiveResult(ifr.intent, shadowOf(ca).getResultCode(), shadowOf(ca).getResultIntent());
		pump(10);
		System.out.println("after catalog cur=" + s.getCurPageNo());
		// bookmark
		a.findViewById(R.id.book_mark).performClick();
		pump(2);
		a.findViewById(R.id.catalogbutton).performClick();
		ifr = shadowOf(a).getNextStartedActivityForResult();
		ca = Robolectric.buildActivity(CatalogMarkUnderLineActivity.class, ifr.intent).setup().get();
		android.view.ViewGroup bar = (android.view.ViewGroup) ((android.view.ViewGroup) ca.findViewById(R.id.realtabcontent).getParent()).getChildAt(0);
		bar.getChildAt(1).performClick();
		pump(2);
		android.widget.ListView bl = (android.widget.ListView) ca.findViewById(R.id.view_bookmarks_list);
		System.out.println("bookmark rows=" + bl.getAdapter().getCount());
		png(ca, "bookmarks");
		a.findViewById(R.id.gotopage).performClick();
		a.hideMenu1();
		swipe(a.findViewById(R.id.page_content), 250, 50);
		pump(10);
		System.out.println("before bm jump cur=" + s.getCurPageNo());
		TestServer.clickItem(bl, 0);
		pump(2);
		System.out.println("bm result=" + shadowOf(ca).getResultCode());
		shadowOf(a).receiveResult(ifr.intent, shadowOf(ca).getResultCode(), shadowOf(ca).getResultIntent());
		pump(10);
		System.out.println("after bm jump cur=" + s.getCurPageNo());
		// selection
		View pc = a.findViewById(R.id.page_content);
		a.hideMenu1();
		com.galvovex.apabikit.domain.doc.cebx.ReadingDataAccessor acc = com.galvovex.apabikit.domain.doc.cebx.ReadingDataAccessor.getInstance();
		int p0 = s.getCurPageNo();
		longPress(pc, 35, 127);
		pump(5);
		System.out.println("selected text=" + s.getCurSelectedText());
		a.findViewById(R.id.reader_reading_mode_txt_selector_normal_button_annotation).performClick();
		a.findViewById(R.id.reader_reading_mode_txt_selector_text_annotation_hight_light_button).performClick();
		pump(5);
		System.out.println("highlights=" + acc.getHighlights().size() + " page " + p0 + "->" + s.getCurPageNo());
		System.out.println("after clear tap page=" + s.getCurPageNo() + " sel=" + s.getCurSelectedText() + " menu=" + a.ismenuContainerShowing());
		longPress(pc, 35, 167);
		pump(5);
		System.out.println("selected2=" + s.getCurSelectedText());
		a.findViewById(R.id.reader_reading_mode_txt_selector_normal_button_annotation).performClick();
		a.findViewById(R.id.reader_reading_mode_txt_selector_text_annotation_under_line_button).performClick();
		pump(5);
		longPress(pc, 35, 206);
		pump(5);
		System.out.println("selected3=" + s.getCurSelectedText());
		a.findViewById(R.id.reader_reading_mode_txt_selector_normal_button_annotation).performClick();
		a.findViewById(R.id.reader_reading_mode_txt_selector_text_annotation_delete_line_button).performClick();
		pump(5);
		System.out.println("underlines=" + acc.getUnderLines().size() + " deletelines=" + acc.getDeleteLines().size() + " page=" + s.getCurPageNo());
		png(a, "marks");
		tap(pc, 35, 112);
		pump(5);
		png(a, "tapmark");
		View color = a.findViewById(R.id.reader_reading_mode_txt_selector_button_color);
		System.out.println("color shown=" + color.isShown() + " page=" + s.getCurPageNo());
		color.performClick();
		android.widget.GridView gv = (android.widget.GridView) a.findViewById(R.id.reader_reading_mode_txt_note_and_annotation_grid_view);
		System.out.println("grid count=" + gv.getAdapter().getCount());
		png(a, "grid");
		gv.performItemClick(gv.getAdapter().getView(2, null, gv), 2, 2);
		pump(5);
		System.out.println("hl colour=" + Integer.toHexString(((com.galvovex.apabikit.def.Highlight) acc.getHighlights().get(0)).color));
		tap(pc, 35, 112);
		pump(5);
		a.findViewById(R.id.reader_reading_mode_txt_selector_button_delete_annotation).performClick();
		pump(5);
		System.out.println("highlights after delete=" + acc.getHighlights().size());
		tap(pc, 300, 440);
		longPress(pc, 300, 440);
		pump(5);
		png(a, "nothing");
		View all = a.findViewById(R.id.reader_reading_mode_txt_selector_button_copy_all);
		System.out.println("copy all shown=" + all.isShown());
		all.performClick();
		pump(5);
		System.out.println("select all=" + s.getCurSelectedText());
		png(a, "all");
	}

	static void longPress(View v, int x, int y) throws Exception {
		long t = android.os.SystemClock.uptimeMillis();
		v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
		org.robolectric.shadows.ShadowLooper.idleMainLooper(1500, java.util.concurrent.TimeUnit.MILLISECONDS);
		v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 1500, android.view.MotionEvent.ACTION_UP, x, y, 0));
	}

	static void tap(View v, int x, int y) throws Exception {
		long t = android.os.SystemClock.uptimeMillis();
		v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
		v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_UP, x, y, 0));
		org.robolectric.shadows.ShadowLooper.idleMainLooper(400, java.util.concurrent.TimeUnit.MILLISECONDS);
	}

	static void swipe(View v, int x0, int x1) throws Exception {
		long t = android.os.SystemClock.uptimeMillis();
		v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x0, 200, 0));
		for (int i = 1; i <= 5; i++) v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + i * 10, android.view.MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 5, 200, 0));
		v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 60, android.view.MotionEvent.ACTION_UP, x1, 200, 0));
	}
}
