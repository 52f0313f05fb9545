/*
 * Shows the user's conversation list and opens a chat when a row is tapped. Loading, paging and
 * pull-to-refresh are run by WMChatListAdapter, which the activity wires to the refresh list view
 * and asks to reload via initData. Reloads happen on create, on a "MESSAGE_RECEIVED_ACTION"
 * broadcast with flag 0, and on return from a chat. The title's add-user icon opens
 * WSChatAddActivity.
 */
package com.welmerex.kcool.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.welmerex.kcool.R;
import com.welmerex.kcool.adapter.WMChatListAdapter;
import com.welmerex.kcool.fragment.ICallListener;
import com.welmerex.kcool.model.ConversationInfo;
import com.welmerex.kcool.util.ActivityUtil;
import com.welmerex.kcool.view.CTRefreshListView;

public class WMChatListActivity extends MyBaseActivity2 implements
		AdapterView.OnItemClickListener {
	public AlertDialog mLoadingDialog;
	private CTRefreshListView gridview;
	public final static String REFRESH_READSTATE = "REFRESH_READSTATE";

	private WMChatListAdapter mAdapter;
	private ICallListener mListener;
	/**
	 * Set to the data index of the last opened conversation.
	 */
	private int mPosition = -1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.kcool_layout_activity_public_cooperation);
		initView();
	}

	private void initView() {
		// Registered here and unregistered in onDestroy; the try there absorbs the exception from
		// unregistering a receiver that is not registered.
		IntentFilter filter = new IntentFilter();
		filter.addAction("MESSAGE_RECEIVED_ACTION");
		registerReceiver(mDelImgReceiver, filter);

		setIsbtFunVisibility(View.INVISIBLE);
		setImageViewBackGround(0);
		setImageViewSrc(R.drawable.kcool_title_adduser);
		// Resizes the title icon to 25 by 25 dp, converted to pixels for this screen.
		ViewGroup.LayoutParams para = getIvFun().getLayoutParams();
		para.height = ActivityUtil.dip2px(this, 25);
		para.width = ActivityUtil.dip2px(this, 25);
		getIvFun().setLayoutParams(para);
		setIsIvFunVisibility(View.VISIBLE);
		setLeftBtnText("消息");
		this.setIvFunClick(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(WMChatListActivity.this,
						WSChatAddActivity.class);
				startActivity(intent);
			}
		});

		gridview = (CTRefreshListView) findViewById(R.id.gridview);
		mAdapter = new WMChatListAdapter(this, mListener);
		gridview.setOnFooterRefreshListener(mAdapter.mOnFooterRefreshListener);
		gridview.setOnHeaderRefreshListener(mAdapter.mOnHeaderRefreshListener);
		mAdapter.setListView(gridview);
		gridview.setOnItemClickListener(this);
		gridview.setAdapter(mAdapter);
		// The dialog is created before the first load; finish dismisses it.
		mLoadingDialog = ActivityUtil.ShowDialog(this);
		mAdapter.initData();// 初始化数据
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			if (mDelImgReceiver != null) {
				unregisterReceiver(mDelImgReceiver);
			}
		} catch (Exception e) {
		}
	}

	private BroadcastReceiver mDelImgReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Only flag 0 (also the default when no flag is sent) reloads the list; other flags
			// are ignored.
			if (!"MESSAGE_RECEIVED_ACTION".equals(intent
					.getAction())) {
				return;
			}
			if (intent == null) {
				return;
			}
			int flag = intent.getIntExtra("flag", 0);
			switch (flag) {
			case 0:
				if (mAdapter != null) {
					mAdapter.initData();
				}
				break;
			default:
				break;
			}

		}
	};

	@Override
	public void finish() {
		if (mLoadingDialog != null) {
			mLoadingDialog.dismiss();
		}
		super.finish();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		if (mAdapter != null) {
			// Row positions run one ahead of the adapter's data indexes.
			Object ob = mAdapter.getItem(position - 1);
			if (ob != null && ob instanceof ConversationInfo) {

				// 进入聊天界面
				mPosition = position - 1;
				ConversationInfo mCvsInfo = (ConversationInfo) ob;
				// The count is a string parsed here; only conversations with unread messages are
				// passed to UpdatePosition.
				if (Integer.valueOf(mCvsInfo.mMsgCount) > 0) {
					mAdapter.UpdatePosition(position - 1);
				}
				Intent intent = new Intent(view.getContext(),
						WMChatActivity.class);
				intent.putExtra(
						getString(R.string.kcool_common_key_groupid),
						mCvsInfo.mGroupID);
				intent.putExtra(
						getString(R.string.kcool_common_key_groupname),
						mCvsInfo.mGroupName);
				intent.putExtra(
						getString(R.string.kcool_common_key_grouptype),
						mCvsInfo.mGroupType);
				// Request code 1 makes onActivityResult reload the list whatever result the chat
				// returns.
				startActivityForResult(intent, 1);
			}

		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 1 && mAdapter != null) {
			mAdapter.initData();
		}
	}

	/**
	 * Stores the listener in mListener, the field handed to the adapter when the view is built.
	 */
	public void setCallListener(ICallListener listener) {
		mListener = listener;
	}

}
