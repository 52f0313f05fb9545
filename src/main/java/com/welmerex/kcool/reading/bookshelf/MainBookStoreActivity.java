/*
 * Shows the e-book store screen inside BookMainFragmentView, first from the last server reply
 * cached in preferences and then from a fresh ReqFindEbookIndex request run on an HttpThread. The
 * reply comes back through mHandler on the main thread. mHandler hides any loading dialog and then
 * either caches the raw XML under a per-user key and redraws the view, or reports the failure.
 * hasCatche is shared by the cache load, the handler and showErrorDialog: once any data exists, a
 * failure keeps the old content instead of showing the network-error panel. Pulling the header
 * reloads silently, while tapping the error panel retries with a loading dialog.
 */
package com.welmerex.kcool.reading.bookshelf;

import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import com.welmerex.kcool.R;
import com.welmerex.kcool.activity.MyBaseActivity2;
import com.welmerex.kcool.activity.WMActivity;
import com.welmerex.kcool.http.HttpThread;
import com.welmerex.kcool.http.event.ReqFindEbookIndex;
import com.welmerex.kcool.http.event.ReqKCoolEvent;
import com.welmerex.kcool.http.event.RspFindEbookIndex;
import com.welmerex.kcool.listener.CanScrollViewPager;
import com.welmerex.kcool.listener.RefrshData;
import com.welmerex.kcool.util.ActivityUtil;
import com.welmerex.kcool.util.Global;
import com.welmerex.kcool.view.PullToRefreshView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * 电子书库界面
 * 
 */
public class MainBookStoreActivity extends MyBaseActivity2 {
	/**
	 * Becomes true once a non-empty cached reply exists or a valid fresh reply has been stored; it
	 * decides whether a failure shows the network-error panel.
	 */
	private boolean hasCatche = false;

