/*
 * Shows one of four paged lists in a pull-to-refresh view, chosen by the integer "type" intent
 * extra, with a comment-entry row wired in only for type 3. initView picks the adapter and backing
 * list for that type, then initData shows any cached first page and calls startRefresh to fetch
 * page 1. A header pull resets the page counters through startRefresh, while a footer pull
 * advances the current type's counter and calls getMore. Each request runs on an HttpThread that
 * answers through mHandler, which replaces the list on page 1 (caching the raw reply per user),
 * appends on later pages, and steps the counter back through rollbackPage on failure.
 */
package com.welmerex.kcool.activity;

import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.welmerex.kcool.R;
import com.welmerex.kcool.adapter.Grid_data_adapter_new;
import com.welmerex.kcool.adapter.List_data_adapter;
import com.welmerex.kcool.fragment.ICallListener;
import com.welmerex.kcool.http.HttpThread;
import com.welmerex.kcool.http.event.ReqFindCommentKnoList;
import com.welmerex.kcool.http.event.ReqFindFriKnoList;
import com.welmerex.kcool.http.event.ReqFindRecommendKnoList;
import com.welmerex.kcool.http.event.ReqFindScanKnoList;
import com.welmerex.kcool.http.event.ReqKCoolEvent;
import com.welmerex.kcool.http.event.RspFindCommentKnoList;
import com.welmerex.kcool.http.event.RspFindFriKnoList;
import com.welmerex.kcool.http.event.RspFindRecommendKnoList;
import com.welmerex.kcool.http.event.RspFindScanKnoList;
import com.welmerex.kcool.model.CommentInfo;
import com.welmerex.kcool.model.KnoInfo;
import com.welmerex.kcool.util.ActivityUtil;
import com.welmerex.kcool.util.CacheDataUtil;
import com.welmerex.kcool.util.Global;
import com.welmerex.kcool.view.CTRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.util.ArrayList;

