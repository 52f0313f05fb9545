/*
 * Shows a paged list of comments for the item identified by mPMID inside a CTRefreshListView, with
 * a header that holds a nested task list. Pulling down calls startRefresh, which resets pagenum to
 * 0 and fetches the first page on an HttpThread. Pulling up calls getMoreReply, which asks for
 * comments following the last one loaded. Both responses return through mHandler: page 0 replaces
 * the list and is cached per user and mPMID, and later pages are appended. initLocalCacheDate can
 * fill the list from that cache, and each row's sub-comments are drawn by CommentAdapter.
 */
package com.welmerex.kcool.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welmerex.kcool.R;
import com.welmerex.kcool.activity.WSTaskListAdapter1;
import com.welmerex.kcool.http.HttpThread;
import com.welmerex.kcool.http.event.ReqFindMyPmTaskCommentListEvent;
import com.welmerex.kcool.http.event.ReqKCoolEvent;
import com.welmerex.kcool.http.event.RspGetDisCommentEvent;
import com.welmerex.kcool.http.event.RspGetFileBase64Event;
import com.welmerex.kcool.model.CommentInfo;
import com.welmerex.kcool.util.ActivityUtil;
import com.welmerex.kcool.util.CacheDataUtil;
import com.welmerex.kcool.util.Global;
import com.welmerex.kcool.util.ViewHolderUtils;

import java.util.ArrayList;
import java.util.List;

public class ReplyListAdapter2 extends BaseAdapter {

