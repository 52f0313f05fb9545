/*
 * Shows the detail of a discussion, task or file, chosen by the integer type extra (1, 2 or 3), as
 * a header above a refreshable reply list, with inspection actions for tasks. onCreate reads the
 * extras, and initListView builds HeaderHloder, which first fills the header from a cached
 * response and then requests fresh detail on an HttpThread. Every network result comes back to
 * mHandler, which rebuilds the header, attaches the reply adapter and caches the raw response. The
 * "normal" label posts a fixed grade through submitGrade. The "abnormal" label, or commenton,
 * opens KcoolSendMsgDialog; a successful post then uploads its images one at a time and ends in
 * proDescriptionSendSucc, which adds the new comment to the adapter locally. mPopupWindow and
 * mCurrentComType record which popup and command started a request, and the handler and completion
 * code branch on them.
 */
package com.welmerex.kcool.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welmerex.kcool.R;
import com.welmerex.kcool.http.HttpThread;
import com.welmerex.kcool.http.event.ReqGetDisDetailWithHtmlEvent;
import com.welmerex.kcool.http.event.ReqGetFileDetailEvent;
import com.welmerex.kcool.http.event.ReqGetTaskDetailEvent;
import com.welmerex.kcool.http.event.ReqKCoolEvent;
import com.welmerex.kcool.http.event.ReqReplyDisEvent;
import com.welmerex.kcool.http.event.ReqTaskDeleteEvent;
import com.welmerex.kcool.http.event.RspGetDisDetailWithHtmlEvent;
import com.welmerex.kcool.http.event.RspGetFileDetailEvent;
import com.welmerex.kcool.http.event.RspGetTaskDetailEvent;
import com.welmerex.kcool.http.event.RspPostCommentEvent;
import com.welmerex.kcool.http.event.RspSaveCommentReplyEvent;
import com.welmerex.kcool.http.event.RspTaskDeleteEvent;
import com.welmerex.kcool.http.event.RspUploadFileEvent;
import com.welmerex.kcool.model.CommentInfo;
import com.welmerex.kcool.model.DisInfo;
import com.welmerex.kcool.model.FileInfo;
import com.welmerex.kcool.model.ReplyInfo;
import com.welmerex.kcool.model.TaskInfo;
import com.welmerex.kcool.tree.Node;
import com.welmerex.kcool.util.ActivityUtil;
import com.welmerex.kcool.util.Global;
import com.welmerex.kcool.view.CTRefreshListView;
import com.welmerex.kcool.view.ReplyListInspectionAdapter;
import com.welmerex.kcool.view.wheel.widget.KcoolSendMsgDialog;
import com.welmerex.kcool.view.wheel.widget.ScorePopupwindow;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

// 巡检详情
@SuppressLint("HandlerLeak")
public class BankInspectionContent extends MyBaseActivity2 {

	/**
	 * Kept as a field so the anonymous listeners and the inner holder can use the activity as a
	 * Context.
	 */
	private Context mContext = this;
	/**
	 * Typed as Object and holds the last popup shown: the score popup, the send dialog, or null
	 * after submitGrade. The handler uses null versus instanceof to decide how a post result is
	 * finished.
	 */
	private Object mPopupWindow;
	private HeaderHloder mHeaderHloder;
	/**
	 * Set only by the task variant of HeaderHloder.initView; isDataNoGrade reads its grade, so it
	 * must be set before that runs.
	 */
	private TaskInfo mCurrentInfo;
	/**
	 * Created lazily by submitGrade or initDate(true) and dismissed by most handler branches; the
	 * error dialogs also null it, so the next submitGrade creates a fresh one.
	 */
	private AlertDialog mLoadingDialog;

	private View mHeaderView;
	private CTRefreshListView mListView;
	private ReplyListInspectionAdapter mReplyListAdapter;
	private ScorePopupwindow mScorePopupwindow;
	private KcoolSendMsgDialog mKcoolSendMsgPopupwindow;
	private String mID; // ID
	private String mDisID; // 讨论组ID
	private int mType; // 讨论组类型
	private String mDisName;
	/**
	 * "Y" (case-insensitive in most checks) enables the add, edit and delete actions.
	 */
	private String mLimit;
	private String mGroupID;

	/**
	 * Passed to the send dialog so the bottom labels are hidden while it shows and restored when
	 * it closes.
	 */
	private PopupWindowShowOrDisCall mPopupWindowCall = new PopupWindowShowOrDisCall();

	/**
	 * Shared with the send dialog through setTempHashMaps; each map key is a local image path.
	 * addImageMemory reads it to build local file entries, and it is cleared after each locally
	 * added comment.
	 */
	private List<HashMap<String, Bitmap>> tempHashMaps = new ArrayList<HashMap<String, Bitmap>>();
	/**
	 * Overwritten by every post-comment response and used as the id of the comment that
	 * addDataMemory inserts, then reset to "".
	 */
	private String mCommentID = "";
	/**
	 * Maps a local image path to the server file id, filled on each successful upload and read by
	 * addImageMemory.
	 */
	private HashMap<String, String> mFileIds = new HashMap<String, String>();
	/**
	 * "Y" shows the normal and abnormal labels; "N" disables both reply buttons.
	 */
	private String XJAUTH;
	private String taskID;
	private String commentid;
	private boolean isShowScore;
	private String mGrande;
	private String mSubTaskNum;
	private String mISADMIN;
	private String mSHOPID;
	private LinearLayout mInspectionMainLayout;//整个巡检页面
	private TextView mDetailScoreTv;//正常
	private TextView mDetailDescriptionTv;//异常

	private RelativeLayout mCommentLayout;
	private TextView mCommentTitle;
	private Button mCommentButton;
	/**
	 * Command of the last opened send dialog; proDescriptionSendSucc branches on it and then
	 * resets it to "".
	 */
	private String mCurrentComType;
	/**
	 * Inspection type string. "5" routes the scan icon to the asset screen and closes this screen
	 * after a direct grade; "4" with no grade hides the normal label. The task detail can change
	 * it to "2".
	 */
	private String mXjlx = "";

	/**
	 * Called once from onCreate; finish unregisters the receiver and onDestroy tries again only if
	 * it is still set.
	 */
	private void registerBoradcastReceiver() {
		IntentFilter myIntentFilter = new IntentFilter(
				"BROASTCAST_REFRESH_DISCUSSLIST");
		myIntentFilter.addAction("GALLERY_RECEIVED_ACTION");
		myIntentFilter.addAction("MESSAGE_RECEIVED_ACTION_6_R");
		registerReceiver(mBroadcastReceiver, myIntentFilter);
	}

