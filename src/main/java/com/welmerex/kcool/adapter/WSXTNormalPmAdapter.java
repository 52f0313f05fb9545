/*
 * Backs a pull-to-refresh list of cooperation zones of one kind, chosen by type (0 normal, 1 YL),
 * each with its own request and cache key. initData shows the current user's cached first page,
 * then startRefresh asks for page 1, and a footer pull raises pageNum before getMore asks for the
 * next page. Replies reach mHandler, which replaces the list on page 1 (and caches it) or appends
 * later pages, then calls endPage. setZoneReaded sends a mark-read request, and its reply flags
 * the matching row read and lowers the unread count shown through the static tab and tip views.
 * pageNum, mUnReadCount, updatetip and mTabCooperation are static, so every adapter instance
 * shares them.
 */
package com.welmerex.kcool.adapter;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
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
import com.welmerex.kcool.activity.WSXTNormalPmActivity;
import com.welmerex.kcool.fragment.ICallListener;
import com.welmerex.kcool.http.HttpThread;
import com.welmerex.kcool.http.event.ReqFindNormalPmPageList;
import com.welmerex.kcool.http.event.ReqFindYLPmPageList;
import com.welmerex.kcool.http.event.ReqKCoolEvent;
import com.welmerex.kcool.http.event.ReqSetDisReadedEvent;
import com.welmerex.kcool.http.event.RspFindNormalPmPageList;
import com.welmerex.kcool.http.event.RspSetDisReadedEvent;
import com.welmerex.kcool.model.ZoneInfo;
import com.welmerex.kcool.util.ActivityUtil;
import com.welmerex.kcool.util.CacheDataUtil;
import com.welmerex.kcool.util.Global;
import com.welmerex.kcool.view.CTRefreshListView;

import java.util.ArrayList;

public class WSXTNormalPmAdapter extends BaseAdapter {

	/**
	 * Null until a reply or the cache fills it; getCount reports 1 while null, so the list shows
	 * one hidden row.
	 */
	public ArrayList<ZoneInfo> mZoneInfos;
	private Context mContext;
	/**
	 * Shown or hidden by a successful mark-read reply, based on its pub-update flag; set from
	 * outside before such a reply arrives.
	 */
	public static ImageView updatetip;
	/**
	 * Its kcool_llay_number child is hidden when the unread count reaches 0; used without a null
	 * check, so it must be assigned before a mark-read reply arrives.
	 */
	public static FrameLayout mTabCooperation;
	// 协作圈未读数
	public static int mUnReadCount;
	private CTRefreshListView mListView;
	private static final String pageSize = "10";
	/**
	 * One-based page of the last request, shared by all instances of both types; the request sends
	 * it as a string, e.g. page 2 of size 10.
	 */
	private static int pageNum = 1;
	/**
	 * Dismissed on every reply and by the refresh paths, so it must be non-null.
	 */
	private AlertDialog mLoadingDialog;
	/**
	 * Bound to the constructing thread's looper; HttpThread posts each reply here with what set to
	 * the request id and obj to the response.
	 */
	private Handler mHandler;
	// 0：正常类型，1：银雷类
	private int type = 0;
	ICallListener mListener;

