/*
 * Drives the reading screen's overlay menus around an ApabiKitScene: init looks up the activity's
 * views, wires their click and seek listeners, and registers a search callback and a page-division
 * updater on the scene. Menu taps go through one shared click listener that switches on the view
 * id. From there they toggle panels, move pages, open catalog, annotation and bookmark activities,
 * or change brightness and background theme. Page division reports back through Updater on the
 * engine's callbacks and through a Handler and Timer that show and hide the progress tips. init
 * must run before any other public method, because every other method uses the views and the scene
 * it stores.
 */
package com.welmerex.kcool.reading.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.welmerex.kcool.R;
import com.welmerex.kcool.model.KnoInfo;
import com.welmerex.kcool.reading.bookshelf.BookDetailActivity;
import com.welmerex.kcool.reading.bookshelf.BookStoreCommentCreateActivity;
import com.welmerex.kcool.reading.common.ActivityCode;
import com.welmerex.kcool.reading.reading.CatalogMarkUnderLineActivity;
import com.welmerex.kcool.reading.reading.GotoView;
import com.welmerex.kcool.reading.reading.GotoViewCaller;
import com.welmerex.kcool.reading.reading.ReadingActivity;
import com.welmerex.kcool.reading.util.PathUtil;
import com.welmerex.kcool.reading.util.StringUtil;
import com.welmerex.kcool.reading.util.UIUtils;
import com.welmerex.kcool.reading.view.annotation.AnnotationActivity;
import com.welmerex.kcool.reading.view.bookmark.BookmarkMgr;
import com.welmerex.kcool.reading.view.bookmark.BookmarkMgrCreator;
import com.welmerex.kcool.reading.view.bookmark.BookmarksActivity;
import com.welmerex.kcool.reading.view.search.Face;
import com.welmerex.kcool.reading.view.setting.SettingsInfoManager;
import com.galvovex.apabikit.ApabiKitScene;
import com.galvovex.apabikit.def.APABIKIT_DOC_STRATEGY;
import com.galvovex.apabikit.def.APABIKIT_SEARCH_RESULT;
import com.galvovex.apabikit.def.BaseData;
import com.galvovex.apabikit.def.CatalogData;
import com.galvovex.apabikit.def.DividePageUpdater;
import com.galvovex.apabikit.def.PositionData;
import com.galvovex.apabikit.def.SearchCallback;
import com.galvovex.apabikit.domain.BookmarkRecord;
import com.galvovex.apabikit.domain.settings.SettingsInfo;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class MenuManager {

	/**
	 * Adapter that exposes the scene to page-navigation code as 1-based flowing page numbers; it
	 * is built in init and shared by the seek bar, the title shortening and show().
	 */
	GotoViewCaller caller = null;
	/**
	 * Both message codes are negative, so they stay apart from the non-negative minute counts that
	 * timeTips posts as raw message codes to the same handler.
	 */
	private final int MESG_TIMER = -100;
	private final int MESG_SHOW_PROGRESS = -101;

	private ApabiKitScene scene;
	/**
	 * Current 1-based page number as the menu sees it; the arrow buttons and the go-to seek bar
	 * listener change it, and it maps to seek bar progress curPage - 1.
	 */
	private int curPage = 0;

	private SeekBar lightness_seekbar;

	private GotoView mGotoView;

	private TextView tips;

	private Button mBtnGotoPage;
	private Button mBtnCatalog;
	private Button mBtnBookMark;
	private Button mBtnSearch;
	private Button mBtnAnnotationsList;
	private Button mBtnSet;

	private Button mBtnLayoutSwitchToFixed;
	private Button mBtnLayoutAnnotationsList;
	private Button mBtnReflowTheme;

	private Button mBtnSwitchToFixed;
	private Button mBtnSwitchToReflow;

	private Button mBtnZoomOut;
	private Button mBtnZoomIn;
	private Button mThemeButton;
	private Button mBtnFixedContentbox;

	private View mMenuLayout;
	private View NavigationLayout;

	private Face face;
	private RelativeLayout mSelectorLayout;
	private ReadingActivity readingViewActivity;
	private int fileType;
	private String KnoId = "";
	private KnoInfo knoInfo;
	// 动态布局
	private View divideTipsContainer;
	private LinearLayout ll_function;
	private RelativeLayout rl_Top, rl_Bottom, rl_GotoPage;
	private RadioGroup reader_settings_reflow_theme;
	private ImageView iv_ToLeft, iv_ToRight;
	private SeekBar gotopage_seekbar;
	private TextView current_chapter_content;
	/**
	 * Single-shot timer for the division tips; startTimer replaces it so only the latest schedule
	 * is pending.
	 */
	private Timer timer;
	private DivideTimerTask timerTask;
	private ProgressBar progressBarCancleble;
	private ProgressBar progressBar;
	/**
	 * Set when the user cancels division and cleared at onDivideStart; while set,
	 * getReadingProgressStr shows a percentage for file types 1 and 4 instead of "page/count".
	 */
	private boolean cancleDivide;
	private TextView divideTips;
	/**
	 * Created once in createTimeTipsHandler; TimerTask and the division callbacks post to it so
	 * that the view changes run on the thread that built it.
	 */
	private Handler timeTipsHandler = null;
	private int type = 0;
	private RelativeLayout rl_CheckComments;
	private RelativeLayout rl_showcontentboxbutton;
	private TextView tv_comment;

	/**
	 * Text length limit handed to scene.getReadingData when the annotation list and the catalog
	 * collect reading data.
	 */
	private static final int MAX_BARABLE_CONTENT_TEXT_LEN = 50;

	public int getCurPage() {
		return curPage;
	}

	/**
	 * Needs init and show to have run first, since it uses the seek bar and the caller; once
	 * show() has installed the seek bar listener, setProgress also fires onProgressChanged, which
	 * rewrites curPage and the chapter title again.
	 */
	public void setCurPage(int curPage) {
		this.curPage = curPage;
		gotopage_seekbar.setProgress(curPage - 1);
		current_chapter_content.setText(getShortenedTitle(curPage, caller));
	}

	/**
	 * True from onDivideStart until the division finishes, fails or is cancelled; it picks the
	 * percentage display and decides whether the timer message reveals the progress bar.
	 */
	private boolean isPreparePageInfoing;

	public MenuManager() {
	}

	/**
	 * Setup order matters: fields are stored first, bookmarks are loaded, and the caller is built
	 * before any listener that uses it. Views are looked up before updataFixedAndReflowMenu
	 * touches the switch and content-box views, and the handler is created in initDivideLayout
	 * before the scene gets an updater that posts to it.
	 */
	public void init(final ReadingActivity readingViewActivity,
			ApabiKitScene scene, int fileType, boolean isContentBox, int type,
			String knoId, KnoInfo knoInfo) {
		this.type = type;
		this.readingViewActivity = readingViewActivity;
		this.scene = scene;
		this.fileType = fileType;
		KnoId = knoId;
		this.knoInfo = knoInfo;
		tips = (TextView) readingViewActivity
				.findViewById(R.id.tv_bookmark_tips);

		// The bookmark store is keyed by the book's file path and the cache directory;
		// bookmarkActivity and catalogActivity pass those same two paths to the activities they
		// open.
		mBookmarksMgr = BookmarkMgrCreator.create(
				readingViewActivity.getFilePath(), PathUtil.getCache()
						.getAbsolutePath());
		mBookmarksMgr.loadBookmarksRecord();
		BookmarkMgr.setPrefixForNonamedBookmark(readingViewActivity
				.getString(R.string.nonamed_bookmark_prefix));

		// Every page number here is treated as a flowing index (indexIsFixedIndex false), so it
		// counts pages of the current layout rather than fixed pages.
		caller = new GotoViewCaller() {
			@Override
			public Context getContext() {
				return readingViewActivity;
			}

			@Override
			public LayoutInflater getLayoutInflater() {
				return readingViewActivity.getLayoutInflater();
			}

			@Override
			public int getPageCount() {
				return scene.getPageCount();
			}

			@Override
			public String getTitleForPageNo(int pageNo) {
				PositionData position = new PositionData(pageNo);
				position.indexIsFixedIndex = false;
				return scene.getChapterTitle(position);
			}

			@Override
			public void gotoPage(int destPageNo) {
				// Jumps the scene, then calls the activity's panduanshuqian so the activity can
				// react to the new page, as the arrow buttons also do.
				PositionData position = new PositionData();
				position.index = destPageNo;
				position.indexIsFixedIndex = false;
				scene.gotoPage(position);
				readingViewActivity.panduanshuqian();
			}

			@Override
			public void dividePage() {
				scene.dividePage(true);
			}

			// Sets the local cancel flag and forwards to the scene, then always reports 1.
			@Override
			public int cancleDividePage() {
				MenuManager.this.cancleDividePage();
				return 1;
			}

		};
		// Lets the scene drive the search panel: show or hide it, query whether it is showing, and
		// enable previous and next after each result.
		scene.setSearchCallback(searchCallback);
		mMenuLayout = readingViewActivity.findViewById(R.id.menupage);
		NavigationLayout = readingViewActivity
				.findViewById(R.id.readingnavigation);
		rl_CheckComments = (RelativeLayout) readingViewActivity
				.findViewById(R.id.rl_CheckComments);
		// Opens the book detail screen for this KnoId in its from-reading mode.
		rl_CheckComments.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(readingViewActivity,
						BookDetailActivity.class);
				intent.putExtra("type", 1);
				intent.putExtra("isFromReading", true);
				intent.putExtra("KnoId", KnoId);
				Log.i("KnoId", "" + KnoId);
				readingViewActivity.startActivity(intent);
			}

		});
		tv_comment = (TextView) readingViewActivity
				.findViewById(R.id.tv_comment);
		// Opens the comment editor for this book; the metadata extras are added only when knoInfo
		// was supplied, and the result comes back to the activity with request code 1.
		tv_comment.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(readingViewActivity,
						BookStoreCommentCreateActivity.class);
				intent.putExtra("type", 0);
				intent.putExtra("bookID", KnoId);
				if (knoInfo != null) {
					intent.putExtra("metaId", knoInfo.mKnoId);
					intent.putExtra("title", knoInfo.mKnoTitle);
					intent.putExtra("KnoInfo", knoInfo);
				}
				readingViewActivity.startActivityForResult(intent, 1);
			}
		});
		ll_function = (LinearLayout) readingViewActivity
				.findViewById(R.id.ll_function);
		rl_Top = (RelativeLayout) readingViewActivity
				.findViewById(R.id.rl_Top);
		rl_Bottom = (RelativeLayout) readingViewActivity
				.findViewById(R.id.rl_Bottom);
		rl_GotoPage = (RelativeLayout) readingViewActivity
				.findViewById(R.id.rl_GotoPage);
		iv_ToLeft = (ImageView) readingViewActivity
				.findViewById(R.id.iv_ToLeft);
		iv_ToRight = (ImageView) readingViewActivity
				.findViewById(R.id.iv_ToRight);
		lightness_seekbar = (SeekBar) readingViewActivity
				.findViewById(R.id.lightness_seekbar);
		reader_settings_reflow_theme = (RadioGroup) readingViewActivity
				.findViewById(R.id.reader_settings_reflow_theme);
		gotopage_seekbar = (SeekBar) readingViewActivity
				.findViewById(R.id.gotopage_seekbar);
		current_chapter_content = (TextView) readingViewActivity
				.findViewById(R.id.current_chapter_content);
		themeWhite = (RadioButton) readingViewActivity
				.findViewById(R.id.themeWhite);
		themeBlue = (RadioButton) readingViewActivity
				.findViewById(R.id.themeBlue);
		themeNight = (RadioButton) readingViewActivity
				.findViewById(R.id.themeNight);
		themePink = (RadioButton) readingViewActivity
				.findViewById(R.id.themePink);
		// Previous-page arrow: pages are 1-based, so on page 1 it only shows a toast and nothing
		// moves.
		iv_ToLeft.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Example: on page 1, 1 - 1 = 0 <= 0, so it toasts; on page 5 it moves to page 4
				// and sets seek bar progress 3.
				if (curPage - 1 <= 0) {
					Toast.makeText(readingViewActivity, "已经是第一页了",
							Toast.LENGTH_LONG).show();
				} else {
					curPage--;
					Log.i("reading", "" + curPage);
					gotopage_seekbar.setProgress(curPage - 1);
					PositionData position = new PositionData();
					position.index = curPage;
					position.indexIsFixedIndex = false;
					scene.gotoPage(position);
					readingViewActivity.panduanshuqian();
				}
			}

		});
		// Next-page arrow: it stops at scene.getPageCount(); with 200 pages and curPage 200, 201 >
		// 200 shows the toast.
		iv_ToRight.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if ((curPage + 1) > scene.getPageCount()) {
					Toast.makeText(readingViewActivity, "已经是最后一页了",
							Toast.LENGTH_LONG).show();
				} else {
					curPage++;
					Log.i("reading", "" + curPage);

					// The seek bar takes 0-based progress, so page curPage shows as curPage - 1.
					gotopage_seekbar.setProgress(curPage - 1);
					PositionData position = new PositionData();
					position.index = curPage;
					position.indexIsFixedIndex = false;
					scene.gotoPage(position);
					current_chapter_content.setText(getShortenedTitle(curPage,
							caller));
					readingViewActivity.panduanshuqian();
				}
			}

		});
		// Each of these buttons gets an OnMenuClicked instance, which dispatches on the view id.
		mBtnGotoPage = findBtnAndSetClickListener(R.id.gotopage);
		mBtnCatalog = findBtnAndSetClickListener(R.id.catalogbutton);
		mBtnBookMark = findBtnAndSetClickListener(R.id.book_mark);
		mBtnSearch = findBtnAndSetClickListener(R.id.book_search);
		mThemeButton = findBtnAndSetClickListener(R.id.themebutton);
		rl_showcontentboxbutton = (RelativeLayout) mMenuLayout
				.findViewById(R.id.rl_showcontentboxbutton);
		mBtnLayoutSwitchToFixed = (Button) mMenuLayout
				.findViewById(R.id.switch_to);
		mBtnLayoutAnnotationsList = findBtnAndSetClickListener(R.id.annotbutton);
		// The empty listener makes the menu background clickable, so taps on it are consumed there
		// instead of reaching the reading view beneath.
		mMenuLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

			}

		});
		// Needs mBtnLayoutSwitchToFixed and rl_showcontentboxbutton, which are looked up just
		// above.
		updataFixedAndReflowMenu(fileType, isContentBox);

		initTopPercentAndTime();

		// Creates the handler before registering the updater, because the updater's timeTips and
		// showProgress post to it.
		initDivideLayout();

	}

	/**
	 * Picks the fixed or reflow menu from the scene's current strategy; switchFlow calls it again
	 * after a switch, so the switch button's background follows the new mode.
	 */
	private void updataFixedAndReflowMenu(int fileType, boolean isContentBox) {
		if (scene.isFixedType() == APABIKIT_DOC_STRATEGY.DOC_FIXED) {
			initMenuFixed(fileType, isContentBox);
		} else {
			initMenuReflow(fileType);
		}
	}

	/**
	 * Throws a ClassCastException if the id is not a Button, and a NullPointerException if the
	 * view is not in the activity's layout.
	 */
	private Button findBtnAndSetClickListener(final int resId) {
		Button button = (Button) readingViewActivity.findViewById(resId);
		button.setOnClickListener(new OnMenuClicked());
		return button;
	}

	/**
	 * Shared dispatcher for the menu buttons; ids without a case are ignored.
	 */
	private class OnMenuClicked implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.catalogbutton:
				catalogActivity();
				break;

			case R.id.switch_to:
				switchFlow();
				break;

			case R.id.showcontentboxbutton:
				showContenBox();
				break;
			// Any exception from onGotoPage is printed and swallowed, so a failed panel toggle
			// leaves the menu as it was.
			case R.id.gotopage:
				try {
					onGotoPage();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case R.id.book_mark:
				addBookMark();
				break;

			// Copies the scene's current brightness into the common settings before the panel
			// opens, so the saved value matches what is on screen; then it toggles the panels and
			// syncs the theme radio buttons.
			case R.id.themebutton:
				SettingsInfoManager.getInstance().getCommen()
						.setViewDegree(scene.getViewDegree());
				OnSetTheme();
				onReflowTheme();
				break;
			case R.id.annotbutton:
				annotationsListActivity();
				break;
			case R.id.book_search:
				onSearch();
				break;
			default:
				break;
			}
		}
	}

	/**
	 * The text selector pop-up layout is only stored here, for other code to fetch through
	 * getmSelectorLayout.
	 */
	private void initTopPercentAndTime() {
		setmSelectorLayout((RelativeLayout) readingViewActivity
				.findViewById(R.id.layout_view_text_selector_pop_menu));
	}

	// 初始化 分页和分页时的样式
	private void initDivideLayout() {
		// The tips handler must exist before the division updater can post to it.
		createTimeTipsHandler();
		if (fileType != 1 || fileType != 4) {
			scene.setDividePageUIUpdater(new Updater());
		}

		if (fileType != 1) {

		}
	}

	/**
	 * Fixed layout: the switch button shows the fixed-mode art. For file type 2 the content-box
	 * and switch buttons get click handling, and switching is disabled when the scene has no
	 * reflow data. The tips animation is loaded only once and reused.
	 */
	@SuppressLint("NewApi")
	public void initMenuFixed(int fileType, boolean isContentBox) {
		mBtnLayoutSwitchToFixed.setBackground(readingViewActivity
				.getResources().getDrawable(R.drawable.switch_to_fixed));
		if (2 == fileType) {
			rl_showcontentboxbutton.setVisibility(View.GONE);
			mBtnFixedContentbox = findBtnAndSetClickListener(R.id.showcontentboxbutton);
			mBtnSwitchToReflow = findBtnAndSetClickListener(R.id.switch_to);
			// Leaves the button disabled when the document has no reflow information to switch to.
			if (!scene.hasReflowInfo()) {
				mBtnSwitchToReflow.setEnabled(false);
			}
		}
		if (mBtnFixedTopTurnPageTipsAnimation == null) {
			mBtnFixedTopTurnPageTipsAnimation = AnimationUtils
					.loadAnimation(readingViewActivity,
							R.anim.reader_view_fixed_top_turn_page_tips);
		}
		mBtnFixedTopTurnPageTipsAnimation
				.setAnimationListener(mBtnFixedTopTurnPageTipsListenter);
	}

	/**
	 * Reflow layout: the content-box button's container is always hidden, and the switch button
	 * gets click handling only for file type 2.
	 */
	@SuppressLint("NewApi")
	public void initMenuReflow(int fileType) {
		mBtnLayoutSwitchToFixed.setBackground(readingViewActivity
				.getResources().getDrawable(R.drawable.switch_to_reflow));
		rl_showcontentboxbutton.setVisibility(View.GONE);
		if (2 == fileType) {
			mBtnLayoutSwitchToFixed = findBtnAndSetClickListener(R.id.switch_to);
		}
	}

	/**
	 * Hides the turn-page tip button once its animation finishes.
	 */
	private Animation.AnimationListener mBtnFixedTopTurnPageTipsListenter = new Animation.AnimationListener() {
		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationStart(Animation animation) {
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			mBtnFixedTopTurnPageTips.setVisibility(View.GONE);
		}
	};

	private Button mBtnFixedTopTurnPageTips;
	private Animation mBtnFixedTopTurnPageTipsAnimation;

	private TextView mTopReadingProgress;
	private TextView mTopTime;
	private TextView mTopBookName;

	/**
	 * Shortens a chapter title for the one-line label. If the default-charset byte count exceeds
	 * the character count, the text has multibyte characters, and any title over 13 characters is
	 * cut to 12 plus the suspension points. Otherwise titles over 26 characters are cut to 25 plus
	 * the points. Example: a 20-character Chinese title becomes 12 characters plus the points; a
	 * 30-character ASCII title becomes 25 plus the points; a 26-character one is kept. A null or
	 * empty title gives "".
	 */
	private String getShortenedTitle(int pageNo, final GotoViewCaller caller) {
		String strChapter = caller.getTitleForPageNo(pageNo);
		if (strChapter != null && strChapter.length() != 0) {
			final Context context = caller.getContext();
			if (strChapter.getBytes().length > strChapter.length()) { // 中文
				if (strChapter.length() > 26 / 2) {
					strChapter = strChapter.substring(0, 12)
							+ context.getString(R.string.suspention_points);
				}
			} else {
				if (strChapter.length() > 26) { // 英文
					strChapter = strChapter.substring(0, 25)
							+ context.getString(R.string.suspention_points);
				}
			}
		} else {
			strChapter = "";
		}
		return strChapter;
	}

	/**
	 * Sets the go-to panel up for startPage: the label, the range, the position and the listener.
	 * The listener is replaced on every call.
	 */
	private void init(int startPage, final GotoViewCaller caller) {
		final int pageCount = caller.getPageCount();
		final Context context = caller.getContext();
		current_chapter_content.setText(getShortenedTitle(startPage, caller));

		// For 100 pages the max is 99, so progress 0..99 maps to pages 1..100.
		gotopage_seekbar.setMax(pageCount - 1);
		gotopage_seekbar.setProgress(startPage - 1);

		gotopage_seekbar
				.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
						// The progress is converted back to a 1-based page; an out-of-range value
						// only toasts "error", and the jump still happens.
						Integer nPregress = seekBar.getProgress() + 1;
						if (nPregress > pageCount || nPregress == 0) {
							Toast.makeText(caller.getContext(), "error",
									Toast.LENGTH_SHORT).show();
						}

						current_chapter_content
								.setText(getShortenedTitle(nPregress, caller));
						caller.gotoPage(nPregress);
						Log.i("reading", nPregress + "");
					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {

					}

					@Override
					public void onProgressChanged(SeekBar seekBar,
							int progress, boolean fromUser) {
						current_chapter_content
								.setText(getShortenedTitle(progress + 1,caller));
						// This also fires for programmatic setProgress calls, so the arrow buttons
						// and setCurPage refresh the label and curPage through here.
						curPage = progress + 1;
					}
				});

	}

	/**
	 * Seeds curPage and then rebuilds the seek bar from the caller; onGotoPage calls it with the
	 * scene's current page each time the panel opens.
	 */
	public void show(final GotoViewCaller caller, int startPage) {
		curPage = startPage;
		init(startPage, caller);
	}

	/**
	 * Three-way toggle for the settings panel. If every panel is hidden, it shows top, bottom,
	 * brightness and function bars. If the go-to panel is open, it swaps to the settings view.
	 * Otherwise it hides everything. Whatever branch runs, the theme radio group ends hidden, and
	 * the brightness bar is reset to the scene's level.
	 */
	private void OnSetTheme() {
		if (rl_Top.getVisibility() == View.GONE
				&& rl_Bottom.getVisibility() == View.GONE
				&& reader_settings_reflow_theme.getVisibility() == View.GONE
				&& lightness_seekbar.getVisibility() == View.GONE
				&& ll_function.getVisibility() == View.GONE
				&& gotopage_seekbar.getVisibility() == View.GONE) {
			rl_Top.setVisibility(View.VISIBLE);
			rl_Bottom.setVisibility(View.VISIBLE);
			reader_settings_reflow_theme.setVisibility(View.VISIBLE);
			lightness_seekbar.setVisibility(View.VISIBLE);
			ll_function.setVisibility(View.VISIBLE);
			rl_GotoPage.setVisibility(View.GONE);
			gotopage_seekbar.setVisibility(View.GONE);
		} else {
			// The go-to panel is open, so it is replaced by the settings bars without touching
			// ll_function.
			if (rl_GotoPage.getVisibility() == View.VISIBLE
					&& gotopage_seekbar.getVisibility() == View.VISIBLE) {
				rl_GotoPage.setVisibility(View.GONE);
				gotopage_seekbar.setVisibility(View.GONE);
				rl_Top.setVisibility(View.VISIBLE);
				rl_Bottom.setVisibility(View.VISIBLE);
				reader_settings_reflow_theme.setVisibility(View.VISIBLE);
				lightness_seekbar.setVisibility(View.VISIBLE);

			} else {
				// The settings view is already showing, so this tap closes the menu.
				ll_function.setVisibility(View.GONE);
				rl_Top.setVisibility(View.GONE);
				rl_Bottom.setVisibility(View.GONE);
				reader_settings_reflow_theme.setVisibility(View.GONE);
				lightness_seekbar.setVisibility(View.GONE);
			}
			gotopage_seekbar.setVisibility(View.GONE);
		}
		reader_settings_reflow_theme.setVisibility(View.GONE);
		// Brightness runs 0..255, and the scene's view degree is shown as the starting value.
		lightness_seekbar.setMax(255);
		lightness_seekbar.setProgress(scene.getViewDegree());
		// The new brightness is applied only when the drag ends: it is saved in the common
		// settings, pushed to the scene, and the view is redrawn. Nothing happens while the thumb
		// is moving.
		lightness_seekbar
				.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
						int nPregress = seekBar.getProgress();
						SettingsInfoManager.getInstance().getCommen()
								.setViewDegree(nPregress);
						Log.i("reading", "亮度" + nPregress);
						scene.updateSetting(SettingsInfoManager.getInstance()
								.getCommen());
						scene.refreshView();
					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {

					}

					@Override
					public void onProgressChanged(SeekBar seekBar,
							int progress, boolean fromUser) {

					}
				});
	}

	/**
	 * Toggles the go-to-page panel. It is opened when the seek bar is hidden, and every related
	 * bar is closed otherwise.
	 */
	private void onGotoPage() {
		Log.d("huangjun", "rl_Top.getVisibility()=" + rl_Top.getVisibility()
				+ "     gotopage_seekbar.getVisibility()="
				+ gotopage_seekbar.getVisibility());
		if (gotopage_seekbar.getVisibility() == View.GONE) {
			rl_Top.setVisibility(View.VISIBLE);
			rl_Bottom.setVisibility(View.VISIBLE);
			rl_GotoPage.setVisibility(View.VISIBLE);
			gotopage_seekbar.setVisibility(View.VISIBLE);
			ll_function.setVisibility(View.VISIBLE);
			lightness_seekbar.setVisibility(View.GONE);
			// Re-syncs curPage and the seek bar with the scene's real position each time the panel
			// opens.
			show(caller, scene.getCurPageNo());
		} else {
			ll_function.setVisibility(View.GONE);
			rl_Bottom.setVisibility(View.GONE);
			rl_GotoPage.setVisibility(View.GONE);
			lightness_seekbar.setVisibility(View.GONE);
			gotopage_seekbar.setVisibility(View.GONE);
			rl_Top.setVisibility(View.GONE);
		}
	}

	/**
	 * Flips the scene between fixed and reflow layout, then rebuilds the menu for the new mode,
	 * using the content-box flag from the activity's history record.
	 */
	private void switchFlow() {
		scene.switchFlow();
		updataFixedAndReflowMenu(fileType,
				readingViewActivity.getHistoryRecord().isContentBox);
	}

	private void onZoomOut() {
		scene.onZoomOut();
	}

	private void onZoomIn() {
		scene.onZoomIn();
	}

	/*
	 * 切换内容框显示
	 */
	private void showContenBox() {
		// The icon is chosen from the history record's content-box flag as it stands before
		// scene.showContenBox runs.
		if (!readingViewActivity.getHistoryRecord().isContentBox) {
			Drawable top = readingViewActivity.getResources().getDrawable(
					R.drawable.crop);
			mBtnFixedContentbox.setCompoundDrawables(null, top, null, null);
		} else {
			Drawable top = readingViewActivity.getResources().getDrawable(
					R.drawable.cropwill);
			mBtnFixedContentbox.setCompoundDrawables(null, top, null, null);
		}
		scene.showContenBox();
	}

	/**
	 * Sends the scene's reading data (capped by MAX_BARABLE_CONTENT_TEXT_LEN) as a serializable
	 * map to the annotation list; the result returns to the activity under
	 * REQUESTCODE_ANNOTATIONLISTATV.
	 */
	private void annotationsListActivity() {
		final Intent intent = new Intent();
		final Bundle bundle = new Bundle();
		final HashMap<Integer, ArrayList<BaseData>> data = scene
				.getReadingData(MAX_BARABLE_CONTENT_TEXT_LEN);
		bundle.putSerializable("ReadingData", data);
		intent.putExtras(bundle);
		intent.setClass(readingViewActivity, AnnotationActivity.class);
		readingViewActivity.startActivityForResult(intent, ActivityCode.REQUESTCODE_ANNOTATIONLISTATV);
	}

	private BookmarkMgr mBookmarksMgr = null;

	/**
	 * Hides the bookmark tip image, adds a record for the scene's current position, writes the
	 * store, and confirms with a toast.
	 */
	public void addBookMark() {
		setBookMarkImageIsShow(View.GONE);
		mBookmarksMgr.addBookMarkRecord(scene.createBookMarkInfo());

		if (mBookmarksMgr != null) {
			mBookmarksMgr.saveBookMarkRecord();
			Toast.makeText(readingViewActivity, "已添加书签", Toast.LENGTH_LONG)
					.show();
		}
	}

	/**
	 * Passes the current position as a BookmarkRecord, plus the same file path and cache directory
	 * used to create mBookmarksMgr, so the bookmarks screen works on the same store.
	 */
	private void bookmarkActivity() {
		final Intent intent = new Intent();
		intent.setClass(readingViewActivity, BookmarksActivity.class);
		final Bundle bundle = new Bundle();
		BookmarkRecord bookMark = scene.createBookMarkInfo();
		bundle.putSerializable("BookmarkRecord", bookMark);
		bundle.putString("Path", readingViewActivity.getFilePath());
		bundle.putString("CacheDir", PathUtil.getCache().getAbsolutePath());
		intent.putExtras(bundle);
		readingViewActivity.startActivityForResult(intent, ActivityCode.REQUESTCODE_BOOKMARKATV);
	}

	/**
	 * The catalog screen gets the catalog, the current page, the bookmark store paths and the
	 * reading data in one intent. HasExtract is true only for file type 1, and the result comes
	 * back to the activity with request code 157.
	 */
	private void catalogActivity() {
		final CatalogData data = scene.getCatalog();
		Log.i("reading", scene.getCurPageNo() + "");
		final Intent intent = new Intent(readingViewActivity,
				CatalogMarkUnderLineActivity.class);
		intent.putExtra("HasExtract", fileType == 1);
		intent.putExtra("FileType", fileType);
		intent.putExtra("CatalogData", data);
		intent.putExtra("currentNum", scene.getCurPageNo());
		final Bundle bundle = new Bundle();
		BookmarkRecord bookMark = scene.createBookMarkInfo();
		bundle.putSerializable("BookmarkRecord", bookMark);
		bundle.putString("Path", readingViewActivity.getFilePath());
		bundle.putString("CacheDir", PathUtil.getCache().getAbsolutePath());

		HashMap<Integer, ArrayList<BaseData>> data2 = scene
				.getReadingData(MAX_BARABLE_CONTENT_TEXT_LEN);
		bundle.putSerializable("ReadingData", data2);
		intent.putExtras(bundle);
		readingViewActivity.startActivityForResult(intent, 157);
	}

	private void settingActivity() {
	}

	/**
	 * Callback the search button uses to let the host hide its layout before a search starts; it
	 * is optional and skipped when unset.
	 */
	public interface hideMenuAndTop
	{
		public void HideBuJu();
	}

	private hideMenuAndTop menuAndTop;

	public hideMenuAndTop getMenuAndTop() {
		return menuAndTop;
	}

	public void setMenuAndTop(hideMenuAndTop menuAndTop) {
		this.menuAndTop = menuAndTop;
	}

	/**
	 * Opens the search panel with an empty face; the overload below also fills in a keyword.
	 */
	private void onSearch() {
		initSearchLayout();
		showSearchLayout();
	}

	private void onSearch(String key) {
		initSearchLayout();
		face.setKeyWord(key);
		showSearchLayout();
	}

	/**
	 * The flag is set before the scene is told, so getReadingProgressStr keeps showing a
	 * percentage after the cancel.
	 */
	private void cancleDividePage() {
		cancleDivide = true;
		scene.cancleDividePage();
	}

	/**
	 * Passing true to updateMenuAndTime hides the menu and navigation layouts, and the activity is
	 * told they are no longer shown.
	 */
	private void updateMenuOnClick(View view) {
		updateMenuAndTime(true);
		readingViewActivity.menuAndTimeShowed(false);
	}

	private boolean isOnClickZoomMenu(View view) {
		return view != null
				&& (view.getId() == mBtnZoomIn.getId() || view.getId() == mBtnZoomOut
						.getId());
	}

	/**
	 * Receives page-division events from the scene. Most of the on-screen status is updated only
	 * for file type 1, and an open GotoView is forwarded each event.
	 */
	private class Updater implements DividePageUpdater {
		@Override
		public void updatePageNums(int totalNum) {
			// Division is done, so the page count display takes over from the percentage.
			isPreparePageInfoing = false;
			if (null != mGotoView) {
				mGotoView.onParseFinshed(scene.getCurPageNo());
			}
			if (fileType == 1) {
				divideTipsContainer.setVisibility(View.GONE);
				progressBar.setVisibility(View.GONE);
				mTopReadingProgress.setText(scene.getCurPageNo() + "/"
						+ totalNum);
			}
		}

		@Override
		public void updateProgress(int curOffset, int fizeSize) {
			if (null != mGotoView) {
				mGotoView.onUpdateProgress(curOffset, fizeSize);
			}

			if (fileType == 1) {
				// Scales the offset to 0..10000; for example, 250 of 1000 bytes gives 0.25 * 10000
				// = 2500.
				int progress = (int) ((float) curOffset / fizeSize * 10000);
				progressBarCancleble.setProgress(progress);
				progressBar.setProgress(progress);
			}
		}

		@Override
		public void timeTips(int minus) {
			// The minute count becomes the message code; createTimeTipsHandler treats any code
			// other than the two negative constants as a minute count.
			timeTipsHandler.sendEmptyMessage(minus);
		}

		@Override
		public void showProgress(long totalTime) {
			// Only a request to reveal the progress bar; totalTime is not used.
			timeTipsHandler.sendEmptyMessage(MESG_SHOW_PROGRESS);
		}

		@Override
		public void onDivideFalied() {
			// Ends the division state but leaves the tips and bars as they are; only an open
			// GotoView is told.
			isPreparePageInfoing = false;
			if (null != mGotoView) {
				mGotoView.onDivideFailed();
			}
		}

		@Override
		public void onCancle() {
			// Null checks keep a cancel safe before the tips views exist.
			isPreparePageInfoing = false;
			if (null != divideTipsContainer)
				divideTipsContainer.setVisibility(View.GONE);
			if (null != progressBar)
				progressBar.setVisibility(View.GONE);
		}

		@Override
		public void onDivideStart() {
			// Clears any earlier cancel, so the new division shows a fresh percentage.
			isPreparePageInfoing = true;
			cancleDivide = false;
			mTopReadingProgress.setText(getStringRes(R.string.divide_doing));
			if (fileType == 1) {
				divideTipsContainer.setVisibility(View.GONE);
				progressBar.setVisibility(View.GONE);
			}
		}

	}

	/*
	 * 更新菜单 时间 百分比
	 */
	private void setProgressAndTime() {
		// A 24-hour clock, for example 14:05; the book caption comes from the scene.
		final SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
		final Calendar calendar = Calendar.getInstance();

		mTopReadingProgress.setText(getReadingProgressStr());
		mTopTime.setText(sdf.format(calendar.getTime()));
		mTopBookName.setText(scene.getCaptionForShowing());
	}

	/**
	 * For file types 1 and 4, while division runs or after a cancel, a page count may not be
	 * final, so the scene percentage is shown with two decimals (0.1234 gives "12.34%"). Otherwise
	 * it shows "current/total", for example "12/340".
	 */
	private CharSequence getReadingProgressStr() {
		String progress;

		if ((fileType == 1 || fileType == 4)
				&& (isPreparePageInfoing || cancleDivide)) {
			DecimalFormat decFormat = new DecimalFormat("0.00");
			String value = decFormat.format(scene.getPercent() * 100);
			progress = value + "%";
		} else {
			scene.getPageCount();
			progress = scene.getCurPageNo() + "/" + scene.getPageCount();
		}
		return progress;
	}

	/**
	 * The argument tells whether the menus are showing now: true hides both layouts, false shows
	 * them.
	 */
	public void updateMenuAndTime(boolean showed) {
		if (showed) {
			mMenuLayout.setVisibility(View.GONE);
			NavigationLayout.setVisibility(View.GONE);
		} else {
			mMenuLayout.setVisibility(View.VISIBLE);
			NavigationLayout.setVisibility(View.VISIBLE);
		}

	}

	private RadioButton themeWhite;
	private RadioButton themeBlue;
	private RadioButton themeNight;
	private RadioButton themePink;

	public void setmSelectorLayout(RelativeLayout mSelectorLayout) {
		this.mSelectorLayout = mSelectorLayout;
	}

	public RelativeLayout getmSelectorLayout() {
		return mSelectorLayout;
	}

	/**
	 * Built only once. A plain Handler binds to the looper of the thread that creates it, so init
	 * must run on the UI thread for the view changes below.
	 */
	private void createTimeTipsHandler() {
		if (timeTipsHandler == null)
			timeTipsHandler = new Handler() {

				// Three kinds of message: the timer code reveals the progress bar if division is
				// still running, the show-progress code reveals it at once, and any other code is
				// a minute estimate that shows the text tips.
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					if (msg.what == MESG_TIMER) {
						if (isPreparePageInfoing) {
							divideTipsContainer.setVisibility(View.GONE);
							progressBar.setVisibility(View.VISIBLE);
						}
					} else if (msg.what == MESG_SHOW_PROGRESS) {
						progressBar.setVisibility(View.VISIBLE);
					} else {
						// The minute count replaces the '%' in the time string, and the result is
						// appended to the "dividing" text.
						progressBar.setVisibility(View.GONE);
						divideTipsContainer.setVisibility(View.VISIBLE);
						// 时间 提示 分页
						String tips = getStringRes(R.string.divide_doing)
								+ StringUtil.replace(
										getStringRes(R.string.divide_time), '%',
										Integer.toString(msg.what));
						divideTips.setText(tips);

						// After 10 seconds DivideTimerTask posts MESG_TIMER, which swaps the text
						// tips back to the progress bar if division is still running.
						startTimer(10 * 1000);
					}
				};
			};
	}

	private String getStringRes(int resId) {
		return readingViewActivity.getResources().getString(resId);
	}

	/**
	 * Runs on the Timer's background thread, so it only posts a message and never touches views
	 * itself.
	 */
	class DivideTimerTask extends TimerTask {

		@Override
		public void run() {
			timeTipsHandler.sendEmptyMessage(MESG_TIMER);
		}
	}

	/**
	 * Cancels any earlier timer first, so only the latest 10-second swap fires; a cancelled Timer
	 * cannot be rescheduled, so a new one is made each time.
	 */
	private void startTimer(int time) {
		if (timer != null) {
			timer.cancel();
		}
		timer = new Timer();
		timerTask = new DivideTimerTask();
		timer.schedule(timerTask, time);
	}

	/**
	 * Builds the search face lazily, once, with its layout ids and the four listeners; every later
	 * call only resets it to its initial state.
	 */
	private void initSearchLayout() {
		if (face == null) {
			face = new Face();
			face.initialize(readingViewActivity,
					R.id.common_relative_layout_search,
					R.id.sub_btn_common_search,
					R.id.sub_btn_common_previous, R.id.sub_btn_common_next,
					R.id.common_search_content, searchBtnListener,
					prevListener, nextListener, inputBoxListener);
		}
		face.setInitFace();
	}

	/**
	 * Reports not showing when the face has never been built.
	 */
	private boolean isSearcherShowing() {
		return face == null ? false : face.isShowing();
	}

	private boolean showSearcherLayout(boolean isShowing) {
		if (isShowing) {
			showSearchLayout();
		} else {
			hideSearchLayout();
		}
		return true;
	}

	/**
	 * Maps the scene's search result to the enabled state of previous and next; unknown values
	 * disable both.
	 */
	private void setSearcherLayoutState(APABIKIT_SEARCH_RESULT state) {
		if (face != null) {
			switch (state) {
			case APABIKIT_SEARCH_RESULT_NOPRE_NONEXT:
				face.setFaceState(false, false);
				break;
			case APABIKIT_SEARCH_RESULT_HAVEPRE_NONEXT:
				face.setFaceState(true, false);
				break;
			case APABIKIT_SEARCH_RESULT_NOPRE_HAVENEXT:
				face.setFaceState(false, true);
				break;
			case APABIKIT_SEARCH_RESULT_HAVEPRE_HAVENEXT:
				face.setFaceState(true, true);
				break;
			default:
				face.setFaceState(false, false);
				break;
			}
		}
	}

	/**
	 * True only when the face exists and has a layout.
	 */
	private boolean isSearhLayoutInit() {
		return face == null ? false
				: face.getLayout() == null ? false : true;
	}

	// Search

	private SearchCallback searchCallback = new SearchCallback() {
		// Called by the scene after each search step to refresh the previous and next buttons.
		@Override
		public void onSearchResult(APABIKIT_SEARCH_RESULT result) {
			setSearcherLayoutState(result);
		}

		@Override
		public void showSearch(boolean show) {
			showSearcherLayout(show);
		}

		@Override
		public boolean isSearchShowing() {
			return isSearcherShowing();
		}

	};

	/**
	 * Requires the face to exist; both callers are listeners installed by initSearchLayout, so it
	 * does.
	 */
	private String getSearchKeyWord() {
		return face.getKeyWord();
	}

	/**
	 * The keyboard is hidden against the search layout's window; nothing happens before the face
	 * exists.
	 */
	private void hideVirtualKeyboard() {
		if (null != face) {
			UIUtils.hideVirtualKeyboard(readingViewActivity, face.getLayout());
		}
	}

	/**
	 * Hides the keyboard and lets the host hide its layout before the scene searches for the typed
	 * keyword.
	 */
	private View.OnClickListener searchBtnListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			hideVirtualKeyboard();
			if (null != menuAndTop) {
				menuAndTop.HideBuJu();
			}
			scene.startSearchInBook(getSearchKeyWord());
		}

	};

	/**
	 * Reacts only to the key-up of Enter, so one press starts one search instead of two, and
	 * returns true to consume that event.
	 */
	private View.OnKeyListener inputBoxListener = new View.OnKeyListener() {
		@Override
		public boolean onKey(View view, int keyCode, KeyEvent event) {
			boolean b = false;
			if (view != null && keyCode == KeyEvent.KEYCODE_ENTER
					&& event.getAction() == KeyEvent.ACTION_UP) {
				hideVirtualKeyboard();
				scene.startSearchInBook(getSearchKeyWord());
				b = true;
			}
			return b;
		}
	};
	/**
	 * Previous and next move through matches the scene already holds from the last
	 * startSearchInBook.
	 */
	private View.OnClickListener nextListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			scene.searchNext();
		}
	};

	private View.OnClickListener prevListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			scene.searchPrevious();
		}
	};

	/**
	 * Animates in only when the panel exists and is hidden, so repeated calls do not restart the
	 * animation.
	 */
	private void showSearchLayout() {
		if (null != face && null != face.getLayout() && !face.isShowing()) {
			face.getLayout().startAnimation(
					readingViewActivity.getAnimationLoader().getUpInAnimation(
							readingViewActivity));
			face.show(true);
		}
	}

	/**
	 * Hiding also closes the scene's search, which ends the session that next and previous move
	 * through.
	 */
	private void hideSearchLayout() {
		if (null != face && null != face.getLayout() && face.isShowing()) {
			face.getLayout()
					.startAnimation(
							readingViewActivity.getAnimationLoader()
									.getDownOutAnimation(
											readingViewActivity));
			face.show(false);
			scene.closeSearch();
		}
	}

	/**
	 * Opens the panel with the key filled in, then takes the activity's current scene,
	 * re-registers the callback on it, searches there and clears any text selection.
	 */
	public void startSearch(String key) {
		onSearch(key);
		scene = readingViewActivity.getScene();
		scene.setSearchCallback(searchCallback);
		scene.startSearchInBook(key);
		scene.clearTextSelector();
	}

	private int getResColor(int resid) {
		return readingViewActivity.getResources().getColor(resid);
	}

	public void onReflowTheme() {
		if (scene != null) {
			scene.getHistoryRecord();
		}
		// Checks the radio button that matches the stored theme value; any value not listed falls
		// back to white.
		int theme = SettingsInfo.getInstance().getCommonSettings().getTheme();

		// 对主题进行 初始化。
		switch (theme) {
		case R.id.encode_succeeded: {
			themeNight.setChecked(true);
			break;
		}
		case -1184275: {
			themeWhite.setChecked(true);
			break;
		}
		case -1390652: {
			themePink.setChecked(true);
			break;
		}
		case -3485466: {
			themeBlue.setChecked(true);
			break;
		}
		default:
			themeWhite.setChecked(true);
		}
		// D-pad down from each theme button moves focus to the radio group.
		themeWhite
				.setNextFocusDownId(R.id.reader_settings_reflow_theme);
		themeNight
				.setNextFocusDownId(R.id.reader_settings_reflow_theme);
		themeBlue
				.setNextFocusDownId(R.id.reader_settings_reflow_theme);
		themePink
				.setNextFocusDownId(R.id.reader_settings_reflow_theme);

		// Turns the checked button into a background color, saves and persists it, marks both
		// settings objects as changed, and then applies the theme and redraws.
		reader_settings_reflow_theme
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						{
							Log.d("huangjun", "onCheckChanged");
							// The pulp color is the fallback when none of the four buttons is
							// checked.
							int theme = getResColor(R.color.reader_settings_theme_background_pulp_color);

							if (themeWhite.isChecked()) {
								theme = getResColor(R.color.reader_settings_theme_background_white_color);
							} else if (themeBlue.isChecked()) {
								theme = getResColor(R.color.reader_settings_theme_background_blue_color);
							} else if (themePink.isChecked()) {
								theme = getResColor(R.color.reader_settings_theme_background_pink_color);
							} else if (themeNight.isChecked()) {
								theme = getResColor(R.color.reader_settings_theme_background_night);
							}
							SettingsInfoManager.getInstance().getCommen()
									.setBackgroundColor(theme);
							SettingsInfoManager.getInstance()
									.updateCommenSettings();

							// The change flags are set on both the global settings and the common
							// settings.
							SettingsInfo.getInstance().setChanges(true);
							SettingsInfo.getInstance().getCommonSettings()
									.setChanges(true);

							onThemeSettings();
							scene.refreshView();
						}

					}
				});

	}

	private RelativeLayout mPercentAndTime;

	/**
	 * The order matters: the activity reloads its settings, the scene updates its theme, the menu
	 * closes, and then the scene switches to the background color saved in the common settings.
	 */
	public void onThemeSettings() {
		readingViewActivity.updateSettingInfo();
		scene.updateTheme();
		readingViewActivity.hideMenuAndTime();
		scene.switchThemeBackground(SettingsInfoManager.getInstance()
				.getCommen().backgroundColor);
	}

	public boolean hasBookMarkCurrentPage(int curPage) {
		if (null != mBookmarksMgr) {

		}
		return false;
	}

	/**
	 * Looks up the tip image on every call rather than caching it; addBookMark uses it to hide the
	 * image.
	 */
	public void setBookMarkImageIsShow(int Visibility) {
		ImageView iv_show_tips = (ImageView) readingViewActivity
				.findViewById(R.id.iv_show_tips);
		iv_show_tips.setVisibility(Visibility);
	}

}
