package com.welmerex.kcool.adapter;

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
import com.welmerex.kcool.http.event.ReqFindHsMeetingPmListEvent;
import com.welmerex.kcool.http.event.ReqKCoolEvent;
import com.welmerex.kcool.http.event.ReqSetDisReadedEvent;
import com.welmerex.kcool.http.event.RspFindCommPmPageListEvent;
import com.welmerex.kcool.http.event.RspFindHsMeetingPmListEvent;
import com.welmerex.kcool.http.event.RspSetDisReadedEvent;
import com.welmerex.kcool.meeting.WSHSMTPMActivity;
import com.welmerex.kcool.model.ZoneInfo;
import com.welmerex.kcool.util.ActivityUtil;
import com.welmerex.kcool.util.CacheDataUtil;
import com.welmerex.kcool.util.Global;
import com.welmerex.kcool.view.CTRefreshListView;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Lists meeting items page by page and marks them read. mPmUnread "0" means unread. A confirmed
 * read sets it to "1", lowers the shared unread count and updates the tab badge.
 */
public class WSHSMTPMAdapter extends BaseAdapter {
	private CTRefreshListView mListView;
	public static ImageView updatetip;
	public ArrayList<ZoneInfo> mZoneInfos;
	private Context mContext;
	private Handler mHandler;
	ICallListener mListener;
	public static int mUnReadCount = 0;
	public static FrameLayout mTabCooperation;
	// 分页数量，每页10条
	private static int pageNum = 1;
	/**
	 * The page size is sent as a string. pageNum is static, so every instance of this adapter
	 * shares one page counter.
	 */
	private static final String pageSize = "10";
	String ispubUpdate;
	public CTRefreshListView.OnHeaderRefreshListener mOnHeaderRefreshListener;
	public CTRefreshListView.OnFooterRefreshListener mOnFooterRefreshListener;

