/*
 * Lists the members of one discussion, identified by mPMID, which must be set before initData.
 * initData shows the last cached member reply from preferences, stored under the key userId_PMID,
 * and then always asks the network. Replies arrive on mHandler: a non-empty list replaces the rows
 * and is cached, and the invite view is shown only to admins outside meetings. Pull-to-refresh
 * calls startRefresh through onRefresh. The constructor needs mContext to be an Activity whose
 * layout already holds the member list and invite view.
 */
package com.welmerex.kcool.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.welmerex.kcool.R;
import com.welmerex.kcool.http.HttpThread;
import com.welmerex.kcool.http.event.ReqGetMemberInfoEvent;
import com.welmerex.kcool.http.event.ReqKCoolEvent;
import com.welmerex.kcool.http.event.RspGetFileBase64Event;
import com.welmerex.kcool.http.event.RspGetMemberInfoEvent;
import com.welmerex.kcool.model.MemberInfo;
import com.welmerex.kcool.util.ActivityUtil;
import com.welmerex.kcool.util.Global;
import com.welmerex.kcool.view.CustomListView;

import java.util.ArrayList;

public class WSZoneMemberAdapter extends BaseAdapter implements CustomListView.OnRefreshListener {

	/**
	 * Starts non-null, so getCount and the handler can use it without creating it first.
	 */
	public ArrayList<MemberInfo> mMemberInfos = new ArrayList<MemberInfo>();
	private Context mContext;
	private CustomListView mCustomListView;
	private TextView mInviteMemberView;

	/**
	 * Set true before each request, and nothing here sets it back, so every non-empty reply clears
	 * and replaces the rows rather than appending.
	 */
	private boolean flag = false;
	private String mPMID;

	private String mDNAME;
	private int mIndex = 0;

	private boolean isShowButton;

	@SuppressLint("HandlerLeak")
	public WSZoneMemberAdapter(Context me, boolean isShowButton) {
		this.isShowButton = isShowButton;
		this.mContext = me;
		// Finds the list and invite view in the activity's layout, then registers itself both as
		// the list's refresh listener and as its adapter.
		mCustomListView = (CustomListView) ((Activity) this.mContext).findViewById(R.id.kcool_zonemember_memberlist);
		mInviteMemberView = (TextView) ((Activity) this.mContext).findViewById(R.id.kcool_zonemember_invite);
		mCustomListView.setonRefreshListener(this);
		mCustomListView.setAdapter(this);
	}

	public void initData() {
		// Example: user "u1" and mPMID "p9" read the key "u1_p9"; a missing entry gives "".
		String lastXml = ActivityUtil.getPreference(mContext, ActivityUtil.MEMBERLIST, Global
				.getGlobal(mContext).getUserId()
				+ "_" + mPMID, "");
		if (null != lastXml && !lastXml.equals("")) {
			// The meeting flag is passed to the response parser.
			RspGetMemberInfoEvent rsp = new RspGetMemberInfoEvent(isShowButton);
			rsp.parserResponse(lastXml);
			ArrayList<MemberInfo> infos = rsp.getmMemberInfoList();
			if (null != infos && infos.size() > 0) {
				if (null != mMemberInfos) {
					mMemberInfos.clear();
				} else {
					mMemberInfos = new ArrayList<MemberInfo>();
				}
				mMemberInfos.addAll(infos);

			} else if (WSActivity.showWSViewId == mIndex) {
				Toast.makeText(mContext, "没有相关数据", Toast.LENGTH_LONG).show();
			}
			notifyDataSetChanged();
		}
		// Runs whether or not the cache had data, so the cached rows are soon replaced by fresh
		// ones.
		startRefresh();
	}

	@Override
	public void onRefresh() {
		startRefresh();
	}

	public void startRefresh() {
		// Without a network it ends both refresh indicators and sends no request.
		if (!ActivityUtil.isNetworkAvailable(mContext)) {
			mCustomListView.onRefreshComplete("");
			mCustomListView.onHistoryComplete();
			Toast.makeText(mContext, "网络异常，请检查网络", Toast.LENGTH_LONG).show();
		} else {
			flag = true;
			// 普通会议成员加载
			ReqGetMemberInfoEvent reqEvt = new ReqGetMemberInfoEvent(mPMID);
			// Marks the request as a meeting only when the flag is true.
			if (isShowButton) {
				reqEvt.setMeeting(isShowButton);
			}
			HttpThread httpThread = new HttpThread(mHandler, reqEvt, mContext);
			httpThread.start();

		}
	}

	public void setPMID(String id) {
		mPMID = id;
	}

	public void setDName(String name) {
		mDNAME = name;
	}

