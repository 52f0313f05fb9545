/*
 * Drives the e-book reader end to end under Robolectric. placeBook writes a three-chapter text
 * book and clears its saved history before every test. open() then reaches ReadingActivity the way
 * a user does, through BookDetailActivity's read button. The tests act through synthetic touch
 * events on the page view, clicks on menu views, and results handed back from child screens. Every
 * action is followed by idle(), which lets the render thread and the main looper catch up before
 * an assertion. Server-side effects are read from the stub server's store through row() and
 * TestServer.await.
 */
package com.welmerex.kcool.reading.reading;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.galvovex.apabikit.ApabiKitScene;
import com.galvovex.apabikit.core.ApabiKitManager;
import com.galvovex.apabikit.def.APABIKIT_DOC_STRATEGY;
import com.galvovex.apabikit.def.Highlight;
import com.galvovex.apabikit.def.Note;
import com.galvovex.apabikit.def.PositionData;
import com.galvovex.apabikit.domain.doc.cebx.ReadingDataAccessor;
import com.galvovex.apabikit.view.BaseReaderView;
import com.welmerex.kcool.R;
import com.welmerex.kcool.TestServer;
import com.welmerex.kcool.reading.bookshelf.BookDetailActivity;
import com.welmerex.kcool.reading.bookshelf.BookStoreCommentCreateActivity;
import com.welmerex.kcool.reading.db.DBManager;
import com.welmerex.kcool.reading.fragment.Home1Fra;
import com.welmerex.kcool.reading.fragment.Home2Fra;
import com.welmerex.kcool.reading.fragment.Home3Fra;
import com.welmerex.kcool.reading.util.PathUtil;
import com.welmerex.kcool.reading.view.annotation.AnnotationActivity;
import com.welmerex.kcool.reading.view.annotation.NoteActivity;
import com.welmerex.kcool.reading.view.setting.SettingsInfoManager;
import com.welmerex.kcool.util.ActivityUtil;

/**
 * Reading e-book 3003 (metaId m3003, not DRM) on the engine stand-in: 3 chapters of 50 lines, a video
 * line under the first heading; 20 lines a page, so 8 pages, chapters on pages 1, 3 and 6. The page
 * (420 x 595 pt, lines 26 pt apart from 36 pt) shows at 0.75 px/pt: line k of a page is hit at
 * y = (46 + 26k) * 0.75 and selected by a long press at y = (67 + 26k) * 0.75 (the SDK's 24 pt line
 * padding), its first character at x = 35.
 */
@RunWith(RobolectricTestRunner.class)
public class ReadingActivityTest {
	/**
	 * Controller of the open reader, kept so close() can run pause, stop and destroy on the same
	 * instance.
	 */
	private ActivityController<ReadingActivity> reader;
	/**
	 * Controller of the last catalogue screen catalog() built, so a test can recreate or destroy
	 * exactly that screen.
	 */
	private ActivityController<CatalogMarkUnderLineActivity> screen;
	/**
	 * The intent-for-result recorded by the latest launch of a child screen. back() replies to
	 * this intent, so it must be captured right after the click that starts the screen it answers.
	 */
	private IntentForResult started;
	private ReadingActivity a;
	private ApabiKitScene scene;
	private View page;
	/**
	 * Accessor obtained once per test instance through getInstance, and read by the assertions on
	 * highlights, underlines, strike-through lines, notes and bookmarks.
	 */
	private final ReadingDataAccessor marks = ReadingDataAccessor.getInstance();