	/**
	 * A Handler built without a Looper binds to the thread that runs this constructor, so build
	 * the adapter on the main thread. mContext must be a WSHSMTPMActivity, because the handler
	 * casts it.
	 */
	@SuppressLint("HandlerLeak")
	public WSHSMTPMAdapter(Context me, ICallListener listener) {
		mContext = me;
		mListener = listener;
		// 请求的handler
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				((WSHSMTPMActivity) mContext).mLoadingDialog.dismiss();
				switch (msg.what) {
				// Only a valid RspFindHsMeetingPmListEvent changes the list. Anything else steps
				// the page counter back and stops the spinners.
				case ReqKCoolEvent.REQ_findImHistoryPmList:
					if (msg.obj == null
							|| !(msg.obj instanceof RspFindHsMeetingPmListEvent)) {
						onRequestFailed();
						break;
					}
					RspFindHsMeetingPmListEvent rsp = (RspFindHsMeetingPmListEvent) msg.obj;
					if (rsp == null || rsp.isValidResult() == false) {
						onRequestFailed();
						break;
					}
					// The page this reply answers. A next page asked for before the latest
					// pull-down is dropped, so its late reply neither replaces nor extends the
					// refreshed list.
					int page = Integer.parseInt(rsp.getPageNum());
					if (page != 1 && page != pageNum) {
						break;
					}
					// 如果是第一页数据
					if (page == 1) {
						// Page 1 takes the response's list as it is and caches its XML under
						// savedhsmtpmcooperation and the user id.
						mZoneInfos = rsp.getZoneInfoList();

						CacheDataUtil.saveCacheRspCoolEvent(mContext,
								Global.savedhsmtpmcooperation, Global
										.getGlobal(mContext).getUserId(),
								rsp.getmXml());
					} else {
						// Later pages append, to a new list when page 1 has not made one (the
						// field starts out null).
						if (mZoneInfos == null) {
							mZoneInfos = new ArrayList<ZoneInfo>();
						}
						mZoneInfos.addAll(rsp.getZoneInfoList());
					}
					notifyDataSetChanged();
					boolean isError = false;
					if (mListView != null) {
						if (isError) {
							Toast.makeText(
									mContext,
									mContext.getResources().getString(
											R.string.request_error),
									Toast.LENGTH_LONG).show();
							mListView.onHeaderRefreshComplete();// 头部回弹
							mListView.onFooterRefreshComplete();
						} else {
							// 获得当前时间
							String currtime = ActivityUtil.sf
									.format(Calendar.getInstance().getTime());
							mListView.onHeaderRefreshComplete();// 头部回弹
							mListView.onFooterRefreshComplete();
						}
					}
					break;
				// This is the read confirmation. It is ignored unless the result is valid and
				// isSetReadedOK is true.
				case ReqKCoolEvent.REQ_SET_DISCUSSION_READED_EVENT:
					if (msg.obj == null
							|| !(msg.obj instanceof RspSetDisReadedEvent)) {
						break;
					}
					RspSetDisReadedEvent rsp2 = (RspSetDisReadedEvent) msg.obj;
					// 标记已读完成
					if (rsp2 == null || rsp2.isValidResult() == false
							|| rsp2.isSetReadedOK() == false) {
						break;
					}

					String pmID = rsp2.getPmID();
					ispubUpdate = rsp2.getIsPubUpdate();
					if (mZoneInfos != null && mZoneInfos.size() > 0) {
						// Only the first item whose mPmID matches, ignoring case, is marked read.
						// The return ends handling at that match.
						for (int i = 0; i < mZoneInfos.size(); i++) {
							ZoneInfo item = mZoneInfos.get(i);
							if (item.mPmID != null
									&& item.mPmID.equalsIgnoreCase(pmID)) {
								item.mPmUnread = "1";
								mZoneInfos.set(i, item);// 保存已读状态
								// The count drops only while it is positive, so it never goes
								// below zero. mTabCooperation and updatetip are static and must be
								// set before this runs.
								if (mUnReadCount != 0
										&& mUnReadCount > 0) {
									mUnReadCount--;
									if (mUnReadCount > 0) {
										mTabCooperation.findViewById(
												R.id.kcool_llay_number)
												.setVisibility(View.VISIBLE);
									} else {
										mTabCooperation.findViewById(
												R.id.kcool_llay_number)
												.setVisibility(View.GONE);
									}
									// The update tip shows only when the server returned "Y".
									if (ispubUpdate != null
											&& ispubUpdate.equals("Y")) {
										updatetip.setVisibility(View.VISIBLE);
									} else {
										updatetip.setVisibility(View.GONE);
									}
								}
								notifyDataSetChanged();
								return;
							}
						}
					}
					break;
				default:
					break;
				}

			}
		};

		mOnHeaderRefreshListener = new CTRefreshListView.OnHeaderRefreshListener() {
			@Override
			public void OnHeaderRefresh() {
				startRefresh(false);
			}
		};
		mOnFooterRefreshListener = new CTRefreshListView.OnFooterRefreshListener() {
			@Override
			public void OnFooterRefresh() {
				// pageNum rises before the request is built. It goes from 1 to 2 for the second
				// page. Until a first page is listed (its request failed) a pull asks for page 1
				// again, so the list does not begin at page 2.
				pageNum = mZoneInfos == null ? 1 : pageNum + 1;
				getMore();
			}
		};
	}

	private void onRequestFailed() {
		if (pageNum > 1) {
			pageNum--;
		}
		if (mListView != null) {
			mListView.onHeaderRefreshComplete();
			mListView.onFooterRefreshComplete();
		}
	}

	public void setListView(CTRefreshListView refresh) {
		this.mListView = refresh;
	}

	/**
	 * Cached rows are shown at once and a refresh follows. The loading dialog is closed early only
	 * when the cache held at least one row.
	 */
	public void initData() {
		RspFindCommPmPageListEvent rsp = (RspFindCommPmPageListEvent) CacheDataUtil
				.getCacheRspCoolEvent(mContext,
						Global.savedhsmtpmcooperation, Global.getGlobal(
								mContext).getUserId(),
						new RspFindCommPmPageListEvent());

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

	/**
	 * 开始刷新，重置页码数，发起刷新请求
	 * 
	 * @param hideLoadingDialog
	 *            是否关闭进度框
	 */
	public void startRefresh(boolean hideLoadingDialog) {
		// 重置页码数
		pageNum = 1;
		// 关闭进度框
		if (hideLoadingDialog) {
			((WSHSMTPMActivity) mContext).mLoadingDialog
					.dismiss();
		}
		// 检查网络状况
		if (!ActivityUtil.isNetworkAvailable(mContext)) {
			((WSHSMTPMActivity) mContext).mLoadingDialog
					.dismiss();
			Toast.makeText(mContext, "网络异常，请检查网络", Toast.LENGTH_LONG).show();
			mListView.onHeaderRefreshComplete();
			mListView.onHeaderRefreshComplete();
		}
		ReqFindHsMeetingPmListEvent reqEvt = new ReqFindHsMeetingPmListEvent(
				String.valueOf(pageNum), pageSize);
		HttpThread httpThread = new HttpThread(mHandler, reqEvt, mContext);
		httpThread.start();
	}

	/**
	 * 加载更多数据
	 */
	public void getMore() {
		// 检查网络状况
		if (!ActivityUtil.isNetworkAvailable(mContext)) {
			((WSHSMTPMActivity) mContext).mLoadingDialog
					.dismiss();
			Toast.makeText(mContext, "网络异常，请检查网络", Toast.LENGTH_LONG).show();
			mListView.onHeaderRefreshComplete();
			mListView.onHeaderRefreshComplete();
		}
		ReqFindHsMeetingPmListEvent reqEvt = new ReqFindHsMeetingPmListEvent(
				String.valueOf(pageNum), pageSize);
		HttpThread httpThread = new HttpThread(mHandler, reqEvt, mContext);
		httpThread.start();
	}

	@Override
	public int getCount() {
		// With no list, one row is still reported. getView finds no item for it and hides it.
		return mZoneInfos == null ? 1 : mZoneInfos.size();
	}

	@Override
	public Object getItem(int position) {
		return (mZoneInfos != null && position >= 0 && position < mZoneInfos
				.size()) ? mZoneInfos.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("ResourceAsColor")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ZoneInfo item = null;

		if (mZoneInfos != null) {
			item = mZoneInfos.get(position);
		}
		ViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.kcool_layout_adapter_meeting_item, null);
			convertView.setTag(viewHolder);
			viewHolder.mView = (RelativeLayout) convertView
					.findViewById(R.id.kcool_view);
			viewHolder.mContentTextView = (TextView) convertView
					.findViewById(R.id.kcool_adapter_content_text);
			viewHolder.mTimeTextView = (TextView) convertView
					.findViewById(R.id.kcool_adapter_time_text);
			viewHolder.mUpdateTip = (ImageView) convertView
					.findViewById(R.id.cooperation_update_tip_img);
			viewHolder.mLogo = (ImageView) convertView
					.findViewById(R.id.cooperation_img);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// 显示信息
		if (item == null) {
			// 空文字
			viewHolder.mView.setVisibility(View.GONE);
		} else {
			viewHolder.mView.setVisibility(View.VISIBLE);
			// 未读标志
			if ("0".equalsIgnoreCase(item.mPmUnread)) {
				viewHolder.mUpdateTip.setVisibility(View.VISIBLE);
			} else {
				viewHolder.mUpdateTip.setVisibility(View.GONE);
			}
			// 会议名称
			viewHolder.mContentTextView.setText(item.mPmName);
			viewHolder.mTimeTextView.setText(item.mContentLastestUdpdate);
			ActivityUtil.setImageByUrl(viewHolder.mLogo, item.mLOGOPATH,
					R.drawable.kcool_meeting_icon);
		}
		return convertView;
	}

	private class ViewHolder {
		private RelativeLayout mView;
		private ImageView mLogo;// 图标
		private TextView mContentTextView;
		private TextView mTimeTextView;// 时间
		private ImageView mUpdateTip;
	}

	/**
	 * 已经阅读
	 * 
	 * @param position
	 */
	public void setZoneReaded(int position) {
		// 判断网络状况
		if (!ActivityUtil.isNetworkAvailable(mContext)) {
			Toast.makeText(mContext, "网络异常，请检查网络", Toast.LENGTH_LONG).show();
			return;
		}

		// A request is sent only for an item that is still unread. The local flag changes when the
		// handler receives the server's confirmation.
		if (mZoneInfos != null && position >= 0
				&& position < mZoneInfos.size()) {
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
}
