/*
 * Shows one page at a time of inspection comments, requested with the fixed filter "N", in a
 * pull-to-refresh list, and lets the user act on a row: reply with text and images, toggle praise,
 * change the rectification state and assign responsible people. The first page of the latest
 * refresh is cached in preferences, and the next start shows that cache before it fetches again.
 * Every request runs on an HttpThread and reports back to mHandler, which dispatches on msg.what.
 * The shared index praisePosition records which row the last action targeted, and each response
 * applies its change to that row. A reply is sent as text first, then its images are uploaded one
 * by one against the returned comment id, and finally a local sub-comment is inserted so the row
 * updates without a reload.
 */
package com.welmerex.kcool.fragment;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnKeyListener;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welmerex.kcool.R;
import com.welmerex.kcool.activity.CMImgsChoiceActivity;
import com.welmerex.kcool.activity.CMImgsSelectActivity;
import com.welmerex.kcool.activity.KMEditorInspectionActivity;
import com.welmerex.kcool.activity.NewCommentAdapter;
import com.welmerex.kcool.activity.WMDynamicPicCreateAdapter;
import com.welmerex.kcool.dialog.RectificationPeopleDialog;
import com.welmerex.kcool.extend.view.ExtHorizontalScrollView;
import com.welmerex.kcool.extend.view.HorizontalListView;
import com.welmerex.kcool.http.HttpThread;
import com.welmerex.kcool.http.event.ReqFindXJTaskCommentListEvent;
import com.welmerex.kcool.http.event.ReqKCoolEvent;
import com.welmerex.kcool.http.event.ReqSaveCommentReplyEvent;
import com.welmerex.kcool.http.event.ReqSaveOrCancelPraise;
import com.welmerex.kcool.http.event.ReqSaveXjCommentAssign;
import com.welmerex.kcool.http.event.ReqUploadFileEvent;
import com.welmerex.kcool.http.event.ReqsaveXjZgState;
import com.welmerex.kcool.http.event.RspFindXJTaskCommentListEvent;
import com.welmerex.kcool.http.event.RspGetFileBase64Event;
import com.welmerex.kcool.http.event.RspSaveCommentReplyEvent;
import com.welmerex.kcool.http.event.RspSaveOrCancelPraise;
import com.welmerex.kcool.http.event.RspSaveXjCommentAssign;
import com.welmerex.kcool.http.event.RspUploadFileEvent;
import com.welmerex.kcool.http.event.RspsaveXjZgState;
import com.welmerex.kcool.listener.HideFilterButton;
import com.welmerex.kcool.listener.WSItemRefreshRectificationListener;
import com.welmerex.kcool.model.CommentInfo;
import com.welmerex.kcool.model.FileInfo;
import com.welmerex.kcool.model.XJTaskCommentListInfo;
import com.welmerex.kcool.util.ActivityUtil;
import com.welmerex.kcool.util.Global;
import com.welmerex.kcool.view.CTRefreshListView;
import com.welmerex.kcool.view.MyListView;
import com.welmerex.kcool.view.ShowHideOnScroll;
import com.welmerex.kcool.view.StatePopWindow;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class WSItemNotRectificationFragment extends Fragment {

	
	private Button filter;

	/**
	 * Reply input bar, held in a static field and so shared by every instance; commenton and
	 * commentoff toggle it, and ShowHideOnScroll also receives it.
	 */
	public static LinearLayout commentLayout;
	/**
	 * Id the server returns for a saved reply; each image upload in the reply flow is attached to
	 * it.
	 */
	private String commentid;
	private Button commentButton;
	private EditText commentEditText;
	/**
	 * Static flag set while reply text or an image is in flight; onKeyDown asks for confirmation
	 * only while it is true, and mHandler clears it at the start of every message.
	 */
	private static boolean isSending = false;

	/**
	 * Single progress dialog shared by all paths; most paths dismiss it and set it to null before
	 * creating a new one.
	 */
	private static AlertDialog mLoadingDialog;
	private TextView tv_noData;
	private String mPid;
	private ExtHorizontalScrollView mScrollView;
	private HorizontalListView mHorizontalListView;
	private WMDynamicPicCreateAdapter mImagsAdapter;
	private CTRefreshListView mListView;
	/**
	 * Rows behind friendDynamicMsgAdapter; a refresh replaces the whole reference and paging
	 * appends to it.
	 */
	public List<XJTaskCommentListInfo> msgList;
	/**
	 * Adapter of the sub-comment list of whichever row getView bound last; each bind overwrites
	 * it, so notifications through this field reach only that one list.
	 */
	NewCommentAdapter newCommentAdapter;
	/**
	 * Index into msgList of the row the user last acted on; reply, praise, state, assignment,
	 * changeCommentList and changeXJpeo all read it.
	 */
	public int praisePosition;
	private SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
			Locale.getDefault());
	/**
	 * Page size sent as a string with every list request, both for the first page and for later
	 * pages.
	 */
	private final String pageSize = "10";
	/**
	 * True makes the next list response replace msgList; getMore sets it to false so the response
	 * is appended instead.
	 */
	public boolean isRefresh = true;
	private final int REQ_HIDENEWMSGTIP_EVENT = -10000;
	private final int REQ_HIDENEWMSGTIPAUTO_EVENT = -10001;
	private Context mContext;
	private TextView filter_tv;
	/**
	 * mTotalCount is the image count when the reply text was saved, and mCount is how many images
	 * are still waiting; together they build the progress text in uploadAttachment.
	 */
	private int mTotalCount = 0;
	private int mCount = 0;
	private ImageButton imageButton;
	/**
	 * Images waiting to be sent, each a one-entry map from a local file path to a bitmap (null for
	 * a single picked path); uploads always take index 0.
	 */
	private List<HashMap<String, Bitmap>> mImagesList;
	private LinearLayout linearLayout;
	private HideFilterButton hideFilterButton;
	/**
	 * parcommentid, taskIds and taskNames, together with peopleids, hold the current filter;
	 * setFilterData overwrites them and every reload reuses them.
	 */
	public String parcommentid = "";
	public String taskIds = "";
	private String taskNames="";
	 private WSItemRefreshRectificationListener rectificationListener;
	 private String peopleids="";
	 private String type="N";
	 /**
	  * Name and ids last picked in the responsible-person dialog.
	  */
	 private String personForRectificationName = "";
	 private String personForRectificationIds = "";
	/**
	 * Inspection type passed on to the editor activity and the responsible-person dialog.
	 */
	private String mXjlx="";
	/**
	 * When true, the first load never shows the loading dialog, even when the cache is empty.
	 */
	private boolean isFromDataInspection=false;
	
	

	public WSItemNotRectificationFragment() {
		super();
	}

	/**
	 * Filter button for ShowHideOnScroll; it has to be set before onViewCreated, together with
	 * setLinearLayout, or the touch listener is not installed.
	 */
	public void setButton(Button filter) {
		this.filter = filter;
	}

	/**
	 * Id sent in every request and part of the cache key, so it has to be set before the view is
	 * created.
	 */
	public void setPid(String pid) {
		this.mPid = pid;
	}
	public void setLinearLayout(LinearLayout linearLayout){
		this.linearLayout = linearLayout;
	}

	public boolean isFromDataInspection() {
		return isFromDataInspection;
	}

	public void setFromDataInspection(boolean isFromDataInspection) {
		this.isFromDataInspection = isFromDataInspection;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated with a null parent, so the root's layout params are not resolved against the
		// container.
		return inflater.inflate(R.layout.fragment_notrectification, null);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// mContext is assigned only here; any method that uses it before the view exists would see
		// null.
		this.mContext = getActivity();
		// Registered here and unregistered in onDestroy.
		registerBoradcastReceiver();
		tv_noData = (TextView) view.findViewById(R.id.tv_noData);
		imageButton = (ImageButton) view
				.findViewById(R.id.kcool_vmchat_btn_image);
		imageButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Request code 1001 is checked in onActivityResult to receive the chosen image
				// path or paths.
				Intent intentCam = new Intent(mContext,
						CMImgsSelectActivity.class);
				intentCam.putExtra("com.welmerex.kcool.photouuid", "");
				intentCam.putExtra("type", 1);
				startActivityForResult(intentCam, 1001);
			}
		});
		// The adapter and the image strip share mImagesList, so changing the list and calling
		// notifyDataSetChanged updates the strip; the strip stays hidden until an image is added.
		mImagesList = new ArrayList<HashMap<String, Bitmap>>();
		mImagsAdapter = new WMDynamicPicCreateAdapter(mContext, mImagesList,
				R.layout.kcool_layout_view_friends_sendmsg, callBack);
		mHorizontalListView = (HorizontalListView) view
				.findViewById(R.id.hlv_simple_list);
		mScrollView = (ExtHorizontalScrollView) view
				.findViewById(R.id.hlv_scroll);
		mImagsAdapter.setIsOnClick(false);
		mHorizontalListView.setAdapter(mImagsAdapter);
		mScrollView.setVisibility(View.GONE);
		filter_tv = (TextView) view.findViewById(R.id.filter_tv);
		commentLayout = (LinearLayout) view
				.findViewById(R.id.kcool_vmchat_layout_sendmsg);
		commentEditText = (EditText) view.findViewById(R.id.kcool_vmchat_et_msg);
		commentButton = (Button) view.findViewById(R.id.kcool_vmchat_btn_send);
		commentButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// Blank input stops here, and so does an offline device; otherwise a progress
				// dialog is shown and the reply text is sent.
				String content = commentEditText.getText().toString().trim();
				if (TextUtils.isEmpty(content)) {
					Toast.makeText(mContext, "内容不能为空", Toast.LENGTH_SHORT).show();
				} else {
					if (!ActivityUtil.isNetworkAvailable(mContext)) {
						Toast.makeText(mContext, "网络异常，请检查网络",
								Toast.LENGTH_LONG).show();
					} else {
						// Set before the dialog appears so that the back key, routed through
						// onKeyDown, offers to cancel.
						isSending = true;
						if (mLoadingDialog != null) {
							mLoadingDialog.dismiss();
							mLoadingDialog = null;
						}
						mLoadingDialog = ActivityUtil.ShowCustTextDialog(
								mContext, "发送文字中...");
						mLoadingDialog.setCancelable(false);
						// Only a BACK key-down is forwarded to onKeyDown, and onKeyDown returns
						// true, so the dialog consumes the back press.
						mLoadingDialog.setOnKeyListener(new OnKeyListener() {
							@Override
							public boolean onKey(DialogInterface dialog,
									int keyCode, KeyEvent event) {
								if (event.getAction() == KeyEvent.ACTION_DOWN
										&& event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
									System.out.println("arg2.getKeyCode()--->"
											+ event.getKeyCode());
									return onKeyDown(event.getKeyCode(), event);
								} else {
									return false;
								}
							}
						});
						String type = "2";
					    // The text and the images are copied here because the input is cleared on
					    // success and mImagesList is emptied during uploads; quit(content, map,
					    // id) builds the local sub-comment from this copy.
					    tempContet = content;
						tempHashMaps.addAll(mImagesList);
					    // The reply targets row praisePosition; "2" is the type code passed with
					    // the request.
					    ReqSaveCommentReplyEvent req = new ReqSaveCommentReplyEvent(
								msgList.get(praisePosition).SEQID, msgList.get(praisePosition).mCommentID,
								"", type, content);
						HttpThread httpThread = new HttpThread(mHandler, req,
								mContext);
						httpThread.start();
					}
				}
			}
		});
		mListView = (CTRefreshListView) view.findViewById(R.id.msglist);
		// PauseOnScrollListener pauses image loading while the list scrolls and while it flings.
		mListView.setOnScrollListener(new PauseOnScrollListener(
				ImageLoader.getInstance(), true, true));
		mListView.setOnHeaderRefreshListener(mHeaderRefreshListener);
		mListView.setOnFooterRefreshListener(mFooterRefreshListener);
		// Created before the delayed runnable is posted, so initLocalData can append cached rows
		// to it.
		msgList = new ArrayList<XJTaskCommentListInfo>();
		mListView.setAdapter(friendDynamicMsgAdapter);
		if(filter!=null && linearLayout!=null){
			mListView
			.setOnTouchListener(new ShowHideOnScroll(filter,commentLayout, linearLayout,getActivity()));
		}
		// The first load runs 100 ms later on the field handler; onDestroy removes it if it is
		// still pending.
		handler.postDelayed(runnable, 100);
	}
	
	Handler handler=new Handler();
	/**
	 * Loads cached rows first; if the cache gave rows, it fetches without a dialog, otherwise the
	 * dialog is shown unless isFromDataInspection is set.
	 */
	Runnable runnable =new Runnable() {
		@Override
		public void run() {
			initLocalData();
			if(msgList!=null&&msgList.size()>0){
		    	initData(taskIds,false,peopleids,type);
		    }else{
		    	if(isFromDataInspection){
		    		initData(taskIds,false,peopleids,type);
		    	}else{
		    		initData(taskIds,true,peopleids,type);
		    	}
		    	
		    }
		}
	};
	
	
	public void initLocalData(){
		// Cache key is xjQuestionMsgList + mPid + "N" + user id, the same key mHandler writes
		// after a first-page response.
		String xjMsgList = ActivityUtil.getPreference(mContext, Global.xjQuestionMsgList+mPid+"N"+Global.getGlobal(mContext).getUserId(),"");
		if( ! TextUtils.isEmpty(xjMsgList) ){
			RspFindXJTaskCommentListEvent rsp = new RspFindXJTaskCommentListEvent();
			// The cached text is parsed with the same response class as a live reply, and its rows
			// are appended to msgList.
			rsp.parserResponse(xjMsgList);
			if (rsp != null && rsp.isValidResult()) {
				List<XJTaskCommentListInfo> fmiList = rsp.getCommentInfos();
				if (fmiList != null) {
					msgList.addAll(fmiList);
					friendDynamicMsgAdapter.notifyDataSetChanged();
				}
			}
		}
	}
	/**
	 * Always asks for the first page and sets isRefresh so the response replaces the list;
	 * offline, it shows a toast, dismisses the dialog and stops both refresh indicators instead.
	 */
	public void initData(String taskIds,boolean isShowDialog,String peopleids,String type){
		if (isShowDialog && getActivity() != null) {
			// The dialog is created before the network check, which is why the offline branch
			// dismisses it again.
			mLoadingDialog = ActivityUtil.ShowDialog(getActivity());
		}
		isRefresh = true;
		if (!ActivityUtil.isNetworkAvailable(mContext)) {
			Toast.makeText(mContext, "网络异常，请检查网络",
					Toast.LENGTH_LONG).show();
			if (mLoadingDialog != null) {
				mLoadingDialog.dismiss();
				mLoadingDialog = null;
			}
			if (mListView != null) {
				mListView.onHeaderRefreshComplete();
				mListView.onFooterRefreshComplete();
				
			}
		} else {
			// Empty comment id and empty date act as "no cursor", which requests the first page;
			// the request is always built with the literal "N".
			ReqFindXJTaskCommentListEvent mEvent = new ReqFindXJTaskCommentListEvent(
					this.mPid, taskIds, "N", "", "",
					pageSize,peopleids);
			HttpThread httpThread = new HttpThread(mHandler, mEvent, mContext);
			httpThread.start();
		}
	}
	
	/**
	 * Asks for the page after the last loaded row, using that row's comment id and date as the
	 * cursor; with an empty list nothing is sent.
	 */
	private void getMore() {
		if (!ActivityUtil.isNetworkAvailable(mContext)) {
			Toast.makeText(mContext, "网络异常，请检查网络",
					Toast.LENGTH_LONG).show();
		} else {
			if (msgList != null && msgList.size() > 0) {
				isRefresh = false;
				XJTaskCommentListInfo fmi = msgList.get(msgList.size() - 1);
				ReqFindXJTaskCommentListEvent mEvent = new ReqFindXJTaskCommentListEvent(
						this.mPid, taskIds, "N", fmi.mCommentID,
						fmi.mCommentDate, pageSize,peopleids);
				HttpThread httpThread = new HttpThread(mHandler, mEvent,
						mContext);
				httpThread.start();
			}
		}
	}

	/**
	 * Opens the reply bar with focus and the soft keyboard, and tells hideFilterButton to hide the
	 * filter; after one second it scrolls the list so the tapped view's bottom edge, less 40 dp,
	 * lines up with the top of the bar.
	 */
	private void commenton(View view) {

		if (commentLayout.getVisibility() == View.GONE) {
			commentLayout.setVisibility(View.VISIBLE);
			commentEditText.requestFocus();
			InputMethodManager inputManager = (InputMethodManager) mContext
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			inputManager.showSoftInput(commentEditText, 0);
			if(hideFilterButton!=null)
			hideFilterButton.isShowButton(false);
		}

		int[] location1 = new int[2] ;
		view.getLocationInWindow(location1);
		
		// Example: the view top at y=800, height 200 and 40 dp = 120 px give 880; if the bar's top
		// is then at 600, the list scrolls down by 280 px.
		final int postion1 = location1[1] + view.getMeasuredHeight()-ActivityUtil.dip2px(getActivity(), 40);
		// The one-second delay lets the keyboard and the bar finish their layout before the bar's
		// position is read.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				int[] location2 = new int[2];
				commentLayout.getLocationInWindow(location2);
				int postion2 = postion1 - location2[1];
				mListView.smoothScrollBy(postion2, 1000);
				System.out.println("location1+location2:" + postion1 + ","
						+ location2[1]);
			}
		}, 1000);
	}

	/**
	 * Does nothing unless the bar is showing; otherwise hides it along with the keyboard and shows
	 * the filter button again.
	 */
	private void commentoff() {
		if (commentLayout.getVisibility() == View.VISIBLE) {
			commentLayout.setVisibility(View.GONE);
			InputMethodManager imm = (InputMethodManager) mContext
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			if (imm != null) {
				imm.hideSoftInputFromWindow(commentLayout.getWindowToken(), 0);
			}
			if(hideFilterButton!=null)
			hideFilterButton.isShowButton(true);
		}
	}


	/**
	 * Flips PRAISED on the selected row and moves PRAISEDCOUNT by one. With "" the current flag is
	 * flipped, e.g. "N" with count "3" becomes "Y" with "4", and a second call restores it. A
	 * non-empty argument ends with the flag equal to that argument, and nothing changes when the
	 * flag already has that value.
	 */
	public void ChangePraisedState(String isPraised) {

		if (msgList != null && msgList.size() > 0) {
			String praised = msgList.get(praisePosition).PRAISED;
			if (isPraised != null && !isPraised.equals("")) {
				if (isPraised.equals(praised)) {
					return;
				} else if (isPraised.equalsIgnoreCase("Y")) {
					praised = "N";
				} else {
					praised = "Y";
				}
			}

			String count = msgList.get(praisePosition).PRAISEDCOUNT;
			// A missing count is treated as "0" before it is incremented or decremented.
			if (count == null || count.equals(""))
				count = "0";
			msgList.get(praisePosition).PRAISED = praised
					.equalsIgnoreCase("Y") ? "N" : "Y";
			if (msgList.get(praisePosition).PRAISED.equalsIgnoreCase("Y")) {
				msgList.get(praisePosition).PRAISEDCOUNT = String
						.valueOf(Integer.parseInt(count) + 1);
			} else {
				msgList.get(praisePosition).PRAISEDCOUNT = String
						.valueOf(Integer.parseInt(count) - 1);
			}

			friendDynamicMsgAdapter.notifyDataSetChanged();
		}

	}
	
	/**
	 * Stores a non-empty new state on the selected row, redraws, and passes the current filter
	 * names, ids and people to the listener.
	 */
	public void ChangeXjZgState(String newState) {
		
		if (msgList != null && msgList.size() > 0) {
			
			if(!TextUtils.isEmpty(newState))
			msgList.get(praisePosition).zgState=newState;
			
			friendDynamicMsgAdapter.notifyDataSetChanged();
			 if(rectificationListener!=null)
				 rectificationListener.reFresh(taskNames,taskIds,peopleids);
		}
	}

	/**
	 * Sends the auto-hide code to mHandler after 5000 ms; like any message, it also clears
	 * isSending when it arrives.
	 */
	public void autoHideTip() {
		mHandler.sendEmptyMessageDelayed(REQ_HIDENEWMSGTIPAUTO_EVENT, 5000);
	}
	/**
	 * Hides the filter label only when name, id and people are all empty, otherwise shows it with
	 * the name. It stores the new filter and reloads the first page, showing the dialog when
	 * isShow is true.
	 */
	public void setFilterData(String logicName,String logicId,boolean isShow,String peopleid,String type){
		
		if(TextUtils.isEmpty(logicName) && TextUtils.isEmpty(logicId) && TextUtils.isEmpty(peopleid)){
			filter_tv.setVisibility(View.GONE);
			
		}else{
			filter_tv.setVisibility(View.VISIBLE);
			filter_tv.setText("筛选条件："+logicName);
			
			
		}
		 taskNames=logicName;
		 taskIds=logicId;
		 peopleids=peopleid;
		 initData(taskIds,isShow,peopleids,type);
		
	}
	/**
	 * Listens for the actions that mBroadcastReceiver handles; the receiver is registered on the
	 * hosting activity.
	 */
	private void registerBoradcastReceiver() {
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("BROASTCAST_REFRESH_DISCUSSLIST");
		myIntentFilter.addAction("GALLERY_RECEIVED_ACTION");
		myIntentFilter.addAction("MESSAGE_RECEIVED_ACTION_6_S");
		myIntentFilter.addAction("MESSAGE_RECEIVED_ACTION_6_R");
		getActivity().registerReceiver(mBroadcastReceiver, myIntentFilter);
	}

	/**
	 * The shared dialog is dismissed but not set to null. The receiver is unregistered through
	 * getActivity, and setting the field to null keeps a second call from unregistering again.
	 * Only the field handler's pending first load is cancelled.
	 */
	@Override
	public void onDestroy() {
		if (mLoadingDialog != null)
			mLoadingDialog.dismiss();
		super.onDestroy();
		if (mBroadcastReceiver != null) {
			getActivity().unregisterReceiver(mBroadcastReceiver);
			mBroadcastReceiver = null;
		}
		handler.removeCallbacksAndMessages(null);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (Activity.RESULT_OK == resultCode) {
			if (1001 == requestCode && data != null) {
				InputMethodManager inputManager = (InputMethodManager) mContext
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.showSoftInput(this.commentEditText, 0);
				int whichButtom = data.getIntExtra(
						"com.welmerex.kcool.resultcode", 0);
				if (whichButtom != 0) {
					String filePath = data
							.getStringExtra("com.welmerex.kcool.resultfilepath");
					if (!TextUtils.isEmpty(filePath)) {
						HashMap<String, Bitmap> map = new HashMap<String, Bitmap>();
						map.put(filePath, null);
						mImagesList.add(map);
						if (mScrollView.getVisibility() == View.GONE)
							mScrollView.setVisibility(View.VISIBLE);
						mImagsAdapter.notifyDataSetChanged();
						hideImageList();
					} else {
						if (mScrollView.getVisibility() == View.GONE)
							mScrollView.setVisibility(View.VISIBLE);
						setmImageFiles(CMImgsChoiceActivity.getmImageFiles());
					}
				}
			}
		}
		// This branch tests resultCode, not requestCode, so any activity that returns result code
		// 171 with "result" = 171 triggers the reload.
		if (resultCode == 171) {
			int ret = data.getIntExtra("result", 0);
			if (ret == 171) {
				initData(taskIds, true,peopleids,type);
			 
			}
		}
	}
	/**
	 * Appends the images to the pending list; hideImageList hides the strip only if the list is
	 * still empty afterwards.
	 */
	public void setmImageFiles(List<HashMap<String, Bitmap>> lists) {

		mImagesList.addAll(lists);
		mImagsAdapter.notifyDataSetChanged();
		hideImageList();
	}
	/**
	 * Called from the loading dialogs' key listeners. While a send is running, a BACK press asks
	 * whether to cancel, and "yes" runs quit(), which reloads from the server. It returns true in
	 * every case, so the key is always consumed.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && isSending) {
			new AlertDialog.Builder(getActivity()).setTitle("系统提示")// 设置对话框标题

			.setMessage("内容上传中，是否取消？")// 设置显示的内容
					.setPositiveButton("是", new DialogInterface.OnClickListener() {// 确定按钮的响应事件
						@Override
						public void onClick(DialogInterface dialog, int which) {
						
							quit();

						}

					}).setNegativeButton("否", null).create().show();
		}
		return true;
	}
	private String tempContet="";
	private List<HashMap<String, Bitmap>> tempHashMaps=new ArrayList<HashMap<String, Bitmap>>();
	/**
	 * Last step of a successful reply. It builds a local CommentInfo from the server id, the
	 * copied text, the current user name and the copied images, and inserts it at index 0 of the
	 * selected row's sub-comments so the newest reply comes first. It then resets the copy, clears
	 * isSending and closes the bar.
	 */
	private void quit(String content,List<HashMap<String, Bitmap>> map,String commentid ){
		if (mLoadingDialog != null) {
			mLoadingDialog.dismiss();
			mLoadingDialog = null;
		}
		CommentInfo commentInfo = new CommentInfo();
		commentInfo.mCommentID=commentid;
		Log.i("lyz", commentInfo.mCommentID+"");
		commentInfo.mCommentContent = content;
		commentInfo.mCreatedBy = Global.getGlobal(mContext).getUserName();
		Log.i("name",commentInfo.CONTENT+"");
		if (map != null && map.size() > 0) {
			Log.i("map",zuZhuang(map).size()+"");
			commentInfo.mFileList.addAll(zuZhuang(map));
		}
		msgList.get(praisePosition).subCommentList.add(0, commentInfo);
		// Both adapters are refreshed only when newCommentAdapter already exists, that is, after
		// some row with replies has been bound.
		if (newCommentAdapter != null&&friendDynamicMsgAdapter != null) {
			Log.i("size",msgList.get(praisePosition).subCommentList.get(0).mFileList.size()+"");
			friendDynamicMsgAdapter.notifyDataSetChanged();
			newCommentAdapter.notifyDataSetChanged();
		}
		tempContet="";
		tempHashMaps.clear();
		isSending = false;
		commentoff();
	}
	/**
	 * Turns the list of path-to-bitmap maps into one FileInfo per key and ignores the bitmaps;
	 * e.g. two maps of one entry each give two FileInfo objects. Each is marked local with
	 * extension "jpg", and its path is used as both the full and the condensed path.
	 */
	private ArrayList<FileInfo> zuZhuang(List<HashMap<String, Bitmap>> map){
		ArrayList<FileInfo> lists = new ArrayList<FileInfo>();
		Set<Map.Entry<String, Bitmap>> set = null;
		for(HashMap<String, Bitmap> _map:map){
			set = _map.entrySet();
			for (Map.Entry<String, Bitmap> entry : set) {
				System.out.println("key = " + entry.getKey() + " and value = "
						+ String.valueOf(entry.getValue()));
				FileInfo file =new FileInfo();
				file.isLocal =true;
				file.mFileExt ="jpg";
				file.mFilePath = entry.getKey();
				file.mFileCondensePath = entry.getKey();
				lists.add(file);
			}
		}
		return lists;
	}
	
	/**
	 * Cancel path: instead of adding a local reply, it reloads the first page so the list shows
	 * whatever the server stored.
	 */
	private void quit() {
		if (mLoadingDialog != null) {
			mLoadingDialog.dismiss();
			mLoadingDialog = null;
		}
		initData(taskIds, false,peopleids,type);
		isSending = false;
		commentoff();
	}

	/**
	 * 发送回复错误，提示是否重新编辑
	 */
	private void showDiscussErrorDialog() {
		// Retry reopens the image picker by clicking the image button.
		showErrorDialog(new Runnable() {
			@Override
			public void run() {
				imageButton.performClick();
			}
		});
	}

	/**
	 * 发送图片文件错误，提示是否重新发送该图片
	 */
	private void showFileErrorDialog(final String id, final String path) {
		// Retry uploads the same file again for the same comment id.
		showErrorDialog(new Runnable() {
			@Override
			public void run() {
				uploadAttachment(id, path);
			}
		});
	}

	/**
	 * 发送失败的提示：重试执行 retry，取消则退出
	 */
	private void showErrorDialog(final Runnable retry) {
		if (mLoadingDialog != null) {
			mLoadingDialog.dismiss();
			mLoadingDialog = null;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setMessage(R.string.kcool_publish_error_msg);
		builder.setTitle(R.string.kcool_publish_error_title);
		builder.setPositiveButton(getResources().getString(R.string.kcool_publish_error_retry),
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						retry.run();
					}
				});
		builder.setNegativeButton(getResources().getString(R.string.kcool_publish_error_cancel),
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						quit();
					}
				});
		builder.show();
	}
	private WMDynamicPicCreateAdapter.AdapterCallBack callBack = new WMDynamicPicCreateAdapter.AdapterCallBack() {
		@Override
		public void delete(final int position) {
			// The picture adapter calls this with the position of the image to remove; an empty
			// list is ignored and the strip is hidden once nothing is left.
			if (mImagesList.isEmpty()) {
				return;
			}
			mImagesList.remove(position);
			mImagsAdapter.notifyDataSetChanged();
			hideImageList();
		}
	};
	/**
	 * Uploads only the first pending map. mHandler removes index 0 after each success and calls
	 * this again, so the images go up strictly one at a time.
	 */
	private void uploadAttachment(String disID) {
		System.out.println("private void uploadAttachment(String disID)---->"
				+ disID);
		if (mImagesList.size() > 0) {
			Set<String> set = mImagesList.get(0).keySet();
			for (String s : set) {
				uploadAttachment(disID, s);
			}
		}
	}
	/**
	 * Compresses the image, encodes it as Base64 and uploads it as an
	 * attachment of the given comment.
	 */
	private void uploadAttachment(String disID, String filePath) {
		// A missing file skips the upload and opens the retry dialog. If compression returns null,
		// an empty Base64 string is sent, and the size field is the length of the Base64 text.
		File upload = new File(filePath);
		if (upload != null && upload.exists()) {
			String fileBase64 = "";
			byte[] convert = ActivityUtil.compressBitmapFile(filePath);
			if (convert != null) {
				fileBase64 = Base64.encodeToString(convert, Base64.DEFAULT);
			}
			String type = "2";
			if (!ActivityUtil.isNetworkAvailable(mContext)) {
				Toast.makeText(mContext, "网络异常，请检查网络",
						Toast.LENGTH_LONG).show();
				showFileErrorDialog(disID, filePath);
			} else {
				isSending = true;
				// Example: with three images, mTotalCount=3 and mCount=3 give "(1/3)"; after one
				// success mCount=2, which gives "(2/3)".
				String msg = "发送图片中...（" + (mTotalCount - mCount + 1) + "/"
						+ mTotalCount + "）";
				if (mLoadingDialog != null) {
					// An existing dialog keeps its text and only updates it; this requires the
					// dialog to contain the kcool_dialog_text view.
					TextView textView = (TextView) mLoadingDialog
							.findViewById(R.id.kcool_dialog_text);
					textView.setText(msg);
				} else {
					mLoadingDialog = ActivityUtil.ShowCustTextDialog(mContext,
							msg);
					mLoadingDialog.setCancelable(false);
					mLoadingDialog.setOnKeyListener(new OnKeyListener() {
						@Override
						public boolean onKey(DialogInterface dialog, int keyCode,
								KeyEvent event) {
							if (event.getAction() == KeyEvent.ACTION_DOWN
									&& event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
								System.out
										.println("arg2.getKeyCode()--->"
												+ event.getKeyCode());
								return onKeyDown(event.getKeyCode(), event);
							} else {
								return false;
							}
						}
					});
				}
				ReqUploadFileEvent request = new ReqUploadFileEvent("",
						upload.getName(), fileBase64, type, disID,
						String.valueOf(fileBase64.length()));
				// The local path travels with the request so that a failed response can name the
				// file to retry (mLocalFilePath).
				request.setLocalFilePath(filePath);
				HttpThread httpThread = new HttpThread(mHandler, request,
						mContext);
				httpThread.start();
			}
		} else {
			showFileErrorDialog(disID, filePath);
		}
	}

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			isSending = false;
			switch (msg.what) {
		
		
			case REQ_HIDENEWMSGTIP_EVENT:

				try {
					Thread.sleep(1000);
				} catch (InterruptedException ex) {
				}

				break;
			

			// List response. On a refresh, a non-empty page replaces msgList and is cached, and an
			// empty page clears the list, shows the no-data text and caches the empty reply. When
			// paging, a non-empty page is appended and an empty one changes nothing. In all cases
			// the list is redrawn and both refresh indicators stop.
			case ReqKCoolEvent.REQ_findXJTaskCommentList_EVENT:
				if (mLoadingDialog != null)
					mLoadingDialog.dismiss();

				if (msg.obj != null
						&& msg.obj instanceof RspFindXJTaskCommentListEvent) {
					RspFindXJTaskCommentListEvent rsp = (RspFindXJTaskCommentListEvent) msg.obj;
					if (rsp != null && rsp.isValidResult()) {
						List<XJTaskCommentListInfo> fmiList = rsp
								.getCommentInfos();
						if (fmiList != null) {
							if (fmiList.size() > 0) {
								if (isRefresh) {
									isShowNoDataTv(false);
									// The field now points at the response's list; the adapter
									// reads msgList on every call, so it follows the new
									// reference.
									msgList = fmiList;
									// The raw response text is cached under the same key
									// initLocalData reads.
									ActivityUtil.setPreference(mContext, Global.xjQuestionMsgList+mPid+"N"+Global.getGlobal(mContext).getUserId(), rsp.getMsgXml());
									sf.format(Calendar
											.getInstance().getTime());
									if (newCommentAdapter != null) {
										newCommentAdapter
												.notifyDataSetChanged();
									}
								} else
									msgList.addAll(fmiList);
							} else {
								if (isRefresh){
									isShowNoDataTv(true);
									ActivityUtil.setPreference(mContext, Global.xjQuestionMsgList+mPid+"N"+Global.getGlobal(mContext).getUserId(), rsp.getMsgXml());
									if (msgList != null) {
										msgList.clear();
										friendDynamicMsgAdapter
												.notifyDataSetChanged();
										if (newCommentAdapter != null) {
											newCommentAdapter
													.notifyDataSetChanged();
										}

									}
								}
								
							}
						}
						else{
							if (isRefresh)clearList();
							if (isRefresh)
							isShowNoDataTv(true);
						}
					} else {
						Toast.makeText(mContext, "数据获取失败", Toast.LENGTH_SHORT)
								.show();
					}
				} else {
					Toast.makeText(mContext, "数据获取失败", Toast.LENGTH_SHORT)
							.show();
				}
				friendDynamicMsgAdapter.notifyDataSetChanged();
				refreshComplete();
				break;
			// Reply saved: clears the input and keeps the returned id, then either starts the
			// sequential image upload with the counters set or finishes at once through quit(...).
			// A failed save opens the retry dialog, which reopens the picker.
			case ReqKCoolEvent.REQ_SaveCommentReply_EVENT:
				if (msg.obj != null
						&& msg.obj instanceof RspSaveCommentReplyEvent) {
					RspSaveCommentReplyEvent res = (RspSaveCommentReplyEvent) msg.obj;
					if (res != null && res.isValidResult() && res.isSuccess()) {
						commentEditText.setText("");
						commentid = res.getCommentId();
						if (mImagesList.size() > 0) {
							mTotalCount = mImagesList.size();
							mCount = mImagesList.size();
							Log.i("lyz", "commentid:" + commentid);
							uploadAttachment(commentid);
						} else {
							quit(tempContet, tempHashMaps, commentid);
						}
						Toast.makeText(mContext,
								R.string.kcool_publish_reply_ok,
								Toast.LENGTH_SHORT).show();

					} else {
						showDiscussErrorDialog();
					}
				}
				break;
			// Image uploaded: drops the head image and either sends the next one with mCount
			// updated or finishes the reply. A failed upload offers to retry that same file.
			case ReqKCoolEvent.REQ_UPLOADATTACHMENT_EVENT:

				if (msg.obj != null && msg.obj instanceof RspUploadFileEvent) {
					RspUploadFileEvent res = (RspUploadFileEvent) msg.obj;
					if (res != null && res.isValidResult()
							&& res.mIsSuccess == true) {
						mImagesList.remove(0);
						mImagsAdapter.notifyDataSetChanged();
						hideImageList();
						if (mImagesList != null && mImagesList.size() > 0) {
							mCount = mImagesList.size();
							uploadAttachment(commentid);
						} else {
							quit(tempContet, tempHashMaps, commentid);
							Toast.makeText(mContext, R.string.kcool_publish_photo_ok, Toast.LENGTH_LONG).show();
						
						}
					} else {
						showFileErrorDialog(commentid, res.mLocalFilePath);
					}
				}
				break;
				
			case ReqKCoolEvent.REQ_GET_FILEBASE64_EVENT:
				if (msg.obj != null && msg.obj instanceof RspGetFileBase64Event) {
					RspGetFileBase64Event rsp = (RspGetFileBase64Event) msg.obj;
					if (rsp != null && rsp.isValidResult()) {
						friendDynamicMsgAdapter.notifyDataSetChanged();
					}
				}
				break;
		

			// The praise flag was flipped before the request was sent; on failure it is flipped
			// back with ChangePraisedState("").
			case ReqKCoolEvent.REQ_saveOrCancelPraise:
				if (msg.obj != null && msg.obj instanceof RspSaveOrCancelPraise) {

					RspSaveOrCancelPraise rsp = (RspSaveOrCancelPraise) msg.obj;
					if (rsp != null && rsp.isValidResult()) {
					} else {
						Toast.makeText(mContext, "点赞异常", Toast.LENGTH_SHORT)
								.show();
						ChangePraisedState("");

					}
				} else {
					Toast.makeText(mContext, "点赞异常", Toast.LENGTH_SHORT).show();
					ChangePraisedState("");
				}
				break;
			// The new state code comes from the state field, set by the popup click that sent the
			// request, and is applied to row praisePosition.
			case ReqKCoolEvent.REQ_saveXjZgState_EVENT:
				if (msg.obj != null && msg.obj instanceof RspsaveXjZgState) {

					RspsaveXjZgState rsp = (RspsaveXjZgState) msg.obj;
					if (rsp != null && rsp.isValidResult()) {
						ChangeXjZgState(String.valueOf(state));
						Toast.makeText(getActivity(), "更改成功", Toast.LENGTH_LONG)
								.show();
					} else {
						Toast.makeText(mContext, "状态改变异常", Toast.LENGTH_SHORT)
								.show();
					}
				} else {
					Toast.makeText(mContext, "状态改变异常", Toast.LENGTH_SHORT).show();
				}
				break;
			// Assignment saved: reloads the first page with the dialog and broadcasts
			// REFRESH_RECEIVED_ACTION.
			case ReqKCoolEvent.REQ_saveXjCommentAssign:
				if (msg.obj != null && msg.obj instanceof RspSaveXjCommentAssign) {
					RspSaveXjCommentAssign res = (RspSaveXjCommentAssign) msg.obj;
					if (res != null && res.isValidResult()
							&& res.mISuccess == true) {
						initData(taskIds, true,peopleids,type);
						toRereshNotify();
						Toast.makeText(mContext, "修改成功",
								Toast.LENGTH_LONG).show();
					} else {
						Toast.makeText(mContext, "修改失败", Toast.LENGTH_LONG)
								.show();						
					}
				}
				break;
			}
		}
	};
	/**
	 * Last state code chosen in a row's popup (0, 1 or 2), kept until the state response arrives.
	 */
	int state=0;
	/**
	 * Binds each msgList row and wires its buttons; a click sets praisePosition to the row before
	 * acting, so the handler's responses update the right item.
	 */
	public BaseAdapter friendDynamicMsgAdapter = new BaseAdapter() {

		@Override
		@SuppressLint("NewApi")
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			ViewHolder viewHolder = null;
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.kcool_layout_fragment_notrectification_item,
						null);

				viewHolder = new ViewHolder(convertView);
				convertView.setTag(viewHolder);
			} else
				viewHolder = (ViewHolder) convertView.getTag();

			// A new popup is created on every bind, and the state listener below is attached to
			// it.
			final StatePopWindow mPop = new StatePopWindow(getActivity());
			convertView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					commentoff();
				}
			});

			// A CommentInfo copy of the row is passed to the editor activity; its file list is the
			// same object as the row's, not a copy.
			final XJTaskCommentListInfo fmi = msgList.get(position);
			final CommentInfo commentInfo = new CommentInfo();
			commentInfo.IMPLEVEL = fmi.impLevel;
			commentInfo.mCommentContent = fmi.mCommentContent;
			commentInfo.mCommentDate = fmi.mCommentDate;
			commentInfo.mCommentID = fmi.mCommentID;
			commentInfo.mCreatedBy = fmi.mCreatedBy;
			commentInfo.mFileList = fmi.mFileList;
			commentInfo.ISPROBLEM = fmi.ISPROBLEM;

			String content = String.format(
					" <font color='#333333' >问题整改负责人：%s</font> ",
					fmi.ASSIGNUSERNAMES);
			viewHolder.tvLeader.setText(Html.fromHtml(content));

			if (!TextUtils.isEmpty(fmi.ASSIGNUSERNAMES))
				viewHolder.tvLeader.setVisibility(View.VISIBLE);
			else
				viewHolder.tvLeader.setVisibility(View.GONE);

			// The editor button shows only when mLimit is the string "true"; its result comes back
			// with code 171 and triggers a reload.
			if (fmi.mLimit.equals("true"))
				viewHolder.mEditorInspection.setVisibility(View.VISIBLE);
			else
				viewHolder.mEditorInspection.setVisibility(View.GONE);

			viewHolder.mEditorInspection.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent intent = new Intent();
							intent.setClass(mContext,
									KMEditorInspectionActivity.class);
							intent.putExtra("COMMENTINFO", commentInfo);
							intent.putExtra("data_tag_discuss_id", mPid);
							intent.putExtra("data_tag_item_id", fmi.SEQID);
							intent.putExtra("INSPECTION_TYPE", mXjlx);
							if (fmi != null) {
								intent.putExtra("Grade", fmi.xjGrade);
							}
							startActivityForResult(intent, 171);
						}
					});

			// The assign button shows only for problem rows whose ISADMIN is "Y".
			if ("Y".equalsIgnoreCase(fmi.ISPROBLEM)) {
				if ("Y".equals(fmi.ISADMIN))
					viewHolder.mEditordesignate.setVisibility(View.VISIBLE);
				else
					viewHolder.mEditordesignate.setVisibility(View.GONE);

			} else
				viewHolder.mEditordesignate.setVisibility(View.GONE);

			viewHolder.mEditordesignate
					.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View arg0) {
							praisePosition = position;
							// The people dialog is created once and reused; its listener is
							// replaced on every click so the selection goes to the row that was
							// tapped.
							if (rectificationPeopleDialog == null) {
								rectificationPeopleDialog = new RectificationPeopleDialog(
										getActivity(), mPid, mXjlx);
							}
							rectificationPeopleDialog
									.setListener(new RectificationPeopleDialog.OnSelectItemClickListener() {

										@Override
										public void onSelect(String userIDs,
												String names) {
											personForRectificationName = names;
											personForRectificationIds = userIDs;
											SetTaskAssignment(
													fmi.mCommentID, userIDs);
										}
									});
							rectificationPeopleDialog.show();
						}
					});

			ActivityUtil
					.setImageByUrl(viewHolder.mUserPhoto, fmi.mUserFace);
			viewHolder.mUserName.setText(fmi.mCreatedBy);
			viewHolder.mTime.setText(ActivityUtil.parseIntervalDate(mContext,
					fmi.mCommentDate));
			viewHolder.kcool_discussdetail_type.setText(fmi.taskName);
			viewHolder.mContent.setText(Html.fromHtml(fmi.mCommentContent));
			if ("1".equalsIgnoreCase(fmi.impLevel))
				viewHolder.tv_imlevel.setVisibility(View.VISIBLE);
			else
				viewHolder.tv_imlevel.setVisibility(View.GONE);
			
			if ("1".equalsIgnoreCase(fmi.zgState)) {
				viewHolder.kcool_discuss_state_tv
						.setText(getResources().getString(R.string.corrected));
				viewHolder.kcool_discuss_state_tv
						.setTextColor(Color.BLACK);
			} else {
				viewHolder.kcool_discuss_state_tv
						.setText("整改确认?");
				viewHolder.kcool_discuss_state_tv
				.setTextColor(getResources().getColor(R.color.kcool_color_botton_normal));
			}

			// The image grid gets at most the first nine files, e.g. twelve attachments show nine;
			// the full list still goes to the non-image file view below.
			ArrayList<FileInfo> tempList = null;
			if (fmi.mFileList != null && fmi.mFileList.size() > 9) {
				tempList = new ArrayList<FileInfo>();
				tempList.addAll(fmi.mFileList.subList(0, 9));
			} else
				tempList = fmi.mFileList;
			ActivityUtil.updateFileList(mContext, tempList,
					viewHolder.mImgList, 3);

			if (fmi.mFileList != null && fmi.mFileList.size() != 0) {
				String mFileName = fmi.mFileList.get(0).mFileName;
				viewHolder.mFileListView.setVisibility(View.VISIBLE);
				ActivityUtil.updateNoImgFileList(fmi.mFileList,
						viewHolder.mFileListView, mContext, mHandler, true);
			} else {
				viewHolder.mFileListView.setVisibility(View.GONE);
			}

			/** 点赞 */
			if (fmi.PRAISEDCOUNT == null || fmi.PRAISEDCOUNT.equals("")
					|| Integer.parseInt(fmi.PRAISEDCOUNT) <= 0)
				viewHolder.mPraiseCount.setText("0");
			else
				viewHolder.mPraiseCount.setText(fmi.PRAISEDCOUNT);
			if (fmi.PRAISED != null
					&& fmi.PRAISED.trim().equalsIgnoreCase("Y"))
				viewHolder.mPraiseImg
						.setBackgroundResource(R.drawable.praise_xj);
			else
				viewHolder.mPraiseImg
						.setBackgroundResource(R.drawable.not_praise_xj);

			// Acts only when PRAISED is non-empty. ChangePraisedState flips fmi itself, the same
			// object as the selected row, before the request is built, so a row that was "N"
			// becomes "Y" and the request carries "N".
			viewHolder.mPraiseDiv.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					praisePosition = position;
					if (fmi.PRAISED != null && !fmi.PRAISED.equals("")) {
						ChangePraisedState("");
						ReqSaveOrCancelPraise mEvent = new ReqSaveOrCancelPraise(
								mPid, fmi.mCommentID, "4",
								fmi.PRAISED.equalsIgnoreCase("Y") ? "N" : "Y");
						HttpThread httpThread = new HttpThread(mHandler,
								mEvent, mContext);
						httpThread.start();
					}
				}
			});
			// The chosen label is compared with three string resources to set state to 0, 1 or 2;
			// a label that matches none leaves the previous value in place.
			mPop.setStateOnClick(new StatePopWindow.StateOnClickListener() {
				
				@Override
				public void onClick(String stateText) {
					 praisePosition=position;
					 if(getResources().getString(R.string.notcorrected).equalsIgnoreCase(stateText)){
						 state=0;
					 }
					 if(getResources().getString(R.string.corrected).equalsIgnoreCase(stateText)){
						 state=1;
					 }
					 if(getResources().getString(R.string.totherectification).equalsIgnoreCase(stateText)){
						 state=2;
					 }
					 ReqsaveXjZgState  mEvent = new ReqsaveXjZgState(String.valueOf(state), fmi.mCommentID);
					 HttpThread httpThread = new HttpThread(mHandler, mEvent, mContext);
					 httpThread.start();
				}
			});
			/** 评论 */
			if ("Y".equalsIgnoreCase(fmi.ISPROBLEM)) {
				viewHolder.divcomment.setVisibility(View.VISIBLE);


			} else
				viewHolder.divcomment.setVisibility(View.GONE);
			
			viewHolder.divcomment.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					commentEditText.setHint("请输入整改结果 ");
					praisePosition = position;
					commenton(v);
				}
			});


			// The state control shows only on problem rows that already have replies. A new
			// NewCommentAdapter is built on each bind and stored in newCommentAdapter.
			if (fmi.subCommentList != null && fmi.subCommentList.size() > 0) {
				if("Y".equalsIgnoreCase(fmi.ISPROBLEM)){
					viewHolder.ll_state.setVisibility(View.VISIBLE);
					final ViewHolder holder = viewHolder;
					viewHolder.ll_state.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							mPop.showPopupWindow(holder.kcool_discuss_state_tv);
						}
					});
				}else{
					viewHolder.ll_state.setVisibility(View.GONE);
				}
				
				viewHolder.commentlayout.setVisibility(View.VISIBLE);
				newCommentAdapter = new NewCommentAdapter(fmi.subCommentList,
						mContext, fmi.SEQID, WSItemNotRectificationFragment.this,mPid);
				viewHolder.mCommentListView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(),
						true, true));
				viewHolder.mCommentListView.setAdapter(newCommentAdapter);
			} else {
				viewHolder.ll_state.setVisibility(View.GONE);
				viewHolder.commentlayout.setVisibility(View.GONE);
			}
	
			return convertView;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public Object getItem(int position) {
			// Returns null for positions outside the current list instead of throwing.
			if (msgList == null || position < 0 || position >= msgList.size()) {
				return null;
			}
			return msgList.get(position);
		}

		@Override
		public int getCount() {
			return msgList == null ? 0 : msgList.size();
		}
	};

	/**
	 * Caches the views of one inflated row, so getView looks them up only once per recycled view.
	 */
	private class ViewHolder {
		public TextView tvLeader;
		private TextView mEditordesignate;
		private TextView mEditorInspection;
		public LinearLayout mFileListView;
		// 评论列表
		private MyListView mCommentListView;
		public LinearLayout commentlayout;
		public LinearLayout tv_imlevel;
		public TextView mContent;
		//整改按钮布局
		public LinearLayout ll_state;
		// 评论按钮
		public LinearLayout divcomment;
		//整改状态按钮
		public TextView  kcool_discuss_state_tv;
		// 用户头像
		public ImageView mUserPhoto;
		// 用户名字
		public TextView mUserName;
		// 时间
		public TextView mTime;
		// 图片列表视图
		public LinearLayout mImgList;
		// 讨论类型
		public TextView kcool_discussdetail_type;
		// 点赞
		public LinearLayout mPraiseDiv;
		public ImageView mPraiseImg;
		public TextView mPraiseCount;

		public ViewHolder(View view) {
			tvLeader = (TextView) view.findViewById(R.id.tvLeader);
			mEditordesignate = (TextView) view
					.findViewById(R.id.editor_designate);
			mEditorInspection = (TextView) view
					.findViewById(R.id.editor_inspection);
			mFileListView = (LinearLayout) view.findViewById(R.id.mlistview);
			mCommentListView = (MyListView) view.findViewById(R.id.commentlist);
			commentlayout = (LinearLayout) view.findViewById(R.id.commentlayout);
			tv_imlevel =(LinearLayout)view.findViewById(R.id.tv_imlevel);
			mContent = (TextView) view
					.findViewById(R.id.kcool_discussdetail_content);
			ll_state = (LinearLayout)view
					.findViewById(R.id.ll_state);
			divcomment = (LinearLayout) view
					.findViewById(R.id.divcomment);
			 kcool_discuss_state_tv=(TextView)view
					.findViewById(R.id.kcool_discuss_state_tv);
			mUserPhoto = (ImageView) view
					.findViewById(R.id.kcool_discussdetail_userphoto);
			mUserName = (TextView) view
					.findViewById(R.id.kcool_discussdetail_username);
			mTime = (TextView) view.findViewById(R.id.kcool_discussdetail_date);
			mImgList = (LinearLayout) view
					.findViewById(R.id.kcool_discussdetail_filelist);
			kcool_discussdetail_type = (TextView) view
					.findViewById(R.id.kcool_discussdetail_type);
			mPraiseDiv = (LinearLayout) view
					.findViewById(R.id.kcool_discuss_praise_div);
			mPraiseImg = (ImageView) view
					.findViewById(R.id.kcool_discuss_praise_img);
			mPraiseCount = (TextView) view
					.findViewById(R.id.kcool_discuss_praise_num);
		}

	};

	/**
	 * Pull-down reloads the first page without the dialog.
	 */
	private CTRefreshListView.OnHeaderRefreshListener mHeaderRefreshListener = new CTRefreshListView.OnHeaderRefreshListener() {

		@Override
		public void OnHeaderRefresh() {
			initData(taskIds,false,peopleids,type);
		}
	};

	/**
	 * Pull-up loads the next page after the last row.
	 */
	private CTRefreshListView.OnFooterRefreshListener mFooterRefreshListener = new CTRefreshListView.OnFooterRefreshListener() {
		@Override
		public void OnFooterRefresh() {
			getMore();
		}
	};
	/**
	 * A gallery action removes the image at the given position if it is in range. Either
	 * push-message action reloads with the current filter and no dialog, through setFilterData,
	 * which also refreshes the filter label.
	 */
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if ("GALLERY_RECEIVED_ACTION".equals(intent.getAction())) {
				if (intent != null) {
					int position = intent.getIntExtra("position", 0);
					if (mImagesList != null && position >= 0
							&& position < mImagesList.size())
						mImagesList.remove(position);
					mImagsAdapter.notifyDataSetChanged();
					hideImageList();
				}
			}

			// 更新点赞和评论信息的接受广播
			 if ("MESSAGE_RECEIVED_ACTION_6_S".equals(intent
			 .getAction())
			 ||"MESSAGE_RECEIVED_ACTION_6_R".equals(intent
			 .getAction())) {
			System.out
			.println("[Cooperation_MSG] 接收到推送下来的通知: "
			+ intent.getAction());

			if(intent!=null){
				setFilterData(taskNames,taskIds,false,peopleids,type);
			}
			}
		}
	};




	public void setrectiFicationListener(
			WSItemRefreshRectificationListener rectificationListener) {
		this.rectificationListener=rectificationListener;
	}
	/**
	 * Toggles the "no data" text shown when a refresh returns no rows.
	 */
	private void isShowNoDataTv(boolean ishow){
		if(ishow)
			tv_noData.setVisibility(View.VISIBLE);
		else
		tv_noData.setVisibility(View.GONE);
	}
	public void isShowFilterButton(HideFilterButton hideFilterButton){
		this.hideFilterButton = hideFilterButton;
	}
	
	/**
	 * Only hides the strip when no images are pending; showing it is left to the callers.
	 */
	private void hideImageList() {
		if (mImagesList != null && mImagesList.size() == 0) {
			mScrollView.setVisibility(View.GONE);
		}
	}
	RectificationPeopleDialog rectificationPeopleDialog;
	/**
	 * 指定整改负责人 接口
	 */
	private void SetTaskAssignment(String commentId, String assignUserIds) {

		if (!ActivityUtil.isNetworkAvailable(mContext)) {
			Toast.makeText(mContext, "网络异常，请检查网络", Toast.LENGTH_LONG).show();

		} else {

			String sendMail;
			if (rectificationPeopleDialog == null)
				sendMail = "N";
			else
				sendMail = rectificationPeopleDialog.getIsMail();

			ReqSaveXjCommentAssign mEvent = new ReqSaveXjCommentAssign(mPid,
					commentId, assignUserIds, sendMail);
			HttpThread httpThread = new HttpThread(mHandler, mEvent, mContext);
			httpThread.start();
		}
	}
	
	/**
	 * Replaces the selected row's replies when praisePosition is within the list; a null list
	 * leaves them unchanged, but the adapters are still notified.
	 */
	public void changeCommentList(ArrayList<CommentInfo> list){
		if (msgList != null && msgList.size() > praisePosition) {
			if(list!=null)
			msgList.get(praisePosition).subCommentList = list;
			
			friendDynamicMsgAdapter.notifyDataSetChanged();
			if (newCommentAdapter != null) {
				newCommentAdapter
						.notifyDataSetChanged();
			}
		}
	}
	/**
	 * Writes the new responsible names and ids into the selected row and redraws it.
	 */
	public void changeXJpeo(String ids, String names){
		if (msgList != null && msgList.size() > 0) {
			msgList.get(praisePosition).ASSIGNUSERNAMES = names;
			msgList.get(praisePosition).ASSIGNUSERIDS = ids;
			friendDynamicMsgAdapter.notifyDataSetChanged();
		}
	}
	/**
	 * Clears the rows and redraws; an already empty list is left as it is.
	 */
	private void clearList(){
		if (msgList != null && msgList.size() > 0) {
			msgList.clear();
			friendDynamicMsgAdapter.notifyDataSetChanged();
			if (newCommentAdapter != null) {
				newCommentAdapter.notifyDataSetChanged();
			}
		}
	
	}
	/**
	 * Sends REFRESH_RECEIVED_ACTION through the hosting activity after an assignment is saved.
	 */
	private void toRereshNotify() {
		Intent i = new Intent("REFRESH_RECEIVED_ACTION");
		getActivity().sendBroadcast(i);
	}
	
	/**
	 * Stops both the header and the footer refresh indicators; the list response handler calls it
	 * after every reply.
	 */
	public void refreshComplete(){
		
		mListView.onHeaderRefreshComplete();
		mListView.onFooterRefreshComplete();
		
	}

	/**
	 * Stores the inspection type that later rows pass to the editor activity and to the people
	 * dialog.
	 */
	public void setXjlx(String mXjlx) {
		this.mXjlx = mXjlx;
	}
}
