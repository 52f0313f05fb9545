/*
 * Shows a paged list of recently read books for the current user, first filling it from a cached
 * response and then asking the server for page 1. Requests run on an HttpThread that posts the
 * result to mHandler, which replaces the list on page 1 (and re-caches the raw data) or appends on
 * later pages, then ends both refresh indicators. Pull-down reloads from page 1, while pull-up
 * asks for the next page. Swiping a row shows a delete menu (view type 0) that removes local book
 * files after confirmation, or an open menu (view type 1) that opens the detail screen. A
 * "DOWNLOADCOMPLETE" broadcast receiver is registered in initView and unregistered in onDestroy,
 * and it redraws the list.
 */
package com.welmerex.kcool.reading.bookshelf;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.welmerex.kcool.R;
import com.welmerex.kcool.activity.MyBaseActivity2;
import com.welmerex.kcool.http.HttpThread;
import com.welmerex.kcool.http.event.ReqFindAllBooks;
import com.welmerex.kcool.http.event.ReqKCoolEvent;
import com.welmerex.kcool.http.event.RspFindAllBooks;
import com.welmerex.kcool.model.KnoInfo;
import com.welmerex.kcool.reading.util.PathUtil;
import com.welmerex.kcool.util.ActivityUtil;
import com.welmerex.kcool.util.CacheDataUtil;
import com.welmerex.kcool.util.Global;
import com.welmerex.kcool.view.swipelistview.SwipeMenu;
import com.welmerex.kcool.view.swipelistview.SwipeMenuCreator;
import com.welmerex.kcool.view.swipelistview.SwipeMenuItem;
import com.welmerex.kcool.view.swipelistview.SwipeMenuListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class RencentReadingRecordListActivity extends MyBaseActivity2 implements
		SwipeMenuListView.OnHeaderRefreshListener, SwipeMenuListView.OnFooterRefreshListener {
	private RencentReadingRecordAdapter mAdapter4;
	private SwipeMenuListView gridview;
	public AlertDialog mLoadingDialog;

	/**
	 * mHandler reads this to choose between replacing and appending, so it must hold the requested
	 * page before the request is sent.
	 */
	private int requestJINQIYUEDU = 1; // 请求页码

	/**
	 * Items asked for per page; it is sent as a string with every request.
	 */
	private int pageSize = 12;
	/**
	 * Sent as the request type and also appended to the cache key, so initData and mHandler read
	 * and write the same cache entry.
	 */
	private int type = 3;

	/**
	 * Backing list for the adapter, and row positions index into it. mHandler swaps in a new list
	 * object on page 1, which is why the adapter is handed the list again through setData.
	 */
	public List<KnoInfo> reLoadJINQIYUEDU = new ArrayList<KnoInfo>();
	public static final String REFRESH_READSTATE="REFRESH_READSTATE";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.kcool_layout_activity_read_record);
		initView();
	}
	
	private void initView() {
		// Registered once per instance here; onDestroy unregisters it, so initView must not run
		// twice.
		IntentFilter filter= new IntentFilter("DOWNLOADCOMPLETE");
		registerReceiver(mReceiver, filter);
		setIsbtFunVisibility(View.INVISIBLE);
		// Loading dialog that the network checks and every mHandler message dismiss.
		mLoadingDialog = ActivityUtil.ShowDialog(this);
		gridview = (SwipeMenuListView) findViewById(R.id.reading_record_lv);
		gridview.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, false));
		setLeftBtnText("近期阅读");
		mAdapter4 = new RencentReadingRecordAdapter(this, reLoadJINQIYUEDU);
		gridview.setOnFooterRefreshListener(this);
		gridview.setOnHeaderRefreshListener(this);
		gridview.setAdapter(mAdapter4);
		
		SwipeMenuCreator creator = new SwipeMenuCreator() {

			@Override
			public void create(SwipeMenu menu) {
				// The adapter's view type picks the menu: 0 gets a delete item and 1 gets an open
				// item. Any other type gets no items.
				switch (menu.getViewType()) {
				case 0:
					createMenu1(menu);
					break;
				case 1:
					createMenu2(menu);
					break;
				}
			}
		};
		// set creator
		gridview.setMenuCreator(creator);
        // listener item click event
		gridview.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
			@Override
			public void onMenuItemClick(int position, SwipeMenu menu,
					int index) {
				// Guards against swipes that arrive before any data is loaded.
				if(reLoadJINQIYUEDU == null || reLoadJINQIYUEDU.size() == 0)return;
				final KnoInfo item = reLoadJINQIYUEDU.get(position);
				switch (menu.getViewType()) {
				case 0:
					// delete
					deleteBook(item.METAID);
					break;
				case 1:
					openBook(item.mKnoId,item.METAID,item.mKnoTitle);
					break;
				}
			}
		});
		
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v,	int position, long id) {
				if(reLoadJINQIYUEDU == null || reLoadJINQIYUEDU.size() == 0)return;
				// The click position is shifted down by one before indexing the data, so position
				// 1 opens the first book.
				KnoInfo item = reLoadJINQIYUEDU.get(position-1);
				openBook(item.mKnoId,item.METAID,item.mKnoTitle);
			}
		});

		// Runs last, so the adapter and the refresh listeners exist before cached data is shown
		// and a request is sent.
		initData();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mReceiver);
	}

	@Override
	public void finish() {
		if (mLoadingDialog != null) {
			mLoadingDialog.dismiss();
		}
		super.finish();
	}
	
	/**
	 * Sends a request for the current page number. With no network it dismisses the dialog, shows
	 * a toast, stops both indicators and sends nothing.
	 */
	public void getMore() {
		if (!ActivityUtil.isNetworkAvailable(RencentReadingRecordListActivity.this)) {
			mLoadingDialog.dismiss();
			Toast.makeText(this, "网络异常，请检查网络", Toast.LENGTH_LONG).show();
			gridview.onHeaderRefreshComplete();
			gridview.onFooterRefreshComplete();
			return;
		}
		requestDataByType(requestJINQIYUEDU+"", type+"");
	}

	/**
	 * Arguments go to ReqFindAllBooks as strings, with two empty leading fields. For example, page
	 * 2 becomes ("", "", "3", "2", "12"). The response arrives later on mHandler.
	 */
	private void requestDataByType(String pageNum,String type){
		ReqFindAllBooks reqEvt = new ReqFindAllBooks("", "",type, pageNum+"", pageSize+"");
		HttpThread httpThread = new HttpThread(mHandler, reqEvt,
				RencentReadingRecordListActivity.this);
		httpThread.start();
	}
	
	/**
	 * Resets to page 1. hide=true dismisses the dialog at once, for use when cached books are
	 * already visible. Unlike getMore, it still sends the request after the network warning.
	 */
	public void startRefresh(boolean hide,int type) {
		requestJINQIYUEDU = 1;
		if(hide) mLoadingDialog.dismiss();
		if (!ActivityUtil
				.isNetworkAvailable(RencentReadingRecordListActivity.this)) {
			mLoadingDialog.dismiss();
			Toast.makeText(this, "网络异常，请检查网络", Toast.LENGTH_LONG).show();
			gridview.onHeaderRefreshComplete();
			gridview.onFooterRefreshComplete();
		}
		requestDataByType(requestJINQIYUEDU+"", type+"");
	}

	@Override
	public void OnFooterRefresh() {
		requestJINQIYUEDU += 1;
		getMore();
	}
	
	@Override
	public void OnHeaderRefresh() {
		// Pull-down reloads page 1 and does not dismiss the dialog first.
		startRefresh(false,type);

	}
	

	
	/**
	 * Created as a field, so results from the HttpThread are handled on the thread that built the
	 * activity. Every message dismisses the loading dialog first.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			mLoadingDialog.dismiss();
			switch (msg.what) {
			case ReqKCoolEvent.REQ_findAllBooks:
				// Anything other than a RspFindAllBooks counts as a failed request and shows the
				// error toast.
				if(null == msg.obj || !(msg.obj instanceof RspFindAllBooks)){
					gridview.onFooterRefreshComplete();
					gridview.onHeaderRefreshComplete();
					Toast.makeText(RencentReadingRecordListActivity.this, getResources()
							.getString(R.string.request_error), Toast.LENGTH_LONG)
							.show();
					return;
				}
				
				RspFindAllBooks rsp = (RspFindAllBooks) msg.obj;
				if (rsp != null && rsp.isValidResult()) {
					// Page 1 replaces the list and saves the raw return data under the
					// REQ_findAllBooks+type key for this user id, which is the entry initData
					// reads on the next launch.
					if (requestJINQIYUEDU == 1) {
						reLoadJINQIYUEDU = rsp.getAllBooks();
						CacheDataUtil.saveCacheRspCoolEvent(
								RencentReadingRecordListActivity.this, Global.REQ_findAllBooks+""+type, Global
										.getGlobal(
												RencentReadingRecordListActivity.this)
										.getUserId(), rsp.getReturnData());
					} else {
						// A later page with no book list ends the indicators and leaves the list
						// as it was.
						if(rsp.getAllBooks() == null){
							gridview.onFooterRefreshComplete();
							gridview.onHeaderRefreshComplete();
							return;
						}
						reLoadJINQIYUEDU.addAll(rsp.getAllBooks());
					}
					// setData is needed because page 1 assigned a new list object that the adapter
					// does not yet hold.
					mAdapter4.setData(reLoadJINQIYUEDU);
					mAdapter4.notifyDataSetChanged();
					
					gridview.onFooterRefreshComplete();
					gridview.onHeaderRefreshComplete();

				} else {
					gridview.onFooterRefreshComplete();
					gridview.onHeaderRefreshComplete();

					Toast.makeText(RencentReadingRecordListActivity.this, getResources()
							.getString(R.string.request_error), Toast.LENGTH_LONG)
							.show();
				}

				break;
			}
		}
	};

	/**
	 * Reads the cache entry written by mHandler. If it holds books, they are shown and a refresh
	 * starts with the dialog hidden. If it is empty or invalid, the refresh starts with the dialog
	 * showing. The server response replaces this data later through mHandler.
	 */
	private void initData() {
		RspFindAllBooks rsp = (RspFindAllBooks) CacheDataUtil
				.getCacheRspCoolEvent(RencentReadingRecordListActivity.this,
						Global.REQ_findAllBooks+""+type, Global.getGlobal(
								RencentReadingRecordListActivity.this)
								.getUserId(), new RspFindAllBooks());
		if (rsp.isValidResult()) {
			// The cast assumes the cached response holds its books in an ArrayList.
			ArrayList<KnoInfo> infos = (ArrayList<KnoInfo>) rsp.getAllBooks();
			if (infos != null && infos.size() > 0) {
				reLoadJINQIYUEDU.clear();
				reLoadJINQIYUEDU.addAll(infos);
				startRefresh(true, type);
			}else{
				startRefresh(false, type);
			}
			mAdapter4.setData(reLoadJINQIYUEDU);
			mAdapter4.notifyDataSetChanged();	
		}else{
			startRefresh(false, type);
		}
	}
	
	/**
	 * Only the confirm button deletes. The "返回" button just closes the dialog.
	 */
	private void deleteBook(final String bookId){
		AlertDialog.Builder dlg = new AlertDialog.Builder(RencentReadingRecordListActivity.this);
		dlg.setTitle("提示")
		.setMessage("确认删除图书？")
		.setPositiveButton("确定",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,int which) {
						//删除图书
						delBookFile(bookId);
					}
				}).setNegativeButton("返回", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				}).show();
	}
	
	/**
	 * The extra keys "KnoId", "metaId" and "title" are what BookDetailActivity receives.
	 */
	private void openBook(String bookid,String metaid,String title){
		Intent intent = new Intent(RencentReadingRecordListActivity.this,BookDetailActivity.class);
		intent.putExtra("KnoId", bookid);
		intent.putExtra("metaId", metaid);
		intent.putExtra("title", title);
		startActivity(intent);
	}

	private void delBookFile(String bookId) {
		// 删除书籍 .cebx、.cvx 文件及 .jpg 封面
		File cebxFile = PathUtil.bookDir(bookId,bookId+ ".cebx");
		File cvxFile = PathUtil.bookDir(bookId,bookId+ ".cvx");
		// File names come from bookId alone, so bookId "x" gives x.cebx, x.cvx and x.jpg under
		// PathUtil.bookDir(x, …).
		File coverFile = PathUtil.bookDir(bookId, bookId + ".jpg");
		if (cebxFile.exists()) {
			cebxFile.delete();
		}
		if (cvxFile.exists()) {
			cvxFile.delete();
		}
		if (coverFile.exists()) {
			coverFile.delete();
		}
		// The entry stays in reLoadJINQIYUEDU; the adapter is only told to redraw.
		if (mAdapter4 != null) {
			mAdapter4.notifyDataSetChanged();
		}
	}
	
	/**
	 * Red delete item, 65dp wide, with white 18-size title.
	 */
	private void createMenu1(SwipeMenu menu) {
		SwipeMenuItem deleteItem = new SwipeMenuItem(
				getApplicationContext());
		deleteItem.setBackground(new ColorDrawable(Color.RED));
		deleteItem.setWidth(ActivityUtil.dip2px(this, 65));
		deleteItem.setTitle("删除");
		deleteItem.setTitleSize(18);
		deleteItem.setTitleColor(Color.WHITE);
		menu.addMenuItem(deleteItem);
	}
	
	/**
	 * Orange open item, with the same size and text style as the delete item.
	 */
	private void createMenu2(SwipeMenu menu) {
		SwipeMenuItem deleteItem = new SwipeMenuItem(
				getApplicationContext());
		deleteItem.setBackground(new ColorDrawable(Color.parseColor("#f99d32")));
		deleteItem.setWidth(ActivityUtil.dip2px(this, 65));
		deleteItem.setTitle("打开");
		deleteItem.setTitleSize(18);
		deleteItem.setTitleColor(Color.WHITE);
		menu.addMenuItem(deleteItem);
	}

	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Only the "DOWNLOADCOMPLETE" action, the one the filter registers, is acted on. The
			// book id is read from the "bookmetaid" extra.
			if("DOWNLOADCOMPLETE".equals(action)){
				if(intent != null){
					String metaid = intent.getStringExtra("bookmetaid");
					refresh(metaid);
				}
			}
		}
	};
	
	/**
	 * Ignores an empty id or an empty list. Otherwise it redraws every row, because metaid is not
	 * used to find a single row.
	 */
	private void refresh(String metaid){
		if( TextUtils.isEmpty(metaid) )return;
		if(reLoadJINQIYUEDU == null || reLoadJINQIYUEDU.size() == 0) return;
		if(mAdapter4 != null){
			mAdapter4.notifyDataSetChanged();
		}
	}
}
