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
		longPress(pc, 35, 112);
		pump(5);
		System.out.println("selected text=" + s.getCurSelectedText());
		a.findViewById(R.id.reader_reading_mode_txt_selector_normal_button_annotation).performClick();
		a.findViewById(R.id.reader_reading_mode_txt_selector_text_annotation_hight_light_button).performClick();
		pump(5);
		System.out.println("highlights=" + acc.getHighlights().size() + " page " + p0 + "->" + s.getCurPageNo());
		System.out.println("after clear tap page=" + s.getCurPageNo() + " sel=" + s.getCurSelectedText() + " menu=" + a.ismenuContainerShowing());
		longPress(pc, 35, 151);
		pump(5);
		System.out.println("selected2=" + s.getCurSelectedText());
		a.findViewById(R.id.reader_reading_mode_txt_selector_normal_button_annotation).performClick();
		a.findViewById(R.id.reader_reading_mode_txt_selector_text_annotation_under_line_button).performClick();
		pump(5);
		longPress(pc, 35, 190);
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
