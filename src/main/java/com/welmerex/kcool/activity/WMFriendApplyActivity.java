/*
 * Shows a paged, pull-to-refresh list of friend applications sent to the current user, each row
 * with buttons that accept or decline the sender. Every network call runs on an HttpThread, and
 * its reply comes back to mHandler, which dispatches on msg.what. The pageNum field links the two
 * sides: the refresh listeners choose which page to request, and the handler decides whether to
 * replace or append based on pageNum and then advances it. Accept and decline go through process,
 * where addFlag allows one processing request at a time. A successful reply reloads the list from
 * page 1.
 */
package com.welmerex.kcool.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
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
import com.welmerex.kcool.http.event.ReqGetToMeApplyListEvent;
import com.welmerex.kcool.http.event.ReqKCoolEvent;
import com.welmerex.kcool.http.event.ReqProcessingToMeApplyEvent;
import com.welmerex.kcool.http.event.RspGetFileBase64Event;
import com.welmerex.kcool.http.event.RspGetToMeApplyListEvent;
import com.welmerex.kcool.http.event.RspProcessingToMeApplyEvent;
import com.welmerex.kcool.model.MemberInfo;
import com.welmerex.kcool.util.ActivityUtil;
import com.welmerex.kcool.view.CTRefreshListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * 加好友的申请
 */
@SuppressLint("HandlerLeak")
public class WMFriendApplyActivity extends MyBaseActivity2 {
	private CTRefreshListView mListView;
	private AlertDialog mLoadingDialog;
	private Context mContext = WMFriendApplyActivity.this;
	private List<MemberInfo> mList;
	/**
	 * Next page to request. It starts at 1, moves forward only after a valid list reply, and a
	 * pull-down resets it to 1.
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
			// Setting this to 1 before the request makes the handler replace mList instead of
			// appending when the reply arrives.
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
			// Nothing is incremented here because the handler advances pageNum on a valid reply. A
			// failed load therefore leaves it unchanged, and the next pull-up asks for the same
			// page again.
			initData(pageNum + "");
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.kcool_layout_activity_friendrecommend);
		setIsbtFunVisibility(View.GONE);
		setLeftBtnText("好友申请");
		setIsIvFunVisibility(View.INVISIBLE);
		mListView = (CTRefreshListView) findViewById(R.id.mlist);
		mListView.setOnItemClickListener(mItemClickListener);
		mListView.setOnHeaderRefreshListener(mHeaderRefreshListener);
		mListView.setOnFooterRefreshListener(mFooterRefreshListener);
		// mList must exist before setAdapter, because getCount reads its size as soon as the list
		// view queries the adapter.
		mList = new ArrayList<MemberInfo>();
		mListView.setAdapter(friendAdapter);
		mLoadingDialog = WMActivity.ShowDialog(mContext);
		initData(pageNum + "");
	}

	private BaseAdapter friendAdapter = new BaseAdapter() {

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// Rows are inflated once and then recycled. The ViewHolder stored in the tag saves
			// repeating the view lookups on later binds.
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.kcool_layout_apply_listitem, null);
				viewHolder = new ViewHolder(convertView);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// Every bind installs new listeners that capture this row's MemberInfo, so a recycled
			// view never acts on the member it showed before.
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
			viewHolder.mYesButton
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Both buttons pass the same user ID to process, with flag "Y" for the
							// Yes button and "N" for the No button.
							process(info.mUserID, "Y");
						}
					});
			viewHolder.mNoButton
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							process(info.mUserID, "N");
						}
					});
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
	/**
	 * Tapping a row opens the same profile screen as tapping the avatar.
	 */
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
	 * Holds the child views of one inflated row, looked up once in the constructor.
	 */
	private class ViewHolder {
		public TextView mTitleTextView;
		public TextView mContentTextView;
		public ImageView mItemImageView;
		public Button mYesButton;
		public Button mNoButton;

