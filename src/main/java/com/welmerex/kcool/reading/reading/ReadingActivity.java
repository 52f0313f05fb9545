/*
 * Hosts a document reader. onCreate reads the book id, type and knowledge id from the launching
 * intent and resolves a document path and a companion path. It reports a read record and a
 * start-of-reading marker over HTTP, then opens the document on a background task. That task
 * creates the reading scene, opens the file, attaches a saved or fresh history record and
 * initialises reader data; onPostExecute then applies display settings and builds the menu
 * manager. Single taps toggle the menu overlay and a flag that gates page-turn handling, while
 * results from catalog, bookmark, note, annotation and settings screens move or refresh the scene.
 * onDestroy sends an end marker, stores brightness and background colour, saves history for cebx
 * books and destroys the scene.
 */
package com.welmerex.kcool.reading.reading;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welmerex.kcool.R;
import com.welmerex.kcool.http.HttpThread;
import com.welmerex.kcool.http.event.ReqKCoolEvent;
import com.welmerex.kcool.http.event.ReqSaveKnoUserReadingLength;
import com.welmerex.kcool.http.event.ReqSaveReadRecord;
import com.welmerex.kcool.http.event.RspSaveReadRecord;
import com.welmerex.kcool.model.KnoInfo;
import com.welmerex.kcool.reading.bookshelf.BookDetailActivity;
import com.welmerex.kcool.reading.common.ActivityCode;
import com.welmerex.kcool.reading.db.DBManager;
import com.welmerex.kcool.reading.util.ApplicationUtil;
import com.welmerex.kcool.reading.util.PathUtil;
import com.welmerex.kcool.reading.view.AnimationLoader;
import com.welmerex.kcool.reading.view.ClickLinearlayout;
import com.welmerex.kcool.reading.view.MenuManager;
import com.welmerex.kcool.reading.view.ReaderViewSelectorButtonMgr;
import com.welmerex.kcool.reading.view.annotation.NoteActivity;
import com.welmerex.kcool.reading.view.setting.SettingsInfoManager;
import com.welmerex.kcool.util.ActivityUtil;
import com.welmerex.kcool.util.Global;
import com.galvovex.apabikit.ApabiKitScene;
import com.galvovex.apabikit.ApabiKitSettings;
import com.galvovex.apabikit.def.APABIKIT_DOC_OPEN_RETURN;
import com.galvovex.apabikit.def.APABIKIT_DOC_TYPE;
import com.galvovex.apabikit.def.APABIKIT_PAGE_ANIMATION;
import com.galvovex.apabikit.def.APABIKIT_PAGE_TYPE_FOR_LANDCAPE;
import com.galvovex.apabikit.def.BaseData;
import com.galvovex.apabikit.def.FileHistoryInfo;
import com.galvovex.apabikit.def.Note;
import com.galvovex.apabikit.def.PositionData;
import com.galvovex.apabikit.def.SelectionCallback;
import com.galvovex.apabikit.domain.BookmarkRecord;

import java.io.Serializable;

/**
 * Registered with the scene as its SelectionCallback in OpenDocTask, so the scene calls back here
 * for selection menus, note taps and page turns.
 */
public class ReadingActivity extends FragmentActivity implements SelectionCallback {
	
	/**
	 * Stays null until OpenDocTask.doInBackground assigns it on a worker thread;
	 * updateSettingInfo, onTurnPage and the result handlers dereference it and so assume the task
	 * has finished.
	 */
	private ApabiKitScene scene;	// ApabiKit阅读场景类
	/**
	 * Replaced in onCreate when type is 0 or 1, otherwise the initial value stays;
	 * processBookmarkAtvFinished compares returned bookmark paths against it.
	 */
	private String filePath = "/mnt/sdcard/apabiKitDemo/HowtoMake.cebx";				// 文件路径
	/**
	 * Starts null, so the first open takes the plain open branch; onPostExecute reads it to decide
	 * whether a failed open finishes the activity.
	 */
	private APABIKIT_DOC_OPEN_RETURN openRtn = null;// 文档打开结果
	private APABIKIT_DOC_TYPE docType = APABIKIT_DOC_TYPE.APABIKIT_DOC_TYPE_CEBX;		// 设置默认为cebx;
	private String cvxPath = "";							// cvx文件路径
	private String bookId = "";