	/**
	 * The refresh and push actions both re-request the detail without a loading dialog. The
	 * gallery action removes the image at the "position" extra (default 0) from the send dialog,
	 * and only while that dialog is showing.
	 */
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context arg0, Intent intent) {
			String action = intent.getAction();
			if ("BROASTCAST_REFRESH_DISCUSSLIST"
					.equalsIgnoreCase(action)) {
				mHeaderHloder.initDate(false);
				Log.d("kcool_debug", "BROASTCAST_REFRESH_DISCUSSLIST");
			}
			if ("GALLERY_RECEIVED_ACTION".equals(intent
					.getAction())) {
				if(intent!=null){
					int position = intent.getIntExtra("position", 0);
					if (mKcoolSendMsgPopupwindow != null
							&& mKcoolSendMsgPopupwindow.isShowing()) {
						mKcoolSendMsgPopupwindow.removeImage(position);
						mKcoolSendMsgPopupwindow.requestInput();
					}
				}
			}
			if ("MESSAGE_RECEIVED_ACTION_6_R".equals(intent.getAction())) {
				System.out
						.println("[Cooperation_MSG] 接收到推送下来的通知: " + intent.getAction());
				if(intent!=null){
					mHeaderHloder.initDate(false);
				}
			}
		}
	};

	/**
	 * The extras must be read before initTitle and initListView, because both read mType, mDisID,
	 * mXjlx and the shop id.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.kcool_layout_view_inspection_detail);
		Intent intent = getIntent();
		if (intent != null) {
			mID = intent.getStringExtra("data_tag_item_id");
			mType = intent.getIntExtra("data_tag_discuss_type",1);
			mLimit = intent.getStringExtra("data_tag_discuss_limit");
			mDisID = intent.getStringExtra("data_tag_discuss_id");
			mDisName = intent.getStringExtra("data_tag_discuss_name");
			XJAUTH = intent.getStringExtra("XJAUTH");
			mGrande = intent.getStringExtra("GRANDE");
			mSubTaskNum = intent.getStringExtra("SUBTASKNUM");
			mISADMIN = intent.getStringExtra("ISADMIN");
			mSHOPID = intent.getStringExtra("SHOPID");
			mGroupID = intent.getStringExtra("data_tag_group_id");
			mXjlx = intent.getStringExtra("INSPECTION_TYPE");
		}
		// False only when there is no grade extra and the subtask count is empty or "0". For
		// example, GRANDE null and SUBTASKNUM "0" gives false, while SUBTASKNUM "3" gives true.
		if (TextUtils.isEmpty(mGrande)
				&& (TextUtils.isEmpty(mSubTaskNum) || mSubTaskNum.equals("0"))) {
			isShowScore = false;
		} else {
			isShowScore = true;
		}
		initTitle();
		initListView();
		registerBoradcastReceiver();
	}

	/**
	 * Nulls the receiver after unregistering it, so the null check in onDestroy skips a second
	 * unregister.
	 */
	@Override
	public void finish() {
		if (mBroadcastReceiver != null) {
			unregisterReceiver(mBroadcastReceiver);
			mBroadcastReceiver = null;
		}
		super.finish();
	}

	/**
	 * The right icon's image, listener and visibility are set several times here. The last
	 * settings win: a 32dp scan image, the scan/asset listener, and the visibility rule at the
	 * end.
	 */
	private void initTitle() {
		setIsbtFunVisibility(View.GONE);
		setLeftBtnText(mDisName);
	
		// For a task with limit "Y" this sets the add icon and a create-subtask listener. Both are
		// replaced below by the scan image and scan listener.
		if (mType == 2 && "Y".equals(mLimit)) {// 任务
			setImageViewSrc(R.drawable.kcool_groupchat_add);
			setIsIvFunVisibility(View.VISIBLE);
			setIvFunClick(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(BankInspectionContent.this,
							WSTaskCreateActivity.class);
					intent.putExtra("discussid", mDisID);
					intent.putExtra("parentid", mID);
					startActivity(intent);
				}
			});
		} else {
			setIsIvFunVisibility(View.INVISIBLE);
		}
		// Made visible so it can be resized; its final visibility is decided at the end of this
		// method.
		setIsIvFunVisibility(View.VISIBLE);
		ImageView ivfun = getIvFun();
		int size = ActivityUtil.dip2px(mContext, 32);
		ViewGroup.LayoutParams params = ivfun.getLayoutParams();
		params.width = size;
		params.height = size;
		ivfun.setLayoutParams(params);
		setImageViewSrc(R.drawable.scan_img);
		
		setIvFunClick(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// mXjlx is never null by the time of a click, because initListView replaces null
				// or empty with "" right after this method.
				if(mXjlx.equals("5")){
					Intent intent = new Intent();
					intent.setClass(BankInspectionContent.this, AssetManagActivity.class);
					intent.putExtra("IS_SHOW_BUTTON", true);
					intent.putExtra("data_tag_discuss_id",
							mDisID);
					startActivity(intent);
				}else{
					Intent intent = new Intent(BankInspectionContent.this,
							WSQrCodeScanActivity.class);
					intent.putExtra("SHOPID", mSHOPID);
					intent.putExtra("data_tag_group_id",
							mGroupID);
					// Started with request code 0; the returned CHECK extra is handled in
					// onActivityResult.
					startActivityForResult(intent, 0);
				}
			}
		});
		
		// For example, mXjlx "5" makes the icon visible; mXjlx "" with SHOPID being the literal
		// string "null" makes it invisible.
		if ("5".equals(mXjlx) || (!TextUtils.isEmpty(mSHOPID) && !mSHOPID.equals("null"))) {
			setIsIvFunVisibility(View.VISIBLE);
		} else {
			setIsIvFunVisibility(View.INVISIBLE);
		}
	
	}

	/**
	 * Opens the send dialog in reply mode ("saveCommentReply") anchored at the main layout. The
	 * task id and the parent comment id go to the dialog, and the task info is null in this mode.
	 */
	public void commenton(View view, String commendId) {
		showSendMsgPopWindow(mInspectionMainLayout, null, "saveCommentReply",
				mID, commendId);
	}

	/**
	 * Always returns false, so the list touch listener and the back key never consume the event.
	 */
	private boolean commentoff() {
		return false;
	}

	/**
	 * Checks run in a fixed order. While the send dialog shows, every result goes to it for image
	 * picking. Otherwise, result code 0xab with a "result" extra of 0xab refreshes the header.
	 * Otherwise, a CHECK extra of "CHECK_TAG" with result code 200 is broadcast and the screen
	 * closes.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (mKcoolSendMsgPopupwindow != null
				&& mKcoolSendMsgPopupwindow.isShowing()) {
			mKcoolSendMsgPopupwindow.onImageResult(requestCode, resultCode,
					data);
		} else if (resultCode == 0xab) {
			int ret = data.getIntExtra("result", 0);
			if (ret == 0xab) {
				mHeaderHloder.initDate(false);
			}
		} else if (data != null) {// 巡检跳转
			String str = data.getStringExtra("CHECK");
			if (str != null && str.equals("CHECK_TAG")) {
				if (resultCode == 200) {
					Intent intent = new Intent("CHECK_TAG");
					intent.putExtra("CHECK", resultCode);
					sendBroadcast(intent);
					finish();
				}
			}
		}
	}

	/**
	 * mHeaderView must be inflated before HeaderHloder is built, because its constructor looks up
	 * every view in that header.
	 */
	private void initListView() {
		mInspectionMainLayout = (LinearLayout) findViewById(R.id.kcool_inspection_main);
		mDetailScoreTv = (TextView) findViewById(R.id.inspection_detail_score);
		mDetailDescriptionTv = (TextView) findViewById(R.id.inspection_detail_description);
		// Turns a missing type into "" so later equals calls on mXjlx cannot see null.
		if(TextUtils.isEmpty(mXjlx)){
			mXjlx = "";
		}
		mDetailScoreTv.setText("正常");
		mDetailDescriptionTv.setText("异常");

		mCommentLayout = (RelativeLayout) findViewById(R.id.commentlayout);
		mCommentTitle = (TextView) findViewById(R.id.commenttitle);
		mCommentButton = (Button) findViewById(R.id.commentbutton);

		// Type 2 (task) uses the inspection header layout; the other types use the discussion
		// header layout.
		if (mType == 2) {
			mHeaderView = View.inflate(mContext, R.layout.kcool_layout_bank_inspicton_h, null);
		} else {
			mHeaderView = View.inflate(mContext, R.layout.kcool_layout_view_discuessdetail_header, null);
		}

		mListView = (CTRefreshListView) findViewById(R.id.listview);
		mReplyListAdapter = new ReplyListInspectionAdapter(mContext, mListView,mID, mType);
		mReplyListAdapter.setZoneID(mDisID);
		mReplyListAdapter.setTaskID(mID);
		mReplyListAdapter.setmXjlx(mXjlx);

		mHeaderHloder = new HeaderHloder();
		// initCacheDate returns true when a cached response was shown, and then the network
		// refresh runs without a loading dialog. With no cache, initDate(true) shows one.
		mHeaderHloder.initDate(!mHeaderHloder.initCacheDate());

		mListView.addHeaderView(mHeaderView);

		mListView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				return commentoff();
			}
		});
		// Pulling down re-requests the header detail; pulling up asks the adapter for more
		// replies.
		mListView.setOnHeaderRefreshListener(new CTRefreshListView.OnHeaderRefreshListener() {
			@Override
			public void OnHeaderRefresh() {
				mHeaderHloder.initDate(false);
			}
		});
		mListView.setOnFooterRefreshListener(new CTRefreshListView.OnFooterRefreshListener() {
			@Override
			public void OnFooterRefresh() {
				mReplyListAdapter.getMoreReply();
			}
		});

		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView arg0, int arg1) {
			}

			// Acts only after the reply list is attached. When the header's comment bar scrolls
			// above the pinned bar, the pinned bar is shown; for example, header bar y=100 and
			// pinned bar y=300 gives visible, otherwise gone.
			@Override
			public void onScroll(AbsListView arg0, int arg1, int arg2, int arg3) {
				if (!isDetailHide) {
					int[] location_d = new int[2];
					int[] location_s = new int[2];

					mHeaderHloder.commentLayout.getLocationOnScreen(location_d);
					mCommentLayout.getLocationOnScreen(location_s);

					if (location_d[1] < location_s[1]) {
						mCommentLayout.setVisibility(View.VISIBLE);
					} else {
						mCommentLayout.setVisibility(View.GONE);
					}
				}
			}

		});
	}

	/**
	 * The back key would be consumed only if commentoff returned true.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			if (commentoff()) {
				return true;
			}
		}
		return super.dispatchKeyEvent(event);
	}

	/**
	 * True until the first initReplyList call. It guards the one-time adapter attach and cache
	 * load, and it gates the pinned comment bar logic in onScroll.
	 */
	private boolean isDetailHide = true;

	/**
	 * The first call attaches the adapter and loads its cached replies; every call then starts a
	 * refresh. It runs after each valid detail response and after a cache hit.
	 */
	private void initReplyList() {
		if (isDetailHide == true) {
			mListView.setAdapter(mReplyListAdapter);
			mReplyListAdapter.initLocalCacheDate();
			isDetailHide = false;
		}
		mReplyListAdapter.startRefresh();
	}

	/**
	 * Posts a reply with fixed type "6" and grade "1" and all other fields empty. The TaskInfo is
	 * wrapped in a Node so the handler can recover the task from rsp.getNode().getObj().
	 */
	public void submitGrade(TaskInfo info) {// 直接提交得分
		if (null != info) {
			if (!ActivityUtil.isNetworkAvailable(this)) {
				Toast.makeText(getApplicationContext(), "网络异常，请检查网络",
						Toast.LENGTH_LONG).show();
			} else {
				// The loading dialog is created once and only re-shown afterwards, unless an error
				// dialog has dropped it.
				if (mLoadingDialog == null) {
					mLoadingDialog = ActivityUtil.ShowDialog(this);
				} else {
					mLoadingDialog.show();
				}
				String type = "6";
				String grade = "1";
				String zdqsx = "";
				// Null marks this request as a direct grade, so the REQ_REPLY_DISCUSION_EVENT
				// branch takes its toast-and-broadcast path.
				mPopupWindow = null;
				ReqReplyDisEvent reqEvt = new ReqReplyDisEvent(info.mTaskID,
						mDisID, "", type, "", "", grade, zdqsx, "", "N");
				Node node = new Node();
				node.setObj(info);
				reqEvt.setTreeNode(node);
				HttpThread httpThread = new HttpThread(mHandler, reqEvt,
						this);
				httpThread.start();
			}
		}
	}

	/**
	 * Receives the results of the HttpThread requests on the main thread. Messages are ignored
	 * once the activity is finishing; otherwise all loading dialogs are closed before any branch
	 * runs.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (ActivityUtil.isActivityFinishing(BankInspectionContent.this)) {
				return;
			} else {
				dismissDialogAll();// 不管成功不成功，提交按钮都要关闭
			}
			switch (msg.what) {
			// There is no break here, so after this case control continues into the next two
			// cases. Their instanceof checks on msg.obj keep them from acting on this response
			// type, and the break after the upload case ends it.
			case ReqKCoolEvent.REQ_SaveCommentReply_EVENT:// 保存评论回复，之后继续按发表和上传结果处理
				if (msg.obj != null
						&& msg.obj instanceof RspSaveCommentReplyEvent) {
					RspSaveCommentReplyEvent res = (RspSaveCommentReplyEvent) msg.obj;
					if (null == res || !res.isValidResult() || !res.isSuccess()) {
						showDiscussErrorDialog(mType);
					} else {
						// A successful reply continues to image upload or completion only when the
						// send dialog was the last popup shown.
						if (mPopupWindow != null
								&& mPopupWindow instanceof KcoolSendMsgDialog) {
							problemCommentReply(res.getCommentId());
						}
					}
				}
			// Also falls through into the upload case, whose instanceof check skips this response
			// type.
			case ReqKCoolEvent.REQ_REPLY_DISCUSION_EVENT:// 发表成功，之后继续按上传结果处理
				if (msg.obj != null && msg.obj instanceof RspPostCommentEvent) {
					RspPostCommentEvent rsp = (RspPostCommentEvent) msg.obj;
					mCommentID = rsp.getCommentId();
					// A null popup means the request came from submitGrade. On success it shows a
					// toast, broadcasts the score update and, for type "5", closes the screen.
					if (mPopupWindow == null && !rsp.isSuccess()) {
						onError();
					} else if (mPopupWindow == null) {
						Toast.makeText(mContext, "操作成功",
								Toast.LENGTH_SHORT).show();
						updateScoreRecord((TaskInfo) rsp.getNode().getObj());
						if(mXjlx.equals("5")){
							finish();
						}
					} else if (mPopupWindow != null
							&& mPopupWindow instanceof KcoolSendMsgDialog) {
						// A post from the send dialog either uploads its images or completes right
						// away, then broadcasts the score update.
						problemDescription(msg);
						updateScoreRecord((TaskInfo) rsp.getNode().getObj());
					}
				}
			// Each successful upload records its file id and removes the sent image from the
			// dialog's queue. While images remain, the next one is uploaded; when none remain, the
			// send completes with an empty comment id.
			case ReqKCoolEvent.REQ_UPLOADATTACHMENT_EVENT:// 附件上传结果
				if (msg.obj != null && msg.obj instanceof RspUploadFileEvent) {
					RspUploadFileEvent res = (RspUploadFileEvent) msg.obj;
					if (null == res || !res.isValidResult() || !res.mIsSuccess) {
						showFileErrorDialog(commentid, res.mLocalFilePath);
					} else {
						mFileIds.put(res.mLocalFilePath, res.mFileID);
						mKcoolSendMsgPopupwindow.removeImageList();
						if (mKcoolSendMsgPopupwindow != null
								&& mKcoolSendMsgPopupwindow.getImageLstSize() > 0) {
							mKcoolSendMsgPopupwindow.uploadWhile();
						} else if (mKcoolSendMsgPopupwindow.getImageLstSize() == 0) {
							proDescriptionSendSucc("");
						} else {
							showFileErrorDialog(commentid, res.mLocalFilePath);
						}
					}
				}
				break;
			// Result of the delete confirmation in the task header; success closes the screen.
			case ReqKCoolEvent.REQ_TASKDELETE_EVENT:// 删除任务
				if (mLoadingDialog != null) {
					mLoadingDialog.dismiss();
				}
				if (msg.obj != null && msg.obj instanceof RspTaskDeleteEvent) {
					RspTaskDeleteEvent res = (RspTaskDeleteEvent) msg.obj;
					if (null == res || !res.isValidResult() || !res.isSuccess()) {
						Toast.makeText(mContext, "操作失败！", Toast.LENGTH_SHORT)
								.show();
					} else {
						Toast.makeText(mContext, "操作成功！", Toast.LENGTH_SHORT)
								.show();
						finish();
					}
				}
				break;
			// On a valid result the reply list is attached, the header is rebuilt, and the raw
			// return data is cached under getCashKey so the next open can show it at once through
			// initCacheDate.
			case ReqKCoolEvent.REQ_GET_TASKDETIAL_EVENT:// 获取任务详情
				if (mLoadingDialog != null) {
					mLoadingDialog.dismiss();
				}
				if (msg.obj != null && msg.obj instanceof RspGetTaskDetailEvent) {
					RspGetTaskDetailEvent rsp = (RspGetTaskDetailEvent) msg.obj;
					if (null == rsp || !rsp.isValidResult()) {
						Toast.makeText(mContext,
								mContext.getResources().getString(
										R.string.kcool_get_data_error),
								Toast.LENGTH_SHORT).show();
					} else {
						initReplyList();
						mHeaderHloder.initView(rsp);
						ActivityUtil.setPreference(mContext,
								ActivityUtil.DISCUSSDETAIL,
								mHeaderHloder.getCashKey(), rsp.getReturnData());
					}
				} else {
					Toast.makeText(mContext,
							mContext.getResources().getString(
									R.string.kcool_get_data_error),
							Toast.LENGTH_SHORT).show();
				}
				break;
			// Same flow as the task branch, for file detail, with a download error text on
			// failure.
			case ReqKCoolEvent.REQ_GET_FILEDETAIL_EVENT:// 获取文件详情
				if (mLoadingDialog != null) {
					mLoadingDialog.dismiss();
				}
				if (msg.obj != null
						&& msg.obj instanceof RspGetFileDetailEvent) {
					RspGetFileDetailEvent rsp = (RspGetFileDetailEvent) msg.obj;
					if (null == rsp || !rsp.isValidResult()) {
						Toast.makeText(mContext,
								mContext.getResources().getString(
										R.string.kcool_fileview_download_error),
								Toast.LENGTH_LONG).show();
					} else {
						initReplyList();
						mHeaderHloder.initView(rsp);
						ActivityUtil.setPreference(mContext,
								ActivityUtil.DISCUSSDETAIL,
								mHeaderHloder.getCashKey(), rsp.getReturnData());
					}
				} else {
					Toast.makeText(
							mContext,
							mContext.getResources().getString(
									R.string.kcool_fileview_download_error),
							Toast.LENGTH_LONG).show();
				}
				break;
			// Same flow for discussion detail.
			case ReqKCoolEvent.REQ_findDiscussionWithHtmlById_EVENT:// 获取讨论组详情
				if (mLoadingDialog != null) {
					mLoadingDialog.dismiss();
				}
				if (msg.obj != null
						&& msg.obj instanceof RspGetDisDetailWithHtmlEvent) {
					RspGetDisDetailWithHtmlEvent rsp = (RspGetDisDetailWithHtmlEvent) msg.obj;
					if (null == rsp || !rsp.isValidResult()) {
						Toast.makeText(mContext,
								mContext.getResources().getString(
										R.string.kcool_get_data_error),
								Toast.LENGTH_SHORT).show();
					} else {
						initReplyList();
						mHeaderHloder.initView(rsp);
						ActivityUtil.setPreference(mContext,
								ActivityUtil.DISCUSSDETAIL,
								mHeaderHloder.getCashKey(), rsp.getReturnData());
					}
				} else {
					Toast.makeText(mContext,
							mContext.getResources().getString(
									R.string.kcool_get_data_error),
							Toast.LENGTH_SHORT).show();
				}
				break;
			}

		}
	};

	/**
	 * Drops the loading dialog reference so the next submit creates a new one. The positive button
	 * only closes the dialog; the negative button also calls quit.
	 */
	private void showDiscussErrorDialog(final int pulishType) {
		if (mLoadingDialog != null) {
			mLoadingDialog.dismiss();
			mLoadingDialog = null;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.kcool_publish_error_msg);
		builder.setTitle(R.string.kcool_publish_error_title);
		builder.setPositiveButton(
				getResources().getString(R.string.kcool_publish_error_retry),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.setNegativeButton(
				getResources().getString(R.string.kcool_publish_error_cancel),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						quit();
					}
				});
		builder.create();
		builder.show();
	}

	/**
	 * Shows the same publish error dialog as showDiscussErrorDialog and also makes the title image
	 * visible.
	 */
	private void showFileErrorDialog(final String id, final String path) {
		findViewById(R.id.kcool_title_image).setVisibility(View.VISIBLE);
		if (mLoadingDialog != null) {
			mLoadingDialog.dismiss();
			mLoadingDialog = null;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.kcool_publish_error_msg);
		builder.setTitle(R.string.kcool_publish_error_title);
		builder.setPositiveButton(
				getResources().getString(R.string.kcool_publish_error_retry),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.setNegativeButton(
				getResources().getString(R.string.kcool_publish_error_cancel),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						quit();
					}
				});
		builder.create();
		builder.show();
	}

	/**
	 * Restarts the reply list refresh and closes the loading dialog.
	 */
	private void quit() {
		mReplyListAdapter.startRefresh();
		if (mLoadingDialog != null) {
			mLoadingDialog.dismiss();
		}
		commentoff();
	}

	/**
	 * The receiver is usually already null after finish; any exception from unregistering is
	 * ignored so super.onDestroy still runs.
	 */
	@Override
	public void onDestroy() {
		try {
			if (mBroadcastReceiver != null) {
				unregisterReceiver(mBroadcastReceiver);
			}
		} catch (Exception e) {
		}
		super.onDestroy();
	}

	/**
	 * Does nothing when the task has no grade. The popup is created once, then reused with the
	 * current zone and task, and recorded as the active popup.
	 */
	private void showScorePopWindow(View view, TaskInfo info) {
		if (!TextUtils.isEmpty(info.mGrade)) {
			if (mScorePopupwindow == null) {
				mScorePopupwindow = new ScorePopupwindow(this, mHandler);
			}
			mScorePopupwindow.setZoneID(mDisID);
			mScorePopupwindow.setInfo(info);
			mScorePopupwindow.showAtLocation(view, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			mPopupWindow = mScorePopupwindow;
		}
	}

	/**
	 * The dialog is created once and reconfigured on every open; the mID parameter hides the field
	 * of the same name. The reply id and parent comment id are set only for "saveCommentReply".
	 * The image list is shared, and the active popup and command are stored for the handler and
	 * proDescriptionSendSucc.
	 */
	private void showSendMsgPopWindow(View view, TaskInfo info, String command,
			String mID, String parcommentid) {
		if (mKcoolSendMsgPopupwindow == null) {
			mKcoolSendMsgPopupwindow = new KcoolSendMsgDialog(this, mHandler,
					true);
		}
		mKcoolSendMsgPopupwindow.setCurrentComType(command);
		mKcoolSendMsgPopupwindow.setZoneID(mDisID);
		mKcoolSendMsgPopupwindow.setInfo(info);
		if (command.equals("saveCommentReply")) {
			mKcoolSendMsgPopupwindow.setMID(mID);
			mKcoolSendMsgPopupwindow.setParcommentid(parcommentid);
		}
		mKcoolSendMsgPopupwindow.setZoneName(mDisName);
		mKcoolSendMsgPopupwindow.setAssignLayout(true);
		mKcoolSendMsgPopupwindow.setIPopupWindowShowOrDisCall(mPopupWindowCall);
		mKcoolSendMsgPopupwindow.setTempHashMaps(tempHashMaps);
		mKcoolSendMsgPopupwindow.setXjlx(mXjlx);
		mKcoolSendMsgPopupwindow.showAtLocation(view, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		mPopupWindow = mKcoolSendMsgPopupwindow;
		mCurrentComType = command;
	}

	/**
	 * Holds the header views, and one instance lives for the activity. Its three initView
	 * overloads fill the header by response type. contentHight keeps the full content height
	 * measured when the content was first collapsed.
	 */
	private class HeaderHloder {
		private int contentHight = 0;
		private ImageView face;
		private TextView name;
		private TextView date;
		private TextView title;
		private TextView content;
		private TextView taskowner;
		private ImageButton edit;
		private ImageButton delete;
		private LinearLayout imageList;
		private LinearLayout fileList;
		private RelativeLayout commentLayout;
		private TextView commentTitle;
		private Button commentButton;
		private TextView mHeadScoreTv;//分数
		private TextView mHeadMissNumber;//缺失分数
		private TextView mScoringCriTv;//评分标准
		private TextView mSignificantMsgTv;//重要缺失说明
		private TextView mScoringCriTitle;//评分标准
		private TextView mSignificantMsgTitle;//重要缺失说明
		private TextView mInspectionContentTitle;//巡检内容
		private TextView mSeeAllContentTv;//查看全部
		private LinearLayout mLayoutAllContentLayout;
		private LinearLayout mLayoutInspectioView;//巡检表按钮显示
		private LinearLayout mContentLayout;//内容整个布局

		/**
		 * Requires mHeaderView to be inflated already, as initListView does before constructing
		 * this.
		 */
		public HeaderHloder() {

			face = (ImageView) mHeaderView.findViewById(R.id.face);
			name = (TextView) mHeaderView.findViewById(R.id.name);
			date = (TextView) mHeaderView.findViewById(R.id.date);
			edit = (ImageButton) mHeaderView.findViewById(R.id.editbutton);
			delete = (ImageButton) mHeaderView.findViewById(R.id.deletebutton);
			title = (TextView) mHeaderView.findViewById(R.id.title);
			content = (TextView) mHeaderView.findViewById(R.id.content);
			taskowner = (TextView) mHeaderView.findViewById(R.id.taskowner);
			imageList = (LinearLayout) mHeaderView.findViewById(R.id.imagelist);
			fileList = (LinearLayout) mHeaderView.findViewById(R.id.filelist);
			commentLayout = (RelativeLayout) mHeaderView.findViewById(R.id.commentlayout);
			commentTitle = (TextView) mHeaderView.findViewById(R.id.commenttitle);
			commentButton = (Button) mHeaderView.findViewById(R.id.commentbutton);

			mLayoutAllContentLayout = (LinearLayout) mHeaderView.findViewById(R.id.layout_all_inspection_content);
			mSeeAllContentTv = (TextView) mHeaderView.findViewById(R.id.see_all_inspection_content);
			mLayoutInspectioView = (LinearLayout) mHeaderView.findViewById(R.id.kcool_head_view);
			mLayoutInspectioView.setVisibility(View.VISIBLE);
			mHeadScoreTv = (TextView) mHeaderView.findViewById(R.id.kcool_head_score);
			mHeadMissNumber = (TextView) mHeaderView.findViewById(R.id.kcool_head_missing_number);
			mContentLayout = (LinearLayout) mHeaderView.findViewById(R.id.content_main_layout);
			//评分标准
			mScoringCriTv = (TextView) mHeaderView.findViewById(R.id.scoring_criteria_tv);
			mSignificantMsgTv = (TextView) mHeaderView.findViewById(R.id.significant_missing_note);
			mScoringCriTitle = (TextView) mHeaderView.findViewById(R.id.scoring_criteria_title);
			mSignificantMsgTitle = (TextView) mHeaderView.findViewById(R.id.significant_missing_note_title);
			mInspectionContentTitle = (TextView) mHeaderView.findViewById(R.id.inspection_content_title);
		}

		/**
		 * With flag true, a new loading dialog is created and shown. The request is picked by
		 * mType: 1 for discussion, 2 for task, 3 for file. With no network there is only a toast
		 * and no request.
		 */
		public void initDate(boolean flag) {
			if (!ActivityUtil.isNetworkAvailable(mContext)) {
				Toast.makeText(mContext, "网络异常，请检查网络", Toast.LENGTH_LONG).show();
			} else {
				if (flag) {
					mLoadingDialog = ActivityUtil.ShowDialog(mContext);
					showLoadingDialog();
				}
				ReqKCoolEvent reqEvt = null;
				switch (mType) {
				case 1:// 讨论组
					reqEvt = new ReqGetDisDetailWithHtmlEvent(mID);
					break;
				case 2:// 任务
					reqEvt = new ReqGetTaskDetailEvent(mDisID, mID);
					break;
				case 3:// 文件
					reqEvt = new ReqGetFileDetailEvent(mID);
					break;
				}
				HttpThread httpThread = new HttpThread(mHandler, reqEvt,
						mContext);
				httpThread.start();
			}
		}

		/**
		 * Builds userId_disId_type_id; for example user "u1", discussion "d9", type 2 and id "t5"
		 * give "u1_d9_2_t5".
		 */
		public String getCashKey() {
			StringBuffer key = new StringBuffer().append(
					Global.getGlobal(mContext).getUserId()).append("_");
			key.append(mDisID).append("_");
			key.append(mType).append("_");
			key.append(mID);
			return key.toString();
		}

		/**
		 * Returns false only when nothing is stored. Otherwise it parses the stored text with the
		 * response class for mType, fills the header, attaches the reply list, and returns true.
		 */
		public boolean initCacheDate() {
			boolean success = true;
			String xml = ActivityUtil.getPreference(mContext,
					ActivityUtil.DISCUSSDETAIL, getCashKey(), "");
			Log.d("kcool_debug", "xml=" + xml);
			if (!TextUtils.isEmpty(xml)) {
				Log.d("kcool_debug", "mType=" + mType);
				switch (mType) {
				case 1:// 讨论组
					RspGetDisDetailWithHtmlEvent rsp1 = new RspGetDisDetailWithHtmlEvent();
					rsp1.parserResponse(xml);
					if (rsp1 != null) {
						initView(rsp1);
					}
					break;
				case 2:// 任务
					RspGetTaskDetailEvent rsp2 = new RspGetTaskDetailEvent();
					rsp2.parserResponse(xml);
					if (rsp2 != null) {
						initView(rsp2);
					}
					break;
				case 3:// 文件
					RspGetFileDetailEvent rsp3 = new RspGetFileDetailEvent();
					rsp3.parserResponse(xml);
					if (rsp3 != null) {
						initView(rsp3);
					}
					break;
				}
				initReplyList();
			} else {
				success = false;
			}
			return success;
		}

		/**
		 * The edit button shows only when the discussion's own limit is "Y". The header reply
		 * button and the pinned bar reply button get the same listener, which opens reply creation
		 * with type 1.
		 */
		public void initView(RspGetDisDetailWithHtmlEvent rsp) {// 讨论组
			final DisInfo info = rsp.getDisInfo();
			ActivityUtil.setImageByUrl(face, info.mUserFace);
			name.setText(info.mCreatedBy);
			date.setText(info.mCreatedDate);
			if ("Y".equalsIgnoreCase(info.mLimit)) {
				edit.setVisibility(View.VISIBLE);
				edit.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Context context = v.getContext();
						Intent intent = new Intent(context,
								WSDiscussCreateActivity.class);
						intent.putExtra(
								"data_tag_discuss_id", mDisID);
						intent.putExtra(
								"data_tag_discuss_detail",
								info);
						intent.putExtra(
								"publish_discuss_type", 1);
						mContext.startActivity(intent);
					}
				});
			} else {
				edit.setVisibility(View.GONE);
			}
			if (TextUtils.isEmpty(info.mName)) {
				title.setVisibility(View.GONE);
			} else {
				title.setVisibility(View.VISIBLE);
				title.setText("讨论：" + info.mName);
			}
			if (TextUtils.isEmpty(info.mCommentContent)) {
				mInspectionContentTitle.setVisibility(View.GONE);
				content.setVisibility(View.GONE);
			} else {
				mInspectionContentTitle.setVisibility(View.VISIBLE);
				content.setVisibility(View.VISIBLE);
				content.setText(Html.fromHtml(info.mCommentContent));

			}
			ActivityUtil.updateFileList(mContext, rsp.getFileInfo(),
					imageList, 4);
			ActivityUtil.updateNoImgFileList(rsp.getFileInfo(), fileList,
					mContext, mHandler, true);
			System.out.println("回复个数----》"+info.mCommmentCount);
			commentTitle.setText("全部回复(" + info.mCommmentCount + ")");
			commentButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ReplyInfo replyInfo = new ReplyInfo(mContext);
					replyInfo.mZoneID = mDisID;
					replyInfo.mZoneName = WSActivityNew.mDisName;
					replyInfo.mType = 1;
					replyInfo.mHoldID = info.mID;
					replyInfo.mHolderName = info.mName;

					Intent newintent = new Intent(v.getContext(),
							WSReplyCreateActivity.class);
					newintent.putExtra("replyinfo", replyInfo);
					mContext.startActivity(newintent);
				}
			});
			mCommentTitle.setText("全部回复(" + info.mCommmentCount + ")");
			mCommentButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ReplyInfo replyInfo = new ReplyInfo(mContext);
					replyInfo.mZoneID = mDisID;
					replyInfo.mZoneName = WSActivityNew.mDisName;
					replyInfo.mType = 1;
					replyInfo.mHoldID = info.mID;
					replyInfo.mHolderName = info.mName;

					Intent newintent = new Intent(v.getContext(),
							WSReplyCreateActivity.class);
					newintent.putExtra("replyinfo", replyInfo);
					mContext.startActivity(newintent);
				}
			});
		
		}

		/**
		 * Stores the task id and info for later grade submission and comment flows. ISPMBANK "Y"
		 * changes mXjlx to "2" and passes it to the adapter before the later checks in this method
		 * read it.
		 */
		public void initView(final RspGetTaskDetailEvent rsp) {
			final TaskInfo info = rsp.getTaskInfo();
			taskID = info.mTaskID;
			mCurrentInfo = info;
			mReplyListAdapter.setInfo(mCurrentInfo);
			ActivityUtil.setImageByUrl(face, info.mUserFace);
			name.setText(info.mCreatedBy);
			date.setText(info.mCreatedDate);
			if (TextUtils.isEmpty(info.mTaskName)) {
				title.setVisibility(View.GONE);
			} else {
				title.setVisibility(View.VISIBLE);
				title.setText(info.mTaskName);
			}
			if(!TextUtils.isEmpty(info.ISPMBANK)){
				if (info.ISPMBANK.equalsIgnoreCase("Y")){
					mXjlx = "2";
					if(mReplyListAdapter != null){
						mReplyListAdapter.setmXjlx(mXjlx);
					}
				}
			}
				
			// The owner and due date line is built but hidden right after.
			String taskcontent = "负责人：" + info.mAssignname + "  截止日期："
					+ info.mDuedate;
			taskowner.setText(taskcontent);
			taskowner.setVisibility(View.GONE);
			if (TextUtils.isEmpty(info.mTaskContent)) {
				mInspectionContentTitle.setVisibility(View.GONE);
				content.setVisibility(View.GONE);
			} else {
				mInspectionContentTitle.setVisibility(View.VISIBLE);
				content.setVisibility(View.VISIBLE);
				// For type "5" the content is wrapped in a paragraph before HTML parsing.
				if(mXjlx.equalsIgnoreCase("5")){//资产盘点
					content.setText(Html.fromHtml("<p>"
							+ info.mTaskContent+"</p>"));
				}else{
					content.setText(Html.fromHtml(info.mTaskContent));
				}
			}
			
			mScoringCriTv.setVisibility(View.GONE);
			mScoringCriTitle.setVisibility(View.GONE);
			if (TextUtils.isEmpty(info.mZDQS)) {
				mSignificantMsgTv.setVisibility(View.GONE);
				mSignificantMsgTitle.setVisibility(View.GONE);
			} else {
				mSignificantMsgTv.setVisibility(View.VISIBLE);
				mSignificantMsgTitle.setVisibility(View.VISIBLE);
				mSignificantMsgTv.setText(info.mZDQS);
			}
			commentTitle.setText("全部回复(" + info.mCommmentCount + ")");
			// Only "N" disables the reply buttons; any other value, including null, enables them.
			if ("N".equalsIgnoreCase(XJAUTH)) {
				commentButton.setEnabled(false);
			} else {
				commentButton.setEnabled(true);
			}
			commentButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					ReplyInfo replyInfo = new ReplyInfo(mContext);
					replyInfo.mType = 2;
					replyInfo.mZoneID = mDisID;
					replyInfo.mZoneName = WSActivityNew.mDisName;
					replyInfo.mHoldID = info.mTaskID;
					replyInfo.mHolderName = info.mTaskName;
					replyInfo.mMaxGrade = info.mGrade;
					replyInfo.mZDQS = info.mZDQS;
					replyInfo.mLHPFBZ = info.mLHPFBZ;

					Intent newintent = new Intent(v.getContext(),
							WSReplyCreateActivity.class);
					newintent.putExtra("replyinfo", replyInfo);
					mContext.startActivity(newintent);
				}
			});

			mCommentTitle.setText("全部回复(" + info.mCommmentCount + ")");
			if ("N".equalsIgnoreCase(XJAUTH)) {
				mCommentButton.setEnabled(false);
			} else {
				mCommentButton.setEnabled(true);
			}
			
			mCommentButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ReplyInfo replyInfo = new ReplyInfo(mContext);
					replyInfo.mType = 2;
					replyInfo.mZoneID = mDisID;
					replyInfo.mZoneName = WSActivityNew.mDisName;
					replyInfo.mHoldID = info.mTaskID;
					replyInfo.mHolderName = info.mTaskName;
					replyInfo.mMaxGrade = info.mGrade;
					replyInfo.mZDQS = info.mZDQS;
					replyInfo.mLHPFBZ = info.mLHPFBZ;
					Intent newintent = new Intent(v.getContext(),
							WSReplyCreateActivity.class);
					newintent.putExtra("replyinfo", replyInfo);
					mContext.startActivity(newintent);
				}
			});
			if ("Y".equalsIgnoreCase(mLimit)) {
				edit.setVisibility(View.VISIBLE);
				edit.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(mContext,
								WSTaskCreateActivity.class);
						intent.putExtra("discussid", mDisID);
						intent.putExtra("parentid", "");
						intent.putExtra("taskid", info.mTaskID);
						intent.putExtra("taskcontent", info.mTaskName);
						intent.putExtra("mid", info.mAssignID);
						intent.putExtra("mname", info.mAssignname);
						intent.putExtra("tasktime", info.mDuedate);
						intent.putExtra("taskremark", info.mRemark);
						mContext.startActivity(intent);
					}
				});
			} else {
				edit.setVisibility(View.GONE);
			}

			// For an inspection task the buttons are relabelled, delete is hidden and attachments
			// are listed. Otherwise, with limit "Y", delete asks for confirmation and sends
			// ReqTaskDeleteEvent, whose result lands in REQ_TASKDELETE_EVENT.
			if ("Y".equals(info.isXJ)) {
				commentButton.setText("提交问题");
				mCommentButton.setText("提交问题");
				delete.setVisibility(View.GONE);
				ActivityUtil.updateFileList(mContext, info.fileInfos,
						imageList, 4);
				ActivityUtil.updateNoImgFileList(info.fileInfos,
						fileList, mContext, mHandler, true);
			} else if ("Y".equalsIgnoreCase(mLimit)) {
				delete.setVisibility(View.VISIBLE);
				delete.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						new AlertDialog.Builder(mContext)
								.setTitle("系统提示")
								.setMessage("确定要删除此任务？")
								.setPositiveButton("确定",
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface arg0,
													int arg1) {
												ReqTaskDeleteEvent reqEvt = new ReqTaskDeleteEvent(
														info.mTaskID);
												HttpThread httpThread = new HttpThread(
														mHandler, reqEvt,
														mContext);
												httpThread.start();
											}
										}).setNegativeButton("取消", null).show();
					}
				});
			} else {
				delete.setVisibility(View.GONE);
			}
			// On a re-render the content is reset to the full height measured earlier, so the
			// layout listener below measures it uncollapsed again.
			mLayoutAllContentLayout.setVisibility(View.VISIBLE);
			if (contentHight > 0) {
				ViewGroup.LayoutParams params = mContentLayout.getLayoutParams();
				params.height = contentHight;
				mContentLayout.setLayoutParams(params);
			}
			// One-shot listener: it removes itself first (the old method name below API 16), then
			// measures and collapses the header.
			ViewTreeObserver vto = mHeaderView.getViewTreeObserver();
			vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				@Override
				public void onGlobalLayout() {
					if (Build.VERSION.SDK_INT < 16) {
						mHeaderView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
					} else {
						mHeaderView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
					}
					int diffHight = title.getLineHeight() * 2 - 5;
					if (mHeaderView.getHeight() > ActivityUtil.getScreenHeight(mContext)/ 2 + diffHight) {
						contentHight = mContentLayout.getHeight();
						int number = mHeaderView.getHeight() - contentHight + mLayoutInspectioView.getHeight() /2;
						ViewGroup.LayoutParams params = mContentLayout.getLayoutParams();
						params.height = ActivityUtil.getScreenHeight(mContext)/2 +diffHight - number;
						mContentLayout.setLayoutParams(params);
						mLayoutAllContentLayout.setVisibility(View.VISIBLE);
					} else {
						mLayoutAllContentLayout.setVisibility(View.GONE);
					}
					// The bottom labels are set once layout is done; isDataNoGrade can then hide
					// the normal label again.
					if ("Y".equalsIgnoreCase(XJAUTH)) {
						setDetailScoreTvShow();
						mDetailDescriptionTv.setVisibility(View.VISIBLE);
					} else {
						mDetailDescriptionTv.setVisibility(View.GONE);
					}
					isDataNoGrade();
				}
			});
			// Shows score/max with ".0" removed. For example DF "8.0" and grade "10.0" give "得分 :
			// 8/10"; an empty DF shows "无评分" and an empty grade shows "0".
			String df = info.DF;
			String grade = "0";
			if (!TextUtils.isEmpty(info.mGrade)) {
				grade = info.mGrade.replace(".0", "");
			}
			if (TextUtils.isEmpty(df)) {
				df = "无评分";
			} else {
				df = df.replace(".0", "");
			}
			mHeadScoreTv.setText("得分 : " + df + "/" + grade);
			String zdqsx = info.ZDQSX;
			if (TextUtils.isEmpty(zdqsx)) {
			}
			// Expands to the measured full height and hides the "see all" row; it only acts while
			// that row is visible.
			mSeeAllContentTv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mLayoutAllContentLayout.getVisibility() == View.VISIBLE) {
						ViewGroup.LayoutParams params = mContentLayout.getLayoutParams();
						params.height = contentHight;
						mContentLayout.setLayoutParams(params);
						mLayoutAllContentLayout.setVisibility(View.GONE);
					}
				}
			});
			//对巡检表进行控制
			if(mXjlx.equals("4") && TextUtils.isEmpty(mCurrentInfo.mGrade)){
				mLayoutInspectioView.setVisibility(View.GONE);
			}else{
				mLayoutInspectioView.setVisibility(View.VISIBLE);
			}
			
			// Opens the inspection table for this task.
			mLayoutInspectioView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext,BankInspectionTable.class);
					intent.putExtra("taskid", info.mTaskID);
					mContext.startActivity(intent);
				}
			});
			//正常按钮提交
			mDetailScoreTv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The normal label submits the fixed grade directly, without a dialog.
					submitGrade(info);
				}
			});
			// Copies the admin flag into the task info that the abnormal dialog receives.
			info.ISADMIN = mISADMIN;
			//异常弹出提交异常界面
			mDetailDescriptionTv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The abnormal label opens the send dialog in "saveXjTaskComment" mode with
					// this task.
					showSendMsgPopWindow(mInspectionMainLayout, info,"saveXjTaskComment", "", "");
				}
			});
			// This last check replaces the type "4" visibility set above. The table entry shows
			// only when the type is not "5" and the shop id is empty or the string "null".
			if (!mXjlx.equals("5") && (TextUtils.isEmpty(mSHOPID) || mSHOPID.equals("null"))) {
				mLayoutInspectioView.setVisibility(View.VISIBLE);
			} else {
				mLayoutInspectioView.setVisibility(View.GONE);
			}
		}

		/**
		 * Shows the single file through the file list helper and hides the title and content. Both
		 * reply buttons open reply creation with type 3.
		 */
		public void initView(RspGetFileDetailEvent rsp) {// 文件详情
			final FileInfo info = rsp.getFileInfo();
			ActivityUtil.setImageByUrl(face, info.mUserFace);
			name.setText(info.mCreatedBy);
			date.setText(info.mCreatedDate);
			title.setVisibility(View.GONE);
			content.setVisibility(View.GONE);

			ArrayList<FileInfo> mFileInfos = new ArrayList<FileInfo>();
			mFileInfos.add(info);
			ActivityUtil.updateNoImgFileList1(mFileInfos, fileList, mContext,
					mHandler, true);
			commentTitle.setText("全部回复(" + info.mCommmentCount + ")");
			commentButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ReplyInfo replyInfo = new ReplyInfo(mContext);
					replyInfo.mType = 3;
					replyInfo.mZoneID = mDisID;
					replyInfo.mZoneName = WSActivityNew.mDisName;
					replyInfo.mHoldID = info.mFileID;
					replyInfo.mHolderName = info.mFileName;

					Intent newintent = new Intent(v.getContext(),
							WSReplyCreateActivity.class);
					newintent.putExtra("replyinfo", replyInfo);
					mContext.startActivity(newintent);
				}
			});

			mCommentTitle.setText("全部回复(" + info.mCommmentCount + ")");
			mCommentButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ReplyInfo replyInfo = new ReplyInfo(mContext);
					replyInfo.mType = 3;
					replyInfo.mZoneID = mDisID;
					replyInfo.mZoneName = WSActivityNew.mDisName;
					replyInfo.mHoldID = info.mFileID;
					replyInfo.mHolderName = info.mFileName;
					Intent newintent = new Intent(v.getContext(),
							WSReplyCreateActivity.class);
					newintent.putExtra("replyinfo", replyInfo);
					mContext.startActivity(newintent);
				}
			});
			
		}

	}

	/**
	 * Broadcasts "update_score_view" with the task id after a post; this class does not receive
	 * it.
	 */
	public void updateScoreRecord(TaskInfo info) {
		Intent intent = new Intent("update_score_view");
		intent.putExtra("TASKID", info.mTaskID);
		sendBroadcast(intent);
	}

	/**
	 * msg.obj must be a RspPostCommentEvent. On success it broadcasts "update_score_loca" with the
	 * task id and the returned grade, updates and closes the score popup, and refreshes the
	 * header; on failure it calls onError.
	 */
	private void commentComplete(Message msg) {
		if (ActivityUtil.isActivityFinishing(this)) {
			return;
		}
		RspPostCommentEvent res = (RspPostCommentEvent) msg.obj;
		if (res.isSuccess()) {
			Toast.makeText(getApplicationContext(), "提交成功", Toast.LENGTH_SHORT)
					.show();

			Intent intent = new Intent("update_score_loca");
			intent.putExtra("TASKID", taskID);
			intent.putExtra("XJCOUNT", res.getGrade());
			sendBroadcast(intent);

			if (mScorePopupwindow != null) {
				mScorePopupwindow.updateScoreRecord();
				mScorePopupwindow.clears();
				mScorePopupwindow.dismiss();
			}
			mHeaderHloder.initDate(false);
		} else {
			onError();
		}
	}

	/**
	 * After a successful post with images, uploads start under the new comment id, and each result
	 * returns as REQ_UPLOADATTACHMENT_EVENT. Without images the send completes at once.
	 */
	private void problemDescription(Message msg) {
		RspPostCommentEvent res = (RspPostCommentEvent) msg.obj;
		if (res.isSuccess()) {
			if (mKcoolSendMsgPopupwindow.getImageLstSize() > 0) {
				mKcoolSendMsgPopupwindow.initTotalCount();
				mKcoolSendMsgPopupwindow.uploadAttachment(res.getCommentId());
			} else {
				proDescriptionSendSucc("");
			}
		} else {
			onError();
		}
	}

	/**
	 * Reply variant: the id comes from the save-reply response, and with no images the reply is
	 * added locally under that id.
	 */
	private void problemCommentReply(String commenid) {
		if (mKcoolSendMsgPopupwindow.getImageLstSize() > 0) {
			mKcoolSendMsgPopupwindow.initTotalCount();
			mKcoolSendMsgPopupwindow.uploadAttachment(commenid);
		} else {
			proDescriptionSendSucc(commenid);
		}
	}

	/**
	 * Closes and clears the send dialog, then shows the result by command. A reply goes into its
	 * parent's sub list, an inspection comment becomes a new top-level item, and anything else
	 * refreshes from the server. mCurrentComType must be set beforehand by showSendMsgPopWindow.
	 */
	private void proDescriptionSendSucc(String commenid) {
		if (null != mKcoolSendMsgPopupwindow) {
			if (null != mKcoolSendMsgPopupwindow.getLoadingDialogImg()) {
				mKcoolSendMsgPopupwindow.getLoadingDialogImg().dismiss();
			}
			mKcoolSendMsgPopupwindow.clears();
			mKcoolSendMsgPopupwindow.dismiss();
		}
		Toast.makeText(getApplicationContext(), "发送成功", Toast.LENGTH_SHORT)
				.show();
		Log.d("kcool_debug","mCurrentComType="+mCurrentComType);
		if(mCurrentComType.equals("saveCommentReply")){//评论
			addComDataMemory(commenid);
		}else if(mCurrentComType.equals("saveXjTaskComment")){//评论
			addDataMemory();
		}else{//添加评论
			mHeaderHloder.initDate(false);
		}
		//重置
		mCurrentComType = "";
	}

	/**
	 * Builds the new comment locally from the dialog's static fields and the current time instead
	 * of refetching it. It then clears those statics, mCommentID and the image list so the next
	 * comment starts empty.
	 */
	private void addDataMemory() {
		if (mLoadingDialog != null) {
			mLoadingDialog.dismiss();
		}
		CommentInfo commentInfo = new CommentInfo();
		commentInfo.mCommentContent = KcoolSendMsgDialog.tempContet;
		commentInfo.mCreatedBy = Global.getGlobal(mContext).getUserName();
		commentInfo.mUserFace = Global.getGlobal(mContext).getUserFace();
		commentInfo.mCommentID = mCommentID;
		SimpleDateFormat dfs = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
				Locale.getDefault());
		commentInfo.mCommentDate = dfs.format(new Date(System
				.currentTimeMillis()));
		if (tempHashMaps != null && tempHashMaps.size() > 0) {
			ArrayList<FileInfo> bitlist = addImageMemory(tempHashMaps);
			commentInfo.mFileList.addAll(bitlist);
		}
		commentInfo.zgState = "";
		commentInfo.ISADMIN = mISADMIN;
		commentInfo.ASSIGNUSERNAMES = "";
		commentInfo.xjGrade = "";
		commentInfo.IMPLEVEL = "";
		commentInfo.mLimit = "true";
		commentInfo.ISPROBLEM = KcoolSendMsgDialog.ISPROBLEM;
		commentInfo.ASSIGNUSERIDSS = KcoolSendMsgDialog.ASSIGNUSERIDSS;
		commentInfo.ASSIGNUSERNAMES = KcoolSendMsgDialog.ASSIGNUSERNAMES;
		mReplyListAdapter.addItem(commentInfo);
		mReplyListAdapter.notifyDataSetChanged();

		KcoolSendMsgDialog.ASSIGNUSERIDSS = null;
		KcoolSendMsgDialog.ASSIGNUSERNAMES = null;
		KcoolSendMsgDialog.ISPROBLEM = null;
		mCommentID = "";
		KcoolSendMsgDialog.tempContet = null;
		tempHashMaps.clear();
	}

	/**
	 * The parent comes from the adapter's getPraisePosition; a negative position means no parent,
	 * and the reply is not shown. Otherwise the reply is inserted at index 0 of the parent's sub
	 * list.
	 */
	private void addComDataMemory(String commenid) {
		if (mLoadingDialog != null) {
			mLoadingDialog.dismiss();
		}
		CommentInfo commentInfo = new CommentInfo();
		commentInfo.mCommentID = commenid;
		commentInfo.mCommentContent = KcoolSendMsgDialog.tempContet;
		commentInfo.mCreatedBy = Global.getGlobal(mContext).getUserName();
		commentInfo.SUBLIMIT = "true";
		if (tempHashMaps != null && tempHashMaps.size() > 0) {
			ArrayList<FileInfo> bitlist = addImageMemory(tempHashMaps);
			Log.i("map", bitlist.size() + "");
			commentInfo.mFileList.addAll(bitlist);
		}
		int position = mReplyListAdapter.getPraisePosition();
		if (position >= 0) {
			CommentInfo info = (CommentInfo) mReplyListAdapter.getItem(position);
			if (info.subCommentList == null) {
				info.subCommentList = new ArrayList<CommentInfo>();
			}
			info.subCommentList.add(0, commentInfo);
			if (mReplyListAdapter != null) {
				mReplyListAdapter.notifyDataSetChanged();
			}

		}
		KcoolSendMsgDialog.tempContet = null;
		tempHashMaps.clear();
	}

	/**
	 * Each map entry becomes a local jpg FileInfo whose name runs from the last "/" inclusive, for
	 * example "/sdcard/a/b.jpg" gives "/b.jpg". The file id is looked up in mFileIds and is null
	 * for a path with no recorded upload.
	 */
	private ArrayList<FileInfo> addImageMemory(
			List<HashMap<String, Bitmap>> maps) {
		ArrayList<FileInfo> fileInfos = new ArrayList<FileInfo>();
		for (HashMap<String, Bitmap> hashMap : maps) {
			for (Map.Entry<String, Bitmap> entry : hashMap.entrySet()) {
				String key = entry.getKey();
				FileInfo fileInfo = new FileInfo();
				fileInfo.isLocal = true;
				fileInfo.mFileExt = "jpg";
				fileInfo.mFilePath = entry.getKey();
				fileInfo.mFileCondensePath = entry.getKey();
				fileInfo.mFileID = mFileIds.get(fileInfo.mFilePath);
				fileInfo.mFileName = key.substring(key.lastIndexOf("/"),
						key.length());
				fileInfos.add(fileInfo);
			}
		}
		return fileInfos;
	}

	/**
	 * Dismisses this screen's loading dialog and the loading dialog of whichever popup is recorded
	 * as active, then calls the base dissLoadingDialog.
	 */
	private void dismissDialogAll() {
		if (ActivityUtil.isActivityFinishing(this)) {
			return;
		} else {
			if (mLoadingDialog != null) {
				mLoadingDialog.dismiss();
			}
			if (mPopupWindow instanceof ScorePopupwindow
					&& mScorePopupwindow != null
					&& mScorePopupwindow.getLoadingDialog() != null) {
				mScorePopupwindow.getLoadingDialog().dismiss();
			}
			if (mPopupWindow instanceof KcoolSendMsgDialog
					&& mKcoolSendMsgPopupwindow != null
					&& mKcoolSendMsgPopupwindow.getLoadingDialog() != null) {
				mKcoolSendMsgPopupwindow.getLoadingDialog().dismiss();
			}
			dissLoadingDialog();
		}
	}

	/**
	 * Hides both bottom labels while the send dialog shows. On dismiss it restores them by XJAUTH
	 * and then applies isDataNoGrade.
	 */
	class PopupWindowShowOrDisCall implements KcoolSendMsgDialog.IPopupWindowShowOrDisCall {

		@Override
		public void kcoolSendMsgPopupShow() {
			mDetailScoreTv.setVisibility(View.GONE);
			mDetailDescriptionTv.setVisibility(View.GONE);
		}

		@Override
		public void kcoolSendMsgPopupdismiss() {
			if ("Y".equalsIgnoreCase(XJAUTH)) {
				setDetailScoreTvShow();
				mDetailDescriptionTv.setVisibility(View.VISIBLE);
			} else {
				mDetailDescriptionTv.setVisibility(View.GONE);
			}
			isDataNoGrade();
		}
	}

	private void setDetailScoreTvShow() {
		mDetailScoreTv.setVisibility(View.VISIBLE);
	}

	/**
	 * This needs mCurrentInfo to be set, so it is only valid after a task detail has been shown.
	 * Type "4" with an empty grade offers only the "录入" action; otherwise the normal and
	 * abnormal labels are used, and the normal action shows only with "Y" permission.
	 */
	private void isDataNoGrade() {
		//展示问题纪录 不展示正常按钮
		if(mXjlx.equals("4") && TextUtils.isEmpty(mCurrentInfo.mGrade)){
			mDetailScoreTv.setVisibility(View.GONE);
			mDetailDescriptionTv.setText("录入");
		}else{
			mDetailScoreTv.setVisibility("Y".equalsIgnoreCase(XJAUTH) ? View.VISIBLE : View.GONE);
			mDetailScoreTv.setText("正常");
			mDetailDescriptionTv.setText("异常");
		}
	}
}
