package com.welmerex.kcool.adapter;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welmerex.kcool.R;
import com.welmerex.kcool.http.HttpThread;
import com.welmerex.kcool.http.event.ReqFindHyDisList;
import com.welmerex.kcool.http.event.ReqKCoolEvent;
import com.welmerex.kcool.http.event.RspFindHyDisList;
import com.welmerex.kcool.http.event.RspGetFileBase64Event;
import com.welmerex.kcool.meeting.WSMTMSActivity;
import com.welmerex.kcool.model.DisInfo;
import com.welmerex.kcool.util.ActivityUtil;
import com.welmerex.kcool.util.Global;
import com.welmerex.kcool.view.CTRefreshListView;

import java.util.ArrayList;

/**
 * Lists the discussion groups for mID, with one cached page per user and mID. Pulling down reloads
 * page 1 and pulling up appends the next page.
 */
public class WSMTMSListAdapter extends BaseAdapter implements
		CTRefreshListView.OnHeaderRefreshListener, CTRefreshListView.OnFooterRefreshListener {

	// 讨论组列表
	private ArrayList<DisInfo> mDiscussInfos = new ArrayList<DisInfo>();
	private Context mContext;
	private CTRefreshListView mListView;
	private TextView mNotDataTv;
	private String mID;
	// true when the current request reloads the first page
	private boolean flag = false;
	
	/**
	 * Static, so every instance of this adapter shares one page counter. Each startRefresh call
	 * sets it back to 1.
	 */
	private static int pageNum = 1;
	private static final String pageSize = "10";	
	private AlertDialog mLoadingDialog;

	/**
	 * The context must be a WSMTMSActivity, because it is cast to find the list view and the
	 * empty-state text in that activity's layout.
	 */
	@SuppressLint("HandlerLeak")
	public WSMTMSListAdapter(Context context, String ID) {
		mContext = context;
		mID = ID;
		mNotDataTv = (TextView) ((WSMTMSActivity) mContext)
				.findViewById(R.id.not_data_tv);
		mListView = (CTRefreshListView) ((WSMTMSActivity) mContext)
				.findViewById(R.id.kcool_discussdetail_discusslist);
		mListView.setOnHeaderRefreshListener(this);
		mListView.setOnFooterRefreshListener(this);
	}
	
	/**
	 * Rows cached under the key userId_mID are shown at once and then refreshed quietly. With no
	 * cache, or an empty cached list, the refresh shows the loading dialog.
	 */
	public void initData()
	{
		String disCache = ActivityUtil.getPreference(mContext, ActivityUtil.findHyDisList, Global.getGlobal(mContext).getUserId() + "_" + mID, "");
		if(!TextUtils.isEmpty(disCache))
		{
			RspFindHyDisList rspGetDisListEvent = new RspFindHyDisList();
			rspGetDisListEvent.parserResponse(disCache);
			ArrayList<DisInfo> list = rspGetDisListEvent.getDisInfoList();
			if (list != null && list.size() > 0) {
				if (mDiscussInfos != null) {
					mDiscussInfos.clear();
				} else {
					mDiscussInfos = new ArrayList<DisInfo>();
				}
				mDiscussInfos.addAll(list);
				notifyDataSetChanged();
				
				// The dialog is skipped because cached rows are already on screen.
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
		// The counter moves only when a later page arrives, so after page 1 has loaded, page 2 is requested.
		getMoreDiscussion();
	}

	/**
	 * When offline, this only ends both refresh indicators and shows a toast, leaving the list as
	 * it is. Otherwise it asks for page 1 with 10 rows. Setting flag to true makes the handler
	 * replace the list and rewrite the cache.
	 */
	public void startRefresh(boolean isShow) {

		if (!ActivityUtil.isNetworkAvailable(mContext)) {

			mListView.onHeaderRefreshComplete();
			mListView.onFooterRefreshComplete();
			Toast.makeText(mContext, "网络异常，请检查网络", Toast.LENGTH_LONG).show();
			return;

		} else {
			pageNum = 1;
			if (isShow)
			{
				mLoadingDialog = ActivityUtil.ShowDialog(mContext);
			}
			
			flag = true;
			ReqFindHyDisList reqEvt = new ReqFindHyDisList(mID,pageNum + "", pageSize);
			HttpThread httpThread = new HttpThread(mHandler, reqEvt, mContext);
			httpThread.start();
		}
	}

	/**
	 * This only requests a page when rows already exist. Setting flag to false makes the handler
	 * append the rows and leave the cache unchanged.
	 */
	private void getMoreDiscussion() {
		if (!ActivityUtil.isNetworkAvailable(mContext)) {

			mListView.onHeaderRefreshComplete();
			mListView.onFooterRefreshComplete();
			Toast.makeText(mContext, "网络异常，请检查网络", Toast.LENGTH_LONG).show();
			return;

		} else {
			if (mDiscussInfos != null && mDiscussInfos.size() > 0) {
				flag = false;
				ReqFindHyDisList reqEvt = new ReqFindHyDisList(mID,(pageNum + 1) + "", pageSize);
				HttpThread httpThread = new HttpThread(mHandler, reqEvt, mContext);
				httpThread.start();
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
		return mDiscussInfos != null && position >= 0
				&& position < mDiscussInfos.size() ? mDiscussInfos
				.get(position) : null;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.kcool_mtmslist_item, null);
			convertView.setTag(holder);

			holder.filelist = (LinearLayout) convertView
					.findViewById(R.id.filelist);
			holder.mDiscussTtile = (TextView) convertView
					.findViewById(R.id.kcool_discuss_title);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		DisInfo item = mDiscussInfos.get(position);
		holder.mDiscussTtile.setText(item.mName);
		if (item.mFileList != null && item.mFileList.size() != 0) {
			holder.filelist.setVisibility(View.VISIBLE);
			// Passing mHandler makes file loads report back as what == 10, which redraws the rows.
			ActivityUtil.AddFileList(item.mFileList, holder.filelist, mContext,
					mHandler, true);
		} else {
			holder.filelist.setVisibility(View.GONE);
		}
		return convertView;
	}

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The dialog is dismissed for every message, including file results.
			if (mLoadingDialog != null)
			{
				mLoadingDialog.dismiss();
			}

			if (ReqKCoolEvent.REQ_findHyDisList_EVENT == msg.what) {
				if (null == msg.obj || !(msg.obj instanceof RspFindHyDisList))
					return;
				RspFindHyDisList rspGetDisListEvent = (RspFindHyDisList) msg.obj;
				if (null != rspGetDisListEvent) {
					if (rspGetDisListEvent.isValidResult()) {
						ArrayList<DisInfo> list = rspGetDisListEvent
								.getDisInfoList();
						if (list != null && list.size() > 0) {
							// A first page replaces the rows, while a later page is appended to
							// them.
							if (flag)
							{
								mDiscussInfos.clear();
							}
							else
							{
								pageNum++;
							}
							mDiscussInfos.addAll(list);
						}else
						{
							// An empty first page swaps the list for the no-data text. An empty
							// later page changes nothing.
							if (flag)
							{
								mListView.setVisibility(View.GONE);
								mNotDataTv.setVisibility(View.VISIBLE);
							}
						}
						
						if (flag)
						{
							// Only the raw first-page response is stored, so initData restores one
							// page at most.
							ActivityUtil.setPreference(mContext, ActivityUtil.findHyDisList, Global.getGlobal(mContext).getUserId() + "_" + mID, rspGetDisListEvent.getReturnData());
						}
						
						notifyDataSetChanged();
					}
					// The indicators end even when the result is not valid, so the pull gesture
					// never stays stuck.
					if (mListView != null) {
						mListView.onHeaderRefreshComplete();
						mListView.onFooterRefreshComplete();
					}
				}
			} else if (ReqKCoolEvent.REQ_GET_FILEBASE64_EVENT == msg.what) {
				if (null == msg.obj
						|| !(msg.obj instanceof RspGetFileBase64Event))
					return;
				RspGetFileBase64Event rsp = (RspGetFileBase64Event) msg.obj;
				if (null != rsp) {
					if (rsp.isValidResult()) {
						notifyDataSetChanged();
					}
				}
			}
		}
	};

	private final class ViewHolder {
		private TextView mDiscussTtile;
		private LinearLayout filelist;
	}
}