	private View menuContainer;
	private View navigationBar;
	private ClickLinearlayout page_content; 
	private LinearLayout ll_function;
	private GotoView mGotoView;
	MenuManager menuManager;
	/**
	 * Flipped by showMenu and hideMenu1 rather than assigned, and recomputed from the overlay's
	 * visibility by isMenuShowing.
	 */
	private boolean menuAndTimedShowed = false;

	private AnimationLoader mAnimationLoader = new AnimationLoader();// 翻页动画对象

	public ApabiKitScene getScene() {
		return scene;
	}

	FileHistoryInfo historyInfo = null; // 历史阅读记录

	/**
	 * Both sizes come from the display metrics in onCreate, so they are the full screen in pixels,
	 * not a measured view size.
	 */
	private int mPageViewWidth = 0;// 整个阅读页的宽度
	private int mPageViewHeight = 0;// 整个阅读页的高度

	// 文本选择和圈选菜单
	private ReaderViewSelectorButtonMgr mReaderViewSelectorButtonMgr = null;
	
	public MenuManager getMenuManager() {
		return menuManager;
	}

	public AnimationLoader getAnimationLoader() {
		return mAnimationLoader;
	}

	public int getViewWidth() {
		return mPageViewWidth;
	}

	public int getViewHeight() {
		return mPageViewHeight;
	}

	public void menuAndTimeShowed(boolean show) {
		menuAndTimedShowed = show;
	}
 
	/**
	 * One settings object is reused: updateSettingInfo mutates its fields on each call and then
	 * pushes the whole object to the scene.
	 */
	ApabiKitSettings settingsInfo = new ApabiKitSettings();

	/**
	 * Selects the path branch in onCreate; only type 0 gets updateSettingInfo in onPostExecute.
	 */
	private int type = 0; // 0:cebx,1:pdf
	private String KnoId = "";
	/**
	 * Held as a decimal string; the broadcast receiver parses it, adds one and writes it back,
	 * e.g. "4" becomes "5".
	 */
	private String totalCount = "0";
	/**
	 * Cleared by a single tap and by canNotTurn, set again by the canTurn and longPress callbacks;
	 * onTurnPage does nothing while it is false.
	 */
	private boolean isCanTurn = true;

	/**
	 * Applies a slide animation, 35-pixel margins, 1.5 line spacing and fit-page landscape, then
	 * brightness and background colour from preferences, and finally sets the title view to the
	 * scene's file title.
	 */
	public void updateSettingInfo() {
		settingsInfo.setAnimationType(APABIKIT_PAGE_ANIMATION.APABIKIT_ANIMATION_SLIDE);

		settingsInfo.setTopPageMargin(35);
		settingsInfo.setBottomPageMargin(35);
		settingsInfo.setLeftPageMargin(35);
		settingsInfo.setRightPageMargin(35);
		settingsInfo.setPageTypeForLandcape(APABIKIT_PAGE_TYPE_FOR_LANDCAPE.APABIKIT_PAGE_FIT_PAGE);
		settingsInfo.setLineSpacing(1.5f);
		String light = ActivityUtil.getPreference(this, "light", "255");
		// Brightness defaults to "255" when no preference exists; onDestroy stores
		// scene.getViewDegree() as a decimal string, so later reads parse back to the same
		// integer.
		settingsInfo.setViewDegree(Integer.parseInt(light));
	
		// The default is the white theme colour written as a decimal string; the stored colour is
		// used only when the current theme background differs from the constant checked below,
		// otherwise the white resource colour is applied.
		String color = ActivityUtil.getPreference(this, "color", getResources().getColor(R.color.reader_settings_theme_background_white_color) + "");
		if(-1581364 != SettingsInfoManager.getInstance().getCommen().backgroundColor){
		settingsInfo.setBackgroundColor(Integer.parseInt(color));
		} else{
		settingsInfo.setBackgroundColor(getResources().getColor(R.color.reader_settings_theme_background_white_color));
		}
		// Pushed only after every field is set, so the scene receives one complete update.
		scene.updateSetting(settingsInfo);

		TextView kcool_title_back = (TextView)findViewById(R.id.kcool_title_back); 
		kcool_title_back.setText(scene.getFileTitle());  
	}

