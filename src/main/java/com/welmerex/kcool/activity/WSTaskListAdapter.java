/*
 * Backs a pull-to-refresh task list with an adapter over a list of TaskInfo objects. Pages are
 * fetched from the server on background HttpThread requests, and their responses arrive on
 * mHandler. initData first shows any first page cached in preferences under mCacheKey, then asks
 * for page one again. startLoad resets paging to page 1, while loadMore requests whatever page
 * mPageNum points to after earlier replies. Row taps open a sub-task list or a detail screen, long
 * presses send complete or delete requests whose success reloads the list, and mLoadingDialog is
 * shared between the request starters and the handler, which dismisses it on every reply.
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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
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
import com.welmerex.kcool.view.CTRefreshListView;
import com.welmerex.kcool.view.CTRefreshListView.OnFooterRefreshListener;
import com.welmerex.kcool.view.CTRefreshListView.OnHeaderRefreshListener;

import java.util.ArrayList;
import java.util.Date;

@SuppressLint("HandlerLeak")
public class WSTaskListAdapter extends BaseAdapter implements
		OnHeaderRefreshListener, OnFooterRefreshListener {

	/**
	 * Rows shown by the list; replaced when page 1 arrives and extended by later pages, so its
	 * order is the server's page order.
	 */
	private ArrayList<TaskInfo> mTaskInfos = new ArrayList<TaskInfo>();
	private Context mContext;
	private CTRefreshListView mListView;
	private String mZoneID;
	private String mParentID;
	/**
	 * Page number sent with the next list request; set to 1 by startLoad and increased by one
	 * after each reply that carried tasks.
	 */
	private int mPageNum = 1;
	private int mType;
	/**
	 * Sent as the last argument of every list request; fixed at construction from mType.
	 */
	private String mFlag;
	/**
	 * Preferences key under which the raw page-1 reply is stored and from which initData restores
	 * the list.
	 */
	private String mCacheKey;
    /**
     * Set by whichever request showed a loading dialog and dismissed by mHandler on the next reply
     * of any kind.
     */
    private AlertDialog mLoadingDialog ;
    /**
     * Only decides whether a reply's total count is shown in totalcount_layout; row rendering
     * reads the static flags of WSActivity and WSActivityNew instead.
     */
    private boolean mIsXJ;
    private LinearLayout totalcount_layout;
	private TextView title_score;
	
	/**
	 * Delegates to the main constructor with an empty parent id, then keeps the total-count bar,
	 * its score text view and the flag for showing the total.
	 */
	public WSTaskListAdapter(Context context, CTRefreshListView list,
			String zoneid, int type,boolean isxj,LinearLayout throughout,TextView score) {
		this(context, list, zoneid, "", type);
		totalcount_layout=throughout;
		title_score=score;
		mIsXJ=isxj;
	}

	/**
	 * Wires this adapter into the given list view as header-refresh listener, row-click and
	 * row-long-click handler; footer refresh is switched off here, so OnFooterRefresh runs only if
	 * a caller enables it later.
	 */
	public WSTaskListAdapter(Context context, CTRefreshListView list,
			String zoneid, String parentid, int type) {
		mContext = context;
		mZoneID = zoneid;
		mParentID = parentid;
		mType = type;
		// Type 1 sends "N" and every other type sends "Y".
		if (mType == 1) {
			mFlag = "N";
		} else {
			mFlag = "Y";
		}
		
		// Separate caches per user, zone, parent and type, e.g. user "u1", zone "z9", parent ""
		// and type 1 give "u1_z9__1".
		mCacheKey = Global.getGlobal(mContext).getUserId() + "_"
				+ mZoneID + "_" + mParentID + "_" + mType;

		mListView = list;
		mListView.setOnHeaderRefreshListener(this);
		mListView.setFooterRefreshEnable(false);
		mListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// The list reports positions one higher than the task index, so position 1 maps to
				// mTaskInfos.get(0).
				TaskInfo tf = mTaskInfos.get(position - 1);
				if (tf != null) {
					// Tasks with sub-tasks open the sub-task list screen with the zone, task id,
					// name and limit; all others open the detail screen as item type 2.
					if (Integer.valueOf(tf.mSubTaskCount).intValue() > 0) {// 有子任务
						Intent intent = new Intent(mContext,
								WSTaskSubListActivity.class);
						intent.putExtra(
								"data_tag_discuss_id",
								mZoneID);
						intent.putExtra("id", tf.mTaskID);
						intent.putExtra("name", tf.mTaskName);
						intent.putExtra("limit", tf.mLimit);
						mContext.startActivity(intent);
					} else {
						Intent intent = new Intent(mContext,
								WSDiscussDetailActivity1.class);
						intent.putExtra(
								"data_tag_discuss_id",
								mZoneID);
						intent.putExtra("data_tag_discuss_name", "任务详情");
						intent.putExtra("data_tag_discuss_lean_project", 0);
						intent.putExtra("data_tag_discuss_type", 2);
						intent.putExtra("data_tag_item_id", tf.mTaskID);
						intent.putExtra("data_tag_discuss_limit",
								tf.mLimit);
						intent.putExtra("XJAUTH", tf.XJAUTH);
						mContext.startActivity(intent);
					}
				}
			}
		});

		mListView.setOnItemLongClickListener(new OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {

				// Same one-row offset as the click handler.
				TaskInfo tf = mTaskInfos.get(position - 1);
				if (tf != null) {
					showOperationDailog(tf);
				}

				// Returning true marks the long press handled.
				return true;
			}
		});

	}

	/**
	 * Offers two actions; item index 0 completes the task and index 1 deletes it, each sent as its
	 * own request whose reply mHandler handles.
	 */
	private void showOperationDailog(final TaskInfo taskinfo) {

		new AlertDialog.Builder(mContext)
				.setItems(new String[] { "完成任务", "删除任务" },
						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog, int which) {

								// A task whose limit is "N" (any case) blocks both actions before
								// any network check or request.
								if ("N".equalsIgnoreCase(taskinfo.mLimit)) {
									Toast.makeText(mContext, "没有操作权限",
											Toast.LENGTH_SHORT).show();
								} else if (!ActivityUtil
										.isNetworkAvailable(mContext)) {
									Toast.makeText(mContext, "网络异常，请检查网络",
											Toast.LENGTH_LONG).show();
								} else {
									// Shown before the request starts so the handler's dismiss
									// call on the reply closes it.
									mLoadingDialog = ActivityUtil.ShowDialog(mContext);
									if (which == 0) {
										ReqTaskCompleteEvent reqEvt = new ReqTaskCompleteEvent(
												taskinfo.mTaskID);
										HttpThread httpThread = new HttpThread(
												mHandler, reqEvt, mContext);
										httpThread.start();
									} else {
										ReqTaskDeleteEvent reqEvt = new ReqTaskDeleteEvent(
												taskinfo.mTaskID);
										HttpThread httpThread = new HttpThread(
												mHandler, reqEvt, mContext);
										httpThread.start();
									}
								}
							}
						}).show();
	}

	/**
	 * Call once after construction; with a usable cache the list appears at once and is refreshed
	 * without a loading dialog, otherwise it loads from the network with the dialog.
	 */
	public void initData() {

		String mCacheData = ActivityUtil.getPreference(mContext,
				ActivityUtil.TASKLIST, mCacheKey, "");

		// An empty cache string, or a cached reply that parses to no tasks, falls through to the
		// visible load.
		if (mCacheData != null && !mCacheData.equals("")) {
			RspGetTaskListEvent rsp = new RspGetTaskListEvent();
			rsp.parserResponse(mCacheData);
			ArrayList<TaskInfo> infos = rsp.getTaskListInfo();
			if (infos != null && infos.size() > 0) {
				mTaskInfos.addAll(infos);
				notifyDataSetChanged();
				// Refreshes the cached rows quietly; the page-1 reply will clear and replace them.
				startLoad(false);
				return;
			}
		}
		startLoad(true);

	}

	/**
	 * Continues from mPageNum, which the last successful reply already advanced.
	 */
	@Override
	public void OnFooterRefresh() {
		loadMore();
	}

	@Override
	public void OnHeaderRefresh() {
		startLoad(false);
	}

	@Override
	public int getCount() {
		// Row count equals the task count; the header row is not counted here.
		return mTaskInfos == null ? 0 : mTaskInfos.size();
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public Object getItem(int position) {
		if (mTaskInfos != null && position >= 0 && position < mTaskInfos.size()) {
			return mTaskInfos.get(position);
		}
		return null;
	}

	/**
	 * Binds one task to a row, choosing title color, title layout, icons and click targets from
	 * the task's flags and the static XJ flags of WSActivity and WSActivityNew.
	 */
	@SuppressLint("ResourceAsColor")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder1 holder = null;
		// Recycled rows keep their holder in the view tag, so every branch below must reset what
		// an earlier row may have set.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.kcool_layout_adapter_assigntasklist_item2, null);
			holder = new ViewHolder1(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder1) convertView.getTag();
		}

		final TaskInfo tf = mTaskInfos.get(position);
		holder.mTaskTitle.setText(tf.mTaskName);
		holder.mTaskTitle2.setText(tf.mTaskName);
		// Completed tasks and tasks with hasXJ "Y" are grayed; other tasks are grayed only after a
		// recent reply.
		if ("Y".equalsIgnoreCase(tf.mIsComplete)) {
			holder.mTaskTitle.setTextColor(mContext.getResources().getColor(R.color.kcool_color_gray));
			holder.mTaskTitle2.setTextColor(mContext.getResources().getColor(R.color.kcool_color_gray));
		} else if (tf.hasXJ != null && "Y".equalsIgnoreCase(tf.hasXJ)){
			holder.mTaskTitle.setTextColor(mContext.getResources().getColor(R.color.kcool_color_gray));
			holder.mTaskTitle2.setTextColor(mContext.getResources().getColor(R.color.kcool_color_gray));
		}else {
			// Tasks replied to within the last 24 hours are shown in gray
			String s = ActivityUtil.getPreference(mContext, "task_reply_2_"+mZoneID+"_"+tf.mTaskID+"_"+
					Global.getGlobal(mContext).getUserId(), "0");
			// A missing or blank stored time becomes "0", which skips the gray branch.
			s = s==null ||s.trim().equals("")?"0":s.trim();
			long lasttime = Long.parseLong(s);
			
			// Hours are whole hours by integer division, so a reply 23.9 hours ago counts as 23
			// and stays gray, while one 24.5 hours ago counts as 24 and turns black.
			if(lasttime>0&&(new Date().getTime()-lasttime)/(60*60*1000)<24){
				holder.mTaskTitle.setTextColor(mContext.getResources().getColor(R.color.kcool_color_gray));
				holder.mTaskTitle2.setTextColor(mContext.getResources().getColor(R.color.kcool_color_gray));
			}else{
				// An expired reply time is cleared to an empty string so later binds read it as 0.
				ActivityUtil.setPreference(mContext, "task_reply_2_"+mZoneID+"_"+tf.mTaskID+"_"+
						Global.getGlobal(mContext).getUserId(), "");
				holder.mTaskTitle.setTextColor(Color.BLACK);
				holder.mTaskTitle2.setTextColor(Color.BLACK);
			}
		}
		// A non-blank XJCount swaps the plain title for the score layout that shows the count;
		// otherwise the plain title is shown and the score layout hidden.
		if(tf.XJCount!=null&&!tf.XJCount.trim().equals("")){
			holder.titleScore.setText(tf.XJCount);
			holder.mTaskTitle.setVisibility(LinearLayout.GONE);
			holder.titleLayout.setVisibility(LinearLayout.VISIBLE);
			// With sub-tasks, the arrow tag and the alternate "_2" icons are set and both click
			// areas get do-nothing listeners, replacing any action a recycled row carried.
			if(WSActivityNew.mIsXJ){
				if(tf.mSubTaskCount!=null&&Integer.parseInt(tf.mSubTaskCount)>0){
					Drawable d = mContext.getResources().getDrawable(R.drawable.iv_right_tag1);
					d.setBounds(0, 0, d.getMinimumWidth(), d.getMinimumHeight());
					holder.titleScoreTag.setCompoundDrawables(null, null, d, null);
					d = mContext.getResources().getDrawable(R.drawable.kcool_icon_taskdetail_2);
					d.setBounds(0, 0, d.getMinimumWidth(), d.getMinimumHeight());
					holder.mTaskDetailText.setCompoundDrawables(d, null, null, null);
					d = mContext.getResources().getDrawable(R.drawable.kcool_icon_taskcomment_2);
					d.setBounds(0, 0, d.getMinimumWidth(), d.getMinimumHeight());
					holder.mTaskComent.setCompoundDrawables(d, null, null, null);
					holder.mHotLayout.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
						}
					});
					holder.mDetaiLayout.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
						}
					});
				}else{
					holder.titleScoreTag.setCompoundDrawables(null, null, null, null);
					Drawable d = mContext.getResources().getDrawable(R.drawable.kcool_icon_taskdetail);
					d.setBounds(0, 0, d.getMinimumWidth(), d.getMinimumHeight());
					holder.mTaskDetailText.setCompoundDrawables(d, null, null, null);
					// When XJAUTH is "N" the reply area loses its listener and gets the "_2"
					// comment icon; otherwise it opens the reply screen for this task.
					if("N".equalsIgnoreCase(tf.XJAUTH)){
						holder.mHotLayout.setOnClickListener(null);
						d = mContext.getResources().getDrawable(R.drawable.kcool_icon_taskcomment_2);
						d.setBounds(0, 0, d.getMinimumWidth(), d.getMinimumHeight());
						holder.mTaskComent.setCompoundDrawables(d, null, null, null);
					}else{
						d = mContext.getResources().getDrawable(R.drawable.kcool_icon_taskcomment);
						d.setBounds(0, 0, d.getMinimumWidth(), d.getMinimumHeight());
						holder.mTaskComent.setCompoundDrawables(d, null, null, null);
						holder.mHotLayout.setOnClickListener(new OnClickListener() {
							
							@Override
							public void onClick(View v) {
									// The reply carries type 2, the zone, the zone name from
									// WSActivity.mDisName, and this task's id, name, grade and the
									// mZDQS and mLHPFBZ values.
									ReplyInfo replyinfo = new ReplyInfo(mContext);
									replyinfo.mType = 2;
									replyinfo.mZoneID = mZoneID;
									replyinfo.mZoneName = WSActivity.mDisName;
									replyinfo.mHoldID = tf.mTaskID;
									replyinfo.mHolderName = tf.mTaskName;
									replyinfo.mMaxGrade = tf.mGrade;
									replyinfo.mZDQS = tf.mZDQS;
									replyinfo.mLHPFBZ = tf.mLHPFBZ;

									Intent intent = new Intent(mContext,
											WSReplyCreateActivity.class);
									intent.putExtra("replyinfo", replyinfo);
									mContext.startActivity(intent);
							}
						});
					}
					// Opens the same task-detail screen as a row tap on a task with no sub-tasks.
					holder.mDetaiLayout.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent intent = new Intent(mContext,
									WSDiscussDetailActivity1.class);
							intent.putExtra("data_tag_discuss_id",
									mZoneID);
							intent.putExtra("data_tag_discuss_name", "任务详情");
							intent.putExtra("data_tag_discuss_lean_project", 0);
							intent.putExtra("data_tag_discuss_type", 2);
							intent.putExtra("data_tag_item_id", tf.mTaskID);
							intent.putExtra("data_tag_discuss_limit",
									tf.mLimit);
							intent.putExtra("XJAUTH", tf.XJAUTH);
							mContext.startActivity(intent);
						}
					});
				}
			}
		}else{
			holder.titleLayout.setVisibility(LinearLayout.GONE);
			holder.mTaskTitle.setVisibility(LinearLayout.VISIBLE);
			if(WSActivity.mIsXJ){
				// Mirrors the score-layout branch but puts the arrow tag on the plain title.
				if(tf.mSubTaskCount!=null&&Integer.parseInt(tf.mSubTaskCount)>0){
					Drawable d = mContext.getResources().getDrawable(R.drawable.iv_right_tag1);
					d.setBounds(0, 0, d.getMinimumWidth(), d.getMinimumHeight());
					holder.mTaskTitle.setCompoundDrawables(null, null, d, null);
					d = mContext.getResources().getDrawable(R.drawable.kcool_icon_taskdetail_2);
					d.setBounds(0, 0, d.getMinimumWidth(), d.getMinimumHeight());
					holder.mTaskDetailText.setCompoundDrawables(d, null, null, null);
					d = mContext.getResources().getDrawable(R.drawable.kcool_icon_taskcomment_2);
					d.setBounds(0, 0, d.getMinimumWidth(), d.getMinimumHeight());
					holder.mTaskComent.setCompoundDrawables(d, null, null, null);
					holder.mHotLayout.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
						}
					});
					holder.mDetaiLayout.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
						}
					});
				}else{
					holder.mTaskTitle.setCompoundDrawables(null, null, null, null);
					Drawable d = mContext.getResources().getDrawable(R.drawable.kcool_icon_taskdetail);
					d.setBounds(0, 0, d.getMinimumWidth(), d.getMinimumHeight());
					holder.mTaskDetailText.setCompoundDrawables(d, null, null, null);
					if("N".equalsIgnoreCase(tf.XJAUTH)){
						holder.mHotLayout.setOnClickListener(null);
						d = mContext.getResources().getDrawable(R.drawable.kcool_icon_taskcomment_2);
						d.setBounds(0, 0, d.getMinimumWidth(), d.getMinimumHeight());
						holder.mTaskComent.setCompoundDrawables(d, null, null, null);
					}else{
						d = mContext.getResources().getDrawable(R.drawable.kcool_icon_taskcomment);
						d.setBounds(0, 0, d.getMinimumWidth(), d.getMinimumHeight());
						holder.mTaskComent.setCompoundDrawables(d, null, null, null);
						holder.mHotLayout.setOnClickListener(new OnClickListener() {
							
							@Override
							public void onClick(View v) {
								// Rechecks XJAUTH at click time, using the task captured when the
								// row was bound.
								if(!"N".equalsIgnoreCase(tf.XJAUTH)){
									ReplyInfo replyinfo = new ReplyInfo(mContext);
									replyinfo.mType = 2;
									replyinfo.mZoneID = mZoneID;
									replyinfo.mZoneName = WSActivity.mDisName;
									replyinfo.mHoldID = tf.mTaskID;
									replyinfo.mHolderName = tf.mTaskName;
									replyinfo.mMaxGrade = tf.mGrade;
									replyinfo.mZDQS = tf.mZDQS;
									replyinfo.mLHPFBZ = tf.mLHPFBZ;

									Intent intent = new Intent(mContext,
											WSReplyCreateActivity.class);
									intent.putExtra("replyinfo", replyinfo);
									mContext.startActivity(intent);
								}
							}
						});
					}
					holder.mDetaiLayout.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(mContext,
									WSDiscussDetailActivity1.class);
							intent.putExtra("data_tag_discuss_id",
									mZoneID);
							intent.putExtra("data_tag_discuss_name", "任务详情");
							intent.putExtra("data_tag_discuss_lean_project", 0);
							intent.putExtra("data_tag_discuss_type", 2);
							intent.putExtra("data_tag_item_id", tf.mTaskID);
							intent.putExtra("data_tag_discuss_limit",
									tf.mLimit);
							intent.putExtra("XJAUTH", tf.XJAUTH);
							mContext.startActivity(intent);
						}
					});
				}
			}
		}
		// Outside XJ mode both click areas always open the reply screen and the detail screen,
		// whatever the task's XJAUTH or sub-task count.
		if(!WSActivity.mIsXJ){
			holder.mHotLayout.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					ReplyInfo replyinfo = new ReplyInfo(mContext);
					replyinfo.mType = 2;
					replyinfo.mZoneID = mZoneID;
					replyinfo.mZoneName = WSActivity.mDisName;
					replyinfo.mHoldID = tf.mTaskID;
					replyinfo.mHolderName = tf.mTaskName;
					replyinfo.mMaxGrade = tf.mGrade;
					replyinfo.mZDQS = tf.mZDQS;
					replyinfo.mLHPFBZ = tf.mLHPFBZ;

					Intent intent = new Intent(mContext,
							WSReplyCreateActivity.class);
					intent.putExtra("replyinfo", replyinfo);
					mContext.startActivity(intent);
				}
			});
			holder.mDetaiLayout.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext,
							WSDiscussDetailActivity1.class);
					intent.putExtra("data_tag_discuss_id",
							mZoneID);
					intent.putExtra("data_tag_discuss_name", "任务详情");
					intent.putExtra("data_tag_discuss_lean_project", 0);
					intent.putExtra("data_tag_discuss_type", 2);
					intent.putExtra("data_tag_item_id", tf.mTaskID);
					intent.putExtra("data_tag_discuss_limit",
							tf.mLimit);
					intent.putExtra("XJAUTH", tf.XJAUTH);
					mContext.startActivity(intent);
				}
			});
		}
		// Task content, image list and file list are always hidden in these rows.
		holder.mTaskContent.setVisibility(LinearLayout.GONE);

		// In XJ mode two captions are relabelled; they are not reset otherwise, so a recycled view
		// keeps what the layout or earlier binds set.
		if (WSActivity.mIsXJ) {
			holder.mCommentlistText.setText("整改反馈");
			holder.mTaskComent.setText("提交问题");

		}
		// 附件信息
		holder.mImageLayout.setVisibility(LinearLayout.GONE);
		holder.mFileLayout.setVisibility(LinearLayout.GONE);
		// Shows the one-based position over the total, e.g. the third of ten tasks reads "3/10项".
		holder.mTaskPage.setText((position + 1) + "/" + getCount() + "项");

		// The comment-list area opens the comment list for this task in this zone in every mode.
		holder.mcommentlayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext,
						WSTaskCommentListActivity.class);
				intent.putExtra("data_tag_discuss_id",
						mZoneID);
				intent.putExtra("data_tag_item_id", tf.mTaskID);
				mContext.startActivity(intent);
			}
		});

		return convertView;

	}



	/**
	 * Caches a row's child views so recycled rows skip the lookups; mOtherContent is looked up but
	 * not used in getView.
	 */
	private class ViewHolder1 {
		private TextView mTaskTitle;
		private TextView mTaskTitle2;
		private TextView mTaskContent;
		private TextView mOtherContent;
		private LinearLayout mImageLayout;
		private LinearLayout mFileLayout;
		private TextView mTaskPage;
		private LinearLayout mcommentlayout;
		private TextView mTaskComent;
		private LinearLayout mHotLayout;
		private LinearLayout mDetaiLayout;
		private TextView mTaskDetailText;
		private TextView mCommentlistText;
        private RelativeLayout titleLayout;
        private TextView titleScore;
        private TextView titleScoreTag;

		public ViewHolder1(View v) {
			mTaskTitle = (TextView) v.findViewById(R.id.title);
			mTaskContent = (TextView) v.findViewById(R.id.content);
			mOtherContent = (TextView) v.findViewById(R.id.othercontent);
			mImageLayout = (LinearLayout) v.findViewById(R.id.imagelist);
			mFileLayout = (LinearLayout) v.findViewById(R.id.filelist);
			mTaskPage = (TextView) v.findViewById(R.id.page);
			mTaskComent = (TextView) v.findViewById(R.id.comment);
			mTaskDetailText = (TextView) v.findViewById(R.id.taskdetail_text);
			mHotLayout = (LinearLayout) v.findViewById(R.id.kcool_others);
			mDetaiLayout = (LinearLayout) v.findViewById(R.id.taskdetail);
			mcommentlayout = (LinearLayout) v.findViewById(R.id.commentlist);
			mCommentlistText = (TextView) v.findViewById(R.id.tv_list_comment);
			titleLayout = (RelativeLayout) v.findViewById(R.id.title_layout);
			titleScore = (TextView) v.findViewById(R.id.title_score);
			titleScoreTag = (TextView) v.findViewById(R.id.title_score_text);
			mTaskTitle2 = (TextView) v.findViewById(R.id.title2);
		}
	}

	/**
	 * Runs on the thread that created the adapter and receives each HttpThread reply, keyed by the
	 * request's event code in msg.what.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
            // Dismissed before the switch so a loading dialog closes even for replies that are
            // invalid or of an unexpected type.
            if (mLoadingDialog != null)
                mLoadingDialog.dismiss();
			switch (msg.what) {
			case ReqKCoolEvent.REQ_GET_FILEBASE64_EVENT:
				if (msg.obj != null && msg.obj instanceof RspGetFileBase64Event) {
					RspGetFileBase64Event res = (RspGetFileBase64Event) msg.obj;
					if (res != null && res.isValidResult()) {
						notifyDataSetChanged();
					}
				}
				break;

			case ReqKCoolEvent.REQ_GET_TASKLIST_EVENT:
				if (msg.obj != null && msg.obj instanceof RspGetTaskListEvent) {
					RspGetTaskListEvent res = (RspGetTaskListEvent) msg.obj;
					if (res != null && res.isValidResult()) {
						// The total is shown only when the bar was passed in, the total is
						// non-blank and mIsXJ is set; any other reply hides the bar.
						String totalCount=res.getTotalCount();
						if(totalcount_layout!=null){
							if ((totalCount!=null)&&(!totalCount.trim().equals("")&&(mIsXJ))){
									title_score.setText(totalCount);
									totalcount_layout.setVisibility(LinearLayout.VISIBLE);
							}else{
									totalcount_layout.setVisibility(LinearLayout.GONE);
							}
						}
						ArrayList<TaskInfo> infos = res.getTaskListInfo();
						// A page-1 reply replaces the list and overwrites the cache with the raw
						// reply, even when it contains no tasks.
						if (mPageNum == 1) {
							mTaskInfos.clear();
							ActivityUtil
									.setPreference(mContext,
											ActivityUtil.TASKLIST, mCacheKey,
											res.getReturnData());
						}

						if (infos != null && infos.size() > 0) {
							mTaskInfos.addAll(infos);
							notifyDataSetChanged();
							// Advanced only when tasks arrived, so an empty page leaves loadMore
							// asking for the same page again.
							mPageNum += 1;
						} else {
							// The no-data toast shows only for an empty first page while
							// WSActivity.showWSViewId is 1.
							if (mPageNum == 1&&WSActivity.showWSViewId==1) {
								Toast.makeText(mContext, "没有相关数据",
										Toast.LENGTH_LONG).show();
							}
						}
						
						// Type 2 requires the context to be a WSTaskSubListActivity, whose title
						// then shows the loaded count, e.g. 12 rows give "任务列表(12)".
						if(mType == 2){
							String title = "任务列表("+mTaskInfos.size()+")";
							((WSTaskSubListActivity)mContext).setTitleText(title);
						}

					}
					// Both refresh indicators are stopped for any list reply of the right type,
					// valid or not.
					mListView.onHeaderRefreshComplete();
					mListView.onFooterRefreshComplete();

				}
				break;

			case ReqKCoolEvent.REQ_TASKDELETE_EVENT:
				if (msg.obj != null && msg.obj instanceof RspTaskDeleteEvent) {
					RspTaskDeleteEvent res = (RspTaskDeleteEvent) msg.obj;
					// Success needs a valid result and a success flag; on success the list is
					// reloaded from page 1 so the deleted task disappears.
					if (res != null && res.isValidResult() && res.isSuccess()) {
						Toast.makeText(mContext, "操作成功！", Toast.LENGTH_SHORT)
								.show();
						startLoad(false);
					} else {
						Toast.makeText(mContext, "操作失败！", Toast.LENGTH_SHORT)
								.show();
					}
				}
				break;
			case ReqKCoolEvent.REQ_TASKCOMPLETE_EVENT:
				if (msg.obj != null && msg.obj instanceof RspTaskCompleteEvent) {
					RspTaskCompleteEvent res = (RspTaskCompleteEvent) msg.obj;
					// Same rule as delete; the reload picks up the task's new completed state,
					// which getView shows in gray.
					if (res != null && res.isValidResult() && res.isSuccess()) {
						Toast.makeText(mContext, "操作成功！", Toast.LENGTH_SHORT).show();
						startLoad(false);
					} else {
						Toast.makeText(mContext, "操作失败！", Toast.LENGTH_SHORT).show();
					}
				}
				break;
			}
		}
	};

	/**
	 * Resets paging and requests page 1; isShow adds a loading dialog, used only when no cached
	 * rows are visible.
	 */
	public void startLoad(boolean isShow) {
		// Redraws the current rows before the request so recycled rows are rebound while the reply
		// is pending.
		notifyDataSetChanged();

		// Without a network the refresh indicators are stopped at once, since no reply would
		// arrive to stop them.
		if (!ActivityUtil.isNetworkAvailable(mContext)) {
			mListView.onHeaderRefreshComplete();
			mListView.onFooterRefreshComplete();
			Toast.makeText(mContext, "网络异常，请检查网络", Toast.LENGTH_LONG)
					.show();
		} else {
			if(isShow){
				mLoadingDialog = ActivityUtil.ShowDialog(mContext);
			}
			// Set before the request so the reply handler sees page 1 and clears the list and
			// cache.
			mPageNum = 1;
			ReqGetTaskListEvent reqEvt = new ReqGetTaskListEvent(mZoneID,
					mParentID, mPageNum + "", mFlag);
			HttpThread httpThread = new HttpThread(mHandler, reqEvt, mContext);
			httpThread.start();
		}
	}

	/**
	 * Requests the page in mPageNum without resetting it, so each non-empty reply moves the next
	 * call one page on; after page 1 with 20 tasks the next call asks for page 2.
	 */
	public void loadMore() {
		if (!ActivityUtil.isNetworkAvailable(mContext)) {
			mListView.onHeaderRefreshComplete();
			mListView.onFooterRefreshComplete();
			Toast.makeText(mContext, "网络异常，请检查网络", Toast.LENGTH_LONG)
					.show();
		} else {
			ReqGetTaskListEvent reqEvt = new ReqGetTaskListEvent(mZoneID,
					mParentID, mPageNum + "", mFlag);
			HttpThread httpThread = new HttpThread(mHandler, reqEvt, mContext);
			httpThread.start();
		}
	}
}