public class MainInfoListActivity extends MyBaseActivity2 implements
		CTRefreshListView.OnHeaderRefreshListener, CTRefreshListView.OnFooterRefreshListener {

	/**
	 * Values 1 to 4 select the list; any other value creates no adapter and sends no request.
	 */
	private int type;
	private CTRefreshListView gridview;
	private int mPosition = -1;
	public static final String REFRESH_READSTATE = "REFRESH_READSTATE";
	private List_data_adapter list_data_adapter;
	private Grid_data_adapter_new mAdapter1;
	private Grid_data_adapter_new mAdapter2;
	private Grid_data_adapter_new mAdapter4;
	/**
	 * One page counter per list type, each starting at 1. mHandler treats page 1 as a full replace
	 * and any higher page as an append.
	 */
	private int requestRECOMMENDLISTNum = 1;
	private int requestFRIKNOLISTNum = 1;
	private int requestCOMMENTLISTNum = 1;
	private int requestSCANKNOLISTNum = 1;
	/**
	 * Sent as a decimal string with every page request.
	 */
	private int pageSize = 12;
	/**
	 * Backing lists handed to the adapters. On page 1 mHandler swaps in a new list object, so it
	 * passes the list back to the adapter through setData after each reply.
	 */
	private ArrayList<KnoInfo> reLoadSCANKNOLIST = new ArrayList<KnoInfo>();
	private ArrayList<CommentInfo> reLoadCOMMENTLIST = new ArrayList<CommentInfo>();
	public ArrayList<KnoInfo> reLoadFRIKNOLIST = new ArrayList<KnoInfo>();
	public ArrayList<KnoInfo> reLoadRECOMMENDLIST = new ArrayList<KnoInfo>();
	public RelativeLayout commentLayout;
	private EditText commentEditText;
	private Button commentButton;
	private ICallListener mListener;
	public AlertDialog mLoadingDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.kcool_layout_activity_public_cooperation);
		initView();
	}

	private void initView() {
		// getExtras() must not be null here; an absent "type" key reads as 0, which matches no
		// case below.
		type = getIntent().getExtras().getInt("type");
		setIsbtFunVisibility(View.INVISIBLE);
		mLoadingDialog = ActivityUtil.ShowDialog(this);
		gridview = (CTRefreshListView) findViewById(R.id.gridview);
		commentLayout = (RelativeLayout) findViewById(R.id.kcool_vmchat_layout_sendmsg);
		commentEditText = (EditText) findViewById(R.id.kcool_vmchat_et_msg);
		commentButton = (Button) findViewById(R.id.kcool_vmchat_btn_send);
		gridview.setDivider(null);
		gridview.setDividerHeight(0);
		// Pauses image loading while the user drags the list but not during a fling, which keeps
		// scrolling smooth.
		gridview.setOnScrollListener(new PauseOnScrollListener(ImageLoader
				.getInstance(), true, false));
		switch (type) {
		case 1:
			setLeftBtnText("知识推荐");
			mAdapter1 = new Grid_data_adapter_new(this, reLoadRECOMMENDLIST);
			gridview.setOnFooterRefreshListener(this);
			gridview.setOnHeaderRefreshListener(this);
			gridview.setAdapter(mAdapter1);
			break;
		case 2:
			setLeftBtnText("我的好友正在看");
			mAdapter2 = new Grid_data_adapter_new(this, reLoadFRIKNOLIST);
			gridview.setOnFooterRefreshListener(this);
			gridview.setOnHeaderRefreshListener(this);
			gridview.setAdapter(mAdapter2);
			break;
		case 3:
			setLeftBtnText("评论");
			// The comment adapter also gets the list view and the send-message row, so it can
			// drive comment entry from within the list.
			list_data_adapter = new List_data_adapter(this, reLoadCOMMENTLIST,
					gridview);
			gridview.setOnFooterRefreshListener(this);
			gridview.setOnHeaderRefreshListener(this);
			list_data_adapter.setSendlayout(commentLayout, commentEditText,
					commentButton);
			list_data_adapter.setLayoutTouch();
			gridview.setAdapter(list_data_adapter);
			break;
		case 4:
			setLeftBtnText("最近浏览");
			mAdapter4 = new Grid_data_adapter_new(this, reLoadSCANKNOLIST);
			gridview.setOnFooterRefreshListener(this);
			gridview.setOnHeaderRefreshListener(this);
			gridview.setAdapter(mAdapter4);
			break;
		default:
			break;
		}
		// Must run after the switch, because initData calls setData on the adapter created there.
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

	public void finish() {
		// The loading dialog is dismissed before the window goes, so it does not outlive the
		// activity.
		if (mLoadingDialog != null) {
			mLoadingDialog.dismiss();
		}
		super.finish();
	}

	/**
	 * This loads whatever page OnFooterRefresh already advanced to. When offline, both refresh
	 * indicators are reset so the list leaves its loading state, and the advanced counter is
	 * stepped back.
	 */
	public void getMore() {
		if (!ActivityUtil.isNetworkAvailable(this)) {
			rollbackPage();
			mLoadingDialog.dismiss();
			Toast.makeText(this, "网络异常，请检查网络", Toast.LENGTH_LONG).show();
			gridview.onHeaderRefreshComplete();
			gridview.onFooterRefreshComplete();
		} else {
			switch (type) {
			case 1:
				requestRecommendKnoList(requestRECOMMENDLISTNum);
				break;
			case 2:
				requestFriKnoList(requestFRIKNOLISTNum);
				break;
			case 3:
				requestCommentKnoList(requestCOMMENTLISTNum);
				break;
			case 4:
				requestScanKnoList(requestSCANKNOLISTNum);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Page number and size go out as strings. The reply comes back on mHandler, tagged with
	 * REQ_findRecommendKnoList in msg.what.
	 */
	private void requestRecommendKnoList(int pageNum) {
		ReqFindRecommendKnoList mEvent = new ReqFindRecommendKnoList(
				pageNum + "", pageSize + "");
		HttpThread httpThread = new HttpThread(mHandler, mEvent, this);
		httpThread.start();
	}

	private void requestFriKnoList(int pageNum) {
		ReqFindFriKnoList mEvent = new ReqFindFriKnoList(pageNum + "", pageSize
				+ "");
		HttpThread httpThread = new HttpThread(mHandler, mEvent, this);
		httpThread.start();
	}

	private void requestScanKnoList(int pageNum) {
		ReqFindScanKnoList mEvent = new ReqFindScanKnoList(pageNum + "",
				pageSize + "");
		HttpThread httpThread = new HttpThread(mHandler, mEvent, this);
		httpThread.start();
	}

	private void requestCommentKnoList(int pageNum) {
		ReqFindCommentKnoList mEvent = new ReqFindCommentKnoList(pageNum + "",
				pageSize + "");
		HttpThread httpThread = new HttpThread(mHandler, mEvent, this);
		httpThread.start();
	}

	/**
	 * Resets all four counters to 1, so the next reply for this type replaces the list rather than
	 * appending. Pass true for hideLoadingDialog when cached content is already on screen.
	 */
	public void startRefresh(boolean hideLoadingDialog, int type) {
		requestRECOMMENDLISTNum = 1;
		requestFRIKNOLISTNum = 1;
		requestCOMMENTLISTNum = 1;
		requestSCANKNOLISTNum = 1;
		if (hideLoadingDialog) {
			mLoadingDialog.dismiss();
		}
		// When offline, the indicators are cleared and a toast is shown before the switch below
		// runs.
		if (!ActivityUtil.isNetworkAvailable(this)) {
			mLoadingDialog.dismiss();
			Toast.makeText(this, "网络异常，请检查网络", Toast.LENGTH_LONG).show();
			gridview.onHeaderRefreshComplete();
			gridview.onFooterRefreshComplete();
		}
		switch (type) {
		case 1:
			requestRecommendKnoList(requestRECOMMENDLISTNum);
			break;
		case 2:
			requestFriKnoList(requestFRIKNOLISTNum);
			break;
		case 3:
			requestCommentKnoList(requestCOMMENTLISTNum);
			break;
		case 4:
			requestScanKnoList(requestSCANKNOLISTNum);
			break;
		default:
			break;
		}
	}

	@Override
	public void OnFooterRefresh() {
		switch (type) {
		case 1:
			requestRECOMMENDLISTNum += 1;
			break;
		case 2:
			requestFRIKNOLISTNum += 1;
			break;
		case 3:
			requestCOMMENTLISTNum += 1;
			break;
		case 4:
			requestSCANKNOLISTNum += 1;
			break;
		default:
			break;
		}
		getMore();
	}

	@Override
	public void OnHeaderRefresh() {
		// Passes false, so the dialog is left as it is; mHandler dismisses it when any reply
		// arrives.
		startRefresh(false, type);
	}

	/**
	 * Steps the current type's page counter back after a failed load, never below 1.
	 */
	private void rollbackPage() {
		switch (type) {
		case 1:
			if (requestRECOMMENDLISTNum > 1) requestRECOMMENDLISTNum -= 1;
			break;
		case 2:
			if (requestFRIKNOLISTNum > 1) requestFRIKNOLISTNum -= 1;
			break;
		case 3:
			if (requestCOMMENTLISTNum > 1) requestCOMMENTLISTNum -= 1;
			break;
		case 4:
			if (requestSCANKNOLISTNum > 1) requestSCANKNOLISTNum -= 1;
			break;
		default:
			break;
		}
	}

	/**
	 * Built as a field during construction on the main thread, so handleMessage runs on the UI
	 * thread and may touch views and adapters directly. msg.what names the request and msg.obj
	 * carries its parsed reply.
	 */
	private Handler mHandler = new Handler() {

		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Dismissed first for every message, success or failure.
			mLoadingDialog.dismiss();
			switch (msg.what) {
			case ReqKCoolEvent.REQ_findRecommendKnoList:
				if (msg.obj != null && msg.obj instanceof RspFindRecommendKnoList) {
					RspFindRecommendKnoList rsp = (RspFindRecommendKnoList) msg.obj;
					if (rsp != null && rsp.isValidResult()) {
						// For page 1 the list is replaced and the raw reply is cached, keyed by
						// request constant and user id. That cache is what initData reads the next
						// time this screen opens.
						if (requestRECOMMENDLISTNum == 1) {
							reLoadRECOMMENDLIST = (ArrayList<KnoInfo>) rsp
									.getRECOMMENDLIST();
							CacheDataUtil.saveCacheRspCoolEvent(
									MainInfoListActivity.this,
									Global.REQ_findRecommendKnoList, Global
											.getGlobal(MainInfoListActivity.this)
											.getUserId(), rsp.getReturnData());
						} else {
							reLoadRECOMMENDLIST.addAll(rsp.getRECOMMENDLIST());
						}
						mAdapter1.setData(reLoadRECOMMENDLIST);
						mAdapter1.notifyDataSetChanged();
						// Both indicators are cleared whichever pull started the load, since the
						// handler does not track which one did.
						gridview.onFooterRefreshComplete();
						gridview.onHeaderRefreshComplete();
					} else {
						// On an invalid reply the page counter is stepped back, so the next footer
						// pull asks for the same page again.
						rollbackPage();
						gridview.onFooterRefreshComplete();
						gridview.onHeaderRefreshComplete();
						Toast.makeText(
								MainInfoListActivity.this,
								getResources()
										.getString(R.string.request_error),
								Toast.LENGTH_LONG).show();
					}
				} else {
					// A missing reply, or one of the wrong type, is handled exactly like an
					// invalid one.
					rollbackPage();
					gridview.onFooterRefreshComplete();
					gridview.onHeaderRefreshComplete();
					Toast.makeText(MainInfoListActivity.this,
							getResources().getString(R.string.request_error),
							Toast.LENGTH_LONG).show();
					
				}
				break;
			case ReqKCoolEvent.REQ_findFriKnoList:
				if (msg.obj != null && msg.obj instanceof RspFindFriKnoList) {
					RspFindFriKnoList rsp = (RspFindFriKnoList) msg.obj;
					if (rsp != null && rsp.isValidResult()) {
						if (requestFRIKNOLISTNum == 1) {
							// Friends' list: same replace-or-append rule as the recommended list,
							// keyed on requestFRIKNOLISTNum.
							reLoadFRIKNOLIST = (ArrayList<KnoInfo>) rsp
									.getFRIKNOLIST();
							CacheDataUtil.saveCacheRspCoolEvent(
									MainInfoListActivity.this,
									Global.REQ_findFriKnoList, Global
											.getGlobal(MainInfoListActivity.this)
											.getUserId(), rsp.getReturnData());
						} else {
							reLoadFRIKNOLIST.addAll(rsp.getFRIKNOLIST());
						}
						mAdapter2.setData(reLoadFRIKNOLIST);
						mAdapter2.notifyDataSetChanged();
						gridview.onFooterRefreshComplete();
						gridview.onHeaderRefreshComplete();
					} else {
						rollbackPage();
						gridview.onFooterRefreshComplete();
						gridview.onHeaderRefreshComplete();
						Toast.makeText(MainInfoListActivity.this,
								getResources().getString(R.string.request_error),
								Toast.LENGTH_LONG).show();
					}
				} else {
					rollbackPage();
					gridview.onFooterRefreshComplete();
					gridview.onHeaderRefreshComplete();
					Toast.makeText(MainInfoListActivity.this,
							getResources().getString(R.string.request_error),
							Toast.LENGTH_LONG).show();
				}
				break;
			case ReqKCoolEvent.REQ_findScanKnoList:
				if (msg.obj != null && msg.obj instanceof RspFindScanKnoList) {
					RspFindScanKnoList rsp = (RspFindScanKnoList) msg.obj;
					if (rsp != null && rsp.isValidResult()) {
						// Recently viewed list: page 1 replaces and caches, later pages append to
						// reLoadSCANKNOLIST.
						if (requestSCANKNOLISTNum == 1) {
							reLoadSCANKNOLIST = (ArrayList<KnoInfo>) rsp
									.getSCANKNOLIST();
							CacheDataUtil.saveCacheRspCoolEvent(
									MainInfoListActivity.this,
									Global.REQ_findScanKnoList, Global
											.getGlobal(MainInfoListActivity.this)
											.getUserId(), rsp.getReturnData());
						} else {
							reLoadSCANKNOLIST.addAll(rsp.getSCANKNOLIST());
						}
						mAdapter4.setData(reLoadSCANKNOLIST);
						mAdapter4.notifyDataSetChanged();
						gridview.onFooterRefreshComplete();
						gridview.onHeaderRefreshComplete();
					} else {
						rollbackPage();
						gridview.onFooterRefreshComplete();
						gridview.onHeaderRefreshComplete();
						Toast.makeText(MainInfoListActivity.this,
								getResources().getString(R.string.request_error),
								Toast.LENGTH_LONG).show();
					}
				} else {
					rollbackPage();
					gridview.onFooterRefreshComplete();
					gridview.onHeaderRefreshComplete();
					Toast.makeText(MainInfoListActivity.this,
							getResources().getString(R.string.request_error),
							Toast.LENGTH_LONG).show();
				}
				break;
			case ReqKCoolEvent.REQ_findCommentKnoList:
				if (msg.obj != null && msg.obj instanceof RspFindCommentKnoList) {
					RspFindCommentKnoList rsp = (RspFindCommentKnoList) msg.obj;
					if (rsp != null && rsp.isValidResult()) {
						// Comment list: same rule, but the reply goes to list_data_adapter instead
						// of a grid adapter.
						if (requestCOMMENTLISTNum == 1) {
							reLoadCOMMENTLIST = (ArrayList<CommentInfo>) rsp
									.getCOMMENTLIST();
							CacheDataUtil.saveCacheRspCoolEvent(
									MainInfoListActivity.this,
									Global.REQ_findCommentKnoList, Global
											.getGlobal(MainInfoListActivity.this)
											.getUserId(), rsp.getReturnData());
						} else {
							reLoadCOMMENTLIST.addAll(rsp.getCOMMENTLIST());
						}
						list_data_adapter.setData(reLoadCOMMENTLIST);
						list_data_adapter.notifyDataSetChanged();
						gridview.onFooterRefreshComplete();
						gridview.onHeaderRefreshComplete();
					} else {
						rollbackPage();
						gridview.onFooterRefreshComplete();
						gridview.onHeaderRefreshComplete();
						Toast.makeText(MainInfoListActivity.this,
								getResources().getString(R.string.request_error),
								Toast.LENGTH_LONG).show();
					}
				} else {
					rollbackPage();
					gridview.onFooterRefreshComplete();
					gridview.onHeaderRefreshComplete();
					Toast.makeText(MainInfoListActivity.this,
							getResources().getString(R.string.request_error),
							Toast.LENGTH_LONG).show();
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Loads the cached reply for this type, passing a fresh empty response object for the cache to
	 * fill. If the cache holds a valid, non-empty list, it is copied in and the network refresh
	 * runs with the dialog hidden. Otherwise the dialog stays up until mHandler gets the first
	 * reply.
	 */
	private void initData() {
		switch (type) {
		case 1:
			RspFindRecommendKnoList rsp = (RspFindRecommendKnoList) CacheDataUtil
					.getCacheRspCoolEvent(this, Global.REQ_findRecommendKnoList,
							Global.getGlobal(this).getUserId(),
							new RspFindRecommendKnoList());
			if (rsp.isValidResult()) {
				ArrayList<KnoInfo> infos = (ArrayList<KnoInfo>) rsp
						.getRECOMMENDLIST();
				if (infos != null && infos.size() > 0) {
					reLoadRECOMMENDLIST.clear();
					reLoadRECOMMENDLIST.addAll(infos);
					// The request thread starts before the adapter update below. Its reply cannot
					// overtake that update, because mHandler runs on this same thread after
					// initData returns.
					startRefresh(true, 1);
				} else {
					startRefresh(false, 1);
				}
				mAdapter1.setData(reLoadRECOMMENDLIST);
				mAdapter1.notifyDataSetChanged();
			} else {
				startRefresh(false, 1);
			}
			break;
		case 2:
			RspFindFriKnoList rsp2 = (RspFindFriKnoList) CacheDataUtil
					.getCacheRspCoolEvent(this, Global.REQ_findFriKnoList,
							Global.getGlobal(this).getUserId(),
							new RspFindFriKnoList());
			if (rsp2.isValidResult()) {
				ArrayList<KnoInfo> infos = (ArrayList<KnoInfo>) rsp2
						.getFRIKNOLIST();
				if (infos != null && infos.size() > 0) {
					reLoadFRIKNOLIST.clear();
					reLoadFRIKNOLIST.addAll(infos);
					startRefresh(true, 2);
				} else {
					startRefresh(false, 2);
				}
				mAdapter2.setData(reLoadFRIKNOLIST);
				mAdapter2.notifyDataSetChanged();
			} else {
				startRefresh(false, 2);
			}
			break;
		case 3:
			RspFindCommentKnoList rsp3 = (RspFindCommentKnoList) CacheDataUtil
					.getCacheRspCoolEvent(this, Global.REQ_findCommentKnoList,
							Global.getGlobal(this).getUserId(),
							new RspFindCommentKnoList());
			if (rsp3.isValidResult()) {
				ArrayList<CommentInfo> infos = (ArrayList<CommentInfo>) rsp3
						.getCOMMENTLIST();
				if (infos != null && infos.size() > 0) {
					reLoadCOMMENTLIST.clear();
					reLoadCOMMENTLIST.addAll(infos);
					startRefresh(true, 3);
				} else {
					startRefresh(false, 3);
				}
				list_data_adapter.setData(reLoadCOMMENTLIST);
				list_data_adapter.notifyDataSetChanged();
			} else {
				startRefresh(false, 3);
			}
			break;
		case 4:
			RspFindScanKnoList rsp4 = (RspFindScanKnoList) CacheDataUtil
					.getCacheRspCoolEvent(this, Global.REQ_findScanKnoList,
							Global.getGlobal(this).getUserId(),
							new RspFindScanKnoList());
			if (rsp4.isValidResult()) {
				ArrayList<KnoInfo> infos = (ArrayList<KnoInfo>) rsp4
						.getSCANKNOLIST();
				if (infos != null && infos.size() > 0) {
					reLoadSCANKNOLIST.clear();
					reLoadSCANKNOLIST.addAll(infos);
					startRefresh(true, 4);
				} else {
					startRefresh(false, 4);
				}
				mAdapter4.setData(reLoadSCANKNOLIST);
				mAdapter4.notifyDataSetChanged();
			} else {
				startRefresh(false, 4);
			}
			break;
		default:
			break;
		}
	}
}
