/*
 * Shows a paged list of friend-request messages and lets the user accept or refuse each pending
 * one. LoadInfo sends a ReqFindMessageList built from pageNum and pageSize on an HttpThread, and
 * the reply comes back to mHandler on the main thread. A header pull resets pageNum to 1 and a
 * footer pull increments it. Accept and refuse go through process, which sends a
 * ReqProcessingToMeApplyEvent to the same handler. On success that reply updates the clicked
 * item's type, and it sends MESSAGE_RECEIVED_ACTION, whose receiver reloads page 1; addFlag keeps
 * this to one request at a time.
 */
package com.welmerex.kcool.activity.newscenter;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.welmerex.kcool.R;
import com.welmerex.kcool.activity.MyBaseActivity2;
import com.welmerex.kcool.activity.WMActivity;
import com.welmerex.kcool.http.HttpThread;
import com.welmerex.kcool.http.event.ReqFindMessageList;
import com.welmerex.kcool.http.event.ReqKCoolEvent;
import com.welmerex.kcool.http.event.ReqProcessingToMeApplyEvent;
import com.welmerex.kcool.http.event.RspFindMessageList;
import com.welmerex.kcool.http.event.RspProcessingToMeApplyEvent;
import com.welmerex.kcool.model.FriendMsgInfo;
import com.welmerex.kcool.util.ActivityUtil;
import com.welmerex.kcool.view.CTRefreshListView;

import java.util.ArrayList;
import java.util.List;

