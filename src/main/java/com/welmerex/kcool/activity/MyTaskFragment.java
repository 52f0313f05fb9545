/*
 * Shows a refreshable list for one zone through ReplyListAdapter2 and refreshes it whenever
 * BROASTCAST_REFRESH_TASKLIST is broadcast. setData must be called before the view is created,
 * because initViews passes mZoneID to the adapter's constructor. onViewCreated registers the
 * receiver on the host activity before building the list, and onDestroy unregisters it.
 */
package com.welmerex.kcool.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.welmerex.kcool.R;
import com.welmerex.kcool.view.CTRefreshListView;
import com.welmerex.kcool.view.ReplyListAdapter2;

public class MyTaskFragment extends Fragment {

	private CTRefreshListView mListView2;
	private ReplyListAdapter2 mTaskListAdapter2;
	private Context mContext = getActivity();

	private boolean mIsXJ;	
	private String mZoneID; // 专区id
	private boolean mFlag;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.my_task_activity_layout, null);
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// The receiver is registered before initViews, so a broadcast arriving in between finds a
		// null adapter; the receiver checks for this.
		registerBoradcastReceiver();
		initViews(view);
	}

	public void setData(String zoneID,boolean flag,boolean isxj){
		this.mZoneID=zoneID;
		this.mFlag = flag;
		this.mIsXJ = isxj;
	}

	private void registerBoradcastReceiver(){  
        IntentFilter myIntentFilter = new IntentFilter();  
        myIntentFilter.addAction("BROASTCAST_REFRESH_TASKLIST");
        //注册广播       
        getActivity().registerReceiver(mBroadcastReceiver, myIntentFilter); 
	}
	
	@Override
	public void onDestroy() {
		// Setting the field to null after unregistering means a repeated onDestroy will not
		// unregister it twice.
		if(mBroadcastReceiver != null){
			getActivity().unregisterReceiver(mBroadcastReceiver);
			mBroadcastReceiver = null;
		}
		super.onDestroy();
	}
	
    private void initViews(View view) {
		
		mListView2 = (CTRefreshListView) view.findViewById(R.id.kcool_tasklist2);
    	mTaskListAdapter2 = new ReplyListAdapter2(view.getContext(),mListView2,mZoneID);
    	mListView2.setAdapter(mTaskListAdapter2);
    	// Cached local data is loaded into the adapter before the refresh starts.
    	mTaskListAdapter2.initLocalCacheDate();
    	mTaskListAdapter2.startRefresh();
    	
		mListView2.setVisibility(View.VISIBLE);

	}
    
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if("BROASTCAST_REFRESH_TASKLIST".equalsIgnoreCase(action)){
				// The adapter is null until initViews has run, and a broadcast in that window is
				// ignored.
				if(mTaskListAdapter2!=null){
					mTaskListAdapter2.startRefresh();
				}
			}
		}
    	
    };

	@Override
	public void onStart() {
		super.onStart();
	}

}