	@Before
	public void placeBook() throws Exception {
		TestServer.login();
		// Every file in the book's folder is deleted first, so each test starts only from the
		// files written below.
		File book = PathUtil.bookDir("m3003", "m3003.cebx");
		for (File f : book.getParentFile().listFiles()) {
			f.delete();
		}
		StringBuilder text = new StringBuilder();
		for (int c = 1; c <= 3; c++) {
			text.append("第").append(c).append("章 标题").append(c).append(c == 1 ? "\n[video:clip.mp4]\n" : "\n");
			for (int l = 0; l < 50; l++) {
				text.append("这是第").append(c).append("章的第").append(l).append("行文字。\n");
			}
		}
		write(book, text.toString().getBytes("UTF-8"));
		// Writes the file the video marker names beside the book, with a short fixed header.
		write(new File(book.getParentFile(), "clip.mp4"), new byte[] { 0, 0, 0, 24, 'f', 't', 'y', 'p' });
		// Deletes any stored FileHistoryTable row for m3003, so a position saved by a close in
		// another test does not change where the book opens.
		Object history = DBManager.getInstance(RuntimeEnvironment.getApplication()).findObject(FileHistoryTable.class, "m3003");
		if (history != null) {
			DBManager.getInstance(RuntimeEnvironment.getApplication()).del(history);
		}
	}

	/** Job 1: MyApplication started the SDK (BorrowProcess.initApp): ready, with its default fonts in place. */
	@Test
	public void sdkStarts() throws Exception {
		assertTrue(ApabiKitManager.getInstance().isReady());
		assertTrue(new File(ApabiKitManager.getInstance().getBaseDir(), "Resource/Font/DroidSansFallback.ttf").length() > 0);
	}

	/** Job 2: the read button opens the book; the visit is reported; a closed book opens again where it was left. */
	@Test
	public void opensAndResumesAtLastPage() throws Exception {
		open();
		// Eight pages, matching the line count traced in placeBook.
		assertEquals(8, scene.getPageCount());
		assertEquals(1, scene.getCurPageNo());
		assertEquals("第1章 标题1", text(R.id.kcool_title_back));
		// Polls until the stub server holds both the visit record (TYPE 2) and the reads row with
		// STATUS N. Closing the book later turns that row's STATUS to Y.
		TestServer.await(() -> row("readrecords", "BOOKID", "3003", "TYPE", "2") && row("reads", "SEQID", "3003", "STATUS", "N"));
		go(5);
		close();
		TestServer.await(() -> row("reads", "SEQID", "3003", "STATUS", "Y"));
		open();
		assertEquals(5, scene.getCurPageNo());
	}

	/** Job 2, the reader closed (or the device turned) before its book has opened: it ends without a crash. */
	@Test
	public void closesBeforeBookOpens() throws Exception {
		// Replaces the AsyncTask executor with one that drops every task, so the book load never
		// runs and the reader is torn down while it still waits for it.
		ShadowPausedAsyncTask.overrideExecutor(task -> { });
		reader = Robolectric.buildActivity(ReadingActivity.class, new Intent().putExtra("type", 0).putExtra("bookid", "m3003")).setup();
		reader.pause().stop().destroy();
		assertTrue(reader.get().isDestroyed());
	}

	/** Job 3: taps on the side zones and swipes turn pages; the renderer shows the page turned to. */
	@Test
	public void turnsPagesByTapAndSwipe() throws Exception {
		open();
		// x = 300 falls in the right-hand zone and turns forward; x = 20 at the later tap falls in
		// the left zone and turns back.
		tap(300, 235);
		assertEquals(2, scene.getCurPageNo());
		// A right-to-left drag from x 250 to 50 turns forward, to page 3. The reverse drag returns
		// to page 2 and the left tap to page 1.
		swipe(250, 50);
		assertEquals(3, scene.getCurPageNo());
		swipe(50, 250);
		tap(20, 235);
		assertEquals(1, scene.getCurPageNo());
		// The renderer's page number is checked as well, so the page actually drawn followed the
		// turns and not only the scene's position.
		assertEquals(1, BaseReaderView.getRenderer().pageNumber);
	}

