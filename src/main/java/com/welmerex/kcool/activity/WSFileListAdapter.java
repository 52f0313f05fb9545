/*
 * Lists the files of one discussion, chosen by an ID, with pull-to-refresh paging, and shows each
 * FileInfo as a row grouped under day headers. The constructor finds the pull view in the hosting
 * activity and registers the adapter for both pulls. initData first shows a cached reply stored
 * per user and ID, then asks for fresh data. startRefresh asks for the newest page and
 * getMoreFileList asks for the page after the last row; both run on an HttpThread whose reply
 * comes back to one Handler. That handler reads the shared flag to decide whether a reply replaces
 * the list and cache or is appended to it.
 */
package com.welmerex.kcool.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.welmerex.kcool.R;
import com.welmerex.kcool.http.HttpThread;
import com.welmerex.kcool.http.event.ReqGetFileListEvent;
import com.welmerex.kcool.http.event.ReqKCoolEvent;
import com.welmerex.kcool.http.event.RspGetFileListEvent;
import com.welmerex.kcool.model.FileInfo;
import com.welmerex.kcool.util.ActivityUtil;
import com.welmerex.kcool.util.Global;
import com.welmerex.kcool.view.PullToRefreshView;

import java.util.ArrayList;
import java.util.Calendar;

public class WSFileListAdapter extends BaseAdapter implements
		PullToRefreshView.OnHeaderRefreshListener,
		PullToRefreshView.OnFooterRefreshListener {

	/**
	 * Row data in the order it was received; load-more appends to it and a full refresh replaces
	 * it.
	 */
	private ArrayList<FileInfo> mFileInfos = new ArrayList<FileInfo>();
	private Context mContext;
	private String mID;
	private PullToRefreshView mPullToRefreshView;
	private AlertDialog mLoadingDialog;
	/**
	 * Counts valid replies since construction; nothing in this class resets it.
	 */
	private int pageNum = 0;
	private static final String DEFAULT_LOAD_SIZE = "10";
	/**
	 * True when the request started last is a full refresh and false for load-more. The handler
	 * reads it when any reply arrives, so it reflects whichever request was started most recently.
	 */
	private boolean flag = false;
	/**
	 * 该列表所在视图的索引，与WSActivity.showWSViewId比较
	 */
	private int mIndex;

	@SuppressLint("HandlerLeak")
	public WSFileListAdapter(Context context, String id) {
		mContext = context;
		mID = id;
		// The context must be an Activity whose layout contains R.id.refresh; otherwise the cast
		// or the listener calls below fail.
		mPullToRefreshView = (PullToRefreshView) ((Activity) mContext)
				.findViewById(R.id.refresh);
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setOnFooterRefreshListener(this);
	}

	public void initData() {
		// The cached reply text is keyed by user ID and list ID joined with an underscore, so each
		// user keeps a separate cache for each list.
		String ret = ActivityUtil.getPreference(mContext, ActivityUtil.FILELIST,
				Global.getGlobal(mContext).getUserId() + "_" + mID, "");
		if (ret != null && !ret.equals("")) {
			RspGetFileListEvent rsp = new RspGetFileListEvent();
			rsp.parserResponse(ret);
			ArrayList<FileInfo> fileInfos = rsp.getFileInfos();
			if (fileInfos != null && fileInfos.size() > 0) {
				if (mFileInfos != null) {
					mFileInfos.clear();
				} else {
					mFileInfos = new ArrayList<FileInfo>();
				}
				mFileInfos.addAll(fileInfos);
				notifyDataSetChanged();
				// The cache only fills the list for immediate display; a network refresh without a
				// loading dialog follows either way.
				startRefresh(false);
				return;
			}
		}
		startRefresh(false);
	}

	/**
	 * 上拉加载更多
	 */
	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		getMoreFileList();
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		startRefresh(false);
	}

	/**
	 * 开始查询文件列表,从第一页开始,请务必设置一下id
	 */
	public void startRefresh(boolean isShow) {
		// When offline, both pull states are closed so the header and footer do not stay in their
		// loading state.
		if (!ActivityUtil.isNetworkAvailable(mContext)) {
			mPullToRefreshView.onHeaderRefreshComplete();
			mPullToRefreshView.onFooterRefreshComplete();
			Toast.makeText(mContext, "网络异常，请检查网络", Toast.LENGTH_LONG).show();
			return;
		}
		if (isShow) {
			mLoadingDialog = ActivityUtil.ShowDialog(mContext);
		}
		flag = true;
		// Asks for the newest page of ten. The current time and a large fixed ID go in the same
		// slots that getMoreFileList fills from the last row.
		ReqGetFileListEvent reqEvt = new ReqGetFileListEvent(mID,
				ActivityUtil.getCurrentTime(), "999999999999", DEFAULT_LOAD_SIZE);
		HttpThread httpThread = new HttpThread(mHandler, reqEvt, mContext);
		httpThread.start();
	}

	/**
	 * 获取更多的文件数据
	 */
	public void getMoreFileList() {
		if (!ActivityUtil.isNetworkAvailable(mContext)) {
			mPullToRefreshView.onHeaderRefreshComplete();
			mPullToRefreshView.onFooterRefreshComplete();
			Toast.makeText(mContext, "网络异常，请检查网络", Toast.LENGTH_LONG).show();
			return;
		}
		// With no rows there is no last item to continue from, so the pull is dropped.
		if (mFileInfos == null || mFileInfos.size() <= 0) {
			return;
		}
		flag = false;
		// The last row's created date and file ID are sent as the position to continue from.
		FileInfo f = mFileInfos.get(mFileInfos.size() - 1);
		ReqGetFileListEvent reqEvt = new ReqGetFileListEvent(mID,
				f.mCreatedDate, f.mFileID, DEFAULT_LOAD_SIZE);
		HttpThread httpThread = new HttpThread(mHandler, reqEvt, mContext);
		httpThread.start();
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Any loading dialog is dismissed on every message, whichever request it answers.
			if (mLoadingDialog != null) {
				mLoadingDialog.dismiss();
			}
			switch (msg.what) {
			case ReqKCoolEvent.REQ_GET_FILELIST_EVENT:
				if (msg.obj != null && msg.obj instanceof RspGetFileListEvent) {
					RspGetFileListEvent rsp = (RspGetFileListEvent) msg.obj;

					if (rsp != null && rsp.isValidResult()) {
						// 更新页数
						pageNum++;
						ArrayList<FileInfo> fileInfos = rsp.getFileInfos();
						if (fileInfos != null && fileInfos.size() > 0) {
							// A full refresh replaces the rows and overwrites the cache that
							// initData reads. An empty reply leaves both untouched.
							if (flag) {
								mFileInfos.clear();
								ActivityUtil.setPreference(mContext, ActivityUtil.FILELIST, Global.getGlobal(mContext).getUserId()+"_"+ mID, rsp.getReturnData());;
							}
							mFileInfos.addAll(fileInfos);
						} else {
							// An empty valid reply shows a toast only when this adapter's view is
							// the one showing and its index is 0; otherwise it stays silent.
							if (pageNum == 1) {
								if (WSActivity.showWSViewId == mIndex) {
									if (WSActivity.showWSViewId == 0)
										Toast.makeText(mContext, "没有相关数据",
												Toast.LENGTH_SHORT).show();
								}
							} else {
								if (WSActivity.showWSViewId == mIndex) {
									if (WSActivity.showWSViewId == 0)
										Toast.makeText(mContext, "没有相关数据",
												Toast.LENGTH_SHORT).show();
								}
							}
						}
						notifyDataSetChanged();
					}
					// The header and footer are closed even when the reply was invalid, so a
					// failed request does not leave the pull in its loading state.
					if (mPullToRefreshView != null) {
						// 根据当前时间更新header文字
						String latestTime = ActivityUtil.sf
								.format(Calendar.getInstance().getTime());
						mPullToRefreshView.onHeaderRefreshComplete("最近更新:"
								+ latestTime);
						mPullToRefreshView.onHeaderRefreshComplete();
						mPullToRefreshView.onFooterRefreshComplete();
					}
				}
				break;
			}
		}
	};

	/**
	 * 设置文件列表所属的ID
	 */
	public void setDiscussID(String id) {
		mID = id;
	}

	/**
	 * 设置下拉刷新View
	 */
	public void setPullToRefreshView(PullToRefreshView lv) {
		// Only replaces the view that receives completion calls; the pull listeners stay
		// registered on the view found in the constructor.
		mPullToRefreshView = lv;
	}

	/***************************************************** 日期分组显示设置 ****************************************************/

	@Override
	public int getCount() {
		return mFileInfos == null ? 0 : mFileInfos.size();
	}

	@Override
	public Object getItem(int position) {
		if ((mFileInfos == null) || (position < 0)
				|| (position >= mFileInfos.size()))
			return null;
		return mFileInfos.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position doubles as its ID.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup arg2) {

		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.kcool_layout_adapter_filelist_item, null);
			convertView.setTag(viewHolder);
			viewHolder.mFileName = (TextView) convertView
					.findViewById(R.id.kcool_filelist_filename);
			viewHolder.mCreateDate = (TextView) convertView
					.findViewById(R.id.kcool_filelist_createdate);
			viewHolder.mFileExt = (ImageView) convertView
					.findViewById(R.id.kcool_filelist_filext);
			viewHolder.mGroupDate = (TextView) convertView
					.findViewById(R.id.kcool_filelist_groupdate);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// 获取列表项
		FileInfo f = mFileInfos.get(position);

		// 获取日期
		if (position == 0) {
			// The first row has no row before it, so it always shows its day header.
			viewHolder.mGroupDate.setVisibility(View.VISIBLE);
			viewHolder.mGroupDate.setText(ActivityUtil.formatDateString(
					f.mCreatedDate, mContext));
		} else {
			// A later row shows the header only when its day part differs from the previous row's.
			// The day part is the text before the first space of mCreatedDate, so same-day files
			// with different times share one header.
			FileInfo lastFile = mFileInfos.get(position - 1);
			String lastDate = lastFile.mCreatedDate.split(" ")[0];
			String currentDate = f.mCreatedDate.split(" ")[0];
			if (lastDate.equalsIgnoreCase(currentDate)) {
				viewHolder.mGroupDate.setVisibility(View.GONE);
			} else {
				viewHolder.mGroupDate.setVisibility(View.VISIBLE);
				viewHolder.mGroupDate.setText(ActivityUtil.formatDateString(
						f.mCreatedDate, mContext));
			}
		}

		if (f.mFileName != null && f.mFileName.trim().length() > 0) {
			viewHolder.mFileName.setText(f.mFileName);
		}

		if (f.mCreatedDate != null && f.mCreatedDate.trim().length() > 0) {
			viewHolder.mCreateDate.setText(f.mCreatedDate);
		}

		Drawable dr = ActivityUtil.getFileExtFromKnoDetail(f.mFileExt, mContext);
		if (dr != null) {
			viewHolder.mFileExt.setImageDrawable(dr);
		}
		return convertView;
	}

	private class ViewHolder {
		private TextView mFileName;
		private TextView mCreateDate;
		private ImageView mFileExt;
		private TextView mGroupDate;
	}

	public void setIndex(int mIndex) {
		this.mIndex = mIndex;
	}
}
