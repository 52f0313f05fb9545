/*
 * Binds a list of inspection replies to rows in a refreshable list, loads them from the server
 * five at a time, and lets the user change a reply's rectification status, toggle likes, assign
 * rectification people and open the inspection editor. Refresh, paging, status, like and
 * assignment actions each start an HttpThread whose response comes back through the single
 * mHandler. That handler merges the reply list, saves the first page to the local cache and
 * updates the affected row. Click handlers read the zone, task, inspection type and task info
 * fields at click time, so their setters take effect for any later click. praisePosition records
 * which row the last comment, status or like action came from, so the handler and the two Change
 * methods know which row to update.
 */
package com.welmerex.kcool.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welmerex.kcool.R;
import com.welmerex.kcool.activity.KMEditorInspectionActivity;
import com.welmerex.kcool.activity.WSInspectionContent;
import com.welmerex.kcool.dialog.RectificationPeopleDialog;
import com.welmerex.kcool.dm.inspection.WSDmInspectionContent;
import com.welmerex.kcool.http.HttpThread;
import com.welmerex.kcool.http.event.ReqGetDisCommentEvent;
import com.welmerex.kcool.http.event.ReqGetFileReplyEvent;
import com.welmerex.kcool.http.event.ReqGetTaskReplyEvent;
import com.welmerex.kcool.http.event.ReqKCoolEvent;
import com.welmerex.kcool.http.event.ReqSaveOrCancelPraise;
import com.welmerex.kcool.http.event.ReqSaveXjCommentAssign;
import com.welmerex.kcool.http.event.ReqsaveXjZgState;
import com.welmerex.kcool.http.event.RspGetDisCommentEvent;
import com.welmerex.kcool.http.event.RspGetFileBase64Event;
import com.welmerex.kcool.http.event.RspSaveXjCommentAssign;
import com.welmerex.kcool.http.event.RspsaveXjZgState;
import com.welmerex.kcool.model.CommentInfo;
import com.welmerex.kcool.model.TaskInfo;
import com.welmerex.kcool.util.ActivityUtil;
import com.welmerex.kcool.util.CacheDataUtil;
import com.welmerex.kcool.util.Global;
import com.welmerex.kcool.util.ViewHolderUtils;
import com.welmerex.kcool.view.StatePopWindow.StateOnClickListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 适用：检查、问题整改列表回复内容
 * 列表适配器
 */
public class ReplyListInspectionAdapter extends BaseAdapter {

	/**
	 * The reply type comes from the constructor's mType. It picks which request getReqKCoolEvent
	 * builds and is part of the cache key. Only REPLY_TYPE_TASK rows get the comment, status and
	 * like listeners.
	 */
	private static final int REPLY_TYPE_DISCUSS = 1; // 讨论回复
	private static final int REPLY_TYPE_TASK = 2; // 任务回复
	private static final int REPLY_TYPE_FILE = 3; // 文件回复
	/**
	 * Page size sent with every list request; it is a string because the request events take it as
	 * text.
	 */
	private static final String DEFAULT_LOAD_SIZE = "5";
	private int mReplyType = REPLY_TYPE_DISCUSS;
	private Context mContext;
	private String mReplyID;
	/**
	 * Page counter. At 0 the next list response replaces the list and is cached; above 0 it is
	 * appended. It is rolled back when a later page returns no data.
	 */
	private int pagenum = 0;
	/**
	 * Replies in display order: addItem puts new ones at the front, and later pages append at the
	 * end.
	 */
	private ArrayList<CommentInfo> mReplyInfos = new ArrayList<CommentInfo>();
	private String mZoneID;// 讨论组id
	private String mTaskID;// 任务id
	/**
	 * Comment whose assignees are being chosen. The reused dialog listener reads it when a choice
	 * is made, and each assignment response clears it.
	 */
	private String mCurrentCommentID;
	/**
	 * Created on the first assignUser call and then reused, so it keeps the zone id and inspection
	 * type from that first call.
	 */
	private RectificationPeopleDialog mRectificationPeopleDialog = null;
	/**
	 * Loading dialog shown while an assignment is saved; list responses and failed saves dismiss
	 * it.
	 */
	private Dialog mLoadDialog = null;
	/**
	 * Row index of the last comment, status or like click, or -1 before any click; ChangeXjZgState
	 * and ChangePraisedState update this row.
	 */
	private int praisePosition = -1;
	/**
	 * Last chosen rectification status (0, 1 or 2). The handler reads it again when the status
	 * response arrives, so the most recent choice is the one applied.
	 */
	private int state = 0;
	private String mXjlx;

	private TaskInfo mInfo;