	/** Job 4: the seek bar spans the pages, shows the chapter, jumps; its arrows step a page. */
	@Test
	public void jumpsWithSeekBar() throws Exception {
		open();
		menu(true);
		click(R.id.gotopage);
		SeekBar bar = (SeekBar) a.findViewById(R.id.gotopage_seekbar);
		// A maximum of 7 for 8 pages makes the progress the page number minus one. Progress 5
		// therefore gives page 6, the first page of chapter 3.
		assertEquals(7, bar.getMax());
		assertEquals("第1章 标题1", text(R.id.current_chapter_content));
		bar.setProgress(5);
		// setProgress alone does not jump. The listener's stop-tracking callback is called by
		// hand, as happens when the finger lifts.
		shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
		idle();
		assertEquals(6, scene.getCurPageNo());
		assertEquals("第3章 标题3", text(R.id.current_chapter_content));
		click(R.id.iv_ToRight);
		assertEquals(7, scene.getCurPageNo());
		click(R.id.iv_ToLeft);
		// Two left steps from page 7 land on page 5, the last page of chapter 2 (pages 3 to 5), so
		// the chapter label changes back.
		click(R.id.iv_ToLeft);
		assertEquals(5, scene.getCurPageNo());
		assertEquals("第2章 标题2", text(R.id.current_chapter_content));
	}

	/** Job 5: the table of contents (no window title bar, no spinner or blank button once listed) lists the headings; picking one jumps to its page. */
	@Test
	public void catalogJumpsToChapter() throws Exception {
		open();
		Activity c = catalog(0);
		assertEquals(null, c.getActionBar());
		assertEquals(View.GONE, c.findViewById(R.id.loading_indicator).getVisibility());
		assertEquals(View.GONE, c.findViewById(R.id.btn_operate_catalog).getVisibility());
		ListView list = (ListView) c.findViewById(R.id.view_catalog_list);
		assertEquals(3, list.getAdapter().getCount());
		// Row 1 is chapter 2's heading. The screen answers with result code 103, and the reader
		// moves to page 3.
		TestServer.row(list, 1).performClick();
		back(c, 103);
		assertEquals(3, scene.getCurPageNo());
	}

	/** Job 5, the catalogue screen recreated (the device turned) on the bookmarks tab: that tab alone shows. */
	@Test
	public void recreatedCatalogShowsOneTab() throws Exception {
		open();
		catalog(1);
		// Recreating the screen stands for a rotation while the bookmarks tab (index 1) is
		// selected.
		screen.recreate();
		idle();
		assertEquals(View.VISIBLE, fragment(screen.get(), Home2Fra.FRAGMENT_TAG).getView().getVisibility());
		assertEquals(View.GONE, fragment(screen.get(), Home1Fra.FRAGMENT_TAG).getView().getVisibility());
	}

	/** Job 6: a bookmark added from the menu is listed, jumps back to its page, and is deleted. */
	@Test
	public void bookmarksAddListJumpDelete() throws Exception {
		open();
		go(4);
		menu(true);
		// The bookmark is set on page 4, and the reader then moves to page 1 so that the jump back
		// is visible.
		click(R.id.book_mark);
		go(1);
		Activity c = catalog(1);
		ListView list = (ListView) c.findViewById(R.id.view_bookmarks_list);
		assertEquals(1, list.getAdapter().getCount());
		TestServer.clickItem(list, 0);
		back(c, 101);
		assertEquals(4, scene.getCurPageNo());
		c = catalog(1);
		list = (ListView) c.findViewById(R.id.view_bookmarks_list);
		// Context item id 0 on row 0 deletes the bookmark. The adapter is empty at once.
		fragment(c, Home2Fra.FRAGMENT_TAG).onContextItemSelected(menuItem(0, new AdapterContextMenuInfo(TestServer.row(list, 0), 0, 0)));
		assertEquals(0, list.getAdapter().getCount());
		// The screen is destroyed and the catalogue opened afresh, so the deletion is shown to
		// persist and not only to empty one adapter.
		screen.destroy();
		assertEquals(0, ((ListView) catalog(1).findViewById(R.id.view_bookmarks_list)).getAdapter().getCount());
	}

