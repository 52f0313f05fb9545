/*
 * Shows a server-backed task list in a MyListView, with tap, long-press and per-row buttons that
 * open other screens or send complete/delete requests. The last page-1 response is saved raw in
 * preferences under mCacheKey, and initData replays it so rows appear before the network answers.
 * startLoad and loadMore start an HttpThread that reports back to mHandler. mHandler fills
 * mTaskInfos page by page, advances mPageNum, refreshes the list and, after a successful complete
 * or delete, reloads from page 1. getView draws each row from mTaskInfos and picks icons and click
 * handlers from each task's flags.
 */
package com.welmerex.kcool.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welmerex.kcool.R;
import com.welmerex.kcool.http.HttpThread;
import com.welmerex.kcool.http.event.ReqGetTaskListEvent;
import com.welmerex.kcool.http.event.ReqKCoolEvent;
import com.welmerex.kcool.http.event.ReqTaskCompleteEvent;
import com.welmerex.kcool.http.event.ReqTaskDeleteEvent;
import com.welmerex.kcool.http.event.RspGetFileBase64Event;
import com.welmerex.kcool.http.event.RspGetTaskListEvent;
import com.welmerex.kcool.http.event.RspTaskCompleteEvent;
import com.welmerex.kcool.http.event.RspTaskDeleteEvent;
import com.welmerex.kcool.model.ReplyInfo;
import com.welmerex.kcool.model.TaskInfo;
import com.welmerex.kcool.util.ActivityUtil;
import com.welmerex.kcool.util.Global;
import com.welmerex.kcool.view.MyListView;

import java.util.ArrayList;

/**
 * Adapter whose state (mTaskInfos, mPageNum, mLoadingDialog) is changed on the UI thread, by
 * listeners and by mHandler replies.
 */
@SuppressLint("HandlerLeak")
public class WSTaskListAdapter1 extends BaseAdapter {
	private MyListView mListView;
	private Context mContext;
	/**
	 * Holds rows in list order. Positions from the list's click callbacks index straight into it.
	 */
	private ArrayList<TaskInfo> mTaskInfos; // 服务器端获取的任务列表数据
	/**
	 * Next page to ask for in loadMore. It is reset to 1 by startLoad and goes up by one only when
	 * a reply brings at least one task.
	 */
	private int mPageNum; // 当前服务器端的内容页码数

	/**
	 * The last loading dialog shown. mHandler dismisses it on any reply, whichever request
	 * produced it.
	 */
	private AlertDialog mLoadingDialog;
	private String mZoneID;
	private String mParentID;
	private int mType; // 获取任务的类型，1对应标志N，其他对应标志Y
	private String mFlag; // 请求任务列表时使用的标志
	/**
	 * Key of this list's cached response, for example "u1_z9__1" for user u1, zone z9, empty
	 * parent and type 1.
	 */
	private String mCacheKey;
	/**
	 * May be null. It is hidden when page 1 comes back empty.
	 */
	private TextView tasktitle;

