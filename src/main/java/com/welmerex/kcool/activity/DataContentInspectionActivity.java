/*
 * Shows a zone's inspection tasks as an expandable tree, first from the last response cached in
 * preferences and then from the network. Each task row can open its standard, submit a "normal"
 * grade directly, or open a message dialog to report an abnormal case with images. The same flow
 * handles achievement rows, which open input or summary screens instead. The tree, the adapter,
 * the list field and the current-popup field are shared by the broadcast receiver, the tree
 * adapter and the main-thread handler that receives every HTTP response. Per-task "score records"
 * kept in SharedPreferences decide which titles turn grey, and these records expire either by
 * calendar day or two hours after a zone-wide start time. Broadcasts from other screens trigger
 * score updates, date resets and list reloads.
 */
package com.welmerex.kcool.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.welmerex.kcool.R;
import com.welmerex.kcool.bank.BanlActivity;
import com.welmerex.kcool.bank.InputAchievement;
import com.welmerex.kcool.http.HttpThread;
import com.welmerex.kcool.http.event.ReqFindXjTaskListEvent;
import com.welmerex.kcool.http.event.ReqKCoolEvent;
import com.welmerex.kcool.http.event.ReqReplyDisEvent;
import com.welmerex.kcool.http.event.RspPostCommentEvent;
import com.welmerex.kcool.http.event.RspSavePmUserLeaveTime;
import com.welmerex.kcool.http.event.RspUploadFileEvent;
import com.welmerex.kcool.http.event.RsqFindXjTaskListEvent;
import com.welmerex.kcool.model.TaskInfo;
import com.welmerex.kcool.tree.Node;
import com.welmerex.kcool.tree.TreeHelper;
import com.welmerex.kcool.tree.TreeListViewAdapter;
import com.welmerex.kcool.util.ActivityUtil;
import com.welmerex.kcool.util.Global;
import com.welmerex.kcool.view.CustomListView;
import com.welmerex.kcool.view.wheel.widget.KcoolSendMsgDialog;
import com.welmerex.kcool.view.wheel.widget.ScorePopupwindow;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DataContentInspectionActivity extends MyBaseActivity2 {

	/**
	 * Filled from intent extras in initData, which replaces these defaults with whatever
	 * getStringExtra returns.
	 */
	private String mZoneID="",mZoneName="";
	private CustomListView mListView;
	private AlertDialog mLoadingDialog;
	private TextView mNotDataTextView;
	private ScorePopupwindow mScorePopupwindow;
	/**
	 * Plain main-thread handler used only for the delayed reload after a date-change broadcast;
	 * responses go to mHandler instead.
	 */
	private Handler handler = new Handler();
	private InspectionThreeScrollHolder mAdapter;
	private ArrayList<TaskInfo> list=new ArrayList<TaskInfo>();
	private View mLoadView;
	private LinearLayout mPromptLayout;
	private TextView mPromptName;
	/**
	 * Holds the popup that started the latest reply request, or null when the request came from
	 * submitGrade; mHandler picks its branch for reply responses from this value.
	 */
	private Object mPopupWindow;
	private KcoolSendMsgDialog mKcoolSendMsgPopupwindow;
	private String mXjlx="";
	private String mGroupID;
	/**
	 * Time the page was opened; the two-hour expiry of type "4" score records is measured from
	 * here, not from the current time.
	 */
	private long longTime=0;
	private String mSHOPID;
	private SharedPreferences mSharedferencse;
	/**
	 * Reference time for the calendar-day check in updateDate.
	 */
	private long mPastTimes;
	/**
	 * SharedPreferences file holding score-record entries and the per-zone "CURRENT_TIME" value.
	 */
	public static final String SHAREDNAME="TASKE_SCORE";
	/**
	 * Key prefix for score records; full key is this plus zone id, user id and task id.
	 */
	public static final String RECORD="Record";
	/**
	 * Broadcast actions handled by mDelImgReceiver; other screens send them to refresh this one.
	 */
	public static final String UPDATE_LIST = "UPDATE_WSInspectionActivity";
     public static final String UPDATE_DATE="update_date";
     public static final String UPDATE_SCORE_VIEW="update_score_view";
     public static final String UPDATE_SCORE_LOCA="update_score_loca";
     public static final String  UPDATE_STATUS_N="update_status_n";
    public static final int LIVE_STATE_ONE = 1;
    public static final int LIVE_STATE_TWO = 2;
    public static final int LIVE_STATE_THREE = 3;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// These are static flags on TreeHelper, so they are set before any adapter is built here
		// and stay set for later tree users as well.
		TreeHelper.IS_EXPAND = false;
		TreeHelper.IS_SHOW_NODEICON = false;
		longTime=System.currentTimeMillis();
		setContentView(R.layout.activity_data_content_inspection);
		setTitleVisibility(View.GONE);
		initView();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("GALLERY_RECEIVED_ACTION");
		intentFilter.addAction(UPDATE_DATE);
		intentFilter.addAction(UPDATE_LIST);
		intentFilter.addAction(UPDATE_SCORE_VIEW);
		intentFilter.addAction(UPDATE_SCORE_LOCA);
		intentFilter.addAction(UPDATE_STATUS_N);
		// Registered here and unregistered in onDestroy, so the receiver lives exactly as long as
		// the activity.
		registerReceiver(mDelImgReceiver, intentFilter);
		// Must be ready before initData, because rows rendered from the cached list call
		// getScoreRecord, which reads this file.
		mSharedferencse=getSharedPreferences(SHAREDNAME, MODE_PRIVATE);
		mPastTimes=System.currentTimeMillis();
		initData();
	}

	
	/**
	 * Skipped for type "4", whose records expire by the two-hour rule instead. If mPastTimes is no
	 * longer today (for example it was set at 23:50 and now it is 00:10), it moves to now;
	 * redrawing makes each row call getScoreRecord again, which drops records from an earlier day.
	 */
	protected void updateDate() {//日期变化后重置时间并刷新列表
		if(!mXjlx.equals("4")){
			Date date=new Date(mPastTimes);
			if(!getDayReord(date)){
				mPastTimes=System.currentTimeMillis();
			}
			if (list != null && list.size() > 0 && mAdapter != null) {
				mAdapter.notifyDataSetChanged();
			}
		}
	}
	

	private void initView() {
		mListView = (CustomListView) findViewById(R.id.main_layout);
		mLoadView = findViewById(R.id.load_view);
		mNotDataTextView = (TextView) findViewById(R.id.not_data_tv);
		mPromptLayout = (LinearLayout) findViewById(R.id.prompt_layout);
		mPromptName = (TextView) findViewById(R.id.prompt_name);
		
        // The prompt layout is stretched to full screen height and then hidden;
        // showSendMsgPopWindow hands it to the dialog and writes the task name into it.
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mPromptLayout.getLayoutParams();  
        lp.height = ActivityUtil.getScreenHeight(this); 
        mPromptLayout.setLayoutParams(lp); 
        
        mPromptLayout.setVisibility(View.GONE);
        mListView.hiddenMore();
		
		// Pull-to-refresh reloads from the network without asking for the leave-time save that the
		// first load requests.
		mListView.setonRefreshListener(new CustomListView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				startFindXjTask(false);
			}
		});
	}
	
	/**
	 * Runs on create and again one second after a date-change broadcast; each run reloads the
	 * cache and then the network list.
	 */
	private void initData() {
		Intent data = getIntent();
		if (data != null) {
			mZoneID = data.getStringExtra("data_tag_discuss_id");
			mSHOPID=data.getStringExtra("SHOPID");
			mGroupID=data.getStringExtra("data_tag_group_id");
			mXjlx=data.getStringExtra("INSPECTION_TYPE");
			mZoneName = data.getStringExtra("data_tag_discuss_name");
		}
		startLoad();
	}
	private void notData(){
		mLoadView.setVisibility(View.GONE);
		mNotDataTextView.setVisibility(View.VISIBLE);
	}

	/**
	 * Sends a reply of type "6" with grade "1" and last flag "N" for the task. A missing network
	 * only shows a toast, and the loading dialog is created once and reused.
	 */
	public void  submitGrade(TaskInfo info){
		if(info!=null){
			if(!ActivityUtil.isNetworkAvailable(this)){
				Toast.makeText(getApplicationContext(), "网络异常，请检查网络", Toast.LENGTH_LONG).show();
			}else{
				if(mLoadingDialog==null){
					mLoadingDialog = ActivityUtil.ShowDialog(this, "提交中…");
				}else{
					mLoadingDialog.show();
				}
				String type="6";
				String grade="1";

				String zdqsx="";
				// Clearing the popup makes mHandler treat the response as a direct grade: it marks
				// the task normal and records the score.
				mPopupWindow=null;
				ReqReplyDisEvent reqEvt = new ReqReplyDisEvent(info.mTaskID,mZoneID,"",type,"",
						"",grade,zdqsx,"","N");
				// The task is wrapped in a Node on the request so the response can hand it back
				// through getNode().
				Node node = new Node();
				node.setObj(info);
				reqEvt.setTreeNode(node);
				HttpThread httpThread = new HttpThread(mHandler,reqEvt,this);
				httpThread.start();
			}
		}
	}
	
	/**
	 * The dialog is built once, the first time it is needed, and reconfigured with the current
	 * zone, task and type before each showing. Storing it in mPopupWindow sends the later reply
	 * response to problemDescription.
	 */
	private void showSendMsgPopWindow(TaskInfo info) {

		if(mKcoolSendMsgPopupwindow==null){
			mKcoolSendMsgPopupwindow=new KcoolSendMsgDialog(this, mHandler, true);
		}

		mKcoolSendMsgPopupwindow.setCurrentComType("saveXjTaskComment");
		mKcoolSendMsgPopupwindow.setZoneID(mZoneID);
		mKcoolSendMsgPopupwindow.setZoneName(mZoneName);
		mKcoolSendMsgPopupwindow.setInfo(info);
		mKcoolSendMsgPopupwindow.setPromptLayout(mPromptLayout);
		mKcoolSendMsgPopupwindow.setXjlx(mXjlx);
		mPromptName.setText(info.mTaskName);
		mKcoolSendMsgPopupwindow.showAtLocation(mPromptLayout, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		mPopupWindow=mKcoolSendMsgPopupwindow;
	}
	
	
	/**
	 * Handler for the abnormal-report button of a row; it ends by opening the send-message dialog
	 * for this task.
	 */
	private void isShowDialog(final TaskInfo info) {
		String key=Global.getGlobal(this).getUserId()+"showDialog";
		boolean isShow=false;
		if(isShow){
			AlertDialog.Builder builder=  new AlertDialog.Builder(this).setTitle("温馨提示")
			.setMessage("无异常的项目不需回复\"正常\"等内容，在评分处选择满分提交即可")
			.setNegativeButton("确定", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					showSendMsgPopWindow(info);
				}
			}).setPositiveButton("不再提示", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					mSharedferencse.edit().putBoolean(key, false).commit();
					dialog.dismiss();
					showSendMsgPopWindow(info);
				}
			});
			builder.show();
		}else{
			showSendMsgPopWindow(info);
		}
		
	}
	

	
	/**
	 * Achievement input screen gets the task's BANKPMID under the "PMID" key.
	 */
	private void performanceInput(TaskInfo info) {
		Intent intent=new Intent(this,InputAchievement.class);
		intent.putExtra("PMID", info.BANKPMID);
		startActivity(intent);
		
	}

	/**
	 * The summary screen receives BANKPMID under the "data_tag_discuss_id" key, the same key other
	 * screens use for the zone id.
	 */
	private void performanceSummary(TaskInfo info) {
		Intent intent=new Intent(this,BanlActivity.class);
		intent.putExtra("data_tag_discuss_id", info.BANKPMID);
		startActivity(intent);
		
	}

	/**
	 * Opens the standard screen for one task. Its title is "详情" only for type "4" with no grade,
	 * and "巡检标准" otherwise; zone, group, shop and type are passed on with the task's own fields.
	 */
	private void startTaskContent(TaskInfo info){
		Intent intent = new Intent(this, BankInspectionContent.class);
		intent.putExtra("data_tag_discuss_id",mZoneID);//需要区域id
		if(mXjlx.equals("4")&&TextUtils.isEmpty(info.mGrade)){
			intent.putExtra("data_tag_discuss_name", "详情");
		}else{
			intent.putExtra("data_tag_discuss_name", "巡检标准");
		}
		intent.putExtra("data_tag_discuss_lean_project", 0);
		intent.putExtra("data_tag_discuss_type", 2);
		intent.putExtra("data_tag_item_id", info.mTaskID);
		intent.putExtra("data_tag_discuss_limit", info.mLimit);
		intent.putExtra("XJAUTH",info.XJAUTH);
		intent.putExtra("GRANDE", info.mGrade);
		intent.putExtra("SUBTASKNUM", info.mSubTaskCount);
		intent.putExtra("ISADMIN", info.ISADMIN);
		intent.putExtra("SHOPID", mSHOPID);
		intent.putExtra("data_tag_group_id", mGroupID);
		intent.putExtra("INSPECTION_TYPE",mXjlx);//巡检类型
		startActivity(intent);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(mKcoolSendMsgPopupwindow!=null&&mKcoolSendMsgPopupwindow.isShowing()){
			mKcoolSendMsgPopupwindow.onImageResult(requestCode, resultCode, data);
		}
	}
	
	private BroadcastReceiver mDelImgReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if ("GALLERY_RECEIVED_ACTION".equals(intent
					.getAction())) {
				if (intent != null) {
					// Index of the image removed in the gallery screen; 0 when the extra is
					// absent.
					int mposition = intent.getIntExtra("position", 0);
					if (mKcoolSendMsgPopupwindow != null && mKcoolSendMsgPopupwindow.isShowing()) {
                         mKcoolSendMsgPopupwindow.removeImage(mposition);
                         mKcoolSendMsgPopupwindow.requestInput();						
					}
				}
			}else if(intent.getAction().equals(UPDATE_DATE)){
				// Work runs on mHandler; after the date check the full reload is delayed one
				// second through the second handler.
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						if(!mXjlx.equals("4")){
							updateDate();
						}
						handler.postDelayed(new Runnable() {
							
							@Override
							public void run() {
								initData();
							}
						}, 1000);
					}
				});
				
			}else if(intent.getAction().equals(UPDATE_SCORE_VIEW)){
				// Marks the task as scored now and, if the zone has no "CURRENT_TIME" yet, starts
				// the zone's window.
				String taskid=intent.getStringExtra("TASKID");
				putScoreRecord(taskid);
			}else if(intent.getAction().equals(UPDATE_STATUS_N)){
				// Leave-time status "Y" is sent when another screen broadcasts UPDATE_STATUS_N.
				SavePmUserLeaveTime("Y");
			}else if(intent.getAction().equals(UPDATE_SCORE_LOCA)){
				String taskid=intent.getStringExtra("TASKID");
				String xjcount=intent.getStringExtra("XJCOUNT");
				castuploadLocal(taskid, xjcount);
			}else if(intent.getAction().equals(UPDATE_LIST)){
				startFindXjTask(false);	//更新数据
			}
		}
	};
	
	
	/**
	 * Cached data is shown first for an instant list, then a network request is sent with the flag
	 * that asks for a leave-time save on arrival.
	 */
	public void startLoad(){
		
		initLocalData();
		startFindXjTask(true);	
	}
	
	/**
	 * With no network only a toast is shown and the current list stays. The isLoad flag rides on
	 * the request, and mHandler reads it back from the response to decide whether to save leave
	 * time.
	 */
	private void startFindXjTask(boolean isLoad) {
		if (!ActivityUtil.isNetworkAvailable(DataContentInspectionActivity.this)) {
			Toast.makeText(DataContentInspectionActivity.this, "网络异常，请检查网络", Toast.LENGTH_LONG).show();
		} else {
			ReqFindXjTaskListEvent reqEvt = new ReqFindXjTaskListEvent(mZoneID);
			if(isLoad){
				reqEvt.setLoadSavePmUserLeaveTime(true);
			}
			HttpThread httpThread = new HttpThread(mHandler, reqEvt, DataContentInspectionActivity.this);
			httpThread.start();
		}
	}

	public void initScore(RsqFindXjTaskListEvent rsp){

	}

	/**
	 * Both arguments are ignored; any local score update just reloads the list from the network.
	 */
	public void castuploadLocal(String taskId,String xjcount){
		startFindXjTask(false);	//更新数据
	}
	
	/**
	 * Stores the current millis under the task's record key and redraws the rows; returns whether
	 * the commit succeeded.
	 */
	public boolean putScoreRecord(TaskInfo info){
		String key=RECORD+mZoneID+Global.getGlobal(this).getUserId()+info.mTaskID;
		boolean isput=mSharedferencse.edit().putString(key, String.valueOf(System.currentTimeMillis())).commit();
		if(mAdapter!=null){
			mAdapter.notifyDataSetChanged();
		}
		return isput;
	}
	
	
	/**
	 * Same record as the TaskInfo overload, but it also sets the zone-wide "CURRENT_TIME" once,
	 * only when it is empty, so that time marks the first record in the zone.
	 */
	public void putScoreRecord(String taskId){
		String key=RECORD+mZoneID+Global.getGlobal(this).getUserId()+taskId;
		mSharedferencse.edit().putString(key, String.valueOf(System.currentTimeMillis())).commit();
		String key2="CURRENT_TIME"+mZoneID;
		String value=mSharedferencse.getString(key2, "");
		if(TextUtils.isEmpty(value)){
			mSharedferencse.edit().putString("CURRENT_TIME"+mZoneID, String.valueOf(System.currentTimeMillis())).commit();
		}
		if(mAdapter!=null){
			mAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Tells whether a task's score record is still valid, removing it when it has expired, so this
	 * read also writes. Type "4" uses the zone's "CURRENT_TIME" and the two-hour rule; every other
	 * type needs the record's own time to fall on today.
	 */
	public boolean getScoreRecord(TaskInfo info){
		boolean isRecord=false;
		String key=RECORD+mZoneID+Global.getGlobal(this).getUserId()+info.mTaskID;
		String scoreTime=mSharedferencse.getString(key, "");
		if(!TextUtils.isEmpty(scoreTime)){
			if(mXjlx.equals("4")){
				// A missing "CURRENT_TIME" parses as 0, so the difference from the page-open time
				// is far above two hours and the record is removed.
				long recordTime=Long.parseLong(mSharedferencse.getString("CURRENT_TIME"+mZoneID, "0"));
					if(getDayReord(recordTime)){
						isRecord=true;
					}else{
						mSharedferencse.edit().remove(key).commit();
					}
			}else{
				// The stored value is the millis string written by putScoreRecord, so it parses
				// back to the record time.
				long recordTime=Long.parseLong(mSharedferencse.getString(key, ""));
				Date date=new Date(recordTime);//之前存储的日期
				boolean isDay=getDayReord(date);
				if(isDay){
					isRecord=true;;
				}else{
					mSharedferencse.edit().remove(key).commit();
				}
			}
		}
		return isRecord;
	}

	/**
	 * Compares "yyyy-MM-dd" strings in the default time zone; 23:59 and 00:01 of the next day
	 * differ, while 00:01 and 23:59 of the same day match.
	 */
	private boolean getDayReord(Date date) {//用于判断现在的日期和之前存储的日期是否相同
		SimpleDateFormat format=new SimpleDateFormat("yyyy-MM-dd");
		String data1=format.format(date);
		String data2=format.format(System.currentTimeMillis());
		return data1.equals(data2);
	}
	/**
	 * Valid when the page opened no more than 7,200,000 ms after the given time. Example: start
	 * 10:00, page opened 11:30 gives 1.5 h, so true; opened 12:30 gives 2.5 h, so false. A time
	 * after the page opened gives a negative difference and also counts as valid.
	 */
	private boolean getDayReord(long time) {//用于判断记录时间距页面打开时是否不超过两小时
		long difftime=longTime-time;
		long offsetHours=3600000*2;
		if (!(difftime> offsetHours)) {
			return true;
		}
		return false;
	}

	/**
	 * Shared path for the cached response and the network response. An invalid response leaves the
	 * current list and tree untouched, while a valid empty one switches to the no-data view.
	 */
	private synchronized void taskListSucc(Message msg) {
		RsqFindXjTaskListEvent rsp = (RsqFindXjTaskListEvent) msg.obj;
		if(rsp!=null&&rsp.isValidResult()){
			list.clear();
			list.addAll(rsp.getTaskInfoList());
			if(list.isEmpty()){
				notData();
			}else{
				initScore(rsp);
				initTreeViewData(list);
			}

		}
	}
	/**
	 * 初始化
	 * 
	 * @param list
	 */
	private void initTreeViewData(ArrayList<TaskInfo> list) {
		if (list == null || list.isEmpty()) {
			notData();
		} else {
			initNodeData(list);
		}
	}

	/**
	 * 初始化节点
	 * 
	 * @param list
	 */
	private void initNodeData(ArrayList<TaskInfo> list) {
		// The first data builds the adapter with expand level 20; later data is merged into the
		// existing nodes so expansion state survives a refresh.
		if (list == null || list.isEmpty()) {
			notData();
		} else {
			if (mAdapter == null) {
				try {
					mAdapter = new InspectionThreeScrollHolder(mListView,
							this, list, 20);
					mListView.setAdapter(mAdapter);
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				}
			} else {
				update(list, mAdapter.getAllNodes());
			}
			openScollView(list);
			mAdapter.notifyDataSetChanged();

			mNotDataTextView.setVisibility(View.GONE);
			mListView.setVisibility(View.VISIBLE);

		}

	}

	private void openScollView(ArrayList<TaskInfo> list) {
		for (TaskInfo info : list) {
			boolean isScroll = info.hasChild;
		}
	}

	/**
	 * 更新
	 * 
	 * @param list
	 * @param listNodes
	 */
	private void update(ArrayList<TaskInfo> list, List<Node> listNodes) {
		// Rebuilds the node list in the order of the new task list. A task whose mTaskID matches
		// an old node reuses that node with the new TaskInfo and keeps its isScroll and expansion.
		// A new task gets a fresh Node, linked to any old node whose id equals its pId. Example:
		// old A(id 1), B(pId 1); new A, B, C(pId 1) reuses A and B and adds C under A.
		int len = list.size();
		ArrayList<Node> updateList = new ArrayList<Node>();
		for (int i = 0; i < len; i++) {
			TaskInfo taskInfo = list.get(i);
			Node n = new Node(taskInfo.getId(), taskInfo.getpId(), "");
			n.setObj(taskInfo);
			for (Node node : listNodes) {
				TaskInfo info = (TaskInfo) node.getObj();
				if (n.getpId() == node.getId()) {
					n.setParent(node);
				}
				if (taskInfo.mTaskID.equals(info.mTaskID)) {
					taskInfo.isScroll = info.isScroll;
					node.setObj(taskInfo);
					n = node;
					n.setExpand(node.isExpand());
					break;
				}
			}
			updateList.add(n);
		}
		if (updateList.size() > 0) {
			mAdapter.updateAll(updateList);
		}
	}
	
	/**
	 * Copies XJCount onto the first node whose task has the same mTaskID, so the row shows the new
	 * result without a reload.
	 */
	private void update(TaskInfo info, List<Node> listNodes) {
		int len = listNodes.size();
		for (int i = 0; i < len; i++) {
			Node n=listNodes.get(i);
			TaskInfo info1=(TaskInfo) n.getObj();
			if(info1.mTaskID.equals(info.mTaskID)){
				info1.XJCount=info.XJCount;
				break;
			}
		}
	}


	/**
	 * Once the comment is saved, queued images are uploaded one by one under the returned comment
	 * id; with no images the send finishes at once.
	 */
	private void problemDescription(Message msg) {
		RspPostCommentEvent res=(RspPostCommentEvent) msg.obj;	
		if(res.isSuccess()){
			if(mKcoolSendMsgPopupwindow.getImageLstSize()>0){
				mKcoolSendMsgPopupwindow.initTotalCount();
				mKcoolSendMsgPopupwindow.uploadAttachment(res.getCommentId());
			}else{
				proDescriptionSendSucc();
			}				
		}else{
			onError();
		}
		
	}

	/**
	 * Called for every handler message: it closes this page's loading dialog and the loading
	 * dialog of whichever popup is current.
	 */
	private void dismissDialogAll(){
		if(mLoadingDialog!=null){
			mLoadingDialog.dismiss();
		}
		if((mPopupWindow instanceof ScorePopupwindow)&&mScorePopupwindow!=null){
			if(mScorePopupwindow.getLoadingDialog()!=null){
				mScorePopupwindow.getLoadingDialog().dismiss();
			}
			
		}
		if((mPopupWindow instanceof KcoolSendMsgDialog)&&mKcoolSendMsgPopupwindow!=null){
			if(mKcoolSendMsgPopupwindow.getLoadingDialog()!=null){
				mKcoolSendMsgPopupwindow.getLoadingDialog().dismiss();
			}
		}
	}

	/**
	 * Final step of an abnormal report, reached directly or after the last image upload.
	 */
	private void proDescriptionSendSucc() {
		if(mKcoolSendMsgPopupwindow!=null){
			if(mKcoolSendMsgPopupwindow.getLoadingDialogImg()!=null){
				mKcoolSendMsgPopupwindow.getLoadingDialogImg().dismiss();
			} 
			mKcoolSendMsgPopupwindow.updateScoreRecord();
			mKcoolSendMsgPopupwindow.clears();
			mKcoolSendMsgPopupwindow.dismiss();
		}
		Toast.makeText(getApplicationContext(), "发送成功", Toast.LENGTH_SHORT).show();
	}

	/**
	 * The record goes through a broadcast, so the receiver's putScoreRecord(String) also starts
	 * the zone window, which the TaskInfo overload does not.
	 */
	public void updateScoreRecord(TaskInfo info) {
		Intent intent=new Intent(UPDATE_SCORE_VIEW);
		intent.putExtra("TASKID", info.mTaskID);
		sendBroadcast(intent);	
	} 
	
	
	/**
	 * Tree adapter whose rows carry the task title, result text, expand arrow and action buttons;
	 * it reads the activity's score records and type while binding.
	 */
	public class InspectionThreeScrollHolder extends TreeListViewAdapter<TaskInfo> {

		public InspectionThreeScrollHolder(ListView mTree, Context context,
				List<TaskInfo> datas, int defaultExpandLevel)
				throws IllegalArgumentException, IllegalAccessException {
			super(mTree, context, datas, defaultExpandLevel);
		}

		/**
		 * Binds a recycled row. A task with SUBTASK empty or "0" gets the action buttons and no
		 * arrow; any other task shows its count and an arrow that expands or collapses its
		 * children.
		 */
		@Override
		public View getConvertView(final Node node, final int position,
				View convertView,  ViewGroup parent) {
			final ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(DataContentInspectionActivity.this, R.layout.bank_inspection_tree_noscroll,
						null);
				holder.mTreeTitle = (TextView) convertView
						.findViewById(R.id.inspection_tree_scro_title);
				holder.mTreeFraction = (TextView) convertView
						.findViewById(R.id.inspection_tree_scro_fraction);
				holder.mLinerLayout = (LinearLayout) convertView
						.findViewById(R.id.inspection_liner_scro_layout);
				holder.mItemLinerLayout=(LinearLayout) convertView.findViewById(R.id.item_liner_scro_layout);
				holder.hSView = (LinearLayout) convertView
						.findViewById(R.id.inspection_liner_scro_hsv);
				holder.mTreeScroTv=(TextView) convertView.findViewById(R.id.inspection_tree_scro);
				holder.mTvStandard = (TextView) convertView
						.findViewById(R.id.inspection_standard);
				holder.mTvScore = (TextView) convertView
						.findViewById(R.id.inspection_score);
				holder.mTvDescription = (TextView) convertView
						.findViewById(R.id.inspection_description);
				holder.mSpaceOneTv = (TextView) convertView
						.findViewById(R.id.space_one_tv);
				holder.mTreeCheck = (ImageView) convertView
						.findViewById(R.id.inspection_tree_check);
				holder.mSpace=convertView.findViewById(R.id.space);
				holder.mTreeScroNum=(TextView) convertView.findViewById(R.id.inspection_scro_num);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			final TaskInfo info = (TaskInfo) node.getObj();

			if (info.hasChild) {
				holder.mItemLinerLayout.setVisibility(View.GONE);
			} else {
				holder.mItemLinerLayout.setVisibility(View.VISIBLE);

			}
			// This check runs after the hasChild one, so a task with SUBTASK empty or "0" shows
			// its buttons even when hasChild is true.
			if(TextUtils.isEmpty(info.SUBTASK)||info.SUBTASK.equals("0")){
				holder.mItemLinerLayout.setVisibility(View.VISIBLE);
				initSrocClick(node, holder);
				// Rows are recycled, so the arrow listener from a parent row is cleared here.
				holder.mTreeCheck.setOnClickListener(null);
				holder.mTreeCheck.setVisibility(View.GONE);
				holder.mSpace.setVisibility(View.INVISIBLE);
				holder.mTreeScroNum.setVisibility(View.INVISIBLE);
				
			}else{
				holder.mTreeScroNum.setVisibility(View.VISIBLE);
				if(TextUtils.isEmpty(info.XJNUM)){
					holder.mTreeScroNum.setText("");
				}else{
					holder.mTreeScroNum.setText("("+info.XJNUM+")");
				}
				holder.mSpace.setVisibility(View.GONE);
				holder.mTreeCheck.setVisibility(View.VISIBLE);
				setCheckBtnState(node, holder);
				holder.mTreeCheck.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The base adapter toggles the node at this position; the arrow is then
						// redrawn to match the new state.
						expandOrCollapse(position);
						node.setExpand(node.isExpand());
						setCheckBtnState(node,holder);
					}
				});
			}

			updateView(node, info, holder);
			setClickListener(node, holder);
			showScollTitle(false, holder, info);

			return convertView;
		}

		public void setCheckBtnState(Node node, ViewHolder holder) {
			if (node.isExpand()) {
				holder.mTreeCheck
						.setImageResource(R.drawable.iv_right_tag2);
			} else {
				holder.mTreeCheck
						.setImageResource(R.drawable.iv_right_tag1);
			}
		}

		/**
		 * Sets indentation, title, result text and button labels. The title is red when ZDQS is
		 * "Y"; otherwise it is grey if the score record is valid and black if not, and type "4"
		 * parents may recolor it by their children.
		 */
		public void updateView(Node node, TaskInfo info, ViewHolder holder) {
			if ("Y".equalsIgnoreCase(info.XJAUTH)) {
				holder.mTvDescription.setVisibility(View.VISIBLE);
			} else {
				holder.mTvDescription.setVisibility(View.GONE);
			}
			holder.mSpaceOneTv.setVisibility(View.INVISIBLE);
			// Indentation is one invisible character per tree level; level 2 gives two characters,
			// which push the row content right.
			StringBuffer buff = new StringBuffer("");
			for (int i = 0; i < node.getLevel(); i++) {
				buff.append("空");
			}
			holder.mSpaceOneTv.setText(buff.toString());

			holder.mTreeTitle.setText(info.mTaskName);
			String str=info.XJCount;
			if(TextUtils.isEmpty(info.mGrade)){
				holder.mTreeFraction.setText("");
				holder.mTreeScroTv.setVisibility(View.GONE);
			}else{
				setScore(str, holder, info);
			}
			
		
			if(info.ZDQS.equals("Y")){
				holder.mTreeTitle.setTextColor(Color.RED);
			}else{
				holder.mTreeTitle.setTextColor(Color.BLACK);
				setTreeTitleColor(getScoreRecord(info), holder);
				if(mXjlx.equals("4")){
					parentNodeChangeColor(node,holder);
				}
			}
			holder.mTvScore.setText("正常");
			holder.mTvDescription.setText("异常");
			// Achievement rows turn the standard and score buttons into achievement input and
			// summary and hide the description button.
			if (info.ISACHIEVE.equalsIgnoreCase("Y")) {
				holder.mTvDescription.setVisibility(View.GONE);
				holder.mTvStandard.setText("业绩\n录入");
				holder.mTvScore.setText("业绩\n汇总");
				holder.mTvStandard.setBackgroundColor(Color.rgb(0xff, 0xc0, 0x00));
				holder.mTvStandard.setTextColor(Color.WHITE);
				holder.mTvScore.setBackgroundColor(Color.rgb(0x00, 0xb0, 0xf0));
				holder.mTvStandard.setVisibility(View.VISIBLE);
				holder.mTvScore.setVisibility(View.VISIBLE);
				holder.mTreeFraction.setText("");
			}else{
				if ("Y".equalsIgnoreCase(info.XJAUTH)) {
					holder.mTvDescription.setVisibility(View.VISIBLE);
				}else{
					holder.mTvDescription.setVisibility(View.GONE);
				}
				// Tasks without a grade offer "详情" and "录入" only; graded tasks offer the standard,
				// "正常" and "异常".
				if(TextUtils.isEmpty(info.mGrade)){
					holder.mTvStandard.setText("详情");
					holder.mTvScore.setVisibility(View.GONE);
					holder.mTvDescription.setText("录入");
				}else{
					holder.mTvStandard.setText("巡检\n标准");
					holder.mTvScore.setText("正常");
					holder.mTvDescription.setText("异常");
					holder.mTvScore.setVisibility(View.VISIBLE);
				}
				holder.mTvStandard.setBackgroundColor(Color.rgb(0xdd,0xdd,0xdd));
				holder.mTvStandard.setTextColor(Color.BLACK);
				holder.mTvScore.setBackgroundColor(Color.rgb(0xf9, 0x9d, 0x33));
			}
		}
		/**
		 * Used for type "4": a parent turns grey only when every child has a valid score record.
		 * It then records a score for itself if it has none yet, which also refreshes the adapter. A node with no
		 * children keeps the color set by updateView.
		 */
		private void parentNodeChangeColor(Node node, ViewHolder holder) {
             // Example: 3 children with 2 valid records gives sum 2, so the title stays black.
             // Once the parent is recorded, later passes find its record and skip the write.
             List<Node> mList=node.getChildren();			
             if(mList==null||mList.size()==0){
            	 return;
             }else{
            	 int sum=0;
            	int size=mList.size();
            	for(int i=0;i<size;i++){
            		Node n=mList.get(i);
            		TaskInfo info=(TaskInfo) n.getObj();
            		if(info!=null){
            			boolean isRecorded = getScoreRecord(info);
            			if(isRecorded){
            				sum++;
            			}
            		}
            	}
            	if(sum==size){
            		holder.mTreeTitle.setTextColor(Color.rgb(0xb1, 0xb1, 0xb1));
            		TaskInfo info=(TaskInfo) node.getObj();
            		if(!getScoreRecord(info)){
            			putScoreRecord(info.mTaskID);
            		}
            	}else{
            		holder.mTreeTitle.setTextColor(Color.BLACK);
            	}
             }
		}

		/**
		 * Tapping the row body acts as a tap on the arrow, and only for rows whose arrow is
		 * visible.
		 */
		public void setClickListener(final Node node, final ViewHolder holder) {
			holder.hSView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					TaskInfo info = (TaskInfo) node.getObj();
					
					
					if(holder.mTreeCheck.getVisibility()==View.VISIBLE){
						holder.mTreeCheck.performClick();
					}
					node.setObj(info);
				}
			});
		}

		/**
		 * Separates a tap from a horizontal drag. Movement of more than 10 px either way on
		 * release counts as a drag and only redraws; for example, down at 100 and up at 105 is a
		 * tap that toggles the arrow, while up at 115 is a drag. Only the up event is consumed.
		 */
		public void setTouchListener(final Node node, final ViewHolder holder) {
			holder.hSView.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					int actioin = event.getAction();
					TaskInfo info = (TaskInfo) node.getObj();
					if (actioin == MotionEvent.ACTION_DOWN) {
						holder.downX = (int) event.getX();
						if(holder.mTreeCheck.getVisibility()==View.VISIBLE){
							holder.mLinerLayout.setBackgroundColor(Color.rgb(0xd9, 0xd9, 0xd9));	
						}
					} else if (actioin == MotionEvent.ACTION_UP) {
						holder.mLinerLayout.setBackgroundColor(Color.WHITE);
						int currentX = (int) event.getX();
						if ((holder.downX < currentX - 10)
								|| (holder.downX > currentX + 10)) {
							mAdapter.notifyDataSetChanged();
						} else {
							if(holder.mTreeCheck.getVisibility()==View.VISIBLE){
								holder.mTreeCheck.performClick();
							}
						}
						
						holder.downX = 0;
						node.setObj(info);
						return true;
					}else if(actioin == MotionEvent.ACTION_MOVE){

						if(holder.mTreeCheck.getVisibility()==View.VISIBLE){
							holder.mLinerLayout.setBackgroundColor(Color.rgb(0xd9, 0xd9, 0xd9));	
						}
					}else{
						holder.mLinerLayout.setBackgroundColor(Color.WHITE);
					}

					return false;
				}
			});
		}

		private void showScollTitle(boolean isScroll, ViewHolder holder,
				TaskInfo info) {
			if (isScroll) {
				boolean hasChild = info.hasChild;
			}

		}

		/**
		 * One listener serves all three buttons and tells them apart by view identity. ISACHIEVE
		 * "Y" sends the first two buttons to the achievement screens instead of the standard
		 * screen and the grade submit.
		 */
		private void initSrocClick(final Node node, final ViewHolder holder) {
			View.OnClickListener OnSorcViewListener = new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					TaskInfo ti=(TaskInfo) node.getObj();
					if (v == holder.mTvStandard) {
						if (ti.ISACHIEVE.equalsIgnoreCase("Y")) {
							performanceInput(ti);
						} else {
							startTaskContent(  ti);
						}
					} else if (v == holder.mTvScore) {
						if (ti.ISACHIEVE.equalsIgnoreCase("Y")) {
							performanceSummary(  ti);
						} else {
							submitGrade(ti);
						}
					} else if (v == holder.mTvDescription) {
						isShowDialog(ti);
					}

				}
			};
			holder.mTvStandard.setOnClickListener(OnSorcViewListener);
			holder.mTvScore.setOnClickListener(OnSorcViewListener);
			holder.mTvDescription.setOnClickListener(OnSorcViewListener);

		}
		/**
		 * XJCount decides the text: empty gives a blank orange result, "1" or "1.0" gives grey
		 * "正常", and any other value such as "0" gives red "异常". Parent rows (SUBTASK set and not
		 * "0") are blanked at the end whatever the value.
		 */
		public void setScore(String str,ViewHolder holder,TaskInfo info){
			int size = holder.mTreeScroTv.getContext().getResources().getDimensionPixelSize(R.dimen.rb_table_size);//rb_table_size 默认大小
			holder.mTreeScroTv.setTextSize(size);
			if(TextUtils.isEmpty(str)){			
				holder.mTreeScroTv.setVisibility(View.GONE);
				holder.mTreeFraction.setVisibility(View.VISIBLE);
				holder.mTreeFraction.setText("");
				holder.mTreeFraction.setTextColor(Color.rgb(0xf9, 0x9d, 0x33));
			}else{
				holder.mTreeScroTv.setVisibility(View.GONE);
				holder.mTreeFraction.setVisibility(View.VISIBLE);
				// Removing ".0" lets "1.0" and "1" match the same case.
				if(str.replace(".0", "").equals("1")){
					holder.mTreeFraction.setText("正常");
					holder.mTreeFraction.setTextColor(Color.rgb(0xb1, 0xb1, 0xb1));
				}else{
					holder.mTreeFraction.setText("异常");
					holder.mTreeFraction.setTextColor(Color.RED);
				}
			}
			if(!(TextUtils.isEmpty(info.SUBTASK)||info.SUBTASK.equals("0"))){
				holder.mTreeFraction.setText("");
			}
		}

		public void setTreeTitleColor(boolean isRecorded, ViewHolder holder) {
			if(isRecorded){
				holder.mTreeTitle.setTextColor(Color.rgb(0xb1, 0xb1, 0xb1));
			}else{
				holder.mTreeTitle.setTextColor(Color.BLACK);
			}
			
		}

	
		/**
		 * Per-row view cache stored as the convertView tag; downX keeps the press position between
		 * touch events.
		 */
		class ViewHolder {
			public TextView mTreeTitle, mTreeFraction,mTreeScroTv;
			public int downX = 0;// 按下时的横坐标
			public TextView mTvStandard, mTvScore, mTvDescription;
			public LinearLayout mItemLinerLayout,mLinerLayout,hSView;
			public ImageView mTreeCheck;
			public TextView mSpaceOneTv;
			public View mSpace;
			public TextView mTreeScroNum;
		}
	}
	
	/**
	 * Reads the response XML cached for this zone and user and sends it through taskListSucc, so
	 * cached and network data render the same way. An empty cache does nothing.
	 */
	private void initLocalData(){
		String xjMsgList = ActivityUtil.getPreference(this, Global.wsInspectionMsgList + mZoneID + Global.getGlobal(this).getUserId(), "");
		RsqFindXjTaskListEvent rsp = null;
		if(!TextUtils.isEmpty(xjMsgList)){
			rsp = new RsqFindXjTaskListEvent();
			rsp.parserResponse(xjMsgList);
		}
		if(rsp!=null){
			Message msg = new Message();
			msg.obj = rsp;
			taskListSucc(msg);
		}
	}
	
	private void saveLocalData(Message msg){
		if (msg.obj == null || !(msg.obj instanceof RsqFindXjTaskListEvent)) {
			return;
		}

		RsqFindXjTaskListEvent rsp = (RsqFindXjTaskListEvent) msg.obj;
		// Uses the same key as initLocalData, so each network response replaces the cache read on
		// the next open.
		ActivityUtil.setPreference(this, Global.wsInspectionMsgList + mZoneID+ Global.getGlobal(this).getUserId(), rsp.getXmlMsg());
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mDelImgReceiver != null) {
			unregisterReceiver(mDelImgReceiver);
		}
	}
	/**
	 * Created on the main thread with the activity, so every HTTP response is handled there.
	 * Messages that arrive after finishing are ignored; otherwise dialogs are closed and refresh
	 * indicators stop before dispatch. A failed request only shows a toast.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (!isFinishing()) {
				dismissDialogAll();
				if (mListView != null) {
					mListView.onRefreshComplete("");
					mListView.onHistoryComplete();
				}
				if (msg.arg1 == HttpThread.FAIL_OPERATE) {
					Toast.makeText(DataContentInspectionActivity.this, "操作失败,请检查网络", Toast.LENGTH_SHORT).show();
					
				} else {
					switch (msg.what) {
					case ReqKCoolEvent.REQ_REPLY_DISCUSION_EVENT:

						// Reply responses split by mPopupWindow: null means a direct grade from
						// submitGrade, and a KcoolSendMsgDialog means an abnormal report.
						if(msg.obj==null||! (msg.obj instanceof RspPostCommentEvent)){
							return;
						}
						if(mPopupWindow==null&&!((RspPostCommentEvent) msg.obj).isSuccess()){
							onError();
						}else if(mPopupWindow==null){
							RspPostCommentEvent rs= (RspPostCommentEvent) msg.obj;
							if(rs.getNode()!=null){
								TaskInfo info= (TaskInfo) rs.getNode().getObj();
								if(info!=null){
									// A successful direct grade sets XJCount "1", so setScore
									// shows the task as normal; the score record is then set
									// through a broadcast.
									info.XJCount="1";
									update(info, mAdapter.getAllNodes());
								}
							}
							updateScoreRecord((TaskInfo)rs.getNode().getObj());
							Toast.makeText(DataContentInspectionActivity.this, "操作成功", Toast.LENGTH_SHORT).show();
						}else if(mPopupWindow!=null&&mPopupWindow instanceof KcoolSendMsgDialog){
							RspPostCommentEvent rs= (RspPostCommentEvent) msg.obj;
							if(rs.getNode()!=null){
								TaskInfo info= (TaskInfo) rs.getNode().getObj();
								if(info!=null){
									// On the message-dialog path XJCount becomes "0" and the task
									// shows as abnormal; this happens before problemDescription
									// checks whether the post succeeded.
									info.XJCount="0";
									update(info, mAdapter.getAllNodes());
								}
							}
                            problemDescription(msg);
						}


						break;
					case ReqKCoolEvent.REQ_UPLOADATTACHMENT_EVENT:
						// Each successful upload removes the sent image; the next one is uploaded
						// while any remain, and the report finishes when the list is empty.
						if(msg.obj!=null&&msg.obj instanceof RspUploadFileEvent){
							RspUploadFileEvent res=(RspUploadFileEvent)msg.obj;
							if(res!=null&&res.isValidResult()&&res.mIsSuccess){
								mKcoolSendMsgPopupwindow.removeImageList();
								if(mKcoolSendMsgPopupwindow != null && mKcoolSendMsgPopupwindow.getImageLstSize() > 0){
									mKcoolSendMsgPopupwindow.uploadWhile();
								}else if(mKcoolSendMsgPopupwindow.getImageLstSize()==0){
									proDescriptionSendSucc();
								}
							}else{
								if(mKcoolSendMsgPopupwindow != null && mKcoolSendMsgPopupwindow.getLoadingDialogImg() != null)
									mKcoolSendMsgPopupwindow.getLoadingDialogImg().dismiss();
								Toast.makeText(DataContentInspectionActivity.this, "上传失败", Toast.LENGTH_SHORT).show();
							}

						}
						break;
					// A list response is cached, rendered and, if it came from startLoad, followed
					// by a leave-time save with status "N".
					case ReqKCoolEvent.REQ_FINDXJTASkLIST_EVENT:
						if(msg.obj!=null&&msg.obj instanceof RsqFindXjTaskListEvent){
							
							saveLocalData(msg);
							
							taskListSucc(msg);
							if(((RsqFindXjTaskListEvent)msg.obj).isLoadSavePmUserLeaveTime()){
								
								SavePmUserLeaveTime("N");
							}
							
						}

						break;
					case ReqKCoolEvent.REQ_savePmUserLeaveTime:
						if(msg.obj != null && msg.obj instanceof RspSavePmUserLeaveTime){
						}
						break;
					}
				}
			}
		}
	};
	private void SavePmUserLeaveTime(String status) {
	}


}
