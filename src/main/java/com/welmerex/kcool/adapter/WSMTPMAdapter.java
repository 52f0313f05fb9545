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
import com.welmerex.kcool.activity.WSMTPMActivity;
import com.welmerex.kcool.fragment.ICallListener;
import com.welmerex.kcool.http.HttpThread;
import com.welmerex.kcool.http.event.ReqFindMeetingPmListEvent;
import com.welmerex.kcool.http.event.ReqKCoolEvent;
import com.welmerex.kcool.http.event.ReqSetDisReadedEvent;
import com.welmerex.kcool.http.event.RspFindCommPmPageListEvent;
import com.welmerex.kcool.http.event.RspFindMeetingPmListEvent;
import com.welmerex.kcool.http.event.RspSetDisReadedEvent;
import com.welmerex.kcool.model.ZoneInfo;
import com.welmerex.kcool.util.ActivityUtil;
import com.welmerex.kcool.util.CacheDataUtil;
import com.welmerex.kcool.util.Global;
import com.welmerex.kcool.view.CTRefreshListView;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Meeting list in pages of 10, with page 1 cached per user. Tapping an unread item marks it read
 * on the server.
 */
public class WSMTPMAdapter extends BaseAdapter {
	
	ICallListener mListener;
	private static final String pageSize = "10";
	/**
	 * These static views and the count are set from outside and used when a read result arrives.
	 * They must be assigned before setZoneReaded is called.
	 */
	public  static ImageView updatetip;
	public static int mUnReadCount;
	public static FrameLayout mTabCooperation;
	/**
	 * Static, so all instances share one page counter.
	 */
	private static int pageNum = 1;
	public ArrayList<ZoneInfo> mZoneInfos;
	String ispubUpdate ;
	private Context mContext;
	
	private CTRefreshListView mListView;
	
