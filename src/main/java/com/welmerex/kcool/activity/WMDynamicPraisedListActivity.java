/*
 * Shows a pull-to-refresh, paged list of the users who praised one discussion. onCreate reads the
 * discussion and praise ids from the intent, wires the header and footer listeners, shows a
 * loading dialog and starts the first fetch. A header pull clears the list and asks for the first
 * page with an empty cursor. A footer pull asks for the next page, using the last row's mTime as
 * the cursor. Each request runs on an HttpThread that replies through mHandler, which appends rows
 * to mList (the list the adapter reads), ends both refresh states and dismisses the dialog.
 */
package com.welmerex.kcool.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.welmerex.kcool.R;
import com.welmerex.kcool.http.HttpThread;
import com.welmerex.kcool.http.event.ReqGetDiscussionPraisedInfoEvent;
import com.welmerex.kcool.http.event.ReqKCoolEvent;
import com.welmerex.kcool.http.event.RspGetDiscussionPraisedInfoEvent;
import com.welmerex.kcool.http.event.RspGetFileBase64Event;
import com.welmerex.kcool.model.PraisedInfo;
import com.welmerex.kcool.util.ActivityUtil;
import com.welmerex.kcool.util.Util;
import com.welmerex.kcool.view.CTRefreshListView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

@SuppressLint({"HandlerLeak", "NewApi"})
public class WMDynamicPraisedListActivity extends MyBaseActivity2 {

	// The context is the activity itself, which is why the no-network branches can cast it back to
	// reach mLoadingDialog.
	private Context mContext = this;

	private CTRefreshListView mListView;
	private List<PraisedInfo> mList = new ArrayList<PraisedInfo>();;

