/*
 * Feeds a pull-to-refresh list of cooperation zones for WSXJPMActivity, fetching them page by page
 * over HTTP and marking zones read. initData shows the cached first page, and startRefresh and
 * getMore start an HttpThread whose reply arrives in mHandler. Page 1 replaces and re-caches the
 * list; later pages are appended to it. The context must be a WSXJPMActivity, because its loading
 * dialog is reached by casting. Read state lives in ZoneInfo.mPmUnread, where "0" means unread and
 * "1" means read.
 */
package com.welmerex.kcool.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welmerex.kcool.R;
import com.welmerex.kcool.fragment.ICallListener;
import com.welmerex.kcool.http.HttpThread;
import com.welmerex.kcool.http.event.ReqFindPatorlPmListEvent;
import com.welmerex.kcool.http.event.ReqKCoolEvent;
import com.welmerex.kcool.http.event.ReqSetDisReadedEvent;
import com.welmerex.kcool.http.event.RspFindPatorlPmListEvent;
import com.welmerex.kcool.http.event.RspSetDisReadedEvent;
import com.welmerex.kcool.model.ZoneInfo;
import com.welmerex.kcool.util.ActivityUtil;
import com.welmerex.kcool.util.CacheDataUtil;
import com.welmerex.kcool.util.Global;
import com.welmerex.kcool.view.CTRefreshListView;

import java.util.ArrayList;

/** 协作adapter */
public class WSXJPMAdapter extends BaseAdapter {
	private Context mContext;
	public ArrayList<ZoneInfo> mZoneInfos;
	/**
	 * Static, so every instance of this adapter shares the current page; startRefresh resets it to
	 * 1 and the footer listener raises it before getMore.
	 */
	private static int pageNum = 1;
	private String WSPMID;// 协作区ID
	String ispubUpdate;
	private CTRefreshListView mListView;
	/**
	 * These static unread counter and badge views are set outside this class; the mark-read reply
	 * only touches them while mUnReadCount is above zero.
	 */
	public static int mUnReadCount = 0;
	public static ImageView updatetip;
	public static FrameLayout mTabCooperation;
	private Handler mHandler;

	public String mKeyWord = "";// 协作区名称的检索条件
	public String mPMID;
	public String mOrgID;
	private String mXjlx;
	/**
	 * setmXjlx appends the type to this cache name, so it must be called before initData for the
	 * read and the write to use the same entry.
	 */
	private String mCache = Global.savedxjpmcooperation;

	ICallListener mListener;

