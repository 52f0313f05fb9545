/*
 * Shows one of three paged book lists in a pull-to-refresh list backed by
 * BookStore_Grid_data_adapter_new, chosen by the integer "type" extra (1, 2 or 3). On creation,
 * initData first shows the list cached for this type and user, then startRefresh requests page 1.
 * Pulling the header restarts at page 1, and pulling the footer advances that type's page counter
 * and calls getMore. Each request runs on an HttpThread given mHandler, which replaces the list on
 * page 1 (and re-caches the raw reply), appends on later pages and rolls the counter back on
 * failure. Only the current type's fields are used, and the other two adapters stay null.
 */
package com.welmerex.kcool.reading.bookshelf;

import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import com.welmerex.kcool.R;
import com.welmerex.kcool.activity.MyBaseActivity2;
import com.welmerex.kcool.fragment.ICallListener;
import com.welmerex.kcool.http.HttpThread;
import com.welmerex.kcool.http.event.ReqFindAllBooks;
import com.welmerex.kcool.http.event.ReqKCoolEvent;
import com.welmerex.kcool.http.event.RspFindAllBooks;
import com.welmerex.kcool.model.KnoInfo;
import com.welmerex.kcool.util.ActivityUtil;
import com.welmerex.kcool.util.CacheDataUtil;
import com.welmerex.kcool.util.Global;
import com.welmerex.kcool.view.CTRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.util.ArrayList;
import java.util.List;

