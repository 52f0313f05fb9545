/*
 * Feeds a refreshable list of public cooperation zones and marks zones read. Rows are loaded page
 * by page from the server, and at first from a per-user cache. Header pulls, footer pulls and
 * initData each start an HttpThread whose reply comes back to one Handler. That Handler replaces
 * the list on page 1, appends later pages, saves page 1 to the cache and ends the list's refresh
 * animations. The page counter, unread count, tab and tip views are static and shared by every
 * instance, and the context must be a WPActivity because the code casts to it.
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
import com.welmerex.kcool.http.event.ReqFindCommPmPageListEvent;
import com.welmerex.kcool.http.event.ReqKCoolEvent;
import com.welmerex.kcool.http.event.ReqSetDisReadedEvent;
import com.welmerex.kcool.http.event.RspFindCommPmPageListEvent;
import com.welmerex.kcool.http.event.RspGetFileBase64Event;
import com.welmerex.kcool.http.event.RspSetDisReadedEvent;
import com.welmerex.kcool.model.ZoneInfo;
import com.welmerex.kcool.util.ActivityUtil;
import com.welmerex.kcool.util.CacheDataUtil;
import com.welmerex.kcool.util.Global;
import com.welmerex.kcool.view.CTRefreshListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class WPAdapter extends BaseAdapter
{

	/**
	 * Page most recently asked for. startRefresh resets it to 1, the footer listener raises it and
	 * a failed page lowers it, and the Handler compares replies against it to tell current ones
	 * from stale ones.
	 */
	private static int pageNum = 1;
	
	private CTRefreshListView mListView;
	private Context mContext;
	ICallListener mListener;
	public ArrayList<ZoneInfo> mZoneInfos;
	private SimpleDateFormat sf;
	/**
	 * Unread zones counted on the tab badge; each confirmed read lowers it by one, and it is only
	 * lowered while above zero.
	 */
	public static int mUnReadCount;
	/**
	 * Shared views changed by read replies; they must be set before a read reply arrives while
	 * mUnReadCount is positive.
	 */
	public static ImageView updatetip;
	public static FrameLayout mTabCooperation;

	
    private Handler mHandler;

	private class ViewHolder
	{
		private TextView mContentTextView;
		private TextView mDisTextView;
		private TextView mTaskTextView;
		private TextView mFileTextView;
		private TextView mTimeTextView;
		private RelativeLayout mView;
		private ImageView mUpdateTip;
		private ImageView mLogo;
	}

	/**
	 * isPubUpdate value from the latest read reply; "Y" shows updatetip, anything else hides it.
	 */
	String ispubUpdate;
	private final String pageSize = "10";
	
	@SuppressLint("HandlerLeak")
	public WPAdapter(Context context, ICallListener listener)
	{
		mContext = context;
		mListener = listener;
		sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
		// Every reply first dismisses the activity's loading dialog and is then routed by msg.what
		// to the page list, set-read or file branch.
		mHandler = new Handler()
        {
            @Override
            public void handleMessage(Message msg)
            {
                super.handleMessage(msg);
                ((WPActivity)mContext).mLoadingDialog.dismiss();
                // page list response
                if (ReqKCoolEvent.REQ_findCommPmPageList_EVENT == msg.what)
                {
                	if (null != msg.obj && msg.obj instanceof RspFindCommPmPageListEvent
                			&& ((RspFindCommPmPageListEvent)msg.obj).isValidResult())
                	{
                		RspFindCommPmPageListEvent rsp = (RspFindCommPmPageListEvent)msg.obj;
                		// The page this reply answers. A next page asked for before the latest
                		// header refresh is dropped, so its late reply neither replaces nor extends
                		// the refreshed list.
                		int page = Integer.parseInt(rsp.getPageNum());
                		// For example, after a footer pull to page 3, a reply for page 2 is
                		// ignored, while replies for page 1 or 3 are used.
                		if (null != rsp && rsp.isValidResult() && (page == 1 || page == pageNum))
                		{
                		   // A first page replaces the list and is cached as raw XML for the next
                		   // initData; later pages are appended to the list that page 1 created.
                		   if(page == 1){                			   
                		    mZoneInfos = rsp.getZoneInfoList();
                		    CacheDataUtil.saveCacheRspCoolEvent(mContext, Global.savedpubliccooperation, 
								   Global.getGlobal(mContext).getUserId(), rsp.getmXml());
                		   }else{
                			   mZoneInfos.addAll(rsp.getZoneInfoList());
                		   }
                		   WPAdapter.this.notifyDataSetChanged();
						   boolean isError = false;
						   if (null != mListView)
						   {
							   if (isError)
							   {
								    Toast.makeText(mContext, mContext.getResources()
	    									.getString(R.string.request_error), Toast.LENGTH_LONG).show();
								    mListView.onHeaderRefreshComplete();
								    mListView.onFooterRefreshComplete();						
							   }
							   else
							   {
									String stringDate = sf.format(Calendar.getInstance().getTime());
									mListView.onHeaderRefreshComplete();
								    mListView.onFooterRefreshComplete();
								}
							}
                		} 
                	} 
                	else
                	{
                		// A failed next page is asked for again on the next footer refresh.
                		if (pageNum > 1)
                			pageNum--;
                		if (null != mListView)
                		{
                			Toast.makeText(mContext, mContext.getResources()
                					.getString(R.string.request_error), Toast.LENGTH_LONG).show();
                			mListView.onHeaderRefreshComplete();
                			mListView.onFooterRefreshComplete();
                		}
                	}
                }
                // set-read response
                else if(ReqKCoolEvent.REQ_SET_DISCUSSION_READED_EVENT == msg.what){
                	if(msg.obj != null && msg.obj instanceof RspSetDisReadedEvent)
    				{
                		RspSetDisReadedEvent rsp = (RspSetDisReadedEvent) msg.obj;
                		if(rsp != null && rsp.isValidResult())
                		{
                			
                			// Marks the matching zone read locally, so its tip disappears without
                			// reloading the page list.
                			if(rsp.isSetReadedOK()){
                				
                				String pmID = rsp.getPmID();
                				ispubUpdate = rsp.getIsPubUpdate();
                				
                				if(mZoneInfos != null && mZoneInfos.size()>0)
									for(int i=0;i<mZoneInfos.size();i++){
										ZoneInfo item = mZoneInfos.get(i);
										// Ids are compared ignoring case; only the first match is
										// updated, then the handler returns.
										if(item.mPmID != null && item.mPmID.equalsIgnoreCase(pmID)){
											
											// "1" means read and "0" unread, the values getView
											// and setZoneReaded test.
											item.mPmUnread = "1";
											
											mZoneInfos.set(i, item);
											
											// A count of 3 becomes 2 and the badge stays shown; a
											// count of 1 becomes 0 and the badge is hidden.
											if(mUnReadCount != 0 && mUnReadCount > 0){
				        						mUnReadCount = mUnReadCount - 1;
				        						if(mUnReadCount > 0){
				        							mTabCooperation.findViewById(R.id.kcool_llay_number).setVisibility(View.VISIBLE);				        							}
				        						else{
				        							mTabCooperation.findViewById(R.id.kcool_llay_number).setVisibility(View.GONE);
				        						}
				        						
				        						if(ispubUpdate != null && ispubUpdate.equals("Y")){
				        							updatetip.setVisibility(View.VISIBLE);
				        						}else
				        							updatetip.setVisibility(View.GONE);
				        					}
											
											WPAdapter.this.notifyDataSetChanged();
											return;
 											
										}
									}
                			}
                				
                		}
    					
    				}
                	
                // file base64 response
                } else if (ReqKCoolEvent.REQ_GET_FILEBASE64_EVENT == msg.what) {
            		
            		// The decoded file is not kept here; a valid reply only redraws the rows.
            		if (null != msg.obj && msg.obj instanceof RspGetFileBase64Event)
                	{
            			RspGetFileBase64Event rsp = (RspGetFileBase64Event)msg.obj;
                		if (null != rsp && rsp.isValidResult())
                		{
                			WPAdapter.this.notifyDataSetChanged();
                		}
                		
                	} 
            		
            		
            	}
                
           }
                
         };
         
         // A header pull restarts from page 1 and keeps the current rows until that reply replaces
         // them.
         mOnHeaderRefreshListener = new CTRefreshListView.OnHeaderRefreshListener()
 		{
 			@Override
 			public void OnHeaderRefresh()
 			{
				startRefresh(false);
 			}
 		};
 		
 		mOnFooterRefreshListener = new CTRefreshListView.OnFooterRefreshListener()
 		{
 			@Override
 			public void OnFooterRefresh()
 			{
 			  // Raised before getMore, so the request asks for the next page; page 3 follows page
 			  // 2. Until a first page is listed (its request failed) a pull asks for page 1 again,
 			  // since there is no list yet to append to.
 			  pageNum = mZoneInfos == null ? 1 : pageNum + 1;
 			  getMore();
 			}
 		};
	}
	
	public void setListView(CTRefreshListView refresh)
	{
		mListView = refresh;
	}

	
	 /**
	  * Shows the cached first page at once, then asks the server for page 1. With cached rows the
	  * loading dialog closes straight away; with none, or with an invalid cache, it stays open
	  * until the Handler closes it on the reply.
	  */
	 public void initData()
	    {
	        RspFindCommPmPageListEvent rsp = (RspFindCommPmPageListEvent)CacheDataUtil.getCacheRspCoolEvent(mContext, Global.savedpubliccooperation, 
	        		Global.getGlobal(mContext).getUserId(), new RspFindCommPmPageListEvent());
	        if (rsp.isValidResult())
	        {
	    		ArrayList<ZoneInfo> zoneInfoList = rsp.getZoneInfoList();
	    		if(zoneInfoList != null && zoneInfoList.size() > 0){
	    			if(mZoneInfos != null)
	    				mZoneInfos.clear();
	    			else
	    				mZoneInfos = new ArrayList<ZoneInfo>();
	    			
	    			mZoneInfos.addAll(zoneInfoList);
	    			
	    			startRefresh(true);
	    		}else
	    			startRefresh(false);
	    		
	    		WPAdapter.this.notifyDataSetChanged();
	        } else
	        {
	        	startRefresh(false);
	        }
	    }
	 
	/**
	 * Starts over from page 1, and isDismiss closes the loading dialog first. When offline, the
	 * user is warned and the refresh animations end before the request thread is started.
	 */
	public void startRefresh(boolean isDismiss)
	{
		
		pageNum = 1;
		
		if(isDismiss)
		   ((WPActivity)mContext).mLoadingDialog.dismiss();
		
		if (!ActivityUtil.isNetworkAvailable(mContext))
	    {
			((WPActivity)mContext).mLoadingDialog.dismiss();
			Toast.makeText(mContext, "网络异常，请检查网络", Toast.LENGTH_LONG).show();
			mListView.onHeaderRefreshComplete();
			mListView.onFooterRefreshComplete();
	    }
		
		ReqFindCommPmPageListEvent reqEvt = new ReqFindCommPmPageListEvent(pageNum+"", pageSize);
		HttpThread httpThread = new HttpThread(mHandler, reqEvt, mContext);
		
		httpThread.start();
	}
	
	/**
	 * Asks for pageNum as the footer listener already set it, with the same offline handling as
	 * startRefresh; the Handler appends the reply.
	 */
	public void getMore(){
		
		if (!ActivityUtil.isNetworkAvailable(mContext))
	    {
			((WPActivity)mContext).mLoadingDialog.dismiss();
			Toast.makeText(mContext, "网络异常，请检查网络", Toast.LENGTH_LONG).show();
			mListView.onHeaderRefreshComplete();
			mListView.onFooterRefreshComplete();
	    }
		
		ReqFindCommPmPageListEvent reqEvt = new ReqFindCommPmPageListEvent(pageNum+"", pageSize);
		HttpThread httpThread = new HttpThread(mHandler, reqEvt, mContext);
		
		httpThread.start();
		
	}
	
	@Override
	public int getCount()
	{
		// With no list yet, one row is reported, and getView hides it because its item is null.
		return mZoneInfos == null ? 1 : mZoneInfos.size();
	}

	@Override
	public Object getItem(int position)
	{
		if (null != mZoneInfos && position >= 0 && position < mZoneInfos.size())
		{
			return mZoneInfos.get(position);
		}
		return null;
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	public CTRefreshListView.OnHeaderRefreshListener  mOnHeaderRefreshListener;
	public CTRefreshListView.OnFooterRefreshListener  mOnFooterRefreshListener;
	
	/**
	 * Reuses row views through a ViewHolder kept in the view's tag. Rows without an item are
	 * hidden; the others show the name, latest subject and update time, the unread tip when the
	 * flag is "0", and a logo loaded from its URL with a default image.
	 */
	@SuppressLint("ResourceAsColor")
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewHolder holder = null;
		ZoneInfo item = null;
		if (null != mZoneInfos)
		{
			item = mZoneInfos.get(position);
		}
		if (null == convertView)
		{
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.kcool_layout_adapter_coopretionzone_unreaditem, null);
			convertView.setTag(holder);
			
			holder.mView = (RelativeLayout) convertView.findViewById(R.id.kcool_view);
			holder.mContentTextView = (TextView) convertView
					.findViewById(R.id.kcool_adapter_content_text);
			holder.mDisTextView =(TextView) convertView.findViewById(R.id.kcool_adapter_dic_text );
			holder.mTaskTextView=(TextView) convertView.findViewById(R.id.kcool_adapter_task_text);
			holder.mFileTextView=(TextView) convertView.findViewById(R.id.kcool_adapter_file_text);
			holder.mTimeTextView=(TextView) convertView.findViewById(R.id.kcool_adapter_time_text);
			holder.mUpdateTip=(ImageView) convertView.findViewById(R.id.cooperation_update_tip_img);
			holder.mLogo=(ImageView) convertView.findViewById(R.id.cooperation_img);
			
		} else
		{
			holder = (ViewHolder) convertView.getTag();
		}
		if (item == null ){
			holder.mView.setVisibility(View.GONE);
		}
		else
		{
			holder.mView.setVisibility(View.VISIBLE);
			if("0".equalsIgnoreCase(item.mPmUnread))
				holder.mUpdateTip.setVisibility(View.VISIBLE);
			else
				holder.mUpdateTip.setVisibility(View.GONE);
			
			holder.mContentTextView.setText(item.mPmName);
			holder.mDisTextView.setText(item.mLATESTSUBJECT);
			// Task and file texts are hidden for every row in this list.
			holder.mTaskTextView.setVisibility(View.GONE);
			holder.mFileTextView.setVisibility(View.GONE);
			holder.mTimeTextView.setText(item.mContentLastestUdpdate);
			
			ActivityUtil.setImageByUrl(holder.mLogo, item.mLOGOPATH, R.drawable.kcool_public_cooperation);
			
		}

		return convertView;
	}
	
	/**
	 * Sends a read request only for an unread zone ("0") at a valid position, so read zones, bad
	 * positions and offline cases send nothing. The Handler's set-read branch then updates the row
	 * and the badge.
	 */
	public void setZoneReaded(int position)
	{
		if (!ActivityUtil.isNetworkAvailable(mContext))
	    {
			Toast.makeText(mContext, "网络异常，请检查网络", Toast.LENGTH_LONG).show();
	    }
		else if (null != mZoneInfos && position >= 0 && position < mZoneInfos.size())
		{
			ZoneInfo item = mZoneInfos.get(position);
			if("0".equalsIgnoreCase(item.mPmUnread)){
				
				ReqSetDisReadedEvent reqEvt = new ReqSetDisReadedEvent(item.mPmID);
				HttpThread httpThread = new HttpThread(mHandler, reqEvt, mContext);
				
				httpThread.start();
				
			}
			
		}
	}
}