	public void setCustomListView(CustomListView list) {
		mCustomListView = list;
	}

	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			if (ReqKCoolEvent.REQ_GET_MEMBERINFO_EVENT == msg.what) {
				// The reply object is cast without a type check, so this what code must always
				// carry this reply type.
				RspGetMemberInfoEvent rspGetMemberInfoEvent = (RspGetMemberInfoEvent) msg.obj;
				if (null != rspGetMemberInfoEvent && rspGetMemberInfoEvent.isValidResult()) {
					// An empty member list leaves the current rows, but still updates the invite
					// view and ends the refresh.
					if (null != rspGetMemberInfoEvent.getmMemberInfoList()
							&& rspGetMemberInfoEvent.getmMemberInfoList().size() > 0) {
						if (flag) {
							mMemberInfos.clear();
							// Stores the raw reply under the same key that initData reads.
							ActivityUtil.setPreference(mContext, ActivityUtil.MEMBERLIST, Global.getGlobal(mContext)
									.getUserId()
									+ "_" + mPMID, rspGetMemberInfoEvent.getReturnData());
						}
						mMemberInfos.addAll(rspGetMemberInfoEvent.getmMemberInfoList());
					}
					// 只有管理员才能邀请成员
					if (null != mInviteMemberView) {
						// In a meeting the invite view is always hidden; otherwise it depends on
						// the reply's admin flag.
						if (isShowButton) {
							mInviteMemberView.setVisibility(View.GONE);
						} else {
							if (rspGetMemberInfoEvent.isAdmin()) {
								mInviteMemberView.setVisibility(View.VISIBLE);
								mInviteMemberView.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										Intent intent = new Intent(mContext, WSZoneMemberSearchNewActivity.class);
										intent.putExtra("data_tag_discuss_id", mPMID);
										// Forwards this screen's chat-guide flag, which is true
										// when the extra is absent.
										intent.putExtra("is_show_chat_guide", ((Activity) mContext).getIntent()
												.getBooleanExtra("is_show_chat_guide", true));
										mContext.startActivity(intent);
									}
								});
							} else {
								mInviteMemberView.setVisibility(View.GONE);
							}
						}
					}
					notifyDataSetChanged();
					if (null != mCustomListView) {
						mCustomListView.onRefreshComplete("");
						mCustomListView.onHistoryComplete();
					}
				}

			} else if (ReqKCoolEvent.REQ_GET_FILEBASE64_EVENT == msg.what) {

				// A successful file reply only redraws the rows.
				RspGetFileBase64Event rsp = (RspGetFileBase64Event) msg.obj;
				if (null != rsp && rsp.isValidResult()) {

					notifyDataSetChanged();
				}
			}
		}
	};

	@Override
	public int getCount() {
		return mMemberInfos == null ? 0 : mMemberInfos.size();
	}

	@Override
	public Object getItem(int position) {
		return mMemberInfos != null && position >= 0 && position < mMemberInfos.size() ? mMemberInfos.get(position)
				: null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (null == convertView) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.kcool_layout_adapter_zonemember_item, null);
			convertView.setTag(holder);
			holder.mMemberPhoto = (ImageView) convertView.findViewById(R.id.kcool_zonemember_userphoto);
			holder.mMemberName = (TextView) convertView.findViewById(R.id.kcool_zonemember_username);
			holder.mMemberActiveDate = (TextView) convertView.findViewById(R.id.kcool_zonemember_activedate);
			holder.mMemberOrgName = (TextView) convertView.findViewById(R.id.kcool_zonemember_orgname);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Reads without a bounds check, relying on the list asking only for positions below
		// getCount.
		final MemberInfo item = mMemberInfos.get(position);

		ActivityUtil.setImageByUrl(holder.mMemberPhoto, item.mUserFace);
		String value = item.mUserName;
		if (null != value && value.trim().length() > 0) {
			// Every field is set on each bind, even to "", so a recycled row never keeps the
			// previous member's text.
			holder.mMemberName.setText(value);
		} else {
			holder.mMemberName.setText("");
		}

		value = item.mActiveDate;
		if (null != value && value.trim().length() > 0) {
			holder.mMemberActiveDate.setText(value);
		} else {
			holder.mMemberActiveDate.setText("");
		}

		value = item.mOrgName;
		if (null != value && value.trim().length() > 0) {
			holder.mMemberOrgName.setText(value);
		} else {
			holder.mMemberOrgName.setText("");
		}

		// 详情
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				Intent intent = new Intent(mContext, MyFindUserInfoActivity.class);
				intent.putExtra("friendId", item.mUserID);
				mContext.startActivity(intent);
			}
		});
		return convertView;
	}

	private class ViewHolder {
		private ImageView mMemberPhoto;
		private TextView mMemberName;
		private TextView mMemberActiveDate;
		private TextView mMemberOrgName;
	}

	/**
	 * Returns every member's user id in list order, not just selected ones, and null rather than
	 * an empty list when there are no members.
	 */
	public ArrayList<String> getSeletedMemberIDs() {
		ArrayList<String> seleted = null;
		if (null == mMemberInfos || mMemberInfos.size() == 0) {
			return seleted;
		}
		seleted = new ArrayList<String>();
		for (MemberInfo member : mMemberInfos) {
			seleted.add(member.mUserID);
		}
		return seleted;
	}

	/**
	 * Compared with WSActivity.showWSViewId in initData to decide whether an empty cache shows a
	 * toast.
	 */
	public void setIndex(int mIndex) {
		this.mIndex = mIndex;
	}
}
