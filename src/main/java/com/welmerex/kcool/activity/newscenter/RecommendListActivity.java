/*
 * Shows a paged recommendation list under a header that holds an image banner and a row of module
 * tiles. onCreate builds the views and starts the first request. LoadInfo starts an HttpThread for
 * the current pageNum, and mHandler processes the REQ_findRecommendList result on the main thread.
 * Pulling down resets pageNum to 1 and reloads everything, while pulling up advances pageNum and
 * appends, and a failed response rolls the page back. Page-1 results also rebuild the banner and
 * tiles from the response's image list and AppPageAuth flags, and a push broadcast reloads the
 * current page without a dialog.
 */
package com.welmerex.kcool.activity.newscenter;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welmerex.kcool.R;
import com.welmerex.kcool.activity.KMProductManagementList;
import com.welmerex.kcool.activity.MyBaseActivity2;
import com.welmerex.kcool.activity.WMActivity;
import com.welmerex.kcool.activity.WSXTNormalPmActivity;
import com.welmerex.kcool.bank.BanlActivity;
import com.welmerex.kcool.dm.inspection.WSInspectionMainActivity;
import com.welmerex.kcool.http.HttpThread;
import com.welmerex.kcool.http.event.ReqFindRecommendList;
import com.welmerex.kcool.http.event.ReqKCoolEvent;
import com.welmerex.kcool.http.event.RspFindRecommendList;
import com.welmerex.kcool.model.AppPageAuth;
import com.welmerex.kcool.model.KnoInfo;
import com.welmerex.kcool.util.ActivityUtil;
import com.welmerex.kcool.view.CTRefreshListView;
import com.welmerex.kcool.view.bannerview.CBViewHolderCreator;
import com.welmerex.kcool.view.bannerview.ConvenientBanner;
import com.welmerex.kcool.view.bannerview.NetworkImageHolderView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class RecommendListActivity extends MyBaseActivity2 implements CTRefreshListView.OnHeaderRefreshListener,CTRefreshListView.OnFooterRefreshListener{

	/**
	 * Filled by loadBanner from the response's IMGLIST on each page-1 result.
	 */
	private ConvenientBanner<KnoInfo> convenientBanner = null;
	 
	private Context context = RecommendListActivity.this;

	private AlertDialog mLoadingDialog;
	
	/**
	 * Backing list for the adapter. Page 1 replaces it with the response's own list object, and
	 * later pages are appended to that object.
	 */
	List<KnoInfo> friendMsgInfos;
	
	private RecommendAdapter adapter;
	
	/**
	 * 1-based page counter sent with each request. OnFooterRefresh increments it before loading,
	 * and mHandler decrements it when a later page fails: 2 becomes 3 on pull-up and goes back to
	 * 2 on a bad response.
	 */
	private int pageNum = 1;
	
	/**
	 * Rows requested per page. Both counters are sent to the request as strings.
	 */
	private int pageSize = 16;
	
	private CTRefreshListView gridview;
	
	/**
	 * Milliseconds between automatic banner page turns.
	 */
	private final int autoTurningTime = 5000;
	
	private LinearLayout module_layout;

	/**
	 * Tiles keyed by their display title, so addView can update an existing tile instead of
	 * inflating a duplicate when page 1 is reloaded.
	 */
	private HashMap<String, View> moduleMaps = new HashMap<String, View>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.kcool_layout_activity_public_cooperation);
		setLeftBtnText("推荐");
		setIsbtFunVisibility(8);
		initView();
	}
	
	
	@Override
	public void onDestroy() {
		// unregisterReceiver throws if the receiver is not registered. The empty catch absorbs
		// that so super.onDestroy still runs.
		try {
			if (mBroadcastReceiver != null) {
				unregisterReceiver(mBroadcastReceiver);
			}
		} catch (Exception e) {
		}
		super.onDestroy();
	}
	
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Only this action string triggers work. The reload passes false, so no dialog
			// appears, and it refetches whatever pageNum currently holds.
			if ("MESSAGE_RECEIVED_ACTION".equals(intent.getAction())) {
					System.out.println("[Cooperation_MSG] 接收到推送下来的通知: " + intent.getAction());
				if (intent != null) {
					LoadInfo(false);
				}
			}
		}
	};
	
	/**
	 * The banner header is inflated on its own and added as a list header, so the banner and tiles
	 * scroll with the rows. The first load shows the dialog.
	 */
	private void initView(){
		 View bannerHeadview = LayoutInflater.from(this).inflate(
				 R.layout.banner_header_layout, null);
		 convenientBanner = (ConvenientBanner<KnoInfo>)bannerHeadview.findViewById(R.id.convenient_banner);
		 
		 module_layout = (LinearLayout) bannerHeadview.findViewById(R.id.module_layout);
		 
		 friendMsgInfos = new ArrayList<KnoInfo>();
		 
		 gridview = (CTRefreshListView)findViewById(R.id.gridview);
		 gridview.addHeaderView(bannerHeadview);
		 
		 adapter = new RecommendAdapter(context, friendMsgInfos);
		 gridview.setDivider(null);
		 gridview.setDividerHeight(0);
		 gridview.setAdapter(adapter);
		 gridview.setOnFooterRefreshListener(this);
		 gridview.setOnHeaderRefreshListener(this);
		 LoadInfo(true);
	}
	
	/***********************************首页滚动图*********************************/
	private void loadBanner(List<KnoInfo> paths){
    	// Every banner page gets a NetworkImageHolderView. One image stays still without dots, two
    	// or more loop with the two-state indicator, and a null or empty list sets neither.
    	convenientBanner.setPages(new CBViewHolderCreator<NetworkImageHolderView>() {
            @Override
            public NetworkImageHolderView createHolder() {
                return new NetworkImageHolderView();
            }
        }, paths);
        //设置两个点图片作为翻页指示器,不设置则没有指示器,可以根据自己需求自己换图片
    	if(paths!=null && paths.size()==1){
    		convenientBanner.setCanLoop(false);
    	}else if(paths!=null && paths.size() >1){
    		convenientBanner.setCanLoop(true);
			convenientBanner.setPageIndicator(new int[] { R.drawable.ic_page_indicator, R.drawable.ic_page_indicator_focused });	
    	}
    	startTurning();
	}
	
	//开始自动翻页
	public void startTurning() {
		// Turning starts only once the banner holds data, so a call before loadBanner does
		// nothing.
		if (convenientBanner != null && convenientBanner.getDatas() != null) {
			convenientBanner.startTurning(autoTurningTime);
		}
	}

	//停止自动翻页
	public void stopTurning() {
		if (convenientBanner!= null && convenientBanner.getDatas() != null) {
			convenientBanner.stopTurning();
		}
	}

	/**
	 * 加载推荐列表数据
	 * 
	 */
	private void LoadInfo(boolean showDlg) {
				
		// Without network, the dialog is dismissed, a toast is shown and the header refresh is
		// ended, but execution continues to the request below.
		if (!ActivityUtil.isNetworkAvailable(context)) {
			if (mLoadingDialog != null) {
				mLoadingDialog.dismiss();
			}
			Toast.makeText(context,
					"网络异常，请检查网络", Toast.LENGTH_LONG)
			.show();
			gridview.onHeaderRefreshComplete();
			gridview.onHeaderRefreshComplete();
		} 
		// The dialog is created on the first call that asks for it and reused afterwards.
		if (showDlg) {
			if (mLoadingDialog == null) {
				mLoadingDialog = WMActivity.ShowDialog(context);
			} else {
				mLoadingDialog.show();
			}
		}
		// mHandler is handed to the HttpThread, and its handleMessage processes the
		// REQ_findRecommendList result.
		ReqFindRecommendList mEvent = new ReqFindRecommendList(pageNum + "", pageSize + "");
		HttpThread httpThread = new HttpThread(mHandler, mEvent, context);
		httpThread.start();
	}
				
	@Override
	public void OnFooterRefresh() {
		// The counter advances before loading so the request asks for the next page. mHandler
		// undoes this on failure.
		pageNum++;
		LoadInfo(false);
	}

	@Override
	public void OnHeaderRefresh() {
		// Resetting to 1 makes mHandler replace the list and rebuild the banner and tiles instead
		// of appending.
		pageNum = 1;
		LoadInfo(false);
	}
	
	//处理事件
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Every message closes the loading dialog first, except while the activity is
			// finishing.
			if(mLoadingDialog != null && !RecommendListActivity.this.isFinishing()){
				mLoadingDialog.dismiss();
			}
			switch (msg.what) {

			case ReqKCoolEvent.REQ_findRecommendList:
				if (msg.obj != null && msg.obj instanceof RspFindRecommendList) {
					RspFindRecommendList rsp = (RspFindRecommendList) msg.obj;
					if (rsp != null && rsp.isValidResult()) {
						 // On page 1 the adapter's list is swapped out and the header is rebuilt.
						 // Later pages are appended to the existing list.
						 if(pageNum == 1){
							 friendMsgInfos = rsp.getSYSRECOMMENDLISTLIST();
							 loadBanner(rsp.IMGLIST);
							 initModule(rsp.appPageAuth);
						 }else{
							 friendMsgInfos.addAll(rsp.getSYSRECOMMENDLISTLIST());
						 }
						 
						// The adapter receives the list only when it has rows, but
						// notifyDataSetChanged runs on every valid response.
						if(friendMsgInfos!=null && friendMsgInfos.size() > 0){
							adapter.setData(friendMsgInfos);
						}
						if(adapter != null){ 
							adapter.notifyDataSetChanged();
						}
					} else if (pageNum > 1) {
						// Rolls back a pull-up increment so the next pull-up retries the same
						// page. Page 1 is never decremented.
						pageNum--;
					}
				} else if (pageNum > 1) {
					pageNum--;
				}
				
				// Ends the list's refresh state for this response, whether it succeeded or failed.
				gridview.onRefreshComplete();
				break;
			}
		}
	};
		
	/**
	 * 初始化模块
	 */
	private void initModule(AppPageAuth auth) {
		//协作空间
		addView("协作空间", R.drawable.cooperation_help, isOne(auth.PMUNREAD), new View.OnClickListener() {

			// The collaboration-space tile is always added. Its red dot follows PMUNREAD, and a
			// tap opens WSXTNormalPmActivity with its title.
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(v.getContext(), WSXTNormalPmActivity.class);
				intent.putExtra("title", "协作空间");
				RecommendListActivity.this.startActivity(intent);
			}
		});
		
		//巡检协作
		if (isOne(auth.XJAUTH)) {
			// Gated tiles appear only when their AUTH flag is exactly "1". This one starts
			// WSInspectionMainActivity with request code 6.
			addView("巡检协作", R.drawable.inspection, isOne(auth.XJUNREAD), new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(v.getContext(), WSInspectionMainActivity.class);
					RecommendListActivity.this
							.startActivityForResult(intent, 6);
				}
			});
		}
		//项目协作
		if (isOne(auth.XMAUTH)) {
			// Opens the same activity as the collaboration space, but with its own title and type
			// 1.
			addView("项目协作", R.drawable.homes_project, isOne(auth.XMUNREAD), new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(v.getContext(), WSXTNormalPmActivity.class);
					intent.putExtra("title", "项目协作");
					intent.putExtra("type", 1);
					RecommendListActivity.this.startActivity(intent);
				}
			});
		}
		//网点协作
		if (isOne(auth.BANKAUTH)) {
			// This tile never shows a red dot. Its listener captures auth and passes BANKPMID to
			// BanlActivity when tapped.
			addView("网点协作", R.drawable.network_selector, false, new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(v.getContext(), BanlActivity.class);
					intent.putExtra("data_tag_discuss_id", auth.BANKPMID);// 网点沟通的话题id
					RecommendListActivity.this.startActivity(intent);
				}
			});


		}
		//产品协作
		if (isOne(auth.CPAUTH)) {
			// Starts KMProductManagementList with request code 7.
			addView("产品协作", R.drawable.homes_product, isOne(auth.CPUNREAD), new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(v.getContext(), KMProductManagementList.class);
					RecommendListActivity.this
							.startActivityForResult(intent, 7);
				}
			});
		}
		
		
		// A size of 1 means no gated tile has ever been added, so the lone tile shows PMNAME in
		// its bottom label. The map keeps tiles from earlier loads, and they count toward this
		// size.
		if(moduleMaps.size() == 1){
			View view = moduleMaps.get("协作空间");
			FrameLayout bottom_layout = (FrameLayout) view.findViewById(R.id.bottom_layout);
			TextView bottom_tv = (TextView) view.findViewById(R.id.bottom_tv);
			bottom_tv.setText(auth.PMNAME);
			bottom_layout.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Looks up the tile by key and inflates it only the first time. Text, icon, red dot and click
	 * listener are set on every call, so a reload refreshes an existing tile in place.
	 */
	private void addView(String key,int resId,boolean isShowRed,View.OnClickListener listener){
		LinearLayout layout = null;
		if(moduleMaps.containsKey(key)){
			layout = (LinearLayout) moduleMaps.get(key);
		}else{
			layout = (LinearLayout) LayoutInflater.from(this).inflate(
					R.layout.homepage_module_layout_item, null);
		}
		
		ImageView module_img = (ImageView) layout.findViewById(R.id.module_img);
		ImageView messapge_red_point = (ImageView) layout.findViewById(R.id.messapge_red_point);
		TextView module_name = (TextView) layout.findViewById(R.id.module_name);
		LinearLayout image_header_layout = (LinearLayout) layout.findViewById(R.id.image_header_layout);
		module_name.setText(key);
		module_img.setImageResource(resId);
		if(isShowRed){
			messapge_red_point.setVisibility(View.VISIBLE);
		}else{
			messapge_red_point.setVisibility(View.GONE);
		}
		
		image_header_layout.setOnClickListener(listener);
		if(!moduleMaps.containsKey(key)){
			// A width of 0 with weight 1 makes every tile share the row equally. For example,
			// three tiles each take a third.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.FILL_PARENT,1);
			module_layout.addView(layout,params);
			moduleMaps.put(key, layout);
		}
	}
	
	/**
	 * Returns true only for the exact string "1". Null, empty, "0" and any other value all give
	 * false.
	 */
	private boolean isOne(String str) {
		if (!TextUtils.isEmpty(str) && !str.equals("0") && str.equals("1")) {
			return true;
		}
		return false;
	}
	 
}
