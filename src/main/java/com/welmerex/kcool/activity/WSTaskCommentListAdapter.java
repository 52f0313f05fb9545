/*
 * Shows the comments of one task in a pull-to-refresh list, first from a response cached in
 * preferences and then from the server. initData fills the list from the cache under the key
 * "<userId>_<mID>" and then starts a background refresh; with no cache it refreshes behind a
 * loading dialog instead. A header pull reloads the first page of 20, and a footer pull asks for
 * the next 20 after the last loaded comment. Each request hands mHandler to an HttpThread, and
 * handleMessage uses the shared flag to decide whether to replace or append and whether to rewrite
 * the cache. setListView must be called before any refresh, because those paths use mListView
 * without a null check.
 */
package com.welmerex.kcool.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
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
import android.widget.TextView;
import android.widget.Toast;

import com.welmerex.kcool.R;
import com.welmerex.kcool.http.HttpThread;
import com.welmerex.kcool.http.event.ReqFindTaskCommentListEvent;
import com.welmerex.kcool.http.event.ReqKCoolEvent;
import com.welmerex.kcool.http.event.RspFindTaskCommentListEvent;
import com.welmerex.kcool.http.event.RspGetDisListEvent;
import com.welmerex.kcool.http.event.RspGetFileBase64Event;
import com.welmerex.kcool.model.DisInfo;
import com.welmerex.kcool.util.ActivityUtil;
import com.welmerex.kcool.util.Global;
import com.welmerex.kcool.view.CTRefreshListView;

import java.util.ArrayList;
import java.util.Calendar;

