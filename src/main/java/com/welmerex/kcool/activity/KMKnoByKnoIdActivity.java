/*
 * Lists the knowledge items of one group in a grid, with pull-to-refresh, keyword search and a
 * loading popup. onCreate reads the group id and name from the intent, and initView hands loading
 * and refresh to KMKnoByKnoIdAdapter, then starts the first load with an empty keyword. Tapping an
 * item opens its detail screen unless its extension is blocked. The popup is created by
 * initLoadProgressBar, and the show and hide methods do nothing until then.
 */
package com.welmerex.kcool.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.welmerex.kcool.R;
import com.welmerex.kcool.model.KnoInfo;
import com.welmerex.kcool.util.UIGlobal;
import com.welmerex.kcool.view.PullToRefreshView;
import com.welmerex.kcool.view.SildingFinishLayout;

import java.util.ArrayList;

public class KMKnoByKnoIdActivity extends MyBaseActivity2 implements
		AdapterView.OnItemClickListener {

	private ArrayList<KnoInfo> mKnoInfos = new ArrayList<KnoInfo>();
	private KMKnoByKnoIdAdapter mAdapter;
	private PullToRefreshView mPullToRefreshView;

	private GridView gridview;

	private EditText mEditText;
	private Button mButton;
	public PopupWindow loadPopupWindow;
	
	/**
	 * Expects the string extras "KnoId", the group whose items are listed, and "KnoName", used as
	 * the title.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 去掉标题
		setContentView(R.layout.kcool_layout_activity_knobyid);

		Intent intent = getIntent();
		String KnoId = intent.getStringExtra("KnoId");
		String KnoName = intent.getStringExtra("KnoName");

		initView(KnoId, KnoName);

	}

	private void initView(String KnoId, String KnoName) {

		gridview = (GridView) findViewById(R.id.kcool_knobyid_gridview);
		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.main_pull_refresh_view2);
		mAdapter = new KMKnoByKnoIdAdapter(this, mKnoInfos);
		// The pull-to-refresh view's header and footer callbacks are the adapter's own listeners,
		// and the adapter gets the view back so it can end the refresh.
		mPullToRefreshView.setOnFooterRefreshListener(mAdapter.mOnFooterRefreshListener);
		mPullToRefreshView.setOnHeaderRefreshListener(mAdapter.mOnHeaderRefreshListener);
		mAdapter.setPullToRefreshView(mPullToRefreshView);
		gridview.setAdapter(mAdapter);
		gridview.setOnItemClickListener(this);

		setTitle(KnoName);
		titleClick(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		SildingFinishLayout mSildingFinishLayout = (SildingFinishLayout) findViewById(R.id.sildingFinishLayout2);
		mSildingFinishLayout.setOnSildingFinishListener(new SildingFinishLayout.OnSildingFinishListener() {

			@Override
			public void onSildingFinish() {
				finish();
			}
		});
		mEditText = (EditText) findViewById(R.id.kcool_edittext_search);
		mButton = (Button) findViewById(R.id.kcool_button_search);
		// A search hides the keyboard, queues the loading popup and reloads from the start with
		// the typed keyword; the group id set during setup is kept.
		mButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// 隐藏键盘
				InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				inputMethodManager.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
				// 显示ProgressBar
				mLoadHandler.postDelayed(mLoadRunnable, 50);
				mAdapter.setKeyWord(mEditText.getText().toString());
				mAdapter.startRefresh(true);

			}
		});

		// The keyword is set to empty and the group id is set before startRefresh, so the first
		// load lists the whole group.
		mLoadHandler.postDelayed(mLoadRunnable, 50);
		mAdapter.setKeyWord("");
		mAdapter.setZoonId(KnoId);
		mAdapter.startRefresh(true);

	}

	private Handler mLoadHandler = new Handler();
	/**
	 * Creates a fresh popup and shows it. It is posted with a delay instead of run directly,
	 * because a PopupWindow can only be shown once its anchor's window is attached, which is not
	 * yet the case during onCreate.
	 */
	private Runnable mLoadRunnable = new Runnable() {

		@Override
		public void run() {
			initLoadProgressBar();
			showLoadProgressBar();
		}
	};

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		KnoInfo knoInfo = (KnoInfo) parent.getItemAtPosition(position);
		if (knoInfo != null) {

			String mKnoId = knoInfo.mKnoId;
			String mAffix = knoInfo.mAffixext;
			// Files with these extensions (case-insensitive) only get a toast; every other item
			// opens KMKnoInfoDetailActivity with its KnoId.
			if (mAffix.equalsIgnoreCase("exe") || mAffix.equalsIgnoreCase("ipa") || mAffix.equalsIgnoreCase("apk")
					|| mAffix.equalsIgnoreCase("bnp")) {
				Toast.makeText(this, "不支持该文件类型的查看", Toast.LENGTH_LONG).show();
			} else {
				Intent intent = new Intent();
				intent.setClass(this, KMKnoInfoDetailActivity.class);
				intent.putExtra("KnoId", mKnoId);
				startActivity(intent);
			}

		}
	}

	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Each call builds a new PopupWindow and replaces loadPopupWindow, so hiddenLoadProgressBar
	 * acts on the most recent one only.
	 */
	public void initLoadProgressBar() {

		View layout = getLayoutInflater().inflate(R.layout.task_load_popupwindow, null);

		// 设置背景透明度
		layout.getBackground().setAlpha(UIGlobal.loadPopupWindowAlpha);

		loadPopupWindow = new PopupWindow(layout);

		// Focusable so the popup's layout receives key events, which lets Back close the loading
		// popup.
		loadPopupWindow.setFocusable(true);
		loadPopupWindow.setWidth(UIGlobal.loadPopupWindowWidth);
		loadPopupWindow.setHeight(UIGlobal.loadPopupWindowHeight);
		loadPopupWindow.setOutsideTouchable(false);
		layout.setFocusable(true);
		layout.setFocusableInTouchMode(true);
		layout.setOnKeyListener(new View.OnKeyListener() {
			public boolean onKey(View v, int keyCode, KeyEvent event) {

				switch (event.getKeyCode()) {
				case KeyEvent.KEYCODE_BACK: // 回退
					hiddenLoadProgressBar();
					break;
				default:
					break;
				}
				// Returning false leaves the Back event unconsumed.
				return false;
			}
		});
	}

	/**
	 * Centres the popup over the grid's parent view.
	 */
	public void showLoadProgressBar() {
		if (loadPopupWindow != null) {
			loadPopupWindow.showAtLocation((View) gridview.getParent(), Gravity.CENTER, 0, 0);
		}
	}

	/**
	 * Does nothing when no popup exists or when it is already hidden.
	 */
	public void hiddenLoadProgressBar() {

		if (loadPopupWindow != null && loadPopupWindow.isShowing()) {
			loadPopupWindow.dismiss();
		}

	}

}