public class NewsCenterListActivity extends MyBaseActivity2 implements CTRefreshListView.OnHeaderRefreshListener, CTRefreshListView.OnFooterRefreshListener {
	private Context context = this;
	private CTRefreshListView gridview;
    private NewsCenterListAdapter adapter;
    private AlertDialog mLoadingDialog;
    /**
     * Page numbers start at 1; when a later page fails, the handler steps this back so the next
     * footer pull asks for the same page again.
     */
    private int pageNum = 1;
    private int pageSize = 16;
    /**
     * The same list object is held by the adapter, but a page-1 reply swaps in the response's
     * list, so the handler must pass the new list to adapter.setData.
     */
    List<FriendMsgInfo> friendMsgInfos;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.kcool_layout_activity_public_cooperation);
		setLeftBtnText("消息中心");
		setIsbtFunVisibility(View.GONE);
		// The receiver is registered before initView starts the first load, and onDestroy
		// unregisters it.
		registerBoradcastReceiver();
		initView();
	}
	@Override
	public void onDestroy() {
		try {
			// Any error from unregistering is swallowed, so super.onDestroy still runs.
			if(mBroadcastReceiver!=null)
			{
				unregisterReceiver(mBroadcastReceiver);  
			}
		} catch (Exception e) {
		}
	    super.onDestroy();
	};
	/**
	 * Any MESSAGE_RECEIVED_ACTION broadcast reloads page 1 without the loading dialog.
	 * This activity sends that action itself after a request is processed, so its own list is
	 * reloaded too.
	 */
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		/**
		 * 收到推送过来的通知去跟新界面
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			intent.getAction();
			if ("MESSAGE_RECEIVED_ACTION".equals(intent.getAction())) {
				System.out.println("[Cooperation_MSG] 接收到推送下来的通知: " + intent.getAction());
				if( intent != null ){
					pageNum = 1;
					LoadInfo(false);
				}
			}
		}
	};

	private void registerBoradcastReceiver() {
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("MESSAGE_RECEIVED_ACTION");
		// 注册广播
		registerReceiver(mBroadcastReceiver, myIntentFilter);
	}
	
	private void initView() {
		friendMsgInfos = new ArrayList<FriendMsgInfo>();
		gridview = (CTRefreshListView) findViewById(R.id.gridview);
		gridview.setDivider(null);
        gridview.setDividerHeight(0);
		adapter = new NewsCenterListAdapter(context, friendMsgInfos, new NewsCenterListAdapter.AddFriendListener() {

            @Override
            public void onRefuse(String id, int position,String msgId) {
            	// 拒绝
            	process(id,"N",msgId);

            	// The reply to process is handled later on the main thread, after this callback
            	// has returned, so these fields are already set when the handler uses them to find
            	// the row.
            	isAgreed = false;
            	mposition = position;
            	targetId = id;
            }

            @Override
            public void onAdd(String id, int position,String msgId) {
            	// 同意
            	process(id,"Y",msgId);
            	isAgreed = true;
            	mposition = position;
            	targetId = id;
            }
        });
        gridview.setAdapter(adapter);
        gridview.setOnFooterRefreshListener(this);
        gridview.setOnHeaderRefreshListener(this);
        LoadInfo(true);
	}
	/**
	 * Only the first load passes true and shows the loading dialog; refresh pulls and the
	 * broadcast reload pass false.
	 */
	private void LoadInfo(boolean ischaoceng) {
		if (!ActivityUtil.isNetworkAvailable(context)) {
			if (mLoadingDialog != null) {
				mLoadingDialog.dismiss();
			}
			Toast.makeText(context, "网络异常，请检查网络", Toast.LENGTH_LONG)
					.show();
			gridview.onHeaderRefreshComplete();
			gridview.onHeaderRefreshComplete();
		}
		if (ischaoceng) {
			if (mLoadingDialog == null) {
				// The dialog is created once and then reused; process shows it only if it already
				// exists.
				mLoadingDialog = WMActivity.ShowDialog(context);
			} else {
				mLoadingDialog.show();
			}
		}
		
		// Page size and number are sent as strings; after the first load and three footer pulls
		// this sends ("16", "4").
		ReqFindMessageList mEvent = new ReqFindMessageList(pageSize+"", pageNum+"");
		
		HttpThread httpThread = new HttpThread(mHandler, mEvent, context);
		httpThread.start();
	}	
	
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The dialog is dismissed for a reply of either request type, unless the activity is
			// finishing.
			if (mLoadingDialog != null && !isFinishing()) {
				mLoadingDialog.dismiss();
			}
			switch (msg.what) {
			case ReqKCoolEvent.REQ_findMessageList:
				if (msg.obj != null
						&& msg.obj instanceof RspFindMessageList) {
					RspFindMessageList rsp = (RspFindMessageList) msg.obj;
					if (rsp != null && rsp.isValidResult()) {
						// Page 1 replaces the list with the response's list, and later pages
						// append to it. The adapter is only handed a non-null list.
						if (pageNum == 1) {
							friendMsgInfos = rsp.getMESSAGELIST();
						} else {
							friendMsgInfos.addAll(rsp.getMESSAGELIST());
						}
						if (friendMsgInfos != null) {
							adapter.setData(friendMsgInfos);
						}
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					} else if (pageNum > 1) {
						pageNum--;
					}
				} else if (pageNum > 1) {
					pageNum--;
				}
				// The list's refresh state is ended whatever the outcome of the list request.
				gridview.onRefreshComplete();
				break;
				
			case ReqKCoolEvent.REQ_processingToMeApply_EVENT:
				if (msg.obj != null
						&& msg.obj instanceof RspProcessingToMeApplyEvent) {
					RspProcessingToMeApplyEvent rsp = (RspProcessingToMeApplyEvent) msg.obj;
					// The return code is compared case-insensitively with "success"; any other
					// code shows the failure toast.
					if (rsp != null && "success".equalsIgnoreCase(rsp.getReturnCode())) {
						if(isAgreed)
						{
							// 待处理->已添加
							if(!TextUtils.isEmpty(targetId)&&targetId.equalsIgnoreCase(friendMsgInfos.get(mposition).TARGET_ID)&&friendMsgInfos.get(mposition).type==21)
							{
								friendMsgInfos.get(mposition).type = 22;
							}
						}
						else
						{
							// 待处理->拒绝
							if(!TextUtils.isEmpty(targetId)&&targetId.equalsIgnoreCase(friendMsgInfos.get(mposition).TARGET_ID)&&friendMsgInfos.get(mposition).type==21)
							{
								friendMsgInfos.get(mposition).type = 23;
							}
						}
						if(adapter!=null)
							adapter.notifyDataSetChanged();
						// This broadcast reaches this activity's own receiver, which reloads page
						// 1 from the server.
						Intent intent = new Intent();   
		        		intent.setAction("MESSAGE_RECEIVED_ACTION");
		        		sendBroadcast(intent);
		        		Toast.makeText(context, "操作成功", Toast.LENGTH_SHORT).show();
					}
					else
					{
						Toast.makeText(context, "操作失败", Toast.LENGTH_SHORT).show();
					}
				}
				// The flag is cleared for every reply of this type, successful or not, so the next
				// accept or refuse can be sent.
				addFlag = false;
				break;
			}
		}
	};
	@Override
	public void OnFooterRefresh() {
		// The next page is loaded, and the handler appends it to the current list.
		pageNum++;
		LoadInfo(false);
	}

	@Override
	public void OnHeaderRefresh() {
		// Page 1 is loaded again, and the handler replaces the whole list with it.
		pageNum = 1;
		LoadInfo(false);
	}

	private String targetId;
	private boolean addFlag = false;
    private boolean isAgreed = false;
    private int mposition = 0;
    /**
     * While a request is still in flight, addFlag makes further calls do nothing. The flag
     * argument is "Y" for accept and "N" for refuse.
     */
    private void process(String targetId, String flag,String msgId) {
    	if(!addFlag)
    	{
	    	addFlag = true;
	    	if(mLoadingDialog!=null)
	    		mLoadingDialog.show();
        	ReqProcessingToMeApplyEvent mEvent = new ReqProcessingToMeApplyEvent(targetId, flag,msgId);
        	HttpThread httpThread = new HttpThread(mHandler, mEvent, context);
    		httpThread.start();
    	}
    }
}
