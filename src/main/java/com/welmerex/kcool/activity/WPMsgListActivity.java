/*
 * Shows one discussion's message list: the discussion id and name come from the launching intent,
 * cached rows for this user and discussion are shown first, and a network request for up to size
 * entries is then sent on an HttpThread. Replies come back on mHandler, which drops rows whose id
 * is already listed, appends the rest and ends the pull-to-refresh header. The flag field records
 * which request is outstanding: startRefresh sets it for a full reload, and getMore clears it for
 * a page anchored on the first row's creation date. On a full reload the handler clears the list
 * and rewrites the cache. The adapter holds the same mDiscussInfos list and re-sorts it by date
 * every time it is notified.
 */
package com.welmerex.kcool.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.Toast;

import com.welmerex.kcool.R;
import com.welmerex.kcool.http.HttpThread;
import com.welmerex.kcool.http.event.ReqGetCommPmDiscussionListEvent;
import com.welmerex.kcool.http.event.ReqKCoolEvent;
import com.welmerex.kcool.http.event.RspGetCommPmDiscussionListEvent;
import com.welmerex.kcool.http.event.RspGetFileBase64Event;
import com.welmerex.kcool.model.DisInfo;
import com.welmerex.kcool.util.ActivityUtil;
import com.welmerex.kcool.util.CacheDataUtil;
import com.welmerex.kcool.util.Global;
import com.welmerex.kcool.view.PullToRefreshView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.Locale;

