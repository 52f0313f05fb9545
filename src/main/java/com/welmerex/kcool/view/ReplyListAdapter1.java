/*
 * Shows a paged list of replies in an Android list and fetches each page in the background.
 * startRefresh and getMoreReply build a request from the reply type and the last loaded item, then
 * run it on an HttpThread that reports back to mHandler. The handler replaces the list on the
 * first page, and appends on later pages. It then redraws and ends the list's header and footer
 * refresh. The first page's raw response is saved to a cache keyed by user, reply id and type, and
 * initLocalCacheDate reads it back. For task replies, each row also shows a comment button and a
 * nested list of sub-comments drawn by CommentAdapter.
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
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welmerex.kcool.R;
import com.welmerex.kcool.activity.WSDiscussDetailActivity1;
import com.welmerex.kcool.http.HttpThread;
import com.welmerex.kcool.http.event.ReqGetDisCommentEvent;
import com.welmerex.kcool.http.event.ReqGetFileReplyEvent;
import com.welmerex.kcool.http.event.ReqGetTaskReplyEvent;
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

/**
 * 回复列表adapter
 */
public class ReplyListAdapter1 extends BaseAdapter {
	/**
	 * Page size sent with every request, passed as a string to the request constructors.
	 */
	private static final String DEFAULT_LOAD_SIZE = "5";
	private Context mContext;
	/**
	 * Chooses which request getReqKCoolEvent builds and whether rows show the comment button and
	 * sub-comments.
	 */
	private int mReplyType = REPLY_TYPE_DISCUSS;
	private String mReplyID;
	private CTRefreshListView mListView;
	/**
	 * Counts pages loaded since the last startRefresh. Zero means the next valid response replaces
	 * the list and refreshes the cache instead of appending.
	 */
	private int pagenum = 0;