	private CTRefreshListView mListView;

	/**
	 * The context must be an Activity for the editor launch, and one of the two inspection content
	 * screens for the comment button to respond. The list view gets refresh-complete calls after
	 * each load.
	 */
	@SuppressLint("HandlerLeak")
	public ReplyListInspectionAdapter(Context context,
			CTRefreshListView listView, String mID, int mType) {
		this.mContext = context;
		this.mReplyID = mID;
		this.mReplyType = mType;
		this.mListView = listView;
	}

	/**
	 * When set, rows hide the assign, edit, comment and like controls, and task reply requests
	 * carry the flag.
	 */
	private boolean isHgl = false;

	@Override
	public int getCount() {
		return mReplyInfos == null ? 0 : mReplyInfos.size();
	}

	public Object getItem(int position) {
		// Returns null rather than throwing for a null list or an out-of-range position.
		return (mReplyInfos == null || position < 0
				|| position >= mReplyInfos.size()) ? null
				: mReplyInfos.get(position);
	}

	/**
	 * Inserts at index 0 so a newly posted reply shows first. This method does not notify, so the
	 * screen changes only after notifyDataSetChanged.
	 */
	public void addItem(CommentInfo info) {
		mReplyInfos.add(0, info);
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * Binds one reply row. The order of the visibility blocks matters because later blocks
	 * override earlier ones. The problem block resets the comment-button and layout visibility
	 * that the task block set, and the isHgl block finally hides controls regardless of both.
	 */
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder viewHolder;
		// Views are looked up only when a new row is inflated and are kept in the tag, so recycled
		// rows skip the lookups. Every branch below sets visibility both ways because a recycled
		// row still holds the previous item's state.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.kcool_layout_adapter_inspection_detail, null);
			viewHolder = new ViewHolder();
			viewHolder.mReplyUser = (TextView) ViewHolderUtils.get(
					convertView, R.id.kcool_file_reply_user);
			viewHolder.mReplyTime = (TextView) ViewHolderUtils.get(
					convertView, R.id.kcool_file_reply_date);
			viewHolder.mReplyContent = (TextView) ViewHolderUtils.get(
					convertView, R.id.kcool_file_reply_content);
			viewHolder.mMemberPhoto = (ImageView) ViewHolderUtils.get(
					convertView, R.id.kcool_file_reply_userphoto);
			viewHolder.mGroupDate = (TextView) ViewHolderUtils.get(
					convertView, R.id.kcool_file_reply_groupdate);
			viewHolder.mFileList = (LinearLayout) ViewHolderUtils.get(
					convertView, R.id.kcool_file_reply_list);
			viewHolder.mNoImgFileList = (LinearLayout) convertView
					.findViewById(R.id.kcool_file_noimgfilelist);
			viewHolder.mReplyScoreTv = (TextView) convertView
					.findViewById(R.id.reply_score);
			viewHolder.mReplyEmergencyTv = (TextView) convertView
					.findViewById(R.id.reply_emergency);
			viewHolder.mGrade = (TextView) ViewHolderUtils.get(convertView,
					R.id.grade);
			viewHolder.mCommentBtn = (TextView) convertView
					.findViewById(R.id.comment);
			viewHolder.mCommentListView = (MyListView) convertView
					.findViewById(R.id.commentlist);
			viewHolder.mCommentLayout = (LinearLayout) convertView
					.findViewById(R.id.commentlayout);
			viewHolder.mEditorInspection = (TextView) convertView
					.findViewById(R.id.editor_inspection);
			viewHolder.mInspectionAssign = (TextView) convertView
					.findViewById(R.id.inspection_assign);
			viewHolder.mAssignTv = (TextView) convertView
					.findViewById(R.id.assign_tv);
			viewHolder.ll_state = (LinearLayout) convertView
					.findViewById(R.id.ll_state);
			viewHolder.kcool_discuss_state_tv = (TextView) convertView
					.findViewById(R.id.kcool_discuss_state_tv);

			viewHolder.mPraiseDiv = (LinearLayout) convertView
					.findViewById(R.id.kcool_discuss_praise_div);
			viewHolder.mPraiseImg = (ImageView) convertView
					.findViewById(R.id.kcool_discuss_praise_img);
			viewHolder.mPraiseCount = (TextView) convertView
					.findViewById(R.id.kcool_discuss_praise_num);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		final CommentInfo item = mReplyInfos.get(position);

		// The date header shows on the first row and on any row whose day part (the text before
		// the first space) differs from the row above, which groups replies by day.
		if (position == 0) {
			viewHolder.mGroupDate.setVisibility(View.VISIBLE);
			viewHolder.mGroupDate.setText(ActivityUtil.formatDateString(
					item.mCommentDate, mContext));
		} else {
			CommentInfo pre = mReplyInfos.get(position - 1);
			if (pre.mCommentDate.split(" ")[0]
					.equalsIgnoreCase(item.mCommentDate.split(" ")[0])) {
				viewHolder.mGroupDate.setVisibility(View.GONE);
			} else {
				viewHolder.mGroupDate.setVisibility(View.VISIBLE);
				viewHolder.mGroupDate.setText(ActivityUtil.formatDateString(
						item.mCommentDate, mContext));
			}
		}

		ActivityUtil.setImageByUrl(viewHolder.mMemberPhoto, item.mUserFace);
		viewHolder.mReplyUser.setText(item.mCreatedBy);

		// 时间格式化
		if (item.mCommentDate != null && item.mCommentDate.trim().length() > 0) {
			// A value with exactly one space, of the form "day time", shows only the day part. Any
			// other shape is shown unchanged, and null or blank shows empty text.
			String[] strs = item.mCommentDate.split(" ");
			if (strs != null && strs.length == 2) {
				viewHolder.mReplyTime.setText(strs[0]);
			} else {
				viewHolder.mReplyTime.setText(item.mCommentDate);
			}
		} else {
			viewHolder.mReplyTime.setText("");
		}

		// The grade text is filled in when present, but both branches leave the grade and score
		// views hidden.
		if (!TextUtils.isEmpty(item.xjGrade)) {
			viewHolder.mGrade.setText(item.xjGrade + "分");
			viewHolder.mGrade.setVisibility(View.GONE);
			viewHolder.mReplyScoreTv.setVisibility(View.GONE);
		} else {
			viewHolder.mGrade.setVisibility(View.GONE);
			viewHolder.mReplyScoreTv.setVisibility(View.GONE);
		}

		if (item.mCommentContent == null || item.mCommentContent.equals("")) {
			viewHolder.mReplyContent.setVisibility(View.GONE);
		} else {
			viewHolder.mReplyContent.setVisibility(View.VISIBLE);
			// Content is rendered as HTML through Html.fromHtml; null or empty content hides the
			// view.
			viewHolder.mReplyContent
					.setText(Html.fromHtml(item.mCommentContent));
		}

		// 文档列表
		if (item.mFileList != null && item.mFileList.size() != 0) {
			// Attachments fill two containers: the full file list with 4 as the layout argument,
			// and the non-image list. mHandler is passed in, and REQ_GET_FILEBASE64_EVENT
			// responses that arrive there redraw the list.
			viewHolder.mFileList.setVisibility(View.VISIBLE);
			viewHolder.mNoImgFileList.setVisibility(View.VISIBLE);
			ActivityUtil.updateFileList(mContext, item.mFileList,
					viewHolder.mFileList, 4);
			ActivityUtil.updateNoImgFileList(item.mFileList,
					viewHolder.mNoImgFileList, mContext, mHandler, true);
		} else {
			viewHolder.mFileList.setVisibility(View.GONE);
			viewHolder.mNoImgFileList.setVisibility(View.GONE);
		}

		// Each bind sets fresh listeners that capture this row's position and item, so recycled
		// rows never act on an old item.
		if (mReplyType == REPLY_TYPE_TASK) {
			viewHolder.mCommentBtn.setVisibility(View.VISIBLE);
			viewHolder.mCommentLayout.setVisibility(View.VISIBLE);
			viewHolder.mCommentBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Recorded before handing off to the screen; getPraisePosition exposes it.
					praisePosition = position;
					if (mContext instanceof WSInspectionContent) {
						((WSInspectionContent) mContext).commenton(v,
								item.mCommentID);
					} else if (mContext instanceof WSDmInspectionContent) {
						((WSDmInspectionContent) mContext).commenton(v,
								item.mCommentID);
					}
				}
			});

			// Status "1" shows the corrected label in black. Any other value, including null,
			// shows a prompt in the button color.
			if (("1").equalsIgnoreCase(item.zgState)) {
				viewHolder.kcool_discuss_state_tv
						.setText(R.string.corrected);
				viewHolder.kcool_discuss_state_tv.setTextColor(Color.BLACK);
			} else {
				viewHolder.kcool_discuss_state_tv.setText("整改确认?");
				viewHolder.kcool_discuss_state_tv.setTextColor(mContext
						.getResources().getColor(
								R.color.kcool_color_botton_normal));
			}

			// A new popup is created on each bind, so its listener always holds this row's item.
			final StatePopWindow mPop = new StatePopWindow(mContext);
			final ViewHolder holder = viewHolder;
			viewHolder.ll_state.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					mPop.showPopupWindow(holder.kcool_discuss_state_tv);
				}
			});
			mPop.setStateOnClick(new StateOnClickListener() {
				@Override
				public void onClick(String s) {
					// Maps the chosen label to status 0, 1 or 2; a label matching none of them
					// leaves state at its previous value. The row changes only after the handler
					// gets a valid response.
					praisePosition = position;
					if (mContext.getString(R.string.notcorrected)
							.equalsIgnoreCase(s)) {
						state = 0;
					}
					if (mContext.getString(R.string.corrected)
							.equalsIgnoreCase(s)) {
						state = 1;
					}
					if (mContext.getString(R.string.totherectification)
							.equalsIgnoreCase(s)) {
						state = 2;
					}
					ReqsaveXjZgState mEvent = new ReqsaveXjZgState(state + "",
							item.mCommentID);
					HttpThread httpThread = new HttpThread(mHandler, mEvent,
							mContext);
					httpThread.start();

				}
			});

			viewHolder.mPraiseDiv.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					praisePosition = position;
					// Likes toggle only when PRAISED has a value. The row is flipped locally first
					// through ChangePraisedState(""), then the request sends the new value:
					// current "Y" sends "N", anything else sends "Y".
					if (item.PRAISED != null && !item.PRAISED.equals("")) {
						ChangePraisedState("");
						ReqSaveOrCancelPraise mEvent = new ReqSaveOrCancelPraise(
								mZoneID, item.mCommentID, "4",
								item.PRAISED.equalsIgnoreCase("Y") ? "N" : "Y");
						HttpThread httpThread = new HttpThread(mHandler,
								mEvent, mContext);
						httpThread.start();
					}
				}
			});
			if (item.PRAISED != null
					&& item.PRAISED.trim().equalsIgnoreCase("Y")) {
				viewHolder.mPraiseImg
						.setBackgroundResource(R.drawable.praise_xj);
			} else {
				viewHolder.mPraiseImg
						.setBackgroundResource(R.drawable.not_praise_xj);
			}

			// The count shows as given when it parses above zero; null, empty or non-positive
			// values show "0".
			if (item.PRAISEDCOUNT != null && !item.PRAISEDCOUNT.equals("")
					&& Integer.parseInt(item.PRAISEDCOUNT) > 0) {
				viewHolder.mPraiseCount.setText(item.PRAISEDCOUNT);
			} else {
				viewHolder.mPraiseCount.setText("0");
			}
		} else {
			viewHolder.mCommentBtn.setVisibility(View.GONE);
			viewHolder.mCommentLayout.setVisibility(View.GONE);
		}
		// The emergency label shows only for IMPLEVEL "1".
		if (item.IMPLEVEL.equals("1")) {
			viewHolder.mReplyEmergencyTv.setVisibility(View.VISIBLE);
		} else {
			viewHolder.mReplyEmergencyTv.setVisibility(View.GONE);
		}

		// Opens the editor for this reply with request code 171. It passes the inspection type,
		// the task grade when mInfo is set, the reply itself, and the zone and task ids. The cast
		// requires the context to be an Activity.
		viewHolder.mEditorInspection.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(mContext, KMEditorInspectionActivity.class);
				intent.putExtra("INSPECTION_TYPE", mXjlx);
				if (mInfo != null) {
					intent.putExtra("Grade", mInfo.mGrade);
				}
				intent.putExtra("COMMENTINFO", item);
				intent.putExtra("data_tag_discuss_id", mZoneID);
				intent.putExtra("data_tag_item_id", mTaskID);
				((Activity) mContext).startActivityForResult(intent, 171);
			}
		});

		// The edit button shows only when mLimit is exactly "true".
		if (item.mLimit.equals("true")) {
			viewHolder.mEditorInspection.setVisibility(View.VISIBLE);
		} else {
			viewHolder.mEditorInspection.setVisibility(View.GONE);
		}

		viewHolder.mInspectionAssign.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				assignUser(item);
			}
		});
		// Problem replies (ISPROBLEM "Y", any case) show the comment button, the like area and any
		// assignee names, and show the assign button only when ISADMIN is "Y". Sub-comments bring
		// in both the sub-list and the status selector. Non-problem replies hide all of these,
		// even task replies.
		if (!TextUtils.isEmpty(item.ISPROBLEM)
				&& item.ISPROBLEM.equalsIgnoreCase("Y")) {
			viewHolder.mCommentBtn.setVisibility(View.VISIBLE);
			if (!TextUtils.isEmpty(item.ISADMIN)) {
				if (item.ISADMIN.equals("Y")) {
					viewHolder.mInspectionAssign.setVisibility(View.VISIBLE);
				} else {
					viewHolder.mInspectionAssign.setVisibility(View.GONE);
				}
			} else {
				viewHolder.mInspectionAssign.setVisibility(View.GONE);
			}
			if (TextUtils.isEmpty(item.ASSIGNUSERNAMES)) {
				viewHolder.mAssignTv.setVisibility(View.GONE);
			} else {
				viewHolder.mAssignTv.setVisibility(View.VISIBLE);
				viewHolder.mAssignTv.setText("问题整改负责人 : "
						+ item.ASSIGNUSERNAMES);
			}

			if (item.subCommentList != null && item.subCommentList.size() > 0) {
				viewHolder.mCommentLayout.setVisibility(View.VISIBLE);
			} else {
				viewHolder.mCommentLayout.setVisibility(View.GONE);
			}

			if (item.subCommentList != null && item.subCommentList.size() > 0) {
				viewHolder.ll_state.setVisibility(View.VISIBLE);
				viewHolder.mCommentLayout.setVisibility(View.VISIBLE);
				// A new CommentAdapter with this reply's sub-comments is set on each bind.
				viewHolder.mCommentListView.setAdapter(new CommentAdapter(
						item.subCommentList));
			} else {
				viewHolder.ll_state.setVisibility(View.GONE);
				viewHolder.mCommentLayout.setVisibility(View.GONE);
			}

			viewHolder.mPraiseDiv.setVisibility(View.VISIBLE);
		} else {
			viewHolder.mCommentBtn.setVisibility(View.GONE);
			viewHolder.ll_state.setVisibility(View.GONE);
			viewHolder.mCommentLayout.setVisibility(View.GONE);
			viewHolder.mInspectionAssign.setVisibility(View.GONE);
			viewHolder.mAssignTv.setVisibility(View.GONE);
			viewHolder.mPraiseDiv.setVisibility(View.GONE);
		}
		// Runs last so it overrides every visibility decision above.
		if (isHgl) {
			viewHolder.mInspectionAssign.setVisibility(View.GONE);
			viewHolder.mEditorInspection.setVisibility(View.GONE);
			viewHolder.mCommentBtn.setVisibility(View.GONE);
			viewHolder.mPraiseDiv.setVisibility(View.GONE);
		}

		return convertView;
	}

	private class ViewHolder { // 定义控件类以显示各个数据视图
		TextView mReplyUser;
		TextView mReplyTime;
		TextView mReplyContent;
		ImageView mMemberPhoto;
		TextView mGroupDate;
		LinearLayout mFileList;
		LinearLayout mNoImgFileList;
		TextView mReplyScoreTv;
		TextView mReplyEmergencyTv;
		TextView mGrade;
		TextView mCommentBtn;
		MyListView mCommentListView;
		LinearLayout mCommentLayout;
		TextView mEditorInspection;// 编辑检查

		TextView mInspectionAssign;// 制定整改负责人
		TextView mAssignTv;// 整改负责人显示

		TextView mPraiseCount; // 点赞数量
		ImageView mPraiseImg; // 点赞的图片
		LinearLayout mPraiseDiv; // 点赞的div

		TextView kcool_discuss_state_tv;
		LinearLayout ll_state;
	}

	/**
	 * Builds the list request for the current reply type. A null last sends an empty id and date,
	 * which the first-page load uses. Otherwise the last reply's id and date are sent as the
	 * paging point. An unknown type gives null.
	 */
	private ReqKCoolEvent getReqKCoolEvent(CommentInfo last) {
		String commentId = "";
		String commentData = "";
		if (last != null) {
			commentId = last.mCommentID;
			commentData = last.mCommentDate;
		}
		ReqKCoolEvent reqEvent = null;
		switch (mReplyType) {
		case REPLY_TYPE_DISCUSS:
			reqEvent = new ReqGetDisCommentEvent(mReplyID, commentId,
					commentData, DEFAULT_LOAD_SIZE);
			break;
		case REPLY_TYPE_TASK:
			reqEvent = new ReqGetTaskReplyEvent(mReplyID, commentId,
					commentData, DEFAULT_LOAD_SIZE, isHgl);
			break;
		case REPLY_TYPE_FILE:
			reqEvent = new ReqGetFileReplyEvent(mReplyID, commentId,
					commentData, DEFAULT_LOAD_SIZE);
			break;
		default:
			break;
		}
		return reqEvent;
	}

	/**
	 * Read when task requests are built and on every bind, so a change takes effect at the next
	 * request and the next redraw.
	 */
	public void setHgl(boolean isHgl) {
		this.isHgl = isHgl;
	}

	/**
	 * Runs on the thread that created the adapter and receives every HttpThread response started
	 * here; msg.what selects the response type.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// List response (what 1). On page 0 the list is replaced and the raw response is
			// cached under getCommonCacheKey; later pages append. A later page with null data
			// rolls pagenum back, so the next getMoreReply reuses the same counter. Refresh
			// indicators and the loading dialog close whether or not the response was valid.
			if (1 == msg.what) {
				if (msg.obj != null && msg.obj instanceof RspGetDisCommentEvent) {
					RspGetDisCommentEvent rsp = (RspGetDisCommentEvent) msg.obj;
					if (rsp != null && rsp.isValidResult()) {
						ArrayList<CommentInfo> infos = rsp.getCommentInfos();
						System.out.println(rsp.getReturnData());
						if (pagenum == 0) {
							mReplyInfos.clear();
							mReplyInfos.addAll(infos);
							CacheDataUtil.saveCacheRspCoolEvent(mContext,
									ActivityUtil.DISCUSSLIST_REPLY,
									getCommonCacheKey(), rsp.getReturnData());
						} else if (infos != null) {
							mReplyInfos.addAll(infos);
						} else {
							pagenum--;
						}
					}
				}
				notifyDataSetChanged();
				mListView.onHeaderRefreshComplete();
				mListView.onFooterRefreshComplete();
				if (mLoadDialog != null)
					mLoadDialog.dismiss();
			} else if (ReqKCoolEvent.REQ_GET_FILEBASE64_EVENT == msg.what) {
				if (msg.obj != null && msg.obj instanceof RspGetFileBase64Event) {
					RspGetFileBase64Event rsp = (RspGetFileBase64Event) msg.obj;
					if (rsp != null && rsp.isValidResult()) {
						notifyDataSetChanged();
					}
				}
			} else if (msg.what == ReqKCoolEvent.REQ_saveXjCommentAssign) {// 保存检查意见任务分配人员
				if (msg.obj != null && msg.obj instanceof RspSaveXjCommentAssign) {
					RspSaveXjCommentAssign rsp = (RspSaveXjCommentAssign) msg.obj;
					// A saved assignment reloads the list from page 0, and that reload's response
					// closes the loading dialog. A failed save closes it here and shows a toast.
					if (rsp != null && rsp.isValidResult()) {
						startRefresh();
					} else {
						if (mLoadDialog != null)
							mLoadDialog.dismiss();
						Toast.makeText(mContext, "修改失败", Toast.LENGTH_SHORT)
								.show();
					}
					mCurrentCommentID = "";
				} else if (mLoadDialog != null) {
					mLoadDialog.dismiss();
				}
			} else if (msg.what == ReqKCoolEvent.REQ_saveXjZgState_EVENT) {
				// On success, state still holds the last popup choice and is written to the row at
				// praisePosition.
				if (msg.obj != null && msg.obj instanceof RspsaveXjZgState) {
					RspsaveXjZgState rsp = (RspsaveXjZgState) msg.obj;
					if (rsp != null && rsp.isValidResult()) {
						ChangeXjZgState(state + "");
						Toast.makeText(mContext, "更改成功", Toast.LENGTH_SHORT)
								.show();
					} else {
						Toast.makeText(mContext, "状态改变异常", Toast.LENGTH_SHORT)
								.show();
					}
				} else {
					Toast.makeText(mContext, "状态改变异常", Toast.LENGTH_SHORT)
							.show();
				}
			}
		}

	};

	/**
	 * 列表刷新
	 */
	public void startRefresh() {
		// Without a network the refresh indicators close at once, so the list does not stay in its
		// loading state.
		if (!ActivityUtil.isNetworkAvailable(mContext)) {
			Toast.makeText(mContext, mContext
					.getString(R.string.kcool_error_network),
					Toast.LENGTH_LONG).show();
			mListView.onHeaderRefreshComplete();
			mListView.onFooterRefreshComplete();
		} else {
			// Resetting to 0 makes the handler replace the list and update the cache.
			pagenum = 0;

			ReqKCoolEvent reqEvent = getReqKCoolEvent(null);
			HttpThread httpThread = new HttpThread(mHandler, reqEvent, mContext);
			httpThread.start();
		}
	}

	/**
	 * 获取更多
	 */
	public void getMoreReply() {
		if (!ActivityUtil.isNetworkAvailable(mContext)) {
			Toast.makeText(mContext, mContext
					.getString(R.string.kcool_error_network),
					Toast.LENGTH_LONG).show();
			mListView.onHeaderRefreshComplete();
			mListView.onFooterRefreshComplete();
		} else if (mReplyInfos != null && mReplyInfos.size() > 0) {
			pagenum += 1;
			CommentInfo last = mReplyInfos.get(mReplyInfos.size() - 1);
			ReqKCoolEvent reqEvent = getReqKCoolEvent(last);
			HttpThread httpThread = new HttpThread(mHandler, reqEvent, mContext);
			httpThread.start();
		}
	}

	/**
	 * 缓存Key，统一处理缓存使用
	 * 
	 * @return
	 */
	private String getCommonCacheKey() {
		// Keyed per user, reply id and type: user "u1", reply "r9" and task type 2 give "u1_r9_2".
		// The list response and initLocalCacheDate use the same key.
		return Global.getGlobal(mContext).getUserId() + "_" + mReplyID + "_"
				+ mReplyType;
	}

	/**
	 * 加载本地缓存
	 */
	public void initLocalCacheDate() {
		// Replaces mReplyInfos with the list held by the cached event, so rows can show before a
		// refresh completes.
		RspGetDisCommentEvent rsp = (RspGetDisCommentEvent) CacheDataUtil
				.getCacheRspCoolEvent(mContext,
						ActivityUtil.DISCUSSLIST_REPLY, getCommonCacheKey(),
						new RspGetDisCommentEvent());
		mReplyInfos = rsp.getCommentInfos();
		notifyDataSetChanged();
	}

	public void setZoneID(String zoneID) {
		this.mZoneID = zoneID;

	}

	public void setTaskID(String taskID) {
		this.mTaskID = taskID;
	}

	/**
	 * The dialog listener is attached only once and reads mCurrentCommentID when a choice is made.
	 * Storing the id first makes the choice apply to the reply just clicked.
	 */
	private void assignUser(CommentInfo info) {
		mCurrentCommentID = info.mCommentID;
		if (mRectificationPeopleDialog == null) {
			mRectificationPeopleDialog = new RectificationPeopleDialog(
					mContext, mZoneID, mXjlx);
			mRectificationPeopleDialog
					.setListener(new RectificationPeopleDialog.OnSelectItemClickListener() {
						@Override
						public void onSelect(String userIDs, String names) {
							setTaskAssignment(mCurrentCommentID, userIDs);
						}
					});
		}
		mRectificationPeopleDialog.show();
	}

	private void setTaskAssignment(String commentId, String assignUserIds) {
		// No request is sent without a network. The loading dialog is created on first use and
		// shown again later. The mail flag comes from the dialog, or is "N" when no dialog exists.
		if (!ActivityUtil.isNetworkAvailable(mContext)) {
			Toast.makeText(mContext, "网络异常，请检查网络", Toast.LENGTH_LONG).show();
		} else {
			if (mLoadDialog == null) {
				mLoadDialog = ActivityUtil.ShowDialog(mContext);
			} else {
				mLoadDialog.show();
			}
			String sendMail;
			if (mRectificationPeopleDialog == null) {
				sendMail = "N";
			} else {
				sendMail = mRectificationPeopleDialog.getIsMail();
			}
			ReqSaveXjCommentAssign mEvent = new ReqSaveXjCommentAssign(mZoneID,
					commentId, assignUserIds, sendMail);
			HttpThread httpThread = new HttpThread(mHandler, mEvent, mContext);
			httpThread.start();
		}
	}

	/**
	 * Lists one reply's sub-comments inside its row. getItem and getItemId return fixed values, so
	 * items can't be looked up through them.
	 */
	public class CommentAdapter extends BaseAdapter {
		List<CommentInfo> commentInfos = null;

		public CommentAdapter(List<CommentInfo> commentInfos) {
			this.commentInfos = commentInfos;
		}

		@Override
		public int getCount() {
			return commentInfos == null ? 0 : commentInfos.size();
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(final int position, View view, ViewGroup parent) {
			final ViewHolder1 viewHolder;
			if (view == null) {
				view = LayoutInflater.from(mContext).inflate(
						R.layout.kcool_layout_adapter_comment_item, null);
				viewHolder = new ViewHolder1();
				viewHolder.mReplyContent = (TextView) ViewHolderUtils
						.get(view, R.id.kcool_file_reply_content);
				viewHolder.mFileList = (LinearLayout) ViewHolderUtils.get(view,
						R.id.kcool_file_reply_list);
				viewHolder.mNoImgFileList = (LinearLayout) view
						.findViewById(R.id.kcool_file_noimgfilelist);
				viewHolder.mEditTv = (TextView) view.findViewById(R.id.edit_tv);

				viewHolder.mReplyText = (TextView) view
						.findViewById(R.id.kcool_file_reply_text);

				view.setTag(viewHolder);

			} else {
				viewHolder = (ViewHolder1) view.getTag();
			}

			// The author label and the HTML content are shown in separate views; null content
			// renders as empty text.
			final CommentInfo item = commentInfos.get(position);
			viewHolder.mReplyContent.setText(item.mCreatedBy + ": ");
			viewHolder.mReplyText
					.setText(Html.fromHtml(item.mCommentContent == null ? "" : item.mCommentContent));

			// Files use layout argument 2 here and share the parent's handler.
			if (item.mFileList != null && item.mFileList.size() != 0) {
				viewHolder.mNoImgFileList.setVisibility(View.VISIBLE);
				viewHolder.mFileList.setVisibility(View.VISIBLE);
				ActivityUtil.updateNoImgFileList(item.mFileList,
						viewHolder.mNoImgFileList, mContext, mHandler, true);
				ActivityUtil.updateFileList(mContext, item.mFileList,
						viewHolder.mFileList, 2);
			} else {
				viewHolder.mNoImgFileList.setVisibility(View.GONE);
				viewHolder.mFileList.setVisibility(View.GONE);
			}

			// The edit button shows only when SUBLIMIT is "true".
			if (!TextUtils.isEmpty(item.SUBLIMIT)
					&& item.SUBLIMIT.equals("true")) {
				viewHolder.mEditTv.setVisibility(View.VISIBLE);
			} else {
				viewHolder.mEditTv.setVisibility(View.GONE);
			}

			// Opens the editor with request code 171 like the parent row, but without the
			// inspection type or grade extras.
			viewHolder.mEditTv.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(mContext, KMEditorInspectionActivity.class);
					intent.putExtra("COMMENTINFO", item);
					intent.putExtra("data_tag_discuss_id", mZoneID);
					intent.putExtra("data_tag_item_id", mTaskID);
					((Activity) mContext).startActivityForResult(intent, 171);
				}
			});

			return view;
		}

		private class ViewHolder1 {
			private TextView mReplyContent;
			private TextView mReplyText;
			private LinearLayout mFileList;
			private LinearLayout mNoImgFileList;
			private TextView mEditTv;
		}
	}

	/**
	 * Sets the status of the row at praisePosition and redraws. An empty newState only redraws,
	 * and an empty list does nothing. The handler calls this with state after a successful save.
	 */
	public void ChangeXjZgState(String newState) {
		if (mReplyInfos.size() > 0) {
			if (!TextUtils.isEmpty(newState)) {
				CommentInfo info = mReplyInfos.get(praisePosition);
				info.zgState = newState;
			}
			this.notifyDataSetChanged();
		}
	}

	/**
	 * Flips the like state and count of the row at praisePosition. With an empty argument it
	 * always flips: "N" with count "3" becomes "Y" and "4", and "Y" with "4" becomes "N" and "3".
	 * With a non-empty argument the row moves to that value, and the method returns untouched if
	 * the row already has it. A missing count counts as 0.
	 */
	public void ChangePraisedState(String isPraised) {
		if (mReplyInfos != null && mReplyInfos.size() > 0) {
			String praised = mReplyInfos.get(praisePosition).PRAISED;
			if (isPraised != null && !isPraised.equals("")) {
				if (isPraised.equals(praised)) {
					return;
				} else {
					if (isPraised.equalsIgnoreCase("Y")) {
						praised = "N";
					} else {
						praised = "Y";
					}
				}
			}
			String count = mReplyInfos.get(praisePosition).PRAISEDCOUNT;

			if (count == null || count.equals("")) {
				count = "0";
			}

			mReplyInfos.get(praisePosition).PRAISED = praised
					.equalsIgnoreCase("Y") ? "N" : "Y";

			if (mReplyInfos.get(praisePosition).PRAISED
					.equalsIgnoreCase("Y")) {
				mReplyInfos.get(praisePosition).PRAISEDCOUNT = (Integer
						.parseInt(count) + 1) + "";
			} else {
				mReplyInfos.get(praisePosition).PRAISEDCOUNT = (Integer
						.parseInt(count) - 1) + "";
			}

			this.notifyDataSetChanged();
		}
	}

	/**
	 * Index of the row last used for a comment, status or like action, or -1 if there has been
	 * none yet.
	 */
	public int getPraisePosition() {
		return praisePosition;
	}

	/**
	 * Read when the editor opens and when the people dialog is first created.
	 */
	public void setmXjlx(String xjlx) {
		this.mXjlx = xjlx;
	}

	/**
	 * Supplies the grade extra for the editor; while it is null the extra is left out.
	 */
	public void setInfo(TaskInfo info) {
		this.mInfo = info;
	}
}
