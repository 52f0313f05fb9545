/*
 * Shows unread comment and praise messages in a list and opens the matching discussion on tap.
 * loadData sends one HttpThread request whose reply reaches mHandler, which refills mMsgInfos; the
 * adapter holds that same list object, so clearing, refilling and notifying is enough to redraw.
 */
package com.welmerex.kcool.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.welmerex.kcool.R;
import com.welmerex.kcool.http.HttpThread;
import com.welmerex.kcool.http.event.ReqPersonalMsgEvent;
import com.welmerex.kcool.http.event.RspPersonalMsgEvent;
import com.welmerex.kcool.model.PersonalMsgInfo;
import com.welmerex.kcool.util.ActivityUtil;

import java.util.ArrayList;

/**
 * 同事圈未读消息（评论、点赞）列表，点击进入动态详情
 */
public class WMUnReadMsgListActivity extends MyBaseActivity2 implements AdapterView.OnItemClickListener {

	private ArrayList<PersonalMsgInfo> mMsgInfos = new ArrayList<PersonalMsgInfo>();
	private PersonalMsgListAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.kcool_layout_activity_wm_unreadmsg);
		setLeftBtnText("消息");
		setIsbtFunVisibility(View.INVISIBLE);
		ListView listView = (ListView) findViewById(R.id.kcool_wm_unreadmsg_list);
		mAdapter = new PersonalMsgListAdapter(this, mMsgInfos);
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(this);
		loadData();
	}

	private void loadData() {
		// Offline, only a toast is shown and no request or loading dialog is started.
		if (!ActivityUtil.isNetworkAvailable(this)) {
			Toast.makeText(this, "网络异常，请检查网络", Toast.LENGTH_LONG).show();
			return;
		}
		mLoadingDialog = ActivityUtil.ShowDialog(this);
		ReqPersonalMsgEvent reqEvt = new ReqPersonalMsgEvent(false, "", "", 20);
		new HttpThread(mHandler, reqEvt, this).start();
	}

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (mLoadingDialog != null) {
				mLoadingDialog.dismiss();
			}
			if (msg.obj instanceof RspPersonalMsgEvent && ((RspPersonalMsgEvent) msg.obj).isValidResult()) {
				mMsgInfos.clear();
				// Every valid reply replaces the whole list rather than appending a page.
				mMsgInfos.addAll(((RspPersonalMsgEvent) msg.obj).getPersonalMsgInfos());
				mAdapter.notifyDataSetChanged();
			} else {
				Toast.makeText(WMUnReadMsgListActivity.this, R.string.kcool_get_data_error, Toast.LENGTH_LONG).show();
			}
		}
	};

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Positions map straight to mMsgInfos indexes, with no header offset.
		PersonalMsgInfo info = mMsgInfos.get(position);
		Intent intent = new Intent(this, WMDynamicDetailActivity.class);
		intent.putExtra("mDiscussionID", info.mDisId);
		// Comment messages open the detail with comments shown; praise messages open it with
		// isLookComment false.
		intent.putExtra("isLookComment", !info.mIsPraise);
		startActivity(intent);
	}
}