	/**
	 * The context must be a WSMTPMActivity whose mLoadingDialog is non-null, because the handler
	 * and the refresh paths dismiss it without a null check.
	 */
	@SuppressLint("HandlerLeak")
	public WSMTPMAdapter(Context me,ICallListener listener) {
		mContext = me;
		this.mListener = listener;
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				
				((WSMTPMActivity)mContext).mLoadingDialog.dismiss();
				
				if (ReqKCoolEvent.REQ_FindMeetingPmListEvent_EVENT == msg.what) {
					if (null == msg.obj
							|| !(msg.obj instanceof RspFindMeetingPmListEvent))
						return;
					RspFindMeetingPmListEvent rsp = (RspFindMeetingPmListEvent) msg.obj;
					if (null != rsp) {
						if (!rsp.isValidResult()) {
							if (pageNum > 1) {
								pageNum--;
							}
							if (mListView != null) {
								mListView.onHeaderRefreshComplete();
								mListView.onFooterRefreshComplete();
							}
						}
						if (rsp.isValidResult()) {
							boolean isError = false;	
							// Page 1 replaces the list and caches the raw XML. Later pages append,
							// to a new list when neither page 1 nor initData has made one.
							if(pageNum == 1)
							{
								mZoneInfos = rsp.getZoneInfoList();
								CacheDataUtil.saveCacheRspCoolEvent(mContext, Global.savedmtpmcooperation, 
										Global.getGlobal(mContext).getUserId(), rsp.getmXml());
							}
							else 
							{
								if (mZoneInfos == null) {
									mZoneInfos = new ArrayList<ZoneInfo>();
								}
								mZoneInfos.addAll(rsp.getZoneInfoList());
							}
							notifyDataSetChanged();
			
							if (mListView != null) {
								if (isError) {
									Toast.makeText(mContext,
											mContext.getResources().getString(
													R.string.request_error),
											Toast.LENGTH_LONG).show();
									mListView.onHeaderRefreshComplete();
									mListView.onFooterRefreshComplete();
									return;
								}
			
								Calendar c = Calendar.getInstance();
								ActivityUtil.sf.format(c.getTime());
								mListView.onHeaderRefreshComplete();
								mListView.onFooterRefreshComplete();
							}
						}						
					}
				
				} else if (ReqKCoolEvent.REQ_SET_DISCUSSION_READED_EVENT == msg.what) {
					if (null == msg.obj
							|| !(msg.obj instanceof RspSetDisReadedEvent)) {
						return;
					}
					RspSetDisReadedEvent rsp = (RspSetDisReadedEvent) msg.obj;
					if (null != rsp) {
						if (rsp.isValidResult() && rsp.isSetReadedOK()) {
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
										if (mUnReadCount != 0	&& mUnReadCount > 0) {
											mUnReadCount--;
											// The badge is hidden once the count reaches 0, for
											// example going from 1 to 0.
											if (mUnReadCount > 0) {
												mTabCooperation.findViewById(R.id.kcool_llay_number).setVisibility(View.VISIBLE);
											}
											else
											{
												mTabCooperation.findViewById(R.id.kcool_llay_number).setVisibility(View.GONE);
											}
											if(ispubUpdate !=null&&ispubUpdate.equals("Y")){
												updatetip.setVisibility(View.VISIBLE);
											}else
											{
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

		mOnHeaderRefreshListener = new CTRefreshListView.OnHeaderRefreshListener() {
			@Override
			public void OnHeaderRefresh() {
				startRefresh(false);
			}
		};

		mOnFooterRefreshListener = new CTRefreshListView.OnFooterRefreshListener() {
			@Override
			public void OnFooterRefresh() {
				// The counter moves before getMore, so after page 1 has loaded, page 2 is
				// requested.
				pageNum++;
				getMore();
			}
		};
		
	}
	
	public CTRefreshListView.OnHeaderRefreshListener mOnHeaderRefreshListener;
	public CTRefreshListView.OnFooterRefreshListener mOnFooterRefreshListener;
	
	/**
	 * This must be called before any refresh, because the offline path calls mListView without a
	 * null check.
	 */
	public void setListView(CTRefreshListView refresh)
	{
		mListView = refresh;
	}
	
	/**
	 * A valid non-empty cache fills the list and then refreshes with the dialog dismissed. In
	 * every other case the dialog stays up until the response arrives.
	 */
	public void initData() {
		
		RspFindCommPmPageListEvent rsp = (RspFindCommPmPageListEvent) CacheDataUtil.getCacheRspCoolEvent(mContext, Global.savedmtpmcooperation, 
				Global.getGlobal(mContext).getUserId(), new RspFindCommPmPageListEvent());
		if (rsp.isValidResult()) {
			ArrayList<ZoneInfo> list = rsp.getZoneInfoList();
			if (list != null && list.size() > 0) {
				if (mZoneInfos != null) {
					mZoneInfos.clear();
				} else {
					mZoneInfos = new ArrayList<ZoneInfo>();
				}
				mZoneInfos.addAll(list);
				startRefresh(true);
			}
			else
			{
				startRefresh(false);
			}			
			notifyDataSetChanged();
		}else
		{
			startRefresh(false);
		}
	}

	
	
	/**
	 * Always starts from page 1. Passing true dismisses the loading dialog at once.
	 */
	public void startRefresh(boolean hideLoadingDialog) {
		pageNum = 1;
		if (hideLoadingDialog)
		{
			((WSMTPMActivity)mContext).mLoadingDialog.dismiss();
		}
		
		if (!ActivityUtil.isNetworkAvailable(mContext)) {
			((WSMTPMActivity)mContext).mLoadingDialog.dismiss();
			Toast.makeText(mContext, "网络异常，请检查网络", Toast.LENGTH_LONG).show();
			mListView.onHeaderRefreshComplete();
			mListView.onFooterRefreshComplete();
		}
		ReqFindMeetingPmListEvent reqEvt = new ReqFindMeetingPmListEvent(
				pageNum + "", pageSize);
		HttpThread httpThread = new HttpThread(mHandler, reqEvt, mContext);
		httpThread.start();
	}

	/** 获取下一页会议列表 **/
	public void getMore() {
		if (!ActivityUtil.isNetworkAvailable(mContext)) {
			((WSMTPMActivity)mContext).mLoadingDialog.dismiss();
			Toast.makeText(mContext, "网络异常，请检查网络", Toast.LENGTH_LONG).show();
			mListView.onHeaderRefreshComplete();
			mListView.onFooterRefreshComplete();
		}
		ReqFindMeetingPmListEvent reqEvt = new ReqFindMeetingPmListEvent(
				pageNum + "", pageSize);
		HttpThread httpThread = new HttpThread(mHandler, reqEvt, mContext);
		httpThread.start();
	}
	
	private Handler mHandler;
	
	@Override
	public int getCount() {
		// While mZoneInfos is null, the list reports one row, and getView hides that row's
		// content.
		return mZoneInfos == null ? 1 : mZoneInfos.size();
	}

	@Override
	public Object getItem(int position) {
		return mZoneInfos != null && position >= 0
				&& position < mZoneInfos.size() ? mZoneInfos.get(position)
				: null;
	}
	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	@SuppressLint("ResourceAsColor")
	public View getView(int position, View convertView, ViewGroup parent) {
		ZoneInfo item = null;
		if (mZoneInfos != null) {
			item = mZoneInfos.get(position);
		}

		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.kcool_layout_adapter_meeting_item, null);
			convertView.setTag(holder);
			holder.mView = (RelativeLayout) convertView
					.findViewById(R.id.kcool_view);
			holder.mContentTextView = (TextView) convertView
					.findViewById(R.id.kcool_adapter_content_text);
			holder.mTimeTextView = (TextView) convertView
					.findViewById(R.id.kcool_adapter_time_text);
			holder.mUpdateTip = (ImageView) convertView
					.findViewById(R.id.cooperation_update_tip_img);
			holder.mLogo = (ImageView) convertView
					.findViewById(R.id.cooperation_img);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		if (item == null) {
			holder.mView.setVisibility(View.GONE);
		} else {
			holder.mView.setVisibility(View.VISIBLE);
			// "0" means unread and shows the update tip. The read handler changes it to "1".
			if ("0".equalsIgnoreCase(item.mPmUnread)) {
				holder.mUpdateTip.setVisibility(View.VISIBLE);
			} else {
				holder.mUpdateTip.setVisibility(View.GONE);
			}
			holder.mContentTextView.setText(item.mPmName);
			holder.mTimeTextView.setText(item.mContentLastestUdpdate);
			ActivityUtil.setImageByUrl(holder.mLogo,
					item.mLOGOPATH,
					R.drawable.kcool_meeting_icon);
		}
		return convertView;
	}

	/**
	 * Sends a request only for an in-range item still marked "0". The reply arrives as what == 16.
	 */
	public void setZoneReaded(int position) {
		if (!ActivityUtil.isNetworkAvailable(mContext)) {
			Toast.makeText(mContext, "网络异常，请检查网络", Toast.LENGTH_LONG).show();
		} else {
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

	private class ViewHolder {
		private RelativeLayout mView;
		private TextView mContentTextView;
		private TextView mTimeTextView;
		private ImageView mUpdateTip;
		private ImageView mLogo;
	}
}