	/**
	 * The type passed here fixes the request and cache key for every later call; values other than
	 * 0 and 1 make initData, startRefresh and getMore do nothing.
	 */
	@SuppressLint("HandlerLeak")
	public WSXTNormalPmAdapter(Context me, ICallListener listener, int type,
			AlertDialog loadingDialog) {
		mContext = me;
		mListener = listener;
		this.type = type;
		mLoadingDialog = loadingDialog;
		mHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// Runs first for every reply kind, mark-read replies included.
				mLoadingDialog.dismiss();
				boolean isError = false;
				if (ReqKCoolEvent.REQ_findNormalPmPageList == msg.what) {// 查找正常协作圈pm列表
					if (msg.obj != null
							&& msg.obj instanceof RspFindNormalPmPageList) {
						RspFindNormalPmPageList rsp = (RspFindNormalPmPageList) msg.obj;

						if (rsp != null && rsp.isValidResult()) {
							// Page 1 replaces the list and caches the raw XML under the user id so
							// initData can show it on the next start. Later pages append, to a new
							// list when neither page 1 nor initData has made one.
							if (pageNum == 1) {
								mZoneInfos = rsp.getZoneInfoList();
								CacheDataUtil
										.saveCacheRspCoolEvent(
												mContext,
												Global.savedNormalPmPageList,
												Global.getGlobal(mContext)
														.getUserId(),
												rsp.getmXml());
							} else {
								if (mZoneInfos == null) {
									mZoneInfos = new ArrayList<ZoneInfo>();
								}
								mZoneInfos.addAll(rsp.getZoneInfoList());
							}
							notifyDataSetChanged();
						} else {
							isError = true;
						}
					} else {
						isError = true;
					}

					endPage(isError);

				} else if (ReqKCoolEvent.REQ_ReqFindYLPmPageList == msg.what) {// 查找银雷pm列表
					// The YL reply is read as the same response class as the normal list; only its
					// cache key differs.
					if (msg.obj != null
							&& msg.obj instanceof RspFindNormalPmPageList) {
						RspFindNormalPmPageList rsp = (RspFindNormalPmPageList) msg.obj;

						if (rsp != null && rsp.isValidResult()) {
							if (pageNum == 1) {
								mZoneInfos = rsp.getZoneInfoList();
								CacheDataUtil
										.saveCacheRspCoolEvent(
												mContext,
												Global.savedYLPmPageList,
												Global.getGlobal(mContext)
														.getUserId(),
												rsp.getmXml());
							} else {
								if (mZoneInfos == null) {
									mZoneInfos = new ArrayList<ZoneInfo>();
								}
								mZoneInfos.addAll(rsp.getZoneInfoList());
							}
							notifyDataSetChanged();
						} else {
							isError = true;
						}
					} else {
						isError = true;
					}

					endPage(isError);

				} else if (ReqKCoolEvent.REQ_SET_DISCUSSION_READED_EVENT == msg.what) {// 设置协作圈已读
					if (msg.obj != null
							&& msg.obj instanceof RspSetDisReadedEvent) {
						RspSetDisReadedEvent rsp = (RspSetDisReadedEvent) msg.obj;
						if (rsp != null && rsp.isValidResult()) {
							if (rsp.isSetReadedOK()) {
								String pmID = rsp.getPmID();
								// Kept for the tip toggle below; null counts as "no update".
								ispubUpdate = rsp.getIsPubUpdate();
								// Rows are matched by pm id ignoring case, and only the first
								// match is changed because of the break.
								if (mZoneInfos != null
										&& mZoneInfos.size() > 0) {
									for (int i = 0; i < mZoneInfos.size(); i++) {
										ZoneInfo item = mZoneInfos.get(i);
										if (item.mPmID != null
												&& item.mPmID
														.equalsIgnoreCase(pmID)) {
											// getView shows the unread tip only for "0", so this
											// hides it on the next bind.
											item.mPmUnread = "1";// 已读
											mZoneInfos.set(i, item);
											// A count of 0 or less is left as is and the badge and
											// tip are untouched; for example 1 becomes 0 and hides
											// the badge, while 3 becomes 2 and keeps it visible.
											if (0 != mUnReadCount) {
												if (mUnReadCount > 0) {
													mUnReadCount--;
													if (mUnReadCount > 0) {
														mTabCooperation.findViewById(
																R.id.kcool_llay_number)
																.setVisibility(
																		View.VISIBLE);
													} else {
														mTabCooperation.findViewById(
																R.id.kcool_llay_number)
																.setVisibility(
																		View.GONE);
													}

													if (ispubUpdate != null
															&& ispubUpdate
																	.equals("Y")) {
														updatetip
																.setVisibility(View.VISIBLE);
													} else {
														updatetip
																.setVisibility(View.GONE);
													}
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
			}
		};

	}

	/**
	 * Ends a page reply of either list: a failed reply steps a later page back and shows the
	 * error, and both pull indicators are completed, so whichever spinner is running stops.
	 */
	private void endPage(boolean isError) {
		// Page 1 is never stepped back; a failed page 3 sets pageNum to 2, so the next footer pull
		// asks for page 3 again.
		if (isError && pageNum > 1) {
			pageNum--;
		}
		// Without setListView no error toast is shown and no indicator is stopped.
		if (mListView != null) {
			if (isError) {
				Toast.makeText(
						mContext,
						mContext.getResources()
								.getString(
										R.string.request_error),
						Toast.LENGTH_LONG).show();
				mListView.onHeaderRefreshComplete();
				mListView.onFooterRefreshComplete();
			} else {
				mListView.onHeaderRefreshComplete();
				mListView.onFooterRefreshComplete();
			}
		}
	}

	public void setListView(CTRefreshListView refresh) {
		mListView = refresh;
	}

	/**
	 * Reads the cached first page for the current user; a non-empty cache is shown at once and
	 * dismisses the dialog, while an empty, missing or invalid cache leaves the dialog up; page 1
	 * is requested in every case.
	 */
	public void initData() {
		switch (type) {
		case 0: {// 初始化正常协作圈信息
			RspFindNormalPmPageList rsp = (RspFindNormalPmPageList) CacheDataUtil
					.getCacheRspCoolEvent(mContext,
							Global.savedNormalPmPageList, Global
									.getGlobal(mContext).getUserId(),
							new RspFindNormalPmPageList());
			if (rsp.isValidResult()) {
				ArrayList<ZoneInfo> infos = rsp.getZoneInfoList();
				if (infos != null && infos.size() > 0) {
					if (mZoneInfos != null) {
						mZoneInfos.clear();
					} else {
						mZoneInfos = new ArrayList<ZoneInfo>();
					}

					mZoneInfos.addAll(infos);
					startRefresh(true);
				} else {
					startRefresh(false);
				}
				// Runs whenever the cache is valid, even if it held no rows.
				notifyDataSetChanged();
			} else {
				startRefresh(false);
			}
		}
			break;
		case 1: {// 初始化银雷类信息
			RspFindNormalPmPageList rsp = (RspFindNormalPmPageList) CacheDataUtil
					.getCacheRspCoolEvent(mContext,
							Global.savedYLPmPageList, Global
									.getGlobal(mContext).getUserId(),
							new RspFindNormalPmPageList());
			if (rsp.isValidResult()) {
				ArrayList<ZoneInfo> infos = rsp.getZoneInfoList();
				if (infos != null && infos.size() > 0) {
					if (mZoneInfos != null) {
						mZoneInfos.clear();
					} else {
						mZoneInfos = new ArrayList<ZoneInfo>();
					}

					mZoneInfos.addAll(infos);
					startRefresh(true);
				} else {
					startRefresh(false);
				}
				notifyDataSetChanged();
			} else {
				startRefresh(false);
			}
		}
			break;
		default:
			break;
		}
	}

	/**
	 * Resetting pageNum to 1 makes the reply replace the list and refresh the cache instead of
	 * appending.
	 */
	public void startRefresh(boolean hideLoadingDialog) {
		pageNum = 1;

		if (hideLoadingDialog)
			mLoadingDialog.dismiss();
		// When offline the dialog and header indicator are stopped, but the method does not
		// return, so the request below still starts.
		if (!ActivityUtil.isNetworkAvailable(mContext)) {
			mLoadingDialog.dismiss();
			Toast.makeText(mContext, "网络异常，请检查网络", Toast.LENGTH_LONG)
					.show();
			this.mListView.onHeaderRefreshComplete();
			this.mListView.onHeaderRefreshComplete();
		}
		switch (type) {
		case 0: {// 获取正常协作圈信息
			ReqFindNormalPmPageList reqEvt = new ReqFindNormalPmPageList(
					pageNum + "", pageSize);
			HttpThread httpThread = new HttpThread(mHandler, reqEvt, mContext);
			httpThread.start();

		}
			break;
		case 1: {// 获取银雷信息
			ReqFindYLPmPageList reqEvt = new ReqFindYLPmPageList(
					pageNum + "", pageSize);
			HttpThread httpThread = new HttpThread(mHandler, reqEvt, mContext);
			httpThread.start();
		}
			break;
		default:
			break;
		}
	}

	/**
	 * Requests whatever page the footer listener has already set in pageNum; the offline path
	 * casts mContext, so the adapter must be built with a WSXTNormalPmActivity.
	 */
	public void getMore() {
		if (!ActivityUtil.isNetworkAvailable(mContext)) {
			((WSXTNormalPmActivity) mContext).mLoadingDialog.dismiss();
			Toast.makeText(mContext, "网络异常，请检查网络", Toast.LENGTH_LONG)
					.show();
			this.mListView.onHeaderRefreshComplete();
			this.mListView.onFooterRefreshComplete();
		}
		switch (type) {
		case 0: {// 获取正常协作圈信息
			ReqFindNormalPmPageList reqEvt = new ReqFindNormalPmPageList(
					pageNum + "", pageSize);
			HttpThread httpThread = new HttpThread(mHandler, reqEvt, mContext);
			httpThread.start();

		}
			break;
		case 1: {// 获取银雷信息
			ReqFindYLPmPageList reqEvt = new ReqFindYLPmPageList(
					pageNum + "", pageSize);
			HttpThread httpThread = new HttpThread(mHandler, reqEvt, mContext);
			httpThread.start();
		}
			break;
		default:
			break;
		}
	}

	@Override
	public int getCount() {
		// An empty but non-null list gives 0 rows; a null list gives 1 row, which getView hides.
		return (mZoneInfos == null) ? 1 : mZoneInfos.size();
	}

	@Override
	public Object getItem(int position) {
		// Positions outside the list, or any position while the list is null, give null.
		if (mZoneInfos != null && position >= 0 && position < mZoneInfos.size()) {
			return mZoneInfos.get(position);
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("ResourceAsColor")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Stays null only while the list is null, which is when getCount reports its single row at
		// position 0.
		ZoneInfo item = null;
		if (mZoneInfos != null) {
			item = mZoneInfos.get(position);
		}
		ViewHolder holder;
		// Views are inflated and looked up once per row; recycled rows reuse the holder kept in
		// the tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.kcool_layout_adapter_coopretionzone_unreaditem,
					null);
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

		// The row's content is hidden, not removed, so the placeholder row takes no visible space.
		if (item == null) {
			holder.mView.setVisibility(View.GONE);
		} else {
			holder.mView.setVisibility(View.VISIBLE);
			if ("0".equalsIgnoreCase(item.mPmUnread)) {
				holder.mUpdateTip.setVisibility(View.VISIBLE);
			} else {
				holder.mUpdateTip.setVisibility(View.GONE);
			}
			holder.mContentTextView.setText(item.mPmName);
			holder.mDisTextView.setText(item.mLATESTSUBJECT);
			holder.mTaskTextView.setVisibility(View.GONE);
			holder.mFileTextView.setVisibility(View.GONE);
			holder.mTimeTextView.setText(item.mContentLastestUdpdate);

			// Strips one leading slash and writes it back to the item, so "/img/a.png" becomes
			// "img/a.png" and later binds see the trimmed path.
			if (item.mLOGOPATH.indexOf("/") == 0) {
				item.mLOGOPATH = item.mLOGOPATH.substring(1);
			}
			ActivityUtil.setImageByUrl(holder.mLogo, item.mLOGOPATH,
					R.drawable.kcool_normal_cooperation);
		}
		return convertView;
	}

	/**
	 * Offline, only a toast is shown; otherwise a request goes out only for an in-range row still
	 * marked unread ("0"), and its reply is handled in mHandler.
	 */
	public void setZoneReaded(int position) {
		if (!ActivityUtil.isNetworkAvailable(mContext)) {
			Toast.makeText(mContext, "网络异常，请检查网络", Toast.LENGTH_LONG)
					.show();
			return;
		}
		if (mZoneInfos != null && position >= 0 && position < mZoneInfos.size()) {
			ZoneInfo item = mZoneInfos.get(position);
			if ("0".equalsIgnoreCase(item.mPmUnread)) {
				ReqSetDisReadedEvent reqEvt = new ReqSetDisReadedEvent(
						item.mPmID);
				HttpThread httpThread = new HttpThread(mHandler, reqEvt,
						mContext);
				httpThread.start();
			}
		}
	}

	private class ViewHolder {
		private RelativeLayout mView;
		private TextView mContentTextView;
		private TextView mDisTextView;
		private TextView mTaskTextView;
		private TextView mFileTextView;
		private TextView mTimeTextView;
		private ImageView mUpdateTip;
		private ImageView mLogo;
	}

	/**
	 * A header pull reloads page 1 and leaves the loading dialog as it is.
	 */
	public CTRefreshListView.OnHeaderRefreshListener mOnHeaderRefreshListener = new CTRefreshListView.OnHeaderRefreshListener() {

		@Override
		public void OnHeaderRefresh() {
			startRefresh(false);

		}
	};

	/**
	 * pageNum is raised before getMore so the request asks for the next page; endPage lowers it
	 * again if the reply fails.
	 */
	public CTRefreshListView.OnFooterRefreshListener mOnFooterRefreshListener = new CTRefreshListView.OnFooterRefreshListener() {

		@Override
		public void OnFooterRefresh() {
			pageNum++;
			getMore();

		}
	};

	// 是否有更新
	String ispubUpdate;
}
