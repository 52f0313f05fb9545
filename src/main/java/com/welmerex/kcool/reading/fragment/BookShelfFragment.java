/*
 * Shows the bookshelf index in a BookMainFragmentView, first from a copy cached in preferences and
 * then from a network request. initView fills the view from the cache and starts a request on an
 * HttpThread. The thread's reply comes back to mHandler, which stores a valid response as the new
 * cache, keyed by user id, and refreshes the view. The hasCatche flag, set by both paths, decides
 * whether the loading dialog and the network-error view appear, so cached content stays on screen
 * when a request fails.
 */
package com.welmerex.kcool.reading.fragment;

import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.welmerex.kcool.R;
import com.welmerex.kcool.activity.WMActivity;
import com.welmerex.kcool.http.HttpThread;
import com.welmerex.kcool.http.event.ReqFindEbookIndex;
import com.welmerex.kcool.http.event.ReqKCoolEvent;
import com.welmerex.kcool.http.event.RspFindEbookIndex;
import com.welmerex.kcool.listener.RefrshData;
import com.welmerex.kcool.reading.bookshelf.BookMainFragmentView;
import com.welmerex.kcool.util.ActivityUtil;
import com.welmerex.kcool.util.Global;
import com.welmerex.kcool.view.PullToRefreshView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class BookShelfFragment extends Fragment {
	private BookMainFragmentView mainFragmentView;
	/**
	 * True once a cached or freshly received index has been shown.
	 */
	private boolean hasCatche = false;
	private AlertDialog mLoadingDialog;
	/**
	 * Kept here so the value can be applied to the view whenever the view is filled, even if it is
	 * set before the view exists.
	 */
	private String showRedInfo = "0,0";

	public String getShowRedInfo() {
		return showRedInfo;
	}

	public void setShowRedInfo(String showRedInfo) {
		this.showRedInfo = showRedInfo;
		if (mainFragmentView != null) {
			mainFragmentView.setRedInfo(showRedInfo);
		}
	}

	/**
	 * Built with the no-argument constructor, so it handles messages on the looper of the thread
	 * that creates the fragment.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The reply can arrive after the fragment has been detached, when there is no activity
			// to use.
			if (getActivity() == null) {
				return;
			}
			if (mLoadingDialog != null && !getActivity().isFinishing()) {
				mLoadingDialog.dismiss();
			}
			// Undoes the hiding done by getMainInfo while the dialog was shown.
			mainFragmentView.setVisibility(View.VISIBLE);
			switch (msg.what) {
			case ReqKCoolEvent.REQ_ReqFindEbookIndex:
				if (msg.obj != null && msg.obj instanceof RspFindEbookIndex) {
					RspFindEbookIndex rsp = (RspFindEbookIndex) msg.obj;
					if (rsp != null && rsp.isValidResult()) {
						hasCatche = true;
						// The XML is stored under a key that includes the user id, so
						// loadLocalData shows it on the next start for the same user.
						ActivityUtil.setPreference(getActivity(), Global.findEbookIndex
								+ Global.getGlobal(getActivity()).getUserId(),
								rsp.getmXml());
						mainFragmentView.setData(rsp, getActivity());
						mainFragmentView.setRedInfo(showRedInfo);
						// The time of this successful refresh becomes the pull-to-refresh header
						// text.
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
											.getResources()
											.getString(R.string.kcool_custlist_load_error));
						}
					}
				} else {
					if (mainFragmentView.mPullToRefreshView != null) {
						mainFragmentView.mPullToRefreshView
								.onHeaderRefreshComplete(getActivity()
										.getResources()
										.getString(R.string.kcool_custlist_load_error));
					}
					showErrorDialog();
				}
				break;

			}
		}
	};
	private SimpleDateFormat sf;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.bookshelf_fragment, null);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initView(view);
	}

	private void initView(View view) {
		// Created before the first request is started, so the handler can always format the time.
		sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
		mainFragmentView = (BookMainFragmentView) view
				.findViewById(R.id.mainFragmentView);
		mainFragmentView.setNetErrorClick(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mainFragmentView.sc.requestFocus();// 不加这句话，控件会获取焦点
				mainFragmentView.setNetErrorVisibility(View.GONE);
				// With show and hasChache both true, getMainInfo skips the dialog branch and only
				// sends the request.
				getMainInfo(true, true);
			}
		});
		mainFragmentView.setRefrsh(new RefrshData() {
			@Override
			public void onHeaderRefresh(PullToRefreshView view) {
				mainFragmentView.sc.requestFocus();// 不加这句话，控件会获取焦点
				getMainInfo(false, true);
			}

			@Override
			public void onFooterRefresh(PullToRefreshView view) {
				view.onFooterRefreshComplete();
			}
		});
		// loadLocalData must run first, since it sets the hasCatche value passed to getMainInfo.
		loadLocalData();
		getMainInfo(false, hasCatche);
	}

	/**
	 * An empty or missing cache, or one that does not parse to a valid result, still calls setData
	 * with null and marks the fragment as having no cache only in the empty case.
	 */
	private void loadLocalData() {
		String xj_msgList = ActivityUtil.getPreference(
				getActivity(),
				Global.findEbookIndex + Global.getGlobal(getActivity()).getUserId(), "");
		if (!TextUtils.isEmpty(xj_msgList)) {
			hasCatche = true;
			RspFindEbookIndex rsp = new RspFindEbookIndex();
			rsp.parserResponse(xj_msgList);
			if (rsp != null && rsp.isValidResult()) {
				mainFragmentView.setData(rsp, getActivity());
				mainFragmentView.setRedInfo(showRedInfo);
			} else {
				mainFragmentView.setData(null, getActivity());
				mainFragmentView.setRedInfo(showRedInfo);
			}
		} else {
			hasCatche = false;
			mainFragmentView.setData(null, getActivity());
			mainFragmentView.setRedInfo(showRedInfo);
		}

	}

	@Override
	public void onResume() {
		super.onResume();
		// Guards against the view not having been created.
		if (mainFragmentView != null) {
			mainFragmentView.startTurning();
			mainFragmentView.sc.requestFocus();
		}
	}

	/**
	 * The dialog is shown and the view hidden only when show is true and hasChache is false; the
	 * request is sent in every case.
	 */
	private void getMainInfo(boolean show, boolean hasChache) {
		if (show && !hasChache) {
			mainFragmentView.setVisibility(View.GONE);
			// One dialog is created and then reused on later calls.
			if (mLoadingDialog == null) {
				mLoadingDialog = WMActivity.ShowDialog(getActivity());
			} else {
				mLoadingDialog.show();
			}
		}
		ReqFindEbookIndex mEvent = new ReqFindEbookIndex();
		HttpThread httpThread = new HttpThread(mHandler, mEvent, getActivity());
		httpThread.start();
	}

	public BookMainFragmentView getMainFragmentView() {
		return mainFragmentView;
	}

	/**
	 * The error view is shown only when nothing is cached, so cached content is left visible after
	 * a failed request.
	 */
	private void showErrorDialog() {
		if(!hasCatche){
			mainFragmentView.setNetErrorVisibility(View.VISIBLE);
		}
	}
}