	/** Job 7: selected text is highlighted, underlined, struck through; a tapped mark changes colour and is deleted; select all. */
	@Test
	public void marksSelectedText() throws Exception {
		open();
		mark(4, R.id.reader_reading_mode_txt_selector_text_annotation_hight_light_button);
		mark(6, R.id.reader_reading_mode_txt_selector_text_annotation_under_line_button);
		mark(8, R.id.reader_reading_mode_txt_selector_text_annotation_delete_line_button);
		assertEquals(1, marks.getHighlights().size());
		assertEquals(1, marks.getUnderLines().size());
		assertEquals(1, marks.getDeleteLines().size());
		int before = ((Highlight) marks.getHighlights().get(0)).color;
		tap(35, 112);
		click(R.id.reader_reading_mode_txt_selector_button_color);
		GridView colours = (GridView) a.findViewById(R.id.reader_reading_mode_txt_note_and_annotation_grid_view);
		// Picks the third colour (position 2). The test asserts only that the stored colour
		// changed.
		colours.performItemClick(colours.getAdapter().getView(2, null, colours), 2, 2);
		idle();
		assertTrue(before != ((Highlight) marks.getHighlights().get(0)).color);
		tap(35, 112);
		click(R.id.reader_reading_mode_txt_selector_button_delete_annotation);
		assertEquals(0, marks.getHighlights().size());
		// A long press low on the page followed by copy-all selects the whole page, so the
		// selection begins with page 1's heading and video marker.
		longPress(300, 440);
		click(R.id.reader_reading_mode_txt_selector_button_copy_all);
		assertTrue(scene.getCurSelectedText().startsWith("第1章 标题1\n[video:clip.mp4]\n这是第1章的第0行文字。"));
	}

	/** Job 8: a note on the selection is written in NoteActivity, opened again by tapping its icon, and deleted. */
	@Test
	public void writesOpensAndDeletesNote() throws Exception {
		open();
		select(6);
		click(R.id.reader_reading_mode_txt_selector_normal_button_note);
		started = shadowOf(a).getNextStartedActivityForResult();
		// 121 is the request code the note screen is started with. back(note, 0) skips the
		// result-code check.
		assertEquals(121, started.requestCode);
		NoteActivity note = Robolectric.buildActivity(NoteActivity.class, started.intent).setup().get();
		((TextView) note.findViewById(R.id.note_content_text_view)).setText("我的笔记");
		note.findViewById(R.id.btn_done).performClick();
		back(note, 0);
		assertEquals("我的笔记", ((Note) marks.getNotes().get(0)).getContent());
		// The icon's screen point is mapped from the note's stored position through the current
		// page, so the tap follows the layout rather than fixed coordinates.
		android.graphics.Point icon = BaseReaderView.getRenderer().currentPage.toScreenPoint(((Note) marks.getNotes().get(0)).mPos);
		tap(icon.x, icon.y);
		started = shadowOf(a).getNextStartedActivityForResult();
		note = Robolectric.buildActivity(NoteActivity.class, started.intent).setup().get();
		assertEquals("我的笔记", ((TextView) note.findViewById(R.id.note_content_text_view)).getText().toString());
		note.findViewById(R.id.btn_delete_note).performClick();
		back(note, 0);
		assertEquals(0, marks.getNotes().size());
	}

	/** Job 9: the selected text goes to the clipboard. */
	@Test
	public void copiesSelection() throws Exception {
		open();
		select(4);
		click(R.id.reader_reading_mode_txt_selector_normal_button_copy);
		ClipboardManager clip = (ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("这", clip.getText().toString());
	}

	/** Job 10: the annotation tab lists a mark by page, jumps to it, and deletes it. */
	@Test
	public void annotationListJumpsAndDeletes() throws Exception {
		highlightOnPage2ThenBackToPage1();
		Activity c = catalog(2);
		ExpandableListView list = (ExpandableListView) c.findViewById(R.id.parent_list);
		// One group: the header of page 2, the only page with a mark.
		assertEquals(1, list.getExpandableListAdapter().getGroupCount());
		// Flat position 1 is the first child under the page-2 header. The screen answers with 126,
		// and the reader moves to page 2.
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 0);
		back(c, 126);
		assertEquals(2, scene.getCurPageNo());
		c = catalog(2);
		list = (ExpandableListView) c.findViewById(R.id.parent_list);
		// Item id 1 with a packed child position (group 0, child 0) deletes the highlight itself.
		fragment(c, Home3Fra.FRAGMENT_TAG).onContextItemSelected(menuItem(1, new ExpandableListView.ExpandableListContextMenuInfo(
				list.getAdapter().getView(1, null, list), ExpandableListView.getPackedPositionForChild(0, 0), 0)));
		assertEquals(0, marks.getHighlights().size());
	}