public class BookStoreMoreInfoListActivity extends MyBaseActivity2 implements
		CTRefreshListView.OnHeaderRefreshListener,
		CTRefreshListView.OnFooterRefreshListener {
	public static final String REFRESH_READSTATE = "REFRESH_READSTATE";
	private CTRefreshListView gridview;
	private BookStore_Grid_data_adapter_new mAdapter1;
	private BookStore_Grid_data_adapter_new mAdapter2;
	private BookStore_Grid_data_adapter_new mAdapter4;
	private ICallListener mListener;
	public AlertDialog mLoadingDialog;
	private int type;
	private int mPosition = -1;
	/**
	 * Next page to request for each type, 1-based: startRefresh resets all three to 1,
	 * OnFooterRefresh raises the current one, and rollBackPage never takes it below 1.
	 */
	private int requestHAOSHUCHANGXIAN = 1;// 分页请求的页数
	private int requestHAOSHUTUIJIAN = 1;
	private int requestJINQIYUEDU = 1;
	private int pageSize = 12;// 分页请求的size
	/**
	 * Rows for each type. On page 1 the handler replaces the reference with the reply's list, on
	 * later pages it appends, and it then hands the list to the adapter through setData.
	 */
	private List<KnoInfo> reLoadHAOSHUCHANGXIAN = new ArrayList<KnoInfo>();
	public List<KnoInfo> reLoadHAOSHUTUIJIAN = new ArrayList<KnoInfo>();
	public List<KnoInfo> reLoadJINQIYUEDU = new ArrayList<KnoInfo>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.kcool_layout_activity_public_cooperation);
		initView();
	}

	private void initView() {
		// getExtras() is null when the activity was started without extras, and a missing key
		// reads as 0. Any type other than 1, 2 or 3 attaches no adapter and no refresh listeners.
		type = getIntent().getExtras().getInt("type");
		setIsbtFunVisibility(View.INVISIBLE);
		// The dialog is dismissed by mHandler on every reply, by the no-network branches and by
		// finish.
		mLoadingDialog = ActivityUtil.ShowDialog(this);
		gridview = (CTRefreshListView) findViewById(R.id.gridview);
		// With these flags image loading pauses while the user drags the list but not during a
		// fling.
		gridview.setOnScrollListener(new PauseOnScrollListener(ImageLoader
				.getInstance(), true, false));
		switch (type) {
		case 1:
			setLeftBtnText("好书尝鲜");
			mAdapter1 = new BookStore_Grid_data_adapter_new(this,
					reLoadHAOSHUCHANGXIAN);
			gridview.setOnFooterRefreshListener(this);
			gridview.setOnHeaderRefreshListener(this);
			gridview.setAdapter(mAdapter1);
			break;
		case 2:
			setLeftBtnText("好书推荐");
			mAdapter2 = new BookStore_Grid_data_adapter_new(this,
					reLoadHAOSHUTUIJIAN);
			gridview.setOnFooterRefreshListener(this);
			gridview.setOnHeaderRefreshListener(this);
			gridview.setAdapter(mAdapter2);
			break;
		case 3:
			setLeftBtnText("近期阅读");
			mAdapter4 = new BookStore_Grid_data_adapter_new(this,
					reLoadJINQIYUEDU);
			gridview.setOnFooterRefreshListener(this);
			gridview.setOnHeaderRefreshListener(this);
			gridview.setAdapter(mAdapter4);
			break;
		}
		// Must run after the adapter exists, because initData calls setData and
		// notifyDataSetChanged on it.
		initData();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void finish() {
		// The null check covers finish being called before initView has created the dialog.
		if (mLoadingDialog != null)
			mLoadingDialog.dismiss();
		super.finish();
	}

	/**
	 * Requests the page that OnFooterRefresh has already advanced to. With no network it stops
	 * both indicators and rolls the counter back, so the next footer pull asks for the same page
	 * again.
	 */
	public void getMore() {

		// 判断网络异常
		if (!ActivityUtil.isNetworkAvailable(this)) {
			mLoadingDialog.dismiss();
			Toast.makeText(BookStoreMoreInfoListActivity.this, "网络异常，请检查网络",
					Toast.LENGTH_LONG).show();
			gridview.onHeaderRefreshComplete();
			gridview.onFooterRefreshComplete();
			rollBackPage();
		} else {

			switch (type) {

			case 1:
				requestDataByType(requestHAOSHUCHANGXIAN + "", type + "");
				break;
			case 2:
				requestDataByType(requestHAOSHUTUIJIAN + "", type + "");
				break;
			case 3:
				requestDataByType(requestJINQIYUEDU + "", type + "");
				break;
			}

		}
	}

	/**
	 * Undoes a footer advance after a failed load. For example, page 2 is raised to 3, the request
	 * fails, and the counter returns to 2. At page 1 nothing changes.
	 */
	private void rollBackPage() {
		switch (type) {
		case 1:
			if (requestHAOSHUCHANGXIAN > 1)
				requestHAOSHUCHANGXIAN--;
			break;
		case 2:
			if (requestHAOSHUTUIJIAN > 1)
				requestHAOSHUTUIJIAN--;
			break;
		case 3:
			if (requestJINQIYUEDU > 1)
				requestJINQIYUEDU--;
			break;
		}
	}

	/**
	 * Sends two empty leading fields, then the list type, the page number and pageSize as strings,
	 * so each request asks for 12 books of one page.
	 */
	private void requestDataByType(String pageNum, String type) {
		ReqFindAllBooks reqEvt = new ReqFindAllBooks("", "", type, pageNum
				+ "", pageSize + "");
		HttpThread httpThread = new HttpThread(mHandler, reqEvt,
				BookStoreMoreInfoListActivity.this);
		httpThread.start();
	}

	/**
	 * Resets all three page counters, not only the current type's, then requests page 1 of the
	 * given type. initData passes true when cached rows are already on screen, so the blocking
	 * dialog closes while fresh data loads.
	 */
	public void startRefresh(boolean hideLoadingDialog, int type) {
		requestHAOSHUCHANGXIAN = 1;
		requestHAOSHUTUIJIAN = 1;
		requestJINQIYUEDU = 1;
		if (hideLoadingDialog) {
			mLoadingDialog.dismiss();
		}
		// 判断网络异常
		if (!ActivityUtil.isNetworkAvailable(this)) {
			mLoadingDialog.dismiss();
			Toast.makeText(BookStoreMoreInfoListActivity.this, "网络异常，请检查网络",
					Toast.LENGTH_LONG).show();
			gridview.onHeaderRefreshComplete();
			gridview.onFooterRefreshComplete();
		}
		switch (type) {

		case 1:
			requestDataByType(requestHAOSHUCHANGXIAN + "", type + "");
			break;
		case 2:
			requestDataByType(requestHAOSHUTUIJIAN + "", type + "");
			break;
		case 3:
			requestDataByType(requestJINQIYUEDU + "", type + "");
			break;
		}
	}

	/**
	 * The counter is raised before the request so the handler sees a value above 1 and appends
	 * instead of replacing. After page 1, the first pull asks for page 2.
	 */
	@Override
	public void OnFooterRefresh() {
		switch (type) {

		case 1:
			requestHAOSHUCHANGXIAN++;
			break;
		case 2:
			requestHAOSHUTUIJIAN++;
			break;
		case 3:
			requestJINQIYUEDU++;
			break;
		}
		getMore();
	}

	@Override
	public void OnHeaderRefresh() {
		startRefresh(false, type);
	}

	/**
	 * Built as a field initializer on the main thread, so handleMessage runs there and may touch
	 * views. Every message first dismisses the loading dialog.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			mLoadingDialog.dismiss();
			switch (msg.what) {
			// response of the find-all-books request
			case ReqKCoolEvent.REQ_findAllBooks:
				// A missing or wrong-typed reply counts as failure. The counter is rolled back so
				// a retry asks for the same page.
				if (msg.obj == null || !(msg.obj instanceof RspFindAllBooks)) {
					rollBackPage();
					gridview.onFooterRefreshComplete();
					gridview.onHeaderRefreshComplete();
					Toast.makeText(BookStoreMoreInfoListActivity.this,
							getResources().getString(R.string.request_error),
							Toast.LENGTH_LONG).show();
				} else {
					RspFindAllBooks rsp = (RspFindAllBooks) msg.obj;
					if (rsp == null || !rsp.isValidResult()) {
						rollBackPage();
						gridview.onFooterRefreshComplete();
						gridview.onHeaderRefreshComplete();
						Toast.makeText(BookStoreMoreInfoListActivity.this,
								getResources().getString(R.string.request_error),
								Toast.LENGTH_LONG).show();
					} else {

						switch (type) {

						case 1:
							// Page 1 replaces the whole list and stores the raw return data under
							// the key that initData reads next time: Global.REQ_findAllBooks
							// followed by the type, plus the user id.
							if (requestHAOSHUCHANGXIAN == 1) {
								reLoadHAOSHUCHANGXIAN = rsp.getAllBooks();
								CacheDataUtil.saveCacheRspCoolEvent(
										BookStoreMoreInfoListActivity.this,
										Global.REQ_findAllBooks + "" + type,
										Global.getGlobal(
												BookStoreMoreInfoListActivity.this).getUserId(),
										rsp.getReturnData());
							} else {
								// A later page with no book list ends the refresh without changing
								// the list or rolling back the counter, so the next footer pull
								// asks for the page after it.
								if (rsp.getAllBooks() == null) {
									gridview.onFooterRefreshComplete();
									gridview.onHeaderRefreshComplete();
									return;
								} else {
									reLoadHAOSHUCHANGXIAN.addAll(rsp
											.getAllBooks());
								}
							}
							// setData only swaps the reference, so notifyDataSetChanged is what
							// makes the list redraw.
							mAdapter1.setData(reLoadHAOSHUCHANGXIAN);
							mAdapter1.notifyDataSetChanged();
							break;
						case 2:
							if (requestHAOSHUTUIJIAN == 1) {
								reLoadHAOSHUTUIJIAN = rsp.getAllBooks();
								CacheDataUtil.saveCacheRspCoolEvent(
										BookStoreMoreInfoListActivity.this,
										Global.REQ_findAllBooks + "" + type,
										Global.getGlobal(
												BookStoreMoreInfoListActivity.this).getUserId(),
										rsp.getReturnData());
							} else {
								if (rsp.getAllBooks() == null) {
									gridview.onFooterRefreshComplete();
									gridview.onHeaderRefreshComplete();
									return;
								} else {
									reLoadHAOSHUTUIJIAN.addAll(rsp
											.getAllBooks());
								}
							}
							mAdapter2.setData(reLoadHAOSHUTUIJIAN);
							mAdapter2.notifyDataSetChanged();
							break;
						case 3:
							if (requestJINQIYUEDU == 1) {
								reLoadJINQIYUEDU = rsp.getAllBooks();
								CacheDataUtil
										.saveCacheRspCoolEvent(
												BookStoreMoreInfoListActivity.this,
												Global.REQ_findAllBooks + ""
														+ type,
												Global.getGlobal(
														BookStoreMoreInfoListActivity.this).getUserId(),
												rsp.getReturnData());
							} else {
								if (rsp.getAllBooks() == null) {
									gridview.onFooterRefreshComplete();
									gridview.onHeaderRefreshComplete();
									return;
								} else {
									reLoadJINQIYUEDU
											.addAll(rsp.getAllBooks());
								}
							}
							mAdapter4.setData(reLoadJINQIYUEDU);
							mAdapter4.notifyDataSetChanged();
							break;
						}
						// Reached only on success. Both indicators are stopped because the same
						// handler serves header and footer pulls.
						gridview.onFooterRefreshComplete();
						gridview.onHeaderRefreshComplete();
					}
				}
				break;
			}
		}
	};

	private void initData() {
		// Looks up the reply that mHandler cached for this type and user id.
		RspFindAllBooks rsp = (RspFindAllBooks) CacheDataUtil.getCacheRspCoolEvent(
				BookStoreMoreInfoListActivity.this,
				Global.REQ_findAllBooks + "" + type,
				Global.getGlobal(BookStoreMoreInfoListActivity.this).getUserId(),
				new RspFindAllBooks());
		switch (type) {

		case 1:
			if (!rsp.isValidResult()) {
				startRefresh(false, type);
			} else {
				// The cast requires getAllBooks to return an ArrayList or null; any other List
				// type throws ClassCastException.
				ArrayList<KnoInfo> infos = (ArrayList<KnoInfo>) rsp
						.getAllBooks();
				// An empty cache falls back to a refresh with the dialog still shown. Cached rows
				// are copied into the existing list and shown at once, and the dialog is hidden
				// while page 1 reloads.
				if (infos == null || infos.size() <= 0) {
					startRefresh(false, type);
				} else {
					reLoadHAOSHUCHANGXIAN.clear();
					reLoadHAOSHUCHANGXIAN.addAll(infos);
					startRefresh(true, type);
				}

				mAdapter1.setData(reLoadHAOSHUCHANGXIAN);
				mAdapter1.notifyDataSetChanged();
			}
			break;
		case 2:
			if (!rsp.isValidResult()) {
				startRefresh(false, type);
			} else {
				ArrayList<KnoInfo> infos = (ArrayList<KnoInfo>) rsp
						.getAllBooks();
				if (infos == null || infos.size() <= 0) {
					startRefresh(false, type);
				} else {
					reLoadHAOSHUTUIJIAN.clear();
					reLoadHAOSHUTUIJIAN.addAll(infos);
					startRefresh(true, type);
				}

				mAdapter2.setData(reLoadHAOSHUTUIJIAN);
				mAdapter2.notifyDataSetChanged();
			}
			break;
		case 3:
			if (!rsp.isValidResult()) {
				startRefresh(false, type);
			} else {
				ArrayList<KnoInfo> infos = (ArrayList<KnoInfo>) rsp
						.getAllBooks();
				if (infos == null || infos.size() <= 0) {
					startRefresh(false, type);
				} else {
					reLoadJINQIYUEDU.clear();
					reLoadJINQIYUEDU.addAll(infos);
					startRefresh(true, type);
				}

				mAdapter4.setData(reLoadJINQIYUEDU);
				mAdapter4.notifyDataSetChanged();
			}
			break;
		}

	}
}