	// Sent as a string with every request, asking for up to 20 rows per page.
	private String pageSize = "20";
	private String discussionId;
	private String praiseId;
	private AlertDialog mLoadingDialog;
	private SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",Locale.getDefault());

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.kcool_layout_activity_discussion_praisedlist);
		this.setIsbtFunVisibility(View.GONE)	;
		this.setLeftBtnText("点赞列表");
		this.setIsIvFunVisibility(View.INVISIBLE)	;
		
		mListView = (CTRefreshListView) findViewById(R.id.kcool_friends_praised_list);
		mListView.setOnHeaderRefreshListener(mHeaderRefreshListener);
		mListView.setOnFooterRefreshListener(mFooterRefreshListener);

		// Replaces the list from the field initializer before the adapter is attached, so the
		// adapter and the handler share this one instance.
		mList = new ArrayList<PraisedInfo>();

		mListView.setAdapter(friendPraisedAdapter);
		
		discussionId = getIntent().getStringExtra("mDiscussionID");
		praiseId = getIntent().getStringExtra("praiseId");
		// The dialog is already showing when refreshData runs, so its own show() call changes
		// nothing on this first load.
		mLoadingDialog = ShowDialog(mContext);
		refreshData();
	}

	// Dim amount 0 leaves the screen behind undarkened, and the loading layout is set after
	// show().
	public static AlertDialog ShowDialog(Context mContext){
		AlertDialog mDialog;
		mDialog = new AlertDialog.Builder(mContext, 0x00000003).create();
		mDialog.show();
		mDialog.getWindow().setDimAmount(0);
		mDialog.setContentView(R.layout.task_load_popupwindow);
		return mDialog;
	}

	private CTRefreshListView.OnHeaderRefreshListener mHeaderRefreshListener = new CTRefreshListView.OnHeaderRefreshListener() {
		public void OnHeaderRefresh() {
			refreshData();
		}
	};

	// Clearing and notifying before the request empties the visible list at once, so the response
	// rows are not appended after stale ones. Without a network, the dialog and the header spinner
	// are stopped here because no response will arrive to stop them.
	private void refreshData() {
		if (!ActivityUtil.isNetworkAvailable(mContext)) {
			(((WMDynamicPraisedListActivity) mContext).mLoadingDialog).dismiss();
			Toast.makeText(mContext, "网络异常，请检查网络", Toast.LENGTH_LONG)
					.show();
			mListView.onHeaderRefreshComplete();
		} else {
			if (mList != null) {
				mList.clear();
				friendPraisedAdapter.notifyDataSetChanged();
			}
			mLoadingDialog.show();
			ReqGetDiscussionPraisedInfoEvent mEvent = new ReqGetDiscussionPraisedInfoEvent(discussionId,"",praiseId,pageSize);
			HttpThread httpThread = new HttpThread(mHandler, mEvent, mContext);
			httpThread.start();
		}
	}

	private CTRefreshListView.OnFooterRefreshListener mFooterRefreshListener = new CTRefreshListView.OnFooterRefreshListener() {
		public void OnFooterRefresh() {
			loadMoreData();
		}
	};

	// Appends rather than replaces. With 20 rows loaded, the request carries the mTime of row 19
	// (the last index) as its cursor, and the handler adds the returned rows after it.
	private void loadMoreData() {
		if (!ActivityUtil.isNetworkAvailable(mContext)) {
			(((WMDynamicPraisedListActivity) mContext).mLoadingDialog).dismiss();
			Toast.makeText(mContext, "网络异常，请检查网络", Toast.LENGTH_LONG).show();
			mListView.onFooterRefreshComplete();
		} else {
			if (mList != null && mList.size() > 0) {
				mLoadingDialog.show();

				ReqGetDiscussionPraisedInfoEvent mEvent = new ReqGetDiscussionPraisedInfoEvent(
						discussionId, mList.get(mList.size()-1).mTime,praiseId,pageSize);
				HttpThread httpThread = new HttpThread(mHandler, mEvent,
						mContext);
				httpThread.start();
			} else {
				// nothing to page from, so no request will finish the footer refresh
				mListView.onFooterRefreshComplete();
			}
		}
	}

	private BaseAdapter friendPraisedAdapter = new BaseAdapter() {

		// A recycled row reuses the ViewHolder stored in its tag, so findViewById runs only when a
		// row is first inflated.
		public View getView(int position, View view, ViewGroup parent) {
			ViewHolder viewHolder;

			if (view == null) {
				view = LayoutInflater.from(mContext).inflate(
						R.layout.kcool_layout_activity_discussion_praisedlist_item, null);

				viewHolder = new ViewHolder();
				viewHolder.mItemImageView = (ImageView) view.findViewById(R.id.praise_iv);
				viewHolder.mNameTextView = (TextView) view.findViewById(R.id.praise_name);
				viewHolder.mOrgTextView = (TextView) view.findViewById(R.id.praise_org_name);
				viewHolder.mTime = (TextView) view.findViewById(R.id.praise_time);
				
				view.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) view.getTag();
			}
			PraisedInfo info = mList.get(position);
			viewHolder.mNameTextView.setText(info.mUserName);
			viewHolder.mOrgTextView.setText(info.mOrgName);
			// If the time string cannot be parsed, the time view keeps whatever text the recycled
			// row last showed.
			try {
				String time = Util.getTimeString(info.mTime);
				viewHolder.mTime.setText(time);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			ActivityUtil.setImageByUrl(viewHolder.mItemImageView,info.mUserFace);
			
			return view;
		}

		public long getItemId(int position) {
			return position;
		}

		public Object getItem(int position) {
			return mList.get(position);
		}

		public int getCount() {
			return mList.size();
		}
	};

	private class ViewHolder {
		public ImageView mItemImageView;
		public TextView mNameTextView;
		public TextView mOrgTextView;
		public TextView mTime;
	}

	// Created on the main thread, so the HttpThread callbacks run here, where touching the list
	// and the views is allowed.
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// An image response only forces a redraw, so rows can pick up avatars that have
			// finished loading.
			case ReqKCoolEvent.REQ_GET_FILEBASE64_EVENT:
				if (msg.obj == null || !(msg.obj instanceof RspGetFileBase64Event)) {
					break;
				}
				RspGetFileBase64Event rsp = (RspGetFileBase64Event) msg.obj;
				if (rsp != null && rsp.isValidResult()) {
					friendPraisedAdapter.notifyDataSetChanged();
				}
				break;
			// The same branch serves both first-page and next-page replies. It only appends, and
			// the clearing for a reload has already happened in refreshData.
			case ReqKCoolEvent.REQ_findDiscussionPraisedList_EVENT: {
				boolean isError = true;
				if (null != msg.obj	&& msg.obj instanceof RspGetDiscussionPraisedInfoEvent) {
					RspGetDiscussionPraisedInfoEvent praisedRsp = (RspGetDiscussionPraisedInfoEvent) msg.obj;
					if (praisedRsp != null && praisedRsp.isValidResult()) {
						List<PraisedInfo> list = praisedRsp.getmPraisedInfoList();
						if(list!=null && list.size()>0){
							mList.addAll(list);
						}
						friendPraisedAdapter.notifyDataSetChanged();
						isError = false;
	                }
	            } else {
	            	
	            	// Only a missing or wrongly typed reply shows the failure toast. A reply of
	            	// the right type with an invalid result leaves isError true but shows nothing.
	            	mListView.onHeaderRefreshComplete();
	            	Toast.makeText(mContext, "数据获取失败", Toast.LENGTH_SHORT).show();
	            }
	            // Both header and footer refreshes are ended because the reply does not say which
	            // pull started the request.
	            if (mListView != null) {
				if (isError) {
						mListView.onHeaderRefreshComplete();
					} else {
						CharSequence date = sf.format(Calendar
								.getInstance().getTime());

						mListView.onHeaderRefreshComplete();
					}
					mListView.onHeaderRefreshComplete();

	            	mListView.onFooterRefreshComplete();
	            	
				}
				break;
			}
			default:
				break;
			}
			// Runs after every message type, including unknown ones, so any reply removes the
			// loading dialog.
			if(mLoadingDialog!=null){
				mLoadingDialog.dismiss();
			}
		}
	};

}