	@SuppressLint("HandlerLeak")
	public WSXJPMAdapter(Context me, ICallListener listener, String pmID,
			String orgID) {
		mContext = me;
		mPMID = pmID;
		mOrgID = orgID;
		mListener = listener;

		// Runs on the thread that built the adapter and receives the replies of every HttpThread
		// started here, told apart by msg.what.
		mHandler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// Every reply closes the loading dialog first, whether the request worked or not.
				if ((((WSXJPMActivity) mContext).mLoadingDialog) != null) {
					((WSXJPMActivity) mContext).mLoadingDialog.dismiss();
				}
				if (ReqKCoolEvent.REQ_FindPatorlPmList_EVENT == msg.what) {
					if (msg.obj != null
							&& msg.obj instanceof RspFindPatorlPmListEvent) {
						RspFindPatorlPmListEvent rsp = (RspFindPatorlPmListEvent) msg.obj;
						if (rsp != null && rsp.isValidResult()) {
							boolean isError = false;
							// Page 1 replaces the list and stores the raw reply under userId +
							// mPMID, so that initData can show it on the next start.
							if (pageNum == 1) {
								// 保存最新获取到的数据
								mZoneInfos = rsp.getZoneInfoList();
								CacheDataUtil
										.saveCacheRspCoolEvent(
												WSXJPMAdapter.this.mContext,
												WSXJPMAdapter.this.mCache,
												Global.getGlobal(
														WSXJPMAdapter.this.mContext)
														.getUserId()
														+ WSXJPMAdapter.this.mPMID,
												rsp.getmXml());
							} else
								mZoneInfos.addAll(rsp.getZoneInfoList());
							notifyDataSetChanged();
							if (mListView != null) {
								if (isError) {
									Toast.makeText(mContext, "加载数据出错",
											Toast.LENGTH_LONG).show();
								} else {
									refreshComplete();
								}
							}
						} else {
							// A failed page is asked for again on the next pull-up.
							if (pageNum > 1)
								pageNum--;
							if (mListView != null)
								refreshComplete();
						}
					}
				} else if (ReqKCoolEvent.REQ_SET_DISCUSSION_READED_EVENT == msg.what) {
					if (msg.obj != null
							&& msg.obj instanceof RspSetDisReadedEvent) {
						RspSetDisReadedEvent rsp = (RspSetDisReadedEvent) msg.obj;
						// Only the first zone whose ID matches case-insensitively is set to read.
						// With mUnReadCount 3 it drops to 2 and the badge stays; at 1 it drops to
						// 0 and the badge is hidden.
						if (rsp != null && rsp.isValidResult()
								&& rsp.isSetReadedOK()) {

							String pmID = rsp.getPmID();
							ispubUpdate = rsp.getIsPubUpdate();
							if (mZoneInfos != null && mZoneInfos.size() > 0) {
								for (int i = 0; i < mZoneInfos.size(); i++) {
									ZoneInfo item = mZoneInfos.get(i);
									if (item.mPmID != null
											&& item.mPmID
													.equalsIgnoreCase(pmID)) {
										item.mPmUnread = "1";
										mZoneInfos.set(i, item);
										if (mUnReadCount != 0
												&& mUnReadCount > 0) {
											--mUnReadCount;
											if (mUnReadCount > 0) {
												mTabCooperation
														.findViewById(
																R.id.kcool_llay_number)
														.setVisibility(
																View.VISIBLE);
											} else {
												mTabCooperation
														.findViewById(
																R.id.kcool_llay_number)
														.setVisibility(View.GONE);
											}
											// The update tip follows the server's isPubUpdate
											// flag: "Y" shows it, and anything else, including
											// null, hides it.
											if (ispubUpdate != null
													&& ispubUpdate
															.equals("Y")) {
												updatetip
														.setVisibility(View.VISIBLE);
											} else {
												updatetip.setVisibility(View.GONE);
											}
										}
										notifyDataSetChanged();
										break;
									} else
										continue;
								}
							}
						}

					}
				}
			}
		};
		// Pull-down calls startRefresh(false), which restarts at page 1; pull-up raises pageNum
		// before getMore, so a pull-up from page 1 asks for page 2.
		mOnHeaderRefreshListener = new CTRefreshListView.OnHeaderRefreshListener() {

			@Override
			public void OnHeaderRefresh() {
				startRefresh(false);
			}
		};
		mOnFooterRefreshListener = new CTRefreshListView.OnFooterRefreshListener() {
			@Override
			public void OnFooterRefresh() {
				pageNum++;
				getMore();
			}
		};
	}

	public CTRefreshListView.OnHeaderRefreshListener mOnHeaderRefreshListener;
	public CTRefreshListView.OnFooterRefreshListener mOnFooterRefreshListener;

	public void setPullToRefreshView(CTRefreshListView refresh) {
		mListView = refresh;
	}

	/**
	 * Reads the cached first page under the same key the handler writes. If it holds zones they
	 * are shown at once and a refresh follows with the dialog dismissed; otherwise the dialog is
	 * shown and page 1 is fetched.
	 */
	public void initData() {
		RspFindPatorlPmListEvent rsp = (RspFindPatorlPmListEvent) CacheDataUtil
				.getCacheRspCoolEvent(
						mContext,
						mCache,
						Global.getGlobal(mContext).getUserId() + mPMID,
						new RspFindPatorlPmListEvent());
		if (rsp.isValidResult()) {
			ArrayList<ZoneInfo> infos = rsp.getZoneInfoList();
			if (infos != null && infos.size() > 0) {
				// 缓存中有数据, 先加载缓存内容
				if (mZoneInfos != null)
					mZoneInfos.clear();
				else
					mZoneInfos = new ArrayList<ZoneInfo>();
				mZoneInfos.addAll(infos);
				startRefresh(true);
			} else {
				// 从网络获取
				((WSXJPMActivity) mContext).mLoadingDialog = ActivityUtil
						.ShowDialog(mContext);
				startRefresh(false);
			}
			notifyDataSetChanged();
		} else {
			// 从网络获取
			((WSXJPMActivity) mContext).mLoadingDialog = ActivityUtil
					.ShowDialog(mContext);
			startRefresh(false);
		}
	}

	// 下拉刷新
	public void startRefresh(boolean hideLoadingDialog) {
		// Every refresh restarts at page 1, so its reply replaces both the list and the cache;
		// passing true closes the loading dialog before the request.
		pageNum = 1;
		if (hideLoadingDialog
				&& ((WSXJPMActivity) mContext).mLoadingDialog != null)
			((WSXJPMActivity) mContext).mLoadingDialog.dismiss();
		// Without a network a toast is shown and the pull indicator is stopped through
		// refreshComplete, which needs setPullToRefreshView to have been called.
		if (!ActivityUtil.isNetworkAvailable(mContext)) {
			if (((WSXJPMActivity) mContext).mLoadingDialog != null) {
				((WSXJPMActivity) mContext).mLoadingDialog.dismiss();
			}
			Toast.makeText(mContext, "网络异常，请检查网络", Toast.LENGTH_LONG).show();
			refreshComplete();
		}
		// A null or empty zone ID is sent as an empty string.
		if (TextUtils.isEmpty(mPMID))
			mPMID = "";
		// The page number is sent as text, so page 3 goes out as "3".
		ReqFindPatorlPmListEvent reqEvt = new ReqFindPatorlPmListEvent(
				pageNum + "", mPMID, mOrgID, mKeyWord, mXjlx);

		HttpThread httpThread = new HttpThread(mHandler, reqEvt, mContext);
		httpThread.start();
	}

	// 加载更多
	public void getMore() {
		// Sends the page already set by the footer listener, with the same filters as
		// startRefresh, but passes mPMID as it stands.
		if (!ActivityUtil.isNetworkAvailable(mContext)) {
			if (((WSXJPMActivity) mContext).mLoadingDialog != null) {
				((WSXJPMActivity) mContext).mLoadingDialog.dismiss();
			}
			Toast.makeText(mContext, "网络异常，请检查网络", Toast.LENGTH_LONG).show();
			refreshComplete();
		}
		ReqFindPatorlPmListEvent reqEvt = new ReqFindPatorlPmListEvent(
				pageNum + "", mPMID, mOrgID, mKeyWord, mXjlx);

		HttpThread httpThread = new HttpThread(mHandler, reqEvt, mContext);
		httpThread.start();

	}

	@Override
	public long getItemId(int position) {
		// Every row reports ID 0, so rows are told apart only by position.
		return 0;
	}

	@Override
	public int getCount() {
		// With no list yet the adapter is empty; getItem has no such guard, so callers must stay
		// within getCount.
		return mZoneInfos == null ? 0 : mZoneInfos.size();
	}

	@Override
	public Object getItem(int position) {
		return mZoneInfos.get(position);
	}

	@SuppressLint("ResourceAsColor")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		ZoneInfo item = null;

		if (mZoneInfos != null) {
			item = mZoneInfos.get(position);
		}

		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.kcool_wsjpm_adapter_layout, null);
			convertView.setTag(holder);

			holder.mView = (RelativeLayout) convertView
					.findViewById(R.id.kcool_view);
			holder.mContentTextView = (TextView) convertView
					.findViewById(R.id.kcool_adapter_content_text);
			holder.mDisTextView = (TextView) convertView
					.findViewById(R.id.kcool_adapter_dic_text);
			holder.mTaskTextView = (TextView) convertView
					.findViewById(R.id.kcool_adapter_task_text);
			holder.mFileTextView = (TextView) convertView
					.findViewById(R.id.kcool_adapter_file_text);
			holder.mTimeTextView = (TextView) convertView
					.findViewById(R.id.kcool_adapter_time_text);
			holder.mUpdateTip = (ImageView) convertView
					.findViewById(R.id.cooperation_update_tip_img);
			holder.mLogo = (ImageView) convertView
					.findViewById(R.id.cooperation_img);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// When there is no list, the row's content is hidden instead of filled.
		if (item == null) {
			holder.mView.setVisibility(View.GONE);
		} else {
			holder.mView.setVisibility(View.VISIBLE);
			// The tip shows when the zone is unread ("0") or has a message count above zero, such
			// as "3"; null or blank counts are skipped before parsing.
			if ("0".equalsIgnoreCase(item.mPmUnread)
					|| (item.msg_unread_count != null
							&& !item.msg_unread_count.trim().equals("") && Integer
								.parseInt(item.msg_unread_count) > 0)) {
				holder.mUpdateTip.setVisibility(View.VISIBLE);
			} else {
				holder.mUpdateTip.setVisibility(View.GONE);
			}

			holder.mContentTextView.setText(item.mPmName);
			holder.mDisTextView.setText(item.mLATESTSUBJECT);
			// Task and file counters are always hidden in this list.
			holder.mTaskTextView.setVisibility(View.GONE);
			holder.mFileTextView.setVisibility(View.GONE);

			holder.mTimeTextView.setText(item.mContentLastestUdpdate);
			// Without a logo path the default icon is used; otherwise the logo is loaded from the
			// URL, with the same icon as placeholder.
			if (TextUtils.isEmpty(item.mLOGOPATH)) {
				holder.mLogo.setImageResource(R.drawable.kcool_xjpm_cooperation);
			} else
				ActivityUtil.setImageByUrlNotFillet(holder.mLogo,
						item.mLOGOPATH, R.drawable.kcool_xjpm_cooperation);

		}

		return convertView;
	}

	/** 标记已读 */
	public void setZoneReaded(int position) {
		// Only sends the request; the list changes when the reply reaches mHandler, and positions
		// outside the list are ignored.
		if (!ActivityUtil.isNetworkAvailable(mContext)) {
			Toast.makeText(mContext, "网络异常，请检查网络", Toast.LENGTH_LONG).show();
		} else {
			if (mZoneInfos != null && position >= 0
					&& position < mZoneInfos.size()) {
				ZoneInfo item = mZoneInfos.get(position);
				ReqSetDisReadedEvent reqEvt = new ReqSetDisReadedEvent(
						item.mPmID);
				HttpThread httpThread = new HttpThread(mHandler, reqEvt,
						mContext);
				httpThread.start();
			}
		}
	}

	/**
	 * Changes the row only if that zone's ID matches the adapter's mPMID; isShow true marks it
	 * unread ("0"), and false marks it read ("1").
	 */
	public void isShowUpdate(boolean isShow, int position) {
		if (mZoneInfos != null && position >= 0
				&& position < mZoneInfos.size()) {
			ZoneInfo item = mZoneInfos.get(position);
			if (item.mPmID != null && item.mPmID.equalsIgnoreCase(mPMID)) {
				if (isShow)
					item.mPmUnread = "0";
				else
					item.mPmUnread = "1";
				mZoneInfos.set(position, item);
				notifyDataSetChanged();
			}
		}
	}

	/**
	 * Each call appends again, so calling it twice with "2" gives a cache name ending in "22".
	 */
	public void setmXjlx(String mXjlx) {
		this.mXjlx = mXjlx;
		mCache = mCache + mXjlx;
	}

	public void refreshComplete() {
		// Requires setPullToRefreshView to have been called first.
		mListView.onRefreshComplete();
	}

	/**
	 * Holds a row's views in the convertView tag, so recycled rows skip findViewById.
	 */
	private class ViewHolder {
		private ImageView mLogo;
		private RelativeLayout mView;
		private TextView mContentTextView;
		private TextView mDisTextView;
		private TextView mTaskTextView;
		private TextView mFileTextView;

		private TextView mTimeTextView;
		private ImageView mUpdateTip;
	}

	public void setPmID(String pmid) {
		WSPMID = pmid;
	}
}
