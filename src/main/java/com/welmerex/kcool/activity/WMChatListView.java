/*
 * Shows the user's chat conversations in a pull-to-refresh list, first from a per-user preference
 * cache and then from a background HTTP request. The constructor inflates the layout, wires the
 * click, refresh and adapter hooks, then calls initData for the cached list and loadData for the
 * network one. HttpThread reports back through mHandler, which replaces mList, rewrites the cache,
 * ends the header refresh and redraws. Both the adapter and updateTips read mList, so every
 * replacement is followed by notifyDataSetChanged and updateTips. Tapping a row opens
 * WMChatActivity with that conversation's group id, name and type.
 */
package com.welmerex.kcool.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.welmerex.kcool.R;
import com.welmerex.kcool.http.HttpThread;
import com.welmerex.kcool.http.event.ReqFindIMConversationListEvent;
import com.welmerex.kcool.http.event.ReqKCoolEvent;
import com.welmerex.kcool.http.event.RspFindIMConversationListEvent;
import com.welmerex.kcool.http.event.RspGetFileBase64Event;
import com.welmerex.kcool.model.ConversationInfo;
import com.welmerex.kcool.util.ActivityUtil;
import com.welmerex.kcool.util.Global;
import com.welmerex.kcool.view.CTRefreshListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

@SuppressLint("HandlerLeak")
public class WMChatListView  extends View {
	/**
	 * updateTips casts this to WMActivity, so the view must be built from a WMActivity or that
	 * cast throws ClassCastException.
	 */
	private Context mContext;
    /**
     * The inflated layout that holds the list; the host screen takes it from getView.
     */
    private View view;
    private CTRefreshListView mListView;
    private SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

    /**
     * Pulling the header only calls loadData, so a pull while a request is pending starts nothing
     * new.
     */
    private CTRefreshListView.OnHeaderRefreshListener mHeaderRefreshListener = new CTRefreshListView.OnHeaderRefreshListener() {

        @Override
        public void OnHeaderRefresh() {
        	loadData();
        }
    };
    
    /**
     * Set in loadData and cleared when the conversation list message reaches mHandler, whether the
     * response is valid or not.
     */
    private boolean isLoading = false;
	/**
	 * Starts empty and is replaced whole by initData and mHandler; the adapter count and click
	 * positions both follow it.
	 */
	private List<ConversationInfo> mList;

	public WMChatListView(Context context) {
		super(context);

		mContext = context;

        view = LayoutInflater.from(mContext).inflate(R.layout.kcool_layout_activity_friend_msg, null);

		mListView = (CTRefreshListView)view.findViewById(R.id.friendlist);
        // Only the header refresh is used here, so the footer stays hidden.
        mListView.setShowFooterView(false);
        mListView.setOnItemClickListener(mItemClickListener);
        mListView.setOnHeaderRefreshListener(mHeaderRefreshListener);
        mList = new ArrayList<ConversationInfo>();

		// The adapter is attached before initData so its notifyDataSetChanged reaches the list.
		mListView.setAdapter(friendAdapter); 

		// The cached list shows at once, then the network request refreshes it.
		initData();
		loadData();
	}
	
	public View getView()
	{
		return view;
	}

	private AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
	          // Position 0 is the header row and opens nothing.
	          if (position < 1) {
	              return;
	          }
	          Intent iMessageChat = new Intent(mContext, WMChatActivity.class);
	            // the list has a header row, so positions are shifted by one
	            ConversationInfo conversationInfo = mList.get(position - 1);
	            
	            iMessageChat.putExtra(mContext
	                    .getString(R.string.kcool_common_key_groupid),
	                    conversationInfo.mGroupID);
	            iMessageChat.putExtra(
	                    mContext.getString(R.string.kcool_common_key_groupname),
	                    conversationInfo.mGroupName);
	            iMessageChat.putExtra(
	                    mContext.getString(R.string.kcool_common_key_grouptype),
	                    conversationInfo.mGroupType);
	            