		public ViewHolder(View parent) {
			mYesButton = (Button) parent
					.findViewById(R.id.kcool_adapter_yes_btn);
			mNoButton = (Button) parent.findViewById(R.id.kcool_adapter_no_btn);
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
		// The String parameter shadows the pageNum field and is sent as the page to fetch. The
		// reply is delivered to mHandler.
		ReqGetToMeApplyListEvent mEvent = new ReqGetToMeApplyListEvent(pageNum);
		HttpThread httpThread = new HttpThread(mHandler, mEvent, mContext);
		httpThread.start();
	}

	/**
	 * Handles three reply kinds: the application list, avatar file results (which only redraw the
	 * rows) and the result of accepting or declining.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case ReqKCoolEvent.REQ_getToMeApplyList_EVENT: // 好友申请列表
				if (msg.obj != null
						&& msg.obj instanceof RspGetToMeApplyListEvent) {
					RspGetToMeApplyListEvent mRspGetToMeApplyListEvent = (RspGetToMeApplyListEvent) msg.obj;
					if (mRspGetToMeApplyListEvent != null
							&& mRspGetToMeApplyListEvent.isValidResult()) {
						List<MemberInfo> list = mRspGetToMeApplyListEvent
								.getMemberInfos();
						// On the first load, pageNum is 1, so the reply replaces the list and
						// pageNum becomes 2. A pull-up then requests "2", whose reply is appended,
						// and pageNum becomes 3.
						if (pageNum == 1) {
							if (list == null) {
								mList = new ArrayList<MemberInfo>();
								Toast.makeText(mContext, "没有相关数据",
										Toast.LENGTH_SHORT).show();
							} else {
								// The reply's own list becomes the adapter's backing list, and
								// later pages are appended into it.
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
						// The increment happens only inside the valid-result branch, so an invalid
						// or mistyped reply leaves the page number where it was.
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
				break;
			case ReqKCoolEvent.REQ_GET_FILEBASE64_EVENT: // 头像文件
				if (msg.obj != null
						&& msg.obj instanceof RspGetFileBase64Event) {
					RspGetFileBase64Event event = (RspGetFileBase64Event) msg.obj;
					if (event != null && event.isValidResult()) {
						friendAdapter.notifyDataSetChanged();
					}
				}
				break;
			case ReqKCoolEvent.REQ_processingToMeApply_EVENT: // 处理好友申请的结果
				if (msg.obj != null
						&& msg.obj instanceof RspProcessingToMeApplyEvent) {
					RspProcessingToMeApplyEvent event = (RspProcessingToMeApplyEvent) msg.obj;
					// Only a return code of exactly "success" counts as done. Any other code, or a
					// null event, shows the failure toast.
					if (event != null && "success".equals(event.getReturnCode())) {
						Toast.makeText(mContext, "操作成功", Toast.LENGTH_SHORT)
								.show();
						// Reloads from page 1 so the list reflects the application that was just
						// processed.
						mHeaderRefreshListener.OnHeaderRefresh();
						WMActivity.sendNotify(mContext, 2);
					} else {
						Toast.makeText(mContext, "操作失败", Toast.LENGTH_SHORT)
								.show();
					}
				}
				// This is cleared outside the type check, so any reply of this kind, successful or
				// not, lets process send again.
				addFlag = false;
				break;
			}
			// This runs after every handled message, including avatar events, and it hides the
			// dialog rather than dismissing it so that process can show it again.
			if (mLoadingDialog != null) {
				mLoadingDialog.hide();
			}
		}
	};
	/**
	 * True from the moment process sends a request until its reply reaches the handler.
	 */
	private boolean addFlag = false;

	/**
	 * 处理好友申请
	 */
	private void process(String id, String flag) {
		// Taps made while a request is still outstanding are ignored, so repeated taps cannot send
		// duplicate accept or decline requests.
		if (!addFlag) {
			addFlag = true;
			if (mLoadingDialog != null) {
				mLoadingDialog.show();
			}
			ReqProcessingToMeApplyEvent mEvent = new ReqProcessingToMeApplyEvent(
					id, flag, "");
			HttpThread httpThread = new HttpThread(mHandler, mEvent, mContext);
			httpThread.start();
		}
	}
}
