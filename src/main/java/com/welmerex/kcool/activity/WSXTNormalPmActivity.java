/*
 * Lists cooperation spaces in a pull-to-refresh view backed by WSXTNormalPmAdapter, with the title
 * and top-right button chosen by the "type" extra. onCreate registers a receiver for two push
 * actions and builds the views. It then creates the loading dialog and adapter, wires the
 * adapter's header and footer listeners, and calls initData. Each push reloads the adapter, and a
 * row click marks the zone read and opens WSActivity with its ID, name and group. onDestroy
 * unregisters the receiver and removes the window from ViewServer.
 */
package com.welmerex.kcool.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.welmerex.kcool.R;
import com.welmerex.kcool.adapter.WSXTNormalPmAdapter;
import com.welmerex.kcool.fragment.ICallListener;
import com.welmerex.kcool.model.ZoneInfo;
import com.welmerex.kcool.util.ActivityUtil;
import com.welmerex.kcool.util.ViewServer;
import com.welmerex.kcool.view.CTRefreshListView;

public class WSXTNormalPmActivity extends MyBaseActivity2 implements
		AdapterView.OnItemClickListener {
	private CTRefreshListView gridview;
	private WSXTNormalPmAdapter mAdapter;
	private ICallListener mListener;
	public AlertDialog mLoadingDialog;
	private int type = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.kcool_layout_activity_public_cooperation);
		// Type 0 is used when the extra is missing.
		type = getIntent().getIntExtra("type", 0);
		IntentFilter filter = new IntentFilter("MESSAGE_RECEIVED_ACTION_5");
		filter.addAction("MESSAGE_RECEIVED_ACTION");
		// Registered here and unregistered in onDestroy, so pushes reload the list for the
		// activity's whole life.
		registerReceiver(mReceiver, filter);
		initView();
		ViewServer.get(this).addWindow(this);
	}

	private void initView() {
		setIsbtFunVisibility(View.GONE);
		String title = getIntent().getStringExtra("title");
		// A "title" extra overrides the per-type label; without one, types other than 0 and 1 get
		// no label.
		if (TextUtils.isEmpty(title)) {
			switch (type) {
			case 0:
				setLeftBtnText("协作空间");
				break;
			case 1:
				setLeftBtnText("项目协作");
				break;
			default:
				break;
			}
		} else {
			setLeftBtnText(title);
		}
		// Only type 0 shows the add button, sized to 25dp square, which opens WSCreateActivity.
		switch (type) {
		case 0:
			setIsIvFunVisibility(View.VISIBLE);
			setImageViewSrc(R.drawable.kcool_title_adduser);
			ViewGroup.LayoutParams para = getIvFun().getLayoutParams();
			para.height = ActivityUtil.dip2px(this, 25);
			para.width = ActivityUtil.dip2px(this, 25);
			getIvFun().setLayoutParams(para);
			setIvFunClick(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(WSXTNormalPmActivity.this,
							WSCreateActivity.class);
					startActivity(intent);
				}
			});
			break;
		case 1:
			setIsIvFunVisibility(View.GONE);
			break;
		default:
			break;
		}
		gridview = (CTRefreshListView) findViewById(R.id.gridview);
		mLoadingDialog = ActivityUtil.ShowDialog(this);
		// mListener is passed as it is at this point, so a later setCallListener call does not
		// reach this adapter.
		mAdapter = new WSXTNormalPmAdapter(this, mListener, type, mLoadingDialog);
		gridview.setOnFooterRefreshListener(mAdapter.mOnFooterRefreshListener);
		gridview.setOnHeaderRefreshListener(mAdapter.mOnHeaderRefreshListener);
		mAdapter.setListView(gridview);
		gridview.setOnItemClickListener(this);
		gridview.setAdapter(mAdapter);
		mAdapter.initData();
	}

	public void finish() {
		mLoadingDialog.dismiss();
		super.finish();
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View v, int position,
			long arg3) {
		if (mAdapter != null) {
			// Adapter indexes are the clicked position minus one, so clicking position 3 reads
			// item 2 and marks that item read.
			Object ob = mAdapter.getItem(position - 1);
			if (ob != null && ob instanceof ZoneInfo) {
				mAdapter.setZoneReaded(position - 1);// 标记已读
				ZoneInfo item = (ZoneInfo) ob;
				Intent intent = new Intent(v.getContext(), WSActivity.class);
				intent.putExtra("flag", true);
				intent.putExtra("data_tag_discuss_id", item.mPmID);
				intent.putExtra("data_tag_discuss_name", item.mPmName);
				intent.putExtra("data_tag_group_id", item.group_id);
				startActivity(intent);
			}
		}
	}

	public void setCallListener(ICallListener listener) {
		mListener = listener;
	}

	private BroadcastReceiver mReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context arg0, Intent intent) {
			// Pushes are ignored once the activity is finishing, and both actions trigger the same
			// full reload through initData.
			if (!isFinishing()) {
				if ("MESSAGE_RECEIVED_ACTION_5".equals(intent.getAction())) {
					System.out.println("[Cooperation_MSG] 接收到推送下来的通知: "
							+ intent.getAction());
					if (intent != null) {
						if (mAdapter != null) {
							mAdapter.initData();
						}

					}
				}
				if ("MESSAGE_RECEIVED_ACTION".equals(intent.getAction())) {
					System.out.println("[Cooperation_MSG] 接收到推送下来的通知: "
							+ intent.getAction());
					if (intent != null) {
						if (mAdapter != null) {
							mAdapter.initData();
						}
					}
				}

			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregistering is wrapped so that an exception from it does not stop the ViewServer
		// cleanup below.
		try {
			if (mReceiver != null)
				unregisterReceiver(mReceiver);
		} catch (Exception e) {
		}
		ViewServer.get(this).removeWindow(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		ViewServer.get(this).setFocusedWindow(this);
	}
}