	            mContext.startActivity(iMessageChat);
			
		}
	};
	/**
	 * getItem and getItemId return placeholders; rows are read straight from mList by position.
	 */
	private BaseAdapter friendAdapter = new BaseAdapter() {
	
	        @Override
	        public Object getItem(int arg0) {
	            return null;
	        }
	
	        @Override
	        public long getItemId(int arg0) {
	            return 0;
	        }
	       
		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			 // A recycled row already carries its ViewHolder in its tag, which skips inflating and
			 // child lookups.
			 if (convertView == null) {
	                LayoutInflater inflater = LayoutInflater.from(mContext);
	                convertView = inflater
	                        .inflate(R.layout.kcool_layout_common_listitem, null);
	                holder = new ViewHolder(convertView);
	                convertView.setTag(holder);
	            } else {
	                holder = (ViewHolder) convertView.getTag();
	            }

	            ConversationInfo conversationInfo = mList
	                    .get(position);
	            // The group label is hidden on every row.
	            holder.mGroupTextView.setVisibility(View.GONE);
	            // Type "T" rows load their face image from a URL; every other type shows the fixed
	            // group chat icon.
	            if (conversationInfo.mGroupType.equals("T")) {
	                ActivityUtil.setImageByUrl(holder.mItemImageView,conversationInfo.mGroupFace);
	            } else {
	                holder.mItemImageView.setImageResource(R.drawable.kcool_friend_icon_groupchat);
	            }

	            // mMsgCount is a numeric string, so a null or non-numeric value throws here. For
	            // example, "3" shows the badge with the text "3", and "0" hides it.
	            if (Integer.valueOf(conversationInfo.mMsgCount) > 0) {
	                holder.mTipsTextView.setVisibility(View.VISIBLE);
	                holder.mTipsTextView.setText(conversationInfo.mMsgCount);
	            } else {
	                holder.mTipsTextView.setVisibility(View.GONE);
	            }
	            holder.mTitleTextView.setText(conversationInfo.mGroupName);
	            holder.mContentTextView.setText(conversationInfo.mMsgContent);
	            String time = "";
	            // Keeps the first 19 characters, the length of a yyyy-MM-dd HH:mm:ss stamp, so any
	            // trailing part is dropped; a shorter string throws
	            // StringIndexOutOfBoundsException. A null time is passed on to formatTime as null.
	            if (conversationInfo.mMsgTime != null)
	                time = conversationInfo.mMsgTime.substring(0, 19);
	            else
	                time = conversationInfo.mMsgTime;
	            holder.mTimeTextView.setText(ActivityUtil.formatTime(time));		
	            return convertView;
		}
	};
	/**
	 * Holds the row's child views so each is found only once per inflated row.
	 */
	private class ViewHolder {
		
        public ImageView mItemImageView;
        public TextView mGroupTextView;
        public TextView mTipsTextView;
        public TextView mTitleTextView;
        public TextView mTimeTextView;
        public TextView mContentTextView;

        public ViewHolder(View view) {
            mItemImageView = (ImageView) view
                    .findViewById(R.id.kcool_adapter_item_image);
            mGroupTextView = (TextView) view
                    .findViewById(R.id.kcool_adapter_group_text);
            mTipsTextView = (TextView) view
                    .findViewById(R.id.kcool_adapter_tips_text);
            mTitleTextView = (TextView) view
                    .findViewById(R.id.kcool_adapter_title_text);
            mTimeTextView = (TextView) view
                    .findViewById(R.id.kcool_adapter_time_text);
            mContentTextView = (TextView) view
                    .findViewById(R.id.kcool_adapter_content_text);

        }
    }
	/**
	 * Reads the raw response cached under the current user id and parses it with the same response
	 * class the network path uses. The empty default means no cache, which leaves mList empty.
	 */
	private void initData() {
		
		String listData = ActivityUtil.getPreference(mContext,
                ActivityUtil.FRIENDCONTACTLIST, Global.getGlobal(mContext)
                        .getUserId(), "");
        if(listData != null && listData.length() != 0){
			RspFindIMConversationListEvent rsp  = new RspFindIMConversationListEvent();
			rsp.parserResponse(listData);
			// The cached data is marked valid, since it was saved only after a valid response.
			rsp.setisValid(true);
			List<ConversationInfo> list = rsp.getmConversationInfos();
			if(null != list){
				mList = list;
				friendAdapter.notifyDataSetChanged();
				updateTips();
			}
		}
		
	}
    /**
     * Shows the host's mTip1 if any conversation has an unread count above zero, otherwise hides
     * it; counts 0, 0, 2 make it visible at the third entry.
     */
    private void updateTips() {
        boolean isHasNew = false;
        for (ConversationInfo data:mList) {
            if (Integer.valueOf(data.mMsgCount) > 0) {
                isHasNew = true;
                break;
            }            
        }
        ((WMActivity)mContext).mTip1.setVisibility(isHasNew?View.VISIBLE : View.GONE);
    }
	public void loadData() {
		if(!isLoading){
			isLoading = true;
			// Requests the list with two empty parameters; HttpThread runs off the main thread and
			// posts its result to mHandler.
			ReqFindIMConversationListEvent mEvent = new ReqFindIMConversationListEvent("", "");
			HttpThread httpThread = new HttpThread(mHandler,mEvent,mContext);
			httpThread.start();
		}
	}
	/**
	 * This Handler binds to the Looper of the thread that builds the view, so mList and the list
	 * widgets change on that thread.
	 */
	private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            case ReqKCoolEvent.REQ_GET_FILEBASE64_EVENT:
                // image download finished
                if (msg.obj != null && msg.obj instanceof RspGetFileBase64Event) {
                    RspGetFileBase64Event mEvent = (RspGetFileBase64Event) msg.obj;
                    if (mEvent != null && mEvent.isValidResult()) {
                    	friendAdapter.notifyDataSetChanged();
                    }
                }
                break;
            case ReqKCoolEvent.REQ_findIMConversationList_EVENT:
                // conversation list response
            	isLoading = false;
                if(msg.obj != null && msg.obj instanceof RspFindIMConversationListEvent){
                	RspFindIMConversationListEvent rsp = (RspFindIMConversationListEvent) msg.obj;
                	if(rsp != null && rsp.isValidResult()){
                		List<ConversationInfo> list = rsp.getmConversationInfos();
                		if(null!= list){
                			// The raw return data is cached before mList is swapped, so the next
                			// initData shows this same list.
                			ActivityUtil.setPreference(mContext,
                                    ActivityUtil.FRIENDCONTACTLIST,
                                    Global.getGlobal(mContext).getUserId(), rsp.getReturnData());
                			mList = list;
                			 sf.format(Calendar.getInstance().getTime());
                			 mListView.onHeaderRefreshComplete();
        					friendAdapter.notifyDataSetChanged();
        					updateTips();
                		}
                	}else{
                		//数据请求失败
                		mListView.onHeaderRefreshComplete();
                		Toast.makeText(mContext, "数据获取失败", Toast.LENGTH_SHORT).show();
                	}
                }else{
                	//数据请求失败
                	mListView.onHeaderRefreshComplete();
                	Toast.makeText(mContext, "数据获取失败", Toast.LENGTH_SHORT).show();
                }
              // Runs on every path of this case, including a valid response whose list is null,
              // where no other call ends the refresh.
              mListView.onHeaderRefreshComplete();
              break;
            default:
              break;
            }

	        }	
	 };
}
