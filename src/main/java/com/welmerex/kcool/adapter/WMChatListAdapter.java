/*
 * Backs a pull-to-refresh conversation list. It first shows the cached first page, then fetches
 * pages of ten conversations on an HttpThread, whose result comes back through a Handler on the UI
 * thread. Page one replaces the list and is written to the cache, while later pages are appended.
 * The header listener restarts from page one, the footer listener advances the static page
 * counter, and failed responses step it back. The context must be a WMChatListActivity, because
 * its loading dialog is dismissed directly.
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

public class WMChatListAdapter extends BaseAdapter {
	/**
	 * Set by setListView and used to end the refresh animations; the handler and onRequestFailed
	 * skip it while null.
	 */
	private CTRefreshListView mListView;
	public static ImageView updatetip;
	/**
	 * Replaced by the response list on page one and appended to on later pages, so outside
	 * references to the old list can go stale.
	 */
	public List<ConversationInfo> mZoneInfos = new ArrayList<ConversationInfo>();
	private Context mContext;
	private Handler mHandler;
	ICallListener mListener;
	public static int mUnReadCount = 0;
	public static FrameLayout mTabCooperation;

	// 分页数量，每页10条
	private static int pageNum = 1;
	/**
	 * The page counter above is static, so every adapter instance shares one page position; the
	 * page size goes to the request as the string "10".
	 */
	private static final String pageSize = "10";
	String ispubUpdate;
	public CTRefreshListView.OnHeaderRefreshListener mOnHeaderRefreshListener;
	public CTRefreshListView.OnFooterRefreshListener mOnFooterRefreshListener;

	/**
	 * The no-argument Handler binds to the Looper of the constructing thread, so the adapter must
	 * be created on a thread with a Looper, normally the UI thread.
	 */
	@SuppressLint("HandlerLeak")
	public WMChatListAdapter(Context me, ICallListener listener) {
		mContext = me;
		mListener = listener;

		// 请求的handler
		mHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				((WMChatListActivity) mContext).mLoadingDialog.dismiss();

				switch (msg.what) {
				// Only a valid RspFindIMConversationListEvent changes the list. Anything else steps
				// the page counter back and stops the spinners.
				case ReqKCoolEvent.REQ_findIMConversationList_EVENT:
					if (msg.obj == null
							|| !(msg.obj instanceof RspFindIMConversationListEvent)) {
						onRequestFailed();
						break;
					}
					RspFindIMConversationListEvent rsp = (RspFindIMConversationListEvent) msg.obj;
					if (rsp == null || rsp.isValidResult() == false) {
						onRequestFailed();
						break;
					}
					// 如果是第一页数据
					if (pageNum == 1) {
						// The cache entry is keyed by FRIENDCONTACTLIST and the current user id,
						// the same key initData reads, so the next launch starts from this first
						// page.
						mZoneInfos = rsp.getmConversationInfos();

						CacheDataUtil.saveCacheRspCoolEvent(mContext,
								ActivityUtil.FRIENDCONTACTLIST, Global
										.getGlobal(mContext).getUserId(),
								rsp.getReturnData());
					} else {
						// Appending relies on mZoneInfos still being the list set by the page-one
						// branch or by initData.
						mZoneInfos.addAll(rsp.getmConversationInfos());
					}
					notifyDataSetChanged();
					boolean isError = false;
					if (mListView != null) {
						if (isError) {
							Toast.makeText(mContext,
									mContext.getResources().getString(R.string.request_error),
									Toast.LENGTH_LONG).show();
							mListView.onRefreshComplete();// 头部回弹
						} else {

							mListView.onRefreshComplete();// 头部回弹
						}
					}
					break;

				default:
					break;
				}

			}
		};

		// A pull-down refresh resets paging to page one and leaves the loading dialog as it is.
		mOnHeaderRefreshListener = new CTRefreshListView.OnHeaderRefreshListener() {
			@Override
			public void OnHeaderRefresh() {
				startRefresh(false);
			}
		};
		mOnFooterRefreshListener = new CTRefreshListView.OnFooterRefreshListener() {
			@Override
			public void OnFooterRefresh() {
				// The counter is raised before the request so getMore asks for the next page. For
				// example, after page 1 a footer pull requests page 2, and a failed response steps
				// it back to 1.
				pageNum++;
				getMore();
			}
		};
	}

	private void onRequestFailed() {
		// The counter never drops below 1, so a failed first-page refresh leaves it at 1.
		if (pageNum > 1) {
			pageNum--;
		}
		if (mListView != null) {
			mListView.onRefreshComplete();
		}
	}

	public void setListView(CTRefreshListView refresh) {
		this.mListView = refresh;
	}

	/**
	 * Shows cached conversations at once. When the cache held at least one, the loading dialog is
	 * hidden because content is already visible. In every branch a network refresh of page one
	 * follows.
	 */
	public void initData() {
		RspFindIMConversationListEvent rsp = (RspFindIMConversationListEvent) CacheDataUtil
				.getCacheRspCoolEvent(mContext,
						ActivityUtil.FRIENDCONTACTLIST, Global.getGlobal(
								mContext).getUserId(),
						new RspFindIMConversationListEvent());
		// isValidResult decides whether the cache returned a usable response; if not, only the
		// network request runs.
		if (rsp.isValidResult()) {
			List<ConversationInfo> infos = rsp.getmConversationInfos();
			if (infos != null && infos.size() > 0) {
				if (mZoneInfos != null) {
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
			((WMChatListActivity) mContext).mLoadingDialog.dismiss();
		}
		// 检查网络状况
		if (!ActivityUtil.isNetworkAvailable(mContext)) {
			((WMChatListActivity) mContext).mLoadingDialog.dismiss();
			// Being offline only shows a toast and stops the header animation; the request below
			// is still started, and its result goes through the handler.
			Toast.makeText(mContext, "网络异常，请检查网络", Toast.LENGTH_LONG).show();
			mListView.onHeaderRefreshComplete();
			mListView.onHeaderRefreshComplete();
		}
		// pageNum is 1 here because it was reset at the top of this method.
		ReqFindIMConversationListEvent reqEvt = new ReqFindIMConversationListEvent(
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
			((WMChatListActivity) mContext).mLoadingDialog.dismiss();
			Toast.makeText(mContext, "网络异常，请检查网络", Toast.LENGTH_LONG).show();
			mListView.onHeaderRefreshComplete();
			mListView.onHeaderRefreshComplete();
		}
		// The page number is whatever the footer listener last set, not reset here.
		ReqFindIMConversationListEvent reqEvt = new ReqFindIMConversationListEvent(
				String.valueOf(pageNum), pageSize);
		HttpThread httpThread = new HttpThread(mHandler, reqEvt, mContext);
		httpThread.start();
	}

	@Override
	public int getCount() {
		// A null list reports one row, which getView shows with its content hidden.
		return mZoneInfos == null ? 1 : mZoneInfos.size();
	}

	@Override
	public Object getItem(int position) {
		// Out-of-range positions give null instead of throwing.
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

		ConversationInfo item = null;

		if (mZoneInfos != null) {
			item = mZoneInfos.get(position);
		}
		ViewHolder viewHolder = null;
		// New row views get a ViewHolder stored as the tag, so each view is looked up only once
		// and recycled rows reuse the holder.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.kcool_layout_adapter_chatlist_unreaditem, null);
			convertView.setTag(viewHolder);
			viewHolder.mView = (RelativeLayout) convertView
					.findViewById(R.id.kcool_view);
			viewHolder.mItemImageView = (ImageView) convertView
					.findViewById(R.id.kcool_adapter_item_image);
			viewHolder.mGroupTextView = (TextView) convertView
					.findViewById(R.id.kcool_adapter_group_text);
			viewHolder.mTipsTextView = (TextView) convertView
					.findViewById(R.id.kcool_adapter_tips_text);
			viewHolder.mTitleTextView = (TextView) convertView
					.findViewById(R.id.kcool_adapter_title_text);
			viewHolder.mTimeTextView = (TextView) convertView
					.findViewById(R.id.kcool_adapter_time_text);
			viewHolder.mContentTextView = (TextView) convertView
					.findViewById(R.id.kcool_adapter_content_text);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// 显示信息
		if (item == null) {
			// 空文字
			viewHolder.mView.setVisibility(View.GONE);
		} else {
			// Every field is set again in both branches so a recycled row keeps no state from its
			// previous conversation.
			viewHolder.mView.setVisibility(View.VISIBLE);
			viewHolder.mGroupTextView.setVisibility(View.GONE);
			// The image is loaded from the group face URL, with kcool_im_cooperation passed as the
			// default drawable.
			ActivityUtil.setImageByUrl(viewHolder.mItemImageView,
					item.mGroupFace, R.drawable.kcool_im_cooperation);
			// mMsgCount is a numeric string: "3" shows the badge with text 3, "0" hides it. The
			// String overload of setText is used, so the value is shown as text and not read as a
			// resource id.
			if (Integer.valueOf(item.mMsgCount) > 0) {
				viewHolder.mTipsTextView.setVisibility(View.VISIBLE);
				viewHolder.mTipsTextView.setText(item.mMsgCount);
			} else {
				viewHolder.mTipsTextView.setVisibility(View.GONE);
			}

			viewHolder.mTitleTextView.setText(item.mGroupName);
			viewHolder.mContentTextView.setText(item.mMsgContent);

			String time = item.mMsgTime;
			viewHolder.mTimeTextView.setText(time);

		}
		return convertView;
	}

	/**
	 * 已经阅读
	 * 
	 * @param position
	 */
	public void UpdatePosition(int position) {
		// Positions outside the list are ignored. Setting the count to "0" hides the unread badge
		// at the next getView, which notifyDataSetChanged triggers.
		if (mZoneInfos != null && position >= 0
				&& position < mZoneInfos.size()) {
			ConversationInfo item = mZoneInfos.get(position);
			item.mMsgCount = "0";
			mZoneInfos.set(position, item);// 保存已读状态
			notifyDataSetChanged();
		}

	}

	/**
	 * Caches the row's child views so getView does not call findViewById on recycled rows.
	 */
	private class ViewHolder {
		public RelativeLayout mView;
		public ImageView mItemImageView;
		public TextView mGroupTextView;
		public TextView mTipsTextView;
		public TextView mTitleTextView;
		public TextView mTimeTextView;
		public TextView mContentTextView;
	}

}
