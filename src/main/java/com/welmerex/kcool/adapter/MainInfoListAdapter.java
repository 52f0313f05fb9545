/*
 * Shows the user's chat conversations in a pull-to-refresh list, fetching them page by page. Paged
 * requests run on an HttpThread that is given mHandler. mHandler replaces the rows on page 1 and
 * appends them on later pages. initData first shows the cached page-1 response, then starts a
 * fresh request. The header listener resets paging to page 1, and the footer listener advances
 * pageNum before asking for the next page. The static pageNum is the shared paging cursor, so it
 * is common to every instance of the adapter.
 */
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
import com.welmerex.kcool.activity.WMChatListActivity;
import com.welmerex.kcool.fragment.ICallListener;
import com.welmerex.kcool.http.HttpThread;
import com.welmerex.kcool.http.event.ReqFindIMConversationListEvent;
import com.welmerex.kcool.http.event.ReqKCoolEvent;
import com.welmerex.kcool.http.event.RspFindIMConversationListEvent;
import com.welmerex.kcool.model.ConversationInfo;
import com.welmerex.kcool.util.ActivityUtil;
import com.welmerex.kcool.util.CacheDataUtil;
import com.welmerex.kcool.util.Global;
import com.welmerex.kcool.view.CTRefreshListView;

import java.util.ArrayList;
import java.util.List;

public class MainInfoListAdapter extends BaseAdapter{
	
