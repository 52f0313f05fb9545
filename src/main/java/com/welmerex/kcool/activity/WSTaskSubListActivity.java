/*
 * Shows the tasks under one discussion and parent id taken from the launching Intent, in a
 * refreshable list fed by WSTaskListAdapter. When the "limit" extra is "Y", an add icon opens
 * WSTaskCreateActivity with the same two ids. onCreate builds the adapter before it registers a
 * broadcast receiver, so a "BROASTCAST_REFRESH_TASKLIST" broadcast can always make it reload.
 * finish unregisters that receiver.
 */
package com.welmerex.kcool.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;

import com.welmerex.kcool.R;
import com.welmerex.kcool.view.CTRefreshListView;

public class WSTaskSubListActivity extends MyBaseActivity2{
	private Context mContext = WSTaskSubListActivity.this;
	private String mDisID; 
	private String mParentID;
	private String mLimit;
	private CTRefreshListView mListView;
	private WSTaskListAdapter mTaskListAdapter;
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver(){
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// The action is compared without regard to case.
			if("BROASTCAST_REFRESH_TASKLIST".equalsIgnoreCase(action)){
				if(mTaskListAdapter != null)
					mTaskListAdapter.startLoad(false);
			}
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.kcool_layout_activity_tasksublist);						
		// Any extra that is missing stays null. A null mLimit takes the else branch below and
		// hides the add icon.
		Intent data = getIntent();
		if (data != null) {
			mDisID = data.getStringExtra("data_tag_discuss_id");
			mParentID = data.getStringExtra("id");	
			mLimit = data.getStringExtra("limit");	
		}
		// The title starts with a count of 0. Other code can replace it through setTitleText.
		setLeftBtnText("任务列表("+0+")");
		// 8 is the value of View.GONE.
		setIsbtFunVisibility(8);
		setIsIvFunVisibility(View.VISIBLE);
		// Only "Y", in any case, allows creating tasks. Any other value makes the icon invisible.
		if("Y".equalsIgnoreCase(mLimit)){
			setIsIvFunVisibility(View.VISIBLE);
			setImageViewSrc(R.drawable.kcool_groupchat_add);
			this.setIvFunClick(new View.OnClickListener() {//创建任务

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(WSTaskSubListActivity.this,WSTaskCreateActivity.class);
					intent.putExtra("discussid", mDisID);
					intent.putExtra("parentid", mParentID);
					startActivity(intent);
				}
			});
		}else{
			setIsIvFunVisibility(View.INVISIBLE);
		}
		// The list is set up before the receiver is registered, so the adapter exists before a
		// refresh broadcast can arrive.
		initTaskList();
		registerBoradcastReceiver();//注册广播接收器
	}
	/** 初始化任务列表 */
	private void initTaskList() {

		mListView = (CTRefreshListView) findViewById(R.id.kcool_tasklist);
		mTaskListAdapter = new WSTaskListAdapter(mContext, mListView, mDisID, mParentID,2);
		mListView.setAdapter(mTaskListAdapter);
		// initData is called after setAdapter, so the first load fills a list that is already
		// attached.
		mTaskListAdapter.initData();
	}
	
	/** 注册广播接收器 */
	private void registerBoradcastReceiver(){
		IntentFilter myIntentFilter = new IntentFilter();  
		myIntentFilter.addAction("BROASTCAST_REFRESH_TASKLIST");  
        //注册广播        
		registerReceiver(mBroadcastReceiver, myIntentFilter);  
	}
	@Override
	public void finish(){
		// After the receiver is unregistered, the field is set to null, so a second finish call
		// skips unregisterReceiver. Calling it twice would throw IllegalArgumentException.
		if(mBroadcastReceiver != null){
			this.unregisterReceiver(mBroadcastReceiver);
			mBroadcastReceiver = null;
		}
		super.finish();
	}
	public void setTitleText(String name){
		setLeftBtnText(name);
	}
}
