/*
 * Shows the 协同创新 zone list through WSXTPMAdapter with pull-to-refresh, and opens WSActivity for a
 * clicked zone after marking it read. On finish it reports to the caller, through the result
 * intent, whether any zone is still unread.
 */
package com.welmerex.kcool.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.welmerex.kcool.R;
import com.welmerex.kcool.fragment.ICallListener;
import com.welmerex.kcool.model.ZoneInfo;
import com.welmerex.kcool.util.ActivityUtil;
import com.welmerex.kcool.view.CTRefreshListView;

/** 协同创新页面 */
@SuppressLint("NewApi")
public class WSXTPMActivity extends MyBaseActivity2 implements
		AdapterView.OnItemClickListener {
	private CTRefreshListView gridview;
	private WSXTPMAdapter mAdapter;
	private ICallListener mListener;
	public AlertDialog mLoadingDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.kcool_layout_activity_public_cooperation);
		initView();
	}

	private void initView() {
		setIsbtFunVisibility(View.INVISIBLE);
		setLeftBtnText("协同创新");
		gridview = (CTRefreshListView) findViewById(R.id.gridview);
		mAdapter = new WSXTPMAdapter(this, mListener);
		gridview.setOnFooterRefreshListener(mAdapter.mOnFooterRefreshListener);
		gridview.setOnHeaderRefreshListener(mAdapter.mOnHeaderRefreshListener);
		mAdapter.setListView(gridview);
		gridview.setOnItemClickListener(this);
		gridview.setAdapter(mAdapter);
		// The loading dialog is created after the adapter is attached and before initData starts
		// loading.
		mLoadingDialog = ActivityUtil.ShowDialog(this);
		mAdapter.initData();
	}

	/**
	 * Sets "isupdate" to true when any zone still has mPmUnread "0"; for example, one unread zone
	 * among ten gives true, and an empty or missing list gives false.
	 */
	public void finish() {
		boolean isUpdate = false;
		if (mAdapter.mZoneInfos != null) {
			for (ZoneInfo target : mAdapter.mZoneInfos) {
				if ("0".equals(target.mPmUnread)) {
					isUpdate = true;
					break;
				}
			}
		}
		Intent intent = new Intent();
		intent.putExtra("isupdate", isUpdate);
		setResult(RESULT_OK, intent);
		mLoadingDialog.dismiss();
		super.finish();
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View v, int position,
			long arg3) {
		if (mAdapter != null) {
			// Adapter indexes are the clicked position minus one, the same shift used when marking
			// the zone read.
			Object ob = mAdapter.getItem(position - 1);
			if (ob != null && ob instanceof ZoneInfo) {
				mAdapter.setZoneReaded(position - 1);// 标记已读
				ZoneInfo item = (ZoneInfo) ob;
				Intent intent = new Intent(v.getContext(), WSActivity.class);
				intent.putExtra("flag", true);
				intent.putExtra("data_tag_discuss_id", item.mPmID);
				intent.putExtra("data_tag_discuss_name", item.mPmName);
				startActivity(intent);
			}
		}
	}

	public void setCallListener(ICallListener listener) {
		mListener = listener;
	}
}