	/** Job 10: "delete this item" pressed on a page header deletes nothing. */
	@Test
	public void annotationHeaderDeleteThisKeepsMark() throws Exception {
		highlightOnPage2ThenBackToPage1();
		Activity c = catalog(2);
		ExpandableListView list = (ExpandableListView) c.findViewById(R.id.parent_list);
		// The same item id with a packed group position targets the header, and the mark survives.
		fragment(c, Home3Fra.FRAGMENT_TAG).onContextItemSelected(menuItem(1, new ExpandableListView.ExpandableListContextMenuInfo(
				list.getAdapter().getView(0, null, list), ExpandableListView.getPackedPositionForGroup(0), 0)));
		assertEquals(1, marks.getHighlights().size());
	}

	/** Job 10, from the menu's annotation button: its list shows the mark by page and jumps to it. */
	@Test
	public void annotationButtonListsAndJumps() throws Exception {
		Activity c = annotationList();
		ExpandableListView list = (ExpandableListView) c.findViewById(R.id.parent_list);
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 0);
		back(c, 126);
		assertEquals(2, scene.getCurPageNo());
	}

	/** Job 10, "delete this item" chosen on a page row of the annotation list: the page and its mark stay. */
	@Test
	public void annotationPageRowDeletesNothing() throws Exception {
		Activity c = annotationList();
		ExpandableListView list = (ExpandableListView) c.findViewById(R.id.parent_list);
		// Goes to the activity's own handler here, not to a fragment's.
		c.onContextItemSelected(menuItem(1, new ExpandableListView.ExpandableListContextMenuInfo(
				list.getAdapter().getView(0, null, list), ExpandableListView.getPackedPositionForGroup(0), 0)));
		assertEquals(1, list.getExpandableListAdapter().getGroupCount());
		assertEquals(1, marks.getHighlights().size());
	}

	/** A page-2 highlight, then the annotation list opened from the menu's annotation button. */
	private Activity annotationList() throws Exception {
		highlightOnPage2ThenBackToPage1();
		menu(true);
		a.findViewById(R.id.annotbutton).performClick();
		started = shadowOf(a).getNextStartedActivityForResult();
		return Robolectric.buildActivity(AnnotationActivity.class, started.intent).setup().get();
	}

	/** Job 11: search finds the text page after page, goes back, and closes. */
	@Test
	public void searchesNextPreviousAndCloses() throws Exception {
		open();
		menu(true);
		click(R.id.book_search);
		((TextView) a.findViewById(R.id.common_search_content)).setText("第45行");
		click(R.id.sub_btn_common_search);
		assertEquals(3, scene.getCurPageNo());
		click(R.id.sub_btn_common_next);
		assertEquals(5, scene.getCurPageNo());
		click(R.id.sub_btn_common_previous);
		assertEquals(3, scene.getCurPageNo());
		// A tap on the page hides the search bar.
		tap(300, 235);
		assertEquals(View.GONE, a.findViewById(R.id.common_relative_layout_search).getVisibility());
	}

	/** Job 12: brightness from the settings bar and the night theme are applied and kept for the next opening. */
	@Test
	public void setsBrightnessAndTheme() throws Exception {
		open();
		menu(true);
		click(R.id.themebutton);
		SeekBar light = (SeekBar) a.findViewById(R.id.lightness_seekbar);
		assertTrue(light.isShown());
		click(R.id.themeNight);
		// The night colour is read from resources, then compared with the live settings and, after
		// close, with the stored "color" preference.
		int night = a.getResources().getColor(R.color.reader_settings_theme_background_night);
		assertEquals(night, SettingsInfoManager.getInstance().getCommen().backgroundColor);
		light.setProgress(100);
		// As with the page seek bar, applying needs the stop-tracking callback, after which the
		// scene reports 100.
		shadowOf(light).getOnSeekBarChangeListener().onStopTrackingTouch(light);
		assertEquals(100, scene.getViewDegree());
		close();
		// Preferences are read only after close(), so the values are the ones written as the
		// reader shut down.
		assertEquals("100", ActivityUtil.getPreference(a, "light", ""));
		assertEquals(night + "", ActivityUtil.getPreference(a, "color", ""));
	}

	/** Job 13: the page switches to reflow and back where it was; reflowed pages (11 rows) turn; fixed pages crop their margins. */
	@Test
	public void switchesReflowAndCrops() throws Exception {
		open();
		go(3);
		menu(true);
		click(R.id.switch_to);
		assertEquals(APABIKIT_DOC_STRATEGY.DOC_REFLOW, scene.isFixedType());
		assertEquals(3, scene.getCurPageNo());
		menu(false);
		tap(300, 440);
		tap(300, 440);
		assertEquals(4, scene.getCurPageNo());
		menu(true);
		click(R.id.switch_to);
		assertEquals(APABIKIT_DOC_STRATEGY.DOC_FIXED, scene.isFixedType());
		// Switching back from reflow keeps page 4, which was reached while reflowed.
		assertEquals(4, scene.getCurPageNo());
		click(R.id.showcontentboxbutton);
		// The margin crop is recorded in the scene's history record.
		assertTrue(scene.getHistoryRecord().isContentBox);
	}

	/** Job 14: tapping the page's video plays the video file extracted from the book. */
	@Test
	public void playsVideo() throws Exception {
		open();
		tap(35, 54);
		// The video view is the first child of the first child of the page container.
		VideoView video = (VideoView) ((ViewGroup) ((ViewGroup) page).getChildAt(0)).getChildAt(0);
		assertTrue(shadowOf(video).getVideoURIString().endsWith("clip.mp4"));
		assertEquals(org.robolectric.shadows.ShadowVideoView.START, shadowOf(video).getCurrentVideoState());
	}

	/** Job 15: on close the position and the marks are saved, and found again on reopening. */
	@Test
	public void closeKeepsPositionAndMarks() throws Exception {
		open();
		go(4);
		mark(4, R.id.reader_reading_mode_txt_selector_text_annotation_hight_light_button);
		menu(true);
		click(R.id.book_mark);
		close();
		// In-memory highlights are cleared before reopening, so the count after open() comes from
		// data saved on close.
		marks.clearHighlights();
		open();
		assertEquals(4, scene.getCurPageNo());
		assertEquals(1, marks.getHighlights().size());
		assertEquals(1, marks.getBookmarks().size());
	}

	/** Job 15 where the decimal mark is a comma: a note is saved on close and found again on reopening. */
	@Test
	public void closeKeepsNoteInCommaLocale() throws Exception {
		java.util.Locale before = java.util.Locale.getDefault();
		// Germany's locale writes decimals with a comma. The previous default is restored in the
		// finally block, so later tests are not affected.
		java.util.Locale.setDefault(java.util.Locale.GERMANY);
		try {
			open();
			select(6);
			click(R.id.reader_reading_mode_txt_selector_normal_button_note);
			started = shadowOf(a).getNextStartedActivityForResult();
			NoteActivity note = Robolectric.buildActivity(NoteActivity.class, started.intent).setup().get();
			((TextView) note.findViewById(R.id.note_content_text_view)).setText("我的笔记");
			note.findViewById(R.id.btn_done).performClick();
			back(note, 0);
			close();
			// Notes are cleared in memory, so the single note after reopening must have been saved
			// and parsed back under the comma locale.
			marks.clearNotes();
			open();
			assertEquals(1, marks.getNotes().size());
		} finally {
			java.util.Locale.setDefault(before);
		}
	}

	/** Job 16: the comment button posts a comment on the book, the count goes up, and latest thoughts lists it. */
	@Test
	public void postsCommentAndOpensThoughts() throws Exception {
		open();
		// The expected count is taken before posting: the shown number plus one, as a string.
		String count = Integer.parseInt(text(R.id.tv_Comments)) + 1 + "";
		menu(true);
		click(R.id.tv_comment);
		started = shadowOf(a).getNextStartedActivityForResult();
		assertEquals("3003", started.intent.getStringExtra("bookID"));
		BookStoreCommentCreateActivity post = Robolectric.buildActivity(BookStoreCommentCreateActivity.class, started.intent).setup().get();
		((TextView) post.findViewById(R.id.kcool_praised_edit)).setText("读后感");
		post.findViewById(R.id.bt_send).performClick();
		// Waits until the reader's label shows the raised count.
		TestServer.await(() -> count.equals(text(R.id.tv_Comments)));
		assertTrue(row("comments", "SEQID", "3003", "CONTENT", "读后感"));
		click(R.id.rl_CheckComments);
		Intent thoughts = shadowOf(a).getNextStartedActivity();
		// The thoughts screen is started with type 1 and the book id as KnoId.
		assertEquals(1, thoughts.getIntExtra("type", 0));
		assertEquals("3003", thoughts.getStringExtra("KnoId"));
	}

	/** Opens the book as the app does: the detail screen of book 3003 shows "阅读" for the placed file, its tap starts the reader. */
	private void open() throws Exception {
		Intent in = new Intent().putExtra("type", 0).putExtra("KnoId", "3003").putExtra("metaId", "m3003");
		BookDetailActivity detail = Robolectric.buildActivity(BookDetailActivity.class, in).setup().get();
		TextView read = (TextView) detail.findViewById(R.id.tv_read);
		TestServer.await(() -> "阅读".equals(read.getText().toString()));
		Intent next = null;
		// Clicks until one click actually starts an activity.
		while (next == null) {
			ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS); // the button ignores a tap soon after another
			read.performClick();
			next = shadowOf(detail).getNextStartedActivity();
		}
		reader = Robolectric.buildActivity(ReadingActivity.class, next).setup();
		a = reader.get();
		// A non-null menu manager is the sign that loading has finished. Only after it may scene
		// and page be read.
		TestServer.await(() -> a.getMenuManager() != null);
		idle();
		scene = a.getScene();
		page = a.findViewById(R.id.page_content);
		// Every test starts with the menu hidden, which menu() relies on when it compares
		// visibility.
		a.hideMenu1();
	}

	/** A tap on the middle of the page shows or hides the reader's menu. */
	private void menu(boolean show) throws Exception {
		// A middle tap toggles the menu, so it is sent only when the state differs.
		if (show != a.ismenuContainerShowing()) {
			tap(160, 235);
		}
	}

	private void close() throws Exception {
		// Running the full end of the lifecycle is what makes the reader save its position, marks
		// and settings.
		reader.pause().stop().destroy();
		idle();
	}

	private void go(int pageNo) throws Exception {
		// PositionData here is built from a page number. idle() then lets the new page render.
		scene.gotoPage(new PositionData(pageNo));
		idle();
	}

	/** Lets the page renders (on their own thread) and the main looper run. */
	private static void idle() throws Exception {
		// Eight rounds. Each sleeps 40 ms of real time for the render thread, then advances the
		// main looper by 100 ms: about 320 ms of real time and 800 ms of looper time in all.
		for (int i = 0; i < 8; i++) {
			Thread.sleep(40);
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		}
	}

	private void click(int id) throws Exception {
		a.findViewById(id).performClick();
		idle();
	}

	private String text(int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private void touch(int action, long down, long at, float x, float y) {
		// Builds the event from the down time, event time, action and coordinates, with no meta
		// state, and sends it straight to the page view.
		page.dispatchTouchEvent(MotionEvent.obtain(down, at, action, x, y, 0));
	}

	private void tap(int x, int y) throws Exception {
		long t = SystemClock.uptimeMillis();
		touch(MotionEvent.ACTION_DOWN, t, t, x, y);
		// The up comes 50 ms after the down, well short of a long press.
		touch(MotionEvent.ACTION_UP, t, t + 50, x, y);
		// Runs messages posted with delays of up to 400 ms, such as a gesture detector's single
		// tap confirmed after the double-tap timeout, before idle().
		ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
		idle();
	}

	private void swipe(int x0, int x1) throws Exception {
		long t = SystemClock.uptimeMillis();
		touch(MotionEvent.ACTION_DOWN, t, t, x0, 200);
		for (int i = 1; i <= 5; i++) {
			// Five evenly spaced moves. For swipe(250, 50) x goes 210, 170, 130, 90, 50 at 10 ms
			// steps, with y fixed at 200.
			touch(MotionEvent.ACTION_MOVE, t, t + i * 10, x0 + (x1 - x0) * i / 5, 200);
		}
		touch(MotionEvent.ACTION_UP, t, t + 60, x1, 200);
		idle();
	}

	private void longPress(int x, int y) throws Exception {
		long t = SystemClock.uptimeMillis();
		touch(MotionEvent.ACTION_DOWN, t, t, x, y);
		// 1500 ms of looper time between down and up passes the long-press timeout, so text
		// selection starts before the finger lifts.
		ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
		touch(MotionEvent.ACTION_UP, t, t + 1500, x, y);
		idle();
	}

	/** Selects the first character of line k of the page. */
	private void select(int line) throws Exception {
		longPress(35, (67 + 26 * line) * 3 / 4);
	}

	private void highlightOnPage2ThenBackToPage1() throws Exception {
		open();
		go(2);
		mark(4, R.id.reader_reading_mode_txt_selector_text_annotation_hight_light_button);
		go(1);
	}

	private void mark(int line, int style) throws Exception {
		select(line);
		click(R.id.reader_reading_mode_txt_selector_normal_button_annotation);
		click(style);
	}

	/** The catalogue screen the menu starts (request 157), on tab 0 catalogue, 1 bookmarks, 2 annotations. */
	private Activity catalog(int tab) throws Exception {
		menu(true);
		a.findViewById(R.id.catalogbutton).performClick();
		started = shadowOf(a).getNextStartedActivityForResult();
		screen = Robolectric.buildActivity(CatalogMarkUnderLineActivity.class, started.intent).setup();
		((ViewGroup) ((ViewGroup) screen.get().findViewById(R.id.realtabcontent).getParent()).getChildAt(0)).getChildAt(tab).performClick();
		idle();
		return screen.get();
	}

	/** Hands the screen's result to the reader, as Android does when it finishes. */
	private void back(Activity done, int code) throws Exception {
		assertTrue(done.isFinishing());
		if (code != 0) {
			assertEquals(code, shadowOf(done).getResultCode());
		}
		// started.intent must be the launch that done answers. Otherwise the reader would match
		// the result to the wrong request.
		shadowOf(a).receiveResult(started.intent, shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
		idle();
	}

	private static android.support.v4.app.Fragment fragment(Activity c, String tag) {
		// The cast limits this helper to catalogue screens.
		return ((CatalogMarkUnderLineActivity) c).getSupportFragmentManager().findFragmentByTag(tag);
	}

	private static RoboMenuItem menuItem(int id, ContextMenuInfo info) {
		// Fragments read the clicked row from getMenuInfo, so the item carries the given info in
		// place of a real context menu.
		return new RoboMenuItem(id) {
			@Override
			public ContextMenuInfo getMenuInfo() {
				return info;
			}
		};
	}

	private static boolean row(String table, String k1, String v1, String k2, String v2) {
		// True when any row of the table has USERID "1001" and both given column values.
		return stubserver.KcoolServer.get().getStore().table(table).rows().stream()
				.anyMatch(r -> "1001".equals(r.get("USERID")) && v1.equals(r.get(k1)) && v2.equals(r.get(k2)));
	}

	private static void write(File f, byte[] data) throws Exception {
		// try-with-resources closes the stream even when the write fails.
		try (FileOutputStream out = new FileOutputStream(f)) {
			out.write(data);
		}
	}
}
