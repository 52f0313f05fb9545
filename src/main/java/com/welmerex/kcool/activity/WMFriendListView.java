/*
 * Builds a friend-list screen by inflating a layout with a refreshable list, a letter side bar and
 * a share row, and exposes it through getView. The list always begins with four fixed menu rows,
 * followed by friends grouped by initial letter. The construction flow is: cached friend data for
 * the current user fills the list, then loadData starts two HTTP threads that hand results to
 * mHandler. The friends reply rebuilds mList, rewrites the cache and updates the tip marker, and
 * the role-level reply supplies the share content. The handler, adapter and listeners all share
 * mList, applyCount and mRsp.
 */
package com.welmerex.kcool.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.Gravity;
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
import com.welmerex.kcool.http.event.ReqGetMyFriendsListEvent;
import com.welmerex.kcool.http.event.ReqGetUserRoleLevelEvent;
import com.welmerex.kcool.http.event.ReqKCoolEvent;
import com.welmerex.kcool.http.event.RspGetFileBase64Event;
import com.welmerex.kcool.http.event.RspGetMyFriendsListEvent;
import com.welmerex.kcool.http.event.RspGetUserRoleLevelEvent;
import com.welmerex.kcool.model.MemberInfo;
import com.welmerex.kcool.receiver.CustomShareBoard;
import com.welmerex.kcool.util.ActivityUtil;
import com.welmerex.kcool.util.Global;
import com.welmerex.kcool.view.CTRefreshListView;
import com.welmerex.kcool.view.SideBar;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/***
 * 我的好友
 *
 *
 */
