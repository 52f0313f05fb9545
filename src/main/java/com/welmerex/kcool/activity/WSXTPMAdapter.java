/*
 * Shows a paged list of coordination zones for a WSXTPMActivity, whose loading dialog it dismisses
 * on each reply. initData first fills the list from the cached page-1 reply, then startRefresh
 * asks for page 1; pull-up advances the static pageNum and getMore asks for that page. HttpThread
 * reports back through mHandler, which replaces the list on page 1, appends later pages and steps
 * pageNum back on failure. setZoneReaded sends a mark-read request, and its reply flips the entry
 * to read and lowers the static unread count. That count drives the badge in mTabCooperation, so
 * mTabCooperation and updatetip must be set before a read reply can lower it.
 */
package com.welmerex.kcool.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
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
import com.welmerex.kcool.http.event.ReqFindSynergyPmListEvent;
import com.welmerex.kcool.http.event.ReqKCoolEvent;
import com.welmerex.kcool.http.event.ReqSetDisReadedEvent;
import com.welmerex.kcool.http.event.RspFindCommPmPageListEvent;
import com.welmerex.kcool.http.event.RspFindSynergyPmListEvent;
import com.welmerex.kcool.http.event.RspSetDisReadedEvent;
import com.welmerex.kcool.model.ZoneInfo;
import com.welmerex.kcool.util.ActivityUtil;
import com.welmerex.kcool.util.CacheDataUtil;
import com.welmerex.kcool.util.Global;
import com.welmerex.kcool.view.CTRefreshListView;

import java.util.ArrayList;
import java.util.Calendar;

public class WSXTPMAdapter extends BaseAdapter {
	/**
	 * Sent as text in every list request, so each page holds up to 10 zones.
	 */
	private static final String pageSize = "10";
	/**
	 * Static, so every adapter instance shares it: the last page asked for, checked against each
	 * reply's page number.
	 */
	private static int pageNum = 1;
	private Handler mHandler;
	public ArrayList<ZoneInfo> mZoneInfos;
	ICallListener mListener;
	private Context mContext;
	private CTRefreshListView mListView;
	/**
	 * Shared unread total. It only goes down, by one per matched read reply, and only while
	 * positive.
	 */
	public static int mUnReadCount = 0;
	String ispubUpdate;
	/**
	 * Set from outside; used when a read reply matches an unread zone and the count is positive.
	 */
	public static ImageView updatetip;
	public static FrameLayout mTabCooperation;

