/*
 * Lists meeting collaboration spaces in a pull-to-refresh list whose loading and paging are
 * handled by WSMTPMAdapter. The adapter supplies both pull listeners, receives the list view, and
 * starts loading through initData once everything is connected. Tapping a row marks that space as
 * read and opens WSActivityMeeting with its IDs, name, unread count and lean-project value. The
 * invite text opens WSHSMTPMActivity.
 */
package com.welmerex.kcool.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.welmerex.kcool.R;
import com.welmerex.kcool.adapter.WSMTPMAdapter;
import com.welmerex.kcool.fragment.ICallListener;
import com.welmerex.kcool.meeting.WSActivityMeeting;
import com.welmerex.kcool.meeting.WSHSMTPMActivity;
import com.welmerex.kcool.model.ZoneInfo;
import com.welmerex.kcool.util.ActivityUtil;
import com.welmerex.kcool.view.CTRefreshListView;

public class WSMTPMActivity extends MyBaseActivity2 implements
		AdapterView.OnItemClickListener {

	private CTRefreshListView gridview;
	private WSMTPMAdapter mAdapter;
	private ICallListener mListener;
	/**
	 * Shown just before the first load; this class never dismisses it itself, and it is public.
	 */
	public AlertDialog mLoadingDialog;
	private TextView kcool_zonemember_invite;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.kcool_layout_activity_meeting_zone);
		initView();
	}

	private void initView() {
		setIsbtFunVisibility(View.INVISIBLE);
		setLeftBtnText("会议协作空间");
		kcool_zonemember_invite = (TextView) findViewById(R.id.kcool_zonemember_invite);
		kcool_zonemember_invite.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(WSMTPMActivity.this,
						WSHSMTPMActivity.class));
			}
		});
		gridview = (CTRefreshListView) findViewById(R.id.gridview);
		// mListener is read only once, here, so only a listener passed to setCallListener before
		// initView runs reaches the adapter.
		mAdapter = new WSMTPMAdapter(this, mListener);
		gridview.setOnFooterRefreshListener(mAdapter.mOnFooterRefreshListener);
		gridview.setOnHeaderRefreshListener(mAdapter.mOnHeaderRefreshListener);
		mAdapter.setListView(gridview);
		gridview.setOnItemClickListener(this);
		gridview.setAdapter(mAdapter);
		mLoadingDialog = ActivityUtil.ShowDialog(this);
		mAdapter.initData();
	}

	@Override
	public void finish() {
		super.finish();
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View v, int position, long arg3) {
		if (mAdapter != null) {
			// List positions run one ahead of the adapter's indices, so a tap on position 1 reads
			// item 0, and the same index is used to mark it read.
			Object ob = mAdapter.getItem(position - 1);
			if (ob != null && ob instanceof ZoneInfo) {
				mAdapter.setZoneReaded(position - 1);
				ZoneInfo item = (ZoneInfo) ob;
				Intent intent = new Intent(this, WSActivityMeeting.class);
				intent.putExtra("data_tag_discuss_id", item.mPmID);// 会议空间ID
				intent.putExtra("data_tag_group_id", item.group_id);// 会议群組ID
				intent.putExtra("data_tag_discuss_name", item.mPmName);// 名称
				intent.putExtra("msgcount", item.msg_unread_count);
				intent.putExtra("data_tag_discuss_lean_project",
						item.mPmLean_Project); // 精益项目
				startActivity(intent);
			}
		}
	}

	public void setCallListener(ICallListener l) {
		this.mListener = l;
	}
}
