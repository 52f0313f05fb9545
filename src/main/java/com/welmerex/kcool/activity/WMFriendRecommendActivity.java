/*
 * onCreate sets up an empty list and adapter, then starts an HttpThread request with mHandler as
 * its reply target, and mHandler fills mList when the response arrives. Tapping a row opens
 * MyFindUserInfoActivity with that member's user id.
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
import com.welmerex.kcool.adapter.AddFriendAdapter;
import com.welmerex.kcool.http.HttpThread;
import com.welmerex.kcool.http.event.ReqGetRecommendFriendsListEvent;
import com.welmerex.kcool.http.event.RspGetRecommendFriendsListEvent;
import com.welmerex.kcool.model.MemberInfo;
import com.welmerex.kcool.util.ActivityUtil;

import java.util.ArrayList;

/**
 * 推荐好友列表，点击进入用户资料
 */
public class WMFriendRecommendActivity extends MyBaseActivity2 implements AdapterView.OnItemClickListener {

	private ArrayList<MemberInfo> mList = new ArrayList<MemberInfo>();
	private AddFriendAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.kcool_layout_activity_friendrecommend);
		setLeftBtnText("推荐好友");
		setIsbtFunVisibility(View.INVISIBLE);
		ListView listView = (ListView) findViewById(R.id.mlist);
		mAdapter = new AddFriendAdapter(this, mList, 0);
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(this);
		// Offline, only a toast is shown; no loading dialog or request is started, and the list
		// stays empty.
		if (!ActivityUtil.isNetworkAvailable(this)) {
			Toast.makeText(this, "网络异常，请检查网络", Toast.LENGTH_LONG).show();
			return;
		}
		mLoadingDialog = ActivityUtil.ShowDialog(this);
		new HttpThread(mHandler, new ReqGetRecommendFriendsListEvent("1"), this).start();
	}

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The loading dialog is dismissed for every reply, whether it succeeded or not.
			if (mLoadingDialog != null) {
				mLoadingDialog.dismiss();
			}
			if (msg.obj instanceof RspGetRecommendFriendsListEvent
					&& ((RspGetRecommendFriendsListEvent) msg.obj).isValidResult()) {
				ArrayList<MemberInfo> infos = ((RspGetRecommendFriendsListEvent) msg.obj).getMemberInfos();
				// The list is replaced rather than appended to, and a null member list leaves it
				// empty.
				mList.clear();
				if (infos != null) {
					mList.addAll(infos);
				}
				mAdapter.notifyDataSetChanged();
			} else {
				Toast.makeText(WMFriendRecommendActivity.this, R.string.kcool_get_data_error, Toast.LENGTH_LONG).show();
			}
		}
	};

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Example: tapping the first member row, position 1, reads mList index 0.
		Intent intent = new Intent(this, MyFindUserInfoActivity.class);
		// 列表首行为下拉刷新的表头
		intent.putExtra("friendId", mList.get(position - 1).mUserID);
		startActivity(intent);
	}
}