@SuppressLint({ "NewApi" })
public class WPMsgListActivity extends MyBaseActivity2 implements
		PullToRefreshView.OnFooterRefreshListener,
		PullToRefreshView.OnHeaderRefreshListener {

	private ListView mListView;
	private ArrayList<DisInfo> mDiscussInfos = new ArrayList<DisInfo>();
	private WPMsgListAdapter mAdapter;
	private Context mContext;
	private PullToRefreshView mPullToRefreshView;
	// Page size, passed as a string in every list request.
	private String size = "8";
	// True while the outstanding request is a full reload; the handler then clears the list and
	// caches the reply before merging.
	private boolean flag = false;
	private ScrollView mScrollView = null;
	private SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
			Locale.getDefault());
	// Only the first successful non-empty reply scrolls to the bottom; later pulls keep the user's
	// scroll position.
	private boolean isFocusDown = true;
	public AlertDialog mLoadingDialog;
	private String mID;

	private String mDisName;

	// The dialog is shown before its content is set, and its dim amount is set to 0 so the screen
	// behind it is not darkened.
	public static AlertDialog ShowDialog(Context mContext) {
		AlertDialog mDialog = new AlertDialog.Builder(mContext,
				AlertDialog.THEME_HOLO_LIGHT).create();
		mDialog.show();
		mDialog.getWindow().setDimAmount(0f);
		mDialog.setContentView(R.layout.task_load_popupwindow);

		return mDialog;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.kcool_layout_activity_public_cooperation_list);
		mContext = this;
		initView();
	}

	// The adapter must exist before initData runs, because initData notifies it. mScrollView is
	// looked up after initData, which works because moveFocusToBottom only posts its scroll to the
	// handler, so the scroll runs after this method returns.
	private void initView() {
		Intent data = getIntent();
		if (data != null) {
			this.mID = data.getStringExtra("data_tag_discuss_id");
			this.mDisName = data.getStringExtra("data_tag_discuss_name");
		}
		// Reads the name again without the null check above.
		this.mDisName = getIntent().getStringExtra("data_tag_discuss_name");
		this.mListView = ((ListView) findViewById(R.id.listview));
		this.mPullToRefreshView = ((PullToRefreshView) findViewById(R.id.main_pull_refresh_view));

		this.mAdapter = new WPMsgListAdapter(this, this.mDiscussInfos,
				this.mHandler, this.mID);
		this.mPullToRefreshView.setOnFooterRefreshListener(this);
		this.mPullToRefreshView.hideFooterView();
		this.mPullToRefreshView.setOnHeaderRefreshListener(this);
		this.mListView.setAdapter(this.mAdapter);

		setIsbtFunVisibility(4);
		setLeftBtnText(this.mDisName);
		initData();

		mScrollView = (ScrollView) findViewById(R.id.kcool_public_coopera_scroolview);
		// 通过OnTouchListener监听ScrollView的滑动情况
		mScrollView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View scroll_layout, MotionEvent event) {
				if (scroll_layout.getScrollY() == 0) {
					mPullToRefreshView.onTouchEvent(event);
				}
				return false;
			}
		});
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mLoadingDialog.dismiss();
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		view.onFooterRefreshComplete();
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// A header pull asks for the page before the first row rather than reloading everything.
		getMore();
	}

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			// A file reply only needs a redraw; the list data does not change.
			if (ReqKCoolEvent.REQ_GET_FILEBASE64_EVENT == msg.what) {
				if ((msg.obj != null)
						&& ((msg.obj instanceof RspGetFileBase64Event))) {
					RspGetFileBase64Event rsp = (RspGetFileBase64Event) msg.obj;
					if ((rsp != null) && (rsp.isValidResult())) {
						WPMsgListActivity.this.mAdapter.notifyDataSetChanged();
					}
				}
			} else if (ReqKCoolEvent.REQ_getCommPmDiscussionList_EVENT == msg.what) {
				// The loading dialog is dismissed for every list reply, whether it succeeded or
				// failed.
				WPMsgListActivity.this.mLoadingDialog.dismiss();
				if ((msg.obj != null)
						&& ((msg.obj instanceof RspGetCommPmDiscussionListEvent))) {
					boolean isError = true;

					RspGetCommPmDiscussionListEvent rspGetDisListEvent = (RspGetCommPmDiscussionListEvent) msg.obj;
					if ((rspGetDisListEvent != null)
							&& (rspGetDisListEvent.isValidResult())) {
						ArrayList<DisInfo> infos = rspGetDisListEvent
								.getDisInfoList();
						if ((infos != null) && (infos.size() > 0)) {
							// Only full reloads replace the list and save the raw reply XML to the
							// cache, under the key "<userId>_<discussionId>" (user 12 and
							// discussion a7 give "12_a7"). initData reads the same key.
							if (WPMsgListActivity.this.flag) {
								WPMsgListActivity.this.mDiscussInfos.clear();
								CacheDataUtil
										.saveCacheRspCoolEvent(
												WPMsgListActivity.this.mContext,
												Global.savedpubliccooperation,
												String.valueOf(Global
														.getGlobal(
																WPMsgListActivity.this.mContext)
														.getUserId())
														+ "_"
														+ WPMsgListActivity.this.mID,
												rspGetDisListEvent.getmXml());
							}
							// Drops incoming rows whose id is already shown; after a full reload
							// the list is already empty, so nothing is dropped.
							WPMsgListActivity.this.removeCommDisInfo(infos);
							WPMsgListActivity.this.mDiscussInfos.addAll(infos);

							if (WPMsgListActivity.this.isFocusDown) {
								WPMsgListActivity.this.isFocusDown = false;
								WPMsgListActivity.this.moveFocusToBottom();
							}
							WPMsgListActivity.this.mAdapter
									.notifyDataSetChanged();
						} else {
							// An empty valid reply still counts as success, so the header shows an
							// update time rather than the error text.
							Toast.makeText(WPMsgListActivity.this.mContext,
									"没有相关数据", Toast.LENGTH_LONG).show();
						}
						isError = false;
					} else {
						// When a full reload fails, the cached rows initData showed stay; no
						// request is sent again.
						Toast.makeText(
								WPMsgListActivity.this.mContext,
								WPMsgListActivity.this.mContext.getResources()
										.getString(R.string.kcool_get_data_error),
								Toast.LENGTH_SHORT).show();
					}
					// Both branches end the header and footer; only the header text differs,
					// either the error string or the current time in the sf format.
					if (WPMsgListActivity.this.mPullToRefreshView != null) {
						if (isError) {
							WPMsgListActivity.this.mPullToRefreshView
									.onHeaderRefreshComplete(WPMsgListActivity.this.mContext
											.getResources()
											.getString(
													R.string.kcool_get_data_error));
							WPMsgListActivity.this.mPullToRefreshView
									.onHeaderRefreshComplete();
							WPMsgListActivity.this.mPullToRefreshView
									.onFooterRefreshComplete();
						} else {
							String latestTime = WPMsgListActivity.this.sf
									.format(Calendar.getInstance().getTime());
							WPMsgListActivity.this.mPullToRefreshView
									.onHeaderRefreshComplete("最近更新:"
											+ latestTime);
							WPMsgListActivity.this.mPullToRefreshView
									.onHeaderRefreshComplete();
							WPMsgListActivity.this.mPullToRefreshView
									.onFooterRefreshComplete();
						}
					}
				}
			}
		};
	};

	// Cached rows, if any, are shown at once and the request runs with the dialog hidden. With no
	// usable cache the dialog stays up until the reply arrives.
	private void initData() {

		RspGetCommPmDiscussionListEvent rsp = (RspGetCommPmDiscussionListEvent) CacheDataUtil
				.getCacheRspCoolEvent(this.mContext, Global.savedpubliccooperation,
						String.valueOf(Global.getGlobal(this.mContext)
								.getUserId())
								+ "_" + this.mID,
						new RspGetCommPmDiscussionListEvent());
		if (rsp.isValidResult()) {
			ArrayList<DisInfo> infos = rsp.getDisInfoList();
			if ((infos != null) && (infos.size() > 0)) {
				if (this.mDiscussInfos != null)
					this.mDiscussInfos.clear();
				else {
					this.mDiscussInfos = new ArrayList<DisInfo>();
				}
				this.mDiscussInfos.addAll(infos);
				startRefresh(true);
			} else {
				startRefresh(false);
			}
			this.mAdapter.notifyDataSetChanged();
			moveFocusToBottom();
		} else {
			startRefresh(false);
		}
	}

	// Posted to the handler so the scroll runs after the pending layout of the new rows, not
	// before it.
	private final void moveFocusToBottom() {
		this.mHandler.post(new Runnable() {
			@Override
			public void run() {
				WPMsgListActivity.this.mScrollView.fullScroll(130);
			}
		});
	}

	// The dialog is always created or shown first and then dismissed if requested, so
	// mLoadingDialog is non-null after this call. getMore and the handler rely on that. An empty
	// date in the request asks for the latest page.
	public void startRefresh(boolean hideLoadingDialog) {
		if (this.mLoadingDialog == null) {
			this.mLoadingDialog = ShowDialog(this);
		} else {
			this.mLoadingDialog.show();
		}
		if (hideLoadingDialog) {
			this.mLoadingDialog.dismiss();
		}
		if (!ActivityUtil.isNetworkAvailable(this.mContext)) {
			this.mLoadingDialog.dismiss();

			this.mPullToRefreshView
					.onHeaderRefreshComplete(this.mContext.getResources()
							.getString(R.string.kcool_get_data_error));
			this.mPullToRefreshView.onHeaderRefreshComplete();
			this.mPullToRefreshView.onFooterRefreshComplete();

			Toast.makeText(this.mContext, "网络异常，请检查网络", Toast.LENGTH_LONG).show();
		} else {
			this.flag = true;
			ReqGetCommPmDiscussionListEvent reqEvt = new ReqGetCommPmDiscussionListEvent(
					this.mID, "", this.size);
			HttpThread httpThread = new HttpThread(this.mHandler, reqEvt,
					this.mContext);
			httpThread.start();
		}
	}

	public void getMore() {
		// Without a network, the header and footer are ended at once so the pull indicator does
		// not spin forever.
		if (!ActivityUtil.isNetworkAvailable(this.mContext)) {
			this.mLoadingDialog.dismiss();

			this.mPullToRefreshView
					.onHeaderRefreshComplete(this.mContext.getResources()
							.getString(R.string.kcool_get_data_error));
			this.mPullToRefreshView.onHeaderRefreshComplete();
			this.mPullToRefreshView.onFooterRefreshComplete();

			Toast.makeText(this.mContext, "网络异常，请检查网络", Toast.LENGTH_LONG).show();
		} else {
			// With no rows there is no date to anchor on, so the pull just ends.
			if ((this.mDiscussInfos == null) || (this.mDiscussInfos.size() <= 0)) {
				this.mPullToRefreshView.onHeaderRefreshComplete();
				return;
			}
			this.flag = false;
			// The adapter sorts the list in ascending date order, so index 0 holds the earliest
			// loaded row, and its date anchors the request.
			DisInfo disInfo = this.mDiscussInfos.get(0);
			ReqGetCommPmDiscussionListEvent reqEvt = new ReqGetCommPmDiscussionListEvent(
					this.mID, disInfo.mCreatedDate, this.size);
			HttpThread httpThread = new HttpThread(this.mHandler, reqEvt,
					this.mContext);
			httpThread.start();
		}
	}

	// Changes the given list in place, removing each incoming row whose mID matches a row already
	// shown. For example, incoming ids [5, 6] against shown ids [4, 5] leave [6]. It compares
	// every pair, so the cost is incoming count × shown count.
	private void removeCommDisInfo(ArrayList<DisInfo> disInfos) {
		for (Iterator<DisInfo> iterator = disInfos.iterator(); iterator.hasNext();) {
			DisInfo d = iterator.next();
			Iterator<DisInfo> existingIterator = this.mDiscussInfos.iterator();
			while (existingIterator.hasNext()) {
				DisInfo disInfo = existingIterator.next();
				if (disInfo.mID.equals(d.mID)) {
					iterator.remove();
					break;
				}
			}
		}
	}

}
