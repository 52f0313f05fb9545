/*
 * Shows the users matching a search keyword passed in the starting Intent and lets the user send
 * friend requests to them. Each request runs on a new HttpThread, and its reply comes back to
 * mHandler, which fills mList page by page and redraws the list through friendAdapter. A header
 * refresh reloads from page 1, and a footer refresh fetches the page held in pageNum. Tapping "添加"
 * on a row asks whether to notify the other person by mail, sends the apply request, and after a
 * successful reply reloads the list from page 1. A loading dialog is shown before each request and
 * hidden when mHandler handles a message.
 */
package com.welmerex.kcool.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.welmerex.kcool.R;
import com.welmerex.kcool.http.HttpThread;
import com.welmerex.kcool.http.event.ReqGetUserListForAddFriendsEvent;
import com.welmerex.kcool.http.event.ReqKCoolEvent;
import com.welmerex.kcool.http.event.ReqSendAddFriendApplyEvent;
import com.welmerex.kcool.http.event.RspGetFileBase64Event;
import com.welmerex.kcool.http.event.RspGetUserListForAddFriendsEvent;
import com.welmerex.kcool.http.event.RspSendAddFriendApplyEvent;
import com.welmerex.kcool.model.MemberInfo;
import com.welmerex.kcool.util.ActivityUtil;
import com.welmerex.kcool.view.CTRefreshListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class SearchFriendAddActivity extends MyBaseActivity2 {
	
	private Context mContext = this;
	/**
	 * Next page to request. It starts at 1 and moves on only after a reply brings a non-null list,
	 * so a page that returns nothing is asked for again on the next footer refresh. Example: after
	 * page 1 loads it is 2, a footer refresh asks for "2" and appends that page, and it becomes 3.
	 */
	private int 					pageNum=1;
	private List<MemberInfo> mList;
	private SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",Locale.getDefault());
	private CTRefreshListView mListView;
	private AlertDialog mLoadingDialog;
	
	/**
	 * Resets to page 1 so the reply replaces mList instead of appending to it. It is also called
	 * after a successful friend request, to reload the rows with their new state.
	 */
	private CTRefreshListView.OnHeaderRefreshListener mHeaderRefreshListener = new CTRefreshListView.OnHeaderRefreshListener(){
		@Override
		public void OnHeaderRefresh() {
			pageNum = 1;
			initData(pageNum+"");
		}};
		/**
		 * Requests the page in pageNum without changing it; the handler increments it when the
		 * page arrives.
		 */
		private CTRefreshListView.OnFooterRefreshListener mFooterRefreshListener = new CTRefreshListView.OnFooterRefreshListener(){
			@Override
			public void OnFooterRefresh() {
				initData(pageNum+"");
			}};
			
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.kcool_layout_activity_friendsearch);
		setIsbtFunVisibility(View.GONE);
		setLeftBtnText("搜索好友");
		setIsIvFunVisibility(View.INVISIBLE);
		keyWord = getIntent().getStringExtra("keyWord");
		// The reply is delivered through mHandler on the main thread, so it is handled only after
		// onCreate returns and mList and mListView below have been set.
		initData("1");
		mListView = (CTRefreshListView) findViewById(R.id.mlist);
		mListView.setOnItemClickListener(mItemClickListener);
		mListView.setOnHeaderRefreshListener(mHeaderRefreshListener);
		mListView.setOnFooterRefreshListener(mFooterRefreshListener);
		mList = new ArrayList<MemberInfo>();
		mListView.setAdapter(friendAdapter);

	}

	private String keyWord = "";
	
	/**
	 * The parameter is the page number as text and shadows the pageNum field. It reuses the
	 * loading dialog if one already exists, then starts the search for keyWord on a new HttpThread
	 * whose reply reaches mHandler.
	 */
	private void initData(String pageNum) {
		if(mLoadingDialog!=null)
		{
			mLoadingDialog.show();
		}else{
			mLoadingDialog = WMActivity.ShowDialog(mContext);
		}
		ReqGetUserListForAddFriendsEvent mEvent = new ReqGetUserListForAddFriendsEvent(keyWord,"",pageNum);
		HttpThread httpThread = new HttpThread(mHandler,mEvent,mContext);
		httpThread.start();
	}
	
	/**
	 * status is "Y" when the user chose to notify by mail and "N" otherwise. While addFlag is set,
	 * further calls do nothing, so repeated taps send only one request until mHandler clears the
	 * flag.
	 */
	private void addFriend(String id,String status){
		if(!addFlag){
			addFlag = true;
			if(mLoadingDialog!=null)
			{
				mLoadingDialog.show();
			}else{
				mLoadingDialog = WMActivity.ShowDialog(mContext);
			}
			ReqSendAddFriendApplyEvent mEvent = new ReqSendAddFriendApplyEvent(id,status);
			HttpThread httpThread = new HttpThread(mHandler,mEvent,mContext);
			httpThread.start();
		}
	}
	
	/**
	 * True from sending a friend request until mHandler handles its reply.
	 */
	private boolean addFlag = false;

	/**
	 * Rows are built straight from mList by position, so the row count changes whenever mList is
	 * replaced or appended to.
	 */
	private BaseAdapter friendAdapter = new BaseAdapter() {
		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			// Views are recycled: a new row stores a ViewHolder as its tag, and a recycled row
			// reuses the one in its tag. This is why every field below is rebound for the current
			// position.
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.kcool_layout_recommend_listitem, null);
				viewHolder = new ViewHolder(convertView);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			final MemberInfo info = mList.get(position);
			viewHolder.mTitleTextView.setText(info.mUserName);
			viewHolder.mContentTextView.setText(info.mOrgName);
			ActivityUtil.setImageByUrl(viewHolder.mItemImageView, info.mUserFace);
			// The avatar opens the same profile screen as tapping the row.
			viewHolder.mItemImageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext, MyFindUserInfoActivity.class);
					intent.putExtra("friendId", info.mUserID);
					startActivity(intent);
				}
			});
			// mState picks the button. "N" enables it to send a request, while "W" and "Y" show a
			// disabled label with a transparent background.
			if(info.mState.equals("N")){
				viewHolder.mHandlerButton.setText("添加");
				viewHolder.mHandlerButton.setEnabled(true);
				viewHolder.mHandlerButton.setBackgroundResource(R.drawable.bg_button_selector);
				viewHolder.mHandlerButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Either choice sends the request and only the mail flag differs: "不发送"
						// gives "N" and "发送" gives "Y". The dialog cannot be dismissed without
						// choosing.
						new AlertDialog.Builder(mContext)
						.setTitle("系统提示")
						.setMessage("是否发送邮件给通知对方？").setNegativeButton("不发送", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								addFriend(info.mUserID,"N");
							}
						}).setPositiveButton("发送", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								addFriend(info.mUserID,"Y");
							}
						}).setCancelable(false).show();
					}
				});
			}else if(info.mState.equals("W")){
				viewHolder.mHandlerButton.setText("等待中");
				viewHolder.mHandlerButton.setEnabled(false);
				viewHolder.mHandlerButton.setBackgroundColor(Color.TRANSPARENT);
			}else if(info.mState.equals("Y")){
				viewHolder.mHandlerButton.setText("已添加");
				viewHolder.mHandlerButton.setEnabled(false);
				viewHolder.mHandlerButton.setBackgroundColor(Color.TRANSPARENT);
			}
			return convertView;
		}
	};
	
	private class ViewHolder{
		public Button mHandlerButton;
		public ImageView mItemImageView;
		public TextView mTitleTextView;
		public TextView mContentTextView;
		public ViewHolder(View view){
			mHandlerButton = (Button) view.findViewById(R.id.kcool_adapter_time_text);
			mItemImageView = (ImageView) view.findViewById(R.id.kcool_adapter_item_image);
			mTitleTextView = (TextView) view.findViewById(R.id.kcool_adapter_title_text);
			mContentTextView = (TextView) view.findViewById(R.id.kcool_adapter_content_text);
		}
	}
	
	private AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
			// position 0 is the list header
			MemberInfo info = mList.get(position -1);
			Intent intent = new Intent(mContext, MyFindUserInfoActivity.class);
			intent.putExtra("friendId", info.mUserID);
			startActivity(intent);
		}
	};
	
	/**
	 * All replies arrive here keyed by msg.what, and each branch checks that msg.obj is the
	 * expected response type before using it.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case ReqKCoolEvent.REQ_getUserListForAddFriends_EVENT:
				if(msg.obj!=null&&msg.obj instanceof RspGetUserListForAddFriendsEvent){
					RspGetUserListForAddFriendsEvent rsp = (RspGetUserListForAddFriendsEvent) msg.obj;
					if(rsp!=null&&rsp.isValidResult()){
						List<MemberInfo> list = rsp.getMemberInfos();
						// Page 1 replaces the list. A null list means no results, which leaves an
						// empty list and keeps pageNum at 1.
						if(pageNum == 1){
							if (list == null) {
								mList = new ArrayList<MemberInfo>();
								Toast.makeText(mContext, "没有相关数据", Toast.LENGTH_SHORT).show();
							} else {
								mList = list;
								pageNum++;
							}
						} else {
							// Later pages are appended; a null list leaves both mList and pageNum
							// unchanged.
							if (list != null) {
								mList.addAll(list);
								pageNum++;
							}
						}
						sf.format(Calendar.getInstance().getTime());
						mListView.onHeaderRefreshComplete();
						
						friendAdapter.notifyDataSetChanged();
					}else{
						mListView.onHeaderRefreshComplete();
						Toast.makeText(mContext, "数据获取失败", Toast.LENGTH_SHORT).show();
					}
				}else{
					mListView.onHeaderRefreshComplete();
					Toast.makeText(mContext, "数据获取失败", Toast.LENGTH_SHORT).show();
				}
				// Both refresh indicators are ended whatever the outcome of the reply, so neither
				// is left running.
				mListView.onHeaderRefreshComplete();
				mListView.onFooterRefreshComplete();
				break;
			// A successful file reply only triggers a redraw of the rows.
			case ReqKCoolEvent.REQ_GET_FILEBASE64_EVENT:
				if(msg.obj!=null&&msg.obj instanceof RspGetFileBase64Event){
					RspGetFileBase64Event rsp = (RspGetFileBase64Event)msg.obj;
					if(rsp!=null&&rsp.isValidResult()){
						friendAdapter.notifyDataSetChanged();
					}
				}
				break;
			case ReqKCoolEvent.REQ_sendAddFriendApply_EVENT:
				if(msg.obj!=null&&msg.obj instanceof RspSendAddFriendApplyEvent){
					RspSendAddFriendApplyEvent rsp = (RspSendAddFriendApplyEvent) msg.obj;
					// Only a return code of "success" counts. The reload from page 1 then shows
					// each row's state as the server now reports it.
					if(rsp!=null&&rsp.getReturnCode()!=null&&rsp.getReturnCode().equals("success")){
						Toast.makeText(mContext, "操作成功", Toast.LENGTH_SHORT).show();
						mHeaderRefreshListener.OnHeaderRefresh();
					}else{
						Toast.makeText(mContext, "操作失败", Toast.LENGTH_SHORT).show();
					}
				}
				// Cleared for any reply to the apply request, successful or not, so the user can
				// try again.
				addFlag = false;
				break;
			default:
				break;
			}
			// Runs after every message, including unmatched ones, so the dialog shown by initData
			// or addFriend is hidden once a reply is handled.
			if(mLoadingDialog != null){
				mLoadingDialog.hide();
			}
		};
	};
}