	public List<ConversationInfo> mZoneInfos = new ArrayList<ConversationInfo>();
	private Context mContext;
	private CTRefreshListView mListView;
	/**
	 * Static, so every adapter instance reads and moves the same page cursor.
	 */
	private static int pageNum = 1;
	private static final String pageSize = "10";
	private Handler mHandler;
	public static FrameLayout mTabCooperation;
	public static ImageView updatetip;
	String ispubUpdate;
	public static int mUnReadCount=0;
	@SuppressLint("HandlerLeak")
	public MainInfoListAdapter(Context me, ICallListener callback) {
		this.mContext = me;

		// A Handler built this way uses the constructing thread's Looper, so the list is updated
		// on that thread rather than on the HttpThread that runs the request.
		mHandler = new Handler() {

			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				((WMChatListActivity)mContext).mLoadingDialog.dismiss();
				boolean isError = false;

				switch (msg.what) {				
				// Only REQ_findIMConversationList_EVENT messages carrying a
				// RspFindIMConversationListEvent are handled; anything else is ignored.
				case ReqKCoolEvent.REQ_findIMConversationList_EVENT: {
					if (null == msg.obj || !(msg.obj instanceof RspFindIMConversationListEvent)) {
						break;
					}
					RspFindIMConversationListEvent rsp = (RspFindIMConversationListEvent) msg.obj;
					// On a failed page the cursor steps back so the same page is asked for again.
					// For example, the footer listener moves pageNum from 2 to 3 and page 3 fails,
					// so pageNum returns to 2; page 1 is never decremented.
					if (rsp == null|| !rsp.isValidResult()) {
						isError = true;
						if (pageNum > 1) {
							pageNum--;
						}
						
					} else {
						// Page 1 replaces the whole list and is cached under FRIENDCONTACTLIST and
						// the user id, which is where initData reads it back. Later pages are
						// appended to the rows already shown.
						if (pageNum == 1) {
							mZoneInfos = rsp.getmConversationInfos();
							CacheDataUtil.saveCacheRspCoolEvent(mContext,
									ActivityUtil.FRIENDCONTACTLIST, Global
											.getGlobal(mContext).getUserId(), rsp
											.getReturnData());
						} else {
							mZoneInfos.addAll(rsp.getmConversationInfos());
						}
						notifyDataSetChanged();					
					}
					// Both refresh indicators are closed whatever the outcome; an error only adds
					// the toast.
					if (null != mListView) {
						if (isError) {
							Toast.makeText(
									mContext,
									mContext.getResources().getString(
											R.string.request_error),
									Toast.LENGTH_LONG).show();								
							mListView.onHeaderRefreshComplete();
							mListView.onFooterRefreshComplete();
							
						} else {
							mListView.onHeaderRefreshComplete();
							mListView.onFooterRefreshComplete();
						}
					}
					break;
				}
			}
			}
		};
	}	
		
	public void setListView(CTRefreshListView refresh){
		mListView = refresh;
	}
	public void initData() {

		// Fills the RspFindIMConversationListEvent passed in from the cache for this user.
		RspFindIMConversationListEvent rsp = (RspFindIMConversationListEvent) CacheDataUtil.getCacheRspCoolEvent(
												mContext,
												ActivityUtil.FRIENDCONTACTLIST,
												Global.getGlobal(mContext).getUserId(),
												new RspFindIMConversationListEvent());
		// A valid cache with rows is shown at once and refresh(true) closes the loading dialog. An
		// empty or invalid cache leaves the dialog open until the network reply arrives.
		if (rsp.isValidResult()) {
			List<ConversationInfo> infos = rsp.getmConversationInfos();
			if (infos != null && infos.size() > 0) {
				if (null != mZoneInfos) {
					// Clears the rows in place so the list object stays the same; a new list is
					// made only when the field is null.
					mZoneInfos.clear();
				} else {
					mZoneInfos = new ArrayList<ConversationInfo>();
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
	public void startRefresh(boolean b){
		// Each refresh restarts from page 1, so a later footer pull asks for page 2.
		pageNum = 1;
		if (b) {
			((WMChatListActivity)mContext).mLoadingDialog.dismiss();
		} 
		
		if (!ActivityUtil.isNetworkAvailable(mContext)) {
			((WMChatListActivity)mContext).mLoadingDialog.dismiss();
			Toast.makeText(mContext, "网络异常，请检查网络", Toast.LENGTH_LONG).show();
			mListView.onHeaderRefreshComplete();
			mListView.onFooterRefreshComplete();
		}
		// Both page values are sent as strings, with a fixed page size of 10.
		ReqFindIMConversationListEvent reqEvt = new ReqFindIMConversationListEvent(pageNum+"", pageSize);
		HttpThread httpThread = new HttpThread(mHandler, reqEvt,mContext);
		httpThread.start();
	}
	
	public void getMore() {
		if (!ActivityUtil.isNetworkAvailable(mContext)) {
			((WMChatListActivity)mContext).mLoadingDialog.dismiss();
			Toast.makeText(mContext, "网络异常，请检查网络", Toast.LENGTH_LONG).show();
			mListView.onHeaderRefreshComplete();
			mListView.onFooterRefreshComplete();
		}
		ReqFindIMConversationListEvent reqEvt = new ReqFindIMConversationListEvent(
				pageNum+"", pageSize);
		HttpThread httpThread = new HttpThread(mHandler, reqEvt,mContext);
		httpThread.start();
	}

	public CTRefreshListView.OnHeaderRefreshListener mOnHeaderRefreshListener = new CTRefreshListView.OnHeaderRefreshListener() {

		@Override
		public void OnHeaderRefresh() {
			startRefresh(false);
		}
	};

	public CTRefreshListView.OnFooterRefreshListener mOnFooterRefreshListener = new CTRefreshListView.OnFooterRefreshListener() {

		@Override
		public void OnFooterRefresh() {
			// The cursor moves forward before the request is made; on a failure mHandler moves it
			// back again.
			pageNum++;
			getMore();
		}
	};

	@Override
	public int getCount() {
		// A null list reports one row, which getView draws hidden because info stays null.
		return mZoneInfos == null ? 1 : mZoneInfos.size();
	}

	@Override
	public Object getItem(int position) {
		if (mZoneInfos == null || position < 0 || position >= mZoneInfos.size())
			return null;
		return mZoneInfos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("ResourceAsColor")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ConversationInfo info = null;
		
		// 防止加载时 空数据时的异常
		if (mZoneInfos != null) {
			info = mZoneInfos.get(position);
		}

		ViewHolder viewHolder;

		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.kcool_layout_adapter_chatlist_unreaditem, null);

			convertView.setTag(viewHolder);
			// The holder is tagged before its fields are filled, so a reused view already carries
			// every looked-up child.
			viewHolder.mView = (RelativeLayout) convertView.findViewById(R.id.kcool_view);
			viewHolder.mItemImageView = (ImageView) convertView.findViewById(R.id.kcool_adapter_item_image); //头像图片
			viewHolder.mGroupTextView = (TextView) convertView.findViewById(R.id.kcool_adapter_group_text);
			viewHolder.mTipsTextView = (TextView) convertView.findViewById(R.id.kcool_adapter_tips_text);
			viewHolder.mTitleTextView = (TextView) convertView.findViewById(R.id.kcool_adapter_title_text);
			viewHolder.mTimeTextView = (TextView) convertView.findViewById(R.id.kcool_adapter_time_text);
			viewHolder.mContentTextView = (TextView) convertView.findViewById(R.id.kcool_adapter_content_text);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		if (null == info){
			viewHolder.mView.setVisibility(View.GONE);
		}else{
			viewHolder.mView.setVisibility(View.VISIBLE);
			viewHolder.mGroupTextView.setVisibility(View.GONE);
			// Only group type "T" loads a remote face image; every other type gets the fixed
			// group-chat icon. mGroupType must not be null for equals to work.
			if(info.mGroupType.equals("T")){
				ActivityUtil.setImageByUrl(viewHolder.mItemImageView, info.mGroupFace);
			}else {
				viewHolder.mItemImageView.setImageResource(R.drawable.kcool_friend_icon_groupchat);
				}
			//设置消息的数量
			if(Integer.valueOf(info.mMsgCount)>0){
				// mMsgCount must parse as a decimal integer; a value of 0 or less hides the unread
				// badge.
				viewHolder.mTipsTextView.setVisibility(View.VISIBLE);
				viewHolder.mTipsTextView.setText(info.mMsgCount);
			}else{
				viewHolder.mTipsTextView.setVisibility(View.GONE);
			}
			//聊天名字
			viewHolder.mTitleTextView.setText( (null == info.mGroupName) ? "":info.mGroupName);
			viewHolder.mContentTextView.setText((null == info.mMsgContent)?"":info.mMsgContent);
			String time=info.mMsgTime;
			viewHolder.mTimeTextView.setText(time);
		}
		
		return convertView;
	}
	
	
	
	private class ViewHolder {
		public TextView mGroupTextView;
		public ImageView mItemImageView;// 图片
		public RelativeLayout mView;
		public TextView mTitleTextView;
		public TextView mTipsTextView;
		public TextView mTimeTextView;
		public TextView mContentTextView;
	}
	/**
	 * Sets the row's unread count to "0" and redraws, so getView hides that row's badge. Positions
	 * outside the list are ignored.
	 */
	public void UpdatePosition(int position){
		if(mZoneInfos != null && position >= 0 && position < mZoneInfos.size()){
			ConversationInfo item=mZoneInfos.get(position);
			item.mMsgCount="0";
			mZoneInfos.set(position, item);
			notifyDataSetChanged();
		}
	}
}