	/**
	 * Backing list for getCount and getView. It is replaced, not copied, by page-zero responses
	 * and by initLocalCacheDate, so it can become null.
	 */
	private ArrayList<CommentInfo> mReplyInfos = new ArrayList<CommentInfo>();
	private static final int REPLY_TYPE_DISCUSS = 1;
	private static final int REPLY_TYPE_TASK = 2;
	private static final int REPLY_TYPE_FILE = 3;

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			// Runs on the thread that created the handler, so list changes and
			// notifyDataSetChanged stay on that thread while HttpThread works elsewhere.
			if (1 == msg.what) {
				if (msg.obj != null
						&& msg.obj instanceof RspGetDisCommentEvent) {
					RspGetDisCommentEvent rsp = (RspGetDisCommentEvent) msg.obj;
					if (rsp != null && rsp.isValidResult()) {
						ArrayList<CommentInfo> infos = rsp.getCommentInfos();
						System.out.println(rsp.getReturnData());
						// A null first page leaves mReplyInfos null, which getCount reports as
						// zero rows.
						if (pagenum == 0) {
							// 列表第一页，清除所有，并且更新缓存
							mReplyInfos = infos;
							CacheDataUtil
									.saveCacheRspCoolEvent(mContext,
											ActivityUtil.DISCUSSLIST_REPLY,
											getCommonCacheKey(),
											rsp.getReturnData());
							// Advances only after a page is accepted, so a later page whose result
							// is invalid shows the no-more-data toast instead.
							pagenum++;
						} else {
							if (infos != null) {
								mReplyInfos.addAll(infos);
								pagenum++;
							}
						}
					} else {
						// An invalid first page gives no toast. Later pages take an invalid result
						// to mean the end of the list.
						if (pagenum > 0) {
							Toast.makeText(mContext,
									R.string.kcool_common_prompt_nomoredata,
									Toast.LENGTH_SHORT).show();
						}
					}
				}

				// 更新adapter
				notifyDataSetChanged();
				// Both refresh indicators are ended for every message with what equal to 1, even
				// when the object is not a comment response.
				mListView.onHeaderRefreshComplete();
				mListView.onFooterRefreshComplete();
			} else if (ReqKCoolEvent.REQ_GET_FILEBASE64_EVENT == msg.what) {
				if (msg.obj != null
						&& msg.obj instanceof RspGetFileBase64Event) {
					RspGetFileBase64Event rsp = (RspGetFileBase64Event) msg.obj;
					// The same handler is passed to updateNoImgFileList in both adapters. When a
					// valid file response arrives, the visible rows are redrawn.
					if (rsp != null && rsp.isValidResult()) {
						notifyDataSetChanged();
					}
				}
			}
		}
	};

	@SuppressLint("HandlerLeak")
	public ReplyListAdapter1(Context context, CTRefreshListView listView,
			String id, int replyType) {
		mContext = context;
		mReplyID = id;
		mReplyType = replyType;
		mListView = listView;
	}

	public int getCount() {
		return mReplyInfos == null ? 0 : mReplyInfos.size();
	}

	public Object getItem(int position) {
		if (mReplyInfos != null && position >= 0
				&& position < mReplyInfos.size()) {
			return mReplyInfos.get(position);
		}
		return null;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder viewHolder;
		View view = convertView;
		if (view == null) {
			view = LayoutInflater.from(mContext).inflate(
					R.layout.kcool_layout_adapter_file_reply_detail1, null);
			viewHolder = new ViewHolder();
			viewHolder.mReplyUser = (TextView) ViewHolderUtils.get(
					view, R.id.kcool_file_reply_user);
			viewHolder.mReplyTime = (TextView) ViewHolderUtils.get(
					view, R.id.kcool_file_reply_date);
			viewHolder.mReplyContent = (TextView) ViewHolderUtils.get(
					view, R.id.kcool_file_reply_content);
			viewHolder.mMemberPhoto = (ImageView) ViewHolderUtils.get(
					view, R.id.kcool_file_reply_userphoto);
			viewHolder.mGroupDate = (TextView) ViewHolderUtils.get(view,
					R.id.kcool_file_reply_groupdate);
			viewHolder.mFileList = (LinearLayout) ViewHolderUtils.get(
					view, R.id.kcool_file_reply_list);
			viewHolder.mNoImgFileList = (LinearLayout) view
					.findViewById(R.id.kcool_file_noimgfilelist);

			viewHolder.mGradeLayout = (LinearLayout) view
					.findViewById(R.id.gradelayout);
			viewHolder.mGrade = (TextView) ViewHolderUtils.get(view,
					R.id.grade);
			viewHolder.mCommentBtn = (TextView) view.findViewById(R.id.comment);
			viewHolder.mCommentListView = (MyListView) view
					.findViewById(R.id.commentlist);
			viewHolder.mCommentLayout = (LinearLayout) view
					.findViewById(R.id.commentlayout);

			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}

		// Indexes mReplyInfos directly. The list view calls this only for positions below
		// getCount.
		final CommentInfo item = mReplyInfos.get(position);
		// The date header sits above the first row, and then above each row whose day differs from
		// the row before it.
		if (position == 0) {
			// 第一项，全部显示
			viewHolder.mGroupDate.setVisibility(View.VISIBLE);
			viewHolder.mGroupDate.setText(ActivityUtil.formatDateString(
					item.mCommentDate, mContext));
		} else {
			CommentInfo pre = mReplyInfos.get(position - 1);
			// Compares the text before the first space of each mCommentDate, so a row gets a
			// header only when that part changes. Both dates must be non-null here.
			if (pre.mCommentDate.split(" ")[0]
					.equalsIgnoreCase(item.mCommentDate.split(" ")[0])) {
				// 和上一个回复项是同一天，不再显示日期，仅显示具体时间
				viewHolder.mGroupDate.setVisibility(View.GONE);
			} else {
				viewHolder.mGroupDate.setVisibility(View.VISIBLE);
				viewHolder.mGroupDate.setText(ActivityUtil.formatDateString(
						item.mCommentDate, mContext));
			}
		}

		ActivityUtil.setImageByUrl(viewHolder.mMemberPhoto, item.mUserFace);
		viewHolder.mReplyUser.setText(item.mCreatedBy);
		if (item.mCommentDate != null && item.mCommentDate.trim().length() > 0) {
			viewHolder.mReplyTime.setText(item.mCommentDate);
		} else {
			viewHolder.mReplyTime.setText("");
		}
		if (!TextUtils.isEmpty(item.xjGrade)) {
			viewHolder.mGradeLayout.setVisibility(View.VISIBLE);
			// A non-empty grade shows with the 分 suffix. For example, a grade of 90 shows as 90分.
			viewHolder.mGrade.setText(item.xjGrade + "分");
		} else {
			viewHolder.mGradeLayout.setVisibility(View.GONE);
		}
		if (item.mCommentContent != null && !item.mCommentContent.equals("")) {
			viewHolder.mReplyContent.setVisibility(View.VISIBLE);
			viewHolder.mReplyContent.setText(Html
					.fromHtml(item.mCommentContent));
		} else {
			viewHolder.mReplyContent.setVisibility(View.GONE);
		}
		ActivityUtil.updateFileList(mContext, item.mFileList,
				viewHolder.mFileList, 4);
		ActivityUtil.updateNoImgFileList(item.mFileList,
				viewHolder.mNoImgFileList, mContext, mHandler, true);
		// Views are recycled, so each branch sets the visibility of the button and the sub-comment
		// layout again rather than relying on earlier values.
		if (mReplyType == REPLY_TYPE_TASK) {
			viewHolder.mCommentBtn.setVisibility(View.VISIBLE);

			viewHolder.mCommentLayout.setVisibility(View.VISIBLE);

			// The context must be a WSDiscussDetailActivity1, or the casts fail on click.
			// commenton runs first, and then parcommentid is set to this row's id.
			viewHolder.mCommentBtn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					((WSDiscussDetailActivity1) mContext).commenton(v);
					((WSDiscussDetailActivity1) mContext).parcommentid = item.mCommentID;
				}
			});
			if (item.subCommentList != null && item.subCommentList.size() > 0) {
				viewHolder.mCommentLayout.setVisibility(View.VISIBLE);

				// A new CommentAdapter is made each time the row is bound, over this item's own
				// subCommentList.
				viewHolder.mCommentListView
						.setAdapter(new CommentAdapter(item.subCommentList));
			} else {
				viewHolder.mCommentLayout.setVisibility(View.GONE);
			}
		} else {
			viewHolder.mCommentBtn.setVisibility(View.GONE);
			viewHolder.mCommentLayout.setVisibility(View.GONE);
		}

		return view;
	}

	private class ViewHolder {
		private TextView mReplyUser;
		private TextView mReplyTime;
		private TextView mReplyContent;
		private LinearLayout mFileList;
		private ImageView mMemberPhoto;
		private TextView mGroupDate;
		private LinearLayout mNoImgFileList;
		private LinearLayout mGradeLayout;
		private TextView mGrade;
		private TextView mCommentBtn;

		private MyListView mCommentListView;
		private LinearLayout mCommentLayout;
	}

	/**
	 * Builds the paging request for mReplyType. The cursor is the id and date of the given item.
	 * With no item, it falls back to the fixed id string and the current time. Any unknown type
	 * yields null.
	 */
	private ReqKCoolEvent getReqKCoolEvent(CommentInfo last) {
		ReqKCoolEvent reqEvent = null;
		String commentId = "999999999999";
		String commentData = ActivityUtil.getCurrentTime();
		if (last != null) {
			commentId = last.mCommentID;
			commentData = last.mCommentDate;
		}
		switch (mReplyType) {
		case REPLY_TYPE_DISCUSS:
			// 讨论组-回复
			reqEvent = new ReqGetDisCommentEvent(mReplyID, commentId,
					commentData, DEFAULT_LOAD_SIZE);
			break;
		case REPLY_TYPE_TASK:
			// 作业-收件箱-回复
			reqEvent = new ReqGetTaskReplyEvent(mReplyID,
					commentId, commentData, DEFAULT_LOAD_SIZE,false);
			break;
		case REPLY_TYPE_FILE:
			// 文件-回复详情
			reqEvent = new ReqGetFileReplyEvent(mReplyID, commentId,
					commentData, DEFAULT_LOAD_SIZE);
			break;
		default:
			reqEvent = null;
			break;
		}
		return reqEvent;
	}

	/**
	 * Starts over from the first page. Without a network, it only shows a toast and ends both
	 * refresh indicators, so the list does not stay in a loading state.
	 */
	public void startRefresh() {
		if (!ActivityUtil.isNetworkAvailable(mContext)) {
			Toast.makeText(mContext,
					mContext.getString(R.string.kcool_error_network),
					Toast.LENGTH_LONG).show();

			mListView.onHeaderRefreshComplete();
			mListView.onFooterRefreshComplete();
		} else {
			// Set before the thread starts, so the response is handled as page zero and replaces
			// the list.
			pagenum = 0;

			ReqKCoolEvent reqEvent = getReqKCoolEvent(null);
			HttpThread httpThread = new HttpThread(mHandler, reqEvent, mContext);
			httpThread.start();
		}
	}

	/**
	 * Loads the next page, using the last loaded reply as the cursor.
	 */
	public void getMoreReply() {
		if (!ActivityUtil.isNetworkAvailable(mContext)) {
			Toast.makeText(mContext,
					mContext.getString(R.string.kcool_error_network),
					Toast.LENGTH_LONG).show();

			mListView.onHeaderRefreshComplete();
			mListView.onFooterRefreshComplete();
		} else {
			if (mReplyInfos != null && mReplyInfos.size() > 0) {
				CommentInfo last = mReplyInfos.get(mReplyInfos.size() - 1);
				ReqKCoolEvent reqEvent = getReqKCoolEvent(last);
				HttpThread httpThread = new HttpThread(mHandler, reqEvent,
						mContext);
				httpThread.start();
			} else {
				// With nothing loaded there is no cursor, so only the footer refresh is ended and
				// no request is sent.
				mListView.onFooterRefreshComplete();
			}
		}
	}

	/**
	 * 获取当前缓存的key值，用于保存和获取
	 */
	private String getCommonCacheKey() {
		// Joins the user id, reply id and reply type with underscores. For user u1, reply 42 and
		// type 2, the key is u1_42_2. Each reply type therefore has its own cache entry.
		return Global.getGlobal(mContext).getUserId() + "_" + mReplyID + "_"
				+ mReplyType;
	}

	/**
	 * 初始化回复数据
	 */
	public void initLocalCacheDate() {
		// Reads the cache under the same category and key that the handler writes to after a
		// first-page load, and parses it as a discussion comment response.
		RspGetDisCommentEvent rsp = (RspGetDisCommentEvent) CacheDataUtil
				.getCacheRspCoolEvent(mContext, ActivityUtil.DISCUSSLIST_REPLY,
						getCommonCacheKey(), new RspGetDisCommentEvent());
		mReplyInfos = rsp.getCommentInfos();
		notifyDataSetChanged();
	}
	/**
	 * Drawn inside a task reply row. Each sub-comment shows its author, a colon and the HTML
	 * content, followed by its file lists.
	 */
	public class CommentAdapter extends BaseAdapter {
		
		List<CommentInfo> commentInfos = null;
		
		public CommentAdapter(List<CommentInfo> commentInfos) {
			this.commentInfos = commentInfos;
		}

		@Override
		public int getCount() {
			return (commentInfos == null ? 0 : commentInfos.size());
		}

		@Override
		public Object getItem(int arg0) {
			// Returns no item and a zero id for every position, since rows are built straight from
			// commentInfos.
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final ViewHolder1 viewHolder;
			View view = convertView;
			if (view == null) {
				view = LayoutInflater.from(mContext).inflate(
						R.layout.kcool_layout_adapter_comment_reply_detail, null);
				viewHolder = new ViewHolder1();
				viewHolder.mReplyContent = (TextView) ViewHolderUtils.get(
						view, R.id.kcool_file_reply_content);
				viewHolder.mFileList = (LinearLayout) ViewHolderUtils.get(
						view, R.id.kcool_file_reply_list);
				viewHolder.mNoImgFileList = (LinearLayout) view
						.findViewById(R.id.kcool_file_noimgfilelist);
		
				view.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder1) view.getTag();
			}
			
			final CommentInfo item = commentInfos.get(position);
			// A null content is shown as an empty string, so the row still shows the author name.
			viewHolder.mReplyContent.setText(item.mCreatedBy+": "+Html
					.fromHtml(item.mCommentContent == null ? "" : item.mCommentContent));
			// Uses the value 2 here, where the parent row uses 4, for the same file list call.
			ActivityUtil.updateFileList(mContext, item.mFileList,
					viewHolder.mFileList, 2);
			ActivityUtil.updateNoImgFileList(item.mFileList,
					viewHolder.mNoImgFileList, mContext, mHandler, true);
			
			return view;
		}
		
		private class ViewHolder1 {
			private TextView mReplyContent;
			private LinearLayout mFileList;
			private LinearLayout mNoImgFileList;
		}
		
	}

}
