/*
 * Shows the inspection task tree for one zone, with per-task score, pass rate and reply actions
 * hidden behind a swipe. On start it draws a cached copy of the last task-list response from
 * preferences, then asks the server for a fresh one. Each fresh response is cached before it
 * rebuilds or merges the tree adapter. The row popups send requests whose results come back
 * through mHandler, which closes loading dialogs and then routes by message type and by the popup
 * last shown. Broadcasts from other screens trigger refetches or redraws, and a per-user, per-task
 * timestamp in SharedPreferences greys out titles scored today.
 */
package com.welmerex.kcool.dm.inspection;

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
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.welmerex.kcool.R;
import com.welmerex.kcool.activity.MyBaseActivity2;
import com.welmerex.kcool.http.HttpThread;
import com.welmerex.kcool.http.event.ReqFindXjTaskListEvent;
import com.welmerex.kcool.http.event.ReqKCoolEvent;
import com.welmerex.kcool.http.event.RspPostCommentEvent;
import com.welmerex.kcool.http.event.RspSaveXjHglEvent;
import com.welmerex.kcool.http.event.RspUploadFileEvent;
import com.welmerex.kcool.http.event.RsqFindXjTaskListEvent;
import com.welmerex.kcool.model.TaskInfo;
import com.welmerex.kcool.tree.Node;
import com.welmerex.kcool.tree.TreeHelper;
import com.welmerex.kcool.tree.TreeListViewAdapter;
import com.welmerex.kcool.tree.TreeNode;
import com.welmerex.kcool.util.ActivityUtil;
import com.welmerex.kcool.util.Global;
import com.welmerex.kcool.view.CustomListView;
import com.welmerex.kcool.view.wheel.widget.HglPopupwindow;
import com.welmerex.kcool.view.wheel.widget.KcoolSendMsgDialog;
import com.welmerex.kcool.view.wheel.widget.ScorePopupwindow;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class WSDmInspectionActivity extends MyBaseActivity2{
	
	/**
	 * Prefix of the preference keys that hold the last scoring time of a task; the full key is
	 * this plus zone id, user id and task id.
	 */
	static final public String RECORD = "Record";
	/**
	 * Name of the private SharedPreferences file used for score timestamps.
	 */
	static final public String SHAREDNAME = "TASKE_SCORE";
	
	/**
	 * Broadcast action that re-checks the day and redraws the rows so yesterday's grey titles turn
	 * black again.
	 */
	static final public String UPDATE_DATE = "update_date" ;
	/**
	 * Broadcast action carrying TASKID: records a score time for that task and redraws from the
	 * cached list.
	 */
	final public static String UPDATE_SCORE_VIEW = "update_score_view" ;
	/**
	 * Broadcast action that causes a fresh fetch of the task list.
	 */
	public static final String UPDATE_SCORE_LOCA = "update_score_loca" ;

	private LinearLayout mPromptLayout ;
	private TextView mPromptName ;
	
	private String mZoneID ;
	private TextView mNotDataTextView;
	private LinearLayout mHeadView ;
	private TextView mFractionTv ;
	private TextView mDateTv;
	private TextView mZdqsxTv;
	private String mSHOPID;
	private String mGroupID;
	/** popupWindow */
    private Object mPopupWindow ;
	
	private HglPopupwindow mHglPopupwindow ;
	private ScorePopupwindow mScorePopupwindow ;
	private KcoolSendMsgDialog mKcoolSendMsgPopupwindow ;
	
	private SharedPreferences mSharedferencse ;

	private View mLoadView ;
	private CustomListView mListView;
	
	/**
	 * Holds a tree node; it is not written anywhere in this class.
	 */
	public TreeNode scrollNode ;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// These static TreeHelper flags must be set before the adapter is built, because the tree
		// is built from them.
		TreeHelper.IS_EXPAND = false ;
		TreeHelper.IS_SHOW_NODEICON = false ;
		setContentView(R.layout.kcool_layout_activity_wsdm_inspection);
		mScreenWidth =	ActivityUtil.getScreenWidth(this);

		setTitleVisibility(View.GONE);
		
		initView();
		
		IntentFilter filter = new IntentFilter();
		filter.addAction("GALLERY_RECEIVED_ACTION");
		filter.addAction(UPDATE_DATE);
		filter.addAction(UPDATE_SCORE_VIEW);
		filter.addAction(UPDATE_SCORE_LOCA);
		
		// Unregistered in onDestroy; the receiver handles all four actions added above.
		registerReceiver(mDelImgReceiver, filter);
		
		
		mSharedferencse = getSharedPreferences(SHAREDNAME, Context.MODE_PRIVATE);
		
		// Loading waits one second, so the intent extras (zone, shop, group) are read only then
		// and mZoneID stays null until that point.
		handler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				initData();
			}
		}, 1000) ;
		
		// Marks the day the screen was opened; updateDate compares it with today.
		mPastTimes = System.currentTimeMillis() ;
	}
	
	private long mPastTimes ;
    /**
     * When the stored day is no longer today, it moves to now. The adapter is refreshed in every
     * case, so getScoreRecord runs again for each row and drops timestamps from earlier days.
     */
    protected void updateDate() {
    	Date date = new Date(mPastTimes);
		if(!getDayReord(date)){
			mPastTimes = System.currentTimeMillis() ;
		}
		
		if(list != null && list.size()>0 ){
			if(mAdapter !=null){
				mAdapter.notifyDataSetChanged() ;
			}
		}
	}

	private void initView(){
    	// The head view holds the zone totals (score, period, count) filled by initScore and
    	// scrolls with the list.
    	mHeadView = (LinearLayout)LayoutInflater.from(this).inflate(R.layout.inspection_head_layout, null);
    	mFractionTv = (TextView)mHeadView.findViewById(R.id.inspection_tv_fraction);
    	mDateTv = (TextView)mHeadView.findViewById(R.id.inspection_tv_date);
    	mZdqsxTv = (TextView)mHeadView.findViewById(R.id.inspection_tv_zdqsx);
    	
    	
    	
    	mListView = (CustomListView)findViewById(R.id.main_layout);
    	mListView.addHeaderView(mHeadView);
		mLoadView = findViewById(R.id.load_view);
		
		
		mNotDataTextView = (TextView)findViewById(R.id.not_data_tv);
		mPromptLayout = (LinearLayout)findViewById(R.id.prompt_layout);
		mPromptName = (TextView)findViewById(R.id.prompt_name);
		
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)mPromptLayout.getLayoutParams() ;
		// The prompt layout is stretched to full screen height because the popups are anchored to
		// it at its bottom.
		lp.height = ActivityUtil.getScreenHeight(this) ;
		mPromptLayout.setLayoutParams(lp);
		
		mPromptLayout.setVisibility(View.GONE);
		mListView.hiddenMore();
		
		// Pull-to-refresh goes straight to the network fetch; mHandler ends the refresh indicator
		// when any response arrives.
		mListView.setonRefreshListener(new CustomListView.OnRefreshListener() {
			
			@Override
			public void onRefresh() {
				startFindXjTask();
			}
		});
	}

	private void initData() {
		Intent data = getIntent();
		if(data != null) {
			mZoneID = data.getStringExtra("data_tag_discuss_id");
			mSHOPID = data.getStringExtra("SHOPID"); 
			mGroupID = data.getStringExtra("data_tag_group_id");
		}
		// Reads the cache and then starts the request, so the cached list is drawn before the
		// server reply replaces it.
		startLoad();
	}
	
	/**无数据*/
	private void notData(){
		mNotDataTextView.setVisibility(View.VISIBLE);
		mListView.setVisibility(View.GONE);
	}
	
	/**设定每个布局的长度*/
	private int mScreenWidth ;
	/**
	 * Sets the row's content strip to the full screen width, so the action buttons beside it start
	 * off-screen and are reached only by scrolling horizontally.
	 */
	private void setLinerLayoutParams(LinearLayout mLinerLayout) {
		ViewGroup.LayoutParams lp = mLinerLayout.getLayoutParams();
		lp.width =mScreenWidth  ;
		mLinerLayout.setLayoutParams(lp);
	}
		
	/**
	 * Creates the pass-rate popup once and reuses it, rebinding the task and node each time. The
	 * node is read back in commentCompleteHgl to write the new rate.
	 */
	private void showHglPopupwindow(TaskInfo info , Node node ){
		if(mHglPopupwindow == null ){
			mHglPopupwindow= new HglPopupwindow(this, mHandler);
		}
		mHglPopupwindow.setZoneID(mZoneID);
		mHglPopupwindow.setZoneName(WSDMActivity.mDisName);
		mHglPopupwindow.setInfo(info);
		mHglPopupwindow.setNode(node);
		mHglPopupwindow.setPromptLayout(mPromptLayout) ;
		mPromptName.setText(info.mTaskName);
		mHglPopupwindow.showAtLocation(mPromptLayout , Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		mPopupWindow =mHglPopupwindow ;
	}

	private void showScorePopWindow(TaskInfo info , Node node) {
		// A task with no grade cannot be scored, so only a toast is shown and mPopupWindow keeps
		// its previous value.
		if( TextUtils.isEmpty(info.mGrade) ){
			Toast.makeText(this, "该任务没有评分", Toast.LENGTH_SHORT).show();
		}else{
			if(mScorePopupwindow == null ){
				mScorePopupwindow = new ScorePopupwindow(this, mHandler);
			}
			
			mScorePopupwindow.setZoneID(mZoneID);
			mScorePopupwindow.setZoneName(WSDMActivity.mDisName);
			mScorePopupwindow.setInfo(info);
			mScorePopupwindow.setNode(node);
			mScorePopupwindow.setPromptLayout(mPromptLayout) ;
			mPromptName.setText(info.mTaskName);
			mScorePopupwindow.showAtLocation(mPromptLayout , Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			mPopupWindow =mScorePopupwindow ;
		}
	}
	
	/**
	 * The comment type set here tells the reply dialog which kind of comment to post; its reply
	 * arrives as REQ_REPLY_DISCUSION_EVENT.
	 */
	private void showSendMsgPopWindow(TaskInfo info){
		if(mKcoolSendMsgPopupwindow == null){
			mKcoolSendMsgPopupwindow = new KcoolSendMsgDialog(this, mHandler,true) ;
		
		}

		mKcoolSendMsgPopupwindow.setCurrentComType("saveXjTaskComment") ;
		mKcoolSendMsgPopupwindow.setZoneID(mZoneID);
		mKcoolSendMsgPopupwindow.setZoneName(WSDMActivity.mDisName);
		mKcoolSendMsgPopupwindow.setInfo(info);
		mKcoolSendMsgPopupwindow.setPromptLayout(mPromptLayout) ;
		mPromptName.setText(info.mTaskName);
		
		mKcoolSendMsgPopupwindow.showAtLocation(mPromptLayout , Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		// Recording this popup makes later reply events go to problemDescription instead of
		// commentComplete.
		mPopupWindow =mKcoolSendMsgPopupwindow ;
		
	}
	
	private void isShowDialog(final TaskInfo info) {
		final String key = Global.getGlobal(this).getUserId() + "showDialog" ;
		boolean isShow = false ;
		if(isShow){
			new AlertDialog.Builder(this).setTitle("温馨提示").setMessage("无异常的项目不需回复\"正常\"等内容，在评分处选择满分提交即可").setNegativeButton("确定", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					showSendMsgPopWindow(info);
				}
			}).setPositiveButton("不再提示", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					mSharedferencse.edit().putBoolean(key, false).commit() ;
					dialog.dismiss();
					showSendMsgPopWindow(info);
				}
			}).show() ;
		}else{
			showSendMsgPopWindow(info);
		}
		
	}
	
	/**
	 * Opens the standard-content screen for one task, passing on the zone, task id, limit,
	 * permission flags, grade, subtask count, shop and group.
	 */
	private void startTaskContent(TaskInfo info){
		Intent intent = new Intent(this, WSDmInspectionContent.class);
		intent.putExtra("data_tag_discuss_id", mZoneID);
		intent.putExtra("data_tag_discuss_name", "巡检标准");
		intent.putExtra("data_tag_discuss_lean_project", 0);
		intent.putExtra("data_tag_discuss_type", 2);
		intent.putExtra("data_tag_item_id", info.mTaskID);
		intent.putExtra("data_tag_discuss_limit", info.mLimit);
		
		intent.putExtra("XJAUTH", info.XJAUTH);
		intent.putExtra("GRANDE", info.mGrade);
		intent.putExtra("SUBTASKNUM", info.mSubTaskCount);
		intent.putExtra("ISADMIN", info.ISADMIN);
		intent.putExtra("SHOPID", mSHOPID);
		intent.putExtra("data_tag_group_id", mGroupID);
		
		startActivity(intent);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(mKcoolSendMsgPopupwindow != null && mKcoolSendMsgPopupwindow.isShowing()){
			mKcoolSendMsgPopupwindow.onImageResult(requestCode, resultCode, data);
		}
	}

	
	private Handler handler = new Handler() ;
	/**
	 * Holds the last valid task list. taskListSucc clears and refills it, and the adapter is built
	 * from this same list the first time.
	 */
	private ArrayList<TaskInfo> list = new ArrayList<TaskInfo>();
	
	public void startLoad() {
		initLocalData();//本地缓存
		startFindXjTask();
	}

	/**
	 * With no network only a toast is shown and no request is made, so mHandler never runs and the
	 * pull-to-refresh indicator is not ended here.
	 */
	private void startFindXjTask() {
		if(!ActivityUtil.isNetworkAvailable(this)){
			Toast.makeText(this, "网络异常，请检查网络", Toast.LENGTH_LONG).show();
		}else{
			ReqFindXjTaskListEvent reqEvt = new ReqFindXjTaskListEvent(mZoneID);
			HttpThread httpThread = new HttpThread(mHandler, reqEvt, this);
			httpThread.start();
		}
	}

	/**
	 * Empty totals show as "0"; the period text is set as it came back.
	 */
	public void initScore(RsqFindXjTaskListEvent rsp) {
		String str = rsp.getTotalCount() ;
		if(TextUtils.isEmpty(str)){
			str = "0";
		}
		mFractionTv.setText(str);
		mDateTv.setText(rsp.getPeriod());
		
		if(TextUtils.isEmpty(rsp.getZDQSTOTAL())){
			mZdqsxTv.setText("0");
		}else{
			mZdqsxTv.setText(rsp.getZDQSTOTAL());
		}
	}

	/**
	 * Maximum horizontal distance in pixels between touch down and up that still counts as a tap;
	 * larger moves count as swipes.
	 */
	private static final int ACTION_MAX_X = 10 ;
	
	public static final int LIVE_STATE_ONE = 1 ;
	public static final int LIVE_STATE_TWO = 2 ;
	public static final int LIVE_STATE_THREE = 3 ;
	
	private InspectionThreeScrollHolder mAdapter;
	
	/**
	 * Tree adapter whose rows scroll horizontally to reveal per-task action buttons.
	 * TaskInfo.isScroll marks the one open row and isSmooth marks a row that should animate closed
	 * on its next bind.
	 */
	class InspectionThreeScrollHolder extends TreeListViewAdapter<TaskInfo>{
		
		 public InspectionThreeScrollHolder(ListView mTree, Context context,List<TaskInfo> datas, int defaultExpandLevel)
				throws IllegalArgumentException, IllegalAccessException
		{
			// defaultExpandLevel is passed to the tree base class; initNodeData uses 20.
			super(mTree, context, datas, defaultExpandLevel);
		}

		@Override
		public View getConvertView(final Node node, final int position,
				View convertView, ViewGroup parent) {
			
	        final ViewHolder holder ;
			if(convertView==null){
				convertView = View.inflate(WSDmInspectionActivity.this, R.layout.inspection_tree_dm_scrollview, null);
				holder = new ViewHolder();
				
				holder.mTreeTitle = (TextView)convertView.findViewById(R.id.inspection_tree_scro_title);
				holder.mTreeFraction = (TextView)convertView.findViewById(R.id.inspection_tree_scro_fraction);
				holder.mLinerLayout =  (LinearLayout)convertView.findViewById(R.id.inspection_liner_scro_layout) ;
				holder.mItemLinerLayout = (LinearLayout)convertView.findViewById(R.id.item_liner_scro_layout);
				holder.hSView = (HorizontalScrollView)convertView.findViewById(R.id.inspection_liner_scro_hsv);
				holder.mTreeScroTv = (TextView)convertView.findViewById(R.id.inspection_tree_scro);
				holder.mTvStandard = (TextView)convertView.findViewById(R.id.inspection_standard);
				holder.mTvScore = (TextView)convertView.findViewById(R.id.inspection_score);
				holder.mTvDescription = (TextView)convertView.findViewById(R.id.inspection_description);
				
				holder.mSpaceOneTv = (TextView) convertView.findViewById(R.id.space_one_tv);
				
				holder.mTreeHgl =  (TextView)convertView.findViewById(R.id.inspection_tree_hgl);
				
				holder.mTvSpectionHgl = (TextView)convertView.findViewById(R.id.inspection_hgl);
				
				holder.mTreeCheck = (ImageView)convertView.findViewById(R.id.inspection_tree_check);
				
				holder.mSpace = convertView.findViewById(R.id.space) ;
				
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			
			final TaskInfo info = (TaskInfo) node.getObj() ;
			
			setLinerLayoutParams(holder.mLinerLayout);
			
			// A task with SUBTASK empty or "0" is a leaf: it gets the action buttons and no expand
			// arrow. Any other task is a parent row with an arrow and no actions.
			if( TextUtils.isEmpty(info.SUBTASK) || info.SUBTASK.equals("0") ){
				holder.mItemLinerLayout.setVisibility(View.VISIBLE);
				initSrocClick(node,holder) ;
				
				// The listener is cleared because converted views may come from a parent row that
				// had one.
				holder.mTreeCheck.setOnClickListener(null);
				
				holder.mTreeCheck.setVisibility(View.GONE);
				
				holder.mSpace.setVisibility(View.INVISIBLE);
				
			}else{
				holder.mSpace.setVisibility(View.GONE);
				holder.mItemLinerLayout.setVisibility(View.GONE);
				setCheckBtnState(node,holder);
				holder.mTreeCheck.setVisibility(View.VISIBLE);
				 final ViewHolder holder1 = holder ;
				holder.mTreeCheck.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Toggles this row's children in the base adapter and then redraws the
						// arrow to match the node's new state.
						expandOrCollapse(position);
						
						node.setExpand(node.isExpand());
						
						setCheckBtnState(node,holder1);
						
					}
				});
			}
			
			// The title is hidden until the delayed scroll below has placed the open row, so it
			// does not show in the closed position first.
			if(info.isScroll){
				holder.mTreeTitle.setVisibility(View.INVISIBLE);
			}
			
			updateView(node,holder);
			setTouchListener(node,holder);
			
			if(info.isScroll) {
				final ViewHolder holder1 = holder ;
				// The strip's width is known only after layout, so the scroll to the open position
				// is posted about one frame later.
				mListView.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						holder1.hSView.scrollTo(holder1.mItemLinerLayout.getWidth(), 0);
						holder1.mTreeTitle.setVisibility(View.VISIBLE);
					}
				}, 16) ;
			} else {
				// isSmooth is set by rollback for rows closed because another row was opened; they
				// animate closed once, and the flag is cleared so later binds jump.
				if( info.isSmooth ){
					holder.hSView.smoothScrollTo(0, 0);
					info.isSmooth = false ;
				}else{
					holder.hSView.scrollTo(0, 0);
				}
			}
			
			return convertView;
		}

		public void setCheckBtnState(Node node, ViewHolder holder){
			if (node.isExpand())
			{
				holder.mTreeCheck
						.setImageResource(R.drawable.iv_right_tag2);
			}
			else
			{
				holder.mTreeCheck
						.setImageResource(R.drawable.iv_right_tag1);
			}
		}
		
		public void updateView(final Node node, final ViewHolder holder) {
			TaskInfo info = (TaskInfo) node.getObj();
			
			if( holder.mTvDescription != null ){
				boolean XJAUTH = "Y" .equalsIgnoreCase(info.XJAUTH) ;
				if(XJAUTH){
					holder.mTvDescription.setVisibility(View.VISIBLE);
				}else{
					holder.mTvDescription.setVisibility(View.GONE);
					holder.mTvScore.setVisibility(View.GONE);
				}
				
				if(  TextUtils.isEmpty(info.mGrade) ){
					holder.mTvScore.setVisibility(View.GONE);
				}else{
					holder.mTvScore.setVisibility(View.VISIBLE);
				}
				
				holder.mSpaceOneTv.setVisibility(View.INVISIBLE);
				
				StringBuffer buff = new StringBuffer("") ;
				// One placeholder character per tree level goes into an invisible view, so deeper
				// rows are indented by that text's width; level 2 gives two characters.
				for(int i=0 ;i < node.getLevel() ;i++ ){
					buff.append("空") ;
				}
				
				
				holder.mSpaceOneTv.setText(buff.toString());
				holder.mTreeTitle.setText(info.mTaskName);
				String str = info.XJCount;
				
				setScore(str,holder);
				
				// A ZDQS of "Y" makes the title red and takes priority over the grey scored-today
				// colour.
				if(info.ZDQS.equals("Y")){
					holder.mTreeTitle.setTextColor(Color.RED);
				}else{
					holder.mTreeTitle.setTextColor(Color.BLACK);	
					// Reading the record also deletes it when it is from an earlier day.
					boolean scoredToday = getScoreRecord(info) ;
					setTreeTitleColor(scoredToday,holder);
				}
				
				setHgLText(info,holder);

			}

		}
		
		public void setHgLText(TaskInfo info ,ViewHolder holder ){
			
			if(TextUtils.isEmpty(info.HGL)){
				holder.mTreeHgl.setVisibility(View.INVISIBLE);
			}else{
				holder.mTreeHgl.setVisibility(View.VISIBLE);
				holder.mTreeHgl.setText(info.HGL);
				// HGL must be an integer once every percent sign is removed. For example "75%"
				// gives 75, which is at least 60, so it is shown green; "59%" is shown red.
				int rate = Integer.parseInt(info.HGL.replace("%", ""));
				if(rate >= 60){
					holder.mTreeHgl.setTextColor(Color.rgb(112, 173, 71));
				}else{
					holder.mTreeHgl.setTextColor(Color.RED);
				}
			}
		}
		
		public void setTouchListener(final Node node,final ViewHolder holder){
			
			holder.hSView.setOnTouchListener(new View.OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					int action = event.getAction();
					final TaskInfo info = (TaskInfo) node.getObj();
					if (action == MotionEvent.ACTION_DOWN) {
						holder.downX = (int) event.getX();
						
						// Parent rows show a grey pressed background while touched, because their
						// tap toggles expansion.
						if(holder.mTreeCheck.getVisibility() == View.VISIBLE){
							holder.mLinerLayout.setBackgroundColor(Color.rgb(217, 217, 217));
						}
						
					} else if (action == MotionEvent.ACTION_UP) {
						holder.mLinerLayout.setBackgroundColor(Color.WHITE);
						int scrollX = holder.hSView.getScrollX();
						// The action-strip width is measured once, on the first touch release, and
						// reused for all rows.
						if( mActionW == 0 ){
							mActionW = holder.mItemLinerLayout.getWidth() ;
						}
						int x = (int) event.getX();
						
						// Example: down at 100 and up at 105 is within 10 pixels, so it is a tap.
						// A tap on a parent row toggles it. A tap on a leaf row closes it if open,
						// or else closes all other rows and opens this one.
						if( holder.downX >= x - ACTION_MAX_X  && holder.downX <= x+ ACTION_MAX_X ){
							
							 if(holder.mTreeCheck.getVisibility() == View.VISIBLE){
							    	holder.mTreeCheck.performClick();
							    }else{
							    	if(info.isScroll){
										holder.hSView.smoothScrollTo(0 , 0 );
										info.isScroll = false;
									}else{
										rollback();
										holder.hSView.smoothScrollTo(mActionW, 0 );
										info.isScroll = true;
										mAdapter.notifyDataSetChanged();
									}
							    }
						    
							
					     }else if( scrollX < mActionW/2 ){
								holder.hSView.smoothScrollTo(0 , 0 );
								info.isScroll = false ;
							}else{
								rollback();
								holder.hSView.smoothScrollTo(mActionW, 0 );
								info.isScroll = true ;
								mAdapter.notifyDataSetChanged();
							}
						holder.downX = 0 ;
						
						// Consuming the up event stops HorizontalScrollView from running its own
						// fling after the snap above.
						return true;
					}else if (action == MotionEvent.ACTION_MOVE) {
						if(holder.mTreeCheck.getVisibility() == View.VISIBLE){
	    					holder.mLinerLayout.setBackgroundColor(Color.rgb(217, 217, 217));
	    				}
					}else{
						holder.mLinerLayout.setBackgroundColor(Color.WHITE);
					}
					
					return false;
				}
			});
		}
		
		/**
		 * Closes every open row in the data so that at most one row is open. Each closed row is
		 * flagged isSmooth, so the notifyDataSetChanged that follows animates it shut in
		 * getConvertView.
		 */
		public void rollback() {
			 if( mAdapter != null ){
					if( mAdapter.getAllNodes() != null ){
						for(int i = 0 ;i < mAdapter.getAllNodes().size() ;i++ ){
							Node node = mAdapter.getAllNodes().get(i);
							TaskInfo info = (TaskInfo)node.getObj();
							if(info.isScroll){
								info.isScroll = false ;
								info.isSmooth = true ;
								node.setObj(info);
							}
						}
				    }
				}
			
		}
	    
	    
	    /**
	     * One listener serves all four buttons and tells them apart by view identity. The task is
	     * read from the node at click time, so a node whose object was swapped by update gives the
	     * current TaskInfo.
	     */
	    private void initSrocClick(final Node node,final ViewHolder holder) {
	    	View.OnClickListener OnSorcViewListener  =new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					TaskInfo info = (TaskInfo) node.getObj() ;

					if( v == holder.mTvStandard ){
						startTaskContent(info);
					}else if( v == holder.mTvScore ){
						showScorePopWindow(info ,node);
					}else if( v == holder.mTvDescription ){
						isShowDialog(info);
					}else if( v == holder.mTvSpectionHgl ){
						showHglPopupwindow(info ,node);
					}
					
				}
			} ;
			
			holder.mTvStandard.setOnClickListener(OnSorcViewListener);
			holder.mTvScore.setOnClickListener(OnSorcViewListener);
			holder.mTvDescription.setOnClickListener(OnSorcViewListener);
			holder.mTvSpectionHgl.setOnClickListener(OnSorcViewListener);
		}
	    
		public void setScore(String str , ViewHolder holder ) {
			if(TextUtils.isEmpty(str)){
				holder.mTreeScroTv.setVisibility(View.GONE);
				holder.mTreeFraction.setVisibility(View.INVISIBLE);
			}else{
				holder.mTreeScroTv.setVisibility(View.GONE);
				holder.mTreeFraction.setVisibility(View.VISIBLE);
				holder.mTreeFraction.setText(filterDecimal(str));
			}
		}
		
		/**
		 * Removes a decimal part made only of zeros. "85.00%" gives index 2, end 5, sub "00",
		 * factor ".00", and returns "85%". For "85.50" the factor ".00" is not found, so the
		 * string is returned unchanged.
		 */
		public String filterDecimal(String str){
			if(!TextUtils.isEmpty(str)){
				 int index = str.indexOf(".") ;
				 if(index >= 0 ){
					 int end = str.indexOf("%") ;
					 if(end < 0){
						 end = str.length() ;
					 }
					 String sub = str.substring(index+1, end) ;
					 Log.d("jdoe", "sub="+sub);
					 String factor = "" ;
					 for(int i=0 ;i< sub.length() ;i++){
						 if(i == 0 ){
							 factor += "."; 
						 }
						 
						 factor += "0" ;
					 }
					 
					 
					 str= str.replace(factor, "") ;
				 }
				
			}
			
			return str;
		}
		
		/**
		 * Grey marks a task already scored today; black marks one that is not.
		 */
		public void setTreeTitleColor(boolean scoredToday ,ViewHolder holder) {
			if(scoredToday){
				holder.mTreeTitle.setTextColor(Color.rgb(177, 177, 177));
			}else{
				holder.mTreeTitle.setTextColor(Color.BLACK);
			}
		}

		class ViewHolder {
			 public TextView mTreeTitle ;
			 public TextView mTreeFraction ;
			 public HorizontalScrollView hSView ;
			 public LinearLayout mLinerLayout;
			 public LinearLayout mItemLinerLayout;
			 public TextView mTreeScroTv;
			 public ImageView mTreeCheck;
			 public TextView mTvStandard ;
			 public TextView mTvScore ;
			 public TextView mTvDescription ;
			 public View mSpace ;
			 /**
			  * X position of the touch down for this row, reset to 0 after each release.
			  */
			 public int downX = 0 ;
			 public TextView mTreeHgl ;
			 public TextView mTvSpectionHgl ;
			 public TextView mSpaceOneTv ;
		}
		
	}
	
	/**
	 * Width of the hidden action strip in pixels; it stays 0 until the first touch release
	 * measures it.
	 */
	private int mActionW = 0 ;
	
	/**
	 * Refetches the whole task list from the server.
	 */
	public void castuploadLocal( String taskId ,String xjcount ,String hgl) {
		startFindXjTask() ;
	}
	
	/**
	 * Stores the current time as this task's last scoring time; the list is refetched only when
	 * the write commits.
	 */
	public boolean putScoreRecord(TaskInfo info,InspectionThreeScrollHolder scroolHolder ){
		final String key = RECORD+mZoneID+Global.getGlobal(this).getUserId()+info.mTaskID;
		boolean committed = mSharedferencse.edit().putString(key, String.valueOf(System.currentTimeMillis())).commit() ;
		if(committed){
			startFindXjTask() ;
		}
		return committed ;
	}
	
	public void putScoreRecord(String taskId){
		final String key = RECORD+mZoneID+Global.getGlobal(this).getUserId()+taskId;
		mSharedferencse.edit().putString(key, String.valueOf(System.currentTimeMillis())).commit() ;
	}
	
	/**
	 * Returns true only when the stored timestamp falls on today's date. An older timestamp is
	 * removed, so the next check finds no value.
	 */
	public boolean getScoreRecord(TaskInfo info ){
		boolean scoredToday = false;
		final String key = RECORD+mZoneID+Global.getGlobal(this).getUserId()+info.mTaskID;
		String value = mSharedferencse.getString(key, "");
		if(!TextUtils.isEmpty(value)){
			long time =Long.parseLong(value);
			Date date = new Date(time);
			scoredToday = getDayReord(date) ;
			if(!scoredToday){
				mSharedferencse.edit().remove(key).commit();
			}
		}
		
		return scoredToday ;
	}
	
	
	/**
	 * Compares calendar dates as yyyy-MM-dd in the default time zone, so 23:59 on one day and
	 * 00:01 on the next give false.
	 */
	private boolean getDayReord(Date date) {
		SimpleDateFormat simFmt = new SimpleDateFormat("yyyy-MM-dd");
		String oldDate = simFmt.format(date) ;
		String curDate = simFmt.format(System.currentTimeMillis())  ;
		
		return oldDate.equals(curDate) ;
	}

	private AlertDialog mLoadingDialog;
	
	/**
	 * Used both for the cached copy and for server replies. An invalid or null response leaves the
	 * current list and tree unchanged, while a valid empty one switches to the no-data view.
	 */
	private synchronized void taskListSucc(Message msg) {
		RsqFindXjTaskListEvent rsp = (RsqFindXjTaskListEvent) msg.obj;
		if(rsp != null && rsp.isValidResult()){
			list.clear();
			list.addAll(rsp.getTaskInfoList()) ;
			if(list.isEmpty()){
				notData();
			}else{
				initScore(rsp);
				initTreeViewData(list) ;
			}
		}
	}
	
	private void initTreeViewData(ArrayList<TaskInfo> list ) {
		
		if(list ==null ||list.isEmpty()){
			mLoadView.setVisibility(View.GONE);
			notData();
		}else{
			initNodeData(list);
		}
	}

	private void initNodeData(ArrayList<TaskInfo> list) {
		if(list != null && !list.isEmpty()){
				if(mAdapter==null) {
					try {
						// The first load builds the adapter; later loads merge into it so that
						// expanded and open rows keep their state.
						mAdapter = new InspectionThreeScrollHolder(mListView, this ,list,20) ;
						mListView.setAdapter(mAdapter) ;
					} catch (IllegalArgumentException e) {
						e.printStackTrace();
					} catch (IllegalAccessException e) {
						e.printStackTrace();
					}
				}else{
					List<Node> nodes = mAdapter.getAllNodes() ;
					update(list ,nodes) ;
				}
				
				mAdapter.notifyDataSetChanged();
				mNotDataTextView.setVisibility(View.GONE);
				mListView.setVisibility(View.VISIBLE);
		}else {
				notData();
		}
	}

	/**
	 * Builds a node list for the new data. A task already in the tree reuses its old Node, which
	 * keeps its expand state, and keeps the old isScroll flag. A task not yet in the tree gets a
	 * new Node, linked to an existing node whose id equals its pId when one is found.
	 */
	private void update(ArrayList<TaskInfo> taskInfos, List<Node> listNodes) {
		int count = taskInfos.size() ;
	     ArrayList<Node> nodes = new ArrayList<Node> () ;
			for(int i=0 ; i < count ;i++){
				TaskInfo taskInfo = taskInfos.get(i) ;
				Node n = new Node(taskInfo.getId(), taskInfo.getpId(), "");
				n.setObj(taskInfo);
				for(Node node : listNodes){
					TaskInfo info = (TaskInfo) node.getObj() ;
					if( n.getpId() == node.getId() ){
						n.setParent(node);
					}
					
					// The break stops the search at the matching old node, so parents that come
					// later in listNodes are not checked for this task.
					if( taskInfo.mTaskID.equals( info.mTaskID ) ){
						taskInfo.isScroll = info.isScroll ;
						node.setObj(taskInfo);
						n = node ;
						n.setExpand(node.isExpand());
						break ;
					}
				}
				nodes.add(n);
			}
			
			if(nodes.size() > 0){
				mAdapter.updateAll(nodes) ;
			}
	}

	/**问题描述发表*/
	private void problemDescription(Message msg){
		RspPostCommentEvent res = (RspPostCommentEvent) msg.obj;
		// With images attached, the comment id from the reply starts the upload chain; the send is
		// only reported done after the last upload, in mHandler.
		if(res.isSuccess()){
			if(mKcoolSendMsgPopupwindow.getImageLstSize() > 0){
				mKcoolSendMsgPopupwindow.initTotalCount();
				mKcoolSendMsgPopupwindow.uploadAttachment(res.getCommentId());
			}else{
				proDescriptionSendSucc();
			}
		}else{
			onError();
		}
	}
	
	private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
        	// Responses that arrive after the screen began closing are dropped.
        	if (isFinishing()) {
                return;
            }
        	// Every response first closes any loading dialog, whatever its type.
        	dismissDialogAll();
        	switch (msg.what) {
       
        		//巡检项回复消息
	        	case ReqKCoolEvent.REQ_REPLY_DISCUSION_EVENT:
	            {
	            	if(msg.obj != null && msg.obj instanceof RspPostCommentEvent){
						// A reply event has two senders, the score popup and the reply dialog, so
						// the popup shown last decides which handler gets it.
						if(mPopupWindow != null && mPopupWindow instanceof ScorePopupwindow){
							commentComplete(msg);
						}else if(mPopupWindow != null && mPopupWindow instanceof KcoolSendMsgDialog){
							problemDescription(msg);
						}
	            	}
	            }break;
	            
	            //重新获取任务列表
	            case ReqKCoolEvent.REQ_FINDXJTASkLIST_EVENT:
	            {
	            	if(msg.obj != null && msg.obj instanceof RsqFindXjTaskListEvent){
	            		// The raw response is cached before it is applied, so the next launch
	            		// draws this list right away.
	            		saveLocalData(msg);
	            		taskListSucc(msg);
	            	}
	            }break;
	            //保存合格率
	            case ReqKCoolEvent.REQ_SAVEXJHGL_EVENT:
	            {
	            	if(msg.obj != null && msg.obj instanceof RspSaveXjHglEvent){
						RspSaveXjHglEvent rsp = (RspSaveXjHglEvent) msg.obj;
						commentCompleteHgl(rsp);
	            	}
	            }break;
	            
	            //图片上传
	            case ReqKCoolEvent.REQ_UPLOADATTACHMENT_EVENT://上传问题描述
				{
					if(msg.obj != null && msg.obj instanceof RspUploadFileEvent){
						RspUploadFileEvent res = (RspUploadFileEvent) msg.obj;
						if(res!=null && res.isValidResult() && res.mIsSuccess == true){
							// Images go up one per request: each successful upload removes one
							// from the queue and starts the next, and an empty queue completes the
							// send.
							mKcoolSendMsgPopupwindow.removeImageList();
							if(mKcoolSendMsgPopupwindow != null && mKcoolSendMsgPopupwindow.getImageLstSize() > 0){

								mKcoolSendMsgPopupwindow.uploadWhile();
							}else if(mKcoolSendMsgPopupwindow.getImageLstSize() == 0 ){
							
								proDescriptionSendSucc();
								
							}
						} else {
							if(mKcoolSendMsgPopupwindow != null && mKcoolSendMsgPopupwindow.getLoadingDialogImg() != null)
								mKcoolSendMsgPopupwindow.getLoadingDialogImg().dismiss();
							Toast.makeText(WSDmInspectionActivity.this, "上传失败", Toast.LENGTH_SHORT).show();   
						}
					}
				} break;
	            default:
	                break;
            
            }
			// The list's refresh indicators are ended after any handled message, including
			// failures.
			if(mListView != null){
				mListView.onRefreshComplete("");
				mListView.onHistoryComplete();
			}
        }
    };
    
    /**
     * Closes the activity's own loading dialog and the loading dialog of the popup shown last.
     */
    private void dismissDialogAll() {
    	if(mLoadingDialog != null) {
    		mLoadingDialog.dismiss();
    	}
    	if(mPopupWindow instanceof ScorePopupwindow && mScorePopupwindow != null && mScorePopupwindow.getLoadingDialog() != null) {
    		mScorePopupwindow.getLoadingDialog().dismiss();
    	}if(mPopupWindow instanceof KcoolSendMsgDialog && mKcoolSendMsgPopupwindow != null && mKcoolSendMsgPopupwindow.getLoadingDialog() != null) {
    		mKcoolSendMsgPopupwindow.getLoadingDialog().dismiss();
		}
    	
		
	}
    
	/**
	 * Finishes a reply send by closing the image loading dialog, updating the score record,
	 * clearing and closing the dialog, and showing a toast.
	 */
	private void proDescriptionSendSucc() {
		if(mKcoolSendMsgPopupwindow != null){
			if(mKcoolSendMsgPopupwindow.getLoadingDialogImg() != null) {
				mKcoolSendMsgPopupwindow.getLoadingDialogImg().dismiss();
			}
			mKcoolSendMsgPopupwindow.updateScoreRecord() ;
			mKcoolSendMsgPopupwindow.clears(); //巡检描述发送后清空
			mKcoolSendMsgPopupwindow.dismiss();
		}
		
		Toast.makeText(getApplicationContext(), "发送成功", Toast.LENGTH_SHORT).show();
	}
    

    private void commentCompleteHgl(RspSaveXjHglEvent rsp) {   //添加合格率
    	if (rsp.mIsSuccess) {
            Toast.makeText(getApplicationContext(), "发送成功", Toast.LENGTH_SHORT).show();
			if(mHglPopupwindow != null) {
				mHglPopupwindow.getLoadingDialog().dismiss();
	            mHglPopupwindow.dismiss();
			}
			// The node bound when the popup was shown gets the submitted rate as text at once,
			// before the refetch replaces the list.
			Node node = mHglPopupwindow.getNode();
			TaskInfo info  = (TaskInfo) node.getObj() ;
			info.HGL =  mHglPopupwindow.getRate() + "%";
			
			putScoreRecord(info.mTaskID);
			
			if(mHglPopupwindow != null){
				mHglPopupwindow.clears();
			}
			
			startFindXjTask();
		} else {
			onError();
		}
    	
    }
    
	private void commentComplete(Message msg) {
        
		// The list is refetched whether or not the score was saved.
		startFindXjTask();
		
		RspPostCommentEvent res = (RspPostCommentEvent) msg.obj;
		if(!res.isSuccess()){
			onError();
			return;
		}
		if(mScorePopupwindow != null ){
			mScorePopupwindow.updateScoreRecord();
			mScorePopupwindow.dismiss() ;
		}

	}
	
    @Override
	protected void onDestroy() {
		super.onDestroy();
		
		if(mDelImgReceiver != null ){
    		unregisterReceiver(mDelImgReceiver);
    	}
	}

	private BroadcastReceiver mDelImgReceiver = new BroadcastReceiver(){
		@Override
		public void onReceive(Context context, Intent intent) {
		   
			// A gallery deletion passes the image index, defaulting to 0, and applies only while
			// the reply dialog is open.
			if("GALLERY_RECEIVED_ACTION".equals(intent.getAction())){
				if(intent != null){
					int position = intent.getIntExtra("position", 0);//删除图片 
					if(mKcoolSendMsgPopupwindow != null && mKcoolSendMsgPopupwindow.isShowing()){
						mKcoolSendMsgPopupwindow.removeImage(position);
						mKcoolSendMsgPopupwindow.requestInput();
					}
				}
			}else if(intent.getAction().equals(UPDATE_DATE)){
				// Posted to mHandler so the redraw runs on the main thread after the current
				// message.
				mHandler.post(new Runnable() {
					
					@Override
					public void run() {
						updateDate();
					}
				});
			}else if( intent.getAction().equals( UPDATE_SCORE_VIEW ) ){
				String taskid = intent.getStringExtra("TASKID") ;
				// The record is written before the redraw from cache, so the task's title shows
				// grey right away.
				putScoreRecord(taskid);
				initLocalData();
			}else if( intent.getAction().equals( UPDATE_SCORE_LOCA ) ){
				String taskid = intent.getStringExtra("TASKID") ;
				String xjcount = intent.getStringExtra("XJCOUNT") ;
				String hgl = intent.getStringExtra("HGL") ;
				castuploadLocal(  taskid , xjcount ,hgl );
			}
		}
	};
	
	private void initLocalData(){
		
		// The cache key joins zone id and user id, so each user and zone has its own cached list.
		String xjMsgList = ActivityUtil.getPreference(this,Global.wsDmInspectionMsgList+mZoneID+Global.getGlobal(this).getUserId(),"");
		RsqFindXjTaskListEvent rsp = null ;
		if(!TextUtils.isEmpty(xjMsgList)){
			rsp = new RsqFindXjTaskListEvent();
			rsp.parserResponse(xjMsgList);
		}
		if(rsp != null ){
			Message msg = new Message() ;
			msg.obj = rsp ;
			taskListSucc(msg) ;
		}
	}
	
	private void saveLocalData(Message msg){
		if(msg.obj != null && msg.obj instanceof RsqFindXjTaskListEvent){
    		RsqFindXjTaskListEvent rsp = (RsqFindXjTaskListEvent)msg.obj;
    		ActivityUtil.setPreference(this,Global.wsDmInspectionMsgList+mZoneID+Global.getGlobal(this).getUserId(),rsp.getXmlMsg());
    	}
	}
	
}