@SuppressLint("HandlerLeak")
public class WMFriendListView extends View {
	private View view;
	private Context mContext;
	private CTRefreshListView mListView;
	private SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
			Locale.getDefault());

	private SideBar mSideBar;
	private TextView mDilaog;
	/**
	 * Rows shown by friendAdapter: indexes 0 to 3 are the menu rows, and later indexes are friends
	 * in TYPES order.
	 */
	private List<MemberInfo> mList;
	/**
	 * Pending application count from the last friends reply, shown as the badge on menu row 2.
	 */
	private int applyCount;
	private TextView mShareText;

	public WMFriendListView(Context context) {
		super(context);
		this.mContext = context;
		view = LayoutInflater.from(mContext).inflate(
				R.layout.kcool_layout_activity_friend_user, null);
		mShareText = (TextView) view.findViewById(R.id.tv_content);
		this.view.findViewById(R.id.layout_share).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						// mRsp is set only by a valid role-level reply, so a tap before that reply
						// arrives shows this toast instead.
						if (mRsp != null) {
							postShare(mRsp);
						} else {
							Toast.makeText(mContext, "无法获取分享数据！",
									Toast.LENGTH_SHORT).show();
						}
					}
				});

		mListView = (CTRefreshListView) view.findViewById(R.id.friendlist);
		mListView.setOnItemClickListener(mItemClickListener);
		mListView.setOnHeaderRefreshListener(mHeaderRefreshListener);
		mSideBar = (SideBar) view.findViewById(R.id.msidebar);
		mDilaog = (TextView) view.findViewById(R.id.mdialog);
		mSideBar.setTextView(mDilaog);
		mSideBar
				.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
					@Override
					public void onTouchingLetterChanged(String s) {
						// "☆" jumps to the top. Any other letter scrolls to the first row flagged
						// mIsSelected with that key. If nothing matches, the position stays where
						// it is.
						if (!s.equalsIgnoreCase("☆")) {
							for (int i = 0; i < mList.size(); i++) {
								MemberInfo Info = mList.get(i);
								if (Info.mIsSelected
										&& Info.mPyName.equalsIgnoreCase(s)) {
									mListView.setSelection(i);
									return;
								}
							}
						} else {
							mListView.setSelection(0);
						}

					}
				});
		// initList creates mList and attaches the adapter before initData shows cached friends.
		// loadData then fetches fresh data.
		initList();
		initData();
		loadData();
	}

	private RspGetUserRoleLevelEvent mRsp;

	/** 分享 **/
	private void postShare(RspGetUserRoleLevelEvent rsp) {

		// Sets the share type directly on the stored reply object. The casts below require
		// mContext to be a WMActivity.
		rsp.shareType = 1;
		CustomShareBoard shareBoard = new CustomShareBoard(
				(WMActivity) mContext, rsp);
		shareBoard.showAtLocation(((WMActivity) mContext).getWindow()
				.getDecorView(), Gravity.BOTTOM, 0, 0);
	}

	public View getView() {
		return view;
	}

	private void initData() {
		// The cache is keyed by the current user id. An empty result leaves only the four menu
		// rows.
		String mData = ActivityUtil.getPreference(mContext,
				ActivityUtil.FRIENDLIST, Global.getGlobal(mContext).getUserId(),
				"");
		if (mData != null && mData.length() != 0) {
			RspGetMyFriendsListEvent rsp = new RspGetMyFriendsListEvent();
			// The stored text did not come from a live request, so the parsed reply is flagged
			// valid by hand.
			rsp.parserResponse(mData);
			rsp.setisValid(true);
			List<MemberInfo> list = rsp.getUserList();
			if (list != null) {
				initListData(list);
				friendAdapter.notifyDataSetChanged();
				updateTips();
			}
		}
	}

	private void initList() {
		mList = new ArrayList<MemberInfo>();
		// Each call builds a new list holding only the four menu rows. mUserFace holds a drawable
		// resource id as text, and the adapter parses it back for positions below 4.
		for (int i = 0; i < 4; i++) {
			MemberInfo Info = new MemberInfo();
			Info.mUserFace = IMAGES[i] + "";

			Info.mOrgName = CONTENTS[i];
			Info.mUserName = TITLES[i];
			// Only the applications row can carry a badge, and only when applyCount is already
			// above zero. At construction it is still 0, so cached data shows no badge.
			if (i == 2 && applyCount > 0) {
				Info.mIsCheckdAbled = true;
			}
			mList.add(Info);
		}
		mListView.setAdapter(friendAdapter);
	}

	/**
	 * Shows the host activity's mTip2 marker when any row is flagged with a badge, and hides it
	 * otherwise.
	 */
	private void updateTips() {
		boolean hasNews = false;
		for (MemberInfo Info : mList) {
			if (Info.mIsCheckdAbled) {
				hasNews = true;
				break;
			}
		}
		((WMActivity) mContext).mTip2.setVisibility(hasNews ? View.VISIBLE
				: View.GONE);

	}

	/**
	 * The two requests are independent. Their replies may arrive in either order and are told
	 * apart by msg.what in mHandler.
	 */
	public void loadData() {

		ReqGetMyFriendsListEvent mEvent = new ReqGetMyFriendsListEvent("");
		HttpThread httpThread = new HttpThread(mHandler, mEvent, mContext);
		httpThread.start();

		// 获取角色权限
		ReqGetUserRoleLevelEvent mEvent1 = new ReqGetUserRoleLevelEvent();
		HttpThread httpThread1 = new HttpThread(mHandler, mEvent1, mContext);
		httpThread1.start();
	}

	private CTRefreshListView.OnHeaderRefreshListener mHeaderRefreshListener = new CTRefreshListView.OnHeaderRefreshListener() {

		@Override
		public void OnHeaderRefresh() {
			loadData();
		}
	};

	private AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int idx,
				long id) {
			// List positions are offset by one, so mList index is idx - 1. Positions 1 to 4 open
			// the menu screens. Position 0 gives -1, which falls to default and does nothing. For
			// example, position 5 opens the profile of mList.get(4), the first friend.
			if (idx - 1 < 4) {
				switch (idx - 1) {
				case 0:
					mContext.startActivity(new Intent(mContext,
							WMFriendRecommendActivity.class));
					break;
				case 1:
					mContext.startActivity(new Intent(mContext,
							WMFriendAddActivity.class));
					break;
				case 2:
					mContext.startActivity(new Intent(mContext,
							WMFriendApplyActivity.class));
					break;
				case 3:
					mContext.startActivity(new Intent(mContext,
							WMFriendApplyMeActivity.class));
					break;
				default:
					break;
				}
			} else {
				MemberInfo info = mList.get(idx - 1);
				Intent intent = new Intent(
						mContext,
						MyFindUserInfoActivity.class);
				intent.putExtra("friendId",
						info.mUserID);
				mContext.startActivity(intent);
			}
		}
	};

	/**
	 * Rebuilds mList from the menu rows, then scans TYPES indexes 1 to 27 (A to Z, then "OTHERS").
	 * Friends whose mPyName matches are appended, ignoring case. The first match per key gets
	 * mIsSelected, which drives the group header and side-bar lookup. For example, [Bob B, Amy A,
	 * Ann A] becomes the menu rows, then Amy*, Ann, Bob*. Keys such as "☆" or "#" are not added.
	 * Callers must call notifyDataSetChanged.
	 */
	private void initListData(List<MemberInfo> list) {

		initList();

		for (int i = 1; i < 28; i++) {
			boolean isFirst = true;
			for (MemberInfo Info : list) {
				if (Info.mPyName.equalsIgnoreCase(TYPES[i])) {
					if (isFirst) {
						Info.mIsSelected = true;
						isFirst = false;
					}
					mList.add(Info);
				}
			}

		}
	}

	/**
	 * These arrays run in parallel with TITLES and CONTENTS, indexed 0 to 3. Their order must
	 * match the click switch cases.
	 */
	public static int[] IMAGES = { R.drawable.kcool_friend_recomend,
			R.drawable.kcool_friend_add, R.drawable.kcool_friend_apply,
			R.drawable.kcool_friend_addlog };

	public static String[] TITLES = { "好友推荐", "添加好友", "好友申请", "我的申请" };
	public static String[] CONTENTS = { "系统为您自动推荐的好友", "通过姓名搜索添加好友",
			"看看哪些同事想添加您为好友吧", "等待对方验证的申请" };
	/**
	 * initListData reads only indexes 1 to 27 of this array, and the side bar checks for index 0's
	 * "☆".
	 */
	public static String[] TYPES = { "☆", "A", "B", "C", "D", "E", "F", "G",
			"H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T",
			"U", "V", "W", "X", "Y", "Z", "OTHERS", "#" };

	private BaseAdapter friendAdapter = new BaseAdapter() {
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;

			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.kcool_layout_common_listitem, null);
				viewHolder = new ViewHolder(convertView);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			// getItem and getItemId are stubs, so rows are read straight from mList by position.
			final MemberInfo info = mList.get(position);

			if (info.mIsSelected) {
				viewHolder.mGroupTextView.setVisibility(View.VISIBLE);
				viewHolder.mGroupTextView.setText(info.mPyName);
			} else {
				viewHolder.mGroupTextView.setVisibility(View.GONE);
			}
			if (info.mIsCheckdAbled) {
				viewHolder.mTipsTextView.setVisibility(View.VISIBLE);
				// The badge shows the current applyCount, not the value at the time the row was
				// flagged.
				viewHolder.mTipsTextView.setText(applyCount + "");
			} else {
				viewHolder.mTipsTextView.setVisibility(View.GONE);
			}
			// Menu rows use local drawables. The click listener is cleared because a recycled view
			// may come from a friend row that set one.
			if (position < 4) {
				viewHolder.mItemImageView.setImageResource(Integer
						.valueOf(info.mUserFace));
				viewHolder.mItemImageView.setOnClickListener(null);
				viewHolder.mItemImageView.setClickable(false);
			} else {
				// For friend rows, mUserFace is treated as an image URL, and tapping the picture
				// opens that friend's profile.
				ActivityUtil.setImageByUrl(viewHolder.mItemImageView,
						info.mUserFace);
				viewHolder.mItemImageView.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(
								mContext,
								MyFindUserInfoActivity.class);
						intent.putExtra("friendId",
								info.mUserID);
						mContext.startActivity(intent);
					}
				});
			}
			viewHolder.mTitleTextView.setText(info.mUserName);
			viewHolder.mContentTextView.setText(info.mOrgName);
			viewHolder.mTimeTextView
					.setVisibility(View.INVISIBLE);

			return convertView;
		}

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
	};

	private class ViewHolder {
		public TextView mTitleTextView;
		public TextView mContentTextView;
		public TextView mTimeTextView;
		public TextView mTipsTextView;
		public ImageView mItemImageView;
		public TextView mGroupTextView;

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
	 * Dispatches replies from the HTTP threads by request type. Each failure path ends the
	 * pull-to-refresh state and leaves the current rows untouched.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case ReqKCoolEvent.REQ_getMyFriendsList_EVENT:
				if (msg.obj == null
						|| !(msg.obj instanceof RspGetMyFriendsListEvent)) {
					mListView.onHeaderRefreshComplete();
					Toast.makeText(mContext, "数据获取失败", Toast.LENGTH_SHORT)
							.show();
					mListView.onHeaderRefreshComplete();
					break;
				}
				RspGetMyFriendsListEvent rsp = (RspGetMyFriendsListEvent) msg.obj;
				if (rsp == null || !rsp.isValidResult()) {
					mListView.onHeaderRefreshComplete();
					Toast.makeText(mContext, "数据获取失败", Toast.LENGTH_SHORT)
							.show();
					mListView.onHeaderRefreshComplete();
					break;
				}

				List<MemberInfo> list = rsp.getUserList();

				String Count = rsp.getApplyCount();
				if (Count != null) {
					// Count must be decimal text. It is read before initListData so that the
					// rebuilt row 2 badge uses the new value.
					applyCount = Integer.valueOf(Count);
				} else {
					applyCount = 0;
				}

				if (list != null) {

					// The raw reply is cached only when it contains a list. initData reparses this
					// cache on the next construction.
					ActivityUtil
							.setPreference(
									mContext,
									ActivityUtil.FRIENDLIST,
									Global.getGlobal(mContext).getUserId(),
									rsp.getReturnData());
					initListData(list);
					updateTips();
				} else {
					// With no list, the old rows stay, but the notify below still redraws them
					// with the new applyCount.
					Toast.makeText(mContext, "没有好友", Toast.LENGTH_SHORT).show();
				}

				friendAdapter.notifyDataSetChanged();

				sf.format(Calendar.getInstance().getTime());
				mListView.onHeaderRefreshComplete();
				mListView.onHeaderRefreshComplete();
				break;
			// A finished file download only triggers a redraw, so images already on screen can
			// refresh.
			case ReqKCoolEvent.REQ_GET_FILEBASE64_EVENT: {
				if (msg.obj != null && msg.obj instanceof RspGetFileBase64Event) {
					RspGetFileBase64Event rt = (RspGetFileBase64Event) msg.obj;
					if (rt != null && rt.isValidResult()) {
						friendAdapter.notifyDataSetChanged();
					}
				}
				break;
			}
			case ReqKCoolEvent.REQ_getUserRoleLevel_EVENT: {
				if (msg.obj != null
						&& msg.obj instanceof RspGetUserRoleLevelEvent) {
					RspGetUserRoleLevelEvent rt = (RspGetUserRoleLevelEvent) msg.obj;
					if (rt != null && rt.isValidResult()) {
						// A valid reply replaces mRsp and shows its shareinside as HTML. An
						// invalid reply shows fallback text and keeps any earlier mRsp.
						mRsp = rt;
						mShareText.setText(Html.fromHtml(mRsp.shareinside));
					} else {
						mShareText.setText("无法获分享数据");
					}
				}
				break;
			}
			default:
				break;
			}
		}
	};
}