	private BookMainFragmentView mainFragmentView;
	private static int pageSize = 12;
	private SimpleDateFormat sf;
	/** Loading对话框 */
	private AlertDialog mLoadingDialog;
	private CanScrollViewPager scrollViewPagerListener;
	/**
	 * Overwritten in onCreate by the launching intent's showRedInfo extra (null if that extra is
	 * missing) and handed to the view unchanged.
	 */
	private String showRedInfo = "0,0";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View view = LayoutInflater.from(this).inflate(
				R.layout.kcool_layout_fragment_bookstore_main, null);
		setContentView(view);
		// getExtras() is dereferenced directly, so the launching intent must carry an extras
		// bundle.
		showRedInfo = getIntent().getExtras().getString("showRedInfo");
		setLeftBtnText("电子书库");
		setIsbtFunVisibility(View.GONE);
		initView(view);
	}

	/**
	 * 初始化界面控件
	 */
	private void initView(View root) {
		// 定义一个SimpleDateFormat的实例
		sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
		mainFragmentView = (BookMainFragmentView) root
				.findViewById(R.id.mainFragmentView);
		mainFragmentView.setRedInfo(showRedInfo);
		// 添加net error监听
		mainFragmentView.setNetErrorClick(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A retry hides the error panel and reloads with a loading dialog, which also
				// hides the whole view until the reply arrives.
				mainFragmentView.sc.requestFocus();
				mainFragmentView.setNetErrorVisibility(View.GONE);
				getMainInfo(true);
			}
		});

		// 添加刷新监听
		mainFragmentView.setRefrsh(new RefrshData() {

			@Override
			public void onHeaderRefresh(PullToRefreshView view) {
				// A header pull reloads without a dialog; the handler then ends the refresh with
				// either the update time or the load-error text.
				mainFragmentView.sc.requestFocus();
				getMainInfo(false);
			}

			@Override
			public void onFooterRefresh(PullToRefreshView view) {
				// No further page is requested here, so a footer pull is ended at once.
				view.onFooterRefreshComplete();// 停止刷新
			}
		});

		// Cached data is drawn first so the screen is filled before the network reply, which
		// replaces it on success.
		loadLocalData();
		getMainInfo(false);
	}

	private void loadLocalData() {
		// The cache key joins Global.findEbookIndex with the user id, so each user reads only
		// their own cached reply. hasCatche turns true for any non-empty cached string, even one
		// that fails to parse; in that case the view is given null data.
		String xjMsgList = ActivityUtil.getPreference(this,
				Global.findEbookIndex + Global.getGlobal(this).getUserId(), "");
		if (!TextUtils.isEmpty(xjMsgList)) {
			hasCatche = true;
			RspFindEbookIndex rsp = new RspFindEbookIndex();
			rsp.parserResponse(xjMsgList);
			if ((rsp != null) && (rsp.isValidResult())) {
				// 从缓存字符串中解析并显示内容
				mainFragmentView.setData(rsp, this);
			} else {
				mainFragmentView.setData(null, this);
			}
		} else {
			hasCatche = false;
			mainFragmentView.setData(null, this);
		}

	}

	@Override
	public void onResume() {
		super.onResume();
		// Each time the activity returns to the foreground, startTurning is called on the view and
		// focus is requested on sc.
		if (mainFragmentView != null) {
			mainFragmentView.startTurning();
			mainFragmentView.sc.requestFocus();
		}
	}

	private void getMainInfo(boolean _showDialog) {
		// With _showDialog set, the view is hidden and a loading dialog is shown; it is created on
		// first use and reshown afterwards. The handler dismisses it and makes the view visible
		// again. Each call starts a new thread, so overlapping calls can each deliver a reply.
		if (_showDialog) {
			mainFragmentView.setVisibility(View.GONE);
			if (mLoadingDialog == null) {
				mLoadingDialog = WMActivity.ShowDialog(this);
			} else {
				mLoadingDialog.show();
			}
		}
		ReqFindEbookIndex mEvent = new ReqFindEbookIndex();
		HttpThread httpThread = new HttpThread(mHandler, mEvent, this);
		httpThread.start();
	}

	/**
	 * 处理返回结果的handler
	 */
	private Handler mHandler = new Handler()
					{
                        @Override
                        public void handleMessage(Message msg)
                        {
                            super.handleMessage(msg);
                            // Dismissal is skipped while the activity is finishing, so the dialog
                            // is not touched while its window is going away.
                            if (mLoadingDialog != null && !MainBookStoreActivity.this.isFinishing())
                            {
                                mLoadingDialog.dismiss();
                            }
                            mainFragmentView.setVisibility(View.VISIBLE);
                            switch (msg.what)
                            {
                                case ReqKCoolEvent.REQ_ReqFindEbookIndex:
                                    // A missing or wrongly typed result counts as a load failure:
                                    // the header refresh ends with the error text, and
                                    // showErrorDialog decides about the error panel.
                                    if (msg.obj == null
                                            || !(msg.obj instanceof RspFindEbookIndex))
                                    {
                                    	if (mainFragmentView.mPullToRefreshView != null)
                                        {
                                            mainFragmentView.mPullToRefreshView.onHeaderRefreshComplete(getResources().getString(R.string.kcool_custlist_load_error));
                                        }
                                    	showErrorDialog();
                                        break;
                                    }

                                    RspFindEbookIndex rsp = (RspFindEbookIndex) msg.obj;
                                    if (rsp == null || !rsp.isValidResult())
                                    {
                                        showErrorDialog();
                                        if (mainFragmentView.mPullToRefreshView != null)
                                        {
                                            mainFragmentView.mPullToRefreshView.onHeaderRefreshComplete(getResources().getString(R.string.kcool_custlist_load_error));
                                        }
                                    } else
                                    {
                                    	// hasCatche is set so that later failures leave this
                                    	// content on screen. The raw XML is stored so
                                    	// loadLocalData can parse the same reply on the next
                                    	// start.
                                    	hasCatche = true;
                                        // 缓存响应命令字符串
                                        ActivityUtil.setPreference(MainBookStoreActivity.this, Global.findEbookIndex
                                                + Global.getGlobal(MainBookStoreActivity.this).getUserId(), rsp.getmXml());

                                        // 更新并展示信息
                                        mainFragmentView.setData(rsp, MainBookStoreActivity.this);
                                        // The refresh header shows the local time of this
                                        // successful load in the sf pattern, year-month-day then
                                        // hours, minutes and seconds.
                                        String latestTime = sf.format(Calendar
                                                .getInstance().getTime());
                                        // 刷新最后更新时间
                                        mainFragmentView.mPullToRefreshView.onHeaderRefreshComplete("最近更新:" + latestTime);
                                        mainFragmentView.sc.setVisibility(View.VISIBLE);
                                        mainFragmentView.setNetErrorVisibility(View.GONE);
                                    }

                                    break;

                                default:
                                    break;
                            }

                        }
					};



	/**
	 * 监听ViewPager的滑动事件
	 * 
	 * @param listener
	 */
	public void setCanScrollViewPager(CanScrollViewPager listener) {
		scrollViewPagerListener = listener;
	}

	public BookMainFragmentView getMainFragmentView() {
		return mainFragmentView;
	}

	private void showErrorDialog() {
		// The network-error panel appears only when no data exists; otherwise the earlier content
		// stays, and only the header text reports the failure.
		if (!hasCatche) {
			// 显示错误信息
			mainFragmentView.setNetErrorVisibility(View.VISIBLE);
		}

	}

}