	/**
	 * Both shade methods forward only when the selector manager exists; it is created lazily by
	 * popupReadingDataMenu, so earlier calls do nothing.
	 */
	public void shadeRect(int top, int bottom) {
		ReaderViewSelectorButtonMgr menuMgr = mReaderViewSelectorButtonMgr;
		if(menuMgr != null)
			menuMgr.showLayoutToShade(top, bottom);
	}

	public void setMenuPosition(Rect rect) {
		ReaderViewSelectorButtonMgr menuMgr = mReaderViewSelectorButtonMgr;
		if(menuMgr != null)
			menuMgr.showLayoutToShade(rect);
	}
    
	@Override
	public void hideMenu() {
		
	}

	/**
	 * Menu ids passed to popupReadingDataMenu: 3 for annotation editing, 1 for a text selection, 2
	 * for nothing selected.
	 */
	public void popupMenuForAnnotationEdit() {
		popupReadingDataMenu(3, true);
	}
	
	public void popupMenuOnTextSelected(boolean isShowAnnotation) {
		// The annotation flag comes from scene.getIsAnnotation(), not from the isShowAnnotation
		// argument.
		popupReadingDataMenu(1, scene.getIsAnnotation());
	}

	@Override
	public void popupMenuOnNothingSelected() {
		popupReadingDataMenu(2, false);
	}

	/**
	 * Creates the selector manager on first use and caches it, so later popups and hideMenu1 reuse
	 * the same instance.
	 */
	private void popupReadingDataMenu(int menuID, boolean isShowAnnotation) {
		ReaderViewSelectorButtonMgr mgr = getReaderViewSelectorButtonMgr();
		if (mgr == null) {
			mgr = new ReaderViewSelectorButtonMgr(this);
			setReaderViewSelectorButtonMgr(mgr);
		}
		mgr.prepareLayout(menuID, true, isShowAnnotation);
	}

	public void setReaderViewSelectorButtonMgr(ReaderViewSelectorButtonMgr mgr) {
		mReaderViewSelectorButtonMgr = mgr;
	}

	public ReaderViewSelectorButtonMgr getReaderViewSelectorButtonMgr() {
		return mReaderViewSelectorButtonMgr;
	}

	

	@Override
	public boolean isMenuShowing() {

		// Resynchronises the toggled flag with the real overlay visibility before returning it.
		menuAndTimedShowed = (menuContainer.getVisibility() == View.VISIBLE);
		Log.i("lyz", "isCanTurn" + !isCanTurn);
		return menuAndTimedShowed;
	}

	public boolean ismenuContainerShowing() {
		return (menuContainer.getVisibility() == View.VISIBLE);
	}

	public  void showMenu() {
		// The flag is toggled, not set, so it can drift from visibility; isMenuShowing corrects
		// it.
		menuAndTimedShowed = !menuAndTimedShowed; 
		menuContainer.setVisibility(View.VISIBLE);
		navigationBar.setVisibility(View.VISIBLE);
	}

	public void hideMenu1() {
		menuAndTimedShowed = !menuAndTimedShowed; 
		menuContainer.setVisibility(View.GONE);
		navigationBar.setVisibility(View.GONE);
		// Also hides the selection menus, which may not exist yet.
		if (mReaderViewSelectorButtonMgr != null) {
			mReaderViewSelectorButtonMgr.hideAll();
		}
		
	}

	@Override
	public void onNoteClicked(Note noteObj) {
		Intent intent = new Intent();
		intent.setClass(this, NoteActivity.class);
		Bundle bd = new Bundle();
		// NoteActivity returns the edited Note under the same "Note" key, which
		// processNoteAtvFinished reads back.
		bd.putSerializable("Note", noteObj);
		intent.putExtras(bd);
		startActivityForResult(intent, ActivityCode.REQUESTCODE_NOTEATV);
	}

	// 翻页一次
	@Override
	public void onTurnPage() {
		// Acts only when the overlay is hidden and turning is allowed; menuManager is null until
		// the open task succeeds, so early turns skip the page sync.
		if (!ismenuContainerShowing() && isCanTurn) {
			hideMenu1();
			if (menuManager != null) {
				menuManager.setCurPage(scene.getCurPageNo());

				panduanshuqian();
			}
		}
	}

	public void panduanshuqian() {

	}

	@Override
	public void videoUnsupported(String strPath) {
	}

	public FileHistoryInfo getHistoryRecord() {
		return historyInfo;
	}

