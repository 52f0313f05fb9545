/*
 * Shows a paged, pull-to-refresh list of comment items for the topic set with setPid. Each row can
 * be praised, given a new state, assigned to people, opened in an editor activity, or answered
 * with a text reply followed by images. Every network call runs on an HttpThread that reports back
 * through mHandler, which switches on msg.what to update msgList and redraw the adapter.
 * praisePosition holds the row the user last acted on, and the response branches apply their
 * result to that row. A refresh replaces msgList and caches the raw response in preferences;
 * initLocalData reads that cache back so the list has rows before the first response arrives.
 */
package com.welmerex.kcool.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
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
import com.welmerex.kcool.activity.WMDynamicPicCreateAdapter.AdapterCallBack;
import com.welmerex.kcool.dialog.RectificationPeopleDialog;
import com.welmerex.kcool.dialog.RectificationPeopleDialog.OnSelectItemClickListener;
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
import com.welmerex.kcool.view.CTRefreshListView.OnFooterRefreshListener;
import com.welmerex.kcool.view.CTRefreshListView.OnHeaderRefreshListener;
import com.welmerex.kcool.view.MyListView;
import com.welmerex.kcool.view.ShowHideOnScroll;
import com.welmerex.kcool.view.StatePopWindow;
import com.welmerex.kcool.view.StatePopWindow.StateOnClickListener;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * The setters below must run before onViewCreated, because that method reads mPid, filter,
 * linearLayout and the filter fields right away: to build the touch listener, to pick the cache
 * key and to send the first request.
 */
@SuppressLint("NewApi")
public class WSItemRectificationFragment extends Fragment {

	private Context mContext;
	private CTRefreshListView mListView;
	/**
	 * Static, so every instance of this fragment shares it. It is set when a reply or an image
	 * upload starts. It is cleared at the top of every mHandler message and by both quit methods.
	 * onKeyDown reads it to decide whether to ask before cancelling.
	 */
	private static boolean isSending = false;
	/**
	 * One dialog slot shared by refresh, reply and upload. Most code that replaces it dismisses
	 * the old dialog first and sets the field to null, so later checks see that no dialog is open.
	 */
	private AlertDialog mLoadingDialog;
	private SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",Locale.getDefault());
	/**
	 * The rows of the main list. A refresh that returns rows replaces this reference, and a
	 * next-page response appends to it.
	 */
	public List<XJTaskCommentListInfo> msgList;
	/**
	 * Sent as a string with every list request, first page and next page alike.
	 */
	private final String pageSize = "10"; // 每页显示的数据条数
	/**
	 * initData sets this to true and getMore sets it to false. The list-response branch reads it
	 * to choose between replacing the rows and appending to them.
	 */
	public boolean isRefresh = true;
	private final int REQ_HIDENEWMSGTIP_EVENT = -10000;
	/**
	 * autoHideTip posts this code. No case in mHandler matches it, so it lands in the default
	 * branch, where only the isSending reset at the top of handleMessage applies.
	 */
	private final int REQ_HIDENEWMSGTIPAUTO_EVENT = -10001;
	/**
	 * mTotalCount is the number of images attached when the reply text was saved. mCount is how
	 * many are still left, updated after each successful upload. Together they build the "n/total"
	 * progress text.
	 */
	private int mTotalCount = 0; // 总条数
	private int mCount = 0; // 待发送条数
	public String parcommentid = ""; // 父ID
	private Button filter; // 筛选按钮
	/**
	 * taskIds, taskNames and peopleids make up the current filter. setTaskInfo and setFilterData
	 * write them, and every refresh, next-page request and push-triggered reload sends them.
	 */
	public String taskIds = "";
	private String taskNames = "";
	private ImageButton imageButton;
	private LinearLayout linearLayout;
	private String commentid;
	RectificationPeopleDialog rectificationPeopleDialog; // 人员选择对话框
	private Button commentButton;
	private String peopleids = "";
	/**
	 * Filter type sent by initData. setFilterData forwards its own type argument for one request
	 * only; this field is changed only by setTaskInfo.
	 */
	private String type = "All";
	private TextView tv_noData;// 暂没有数据提示
	private String personForRectificationName = ""; // 整改责任人
	private String personForRectificationIds = ""; // 整改责任人
	/**
	 * Index in msgList of the row the user last tapped for reply, praise, state change or
	 * assignment. The send button and the response handlers use it to find that row.
	 */
	public int praisePosition;
	/**
	 * getView reassigns this on every row that has sub-comments. It therefore holds the adapter of
	 * the row bound most recently, and the notifyDataSetChanged calls on it reach only that row's
	 * list.
	 */
	NewCommentAdapter newCommentAdapter;
	/**
	 * The reply input bar. Because the field is static, the instance whose view was created last
	 * owns it.
	 */
	public static LinearLayout commentLayout;
	private EditText commentEditText;
	private HorizontalListView mHorizontalListView;
	private WMDynamicPicCreateAdapter mImagsAdapter;
	/**
	 * tempContet and tempHashMaps copy the reply text and images when Send is pressed. uploads
	 * remove entries from mImagesList one at a time, and quit still needs the full set to build
	 * the local copy of the reply.
	 */
	private String tempContet = "";
	private List<HashMap<String, Bitmap>> mImagesList;
	private List<HashMap<String, Bitmap>> tempHashMaps = new ArrayList<HashMap<String, Bitmap>>();
	private ExtHorizontalScrollView mScrollView;
	/**
	 * Topic id. It goes into every list, praise, assignment and editor request, and into the
	 * preference key of the cached list.
	 */
	private String mPid; // 话题id
	private TextView filter_tv; // textView
	/**
	 * Passed unchanged to the editor activity as INSPECTION_TYPE and to the people-selection
	 * dialog.
	 */
	private String mXjlx = "";

	/**
	 * reFresh is called after a state change succeeds, with the current filter.
	 */
	private WSItemRefreshRectificationListener rectificationListener; // 状态改变刷新筛选数据
	/**
	 * Told false when the reply bar opens and true when it closes.
	 */
	private HideFilterButton hideFilterButton; // 隐藏几个控件
	
	public WSItemRectificationFragment() {
	}

	/**
	 * 设置几个展示选项
	 * 
	 * @param filter
	 */
	public void setButton(Button filter) {
		this.filter = filter;
	}

	/**
	 * 设置主题ID
	 * 
	 * @param mPid
	 *            主题ID
	 */
	public void setPid(String mPid) {
		this.mPid = mPid;
	}

	/**
	 * 设置容器
	 */
	public void setLinearLayout(LinearLayout linearLayout) {
		this.linearLayout = linearLayout;
	}

	/**
	 * 设置
	 * @param names
	 * @param ids
	 * @param peopleids
	 * @param type
	 */
	public void setTaskInfo(String names, String ids, String peopleids,
			String type) {
		// Only stores the filter and sends no request. onViewCreated or a later setFilterData uses
		// these values to make the request.
		this.taskNames = names;
		this.taskIds = ids;
		this.peopleids = peopleids;
		this.type = type;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated with a null root, so the layout's root parameters are not resolved against the
		// container.
		return inflater.inflate(R.layout.fragment_rectification, null);
	}

	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// The host activity. Later code uses it for toasts, dialogs, preferences and system
		// services.
		mContext = getActivity();
		
