/*
 * Shows a paged, pull-to-refresh list of friend applications the current user has sent, with a
 * status label on each row. Requests run on an HttpThread and return to mHandler. The handler
 * replaces the list for page 1 and appends later pages, then advances pageNum so the next pull-up
 * asks for the following page. Avatar file replies only redraw the rows. Tapping a row or its
 * avatar opens that member's profile.
 */
package com.welmerex.kcool.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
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
import com.welmerex.kcool.http.event.ReqGetAddFriendsApplyListEvent;
import com.welmerex.kcool.http.event.ReqKCoolEvent;
import com.welmerex.kcool.http.event.RspGetAddFriendsApplyListEvent;
import com.welmerex.kcool.http.event.RspGetFileBase64Event;
import com.welmerex.kcool.model.MemberInfo;
import com.welmerex.kcool.util.ActivityUtil;
import com.welmerex.kcool.view.CTRefreshListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * 我的申请
 */
@SuppressLint("HandlerLeak")
@TargetApi(11)
public class WMFriendApplyMeActivity extends MyBaseActivity2 {
	private CTRefreshListView mListView;
	private AlertDialog mLoadingDialog;
	private Context mContext = WMFriendApplyMeActivity.this;

	private List<MemberInfo> mList;
	/**
	 * Next page to request. A pull-down resets it to 1, and the handler increments it only after a
	 * valid list reply.
	 */
	private int pageNum = 1;
	private SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
			Locale.getDefault());
	/**
	 * 下拉刷新的监听器
	 */
	private CTRefreshListView.OnHeaderRefreshListener mHeaderRefreshListener = new CTRefreshListView.OnHeaderRefreshListener() {
		@Override
		public void OnHeaderRefresh() {
			// Setting this to 1 first makes the handler replace the list rather than append to it.
			pageNum = 1;
			initData(pageNum + "");
		}
	};
	/**
	 * 上拉加载更多的监听器
	 */
	private CTRefreshListView.OnFooterRefreshListener mFooterRefreshListener = new CTRefreshListView.OnFooterRefreshListener() {
		@Override
		public void OnFooterRefresh() {
			// Requests the current pageNum without changing it. After a failed reply, the same
			// page is requested again.
			initData(pageNum + "");
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.kcool_layout_activity_friendrecommend);
		setIsbtFunVisibility(View.GONE);
		setLeftBtnText("我的申请");
		setIsIvFunVisibility(View.INVISIBLE);
		mListView = (CTRefreshListView) findViewById(R.id.mlist);
		mListView.setOnItemClickListener(mItemClickListener);
		mListView.setOnHeaderRefreshListener(mHeaderRefreshListener);
		mListView.setOnFooterRefreshListener(mFooterRefreshListener);
		// This must be created before setAdapter, because getCount reads mList.
		mList = new ArrayList<MemberInfo>();

		mListView.setAdapter(friendAdapter);
		mLoadingDialog = WMActivity.ShowDialog(mContext);
		initData(pageNum + "");
	}

	private BaseAdapter friendAdapter = new BaseAdapter() {

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.kcool_layout_recommend_listitem, null);
				viewHolder = new ViewHolder(convertView);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// Every bind rebuilds the avatar listener around this row's MemberInfo, so recycled
			// views open the right profile.
			final MemberInfo info = mList.get(position);
			viewHolder.mTitleTextView.setText(info.mUserName);
			viewHolder.mContentTextView.setText(info.mOrgName);
			ActivityUtil.setImageByUrl(viewHolder.mItemImageView,
					info.mUserFace);
			viewHolder.mItemImageView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext,
							MyFindUserInfoActivity.class);
					intent.putExtra("friendId", info.mUserID);
					startActivity(intent);
				}
			});
			// The status button is given a transparent background and serves as a read-only label.
			viewHolder.mHandlerButton.setBackgroundColor(Color
					.parseColor("#00000000"));
			// 按申请状态显示按钮文字
			if (info.mState.equals("Y")) {
				viewHolder.mHandlerButton.setText("已添加");
				viewHolder.mHandlerButton.setEnabled(false);
			} else if (info.mState.equals("W")) {
				viewHolder.mHandlerButton.setText("等待中");
				viewHolder.mHandlerButton.setEnabled(false);
			} else if (info.mState.equals("R")) {
				viewHolder.mHandlerButton.setText("已添加");
				viewHolder.mHandlerButton.setEnabled(false);
			}
			return convertView;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public int getCount() {
			return mList.size();
		}
	};
	private AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// 列表带下拉刷新的头部，位置需减一
			MemberInfo info = mList.get(position - 1);
			Intent intent = new Intent(mContext, MyFindUserInfoActivity.class);
			intent.putExtra("friendId", info.mUserID);
			startActivity(intent);
		}
	};

	/**
	 * Caches the four child views of one row. The status button is found under the
	 * kcool_adapter_time_text ID.
	 */
	private class ViewHolder {
		public TextView mTitleTextView;
		public TextView mContentTextView;
		public ImageView mItemImageView;
		public Button mHandlerButton;

		public ViewHolder(View parent) {
			mHandlerButton = (Button) parent
					.findViewById(R.id.kcool_adapter_time_text);
			mItemImageView = (ImageView) parent
					.findViewById(R.id.kcool_adapter_item_image);
			mTitleTextView = (TextView) parent
					.findViewById(R.id.kcool_adapter_title_text);
			mContentTextView = (TextView) parent
					.findViewById(R.id.kcool_adapter_content_text);
		}
	}

	/**
	 * 初始化我的好友申请信息
	 */
	private void initData(String pageNum) {
		// The String parameter shadows the pageNum field and is the page number sent with the
		// request.
		ReqGetAddFriendsApplyListEvent mEvent = new ReqGetAddFriendsApplyListEvent(
				pageNum);
		HttpThread httpThread = new HttpThread(mHandler, mEvent, mContext);
		httpThread.start();
	}

	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case ReqKCoolEvent.REQ_getAddFriendsApplyList_EVENT: // 我的申请列表
				if (msg.obj != null
						&& msg.obj instanceof RspGetAddFriendsApplyListEvent) {
					RspGetAddFriendsApplyListEvent event = (RspGetAddFriendsApplyListEvent) msg.obj;
					if (event != null && event.isValidResult()) {
						List<MemberInfo> list = event
								.getMemberInfos();
						// The first reply arrives with pageNum at 1 and replaces the list, leaving
						// pageNum at 2. The next pull-up sends "2", and that reply is appended.
						if (pageNum == 1) {
							if (list == null) {
								mList = new ArrayList<MemberInfo>();
								Toast.makeText(mContext, "没有相关数据",
										Toast.LENGTH_SHORT).show();
							} else {
								// The reply's list becomes the backing list, and later pages are
								// added into it.
								mList = list;
							}
						} else {
							if (list != null) {
								mList.addAll(list);
							}
						}
						sf.format(Calendar.getInstance().getTime());
						mListView.onHeaderRefreshComplete();
						friendAdapter.notifyDataSetChanged();
						// The page advances only on a valid reply.
						pageNum++;
					} else {
						mListView.onHeaderRefreshComplete();
						Toast.makeText(mContext, "数据获取失败",
								Toast.LENGTH_SHORT).show();
					}
				} else {
					mListView.onHeaderRefreshComplete();
					Toast.makeText(mContext, "数据获取失败", Toast.LENGTH_SHORT)
							.show();
				}
				mListView.onHeaderRefreshComplete();
				mListView.onFooterRefreshComplete();
				// The dialog is dismissed after every list reply, whether valid or not. Avatar
				// replies leave it alone.
				mLoadingDialog.dismiss();
				break;
			case ReqKCoolEvent.REQ_GET_FILEBASE64_EVENT: // 头像文件
				if (msg.obj != null
						&& msg.obj instanceof RspGetFileBase64Event) {
					RspGetFileBase64Event event = (RspGetFileBase64Event) msg.obj;
					if (event != null && event.isValidResult()) {
						// A valid avatar reply only redraws the visible rows, and the list data
						// stays unchanged.
						friendAdapter.notifyDataSetChanged();
					}
				}
				break;
			}
		}
	};
}