	/**
	 * Builds the adapter and installs its own click and long-click listeners on the given list, so
	 * the list should not be given other item listeners.
	 */
	public WSTaskListAdapter1(Context context,
			MyListView list, TextView title, String zoneid, String parentID, int type) {
		mTaskInfos = new ArrayList<TaskInfo>();
		mPageNum = 1;

		mContext = context;
		mZoneID = zoneid;
		mParentID = parentID;
		mType = type;
		
		// Type 1 asks the server with flag "N". Every other type, including 2, uses "Y".
		if(mType == 1){
			mFlag = "N";
		}else{
			mFlag = "Y";
		}
		
		// The key includes user, zone, parent and type, so each combination keeps its own cached
		// list.
		mCacheKey = Global.getGlobal(mContext).getUserId() + "_" + mZoneID
				+ "_" + mParentID + "_" + mType;

		tasktitle = title;
		mListView = list;

		// Tasks with subtasks open the sub-list screen; tasks without subtasks open the detail
		// screen with discuss type 2.
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				TaskInfo info = mTaskInfos.get(position);
				if (info != null) {
					// Integer.valueOf needs mSubTaskCount to be a decimal string. Null or any
					// other text throws NumberFormatException here.
					if(Integer.valueOf(info.mSubTaskCount) > 0){
						Intent intent = new Intent(mContext, WSTaskSubListActivity.class);
						intent.putExtra("data_tag_discuss_id", mZoneID);
						intent.putExtra("id", info.mTaskID);
						intent.putExtra("name", info.mTaskName);
						intent.putExtra("limit", info.mLimit);
						mContext.startActivity(intent);
					}else{
						Intent intent = new Intent(mContext,WSDiscussDetailActivity1.class); 
						intent.putExtra("data_tag_discuss_id", mZoneID);
						intent.putExtra("data_tag_discuss_name", "任务详情");
						intent.putExtra("data_tag_discuss_lean_project", 0);
						intent.putExtra("data_tag_discuss_type", 2);
						intent.putExtra("data_tag_item_id", info.mTaskID);
						intent.putExtra("data_tag_discuss_limit", info.mLimit);
						mContext.startActivity(intent);
					}
				}
			}

		});
		// Returning true consumes the long press, so no plain click follows it.
		mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				TaskInfo info = mTaskInfos.get(position);
				if (info != null) {
					showOperationDailog(info);
				}
				return true;
			}
		}
		);
	}
	
	/**
	 * Same as the full constructor with an empty parent ID, which also ends up in the cache key as
	 * an empty segment.
	 */
	public WSTaskListAdapter1(Context context, MyListView list, TextView title, String zoneid,int type){
		this(context,list,title,zoneid,"",type);
	}

	/**
	 * 弹出完成任务、删除任务的操作提示框
	 * 
	 * @param taskinfo 要操作的任务
	 */
	private void showOperationDailog(final TaskInfo taskinfo) {

		// Item 0 ("完成任务") sends a complete request and item 1 ("删除任务") sends a delete request.
		// Both replies return through mHandler.
		new AlertDialog.Builder(mContext)
		.setItems(new String[] { "完成任务", "删除任务" },  new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// A limit of "N", in any letter case, blocks both actions before any
						// network check or request.
						if ("N".equalsIgnoreCase(taskinfo.mLimit)) {
							Toast.makeText(mContext, "没有操作权限", Toast.LENGTH_SHORT).show();
						} else {
							
							if (!ActivityUtil.isNetworkAvailable(mContext)) {
								Toast.makeText(mContext, "网络异常，请检查网络", Toast.LENGTH_LONG).show();
							} else {
								// The dialog is stored so that mHandler can close it when the
								// reply arrives.
								mLoadingDialog = ActivityUtil.ShowDialog(mContext);
								if (which == 0) {
									ReqTaskCompleteEvent reqEvt = new ReqTaskCompleteEvent(taskinfo.mTaskID);
									HttpThread httpThread = new HttpThread(mHandler, reqEvt, mContext);
									httpThread.start();
								} else {
									ReqTaskDeleteEvent reqEvt = new ReqTaskDeleteEvent(taskinfo.mTaskID);
									HttpThread httpThread = new HttpThread(mHandler, reqEvt, mContext);
									httpThread.start();
								}
							}
						}
					}
				}).show();
		}

	/**
	 * 本地初始化获取本地缓存的任务列表数据
	 */
	public void initData() {
		// Preference lookup defaults to "", so a missing cache entry returns early, the same as an
		// empty one.
		String mCacheData = ActivityUtil.getPreference(mContext,ActivityUtil.TASKLIST, mCacheKey, "");
		if (mCacheData == null || mCacheData.equals("")) {
			return;
		} else {
			RspGetTaskListEvent rsp = new RspGetTaskListEvent();
			// The cached text is the raw body saved by mHandler on page 1, so it is parsed like a
			// fresh response.
			rsp.parserResponse(mCacheData);

			ArrayList<TaskInfo> infos = rsp.getTaskListInfo();
			if (infos != null && infos.size() > 0) {
				// Cached rows are appended after whatever mTaskInfos already holds; the list is
				// not cleared first.
				mTaskInfos.addAll(infos);
				notifyDataSetChanged();
			}
		}
	}


	/**
	 * http请求获取服务器端的任务列表
	 * 
	 * @param isShow
	 *            是否弹出加载提示框
	 */
	public void startLoad(boolean isShow) {
		if (!ActivityUtil.isNetworkAvailable(mContext)) {
			Toast.makeText(mContext, "网络异常，请检查网络", Toast.LENGTH_LONG).show();
		} else {
			if (isShow) {
				mLoadingDialog = ActivityUtil.ShowDialog(mContext);
			}

			// Resetting to 1 makes mHandler treat the reply as the first page: it clears the rows
			// and rewrites the cache.
			mPageNum = 1;

			// This request is built without a page number. loadMore uses the four-argument form,
			// which sends mPageNum as a string.
			ReqGetTaskListEvent reqEvt = new ReqGetTaskListEvent(mZoneID,mParentID,mFlag);
			HttpThread httpThread = new HttpThread(mHandler, reqEvt, mContext);
			httpThread.start();
		}
	}

	/**
	 * http请求获取服务器端的任务列表第mPageNum页的数据
	 */
	public void loadMore() {
		if (!ActivityUtil.isNetworkAvailable(mContext)) {
			Toast.makeText(mContext, "网络异常，请检查网络", Toast.LENGTH_LONG).show();
		} else {
			// Uses mPageNum as it stands. After a non-empty page 1 it is 2, so this asks for "2".
			// After each non-empty reply it is one higher.
			ReqGetTaskListEvent reqEvt = new ReqGetTaskListEvent(mZoneID,mParentID,
					String.valueOf(mPageNum),mFlag);
			HttpThread httpThread = new HttpThread(mHandler, reqEvt, mContext);
			httpThread.start();
		}
	}

	/**
	 * 接收http请求返回数据的handler
	 */
	private Handler mHandler = new Handler() {
		// Runs on the thread that created the adapter and gets every HttpThread reply. Each case
		// checks the reply's type before casting.
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Dismissed before the switch, so even an unknown or failed reply closes the dialog.
			if (mLoadingDialog != null) {
				mLoadingDialog.dismiss();
			}

			switch (msg.what) {
			case ReqKCoolEvent.REQ_GET_TASKLIST_EVENT: {
				if (msg.obj != null && msg.obj instanceof RspGetTaskListEvent) {
					RspGetTaskListEvent rsp = (RspGetTaskListEvent) msg.obj;
					if (rsp != null && rsp.isValidResult()) {

						ArrayList<TaskInfo> infos = rsp.getTaskListInfo();
						// Page 1 replaces the current rows and stores the raw reply under
						// mCacheKey. An empty result overwrites the cache as well.
						if (mPageNum == 1) {
							mTaskInfos.clear();
							notifyDataSetChanged();

							// 保存该任务列表缓存数据到本地
							ActivityUtil.setPreference(mContext,ActivityUtil.TASKLIST, mCacheKey, rsp.getReturnData());
						}
						// A non-empty page is appended and mPageNum advances. For example, 10
						// tasks on page 1 leave 10 rows and mPageNum at 2.
						if (infos != null && infos.size() > 0) {
							mTaskInfos.addAll(infos);

							notifyDataSetChanged();
							mPageNum++;
						} else {
							// An empty page leaves mPageNum unchanged, so the next loadMore asks
							// for the same page again.
							if (mPageNum == 1) {
								if(tasktitle != null){
									tasktitle.setVisibility(View.GONE);
								}
								// The "no data" toast appears only while WSActivity.showWSViewId
								// is 1. The title is hidden either way.
								if(WSActivity.showWSViewId == 1){
									Toast.makeText(mContext, "没有相关数据", Toast.LENGTH_LONG).show();
								}
							} else {
								Toast.makeText(mContext, "没有更多数据", Toast.LENGTH_LONG).show();
							}
						}
						
						// Type 2 requires mContext to be a WSTaskSubListActivity; any other
						// context throws ClassCastException here. The title shows the total row
						// count, for example "任务列表(12)".
						if(mType == 2){
							String title = "任务列表(" + mTaskInfos.size() + ")";
							((WSTaskSubListActivity)mContext).setTitleText(title);
						}
					}
				}
			}
				break;
			case ReqKCoolEvent.REQ_TASKCOMPLETE_EVENT: {
				// 完成任务请求得到的响应包
				if (msg.obj != null && msg.obj instanceof RspTaskCompleteEvent) {
					RspTaskCompleteEvent res = (RspTaskCompleteEvent) msg.obj;
					// The toast and reload happen only when the reply is valid and reports
					// success. Otherwise only the failure toast is shown.
					if (res != null && res.isValidResult() && res.isSuccess()) {
						Toast.makeText(mContext, "操作成功！",
								Toast.LENGTH_SHORT).show();
						// Reloads from page 1 without a dialog, so the completed task's new state
						// replaces the old rows.
						startLoad(false);
					} else {
						Toast.makeText(mContext, "操作失败！",
								Toast.LENGTH_SHORT).show();
					}
				}
			}
				break;
			case ReqKCoolEvent.REQ_TASKDELETE_EVENT: {
				// 删除任务请求得到的响应包
				if (msg.obj != null && msg.obj instanceof RspTaskDeleteEvent) {
					RspTaskDeleteEvent res = (RspTaskDeleteEvent) msg.obj;
					if (res != null && res.isValidResult() && res.isSuccess()) {
						Toast.makeText(mContext, "操作成功！",
								Toast.LENGTH_SHORT).show();
						// A successful delete also reloads from page 1, which drops the removed
						// task from the list.
						startLoad(false);
					} else {
						Toast.makeText(mContext, "操作失败！",
								Toast.LENGTH_SHORT).show();
					}
				}
			}
				break;
			case ReqKCoolEvent.REQ_GET_FILEBASE64_EVENT: {
				// 任务附件得到的content
				if (msg.obj != null && msg.obj instanceof RspGetFileBase64Event) {
					RspGetFileBase64Event rsp = (RspGetFileBase64Event) msg.obj;
					if (rsp != null && rsp.isValidResult()) {
						// A valid reply only redraws the rows; the reply's content is not stored
						// here.
						notifyDataSetChanged();
					}
				}
			}
				break;
			default:
				break;
			}
		}
	};

	@Override
	public int getCount() {
		// mTaskInfos is set in the constructor, so the null branch only guards against a later
		// reassignment.
		return mTaskInfos == null ? 0 : mTaskInfos.size();
	}

	@Override
	public long getItemId(int position) {
		// The position is used as the ID, so IDs are not stable across reloads.
		return position;
	}

	@Override
	public Object getItem(int position) {
		// Out-of-range positions return null instead of throwing, unlike the click listeners,
		// which index mTaskInfos directly.
		return (mTaskInfos != null) && (position >= 0)
				&& (position < mTaskInfos.size()) ? mTaskInfos.get(position)
						: null;
	}

	@SuppressLint("ResourceAsColor") @Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder1 holder;
		// Standard view recycling: a new row is inflated and its holder is stored as the tag,
		// while a reused row fetches its holder back from the tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.kcool_layout_adapter_assigntasklist_item2, null);
			
			holder = new ViewHolder1(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder1) convertView.getTag();

		}
		// Final so that the row's click listeners capture the task shown in this row.
		final TaskInfo current = mTaskInfos.get(position);

		/**
		 * 任务的主题显示任务名称
		 */
		holder.mTaskTitle.setText(current.mTaskName);
		holder.mTaskTitle2.setText(current.mTaskName);

		// A completed task is gray. An open task is gray only when hasXJ is "Y"; otherwise it is
		// black. Both title views get the same color.
		if ("Y".equalsIgnoreCase(current.mIsComplete)) {
			holder.mTaskTitle.setTextColor(mContext.getResources().getColor(R.color.kcool_color_gray));
			holder.mTaskTitle2.setTextColor(mContext.getResources().getColor(R.color.kcool_color_gray));
		} else {
			// 含有新件的灰色
			
			if(current.hasXJ != null && "Y".equalsIgnoreCase(current.hasXJ)){
				holder.mTaskTitle.setTextColor(mContext.getResources().getColor(R.color.kcool_color_gray));
				holder.mTaskTitle2.setTextColor(mContext.getResources().getColor(R.color.kcool_color_gray));
			}else{
				holder.mTaskTitle.setTextColor(Color.BLACK);
				holder.mTaskTitle2.setTextColor(Color.BLACK);

			}
		}
		
		/**
		 * 有新件的相关布局
		 */
		
		if (current.XJCount != null && !current.XJCount.trim().equals("")) {
			//有新件
			holder.titleScore.setText(current.XJCount);
			// With a non-blank XJCount, title_layout with the count replaces the plain title. The
			// other branch does the reverse.
			holder.mTaskTitle.setVisibility(View.GONE);
			holder.titleLayout.setVisibility(View.VISIBLE);
			
			// This branch reads WSActivityNew.mIsXJ, while the no-count branch reads
			// WSActivity.mIsXJ. Icons and listeners are set only when the flag read is true.
			if(WSActivityNew.mIsXJ){
				
				// The null check comes before parseInt. A non-numeric count still throws
				// NumberFormatException.
				if(current.mSubTaskCount != null && Integer.parseInt(current.mSubTaskCount)> 0){
					//有新件且有子任务
					Drawable drawable = mContext.getResources().getDrawable(R.drawable.iv_right_tag1);  
					// setCompoundDrawables draws a drawable at its bounds, so each icon is given
					// its natural size first; without bounds it would draw with zero size.
					drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight()); 
					holder.titleScoreTag.setCompoundDrawables(null, null, drawable, null);  

					Drawable mDetail = mContext.getResources().getDrawable(R.drawable.kcool_icon_taskdetail_2);
					mDetail.setBounds(0, 0, mDetail.getMinimumWidth(), mDetail.getMinimumHeight());
					holder.mTaskDetailText.setCompoundDrawables(mDetail, null, null, null);  
					
					Drawable mComment = mContext.getResources().getDrawable(R.drawable.kcool_icon_taskcomment_2);
					mComment.setBounds(0, 0, mComment.getMinimumWidth(), mComment.getMinimumHeight());
					holder.mTaskComent.setCompoundDrawables(mComment, null, null, null); 
					
					// No-op listeners replace any listener left by a recycled row, so for tasks
					// with subtasks tapping these areas does nothing.
					holder.mHotLayout.setOnClickListener(new View.OnClickListener() { 
		 
						@Override 
						public void onClick(View arg0) { 
						} 
					}); 
				
					holder.mDetaiLayout.setOnClickListener(new View.OnClickListener() { 
 
						@Override 
						public void onClick(View arg0) { 
						} 
					});
				} else {
					//有新件，无子任务
					holder.titleScoreTag.setCompoundDrawables(null, null, null, null);   
					
					
					Drawable mDetail = mContext.getResources().getDrawable(R.drawable.kcool_icon_taskdetail);
					mDetail.setBounds(0, 0, mDetail.getMinimumWidth(), mDetail.getMinimumHeight());
					holder.mTaskDetailText.setCompoundDrawables(mDetail, null, null, null);  
					
					Drawable mComment = mContext.getResources().getDrawable(R.drawable.kcool_icon_taskcomment);
					mComment.setBounds(0, 0, mComment.getMinimumWidth(), mComment.getMinimumHeight());
					holder.mTaskComent.setCompoundDrawables(mComment, null, null, null); 

					// Opens the reply screen for this task, passing zone, task and grading fields
					// in a ReplyInfo of type 2.
					holder.mHotLayout.setOnClickListener(new View.OnClickListener() { 
						 
						@Override 
						public void onClick(View arg0) { 
							ReplyInfo replyInfo = new ReplyInfo(mContext);
							replyInfo.mType =2;
							replyInfo.mZoneID = mZoneID;
							replyInfo.mZoneName = WSActivity.mDisName;
							replyInfo.mHoldID = current.mTaskID;
							replyInfo.mHolderName = current.mTaskName;
							replyInfo.mMaxGrade = current.mGrade;
							replyInfo.mZDQS = current.mZDQS;
							replyInfo.mLHPFBZ = current.mLHPFBZ;

							Intent intent = new Intent(mContext,WSReplyCreateActivity.class);  
							intent.putExtra("replyinfo", replyInfo);
				
							mContext.startActivity(intent);
						} 
					}); 
				
					// Sends the same extras as a plain item click on a task without subtasks.
					holder.mDetaiLayout.setOnClickListener(new View.OnClickListener() { 
		 
						@Override 
						public void onClick(View arg0) { 
							Intent intent = new Intent(mContext,WSDiscussDetailActivity1.class); 
							intent.putExtra("data_tag_discuss_id", mZoneID);
							intent.putExtra("data_tag_discuss_name", "任务详情");
							intent.putExtra("data_tag_discuss_lean_project", 0);
							intent.putExtra("data_tag_discuss_type", 2);
							intent.putExtra("data_tag_item_id", current.mTaskID);
							intent.putExtra("data_tag_discuss_limit", current.mLimit);
							mContext.startActivity(intent);
						} 
					});
				}
			}
		} else {
			//无新件
			holder.titleLayout.setVisibility(View.GONE);
			// No count: the plain title shows and the count layout hides, so a recycled row does
			// not keep an earlier count.
			holder.mTaskTitle.setVisibility(View.VISIBLE);
			
			
			// This branch reads WSActivity.mIsXJ.
			if (WSActivity.mIsXJ) {
				
				// Same subtask test as the count branch. Here the arrow goes on mTaskTitle instead
				// of the count tag.
				if (current.mSubTaskCount != null && Integer.parseInt(current.mSubTaskCount) > 0) {
				//无新件，有子任务
				Drawable drawable = mContext.getResources().getDrawable(R.drawable.iv_right_tag1);  
				drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight()); 
				// The arrow is drawn to the right of the plain title, which is the visible title
				// in this branch.
				holder.mTaskTitle.setCompoundDrawables(null, null, drawable, null);  

				Drawable mDetail = mContext.getResources().getDrawable(R.drawable.kcool_icon_taskdetail_2);
				mDetail.setBounds(0, 0, mDetail.getMinimumWidth(), mDetail.getMinimumHeight());
				holder.mTaskDetailText.setCompoundDrawables(mDetail, null, null, null);  
				
				Drawable mComment = mContext.getResources().getDrawable(R.drawable.kcool_icon_taskcomment_2);
				mComment.setBounds(0, 0, mComment.getMinimumWidth(), mComment.getMinimumHeight());
				holder.mTaskComent.setCompoundDrawables(mComment, null, null, null); 
					
				// No-op listeners replace any listener left by a recycled row.
				holder.mHotLayout.setOnClickListener(new View.OnClickListener() { 
					 
					@Override 
					public void onClick(View arg0) { 
					} 
				}); 

				holder.mDetaiLayout.setOnClickListener(new View.OnClickListener() { 
	 
					@Override 
					public void onClick(View arg0) { 
					} 
				});
				}else{
					//无新件，无子任务
					holder.mTaskTitle.setCompoundDrawables(null, null, null, null);  
					
					// Tasks without subtasks get the plain icons instead of the "_2" variants used
					// when subtasks exist.
					Drawable mDetail = mContext.getResources().getDrawable(R.drawable.kcool_icon_taskdetail);
					mDetail.setBounds(0, 0, mDetail.getMinimumWidth(), mDetail.getMinimumHeight());
					holder.mTaskDetailText.setCompoundDrawables(mDetail, null, null, null);  
					
					Drawable mComment = mContext.getResources().getDrawable(R.drawable.kcool_icon_taskcomment);
					mComment.setBounds(0, 0, mComment.getMinimumWidth(), mComment.getMinimumHeight());
					holder.mTaskComent.setCompoundDrawables(mComment, null, null, null); 

					// Same reply launch as in the count branch, for this row's task.
					holder.mHotLayout.setOnClickListener(new View.OnClickListener() { 
						 
						@Override 
						public void onClick(View arg0) { 
							ReplyInfo replyInfo = new ReplyInfo(mContext);
							replyInfo.mType =2;
							replyInfo.mZoneID = mZoneID;
							replyInfo.mZoneName = WSActivity.mDisName;
							replyInfo.mHoldID = current.mTaskID;
							replyInfo.mHolderName = current.mTaskName;
							replyInfo.mMaxGrade = current.mGrade;
							replyInfo.mZDQS = current.mZDQS;
							replyInfo.mLHPFBZ = current.mLHPFBZ;

							Intent intent = new Intent(mContext,WSReplyCreateActivity.class);  
							intent.putExtra("replyinfo", replyInfo);
				
							mContext.startActivity(intent);
						} 
					}); 
				
					holder.mDetaiLayout.setOnClickListener(new View.OnClickListener() { 
		 
						@Override 
						public void onClick(View arg0) { 
							Intent intent = new Intent(mContext,WSDiscussDetailActivity1.class); 
							intent.putExtra("data_tag_discuss_id", mZoneID);
							intent.putExtra("data_tag_discuss_name", "任务详情");
							intent.putExtra("data_tag_discuss_lean_project", 0);
							intent.putExtra("data_tag_discuss_type", 2);
							intent.putExtra("data_tag_item_id", current.mTaskID);
							intent.putExtra("data_tag_discuss_limit", current.mLimit);
							mContext.startActivity(intent);
						} 
					});
				}
			}
		}

		return convertView;
	}

	
	/**
	 * Caches the row's child views so that recycled rows skip findViewById. Only the title, count
	 * and action views change per row.
	 */
	private class ViewHolder1 {
		private TextView mTaskTitle;
		private TextView mTaskTitle2;
		private TextView mTaskContent;
		private TextView mOtherContent;
		private LinearLayout mImageLayout;
		private LinearLayout mFileLayout;
		private TextView mTaskPage;
		private LinearLayout mHotLayout;
		private TextView mTaskComent;
		private TextView mTaskDetailText;
		private LinearLayout mDetaiLayout;
		private LinearLayout mcommentlayout;
		private RelativeLayout titleLayout;
		private TextView titleScore;
		private TextView titleScoreTag;
		
		/**
		 * The lookups assume the row layout has every ID; a missing one fails later with
		 * NullPointerException when its view is used.
		 */
		public ViewHolder1(View convertView) {
			mTaskTitle = (TextView) convertView.findViewById(R.id.title);
			mTaskContent = (TextView) convertView.findViewById(R.id.content);
			mImageLayout = (LinearLayout) convertView.findViewById(R.id.imagelist);
			mFileLayout = (LinearLayout) convertView.findViewById(R.id.filelist);
			mTaskPage = (TextView) convertView.findViewById(R.id.page);
			mTaskComent = (TextView) convertView.findViewById(R.id.comment);
			mTaskDetailText = (TextView) convertView.findViewById(R.id.taskdetail_text);
			mHotLayout = (LinearLayout) convertView.findViewById(R.id.kcool_others);
			mOtherContent = (TextView) convertView.findViewById(R.id.othercontent);
			mDetaiLayout = (LinearLayout) convertView.findViewById(R.id.taskdetail);
			mcommentlayout = (LinearLayout) convertView.findViewById(R.id.commentlist);
			titleLayout= (RelativeLayout) convertView.findViewById(R.id.title_layout);
			titleScore= (TextView) convertView.findViewById(R.id.title_score);
			titleScoreTag= (TextView) convertView.findViewById(R.id.title_score_text);
			mTaskTitle2 = (TextView) convertView.findViewById(R.id.title2);
			
			// Parts of the shared row layout this list doesn't use are hidden once, when the row
			// is created; getView never shows them again.
			convertView.findViewById(R.id.lineview).setVisibility(View.GONE);
			mTaskContent.setVisibility(View.GONE);
			mOtherContent.setVisibility(View.GONE);
			mImageLayout.setVisibility(View.GONE);
			mFileLayout.setVisibility(View.GONE);
			titleLayout.setVisibility(View.GONE);
			convertView.findViewById(R.id.toolslayout).setVisibility(View.GONE);
		}
	}

	}