public class WSTaskCommentListAdapter extends BaseAdapter implements
		CTRefreshListView.OnHeaderRefreshListener,
		CTRefreshListView.OnFooterRefreshListener {

	private Context mContext;
	/**
	 * Rows shown by the adapter; a refresh response replaces them and a page response appends to
	 * them.
	 */
	private ArrayList<DisInfo> mDiscussInfos = new ArrayList<DisInfo>();
	private AlertDialog mLoadingDialog;
	/**
	 * Task id, sent with every request and used in the cache key.
	 */
	private String mID;
	private CTRefreshListView mListView;

	@SuppressLint("HandlerLeak")
	public WSTaskCommentListAdapter(Context context, String id) {
		super();
		this.mContext = context;
		this.mID = id;
	}

	/**
	 * Registers this adapter for both pulls, so header and footer gestures call back into
	 * startRefresh and getMoreDiscussion.
	 */
	public void setListView(CTRefreshListView listView) {
		mListView = listView;
		mListView.setOnHeaderRefreshListener(this);
		mListView.setOnFooterRefreshListener(this);
	}

	/**
	 * For user 7 and task 42 the cache key is "7_42"; the stored text is the raw return data saved
	 * by the handler, parsed here with RspGetDisListEvent.
	 */
	public void initData() {
		String data = ActivityUtil.getPreference(mContext,
				ActivityUtil.TASKCOMMENTLIST,
				Global.getGlobal(mContext).getUserId() + "_" + mID, "");
		if (!TextUtils.isEmpty(data)) {
			RspGetDisListEvent rsp = new RspGetDisListEvent();
			rsp.parserResponse(data);
			ArrayList<DisInfo> parr = rsp.getDisInfoList();
			// A cache that parses to no rows falls through to a refresh that shows the dialog.
			if (parr != null && parr.size() > 0) {
				if (mDiscussInfos != null) {
					mDiscussInfos.clear();
				} else {
					mDiscussInfos = new ArrayList<DisInfo>();
				}

				mDiscussInfos.addAll(parr);
				notifyDataSetChanged();
				// Cached rows are already visible, so this refresh runs without a dialog.
				startRefresh(false);
				return;
			}
		}
		startRefresh(true);
	}

	@Override
	public void OnHeaderRefresh() {
		startRefresh(false);
	}

	@Override
	public void OnFooterRefresh() {
		getMoreDiscussion();
	}

	public void startRefresh(boolean isShow) {
		// Offline, both indicators are stopped so the list does not stay in its loading state.
		if (!ActivityUtil.isNetworkAvailable(mContext)) {
			mListView.onHeaderRefreshComplete();
			mListView.onFooterRefreshComplete();
			Toast.makeText(mContext, "网络异常，请检查网络", Toast.LENGTH_LONG).show();
		} else {
			if (isShow)
				mLoadingDialog = ActivityUtil.ShowDialog(mContext);
			// Marks this as a first-page reload, so the handler clears the list and rewrites the
			// cache.
			flag = true;
			// Empty id and date ask for the newest comments, 20 per page.
			ReqFindTaskCommentListEvent reqEvt = new ReqFindTaskCommentListEvent(
					mID, "", "", "20");
			HttpThread httpThread = new HttpThread(mHandler, reqEvt, mContext);
			httpThread.start();
		}
	}

	public void getMoreDiscussion() {
		if (!ActivityUtil.isNetworkAvailable(mContext)) {
			mListView.onHeaderRefreshComplete();
			mListView.onFooterRefreshComplete();
			Toast.makeText(mContext, "网络异常，请检查网络", Toast.LENGTH_LONG).show();
		} else {
			// The last row's id and created date act as the paging cursor; flag false makes the
			// handler append and leave the cache alone.
			if (mDiscussInfos != null && mDiscussInfos.size() > 0) {
				flag = false;
				DisInfo lastBean = mDiscussInfos.get(mDiscussInfos.size() - 1);
				ReqFindTaskCommentListEvent reqEvt = new ReqFindTaskCommentListEvent(
						mID, lastBean.mID, lastBean.mCreatedDate, "20");
				HttpThread httpThread = new HttpThread(mHandler, reqEvt,
						mContext);
				httpThread.start();
			} else {
				// With no rows there is no cursor, so only the footer indicator is stopped.
				mListView.onFooterRefreshComplete();
			}
		}
	}

	@Override
	public int getCount() {
		return mDiscussInfos == null ? 0 : mDiscussInfos.size();
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public Object getItem(int position) {
		// Out-of-range positions return null instead of throwing.
		return (mDiscussInfos != null && position >= 0 && position < mDiscussInfos
				.size()) ? mDiscussInfos.get(position) : null;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.kcool_layout_adapter_discussdetail_item1, null);
			// The holder is kept as the view's tag so recycled rows skip the findViewById lookups.
			convertView.setTag(holder);

			holder.mGroupDate = (TextView) convertView
					.findViewById(R.id.kcool_discusslist_groupdate);
			holder.mMemberPhoto = (ImageView) convertView
					.findViewById(R.id.kcool_discuss_userphoto);

			holder.mDiscussName = (TextView) convertView
					.findViewById(R.id.kcool_discuss_name);
			holder.mDiscussTime = (TextView) convertView
					.findViewById(R.id.kcool_discuss_date);
			holder.mDiscussTtile = (TextView) convertView
					.findViewById(R.id.kcool_discuss_title);
			holder.mDiscussContent = (TextView) convertView
					.findViewById(R.id.kcool_discuss_content);
			holder.mReplyCount = (TextView) convertView
					.findViewById(R.id.kcool_discuss_reply_count);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		DisInfo dis = mDiscussInfos.get(position);
		// The first row has no previous row to compare its day against.
		if (position == 0) {
			holder.mGroupDate.setVisibility(View.GONE);
			holder.mGroupDate.setText(ActivityUtil.formatDateString(
					dis.mCreatedDate, mContext));
		} else {
			DisInfo tmp = mDiscussInfos.get(position - 1);
			// Compares only the text before the first space of each created date, so two comments
			// made on the same day match.
			if (tmp.mCreatedDate.split(" ")[0]
					.equalsIgnoreCase(dis.mCreatedDate.split(" ")[0])) {
				holder.mGroupDate.setVisibility(View.GONE);
			} else {
				holder.mGroupDate.setVisibility(View.GONE);
				holder.mGroupDate.setText(ActivityUtil.formatDateString(
						dis.mCreatedDate, mContext));
			}
		}
		holder.mDiscussName.setText(dis.mCreatedBy);
		holder.mDiscussTime.setText(ActivityUtil.formatTime(dis.mCreatedDate));
		holder.mDiscussTtile.setText(dis.mName);
		// A reply count of "0" shows the comment's own content; any other count shows the count
		// and mCommentContent instead.
		if("0".equalsIgnoreCase(dis.mCommmentCount)) {
			holder.mReplyCount.setVisibility(View.GONE);
			holder.mDiscussContent.setText(Html.fromHtml(dis.mContent));
		} else {
			holder.mReplyCount.setVisibility(View.VISIBLE);
			holder.mReplyCount.setText(dis.mCommmentCount);
			holder.mDiscussContent.setText(Html.fromHtml(dis.mCommentContent));
		}
		ActivityUtil.setImageByUrl(holder.mMemberPhoto, dis.mUserFace);
		return convertView;
	}

	/**
	 * True when the most recently started request was a first-page reload; the handler reads it
	 * when a response arrives, not when the request was sent.
	 */
	private boolean flag = false;
	// 处理http响应event的handler
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			// Dismissed on every message, whichever request it answers.
			if (mLoadingDialog != null) {
				mLoadingDialog.dismiss();
			}

			if (ReqKCoolEvent.REQ_findTaskCommentList_EVENT == msg.what) {
				if (msg.obj != null
						&& msg.obj instanceof RspFindTaskCommentListEvent) {
					RspFindTaskCommentListEvent result = (RspFindTaskCommentListEvent) msg.obj;

					// An invalid result leaves the rows as they were, but the indicators below are
					// still stopped.
					if (result != null && result.isValidResult()) {
						ArrayList<DisInfo> parr = result.getDisInfoList();
						if (parr != null && parr.size() > 0) {
							if (flag) {
								mDiscussInfos.clear();
							}
							mDiscussInfos.addAll(parr);
						} else {
							Toast.makeText(mContext, "没有相关数据", Toast.LENGTH_LONG).show();
						}
						// Only a reload's raw return data is cached, so initData can show the
						// first page at once next time.
						if (flag)
							ActivityUtil.setPreference(mContext,
									ActivityUtil.TASKCOMMENTLIST, Global
											.getGlobal(mContext).getUserId()
											+ "_" + mID,
									result.getReturnData());
						notifyDataSetChanged();
					}
					if (mListView != null) {
						ActivityUtil.sf.format(Calendar.getInstance().getTime());
						mListView.onHeaderRefreshComplete();
						mListView.onFooterRefreshComplete();
					}
				}
			} else if (ReqKCoolEvent.REQ_GET_FILEBASE64_EVENT == msg.what) {
				// A valid file response only redraws the rows.
				if (msg.obj != null && msg.obj instanceof RspGetFileBase64Event) {
					RspGetFileBase64Event rsp = (RspGetFileBase64Event) msg.obj;
					if (rsp != null && rsp.isValidResult()) {
						notifyDataSetChanged();
					}
				}

			}
		}
	};

	/**
	 * Holds one row's views for reuse between getView calls.
	 */
	private final class ViewHolder {
		private TextView mGroupDate;
		private ImageView mMemberPhoto;
		private TextView mDiscussName;
		private TextView mDiscussTime;
		private TextView mDiscussTtile;
		private TextView mDiscussContent;
		private TextView mReplyCount;
	}

}