	private Context mContext;
	/**
	 * Counts the pages loaded since the last refresh; while it is 0, the next valid result
	 * replaces the list and is cached instead of being appended.
	 */
	private int pagenum = 0;
	/**
	 * May be swapped for a list taken from a response or from the cache, so it can become null;
	 * getCount and getItem check for that.
	 */
	private ArrayList<CommentInfo> mReplyInfos = new ArrayList<CommentInfo>();
	private CTRefreshListView mListView;
	private TextView tasktitle;
	private TextView commenttitle;
	private String mPMID;

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Comment-list results use what == 1; the refresh indicators below are completed even
			// when the response is invalid, so a failed load does not leave them spinning.
			if (1 == msg.what) {
				if ((msg.obj != null) && (msg.obj instanceof RspGetDisCommentEvent)) {
					RspGetDisCommentEvent rsp = (RspGetDisCommentEvent) msg.obj;
					if ((rsp != null) && rsp.isValidResult()) {
						ArrayList<CommentInfo> infos = rsp.getCommentInfos();
						System.out.println(rsp.getReturnData());
						// The raw return data of the first page is cached so that
						// initLocalCacheDate can rebuild the same list later under the same key.
						if (ReplyListAdapter2.this.pagenum == 0) {
							ReplyListAdapter2.this.mReplyInfos = infos;
							CacheDataUtil.saveCacheRspCoolEvent(mContext, ActivityUtil.TASKME_REPLY,
									getCommonCacheKey(), rsp.getReturnData());
							ReplyListAdapter2.this.pagenum++;
						} else {
							// On later pages, a null list leaves both the data and pagenum
							// unchanged.
							if (infos != null) {
								ReplyListAdapter2.this.mReplyInfos.addAll(infos);
								ReplyListAdapter2.this.pagenum++;
							}
						}
					}
				}
				// Hides the comment section title when nothing was loaded.
				if(ReplyListAdapter2.this.mReplyInfos == null || ReplyListAdapter2.this.mReplyInfos.size() == 0){
					commenttitle.setVisibility(View.GONE);
				}
				notifyDataSetChanged();
				// Both indicators are completed because the handler does not track whether a
				// header or footer pull started the request.
				mListView.onHeaderRefreshComplete();
				mListView.onFooterRefreshComplete();
			} else if ((ReqKCoolEvent.REQ_GET_FILEBASE64_EVENT == msg.what)) {
				if ((msg.obj != null) && (msg.obj instanceof RspGetFileBase64Event)) {
					RspGetFileBase64Event rsp = (RspGetFileBase64Event) msg.obj;
					if ((rsp != null) && rsp.isValidResult()) {
						notifyDataSetChanged();
					}
				}
			}
		}
	};
	private WSTaskListAdapter1 taskListAdapter;

	/**
	 * Only wires the list and builds the header; it loads no data, so the caller must then call
	 * startRefresh or initLocalCacheDate.
	 */
	public ReplyListAdapter2(Context context, CTRefreshListView listView, String mID) {
		mContext = context;
		mPMID = mID;
		this.mListView = listView;

		this.mListView.setOnHeaderRefreshListener(new CTRefreshListView.OnHeaderRefreshListener() {

			@Override
			public void OnHeaderRefresh() {
				startRefresh();
			}
		});
		this.mListView.setOnFooterRefreshListener(new CTRefreshListView.OnFooterRefreshListener() {

			@Override
			public void OnFooterRefresh() {
				getMoreReply();
			}
		});
		
		// The header holds the task and comment titles and a nested list driven by
		// WSTaskListAdapter1, which receives tasktitle and mPMID.
		View view=(LayoutInflater.from(mContext)).inflate(R.layout.kcool_layout_adapter_tasklist_header, null);
	    tasktitle=(TextView)view.findViewById(R.id.tasktext);
	    commenttitle=(TextView)view.findViewById(R.id.commenttext);
	    MyListView tasklistView=(MyListView) view.findViewById(R.id.tasklist);
	    
	    taskListAdapter=new WSTaskListAdapter1(context,tasklistView, tasktitle,mPMID, 1);
	    tasklistView.setAdapter(taskListAdapter);
	    
		mListView.addHeaderView(view);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				
			}
		});
	}

	@Override
	public int getCount() {
		return (mReplyInfos == null) ? 0 : mReplyInfos.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns null for any position outside the loaded list rather than throwing.
		if ((mReplyInfos != null) && (position >= 0) && (position < mReplyInfos.size()))
			return mReplyInfos.get(position);
		else
			return null;
	}

	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		// Inflates the row and looks up its views only once per new row; recycled rows get the
		// holder back from their tag.
		if (convertView == null) {
			convertView = (LayoutInflater.from(mContext)).inflate(
					R.layout.kcool_layout_adapter_file_reply_detail1, null);
			viewHolder = new ViewHolder();
			viewHolder.mReplyUser = (TextView) ViewHolderUtils.get(convertView, R.id.kcool_file_reply_user);
			viewHolder.mReplyTime = (TextView) ViewHolderUtils.get(convertView, R.id.kcool_file_reply_date);
			viewHolder.mReplyContent = (TextView) ViewHolderUtils.get(convertView,
					R.id.kcool_file_reply_content);
			viewHolder.mMemberPhoto = (ImageView) ViewHolderUtils.get(convertView,
					R.id.kcool_file_reply_userphoto);
			viewHolder.mGroupDate = (TextView) ViewHolderUtils.get(convertView, R.id.kcool_file_reply_groupdate);
			viewHolder.mFileList = (LinearLayout) ViewHolderUtils.get(convertView, R.id.kcool_file_reply_list);
			viewHolder.mNoImgFileList = (LinearLayout) convertView.findViewById(R.id.kcool_file_noimgfilelist);
			viewHolder.mGradeLayout=(LinearLayout) convertView.findViewById(R.id.gradelayout);
			viewHolder.mGrade = (TextView) ViewHolderUtils.get(convertView, R.id.grade);
			viewHolder.mCommentBtn=(TextView) convertView.findViewById(R.id.comment);
			viewHolder.mCommentListView=(MyListView)convertView.findViewById(R.id.commentlist);
			viewHolder.mCommentLayout=(LinearLayout)convertView.findViewById(R.id.commentlayout);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		CommentInfo item = mReplyInfos.get(position);

		// the day header is shown only for the first comment of each day
		if (position == 0) {
			viewHolder.mGroupDate.setVisibility(View.VISIBLE);
			viewHolder.mGroupDate.setText(ActivityUtil.formatDateString(item.mCommentDate, mContext));
		} else {
			CommentInfo pre = mReplyInfos.get(position - 1);
			// Only the part before the first space is compared: with "day1 09:00" above and "day1
			// 11:30" here, both give "day1", so the header is hidden.
			if (pre.mCommentDate.split(" ")[0].equalsIgnoreCase(item.mCommentDate.split(" ")[0])) {
				viewHolder.mGroupDate.setVisibility(View.GONE);
			} else {
				viewHolder.mGroupDate.setVisibility(View.VISIBLE);
				viewHolder.mGroupDate.setText(ActivityUtil.formatDateString(item.mCommentDate, mContext));
			}
		}

		ActivityUtil.setImageByUrl(viewHolder.mMemberPhoto, item.mUserFace);
		viewHolder.mReplyUser.setText(item.mCreatedBy);
		// A blank date is set explicitly to "" so that a recycled row does not keep the previous
		// row's time.
		if ((item.mCommentDate != null) && (item.mCommentDate.trim().length() > 0)) {
			viewHolder.mReplyTime.setText(item.mCommentDate);
		} else {
			viewHolder.mReplyTime.setText("");
		}
		// The grade row appears only when xjGrade is non-empty, with a fixed suffix appended to
		// the value.
		if(!TextUtils.isEmpty(item.xjGrade)){
			viewHolder.mGradeLayout.setVisibility(View.VISIBLE);
			viewHolder.mGrade.setText(item.xjGrade+"分");
		}else{
			viewHolder.mGradeLayout.setVisibility(View.GONE);
		}
		
		if ((item.mCommentContent != null) && !item.mCommentContent.equals("")) {
			viewHolder.mReplyContent.setVisibility(View.VISIBLE);
			// Content is rendered as HTML, so tags in the comment text are formatted and not shown
			// literally.
			viewHolder.mReplyContent.setText(Html.fromHtml(item.mCommentContent));
		} else {
			viewHolder.mReplyContent.setVisibility(View.GONE);
		}
		// File lists are rebuilt on every bind; passing mHandler lets the helper post back here,
		// and a valid file result redraws the list.
		ActivityUtil.updateFileList(mContext, item.mFileList, viewHolder.mFileList, 4);
		ActivityUtil.updateNoImgFileList(item.mFileList, viewHolder.mNoImgFileList, mContext,
				mHandler, true);
		
		// The per-row comment button is always hidden in this adapter.
		viewHolder.mCommentBtn.setVisibility(View.GONE);
		
		
		if(item.subCommentList!=null&&item.subCommentList.size()>0)
		{
			viewHolder.mCommentLayout.setVisibility(View.VISIBLE);
			// A new CommentAdapter is created on each bind, so a recycled row never shows another
			// comment's sub-comments.
			viewHolder.mCommentListView.setAdapter(new CommentAdapter(item.subCommentList));
		}else
		{
			viewHolder.mCommentLayout.setVisibility(View.GONE);
		}
		
		return convertView;
	}

	/**
	 * With no anchor, the request uses a fixed id constant and the current time; otherwise it uses
	 * the id and date of the given comment, so the server can continue after it.
	 */
	private ReqKCoolEvent getReqKCoolEvent(CommentInfo last) {
		String commentId = "999999999999";
		String commentData = ActivityUtil.getCurrentTime();
		
		if(last != null){
			commentId = last.mCommentID ;
			commentData =last.mCommentDate;
		}
		ReqKCoolEvent reqEvent = new ReqFindMyPmTaskCommentListEvent(mPMID, "0", commentId, commentData, "20");
		
		return reqEvent;
	}

	/**
	 * The header task list is reloaded even when offline; without a network, both indicators are
	 * completed so the pull gesture ends.
	 */
	public void startRefresh() {
		if(taskListAdapter!=null)
		taskListAdapter.startLoad(false);
		if (!ActivityUtil.isNetworkAvailable(mContext)) {
			Toast.makeText(mContext, mContext.getString(R.string.kcool_error_network), Toast.LENGTH_LONG)
					.show();
			mListView.onHeaderRefreshComplete();
			mListView.onFooterRefreshComplete();
		} else {
			// pagenum is reset before sending, so the response replaces the current list instead
			// of extending it.
			this.pagenum = 0;
			ReqKCoolEvent reqEvent = getReqKCoolEvent(null);
			HttpThread httpThread = new HttpThread(mHandler, reqEvent, mContext);
			httpThread.start();
		}
	}

	public void getMoreReply() {
		if (!ActivityUtil.isNetworkAvailable(mContext)) {
			Toast.makeText(mContext, mContext.getString(R.string.kcool_error_network), Toast.LENGTH_LONG)
					.show();
			mListView.onHeaderRefreshComplete();
			mListView.onFooterRefreshComplete();
		} else {
			// Sends a request only when at least one comment is loaded, using the last one as the
			// paging anchor.
			if (mReplyInfos != null && mReplyInfos.size() >0) {
				CommentInfo last = mReplyInfos.get(mReplyInfos.size() - 1);
				ReqKCoolEvent reqEvent = getReqKCoolEvent(last);
				HttpThread httpThread = new HttpThread(mHandler, reqEvent, mContext);
				httpThread.start();
			}
		}
	}

	private class ViewHolder {
		private TextView mReplyUser;
		private TextView mReplyTime;
		private TextView mReplyContent;
		private TextView mGroupDate;
		private ImageView mMemberPhoto;
		private LinearLayout mFileList;
		private LinearLayout mNoImgFileList;
		private TextView mGrade;
		private LinearLayout mGradeLayout;
		private TextView mCommentBtn;
		private MyListView mCommentListView;
		private LinearLayout mCommentLayout;
	}

	/**
	 * Keys the cache per user and item: user id "u7" and mPMID "p3" give "u7_p3".
	 */
	private String getCommonCacheKey() {
		return Global.getGlobal(mContext).getUserId() + "_"+mPMID;
	}

	/**
	 * Reads the cache with the same category and key that the handler writes on page 0; pagenum is
	 * left unchanged, so the next valid first-page result still replaces this data.
	 */
	public void initLocalCacheDate() {
		if(taskListAdapter!=null)
			taskListAdapter.initData();
		
		RspGetDisCommentEvent rsp = (RspGetDisCommentEvent) CacheDataUtil.getCacheRspCoolEvent(mContext,
				ActivityUtil.TASKME_REPLY, getCommonCacheKey(), new RspGetDisCommentEvent());
		mReplyInfos  = rsp.getCommentInfos();
		notifyDataSetChanged();
	}
	/**
	 * Draws a comment's sub-comments in a nested list; getItem and getItemId return fixed values,
	 * so only getCount and getView carry data.
	 */
	public class CommentAdapter extends BaseAdapter{

		List<CommentInfo> commentInfos=null;
		public CommentAdapter(List<CommentInfo> list)
		{
			commentInfos=list;
		}
		@Override
		public int getCount() {
			return commentInfos==null?0:commentInfos.size();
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
		public View getView(int position, View convertView, ViewGroup arg2) {
			ViewHolder1 viewHolder = null;
			if (convertView == null) {
				convertView = (LayoutInflater.from(mContext)).inflate(
						R.layout.kcool_layout_adapter_comment_reply_detail, null);
				viewHolder = new ViewHolder1();
				viewHolder.mReplyContent = (TextView) ViewHolderUtils.get(convertView,
						R.id.kcool_file_reply_content);
				viewHolder.mFileList = (LinearLayout) ViewHolderUtils.get(convertView, R.id.kcool_file_reply_list);
				viewHolder.mNoImgFileList = (LinearLayout) convertView.findViewById(R.id.kcool_file_noimgfilelist);

				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder1) convertView.getTag();
			}

			CommentInfo item = commentInfos.get(position);
			// Prefixes the author and a colon; null content becomes an empty string instead of the
			// text "null".
			viewHolder.mReplyContent.setText(item.mCreatedBy+": "+(item.mCommentContent == null ? "" : Html.fromHtml(item.mCommentContent)));
			ActivityUtil.updateFileList(mContext, item.mFileList, viewHolder.mFileList, 2);
			// Shares the outer mHandler, so file results from sub-comments also redraw the outer
			// list.
			ActivityUtil.updateNoImgFileList(item.mFileList, viewHolder.mNoImgFileList, mContext,
					mHandler, true);

			return convertView;
		}
		
		
		private class ViewHolder1 {
			private TextView mReplyContent;
			private LinearLayout mFileList;
			private LinearLayout mNoImgFileList;
		}
		
	}
	
}