	@SuppressLint("HandlerLeak")
	public WSXTPMAdapter(Context me, ICallListener listener) {
		mContext = me;
		mListener = listener;

		// A Handler built with no Looper argument binds to the constructing thread's Looper, so
		// the adapter must be created on a thread that has one, such as the main thread.
		mHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				((WSXTPMActivity) mContext).mLoadingDialog.dismiss();
				if (ReqKCoolEvent.REQ_FindSynergyPmList_EVENT == msg.what) {
					if (null != msg.obj && msg.obj instanceof RspFindSynergyPmListEvent) {
						RspFindSynergyPmListEvent rsp = (RspFindSynergyPmListEvent) msg.obj;
						// The page this reply answers. A next page asked for before the latest
						// pull-down is dropped, so its late reply neither replaces nor extends the
						// refreshed list.
						int page = Integer.parseInt(rsp.getPageNum());
						// 解析记录
						if (null != rsp && rsp.isValidResult() && (page == 1 || page == pageNum)) {
							// Only page 1 is cached as raw XML, which initData reads back on the
							// next start. Example: with pageNum at 3, a valid page-3 reply is
							// appended after the existing rows.
							if (1 == page) {
								mZoneInfos = rsp.getZoneInfoList();
								CacheDataUtil.saveCacheRspCoolEvent(mContext, Global.savedxtpmcooperation, Global
										.getGlobal(mContext).getUserId(), rsp.getmXml());
							} else {
								mZoneInfos.addAll(rsp.getZoneInfoList());
							}
							notifyDataSetChanged();
							boolean isError = false;
							if (null != mListView) {
								if (isError) {
									Toast.makeText(mContext,
											mContext.getResources().getString(R.string.request_error),
											Toast.LENGTH_LONG).show();
									mListView.onHeaderRefreshComplete();
									mListView.onFooterRefreshComplete();
								} else {
									Calendar now = Calendar.getInstance();
									ActivityUtil.sf.format(now.getTime());
									mListView.onHeaderRefreshComplete();
									mListView.onFooterRefreshComplete();
								}
							}
						} else if (!rsp.isValidResult()) {
							// A failed page is asked for again on the next pull-up.
							if (pageNum > 1) {
								// Example: page 3 fails, so pageNum drops to 2 and the next
								// pull-up raises it back to 3. The check keeps pageNum from
								// falling below 1.
								pageNum--;
							}
							if (null != mListView) {
								mListView.onHeaderRefreshComplete();
								mListView.onFooterRefreshComplete();
							}
						}
					}
				} else if (ReqKCoolEvent.REQ_SET_DISCUSSION_READED_EVENT == msg.what) {

					if (null != msg.obj && msg.obj instanceof RspSetDisReadedEvent) {

						RspSetDisReadedEvent rsp = (RspSetDisReadedEvent) msg.obj;
						if (null != rsp && rsp.isValidResult() && rsp.isSetReadedOK()) {
							String pmID = rsp.getPmID();
							// A value of "Y" shows updatetip and anything else hides it, but only
							// when the count step below runs.
							ispubUpdate = rsp.getIsPubUpdate();
							if (null != mZoneInfos && mZoneInfos.size() > 0) {
								for (int i = 0; i < mZoneInfos.size(); i++) {
									ZoneInfo item = mZoneInfos.get(i);
									// Zones are matched by id ignoring case; the break stops at
									// the first match.
									if (null != item.mPmID && item.mPmID.equalsIgnoreCase(pmID)) {
										// Marks the zone as read, since getView shows the tip only
										// for "0".
										item.mPmUnread = "1";
										mZoneInfos.set(i, item);
										// Example: a count of 2 becomes 1 and the badge stays; a
										// count of 1 becomes 0 and the badge is hidden.
										if (mUnReadCount != 0 && mUnReadCount > 0) {
											mUnReadCount--;
											if (mUnReadCount>0) {
												mTabCooperation.findViewById(R.id.kcool_llay_number).setVisibility(
														View.VISIBLE);
											} else {
												mTabCooperation.findViewById(R.id.kcool_llay_number).setVisibility(
														View.GONE);
											}
											if (null != ispubUpdate && ispubUpdate.equals("Y")) {
												updatetip.setVisibility(View.VISIBLE);
											} else {
												updatetip.setVisibility(View.GONE);
											}
										}
										notifyDataSetChanged();
										break;
									}
								}
							}
						}
					}
				}
			}
		};

		// Exposed as public fields so the activity can attach them to the list; a pull-down always
		// restarts from page 1.
		mOnHeaderRefreshListener = new CTRefreshListView.OnHeaderRefreshListener() {
			@Override
			public void OnHeaderRefresh() {
				startRefresh(false);
			}
		};
		mOnFooterRefreshListener = new CTRefreshListView.OnFooterRefreshListener() {
			@Override
			public void OnFooterRefresh() {
				// Until a first page is listed (its request failed) a pull asks for page 1 again,
				// since there is no list yet to append to.
				pageNum = mZoneInfos == null ? 1 : pageNum + 1;
				// Uses the pageNum that was just advanced above.
				getMore();
			}
		};
	}

	/**
	 * Must be called before a refresh runs, because the no-network path calls into mListView
	 * without a null check.
	 */
	public void setListView(CTRefreshListView refresh) {
		mListView = refresh;
	}

	/**
	 * With cached zones, it shows them and passes true so the dialog closes at once. Otherwise the
	 * dialog stays up until the network reply arrives.
	 */
	public void initData() {
		RspFindCommPmPageListEvent rsp = (RspFindCommPmPageListEvent) CacheDataUtil.getCacheRspCoolEvent(mContext,
				Global.savedxtpmcooperation, Global.getGlobal(mContext).getUserId(),
				new RspFindCommPmPageListEvent());
		if (rsp.isValidResult()) {
			ArrayList<ZoneInfo> infos = rsp.getZoneInfoList();
			if (null != infos && infos.size() > 0) {
				if (null != this.mZoneInfos) {
					this.mZoneInfos.clear();
				} else {
					this.mZoneInfos = new ArrayList<ZoneInfo>();
				}
				this.mZoneInfos.addAll(infos);
				startRefresh(true);
			} else {
				startRefresh(false);
			}
			notifyDataSetChanged();
		} else {
			startRefresh(false);
		}
	}

	public void startRefresh(boolean hideLoadingDialog) {
		// 开始刷新的时候页码肯定为1
		pageNum = 1;
		if (hideLoadingDialog) {
			((WSXTPMActivity) mContext).mLoadingDialog.dismiss();
		}
		// With no network, it reports the error and ends both refresh indicators, yet still falls
		// through and sends the request.
		if (!ActivityUtil.isNetworkAvailable(mContext)) {

			((WSXTPMActivity) mContext).mLoadingDialog.dismiss();
			Toast.makeText(mContext, "网络异常，请检查网络", Toast.LENGTH_LONG).show();
			mListView.onHeaderRefreshComplete();
			mListView.onFooterRefreshComplete();
		}
		// Always asks for page "1", because pageNum was just reset.
		ReqFindSynergyPmListEvent reqEvt = new ReqFindSynergyPmListEvent(pageNum + "", pageSize);
		HttpThread httpThread = new HttpThread(mHandler, reqEvt, mContext);
		httpThread.start();
	}

	/**
	 * Same no-network handling as startRefresh; the page comes from the footer listener's update
	 * of pageNum.
	 */
	public void getMore() {
		if (!ActivityUtil.isNetworkAvailable(mContext)) {
			((WSXTPMActivity) mContext).mLoadingDialog.dismiss();
			Toast.makeText(mContext, "网络异常，请检查网络", Toast.LENGTH_LONG).show();
			mListView.onHeaderRefreshComplete();
			mListView.onFooterRefreshComplete();
		}

		ReqFindSynergyPmListEvent reqEvt = new ReqFindSynergyPmListEvent((pageNum) + "", pageSize);
		HttpThread httpThread = new HttpThread(mHandler, reqEvt, mContext);
		httpThread.start();
	}

	// 下拉和上拉刷新的监听
	public CTRefreshListView.OnHeaderRefreshListener mOnHeaderRefreshListener;
	public CTRefreshListView.OnFooterRefreshListener mOnFooterRefreshListener;

	@Override
	public int getCount() {
		// Before any list exists it reports one row, so a single empty placeholder row is created
		// and getView hides its content.
		return mZoneInfos == null ? 1 : mZoneInfos.size();
	}

	@Override
	public Object getItem(int position) {
		// Out-of-range positions and a missing list give null.
		return mZoneInfos != null && position >= 0 && position < mZoneInfos.size() ? mZoneInfos.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("ResourceAsColor")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// item stays null only when no list exists, which is the placeholder row from getCount.
		ZoneInfo item = null;
		if (mZoneInfos != null) {
			item = mZoneInfos.get(position);
		}
		ViewHolder holder = null;
		// A new row inflates the layout and caches its child views in the holder; a recycled row
		// reuses the holder stored in its tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.kcool_layout_adapter_coopretionzone_unreaditem,
					null);
			convertView.setTag(holder);
			holder.mView = (RelativeLayout) convertView.findViewById(R.id.kcool_view);
			holder.mContentTextView = (TextView) convertView.findViewById(R.id.kcool_adapter_content_text);
			holder.mDisTextView = (TextView) convertView.findViewById(R.id.kcool_adapter_dic_text);
			holder.mTaskTextView = (TextView) convertView.findViewById(R.id.kcool_adapter_task_text);
			holder.mFileTextView = (TextView) convertView.findViewById(R.id.kcool_adapter_file_text);
			holder.mTimeTextView = (TextView) convertView.findViewById(R.id.kcool_adapter_time_text);
			holder.mUpdateTip = (ImageView) convertView.findViewById(R.id.cooperation_update_tip_img);
			holder.mLogo = (ImageView) convertView.findViewById(R.id.cooperation_img);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		if (item == null) {
			holder.mView.setVisibility(View.GONE);
		} else {
			holder.mView.setVisibility(View.VISIBLE);
			// "0" marks an unread zone, which shows the update tip.
			if ("0".equalsIgnoreCase(item.mPmUnread)) {
				holder.mUpdateTip.setVisibility(View.VISIBLE);
			} else {
				holder.mUpdateTip.setVisibility(View.GONE);
			}
			holder.mContentTextView.setText(item.mPmName);
			holder.mDisTextView.setText(item.mLATESTSUBJECT);
			// Task and file text are always hidden in this list.
			holder.mTaskTextView.setVisibility(View.GONE);
			holder.mFileTextView.setVisibility(View.GONE);
			holder.mTimeTextView.setText(item.mContentLastestUdpdate);
			holder.mLogo.setImageResource(R.drawable.kcool_xtpm_cooperation);
		}

		return convertView;
	}

	/**
	 * Sends a request only for an in-range zone still marked "0"; mHandler then flips that zone to
	 * "1" when the reply succeeds.
	 */
	public void setZoneReaded(int position) {
		if (!ActivityUtil.isNetworkAvailable(mContext)) {
			Toast.makeText(mContext, "网络异常，请检查网络", Toast.LENGTH_LONG).show();
			return;
		}
		if (null != mZoneInfos) {
			if (position >= 0 && position < mZoneInfos.size()) {
				ZoneInfo item = mZoneInfos.get(position);
				if ("0".equalsIgnoreCase(item.mPmUnread)) {
					ReqSetDisReadedEvent reqEvt = new ReqSetDisReadedEvent(item.mPmID);
					HttpThread httpThread = new HttpThread(mHandler, reqEvt, mContext);
					httpThread.start();
				}
			}
		}
	}

	private class ViewHolder {
		private ImageView mLogo;
		private RelativeLayout mView;
		private TextView mContentTextView, mDisTextView, mTaskTextView, mFileTextView, mTimeTextView;
		private ImageView mUpdateTip;
	}
}