	/**
	 * Reapplies settings, refreshes the theme, then switches the background to the colour
	 * currently held by SettingsInfoManager.
	 */
	public void onThemeSettings() {
		updateSettingInfo();
		scene.updateTheme();
		this.hideMenuAndTime();
		scene.switchThemeBackground(SettingsInfoManager.getInstance()
				.getCommen().backgroundColor);
	}

	@Override
	protected void onDestroy() {
		// Sends the "Y" end marker paired with the "N" sent from onCreate; both are skipped when
		// KnoId is empty.
		saveKnoUserReadingLength("Y");
		if (scene != null) {
			ActivityUtil.setPreference(this, "light", scene.getViewDegree() + "");
		}
		// The colour is stored even when the scene never opened; brightness only when it did.
		ActivityUtil.setPreference(this, "color", SettingsInfoManager.getInstance().getCommen().backgroundColor + "");
		// 结束时保存数据
		if (scene != null && docType.equals(APABIKIT_DOC_TYPE.APABIKIT_DOC_TYPE_CEBX)) {
			// Looks up the row keyed by bookId: a missing row is inserted with the scene's record,
			// an existing row is modified only when the scene has a record.
			FileHistoryTable history = (FileHistoryTable) DBManager.getInstance(ReadingActivity.this).findObject(
					FileHistoryTable.class,bookId);
			if (history == null) {
				history = new FileHistoryTable();
				history.setMetaID(bookId);
				history.setValue(scene.getHistoryRecord());
				DBManager.getInstance(ReadingActivity.this).add(history);
			} else {
				if (scene.getHistoryRecord() != null) {
					history.setValue(scene.getHistoryRecord());
					DBManager.getInstance(ReadingActivity.this).modify(history);
				}
			}
		}

		// Any exception from unregisterReceiver is discarded so the rest of teardown still runs.
		try {
			if (mReceiver != null) {
				unregisterReceiver(mReceiver);
			}
		} catch (Exception e) {

		}

		super.onDestroy();
		// The scene is destroyed last, after history and brightness have been read from it.
		if (scene != null) {
			scene.onDestroy();
		}
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// The menu key toggles the overlay and consumes the event; other keys go to the default
		// handling.
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			if (menuContainer.getVisibility() == View.GONE) {
				showMenu();
			} else {
				hideMenu1();
			}
			return true;
		}
		return super.onKeyUp(keyCode, event); 
	}

	private void processCatalogAtvFinished(int resultCode, Intent data) {
		if (resultCode != ActivityCode.RESULTCODE_CATALOG_OPEN) {
			return;
		}
		if (data == null) {
			return;
		}
		Serializable dataObj = data.getSerializableExtra("PositionData");
		if (!(dataObj instanceof PositionData)) {
			return;
		}
		PositionData posData = (PositionData) dataObj;
		// Marks the index as fixed before navigating, then gotoPage moves the scene to the chosen
		// catalog position.
		posData.indexIsFixedIndex = true;

		scene.gotoPage(posData);
		panduanshuqian();
	}
	
	
	private void processBookmarkAtvFinished(int resultCode, Intent data) {
		if (resultCode != ActivityCode.RESULTCODE_BOOKMARKATVSELECTED) {
			return;
		}
		String path = data.getStringExtra("Path");
		// A bookmark whose path differs from the open file is logged and ignored.
		if (path == null || !path.equals(getFilePath())) {
			Log.e("logic error", "file path incorrect!");
			return;
		}

		BookmarkRecord record = null;

		record = (BookmarkRecord) data.getSerializableExtra("BookmarkRecord");
		if (record == null) {
			Log.e("Error", "return data not set properly!");
			return;
		}
		scene.gotoPage(record);
		panduanshuqian();
	}

	/**
	 * Runs on any return from settings, whatever the result code; the animation-changed flag is
	 * cleared after switching so the next return does not switch again.
	 */
	private void processSettingsFinished(int result, Intent data) {
		updateSettingInfo();
		if (SettingsInfoManager.getInstance().isAnimationTypeChanged()) {
			scene.switchTurnPageAnimation();
			SettingsInfoManager.getInstance().setAnimationTypeChanged(false);
		} else {
			onThemeSettings();
			scene.refreshView();
		}
	}

	private void processNoteAtvFinished(int result, Intent data) {
		if (data == null) {
			return;
		}
		Note noteObj = (Note) data.getSerializableExtra("Note");

		if (noteObj == null) {
			return;
		}

		// RESULTCODE_NOTE_DONE updates the note, 123 deletes it, and any other code changes
		// nothing, yet the view is refreshed in every case that has a note.
		switch (result) {
		case ActivityCode.RESULTCODE_NOTE_DONE:
			boolean changed = true;
			if (changed) {
				scene.updateNote(noteObj);
			}
			break;
		case 123:
			scene.deleteNote(noteObj);
			break;
		default:
			break;
		}
		scene.refreshView();
	}

	/**
	 * 处理标注页返回的结果，跳转到所选标注
	 */
	private void processAnnotationAtvFinished(int resultCode, Intent data) {

		if (resultCode != ActivityCode.RESULTCODE_ANNOTATIONLIST_ITEM_CLICKED) {
			return;
		}
		if (data == null) {
			return;
		}
		// A missing extra or a non-BaseData value ends processing without navigation.
		Serializable dataObj = data.getSerializableExtra("BaseData");
		if (null == dataObj) {
			return;
		}
		if (!(dataObj instanceof BaseData)) {
			return;
		}
		BaseData resData = (BaseData) dataObj;

		scene.gotoPage(resData);
		panduanshuqian();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.activity_reading, menu);
		return true;
	}

	/**
	 * Each handler is given the result code and acts only on its own: 103 for catalog, 101 for
	 * bookmark and 126 for annotation.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Dispatches on the request code; each handler then checks the result code itself.
		switch (requestCode) {
		case ActivityCode.REQUESTCODE_SETTINGSATV:
			processSettingsFinished(resultCode, data);
			break;
		case ActivityCode.REQUESTCODE_BOOKMARKATV:
			processBookmarkAtvFinished(resultCode, data);
			break;
		case ActivityCode.REQUESTCODE_CATALOGATV:
			processCatalogAtvFinished(resultCode, data);
			break;
		case ActivityCode.REQUESTCODE_NOTEATV:
			processNoteAtvFinished(resultCode, data);
			break;
		case ActivityCode.REQUESTCODE_ANNOTATIONLISTATV:
			processAnnotationAtvFinished(resultCode, data);
			break;
		// Request 157 offers the result to all three navigation handlers in turn, then syncs the
		// menu manager with the page the scene now shows.
		case 157:
			processCatalogAtvFinished(resultCode, data);
			processBookmarkAtvFinished(resultCode, data);
			processAnnotationAtvFinished(resultCode, data);
			if (menuManager != null) {
				menuManager.setCurPage(scene.getCurPageNo());
			}
			break;
		default:
			break;
		}
	}
	
	public String getFilePath() {
		return filePath;
	}
	
	private int getResColor(int id){
		return getResources().getColor(id);
	}
 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must run before setContentView, so these window changes come first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_reading);

		// 设置点击事件
		page_content = (ClickLinearlayout) findViewById(R.id.page_content);
		page_content.setOnSingleClick(new ClickLinearlayout.OnSingleClick() {
			
			@Override
			public void OnSingleClick() {
				// A tap disables turning before toggling the overlay, so onTurnPage ignores turns
				// until ClickLinearlayout reports canTurn or a long press.
				isCanTurn = false;
				if (ismenuContainerShowing()) {
					hideMenu1();
				} else {
					showMenu();
				}
			}
			@Override
			public void canTurn() {
					isCanTurn = true;
			}

			@Override
			public void canNotTurn() {
				isCanTurn = false;
			}
			@Override
			public void longPress() {
					isCanTurn = true;
				
			}
		});
		// getExtras() must be non-null here; a missing "type" reads as 0, the cebx branch.
		type = this.getIntent().getExtras().getInt("type");
		bookId = this.getIntent().getExtras().getString("bookid");
		KnoId = this.getIntent().getStringExtra("KnoId");
		// Both network reports read KnoId, so they must follow its assignment above.
		saveReadRecord();
		saveKnoUserReadingLength("N");
		knoInfo = (KnoInfo) this.getIntent().getSerializableExtra("KnoInfo");

		// totalCount is read before initMenu, which shows it in the comments view.
		totalCount = this.getIntent().getStringExtra("totalCount");
		IntentFilter filter = new IntentFilter(BookDetailActivity.REFRESHPINGLUN);
		// Registered here and unregistered in onDestroy.
		registerReceiver(mReceiver, filter);

		// Type 0 takes the cebx and cvx files from the book directory named by bookId; type 1
		// takes a PDF path from the intent with a fixed companion path; any other value keeps the
		// field defaults.
		switch (type) {
		case 0:
			docType = APABIKIT_DOC_TYPE.APABIKIT_DOC_TYPE_CEBX;
			filePath = PathUtil.bookDir(bookId, bookId + ".cebx").getAbsolutePath();
			cvxPath = PathUtil.bookDir(bookId, bookId + ".cvx").getAbsolutePath();
			break;
		case 1:
			filePath = this.getIntent().getExtras().getString("filePath");
			cvxPath = PathUtil.bookDir("m.20141027-YKYD-889-0026","m.20141027-YKYD-889-0026.cvx").getAbsolutePath();
			docType = APABIKIT_DOC_TYPE.APABIKIT_DOC_TYPE_PDF;
			break;
		default:
			break;
		}

		// 初始化页面
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		mPageViewWidth = dm.widthPixels;
		mPageViewHeight = dm.heightPixels;

		menuContainer = findViewById(R.id.menupage);
		navigationBar = findViewById(R.id.readingnavigation);
		ll_function = (LinearLayout) findViewById(R.id.ll_function);
		initMenu();

		// Opening runs off the UI thread; showMenu runs right away, so the overlay is visible
		// while the book loads.
		OpenDocTask docTask = new OpenDocTask();
		docTask.execute(new String[0]);
		showMenu();
 
	}
	/**
	 * 发送信息
	 */
	private void saveReadRecord() {
		// Nothing is sent without a KnoId; readType is "3" when Global.launchFrommLearning is set,
		// otherwise "2".
		if (!TextUtils.isEmpty(KnoId)) {
			if(Global.launchFrommLearning){ 
				readType = "3"; 
			}else{
				readType = "2"; 
			}
			ReqSaveReadRecord mEvent = new ReqSaveReadRecord(KnoId + "",readType);
			// The request runs on its own thread and is given mHandler to report back on.
			HttpThread httpThread = new HttpThread(mHandler, mEvent, this);
			httpThread.start();
		}
	}

	private void saveKnoUserReadingLength(String isEnd) {
		if (!TextUtils.isEmpty(KnoId)) {
			// The second argument is always "1"; isEnd is "N" at start and "Y" at destroy.
			ReqSaveKnoUserReadingLength mEvent = new ReqSaveKnoUserReadingLength(KnoId, "1", isEnd);
			HttpThread httpThread = new HttpThread(mHandler, mEvent, this);
			httpThread.start();
		}
	}
	String readType = "";
	/**
	 * Only REQ_saveReadRecord responses are examined; every other message code is ignored.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case ReqKCoolEvent.REQ_saveReadRecord:
					if (msg.obj != null) {
						if (msg.obj instanceof RspSaveReadRecord) {
							boolean isSaveRecord =  true;
						}
					}
					break;
			}
		}
	};

	private void initMenu() {
		tv_Comments = (TextView) findViewById(R.id.tv_Comments);
		tv_Comments.setText(totalCount);
		
		FrameLayout kcool_back_layout = (FrameLayout)findViewById(R.id.kcool_back_layout); 
		kcool_back_layout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Finishing here leads to onDestroy, which sends the end marker and saves history.
				ReadingActivity.this.finish();
			}
		});
	}

	/**
	 * Opens the document off the UI thread and builds the reading UI in onPostExecute; returns 0
	 * on success and -1 on any failure.
	 */
	private class OpenDocTask extends AsyncTask<String, Void, Integer> {
		private ProgressDialog mProgressDialog;
		private String pwd = "";

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// The non-cancelable dialog blocks interaction until onPostExecute dismisses it.
			mProgressDialog = new ProgressDialog(ReadingActivity.this);
			mProgressDialog.setIcon(android.R.drawable.ic_popup_sync);
			mProgressDialog.setMessage("正在打开图书...");
			mProgressDialog.setCancelable(false);
			mProgressDialog.show();
		}

		@Override
		protected Integer doInBackground(String... params) {
			// The scene renders into page_content; a null scene fails the task.
			scene = ApabiKitScene.create(ReadingActivity.this, page_content,
					docType);
			if (scene == null) {
				return -1;
			}
			scene.setSelectionCallBack(ReadingActivity.this);
			scene.waitReadingDataSaving();

			// The password open runs only when openRtn already holds the security value; otherwise
			// the file opens with the companion cvx path.
			if (openRtn == APABIKIT_DOC_OPEN_RETURN.APABIKIT_DOC_OPEN_RETURN_SECURITY) {
				openRtn = scene.openSecurity(filePath, pwd, docType);
				if (openRtn != APABIKIT_DOC_OPEN_RETURN.APABIKIT_DOC_OPEN_RETURN_SUCCESSFUL) {
					return -1;
				}
			} else {
				Log.i("path", "filePath:" + filePath + ",cvxPath:" + cvxPath
						+ ",docType:" + docType);
				openRtn = scene.open(filePath, cvxPath, docType);
				if (openRtn != APABIKIT_DOC_OPEN_RETURN.APABIKIT_DOC_OPEN_RETURN_SUCCESSFUL) {
					return -1;

				}
			}

			if (docType.equals(APABIKIT_DOC_TYPE.APABIKIT_DOC_TYPE_CEBX)) {
				// For cebx the saved row keyed by bookId is reused, or a new one with
				// lastReadingMode 1; onDestroy writes this same record back.
				historyInfo = (FileHistoryTable) DBManager.getInstance(ReadingActivity.this).findObject(FileHistoryTable.class, bookId);
				if (historyInfo == null) {
					// 新建历史阅读记录
					historyInfo = new FileHistoryTable();
					historyInfo.lastReadingMode = 1;
				}
				scene.setHistoryRecord(historyInfo);
			} else {
				// Non-cebx documents get a fresh record on every open, since onDestroy persists
				// only cebx history.
				historyInfo = new FileHistoryInfo();
				historyInfo.lastReadingMode = 1;
				historyInfo.lastReflowScale = 0.9048514f;
				scene.setHistoryRecord(historyInfo);
			}

			// Runs after setHistoryRecord, so the reader data is initialised with the record
			// chosen above; the catalog task starts only once that succeeds. The page views are
			// built on the UI thread in onPostExecute.
			if (!scene.initReaderData()) {
				return -1;
			}
			scene.startCatalogTask();

			return 0;
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);

			mProgressDialog.dismiss();
			// On -1 the toast is shown and the activity finishes unless openRtn is the security
			// value.
			if (result == -1) {
				Toast.makeText(ReadingActivity.this, "书本过期，请清除缓存重新下载此书", Toast.LENGTH_LONG).show();
				if (openRtn != APABIKIT_DOC_OPEN_RETURN.APABIKIT_DOC_OPEN_RETURN_SECURITY)
					finish();

			} else if (result == -1) {
				finish();
			} else {
				// Success path: load, apply settings for type 0, build the menu manager, then draw
				// the view.
				scene.loadFromFile();
				switch (type) {
				case 0:
					updateSettingInfo();
					break;
				}

				menuManager = new MenuManager();
				menuManager.setMenuAndTop(new MenuManager.hideMenuAndTop() {

					@Override
					public void HideBuJu() {
						ReadingActivity.this.hideMenuAndTime();
					}

				});
				// historyInfo is non-null here because both branches in doInBackground assign it
				// before initReaderData.
				menuManager.init(ReadingActivity.this, scene, 2,
						historyInfo.isContentBox, type, KnoId, knoInfo);
				scene.initAndRefreshView();

				// Publishes the opened scene through the ApplicationUtil singleton for other
				// screens.
				ApplicationUtil.getInstance().setScene(scene);
			}
		}
	}

	@Override
	public void showMenuAndTime() {

	}

	@Override
	public void hideMenuAndTime() {

	}

	/****************************************************************************************/
	/*********************************** 资源分享、讨论区的评论刷新处理 ***************************/
	/****************************************************************************************/
	private TextView tv_Comments;
	private KnoInfo knoInfo;

	/**
	 * Bumps the displayed comment count by one for each REFRESHPINGLUN broadcast.
	 */
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (BookDetailActivity.REFRESHPINGLUN.equals(intent.getAction())) {
				if(intent != null) {
					try {
						// A count that fails to parse throws and is swallowed, leaving the field
						// and the text unchanged.
						totalCount = Integer.parseInt(totalCount) + 1 + "";
						tv_Comments.setText(totalCount);
					} catch (Exception e) {
					}

				}

			}
		}
	};
}
