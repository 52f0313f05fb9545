/*
 * Lists inspection collaboration spaces in a pull-to-refresh list backed by WSXJPMAdapter, with
 * keyword search, a draft-box button and a filter screen. The result from WSXJFilterActivity is
 * applied to the adapter and saved in preferences under keys prefixed with the user id, and
 * initView restores it on the next start. Tapping a row marks it read and opens a detail screen
 * chosen by the INSPECTION_TYPE extra. A REFRESH_READSTATE broadcast then updates the tapped row
 * and reloads the list. finish tells the caller whether any row still counts as unread.
 */
package com.welmerex.kcool.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.welmerex.kcool.R;
import com.welmerex.kcool.dm.inspection.WSDMActivity;
import com.welmerex.kcool.fragment.ICallListener;
import com.welmerex.kcool.model.ZoneInfo;
import com.welmerex.kcool.util.ActivityUtil;
import com.welmerex.kcool.util.Global;
import com.welmerex.kcool.view.CTRefreshListView;

import java.util.ArrayList;

@SuppressLint("NewApi")
public class WSXJPMActivity extends MyBaseActivity2 implements
		AdapterView.OnItemClickListener {

	private WSXJPMAdapter mAdapter;
	private CTRefreshListView mListView;
	public AlertDialog mLoadingDialog;
	private ICallListener mListener;
	private Button mButton;
	private EditText mEditText;
	public static final String REFRESH_READSTATE = "REFRESH_READSTATE";
	/**
	 * The adapter index of the row opened last. It stays -1 until a row is tapped, and the
	 * receiver updates a single row only when it is 0 or more.
	 */
	private int mPosition = -1;
	/**
	 * These suffixes are added to the user id, so each user's filter is stored separately.
	 */
	private static final String TAG_FILTER = "TAG_FILTER";
	private static final String TAG_XJPMID = "TAG_XJPMID";
	private static final String TAG_XJORGID = "TAG_XJORGID";
	private static final int CODE_GETFILTER = 1000;
	private String mXjlx;
	private String PMID;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.kcool_layout_activity_public_cooperation1);
		initView();
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled or empty result leaves the current filter unchanged.
		if (RESULT_OK == resultCode && data != null) {
			switch (requestCode) {
			case CODE_GETFILTER: {
				String mFilter = data.getStringExtra("filter");
				mAdapter.mPMID = data.getStringExtra("pmid");
				mAdapter.mOrgID = data.getStringExtra("orgid");
				// The new ids go to the adapter before the refresh. The preferences saved next let
				// initView restore the same filter later.
				mAdapter.startRefresh(true);
				String tag = Global.getGlobal(this).getUserId();
				ActivityUtil.setPreference(this, tag + TAG_FILTER, mFilter);
				ActivityUtil.setPreference(this, tag + TAG_XJPMID,
						mAdapter.mPMID);
				ActivityUtil.setPreference(this, tag + TAG_XJORGID,
						mAdapter.mOrgID);
				TextView filter = (TextView) findViewById(R.id.filter);
				// An empty filter string hides the label.
				if (TextUtils.isEmpty(mFilter)) {
					filter.setVisibility(View.GONE);
				} else {
					filter.setVisibility(View.VISIBLE);
					filter.setText("已筛选：" + mFilter);
				}
			}
				break;
			}
		}
	}

	private void initView() {
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction(REFRESH_READSTATE);
		// Registered here and unregistered in onDestroy.
		registerReceiver(mDelImgReceiver, myIntentFilter);
		Button button = (Button) findViewById(R.id.kcool_mydraftbox_submit);
		button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				Intent intent = new Intent(WSXJPMActivity.this,
						MODraftBoxListActivity.class);
				startActivity(intent);
			}
		});
		setRightText("筛选");
		// 0 is the value of View.VISIBLE.
		this.setIsbtFunVisibility(0);
		this.setbtnOnclick(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(WSXJPMActivity.this,
						WSXJFilterActivity.class);
				startActivityForResult(intent, CODE_GETFILTER);
			}
		});
		mEditText = (EditText) findViewById(R.id.kcool_edittext_search);
		mButton = (Button) findViewById(R.id.kcool_button_search);
		mButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				im.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);

				// The keyword is read when the button is tapped. The dialog is kept in a field so
				// that finish can dismiss it.
				mAdapter.mKeyWord = mEditText.getText().toString();
				mLoadingDialog = ActivityUtil.ShowDialog(WSXJPMActivity.this);

				mAdapter.startRefresh(false);

			}
		});
		this.setLeftBtnText("巡检协作空间");
		String tag = Global.getGlobal(this).getUserId();
		// Each value defaults to "" when nothing has been saved.
		String pmID = ActivityUtil.getPreference(this, tag + TAG_XJPMID, "");
		String orgID = ActivityUtil.getPreference(this, tag + TAG_XJORGID, "");
		String filter = ActivityUtil.getPreference(this, tag + TAG_FILTER, "");
		TextView mTextView = (TextView) findViewById(R.id.filter);
		if (TextUtils.isEmpty(filter)) {
			mTextView.setVisibility(View.GONE);
		} else {
			mTextView.setVisibility(View.VISIBLE);
			mTextView.setText("已筛选：" + filter);
		}
		Intent intent = getIntent();
		if (intent != null) {
			mXjlx = intent.getStringExtra("INSPECTION_TYPE");
			PMID = intent.getStringExtra("PMID");
		}
		mListView = (CTRefreshListView) findViewById(R.id.gridview);

		// The adapter starts with PMID from the Intent and the saved org id. A saved pm id
		// replaces mPMID only when it is not empty.
		mAdapter = new WSXJPMAdapter(this, mListener, PMID, orgID);
		mAdapter.setmXjlx(mXjlx);
		mAdapter.setPmID(PMID);
		if (!TextUtils.isEmpty(pmID)) {
			mAdapter.mPMID = pmID;
		}
		// The list's pull callbacks are the adapter's own listeners, and setPullToRefreshView
		// gives the adapter the list it drives.
		mListView.setOnFooterRefreshListener(mAdapter.mOnFooterRefreshListener);
		mListView.setOnHeaderRefreshListener(mAdapter.mOnHeaderRefreshListener);
		mListView.setOnItemClickListener(this);
		mAdapter.setPullToRefreshView(mListView);
		mListView.setAdapter(mAdapter);
		mAdapter.initData();
	}

	public void finish() {
		ArrayList<ZoneInfo> mZoneInfos = mAdapter.mZoneInfos;
		boolean state = false;
		// state becomes true at the first row whose mPmUnread is "0" or whose msg_unread_count is
		// a positive number. For example, rows with ("1", "0") and ("1", "2") give true because of
		// the second row.
		if (mZoneInfos != null) {
			for (ZoneInfo zoneInfo : mZoneInfos) {
				if ("0".equals(zoneInfo.mPmUnread)
						|| (zoneInfo.msg_unread_count != null
								&& !TextUtils.isEmpty(zoneInfo.msg_unread_count.trim()) && Integer
								.parseInt(zoneInfo.msg_unread_count) > 0)) {
					state = true;
					break;
				}
			}
		}
		Intent intent = new Intent();
		intent.putExtra("isupdate", state);
		setResult(RESULT_OK, intent);

		if (mLoadingDialog != null) {
			mLoadingDialog.dismiss();
		}
		super.finish();
	}

	@Override
	public void onItemClick(AdapterView<?> adapter, View view, int position,
			long id) {
		if (mAdapter != null) {
			Log.i("position", "position:" + position);
			// The clicked position is one more than the adapter index, so position 3 reads item 2.
			// Position 0 maps to no item and is ignored.
			int i = position - 1;
			if (i >= 0) {
				Object object = mAdapter.getItem(i);
				mPosition = i;
				if (object != null && object instanceof ZoneInfo) {
					// The row is marked read before its detail screen opens.
					mAdapter.setZoneReaded(i);

					final ZoneInfo item = (ZoneInfo) object;
					Intent intent = null;
					// Type "1" opens WSDMActivity and "4" opens DataCenterInspectionActivity. "0"
					// and any other value open WSActivityNew.
					if (mXjlx.equals("0")) {
						intent = new Intent(view.getContext(),
								WSActivityNew.class);
					} else if (mXjlx.equals("1")) {
						intent = new Intent(view.getContext(),
								WSDMActivity.class);
					} else if (mXjlx.equals("4")) {
						intent = new Intent(view.getContext(),
								DataCenterInspectionActivity.class);
					} else {
						intent = new Intent(view.getContext(),
								WSActivityNew.class);
					}
					// The extras carry the row's group, discussion, unread count and shop id,
					// together with this screen's inspection type and PMID.
					intent.putExtra("data_tag_group_id", item.group_id);
					intent.putExtra("data_tag_group_type", item.group_type);
					intent.putExtra("data_tag_discuss_id", item.mPmID);
					intent.putExtra("data_tag_discuss_name", item.mPmName);
					intent.putExtra("data_tag_discuss_lean_project", "5");
					intent.putExtra("msgcount", item.msg_unread_count);
					intent.putExtra("SHOPID", item.SHOPID);
					intent.putExtra("INSPECTION_TYPE", mXjlx);
					intent.putExtra("PMID", PMID);
					startActivity(intent);
				}
			}
		}
	}

	public void setCallListener(ICallListener listener) {
		mListener = listener;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mDelImgReceiver != null) {
			unregisterReceiver(mDelImgReceiver);
		}
	}

	private BroadcastReceiver mDelImgReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// isShowUpdate is applied to the last tapped row, if there is one. The whole list is
			// then reloaded through initData in every case.
			if (REFRESH_READSTATE.equals(action)) {
				boolean isShowUpdate = intent.getBooleanExtra("isShowUpdate",
						false);
				if (mPosition >= 0) {
					mAdapter.isShowUpdate(isShowUpdate, mPosition);
				}
				mAdapter.initData();
			}
		}
	};
}
