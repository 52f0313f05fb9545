/*
 * initView wires the refresh list to WPAdapter's header and footer listeners, shows a loading
 * dialog and asks the adapter to load data. Tapping an account marks it read and opens
 * WPMsgListActivity; finish reports back through the isupdate extra.
 */
package com.welmerex.kcool.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.welmerex.kcool.R;
import com.welmerex.kcool.model.ZoneInfo;
import com.welmerex.kcool.util.ActivityUtil;
import com.welmerex.kcool.view.CTRefreshListView;

/** 公众号列表页面 */
public class WPActivity extends MyBaseActivity2 implements
		AdapterView.OnItemClickListener {
	private CTRefreshListView gridview;
	private WPAdapter mAdapter;
	public AlertDialog mLoadingDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.kcool_layout_activity_public_cooperation);
		initView();
	}

	private void initView() {
		setIsbtFunVisibility(View.INVISIBLE);
		setLeftBtnText("公众号");
		gridview = (CTRefreshListView) findViewById(R.id.gridview);
		mAdapter = new WPAdapter(this, null);
		gridview.setOnFooterRefreshListener(mAdapter.mOnFooterRefreshListener);
		gridview.setOnHeaderRefreshListener(mAdapter.mOnHeaderRefreshListener);
		mAdapter.setListView(gridview);
		gridview.setOnItemClickListener(this);
		gridview.setAdapter(mAdapter);
		mLoadingDialog = ActivityUtil.ShowDialog(this);
		mAdapter.initData();
	}

	/**
	 * 返回 isupdate：是否还有未读的公众号
	 */
	public void finish() {
		// isupdate becomes true as soon as any loaded account has mPmUnread equal to "0"; with no
		// data it stays false.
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
		// The loading dialog created in initView is dismissed here, before the screen closes.
		mLoadingDialog.dismiss();
		super.finish();
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View v, int position,
			long arg3) {
		// 列表位置比数据位置多一行（列表头）
		Object ob = mAdapter.getItem(position - 1);
		// Only ZoneInfo items open a message list; any other item is ignored.
		if (ob instanceof ZoneInfo) {
			mAdapter.setZoneReaded(position - 1);// 标记已读
			ZoneInfo item = (ZoneInfo) ob;
			Intent intent = new Intent(this, WPMsgListActivity.class);
			intent.putExtra("data_tag_discuss_id", item.mPmID);
			intent.putExtra("data_tag_discuss_name", item.mPmName);
			startActivity(intent);
		}
	}
}