		// Paired with the unregister in onDestroy.
		registerBoradcastReceiver(); // 注册广播
		
		tv_noData = (TextView) view.findViewById(R.id.tv_noData);
		
		// 发图片
		imageButton = (ImageButton) view.findViewById(R.id.kcool_vmchat_btn_image);
		// Opens the image picker with request code 1001. onActivityResult receives the chosen file
		// or files.
		imageButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(mContext, CMImgsSelectActivity.class);
				intent.putExtra("com.welmerex.kcool.photouuid", "");
				intent.putExtra("type", 1);
				startActivityForResult(intent, 1001);
			}
		});

		// 图片列表
		mImagesList = new ArrayList<HashMap<String, Bitmap>>();
		mImagsAdapter = new WMDynamicPicCreateAdapter(mContext, mImagesList,R.layout.kcool_layout_view_friends_sendmsg, callBack); 
		mHorizontalListView = (HorizontalListView) view.findViewById(R.id.hlv_simple_list);
		mScrollView = (ExtHorizontalScrollView) view.findViewById(R.id.hlv_scroll);
		mImagsAdapter.setIsOnClick(false);
		mHorizontalListView.setAdapter(mImagsAdapter);
		mScrollView.setVisibility(View.GONE);
		
		filter_tv = (TextView) view.findViewById(R.id.filter_tv);
		// The reply bar is looked up before the list's touch listener is built, because
		// ShowHideOnScroll receives it.
		commentLayout = (LinearLayout) view.findViewById(R.id.kcool_vmchat_layout_sendmsg);
		// 回复输入框
		commentEditText = (EditText) view.findViewById(R.id.kcool_vmchat_et_msg);

		// 发送回复
		commentButton = (Button) view.findViewById(R.id.kcool_vmchat_btn_send);
		commentButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Trimmed, so a reply made only of whitespace is rejected as empty.
				String content = commentEditText.getText().toString().trim();
				if (TextUtils.isEmpty(content)) {
					Toast.makeText(mContext, "内容不能为空", Toast.LENGTH_SHORT).show();

				} else {
					if (ActivityUtil.isNetworkAvailable(mContext)) {
						// Set before the dialog appears, so a back press while sending brings up
						// the cancel prompt.
						isSending = true;
						if (mLoadingDialog != null) {
							mLoadingDialog.dismiss();
							mLoadingDialog = null;
						}
						// The dialog cannot be cancelled. Its key listener sends back-key presses
						// to onKeyDown, which always returns true, so the dialog stays open until
						// the user confirms the cancel prompt.
						mLoadingDialog = ActivityUtil.ShowCustTextDialog(mContext, "发送文字中...");
						mLoadingDialog.setCancelable(false);
						mLoadingDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
							@Override
							public boolean onKey(DialogInterface dialog,
									int keyCode, KeyEvent event) {
								if (event.getAction() == KeyEvent.ACTION_DOWN) {
									if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
										System.out.println("arg2.getKeyCode()--->"
												+ event.getKeyCode());
										return onKeyDown(event.getKeyCode(),
												event);
									}
								}
								return false;
							}
						});
						String type = "2";
						tempContet = content;
						// Only the snapshot is taken here. The real images stay in mImagesList
						// until each one is uploaded and removed.
						tempHashMaps.addAll(mImagesList);

						Log.i("数据",
								msgList.get(praisePosition).mCommentID + ","
										+ msgList.get(praisePosition).SEQID
										+ "位置" + praisePosition);
						// The reply is attached to the row chosen through praisePosition, which
						// divcomment's click set, using that row's SEQID and comment id. The
						// response goes to the REQ_SaveCommentReply_EVENT case.
						ReqSaveCommentReplyEvent req = new ReqSaveCommentReplyEvent(
								msgList.get(praisePosition).SEQID,
								msgList.get(praisePosition).mCommentID, "",
								type, content);
						HttpThread httpThread = new HttpThread(mHandler, req,
								mContext);
						httpThread.start();
						
					} else {
						Toast.makeText(mContext, "网络异常，请检查网络",Toast.LENGTH_LONG).show();
					}
				}
			}
		});

		// 显示话题内容的listview
		mListView = (CTRefreshListView) view.findViewById(R.id.msglist);
		// 网络加载图片
		mListView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));

		// Pull-down runs initData, which replaces the rows. Pull-up runs getMore, which appends
		// the next page.
		mListView.setOnHeaderRefreshListener(mHeaderRefreshListener);
		mListView.setOnFooterRefreshListener(mFooterRefreshListener);

		// Created before initLocalData fills it and before the adapter first reads it.
		msgList = new ArrayList<XJTaskCommentListInfo>();
		mListView.setAdapter(friendDynamicMsgAdapter);
		// filter and linearLayout must already be set through setButton and setLinearLayout;
		// otherwise this listener gets nulls.
		mListView.setOnTouchListener(new ShowHideOnScroll(filter, commentLayout, linearLayout, getActivity()));
		
		// 加载本地缓存数据
		initLocalData();
		
		// If the cache already filled the list, the refresh runs without a loading dialog. An
		// empty list gets the dialog.
		if (msgList != null && msgList.size() > 0) {
			setFilterData(taskNames, taskIds, false, peopleids, type);
		} else {
			setFilterData(taskNames, taskIds, true, peopleids, type);
		}
	}
	
	/**
	 * 加载本地数据
	 */
	public void initLocalData(){
		// The key joins the prefix, topic id, the letter Y and the user id. For topic "42" and
		// user "u7" it is the prefix followed by "42Yu7", so each topic and user pair keeps its
		// own cache.
		String xjMsgList = ActivityUtil.getPreference(mContext,Global.xjQuestionMsgList+mPid+"Y"+Global.getGlobal(mContext).getUserId(),"");
		if (!TextUtils.isEmpty(xjMsgList)) {
			RspFindXJTaskCommentListEvent rsp = new RspFindXJTaskCommentListEvent();
			// The cache holds the raw response text stored by the list-response branch, so it goes
			// through the same parser as a live response.
			rsp.parserResponse(xjMsgList);
			if (rsp != null && rsp.isValidResult()) {
				List<XJTaskCommentListInfo> infoList = rsp.getCommentInfos();
				if (infoList != null) {
					msgList.addAll(infoList);
					friendDynamicMsgAdapter.notifyDataSetChanged();
				}
			}
		}
	}

	/**
	 * 初始化数据
	 * 
	 * @param taskIds
	 */
	public void initData(String taskIds, boolean isShowDialog,String peopleids, String type) {
		if (isShowDialog) {
			mLoadingDialog = ActivityUtil.ShowDialog(getActivity());
		}
		
		// Set even when offline, so a later response for this call is treated as a replacement.
		isRefresh = true;
		if (!ActivityUtil.isNetworkAvailable(mContext)) {
			Toast.makeText(mContext, "网络异常，请检查网络", Toast.LENGTH_LONG).show();
			if (mLoadingDialog != null) {
				mLoadingDialog.dismiss();
				mLoadingDialog = null;
			}
			// mListView is null until onViewCreated runs, and this public method can be reached
			// before that through setFilterData.
			if (mListView != null) {
				refreshComplete();
			}
			
		} else {
			// The first page sends empty cursor fields, so the result starts from the newest rows.
			ReqFindXJTaskCommentListEvent mEvent = new ReqFindXJTaskCommentListEvent(
					mPid, taskIds, type, "", "",
					pageSize, peopleids);
			HttpThread httpThread = new HttpThread(mHandler, mEvent,
					mContext);
			httpThread.start();
		}
	}

	/**
	 * 加载更多数据
	 */

	private void getMore() {
		if (!ActivityUtil.isNetworkAvailable(mContext)) {
			Toast.makeText(mContext, "网络异常，请检查网络", Toast.LENGTH_LONG).show();
		} else {
			// With no rows there is no cursor, so no request is sent.
			if (msgList != null && msgList.size() > 0) {
				isRefresh = false;
				// The last row's comment id and date act as the paging cursor. The type argument
				// is fixed to "Y" here instead of the type field.
				XJTaskCommentListInfo info = msgList.get(msgList.size() - 1);
				ReqFindXJTaskCommentListEvent mEvent = new ReqFindXJTaskCommentListEvent(
						mPid, taskIds, "Y", info.mCommentID,
						info.mCommentDate, pageSize, peopleids);
				HttpThread httpThread = new HttpThread(mHandler, mEvent,
						mContext);
				httpThread.start();
			}
		}
	}

	// 下拉刷新listener
	private OnHeaderRefreshListener mHeaderRefreshListener = new OnHeaderRefreshListener() {

		@Override
		public void OnHeaderRefresh() {
			initData(taskIds, false, peopleids, type);
		}
	};

	// 上拉刷新listener
	private OnFooterRefreshListener mFooterRefreshListener = new OnFooterRefreshListener() {

		@Override
		public void OnFooterRefresh() {
			getMore();
		}
	};

	/**
	 * Code chosen in the state popup. The REQ_saveXjZgState_EVENT branch reads it again when the
	 * response arrives, so only one state change should be pending at a time.
	 */
	int state = 0;

	/**
	 * 回复内容
	 */
	private void commenton(View v) {
		// The bar opens only if it is hidden, but the scroll below runs on every call.
		if (commentLayout.getVisibility() == View.GONE) {
			commentLayout.setVisibility(View.VISIBLE);

			commentEditText.requestFocus();
			InputMethodManager inputManager = (InputMethodManager) mContext
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			inputManager.showSoftInput(commentEditText, 0);

			if (hideFilterButton != null) {
				hideFilterButton.isShowButton(false);
			}
		}

		final int[] location = new int[2];
		v.getLocationInWindow(location); // 获取在当前窗口内的绝对坐标
		// Target line is the tapped view's bottom edge minus 40dp, measured before the bar opens.
		// Example: bottom at 1200px on a 3x screen gives 1200 - 120 = 1080.
		final int targetY = location[1] + v.getMeasuredHeight() - ActivityUtil.dip2px(getActivity(), 40);

		// After one second the bar's window position is read. With the layout updated by then, the
		// list scrolls by targetY minus the bar's top. A bar at 900 with a target of 1080 scrolls
		// 180px, which lifts the tapped item above the bar.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				int[] location2 = new int[2];
				commentLayout.getLocationInWindow(location2);
				int s = targetY - location2[1];
				mListView.smoothScrollBy(s, 1000);
				System.out.println("location1+location2:" + targetY + "," + location2[1]);
			}
		}, 1000);
	}

	/**
	 * 收起回复输入框
	 */
	private void commentoff() {
		// Does nothing when the bar is already hidden. Otherwise it hides the bar and the keyboard
		// and shows the filter button again.
		if (commentLayout.getVisibility() == View.VISIBLE) {
			commentLayout.setVisibility(View.GONE);

			// 关闭软键盘
			InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
			if (imm != null) {
				imm.hideSoftInputFromWindow(commentLayout.getWindowToken(),0);
			}

			if (hideFilterButton != null) {
				hideFilterButton.isShowButton(true);
			}
		}
	}

	// 普通问题
	public BaseAdapter friendDynamicMsgAdapter = new BaseAdapter() {
		@SuppressLint("NewApi")
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;

			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.kcool_layout_fragment_notrectification_item,null);
				
				viewHolder = new ViewHolder(convertView);
				
				convertView.setTag(viewHolder);

			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			// A new popup is made on each bind. This row's state button captures it, and its
			// callback uses this row's position.
			final StatePopWindow mPop = new StatePopWindow(getActivity());
			
			// Tapping anywhere on a row closes the reply bar.
			convertView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					if (friendDynamicMsgAdapter != null) {
						commentoff();
					}
				}
			});

			final XJTaskCommentListInfo info = msgList.get(position);
			
			// Copies the item's fields into a CommentInfo that is passed to the editor activity as
			// COMMENTINFO.
			final CommentInfo commentInfo = new CommentInfo();
			commentInfo.IMPLEVEL = info.impLevel;
			commentInfo.mCommentContent = info.mCommentContent;
			commentInfo.mCommentDate = info.mCommentDate;
			commentInfo.mCommentID = info.mCommentID;
			commentInfo.mCreatedBy = info.mCreatedBy;
			commentInfo.mFileList = info.mFileList;
			commentInfo.ISPROBLEM = info.ISPROBLEM;
			
			// Rendered as HTML with a fixed font colour. The line is hidden when ASSIGNUSERNAMES
			// is empty.
			String content = String.format(" <font color='#333333' >问题整改负责人：%s</font> ",info.ASSIGNUSERNAMES);
			viewHolder.tvLeader.setText(Html.fromHtml(content));
			// 是否显示问题整改负责人
			if (!TextUtils.isEmpty(info.ASSIGNUSERNAMES)) {
				viewHolder.tvLeader.setVisibility(View.VISIBLE);
			} else {
				viewHolder.tvLeader.setVisibility(View.GONE);
			}
					
			// 是否显示最新巡检按钮
			if (info.mLimit.equals("true")) {
				viewHolder.mEditorInspection.setVisibility(View.VISIBLE);

			} else {
				viewHolder.mEditorInspection.setVisibility(View.GONE);
			}
			viewHolder.mEditorInspection.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {

					Intent intent = new Intent();
					intent.setClass(mContext, KMEditorInspectionActivity.class);
					intent.putExtra("INSPECTION_TYPE", mXjlx);
					if (info != null) {
						intent.putExtra("Grade", info.xjGrade);
					}
					intent.putExtra("COMMENTINFO", commentInfo);
					intent.putExtra("data_tag_discuss_id", mPid);
					intent.putExtra("data_tag_item_id", info.SEQID);
					// Request code 171. onActivityResult reloads when the result code and the
					// "result" extra are both 171.
					startActivityForResult(intent, 171);
				}
			});

			// 是否显示指定人按钮
			if ("Y".equalsIgnoreCase(info.ISPROBLEM)) {
				if ("Y".equals(info.ISADMIN)) {
					viewHolder.mEditordesignate.setVisibility(View.VISIBLE);
					
				} else {
					viewHolder.mEditordesignate.setVisibility(View.GONE);
				}

			} else {
				viewHolder.mEditordesignate.setVisibility(View.GONE);
			}

			viewHolder.mEditordesignate.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					praisePosition = position;
					// The dialog is created once and reused. Its listener is replaced on every
					// click, so a selection applies to the comment of the row tapped last.
					if (rectificationPeopleDialog == null) {
						rectificationPeopleDialog = new RectificationPeopleDialog(getActivity(), mPid, mXjlx);
					}

					rectificationPeopleDialog.setListener(new OnSelectItemClickListener() {

						@Override
						public void onSelect(String userIDs, String names) {
							// 设置
							personForRectificationName = names;
							personForRectificationIds = userIDs;
							// Sends the assignment with the chosen user ids. The
							// REQ_saveXjCommentAssign case handles the response.
							SetTaskAssignment(info.mCommentID, userIDs);
						}
					});

					rectificationPeopleDialog.show();
				}
			});

			ActivityUtil.setImageByUrl(viewHolder.mUserPhoto, info.mUserFace);
			viewHolder.mUserName.setText(info.mCreatedBy);
			viewHolder.mTime.setText(ActivityUtil.parseIntervalDate(mContext, info.mCommentDate));
			viewHolder.kcool_discussdetail_type.setText(info.taskName);
			// The comment body is rendered as HTML.
			viewHolder.mContent.setText(Html.fromHtml(info.mCommentContent));

			// 是否设置过重要性
			if ("1".equalsIgnoreCase(info.impLevel)) {
				viewHolder.tv_imlevel.setVisibility(View.VISIBLE);
			} else {
				viewHolder.tv_imlevel.setVisibility(View.GONE);
			}

			// 是否整改
			if ("1".equalsIgnoreCase(info.zgState)) {
				viewHolder.kcool_discuss_state_tv.setText(getResources().getString(R.string.corrected));
				viewHolder.kcool_discuss_state_tv.setTextColor(Color.BLACK);
			} else {
				viewHolder.kcool_discuss_state_tv.setText("整改确认?");
				viewHolder.kcool_discuss_state_tv.setTextColor(getResources().getColor(R.color.kcool_color_botton_normal));
			}

			ArrayList<FileInfo> fileList = null;
			// Only the first nine files go to the image grid. A row with 12 files builds a new
			// list from subList(0, 9).
			if (info.mFileList != null && info.mFileList.size() > 9) {
				fileList = new ArrayList<FileInfo>();
				fileList.addAll(info.mFileList.subList(0, 9));
			} else {
				fileList = info.mFileList;
			}
			// 设置图片的展示等
			ActivityUtil.updateFileList(mContext, fileList, viewHolder.mImgList, 3);

			if (info.mFileList != null && info.mFileList.size() != 0) {
				String mFileName = info.mFileList.get(0).mFileName;
				viewHolder.mFileListView.setVisibility(View.VISIBLE);
				// The full file list is passed here, not the nine-item slice.
				ActivityUtil.updateNoImgFileList(info.mFileList, viewHolder.mFileListView, mContext, mHandler, true);

			} else {
				viewHolder.mFileListView.setVisibility(View.GONE);
			}

			// A count that is null, empty or zero or less is shown as "0".
			if (info.PRAISEDCOUNT == null || info.PRAISEDCOUNT.equals("") || Integer.parseInt(info.PRAISEDCOUNT) <= 0) {
				viewHolder.mPraiseCount.setText("0");
			} else {
				viewHolder.mPraiseCount.setText(info.PRAISEDCOUNT);
			}

			if (info.PRAISED != null && info.PRAISED.trim().equalsIgnoreCase("Y")) {
				viewHolder.mPraiseImg.setBackgroundResource(R.drawable.praise_xj);
			} else {
				viewHolder.mPraiseImg.setBackgroundResource(R.drawable.not_praise_xj);
			}

			viewHolder.mPraiseDiv.setOnClickListener(new View.OnClickListener() {

				public void onClick(View view) {
					praisePosition = position;
					// 点赞
					if (info.PRAISED == null || info.PRAISED.equals("")) {
					} else {
						// The row is flipped on screen before the request is sent. If the request
						// fails, the REQ_saveOrCancelPraise branch flips it back with the same
						// call.
						ChangePraisedState("");
						ReqSaveOrCancelPraise mEvent = new ReqSaveOrCancelPraise(mPid, info.mCommentID, "4",
								info.PRAISED.equalsIgnoreCase("Y") ? "N" : "Y");
						HttpThread httpThread = new HttpThread(mHandler,
								mEvent, mContext);
						httpThread.start();
					}
				}
			});

			// 状态改变
			mPop.setStateOnClick(new StateOnClickListener() {

				@Override
				public void onClick(String stateName) {
					praisePosition = position;
					if (getResources().getString(R.string.notcorrected).equalsIgnoreCase(stateName)) {
						state = 0;
					}
					if (getResources().getString(R.string.corrected).equalsIgnoreCase(stateName)) {
						state = 1;
					}
					if (getResources().getString(R.string.totherectification).equalsIgnoreCase(stateName)) {
						state = 2;
					}
					ReqsaveXjZgState mEvent = new ReqsaveXjZgState(state + "",	info.mCommentID);
					HttpThread httpThread = new HttpThread(mHandler,mEvent, mContext);
					httpThread.start();
				}
			});

			// 设置问题切换
			if ("Y".equalsIgnoreCase(info.ISPROBLEM)) {
				viewHolder.divcomment.setVisibility(View.VISIBLE);
			} else {
				viewHolder.divcomment.setVisibility(View.GONE);
			}
			viewHolder.divcomment.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Sets the hint and the target row before opening the bar, so Send attaches
					// the reply to this row.
					commentEditText.setHint("请输入整改结果 ");
					praisePosition = position;
					commenton(v);
				}
			});

			// 设置评论列表数据
			if (info.subCommentList == null || info.subCommentList.size()<= 0) {
				viewHolder.ll_state.setVisibility(View.GONE);
				viewHolder.commentlayout.setVisibility(View.GONE);
			} else {
				// 如果是问题显示状态按钮
				if ("Y".equalsIgnoreCase(info.ISPROBLEM)) {
					viewHolder.ll_state.setVisibility(View.VISIBLE);
					final ViewHolder holder = viewHolder;
					viewHolder.ll_state.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {									
							// The popup is anchored on the row's state text.
							mPop.showPopupWindow(holder.kcool_discuss_state_tv);
						}
					});
				} else {
					viewHolder.ll_state.setVisibility(View.GONE);
				}
				
				viewHolder.commentlayout.setVisibility(View.VISIBLE);

				// Each row with sub-comments gets its own adapter over its subCommentList. The
				// fragment is passed so the adapter can call back into it.
				newCommentAdapter = new NewCommentAdapter(info.subCommentList,mContext, info.SEQID, WSItemRectificationFragment.this, mPid);
				viewHolder.mCommentListView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));
				viewHolder.mCommentListView.setAdapter(newCommentAdapter);
			}

			return convertView;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public Object getItem(int position) {
			// Out-of-range positions return null instead of throwing.
			if (msgList != null && position >= 0 && position < msgList.size()) {
				return msgList.get(position);
			}
			return null;
		}

		@Override
		public int getCount() {
			// Reads msgList on every call, so replacing the list reference in the handler is
			// enough for the adapter to see the new rows.
			return msgList == null ? 0 : msgList.size();
		}
	};

	/** 设置点赞状态 */
	public void ChangePraisedState(String isPraised) {
		// No rows means praisePosition points at nothing, so it returns before indexing.
		if (msgList == null || msgList.size() <= 0) {
			return;
		}
		String praised = msgList.get(praisePosition).PRAISED;
		if (isPraised != null && !isPraised.equals("")) {
			if (!isPraised.equals(praised)) {
				if (isPraised.equalsIgnoreCase("Y")) {
					praised = "N";
				} else {
					praised = "Y";
				}
			} else {
				return;
			}
		}
		String count = msgList.get(praisePosition).PRAISEDCOUNT;
		// A missing count counts as 0, so the first praise gives "1".
		if (count == null || count.equals("")) {
			count = "0";
		}

		// Reads the local praised value, not the field, so the non-empty-argument branch above
		// decides the direction.
		msgList.get(praisePosition).PRAISED = (praised
				.equalsIgnoreCase("Y")) ? "N" : "Y";

		if (msgList.get(praisePosition).PRAISED
				.equalsIgnoreCase("Y")) {
			msgList.get(praisePosition).PRAISEDCOUNT = (Integer
					.parseInt(count) + 1) + "";
		} else {
			msgList.get(praisePosition).PRAISEDCOUNT = (Integer
					.parseInt(count) - 1) + "";
		}
		
		friendDynamicMsgAdapter.notifyDataSetChanged();
	}

	/** 设置问题整改状态 */
	public void ChangeXjZgState(String newState) {
		if (msgList == null || msgList.size() <= 0) {
			return;
		}
		if (!TextUtils.isEmpty(newState)) {
			msgList.get(praisePosition).zgState = newState;
		}
		
		friendDynamicMsgAdapter.notifyDataSetChanged();

		// 刷新左侧列表状态
		if (rectificationListener != null) {
			rectificationListener.reFresh(taskNames, taskIds, peopleids);
		}
	}

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Any response ends the sending state, whichever request it answers.
			isSending = false;

			switch (msg.what) {
			// 刷新问题列表
			case ReqKCoolEvent.REQ_findXJTaskCommentList_EVENT: {
				if (mLoadingDialog != null) {
					mLoadingDialog.dismiss();
					mLoadingDialog = null;
				}
				if (msg.obj != null && msg.obj instanceof RspFindXJTaskCommentListEvent) {
					RspFindXJTaskCommentListEvent rsp = (RspFindXJTaskCommentListEvent) msg.obj;

					if (rsp != null && rsp.isValidResult()) {
						List<XJTaskCommentListInfo> infoList = rsp.getCommentInfos();
						if (infoList != null) {
							if (infoList.size() > 0) {
								if (isRefresh) {
									isShowNoDataTv(false);
									// The new list replaces the old one instead of being copied
									// into it, and the raw response is cached for initLocalData.
									msgList = infoList;
									
									// 刷新时，缓存数据
									ActivityUtil.setPreference(mContext,Global.xjQuestionMsgList+mPid+"Y"+Global.getGlobal(mContext).getUserId(),rsp.getMsgXml());
									
									sf.format(Calendar.getInstance().getTime());
									if (newCommentAdapter != null) {
										newCommentAdapter.notifyDataSetChanged();
									}
								} else {
									msgList.addAll(infoList);
								}

							} else if (isRefresh) {
								isShowNoDataTv(true);
								// 刷新时，缓存数据
								ActivityUtil.setPreference(mContext,Global.xjQuestionMsgList+mPid+"Y"+Global.getGlobal(mContext).getUserId(),rsp.getMsgXml());
								
								if (msgList != null) {
									msgList.clear();
									friendDynamicMsgAdapter.notifyDataSetChanged();
									if (newCommentAdapter != null) {
										newCommentAdapter.notifyDataSetChanged();
									}
								}
							}

						} else {
							// 没有数据
							// 清除列表缓存数据
							if (isRefresh) {

								// A null list on refresh clears the rows and shows the no-data
								// text. On a next page it is ignored.
								clearList();
							}

							if (isRefresh) {
								isShowNoDataTv(true);
							}
						}

					} else {

						Toast.makeText(mContext, "数据获取失败", Toast.LENGTH_SHORT).show();
					}

				} else {
					Toast.makeText(mContext, "数据获取失败", Toast.LENGTH_SHORT).show();
				}

				friendDynamicMsgAdapter.notifyDataSetChanged();
				refreshComplete();
				break;
			}

			// 刷新问题整改状态
			case ReqKCoolEvent.REQ_saveXjZgState_EVENT: {
				if (msg.obj != null && msg.obj instanceof RspsaveXjZgState) {
					RspsaveXjZgState rsp = (RspsaveXjZgState) msg.obj;
					if (rsp != null && rsp.isValidResult()) {
						// Uses the code stored in state when the popup item was tapped.
						ChangeXjZgState(state + "");
						Toast.makeText(getActivity(), "更改成功", Toast.LENGTH_LONG).show();

					} else {

						Toast.makeText(mContext, "状态改变异常", Toast.LENGTH_SHORT).show();
					}

				} else {

					Toast.makeText(mContext, "状态改变异常", Toast.LENGTH_SHORT).show();
				}

				break;
			}
			// 设置点赞
			case ReqKCoolEvent.REQ_saveOrCancelPraise: {
				if (msg.obj != null && msg.obj instanceof RspSaveOrCancelPraise) {
					RspSaveOrCancelPraise rsp = (RspSaveOrCancelPraise) msg.obj;
					// On success nothing is done, because the row was already flipped before the
					// request.
					if (rsp != null && rsp.isValidResult()) {
						// 点赞成功，界面已提前更新

					} else {
						Toast.makeText(mContext, "点赞异常", Toast.LENGTH_SHORT).show();
						// Undoes the flip made before the request, restoring the row's old value
						// and count.
						ChangePraisedState("");
					}

				} else {
					Toast.makeText(mContext, "点赞异常", Toast.LENGTH_SHORT).show();
					ChangePraisedState("");
				}

				break;
			}
			// 设置任务指定人
			case ReqKCoolEvent.REQ_saveXjCommentAssign: {
				if (msg.obj != null && msg.obj instanceof RspSaveXjCommentAssign) {
					RspSaveXjCommentAssign res = (RspSaveXjCommentAssign) msg.obj;

					// Success needs a valid response and the success flag. The list is then
					// reloaded from the server and the REFRESH_RECEIVED_ACTION broadcast is sent.
					if (res != null && res.isValidResult() && res.mISuccess) {
						// 刷新问题列表
						initData(taskIds, false, peopleids, type);
						// 刷新左侧列表状态
						toRereshNotify();
						Toast.makeText(mContext, "修改成功", Toast.LENGTH_LONG).show();
					} else {
						Toast.makeText(mContext, "修改失败", Toast.LENGTH_LONG).show();
					}
				}
				break;
			}
			case ReqKCoolEvent.REQ_SaveCommentReply_EVENT: {
				if (msg.obj != null && msg.obj instanceof RspSaveCommentReplyEvent) {
					RspSaveCommentReplyEvent res = (RspSaveCommentReplyEvent) msg.obj;
					// The reply text is saved. Its new comment id becomes the parent of the image
					// uploads.
					if (res != null && res.isValidResult() && res.isSuccess()) {
						commentEditText.setText("");

						commentid = res.getCommentId();

						// Images are sent one at a time, starting with mCount equal to
						// mTotalCount. With no images the local copy is added at once.
						if (mImagesList.size() > 0) {
							mTotalCount = mImagesList.size();
							mCount = mImagesList.size();
							Log.i("ID", commentid);
							uploadAttachment(commentid);
						} else {
							quit(tempContet, tempHashMaps, commentid);
						}
						Toast.makeText(
								mContext,
								R.string.kcool_publish_reply_ok,
								Toast.LENGTH_SHORT).show();
					} else {
						showDiscussErrorDialog();
					}

				}
				break;
			}
			case ReqKCoolEvent.REQ_UPLOADATTACHMENT_EVENT: {
				if (msg.obj != null && msg.obj instanceof RspUploadFileEvent) {
					RspUploadFileEvent res = (RspUploadFileEvent) msg.obj;
					if (res != null && res.isValidResult() && res.mIsSuccess) {
						// uploadAttachment always sends entry 0, so entry 0 is the one just
						// finished. The next upload again takes whatever is now first.
						mImagesList.remove(0);
						mImagsAdapter.notifyDataSetChanged();
						hideImageList();
						if (mImagesList != null && mImagesList.size() > 0) {
							mCount = mImagesList.size();
							uploadAttachment(commentid);
						} else {

							// After the last image, the local copy of the reply is built from the
							// snapshot taken at Send time.
							quit(tempContet, tempHashMaps, commentid);
							Toast.makeText(mContext,R.string.kcool_publish_photo_ok, Toast.LENGTH_LONG).show();
						}
					} else {
						// The retry dialog re-sends the same local path under the same comment id.
						showFileErrorDialog(commentid, res.mLocalFilePath);
					}
				}
				break;
			}
			
			case ReqKCoolEvent.REQ_GET_FILEBASE64_EVENT: {
				if (msg.obj != null	&& msg.obj instanceof RspGetFileBase64Event) {
					RspGetFileBase64Event rsp = (RspGetFileBase64Event) msg.obj;
					if (rsp != null && rsp.isValidResult()) {
						// A file's content has arrived, so rows redraw to show it.
						friendDynamicMsgAdapter.notifyDataSetChanged();
					}
				}

				break;
			}
			case REQ_HIDENEWMSGTIP_EVENT:
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 设置几个点击事件
	 * 
	 * @param names
	 *            名称
	 * @param ids
	 *            ID
	 */
	public void setFilterData(String names, String ids, boolean isShow,	String peopleids,String type) {
		
		// The label is hidden only when names, ids and people ids are all empty. When it shows, it
		// lists only the names.
		if (TextUtils.isEmpty(names) && TextUtils.isEmpty(ids) && TextUtils.isEmpty(peopleids)) {
			filter_tv.setVisibility(View.GONE);
		} else {
			filter_tv.setVisibility(View.VISIBLE);
			filter_tv.setText("筛选条件：" + names);
		}

		// 设置几个数据
		this.taskNames = names;
		this.taskIds = ids;
		this.peopleids = peopleids;

		// type is forwarded for this request and is not stored in the field.
		initData(taskIds, isShow, peopleids, type);
	}

	/**
	 * 5秒后发送自动隐藏tip的消息
	 */
	public void autoHideTip() {
		// Posts the message five seconds later on mHandler.
		mHandler.sendEmptyMessageDelayed(REQ_HIDENEWMSGTIPAUTO_EVENT, 5000);
	}

	/**
	 * 注册广播
	 */
	private void registerBoradcastReceiver() {
		// Registered on the activity and removed in onDestroy. onReceive acts on the gallery
		// action and on the two message actions.
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("BROASTCAST_REFRESH_DISCUSSLIST");
		myIntentFilter.addAction("GALLERY_RECEIVED_ACTION");
		myIntentFilter.addAction("MESSAGE_RECEIVED_ACTION_6_S");
		myIntentFilter.addAction("MESSAGE_RECEIVED_ACTION_6_R");

		// 注册广播
		getActivity().registerReceiver(mBroadcastReceiver, myIntentFilter);
	}

	/**
	 * 删除图片接口
	 */
	private AdapterCallBack callBack = new AdapterCallBack() {
		// Called by the image strip when the user deletes a thumbnail. The strip hides once the
		// last image is gone.
		@Override
		public void delete(int position) {
			if (!mImagesList.isEmpty()) {
				mImagesList.remove(position);
				mImagsAdapter.notifyDataSetChanged();
				hideImageList();
			}
		}
	};

	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if ("GALLERY_RECEIVED_ACTION".equals(intent.getAction())) {
				if (intent != null) {
					// The index defaults to 0 when the extra is missing. The entry is removed only
					// when the list has entries.
					int position = intent.getIntExtra("position", 0);
					if (mImagesList != null && mImagesList.size() > 0) {
						mImagesList.remove(position);
					}
					mImagsAdapter.notifyDataSetChanged();
					hideImageList();
				}
			}
			if ("MESSAGE_RECEIVED_ACTION_6_S".equals(intent.getAction()) || "MESSAGE_RECEIVED_ACTION_6_R".equals(intent.getAction())) {
				System.out.println("[Cooperation_MSG] 接收到推送下来的通知: "+ intent.getAction());
				if (intent != null) {
					// 接收到新消息推送，刷新列表
					setFilterData(taskNames, taskIds, false, peopleids, type);
				}
			}
		}
	};


	@Override
	public void onDestroy() {

		// The dialog is dismissed before the fragment is torn down.
		if (mLoadingDialog != null) {
			mLoadingDialog.dismiss();
		}
		super.onDestroy();
		
		if (mBroadcastReceiver != null) {
			getActivity().unregisterReceiver(mBroadcastReceiver);
			// Cleared after unregistering, so a second pass through this code skips the
			// unregister.
			mBroadcastReceiver = null;
		}

	}

	@SuppressWarnings("unchecked")
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// 上传图片的回调
		if (Activity.RESULT_OK == resultCode && 1001 == requestCode && data != null) {
			InputMethodManager inputManager = (InputMethodManager) mContext
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			inputManager.showSoftInput(commentEditText, 0);

			// A result code extra of 0 means no image was chosen.
			int whichButton = data.getIntExtra("com.welmerex.kcool.resultcode", 0);
			if (whichButton != 0) {
				String filePath = data.getStringExtra("com.welmerex.kcool.resultfilepath");
				if (!TextUtils.isEmpty(filePath)) {
					// Only the key is read later. Upload and zuZhuang both use the path, so the
					// null bitmap is never read.
					HashMap<String, Bitmap> map = new HashMap<String, Bitmap>();
					map.put(filePath, null);
					mImagesList.add(map);
					if (mScrollView.getVisibility() == View.GONE) {
						mScrollView.setVisibility(View.VISIBLE);
					}
					mImagsAdapter.notifyDataSetChanged();
					hideImageList();
				} else {
					if (mScrollView.getVisibility() == View.GONE) {
						mScrollView.setVisibility(View.VISIBLE);
					}
					// With no single path, the picked files come from CMImgsChoiceActivity's list
					// and are appended.
					setmImageFiles(CMImgsChoiceActivity.getmImageFiles());
				}
			}
		}

		// Checks the result code, not the request code, for 171. It then checks the "result" extra
		// before reloading with a dialog.
		if (resultCode == 171) {
			int ret = data.getIntExtra("result", 0);
			if (ret == 171) {
				// 刷新页面
				initData(taskIds, true, peopleids, type);
			}
		}
	}


	/**
	 * 压缩文件列表
	 */
	public void setmImageFiles(List<HashMap<String, Bitmap>> files) {
		// Appends all given entries and hides the strip only if the list is still empty.
		mImagesList.addAll(files);
		mImagsAdapter.notifyDataSetChanged();
		hideImageList();
	}


	/**
	 * 处理回退事件
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (!isSending) {
			} else {
				new AlertDialog.Builder(getActivity())
				.setTitle("系统提示")
				.setMessage("内容上传中，是否取消？")
				.setPositiveButton("是",new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface arg0,int arg1) {
						quit();
					}
				}).setNegativeButton("否", null).create().show();
			}
		}
		// Always consumed, so the back key never closes the loading dialog itself.
		return true;
	}

	/**
	 * 问题管理回复结束后刷新列表 tempContet maps commentid
	 */
	private void quit(String content, List<HashMap<String, Bitmap>> maps,	String commentid) {
		if (mLoadingDialog != null) {
			mLoadingDialog.dismiss();
			mLoadingDialog = null;
		}
		CommentInfo commentInfo = new CommentInfo();
		commentInfo.mCommentContent = content;
		commentInfo.mCommentID = commentid;
		commentInfo.mCreatedBy = Global.getGlobal(mContext).getUserName();
		Log.i("name", commentInfo.CONTENT + "");
		if (maps != null && maps.size() > 0) {
			Log.i("map", zuZhuang(maps).size() + "");
			// Each image path becomes a local file entry, so the new reply shows its pictures
			// before any reload.
			commentInfo.mFileList.addAll(zuZhuang(maps));
		}

		// Inserted at index 0 so the newest reply is listed first. It goes to the row at
		// praisePosition.
		msgList.get(praisePosition).subCommentList.add(0, commentInfo);

		if (newCommentAdapter != null && friendDynamicMsgAdapter != null) {
			Log.i("size",msgList.get(praisePosition).subCommentList.get(0).mFileList.size() + "");
			friendDynamicMsgAdapter.notifyDataSetChanged();
			newCommentAdapter.notifyDataSetChanged();
		}

		// The snapshot is cleared so the next Send starts empty.
		tempContet = "";
		tempHashMaps.clear();
		isSending = false;
		commentoff();
	}

	/**
	 * Turns each key of each map into a local FileInfo whose path and condensed path are both the
	 * key, with extension "jpg". A map with two keys yields two entries.
	 */
	private ArrayList<FileInfo> zuZhuang(List<HashMap<String, Bitmap>> maps) {
		ArrayList<FileInfo> fileInfos = new ArrayList<FileInfo>();

		for (HashMap<String, Bitmap> hashMap : maps) {
			Iterator iter = hashMap.entrySet().iterator();
			while (iter.hasNext()) {
				Map.Entry entry = (Map.Entry) iter.next();
				Object key = entry.getKey();
				Object val = entry.getValue();
				System.out.println("key = " + (String) key + " and value = "
						+ String.valueOf(val));

				FileInfo fileInfo = new FileInfo();
				fileInfo.isLocal = true;
				fileInfo.mFileExt = "jpg";
				fileInfo.mFilePath = (String) key;
				fileInfo.mFileCondensePath = (String) key;
				fileInfos.add(fileInfo);

			}
		}
		return fileInfos;
	}

	/** 上传失败后退出 **/
	private void quit() {
		if (mLoadingDialog != null) {
			mLoadingDialog.dismiss();
		}
		initData(taskIds, false, peopleids, type);
		isSending = false;
		commentoff();
	}

	/**
	 * Starts uploads for the keys of the first pending map only. Maps made in onActivityResult
	 * hold one key each. The next map starts when the response removes this one.
	 */
	private void uploadAttachment(String disID) {
		System.out.println("private void uploadAttachment(String disID)---->"+ disID);
		if (mImagesList.size() > 0) {
			Set<String> set = mImagesList.get(0).keySet();
			for (Iterator iterator = set.iterator(); iterator.hasNext();) {
				String imgKey = (String) iterator.next();

				uploadAttachment(disID, imgKey);
			}
		}
	}

	/**
	 * 上传一个附件
	 * 
	 * @param disID
	 * @param filePath
	 */
	private void uploadAttachment(String disID, String filePath) {
		File upload = new File(filePath);
		// A missing file sends no request, so no response for this image reaches case 7; the
		// error dialog is shown instead.
		if (upload == null || !upload.exists()) {
			showFileErrorDialog(disID, filePath);
			return;
		}
		String fileBase64 = "";
		String filesize = "";

		// The file is compressed before encoding. If compression returns null, an empty string is
		// sent and the size is "0".
		byte[] fileData = ActivityUtil.compressBitmapFile(filePath);
		if (fileData != null) {
			fileBase64 = Base64.encodeToString(fileData, Base64.DEFAULT);
		}

		String type = "2";// 图片
		// The size sent is the length of the Base64 text, not the byte count. 3000 compressed
		// bytes give 4000 characters plus the line breaks that Base64.DEFAULT inserts.
		filesize = String.valueOf(fileBase64.length());

		if (!ActivityUtil.isNetworkAvailable(mContext)) {

			Toast.makeText(mContext, "网络异常，请检查网络", Toast.LENGTH_LONG).show();
			showFileErrorDialog(disID, filePath);
		} else {
			isSending = true;
			// Example with three images: the first upload runs with mCount 3 and shows (1/3).
			// After one success mCount is 2 and the text shows (2/3).
			String msg = "发送图片中...（" + ((mTotalCount - mCount) + 1) + "/"
					+ mTotalCount + "）";
			if (mLoadingDialog != null) {
				// An open dialog has its text replaced in place, so one dialog stays open across
				// the whole run of uploads.
				TextView textView = (TextView) mLoadingDialog.findViewById(R.id.kcool_dialog_text);
				textView.setText(msg);
			} else {
				mLoadingDialog = ActivityUtil.ShowCustTextDialog(mContext, msg);
				mLoadingDialog.setCancelable(false);
				mLoadingDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
					@Override
					public boolean onKey(DialogInterface dialog, int keyCode,
							KeyEvent event) {
						if (event.getAction() == KeyEvent.ACTION_DOWN) {
							if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
								System.out.println("arg2.getKeyCode()--->"
										+ event.getKeyCode());
								return onKeyDown(event.getKeyCode(), event);
							}
						}
						return false;
					}
				});
			}

			ReqUploadFileEvent request = new ReqUploadFileEvent("", upload
					.getName(), fileBase64, type, disID, filesize);

			// The local path is attached to the request. On failure the response returns it as
			// mLocalFilePath for the retry dialog.
			request.setLocalFilePath(filePath);
			HttpThread httpThread = new HttpThread(mHandler, request, mContext);
			httpThread.start();
		}
	}


	/**
	 * 发送话题内容错误，提示是否重新编辑
	 */
	private void showDiscussErrorDialog() {
		if (mLoadingDialog != null) {
			mLoadingDialog.dismiss();
			mLoadingDialog = null;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);

		builder.setMessage(R.string.kcool_publish_error_msg);

		builder.setTitle(R.string.kcool_publish_error_title);

		builder.setPositiveButton(	getResources().getString(R.string.kcool_publish_error_retry),
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						imageButton.performClick();
					}
				});

		builder.setNegativeButton(	getResources().getString(R.string.kcool_publish_error_cancel),
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						quit();
					}
				});

		builder.create();
		builder.show();
	}

	/**
	 * 发送图片文件错误，提示是否重新编辑
	 * 问题管理，重新发送图片
	 */
	private void showFileErrorDialog(final String id, final String path) {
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
						uploadAttachment(id, path);
					}
				});

		builder.setNegativeButton(	getResources().getString(R.string.kcool_publish_error_cancel),
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						quit();
					}
				});

		builder.create();
		builder.show();
	}

	/**
	 * 清除列表缓存数据
	 */
	private void clearList() {
		// An already empty list is left alone without redrawing.
		if (msgList != null && msgList.size() > 0) {
			
			msgList.clear();
			friendDynamicMsgAdapter.notifyDataSetChanged();
			if (newCommentAdapter != null) {
				newCommentAdapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * 设置监听,状态改变刷新筛选列表
	 */
	public void setrectiFicationListener(WSItemRefreshRectificationListener rectificationListener){
		this.rectificationListener = rectificationListener;
	}
	
	/**
	 * 是否显示nodata提示
	 * @param ishow
	 */
	private void isShowNoDataTv(boolean ishow){
		if (ishow) {
			tv_noData.setVisibility(View.VISIBLE);
			
		} else {
			tv_noData.setVisibility(View.GONE);
		}
	}
	
	/**
	 * 使几个可以隐藏
	 * @param hideFilterButton 隐藏
	 */
	public void isShowFilterButton(HideFilterButton hideFilterButton) {
		this.hideFilterButton = hideFilterButton;
	}
	
	// 隐藏图片列表
	private void hideImageList() {
		if (mImagesList != null && mImagesList.size() == 0) {
			mScrollView.setVisibility(View.GONE);
		}
	}
	
	/**
	 * 设置任务指定执行人
	 * 
	 * @param commentId
	 *            问题ID
	 * @param assignUserIds
	 *            指定人id
	 */
	private void SetTaskAssignment(String commentId, String assignUserIds) {
		if (!ActivityUtil.isNetworkAvailable(mContext)) {
			Toast.makeText(mContext, "网络异常，请检查网络",Toast.LENGTH_LONG).show();

		} else {
			String sendMail = "";
			if (rectificationPeopleDialog == null) {
				sendMail = "N";
			} else {
				sendMail = rectificationPeopleDialog.getIsMail();
			}
			ReqSaveXjCommentAssign mEvent = new ReqSaveXjCommentAssign(mPid, commentId,	assignUserIds, sendMail);
			HttpThread httpThread = new HttpThread(mHandler, mEvent, mContext);
			httpThread.start();
		}
	}
	
	/**
	 * 发送广播通知刷新
	 */
	private void toRereshNotify(){
		// Broadcast to the host activity, which refreshes the other views.
		Intent intent = new Intent("REFRESH_RECEIVED_ACTION");
		getActivity().sendBroadcast(intent);
	}

	/**
	 * Stops both spinners whichever one was running, because this is called after every list
	 * response and after an offline refresh.
	 */
	public void refreshComplete(){
		mListView.onHeaderRefreshComplete();
		mListView.onFooterRefreshComplete();
	}
	
	/**
	 * Caches the row's child views so that recycled rows skip the findViewById lookups.
	 */
	private class ViewHolder{
		public TextView tvLeader; // 问题整改负责人
		// 指定人
		private TextView mEditordesignate;
		
		private TextView mEditorInspection; // 最新巡检
		
		public LinearLayout mFileListView;
		
		private MyListView mCommentListView;
		public LinearLayout commentlayout;
		public LinearLayout tv_imlevel;
		public TextView mContent;
		public LinearLayout ll_state;
		public LinearLayout divcomment;
		public TextView kcool_discuss_state_tv;
		
		public ImageView mUserPhoto;
		public TextView mUserName;
		public TextView mTime;
		public LinearLayout mImgList;
		public TextView kcool_discussdetail_type;
		public LinearLayout mPraiseDiv;
		public ImageView mPraiseImg;
		public TextView mPraiseCount;
		
		public ViewHolder(View view) {
			
			tvLeader = (TextView) view.findViewById(R.id.tvLeader);
			mEditordesignate = (TextView) view.findViewById(R.id.editor_designate);
			mEditorInspection = (TextView) view.findViewById(R.id.editor_inspection);
			mFileListView = (LinearLayout) view.findViewById(R.id.mlistview);
			mCommentListView = (MyListView) view.findViewById(R.id.commentlist);

			commentlayout = (LinearLayout) view.findViewById(R.id.commentlayout);

			tv_imlevel = (LinearLayout) view.findViewById(R.id.tv_imlevel);

			mContent = (TextView) view.findViewById(R.id.kcool_discussdetail_content);
			ll_state = (LinearLayout) view.findViewById(R.id.ll_state);
			divcomment = (LinearLayout) view.findViewById(R.id.divcomment);
			kcool_discuss_state_tv = (TextView) view.findViewById(R.id.kcool_discuss_state_tv);
			mUserPhoto = (ImageView) view.findViewById(R.id.kcool_discussdetail_userphoto);
			mUserName = (TextView) view.findViewById(R.id.kcool_discussdetail_username);
			mTime = (TextView) view.findViewById(R.id.kcool_discussdetail_date);
			mImgList = (LinearLayout) view.findViewById(R.id.kcool_discussdetail_filelist);
			kcool_discussdetail_type = (TextView) view.findViewById(R.id.kcool_discussdetail_type);
			mPraiseDiv = (LinearLayout) view.findViewById(R.id.kcool_discuss_praise_div);
			mPraiseImg = (ImageView) view.findViewById(R.id.kcool_discuss_praise_img);
			mPraiseCount = (TextView) view.findViewById(R.id.kcool_discuss_praise_num);
		}
	}

	/** 设置管理类型 */
	public void setXjlx(String xjlx) {
		this.mXjlx = xjlx;
	}
}
