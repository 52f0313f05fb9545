/*
 * Home screen that shows index info and a paged comment list inside a pull-to-refresh scroll view.
 * On view creation it registers a broadcast receiver, renders the per-user cached index response
 * from preferences, then requests fresh data behind a loading dialog. Requests run on HttpThread
 * and report back through mHandler, which caches valid index responses, updates the views and
 * restores the scroll offsets kept in mx/my when isGoXy is set. Footer refresh increments pagNum
 * before requesting, and the handler rolls it back on failure or an empty page.
 */
package com.welmerex.kcool.fragment;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.Toast;

import com.welmerex.kcool.R;
import com.welmerex.kcool.activity.WMActivity;
import com.welmerex.kcool.http.HttpThread;
import com.welmerex.kcool.http.event.ReqFindCommentKnoList;
import com.welmerex.kcool.http.event.ReqFindMobileIndexInfo;
import com.welmerex.kcool.http.event.ReqKCoolEvent;
import com.welmerex.kcool.http.event.RspFindCommentKnoList;
import com.welmerex.kcool.http.event.RspFindMobileIndexInfo;
import com.welmerex.kcool.listener.CanScrollViewPager;
import com.welmerex.kcool.listener.RefrshData;
import com.welmerex.kcool.model.CommentInfo;
import com.welmerex.kcool.util.ActivityUtil;
import com.welmerex.kcool.util.Global;
import com.welmerex.kcool.view.CustomScrollView;
import com.welmerex.kcool.view.MainFragmentView;
import com.welmerex.kcool.view.PullToRefreshView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class MainFragment extends Fragment {

	private MainFragmentView mainFragmentView;
	private AlertDialog mLoadingDialog;
	/**
	 * Set as soon as a non-empty cached string exists, even if it fails to parse; while true,
	 * showErrorDialog keeps the net-error view hidden so cached content stays on screen.
	 */
	private boolean hasCatche = false;
	private SimpleDateFormat sf;
	/**
	 * Used as the size for both the index request and the comment-page requests.
	 */
	private static int pageSize = 10;
	/**
	 * Current comment page; reset to 1 by each index response that passes the type check.
	 */
	private int pagNum = 1;
	// 当前的x方向的位置，用于页面之间的切换的还原
	private int mx;
	// 当前的Y方向的位置
	private int my;

	// 设置是否可以滚动
	private CanScrollViewPager scrollViewPagerListener;

	/**
	 * True only after a push broadcast, so that refresh returns to the saved scroll position;
	 * manual refreshes clear it.
	 */
	private boolean isGoXy = false;

	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String mAction = intent.getAction();
			if ("MESSAGE_RECEIVED_ACTION".equals(intent.getAction())) {
				System.out
						.println("[Cooperation_MSG] 接收到推送下来的通知: " + intent.getAction());
				if (intent != null) {
					isGoXy = true;

					// Reloads without the loading dialog so the content stays visible.
					getMainInfo(false);
				}
			}
		}
	};

	public MainFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Inflating with a null parent means the root's XML layout params are not applied.
		View view = inflater.inflate(R.layout.kcool_layout_fragment_main, null);
		// Registers on the activity, so the fragment must already be attached; onDestroy
		// unregisters it.
		registerBoradcastReceiver();
		initView(view);
		return view;
	}

	private void registerBoradcastReceiver() {
		// 注册接收消息广播
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("MESSAGE_RECEIVED_ACTION");
		getActivity().registerReceiver(mBroadcastReceiver, myIntentFilter);
	}

	@Override
	public void onDestroy() {
		// Any exception from unregistering, for example when the receiver is not registered, is
		// swallowed so super.onDestroy still runs.
		try {
			if (mBroadcastReceiver != null)
				getActivity().unregisterReceiver(mBroadcastReceiver);
			;
		} catch (Exception e) {

		}
		super.onDestroy();
	}

	
	/**
	 * Scrolls back to the last recorded offsets, but only when asked and the scroll view exists.
	 */
	private void gotoXY(boolean isgotoxy) {

		if (mainFragmentView.sc != null && isgotoxy) {
			mainFragmentView.sc.scrollTo(mx, my);
		}

	}

	private void initView(View view) {

		sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
		mainFragmentView = (MainFragmentView) view
				.findViewById(R.id.mainFragmentView);

		mainFragmentView.sc
				.setScrollViewListener(new CustomScrollView.ScrollViewListener() {

					@Override
					public void onScrollChanged(ScrollView scrollView, int x,
							int y, int oldx, int oldy) {
						// Offsets are recorded on every scroll so a push-triggered reload can
						// restore them.
						mx = x;
						my = y;
					}
				});

		mainFragmentView.setNetErrorClick(new View.OnClickListener() {

			@Override
			public void onClick(View clickedView) {
				mainFragmentView.setNetErrorVisibility(View.GONE);
				isGoXy = false;
				getMainInfo(true);
			}
		});

		mainFragmentView.setRefrsh(new RefrshData() {

			@Override
			public void onHeaderRefresh(PullToRefreshView view) {
				isGoXy = false;
				getMainInfo(false);
			}

			@Override
			public void onFooterRefresh(PullToRefreshView view) {
				pagNum++;
				requestCommentKnoList(pagNum);
			}
		});

		// The cached render runs first; getMainInfo(true) then hides the view behind the dialog
		// until the handler shows it again.
		loadLocalData();

		getMainInfo(true);

	}

	

	private void loadLocalData() {
		// The key is the index cache key followed by the current user id, so each user has a
		// separate copy; the "" default means no cache.
		String xjMsgList = ActivityUtil.getPreference(getActivity(),
				Global.findMobileIndexInfo
						+ Global.getGlobal(getActivity()).getUserId(), "");

		if (!TextUtils.isEmpty(xjMsgList)) {
			hasCatche = true;
			RspFindMobileIndexInfo rsp = new RspFindMobileIndexInfo();
			rsp.parserResponse(xjMsgList);
			// A cached string that does not parse to a valid result renders the view with null
			// data.
			if (rsp != null && rsp.isValidResult()) {
				mainFragmentView.setData(rsp, getActivity(), false);
			} else {
				mainFragmentView.setData(null, getActivity(), false);
			}
		} else {
			hasCatche = false;

			mainFragmentView.setData(null, getActivity(), false);
		}
	}

	//请求主页留言数据
	private void requestCommentKnoList(int pageNum) {

		// Page number and size go out as strings, e.g. page 2 with size 10 sends "2" and "10".
		ReqFindCommentKnoList mEvent = new ReqFindCommentKnoList(pageNum + "",
				pageSize + "");
		HttpThread httpThread = new HttpThread(mHandler, mEvent, getActivity());
		httpThread.start();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	// 当前Fragment是否可见
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Null checks are needed because the hint can arrive before onCreateView has created the
		// view.
		if (isVisibleToUser) {
			if (mainFragmentView != null) {
				mainFragmentView.startTurning();
			}

		} else {
			if (mainFragmentView != null) {
				mainFragmentView.stopTurning();
			}
		}

	}

	/**
	 * Receives every HttpThread result; msg.what selects the request type, and msg.obj is the
	 * parsed response or null on failure.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			// Results that arrive after the fragment is detached or while the activity is finishing
			// are dropped.
			if (getActivity() == null || getActivity().isFinishing()) {
				return;
			}

			// The dialog is dismissed for every response type, including comment pages.
			if (mLoadingDialog != null && !getActivity().isFinishing()) {
				mLoadingDialog.dismiss();
			}
			// Undoes the hiding done by getMainInfo(true) for every response.
			mainFragmentView.setVisibility(View.VISIBLE);
			switch (msg.what) {
			case ReqKCoolEvent.REQ_findMobileIndexInfo:
				// 查询主页，首页信息
				if (msg.obj == null || !(msg.obj instanceof RspFindMobileIndexInfo)) {
					if (mainFragmentView.mPullToRefreshView != null) {
						mainFragmentView.mPullToRefreshView
								.onHeaderRefreshComplete(getActivity()
										.getResources().getString(
												R.string.kcool_custlist_load_error));
					}
					showErrorDialog();
					return;
				}
				pagNum = 1;
				RspFindMobileIndexInfo rsp = (RspFindMobileIndexInfo) msg.obj;
				if (rsp != null && rsp.isValidResult()) {
					// Writes the raw response to the same per-user key that loadLocalData reads,
					// replacing the previous copy.
					hasCatche = true;
					// 将首页数据缓存到本地
					ActivityUtil.setPreference(
							getActivity(),
							Global.findMobileIndexInfo
									+ Global.getGlobal(getActivity())
											.getUserId(),
							rsp.getmXml());

					mainFragmentView.setData(rsp, getActivity(), false);
					// Restores the saved offsets only when isGoXy was set by a push broadcast.
					gotoXY(isGoXy);

					// 下拉列表提示最近更新时间
					String latestTime = sf.format(Calendar.getInstance()
							.getTime());
					mainFragmentView.mPullToRefreshView
							.onHeaderRefreshComplete("最近更新:" + latestTime);

					mainFragmentView.sc.setVisibility(View.VISIBLE);

					mainFragmentView.setNetErrorVisibility(View.GONE);
				} else {
					showErrorDialog();

					if (mainFragmentView.mPullToRefreshView != null) {
						mainFragmentView.mPullToRefreshView
								.onHeaderRefreshComplete(getActivity()
										.getResources().getString(
												R.string.kcool_custlist_load_error));
					}
				}

				break;
			// Every outcome in this case ends the footer refresh.
			case ReqKCoolEvent.REQ_findCommentKnoList:
				if (msg.obj == null
						|| !(msg.obj instanceof RspFindCommentKnoList)) {
					// Undoes the increment from onFooterRefresh, e.g. a failed page 2 sets pagNum
					// back to 1 so the next pull asks for page 2 again.
					pagNum--;

					Toast.makeText(getActivity(),
							getActivity().getString(R.string.request_error), Toast.LENGTH_LONG)
							.show();
				} else {
					RspFindCommentKnoList rspFindCommentKnoList = (RspFindCommentKnoList) msg.obj;

					if (rspFindCommentKnoList != null
							&& rspFindCommentKnoList.isValidResult()) {

						List<CommentInfo> listCommentInfo = rspFindCommentKnoList
								.getCOMMENTLIST();

						if (listCommentInfo != null
								&& listCommentInfo.size() != 0) {
							mainFragmentView.addCommentList(listCommentInfo);

							// Posted with a 50 ms delay, so the call on sc runs on a later pass
							// after the new comments have been added.
							mHandler.postDelayed(new Runnable() {

								@Override
								public void run() {
									mainFragmentView.sc.scroll(0, my + 150);
								}
							}, 50);

						} else {
							pagNum--;
							Toast.makeText(getActivity(), "暂无更多数据", Toast.LENGTH_LONG).show();
						}

					} else {
						// An invalid result rolls the page back without a toast.
						pagNum--;
					}
				}
				// 上拉加载结束
				mainFragmentView.getPullToRefreshView().onFooterRefreshComplete();
				break;
			default:
				break;
			}

		};
	};

	/**
	 * Fetches index info; with isShowLoading it first hides the content and shows the loading
	 * dialog.
	 */
	private void getMainInfo(boolean isShowLoading) {

		if (isShowLoading) {

			mainFragmentView.setVisibility(View.GONE);

			// The dialog is created once and reused on later calls.
			if (mLoadingDialog == null) {
				mLoadingDialog = WMActivity.ShowDialog(getActivity());
			} else {
				mLoadingDialog.show();
			}

		}

		ReqFindMobileIndexInfo mEvent = new ReqFindMobileIndexInfo(pageSize
				+ "");

		HttpThread httpThread = new HttpThread(mHandler, mEvent, getActivity());
		httpThread.start();
	}

	public void setCanScrollViewPager(
			CanScrollViewPager scrollViewPagerListener) {
		this.scrollViewPagerListener = scrollViewPagerListener;
	}
	
	
	
	public MainFragmentView getMainFragmentView() {
		return mainFragmentView;
	}

	/**
	 * Shows the net-error view only when no cached data exists; otherwise the cached content stays
	 * as it is.
	 */
	private void showErrorDialog() {
		if (!hasCatche) {
			mainFragmentView.setNetErrorVisibility(View.VISIBLE);
		}
	}

}
