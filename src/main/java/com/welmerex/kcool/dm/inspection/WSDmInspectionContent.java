/*
 * Shows the detail screen for one discussion post, inspection task or file, chosen by the integer
 * type in the launch intent, with that item's replies listed below it. HeaderHloder fills the
 * header from a response cached in preferences when one exists and then requests fresh data
 * through HttpThread. All network replies and popup submissions arrive as messages on mHandler,
 * which updates the header, the reply list and the three bottom buttons. mPopupWindow records
 * which popup was opened last and mCurrentComType records which send mode was chosen; the handler
 * uses both to decide how a successful result is applied. The score, pass-rate and description
 * popups share one show/dismiss callback that hides or restores the bottom buttons.
 */
package com.welmerex.kcool.dm.inspection;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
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
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welmerex.kcool.R;
import com.welmerex.kcool.activity.MyBaseActivity2;
import com.welmerex.kcool.activity.WSDiscussCreateActivity;
import com.welmerex.kcool.activity.WSQrCodeScanActivity;
import com.welmerex.kcool.activity.WSReplyCreateActivity;
import com.welmerex.kcool.activity.WSTaskCreateActivity;
import com.welmerex.kcool.http.HttpThread;
import com.welmerex.kcool.http.event.ReqGetDisDetailWithHtmlEvent;
import com.welmerex.kcool.http.event.ReqGetFileDetailEvent;
import com.welmerex.kcool.http.event.ReqGetTaskDetailEvent;
import com.welmerex.kcool.http.event.ReqKCoolEvent;
import com.welmerex.kcool.http.event.ReqTaskDeleteEvent;
import com.welmerex.kcool.http.event.RspGetDisDetailWithHtmlEvent;
import com.welmerex.kcool.http.event.RspGetFileDetailEvent;
import com.welmerex.kcool.http.event.RspGetTaskDetailEvent;
import com.welmerex.kcool.http.event.RspPostCommentEvent;
import com.welmerex.kcool.http.event.RspSaveCommentReplyEvent;
import com.welmerex.kcool.http.event.RspSaveXjHglEvent;
import com.welmerex.kcool.http.event.RspTaskDeleteEvent;
import com.welmerex.kcool.http.event.RspUploadFileEvent;
import com.welmerex.kcool.model.CommentInfo;
import com.welmerex.kcool.model.DisInfo;
import com.welmerex.kcool.model.FileInfo;
import com.welmerex.kcool.model.ReplyInfo;
import com.welmerex.kcool.model.TaskInfo;
import com.welmerex.kcool.util.ActivityUtil;
import com.welmerex.kcool.util.Global;
import com.welmerex.kcool.view.CTRefreshListView;
import com.welmerex.kcool.view.CTRefreshListView.OnFooterRefreshListener;
import com.welmerex.kcool.view.CTRefreshListView.OnHeaderRefreshListener;
import com.welmerex.kcool.view.ReplyListInspectionAdapter;
import com.welmerex.kcool.view.wheel.widget.HglPopupwindow;
import com.welmerex.kcool.view.wheel.widget.KcoolSendMsgDialog;
import com.welmerex.kcool.view.wheel.widget.KcoolSendMsgDialog.IPopupWindowShowOrDisCall;
import com.welmerex.kcool.view.wheel.widget.ScorePopupwindow;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class WSDmInspectionContent extends MyBaseActivity2 {

	private Context mContext = this;
	/**
	 * Created in initListView only after mHeaderView has been inflated, because its constructor
	 * looks up every header child view through mHeaderView.
	 */
	private HeaderHloder mHeaderHloder;// 帖子及回复信息头
	private View mHeaderView;
	private CTRefreshListView mListView;
	private AlertDialog mLoadingDialog;
	private HglPopupwindow mHglPopupwindow; // 合格率弹出框
	private ScorePopupwindow mScorePopupwindow; // 积分弹出框
	private KcoolSendMsgDialog mKcoolSendMsgPopupwindow; // 全部描述弹出框
	private TextView mCommentTitle;
	private RelativeLayout mCommentLayout;
	private Button mCommentButton;
	/**
	 * Holds the popup shown most recently. The handler checks its runtime type to decide whether a
	 * comment-post result belongs to the score popup or the description dialog.
	 */
	private Object mPopupWindow; // 积分或描述弹出框
	private PopupWindowShowOrDisCall mPopupWindowCall = new PopupWindowShowOrDisCall();// 弹出框显示或消失的接口
	/**
	 * The same list object is handed to the send dialog each time the dialog opens. After a
	 * successful send, its keys (local image paths) become local FileInfo entries and the list is
	 * cleared.
	 */
	private List<HashMap<String, Bitmap>> tempHashMaps = new ArrayList<HashMap<String, Bitmap>>(); // 图片list选择列表
	/**
	 * Set from the comment-post response and used as the ID of the comment added locally by
	 * addDataMemory, which resets it to "".
	 */
	private String mCommentID = ""; // 项目评论ID
	/**
	 * Maps a local image path to the server file ID returned by its upload. addImageMemory looks
	 * the ID up by path, so a path with no recorded upload gets a null ID. Entries are not removed
	 * here.
	 */
	private HashMap<String, String> mFileIds = new HashMap<String, String>();
	private String commentid;

	private ReplyListInspectionAdapter mReplyListAdapter;
	/**
	 * Also selects the header layout, the detail request built in initDate, and which initView
	 * overload renders the response.
	 */
	private int mType; // 1帖子，2任务，3文件
	/**
	 * Copied from the loaded task info in initView and sent as "TASKID" in the score-update
	 * broadcasts; it stays null until a task detail has been rendered.
	 */
	private String taskID;
	private TextView mDetailScoreTv; // 积分
	private TextView mDetailDescriptionTv;// 全部描述
	private TextView mDetailHgl; // 合格率
	private LinearLayout mInspectionMainLayout; // 最底层的view

	private String mID; // 帖子，文件，巡检检查内容的ID。用于发回复,加载回复列表。
	private String mLimit; // 是否有权限
	private String mDisID; // 专区ID。用于发帖,加载帖子信息
	private String mDisName; // 专区Name
	/**
	 * "Y" (any case) shows the description button. "N" disables both comment buttons. Any other
	 * value, null included, leaves the buttons enabled but hides the description button.
	 */
	private String XJAUTH; // 是否有做巡检权限
	private String mGrande;
	private String mSubTaskNum; // 子项目个数
	private String mISADMIN; // 是否为管理员权限
	private String mSHOPID;
	/**
	 * Command of the send dialog opened most recently. After a successful send, "saveCommentReply"
	 * adds a nested reply, "saveXjTaskComment" adds a top-level comment and anything else reloads
	 * the header. It is reset to "" afterwards.
	 */
	private String mCurrentComType;
	private String mGroupID; // 群组id
	/**
	 * Computed in onCreate before initListView runs, because the HeaderHloder constructor and the
	 * popup dismiss callback read it.
	 */
	private boolean isShowScore; //是否显示积分布局

	/**
	 * Handles two actions. A refresh request reloads the header silently. A gallery deletion
	 * removes the image at the given position from the send dialog, but only while that dialog is
	 * showing.
	 */
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("BROASTCAST_REFRESH_DISCUSSLIST"
					.equalsIgnoreCase(action)) {
				// false means no loading dialog is shown; the detail request is sent in the
				// background and its result still goes through mHandler.
				mHeaderHloder.initDate(false);
			}

			if ("GALLERY_RECEIVED_ACTION".equals(intent.getAction())) {
				if (intent != null) {
					// A missing "position" extra defaults to 0, which removes the first image.
					int position = intent.getIntExtra("position", 0);
					if (mKcoolSendMsgPopupwindow != null
							&& mKcoolSendMsgPopupwindow.isShowing()) {
						mKcoolSendMsgPopupwindow.removeImage(position);
						mKcoolSendMsgPopupwindow.requestInput();

					}
				}

			}

		}
	};

	/**
	 * The order of steps matters. Extras are read first, isShowScore is derived from them, the
	 * title bar uses the type and permissions, and the list and header setup needs all of these
	 * values.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.kcool_layout_dm_inspection_detail);
		Intent data = getIntent();
		if (data != null) {
			mID = data.getStringExtra("data_tag_item_id");
			mType = data.getIntExtra("data_tag_discuss_type", 1);
			mLimit = data.getStringExtra("data_tag_discuss_limit");
			mDisID = data.getStringExtra("data_tag_discuss_id");
			mDisName = data.getStringExtra("data_tag_discuss_name");
			XJAUTH = data.getStringExtra("XJAUTH");
			mGrande = data.getStringExtra("GRANDE");
			mSubTaskNum = data.getStringExtra("SUBTASKNUM");
			mISADMIN = data.getStringExtra("ISADMIN");
			mSHOPID = data.getStringExtra("SHOPID");
			mGroupID = data.getStringExtra("data_tag_group_id");

		}
		// Example: GRANDE null with SUBTASKNUM "0" gives false, which hides score views. GRANDE ""
		// with SUBTASKNUM "3" gives true, and so does any non-empty GRANDE.
		if ((TextUtils.isEmpty(mGrande) && (TextUtils.isEmpty(mSubTaskNum) || mSubTaskNum
				.equals("0")))) {
			isShowScore = false;
		} else {
			isShowScore = true;
		}

		initTitle();
		initListView();
		registerBoradcastReceiver();

	}

	/**
	 * 广播接收动作
	 */
	private void registerBoradcastReceiver() {
		// Both actions are broadcast elsewhere in the app; the receiver is registered on the
		// activity context, so it is unregistered in finish or onDestroy.
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("BROASTCAST_REFRESH_DISCUSSLIST");
		myIntentFilter.addAction("GALLERY_RECEIVED_ACTION");
		registerReceiver(mBroadcastReceiver, myIntentFilter);
	}

	@Override
	public void finish() {

		// The field is nulled after unregistering so that onDestroy skips a second unregister for
		// the same receiver.
		if (mBroadcastReceiver != null) {
			unregisterReceiver(mBroadcastReceiver);
			mBroadcastReceiver = null;
		}
		super.finish();
	}

	/**
	 * Sets up the shared title bar: the back button shows the zone name and the function icon is
	 * configured for this screen.
	 */
	private void initTitle() {
		setIsbtFunVisibility(View.GONE);
		this.setLeftBtnText(mDisName);

		// Only a task viewed with limit "Y" (exact case) gets the add-subtask icon, which opens
		// task creation with the current item as parent.
		if (mType == 2 && "Y".equals(mLimit)) {

			this.setImageViewSrc(R.drawable.kcool_groupchat_add);
			this.setIsIvFunVisibility(View.VISIBLE);
			setIvFunClick(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(WSDmInspectionContent.this,
							WSTaskCreateActivity.class);
					intent.putExtra("discussid", mDisID);
					intent.putExtra("parentid", mID);
					WSDmInspectionContent.this.startActivity(intent);
				}

			});
		} else {
			this.setIsIvFunVisibility(View.INVISIBLE);
		}
		// Whatever the branch above chose, the function icon is then made visible with the scan
		// image and a scan click handler. It is hidden again only when there is no shop ID.
		this.setIsIvFunVisibility(View.VISIBLE);
		this.setImageViewSrc(R.drawable.richscan);
		this.setIvFunClick(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(WSDmInspectionContent.this
						, WSQrCodeScanActivity.class);
				intent.putExtra("SHOPID", mSHOPID);
				intent.putExtra("data_tag_group_id", mGroupID);
				WSDmInspectionContent.this.startActivity(intent);
			}
		});
		// The literal string "null" is treated like an empty shop ID.
		if(TextUtils.isEmpty(mSHOPID)||mSHOPID.equals("null")){
			this.setIsIvFunVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Opens the send dialog in reply mode: replies target this item's mID, and commendId becomes
	 * the parent comment, which the save-reply result later uses to place the reply.
	 */
	public void commenton(View view, String commendId) {
		showSendMsgPopWindow(mInspectionMainLayout, null, "saveCommentReply",
				mID, commendId);
	}

	/**
	 * Always returns false, so the list's touch listener never consumes events and the back key is
	 * never intercepted by dispatchKeyEvent.
	 */
	private boolean commentoff() {
		return false;
	}

	/**
	 * Results are handled in priority order. While the send dialog is showing, every result goes
	 * to it, for example picked images. Otherwise, result code 171 whose "result" extra is 171
	 * reloads the header. Any other result carrying "CHECK"=="CHECK_TAG" with code 200 is
	 * rebroadcast as a CHECK_TAG intent, and this screen closes.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (mKcoolSendMsgPopupwindow != null
				&& mKcoolSendMsgPopupwindow.isShowing()) {
			mKcoolSendMsgPopupwindow.onImageResult(requestCode, resultCode,
					data);
		} else if (resultCode == 171) {
			int ret = data.getIntExtra("result", 0);
			if (ret == 171) {
				mHeaderHloder.initDate(false);
			}
		} else {
			if (data != null) {
				String str = data.getStringExtra("CHECK");
				if (str != null && str.equals("CHECK_TAG")) {
					if (resultCode == 200) {
						Intent intent = new Intent("CHECK_TAG");
						intent.putExtra("CHECK",
								200);
						sendBroadcast(intent);
						finish();
					}
				}
			}

		}

	}

	/**
	 * Binds the bottom buttons and the fixed comment bar, inflates the header that matches the
	 * type, wires the reply adapter, renders the cached header, then starts the network request.
	 */
	private void initListView() {
		mInspectionMainLayout = (LinearLayout) findViewById(R.id.kcool_inspection_main);
		mDetailScoreTv = (TextView) findViewById(R.id.inspection_detail_score);
		mDetailDescriptionTv = (TextView) findViewById(R.id.inspection_detail_description);
		mDetailHgl = (TextView) findViewById(R.id.inspection_detail_hgl);
		mCommentLayout = (RelativeLayout) findViewById(R.id.commentlayout);
		mCommentTitle = (TextView) findViewById(R.id.commenttitle);
		mCommentButton = (Button) findViewById(R.id.commentbutton);

		// 头部主回贴
		if (mType == 2) {
			mHeaderView = View.inflate(mContext,
					R.layout.kcool_layout_dm_inspicton_header, null);
		} else {
			mHeaderView = View.inflate(mContext,
					R.layout.kcool_layout_view_discuessdetail_header, null);
		}
		// The adapter is given the same ID as both task ID and item ID, plus the zone ID, so it
		// can load replies for this item.
		mListView = (CTRefreshListView) findViewById(R.id.listview);
		// 初始化回复列表
		mReplyListAdapter = new ReplyListInspectionAdapter(mContext, mListView,
				mID, mType);
		mReplyListAdapter.setZoneID(mDisID);
		mReplyListAdapter.setTaskID(mID);
		// 初始化头布局
		mHeaderHloder = new HeaderHloder();
		// (2)网络获取最新消息 ,true不是采用本地数据
		mHeaderHloder.initDate(!mHeaderHloder.initCacheDate());

		// The header is added only after HeaderHloder has filled it from cache, so a cached launch
		// shows content without waiting for the network.
		mListView.addHeaderView(mHeaderView);

		mListView.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				return commentoff();
			}
		});

		// Pull-down reloads the header; the successful response then triggers initReplyList, which
		// refreshes the replies too.
		mListView.setOnHeaderRefreshListener(new OnHeaderRefreshListener() {

			@Override
			public void OnHeaderRefresh() {
				mHeaderHloder.initDate(false);
			}
		});
		mListView.setOnFooterRefreshListener(new OnFooterRefreshListener() {

			@Override
			public void OnFooterRefresh() {
				mReplyListAdapter.getMoreReply();
			}
		});

		// Keeps a pinned copy of the "all replies" bar. mCommentLayout sits fixed on screen while
		// the header's own bar scrolls with the list.
		mListView.setOnScrollListener(new OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView arg0, int arg1) {
			}

			@Override
			public void onScroll(AbsListView arg0, int arg1, int arg2,
					int arg3) {
				// Runs only once the reply adapter is attached, when isDetailHide has been cleared
				// by initReplyList.
				if (!isDetailHide) {
					int[] location_d = new int[2];
					int[] location_s = new int[2];
					mHeaderHloder.commentLayout.getLocationOnScreen(location_d);
					mCommentLayout.getLocationOnScreen(location_s);
					// Example: the header bar at screen y=120 and the fixed bar at y=300 means the
					// header bar has scrolled above the fixed bar's position, so the fixed copy is
					// shown. With the header bar at y=500 the fixed copy is hidden.
					if (location_d[1] < location_s[1]) {
						mCommentLayout.setVisibility(View.VISIBLE);
					} else {
						mCommentLayout.setVisibility(View.GONE);
					}
				}
			}
		});
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && commentoff()) {
			return true;
		}
		return super.dispatchKeyEvent(event);
	}

	/**
	 * True until the first initReplyList call attaches the adapter. It guards the one-time adapter
	 * setup and the pinned-bar logic in onScroll.
	 */
	private boolean isDetailHide = true;

	/**
	 * The first call attaches the adapter and shows locally cached replies; every call then starts
	 * a refresh. This is called both after a cache hit and after each valid detail response.
	 */
	private void initReplyList() {
		if (isDetailHide) {
			mListView.setAdapter(mReplyListAdapter);
			mReplyListAdapter.initLocalCacheDate();
			isDetailHide = false;
		}
		mReplyListAdapter.startRefresh();
	}

	/**
	 * 请求接口 弹框提示
	 *
	 * @param pulishType
	 */
	private void showDiscussErrorDialog(int pulishType) {
		if (mLoadingDialog != null) {
			mLoadingDialog.dismiss();
			mLoadingDialog = null;
		}
		Builder builder = new Builder(this);
		builder.setMessage(R.string.kcool_publish_error_msg);
		builder.setTitle(R.string.kcool_publish_error_title);
		builder.setPositiveButton(
				getResources().getString(R.string.kcool_publish_error_retry),
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.setNegativeButton(
				getResources().getString(R.string.kcool_publish_error_cancel),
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
	 * Same prompt as showDiscussErrorDialog, used when an attachment upload fails, and it also
	 * makes the title image visible.
	 */
	private void showFileErrorDialog(String id, String path) {
		findViewById(R.id.kcool_title_image).setVisibility(View.VISIBLE);
		if (mLoadingDialog != null) {
			mLoadingDialog.dismiss();
			mLoadingDialog = null;
		}
		Builder builder = new Builder(this);
		builder.setMessage(R.string.kcool_publish_error_msg);
		builder.setTitle(R.string.kcool_publish_error_title);
		builder.setPositiveButton(
				getResources().getString(R.string.kcool_publish_error_retry),
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.setNegativeButton(
				getResources().getString(R.string.kcool_publish_error_cancel),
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
	 * Refreshes the reply list and dismisses the loading dialog but keeps the field, so a later
	 * null check still sees the old dialog.
	 */
	private void quit() {
		mReplyListAdapter.startRefresh();
		if (mLoadingDialog != null) {
			mLoadingDialog.dismiss();
		}
		commentoff();
	}

	/**
	 * After finish() the field is already null and this step is skipped. The try block absorbs the
	 * IllegalArgumentException that unregisterReceiver throws for a receiver that is not
	 * registered.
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
	 * Receives the result events posted by HttpThread and by the popups, which are constructed
	 * with this handler. msg.what selects the request type and msg.obj carries the response event.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);

			// Results arriving after the activity started finishing are dropped before any view is
			// touched.
			if (ActivityUtil.isActivityFinishing(WSDmInspectionContent.this)) {
				return;
			}
			// Every result first closes the loading dialogs, whichever request it answers.
			dismissDialogAll();
			switch (msg.what) {
				// 更新合格率结果
				case ReqKCoolEvent.REQ_SAVEXJHGL_EVENT: {
					if (msg.obj != null && msg.obj instanceof RspSaveXjHglEvent) {
						commentCompleteHgl((RspSaveXjHglEvent) msg.obj);
					}
				}
				break;
				// 提交评论结果，之后继续检查附件上传结果
				case ReqKCoolEvent.REQ_REPLY_DISCUSION_EVENT: {
					if (msg.obj != null && msg.obj instanceof RspPostCommentEvent) {
						RspPostCommentEvent rsp = (RspPostCommentEvent) msg.obj;
						mCommentID = rsp.getCommentId();
						if (mPopupWindow != null
								&& mPopupWindow instanceof ScorePopupwindow) {
							commentComplete(msg);
						} else if (mPopupWindow != null
								&& mPopupWindow instanceof KcoolSendMsgDialog) {
							problemDescription(msg);
						}
					}
				}
				//上传附件
				case ReqKCoolEvent.REQ_UPLOADATTACHMENT_EVENT: {
					if (msg.obj != null
							&& msg.obj instanceof RspUploadFileEvent) {
						RspUploadFileEvent res = (RspUploadFileEvent) msg.obj;
						// The path→ID pair is recorded before the success check, so addImageMemory
						// can look up each uploaded image's server ID.
						mFileIds.put(res.mLocalFilePath, res.mFileID);
						if (res != null && res.isValidResult()
								&& res.mIsSuccess) {
							// Each success drops the uploaded image from the dialog's pending
							// list; while images remain the next upload starts, and once the list
							// is empty the whole send counts as successful.
							mKcoolSendMsgPopupwindow.removeImageList();
							if (mKcoolSendMsgPopupwindow != null
									&& mKcoolSendMsgPopupwindow
										.getImageLstSize() > 0) {
								mKcoolSendMsgPopupwindow.uploadWhile();
							} else if (mKcoolSendMsgPopupwindow
									.getImageLstSize() == 0) {
								proDescriptionSendSucc("");
							} else {
								showFileErrorDialog(
										WSDmInspectionContent.this.commentid,
										res.mLocalFilePath);
							}

						} else {
							showFileErrorDialog(
									WSDmInspectionContent.this.commentid,
									res.mLocalFilePath);
						}

					}
				}
				break;
				//获取任务详情
				case ReqKCoolEvent.REQ_GET_TASKDETIAL_EVENT: {
					if (null != mLoadingDialog) {
						mLoadingDialog.dismiss();
					}

					if (msg.obj != null
							&& msg.obj instanceof RspGetTaskDetailEvent) {
						RspGetTaskDetailEvent rsp = (RspGetTaskDetailEvent) msg.obj;
						if (rsp != null && rsp.isValidResult()) {
							initReplyList();
							mHeaderHloder.initView(rsp);
							ActivityUtil.setPreference(mContext,
									ActivityUtil.DISCUSSDETAIL,
									mHeaderHloder.getCashKey(),
									rsp.getReturnData());
						} else {
							Toast.makeText(
									mContext,
									mContext.getResources().getString(
											R.string.kcool_get_data_error),
									Toast.LENGTH_SHORT).show();
						}
						// These cases return instead of breaking, so nothing runs after the
						// switch; the returns have the same effect as breaks here.
						return;
					}

					Toast.makeText(
							mContext,
							mContext.getResources().getString(
									R.string.kcool_get_data_error),
							Toast.LENGTH_SHORT).show();
				}
				return;
				//获取文件详情
				case ReqKCoolEvent.REQ_GET_FILEDETAIL_EVENT: {
					if (null != mLoadingDialog) {
						mLoadingDialog.dismiss();
					}

					if (msg.obj != null
							&& msg.obj instanceof RspGetFileDetailEvent) {
						RspGetFileDetailEvent rsp = (RspGetFileDetailEvent) msg.obj;
						if (rsp != null && rsp.isValidResult()) {
							initReplyList();
							mHeaderHloder.initView(rsp);
							ActivityUtil.setPreference(mContext,
									ActivityUtil.DISCUSSDETAIL,
									mHeaderHloder.getCashKey(),
									rsp.getReturnData());
						} else {
							Toast.makeText(
									mContext,
									mContext.getResources().getString(
											R.string.kcool_fileview_download_error),
									Toast.LENGTH_LONG).show();
						}
						return;
					}
					Toast.makeText(
							mContext,
							mContext.getResources().getString(
									R.string.kcool_fileview_download_error),
							Toast.LENGTH_LONG).show();
				}
				return;
				//获取帖子详情Html
				case ReqKCoolEvent.REQ_findDiscussionWithHtmlById_EVENT: {
					if (null != mLoadingDialog) {
						mLoadingDialog.dismiss();
					}

					if (msg.obj != null
							&& msg.obj instanceof RspGetDisDetailWithHtmlEvent) {
						RspGetDisDetailWithHtmlEvent rsp = (RspGetDisDetailWithHtmlEvent) msg.obj;
						if (rsp != null && rsp.isValidResult()) {
							initReplyList();
							mHeaderHloder.initView(rsp);
							ActivityUtil.setPreference(mContext,
									ActivityUtil.DISCUSSDETAIL,
									mHeaderHloder.getCashKey(),
									rsp.getReturnData());
						} else {
							Toast.makeText(
									mContext,
									mContext.getResources().getString(
											R.string.kcool_get_data_error),
									Toast.LENGTH_SHORT).show();
						}
						return;
					}
					Toast.makeText(
							mContext,
							mContext.getResources().getString(
									R.string.kcool_get_data_error),
							Toast.LENGTH_SHORT).show();
				}
				return;
				//删除任务请求
				case ReqKCoolEvent.REQ_TASKDELETE_EVENT: {
					if (mLoadingDialog != null) {
						mLoadingDialog.dismiss();
					}

					if (msg.obj != null
							&& msg.obj instanceof RspTaskDeleteEvent) {
						RspTaskDeleteEvent res = (RspTaskDeleteEvent) msg.obj;
						if (res != null && res.isValidResult()
								&& res.isSuccess()) {
							Toast.makeText(mContext, "操作成功！",
									Toast.LENGTH_SHORT).show();
							finish();
						} else {
							Toast.makeText(mContext, "操作失败！",
									Toast.LENGTH_SHORT).show();
						}
					}
				}
				return;
				// 保存评论回复结果
				case ReqKCoolEvent.REQ_SaveCommentReply_EVENT: {
					if (msg.obj != null
							&& msg.obj instanceof RspSaveCommentReplyEvent) {
						RspSaveCommentReplyEvent res = (RspSaveCommentReplyEvent) msg.obj;

						if (res != null && res.isValidResult()
								&& res.isSuccess()) {
							if (mPopupWindow != null
									&& mPopupWindow instanceof KcoolSendMsgDialog) {
								problemCommentReply(res.getCommentId());
							}
						} else {
							showDiscussErrorDialog(mType);
						}
					}
				}
			}
		}

	};

	/**
	 * 显示 积分 弹窗
	 *
	 * @param view
	 * @param info
	 */
	private void showScorePopWindow(View view, TaskInfo info) {
		if (TextUtils.isEmpty(info.mGrade)) {
			return;
		}
		if (mScorePopupwindow == null) {
			mScorePopupwindow = new ScorePopupwindow(WSDmInspectionContent.this,
					mHandler);
		}
		mScorePopupwindow.setZoneID(mDisID);
		mScorePopupwindow.setInfo(info);
		mScorePopupwindow.setIPopupWindowShowOrDisCall(mPopupWindowCall);
		mScorePopupwindow.showAtLocation(view, Gravity.CENTER_HORIZONTAL
				| Gravity.BOTTOM, 0, 0);
		mPopupWindow = mScorePopupwindow;
	}

	/**
	 * 显示合格率弹窗
	 *
	 * @param view
	 * @param info
	 */
	private void showHglPopupwindow(View view, TaskInfo info) {
		if (mHglPopupwindow == null) {
			mHglPopupwindow = new HglPopupwindow(
					WSDmInspectionContent.this, mHandler);
		}
		mHglPopupwindow.setZoneID(mDisID);
		mHglPopupwindow.setZoneName(WSDMActivity.mDisName);
		mHglPopupwindow.setInfo(info);
		mHglPopupwindow.setIPopupWindowShowOrDisCall(mPopupWindowCall);
		mHglPopupwindow.showAtLocation(view, Gravity.CENTER_HORIZONTAL
				| Gravity.BOTTOM, 0, 0);
		mPopupWindow = mHglPopupwindow;
	}

	/**
	 * 项目巡检提交问题描述信息
	 */
	private void showSendMsgPopWindow(View view, TaskInfo info,
									  String command, String mID, String parcommentid) {

		if (mKcoolSendMsgPopupwindow == null) {
			mKcoolSendMsgPopupwindow = new KcoolSendMsgDialog(
					WSDmInspectionContent.this, mHandler, true);
		}
		mKcoolSendMsgPopupwindow.setCurrentComType(command);
		// Recorded here so that proDescriptionSendSucc can decide later how to show the sent text.
		mCurrentComType = command;
		mKcoolSendMsgPopupwindow.setZoneID(mDisID);
		mKcoolSendMsgPopupwindow.setInfo(info);
		// command is compared with equals, so it must not be null; both callers pass literals.
		if (command.equals("saveCommentReply")) {
			mKcoolSendMsgPopupwindow.setMID(mID);
			mKcoolSendMsgPopupwindow.setParcommentid(parcommentid);
		}
		mKcoolSendMsgPopupwindow.setAssignLayout(true);
		mKcoolSendMsgPopupwindow.setIPopupWindowShowOrDisCall(mPopupWindowCall);
		mKcoolSendMsgPopupwindow.setTempHashMaps(tempHashMaps);
		mKcoolSendMsgPopupwindow.showAtLocation(view, Gravity.CENTER_HORIZONTAL
				| Gravity.BOTTOM, 0, 0);
		mPopupWindow = mKcoolSendMsgPopupwindow;
	}

	/**
	 * 更新合格率 提交跟新
	 *
	 * @param rsp
	 */
	private void commentCompleteHgl(RspSaveXjHglEvent rsp) {
		if (!ActivityUtil.isActivityFinishing(this)) {
			if (rsp.mIsSuccess) {
				Toast.makeText(getApplicationContext(), "发送成功",
						Toast.LENGTH_SHORT).show();
				if (mHglPopupwindow != null) {
					mHglPopupwindow.getLoadingDialog().dismiss();
					mHglPopupwindow.dismiss();
				}
				Intent intent = new Intent(
						"update_score_loca");
				intent.putExtra("TASKID", taskID);
				if (mHglPopupwindow != null) {
					// The rate is read from the popup before clears() is called on it.
					intent.putExtra("HGL", mHglPopupwindow.getRate());
					mHglPopupwindow.clears();
				}
				sendBroadcast(intent);
				mHeaderHloder.initDate(false);
			} else {
				onError();
			}
		}
	}

	/**
	 * 提交积分 本地更新数据
	 *
	 * @param msg
	 */
	private void commentComplete(Message msg) {
		if (!ActivityUtil.isActivityFinishing(this)) {
			RspPostCommentEvent res = (RspPostCommentEvent) msg.obj;
			if (res.isSuccess()) {
				Toast.makeText(getApplicationContext(), "提交成功",
						Toast.LENGTH_SHORT).show();
				Intent intent = new Intent(
						"update_score_loca");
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
	}

	/**
	 * 提交问题描述 （同时有文本和图片）
	 *
	 * @param msg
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
			// 提交失败
			onError();
		}
	}

	/**
	 * The same two-way split as problemDescription, for replies; with no images the reply's
	 * comment ID is passed on so the reply can be placed locally.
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
	 * 描述发送成功
	 */
	private void proDescriptionSendSucc(String commenid) {
		if (mKcoolSendMsgPopupwindow != null) {
			if (mKcoolSendMsgPopupwindow.getLoadingDialogImg() != null) {
				mKcoolSendMsgPopupwindow.getLoadingDialogImg().dismiss();
			}
			mKcoolSendMsgPopupwindow.clears();
			mKcoolSendMsgPopupwindow.dismiss();
		}
		Toast.makeText(getApplicationContext(), "发送成功", Toast.LENGTH_SHORT)
				.show();
		if (mCurrentComType.equals("saveCommentReply")) {
			addComDataMemory(commenid);
		} else if (mCurrentComType.equals("saveXjTaskComment")) {
			addDataMemory();

		} else {
			mHeaderHloder.initDate(false);
		}
		mCurrentComType = "";

	}

	/**
	 * 本地内存中添加数据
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
		// The local date uses "yyyy-MM-dd HH:mm:ss" in the device locale.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
				Locale.getDefault());
		commentInfo.mCommentDate = sdf.format(new Date(System
				.currentTimeMillis()));
		if (tempHashMaps != null && tempHashMaps.size() > 0) {
			Log.i("map", addImageMemory(tempHashMaps).size() + "");
			commentInfo.mFileList.addAll(addImageMemory(tempHashMaps));
		}
		commentInfo.zgState = "";
		commentInfo.ISADMIN = mISADMIN;
		commentInfo.ASSIGNUSERNAMES = "";
		commentInfo.xjGrade = "";
		commentInfo.IMPLEVEL = "";
		commentInfo.mLimit = "true";
		commentInfo.ASSIGNUSERIDSS = KcoolSendMsgDialog.ASSIGNUSERIDSS;
		commentInfo.ASSIGNUSERNAMES = KcoolSendMsgDialog.ASSIGNUSERNAMES;
		commentInfo.ISPROBLEM = KcoolSendMsgDialog.ISPROBLEM;
		// The new comment goes through the adapter's addItem, and the list is redrawn right after.
		mReplyListAdapter.addItem(commentInfo);
		mReplyListAdapter.notifyDataSetChanged();

		// The static dialog fields and local buffers are cleared so that the next comment does not
		// inherit this one's assignees, problem flag, text or images.
		KcoolSendMsgDialog.ISPROBLEM = null;
		KcoolSendMsgDialog.ASSIGNUSERIDSS = null;
		KcoolSendMsgDialog.ASSIGNUSERNAMES = null;
		mCommentID = "";
		KcoolSendMsgDialog.tempContet = null;
		tempHashMaps.clear();
	}

	/**
	 * 添加回复数据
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
			Log.i("map", addImageMemory(tempHashMaps).size() + "");
			commentInfo.mFileList.addAll(addImageMemory(tempHashMaps));
		}
		int praisePosition = mReplyListAdapter.getPraisePosition(); // 找到回复列表中的评论位置

		if (praisePosition >= 0) {
			CommentInfo info = (CommentInfo) mReplyListAdapter
					.getItem(praisePosition);
			// A parent with no replies yet gets its sub-list created on first use.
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
	 * Turns each map entry into a local jpg FileInfo whose key serves as both the file path and
	 * the thumbnail path.
	 */
	private ArrayList<FileInfo> addImageMemory(
			List<HashMap<String, Bitmap>> maps) {

		ArrayList<FileInfo> fileInfos = new ArrayList<FileInfo>();
		for (HashMap<String, Bitmap> hashMap : maps) {
			for (Map.Entry<String, Bitmap> entry : hashMap.entrySet()) {
				System.out.println("key = " + entry.getKey() + " and value = "
						+ entry.getValue());
				String key = entry.getKey();
				FileInfo fileInfo = new FileInfo();
				fileInfo.isLocal = true;
				fileInfo.mFileExt = "jpg";
				fileInfo.mFilePath = entry.getKey();
				fileInfo.mFileCondensePath = entry.getKey();// 压缩图片的路径，用于优化列表加载
				fileInfo.mFileID = mFileIds.get(fileInfo.mFilePath);
				// The name keeps the last slash: "/sdcard/pic/a.jpg" becomes "/a.jpg".
				fileInfo.mFileName = key.substring(key.lastIndexOf("/"),
						key.length());
				fileInfos.add(fileInfo);
			}
		}
		return fileInfos;
	}

	/**
	 * Shared by the three popups. Showing a popup hides the three bottom action buttons, and
	 * dismissing one restores them by the same XJAUTH and isShowScore rules that the header layout
	 * pass uses.
	 */
	class PopupWindowShowOrDisCall implements IPopupWindowShowOrDisCall {

		// 弹框显示时调用
		@Override
		public void kcoolSendMsgPopupShow() {
			mDetailScoreTv.setVisibility(View.GONE);
			mDetailDescriptionTv.setVisibility(View.GONE);
			mDetailHgl.setVisibility(View.GONE);
		}

		// 弹框消失时调用接口
		@Override
		public void kcoolSendMsgPopupdismiss() {
			if ("Y".equalsIgnoreCase(XJAUTH)) {
				setDetailScoreTvShow();
				mDetailDescriptionTv.setVisibility(View.VISIBLE);
			} else {
				mDetailDescriptionTv.setVisibility(View.GONE);
			}
			if(isShowScore){
				mDetailScoreTv.setVisibility(View.VISIBLE);
			}else {
				mDetailScoreTv.setVisibility(View.GONE);
			}
			// The pass-rate button returns on every dismiss, whatever the permissions.
			mDetailHgl.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * Dismisses the screen's loading dialog, then the loading dialog of whichever popup is
	 * recorded as active, then the base class's loading dialog.
	 */
	private void dismissDialogAll() {
		if (ActivityUtil.isActivityFinishing(this)) {
			return;
		}
		if (mLoadingDialog != null) {
			mLoadingDialog.dismiss();
		}

		if (mPopupWindow instanceof ScorePopupwindow && mScorePopupwindow != null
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

	/**
	 * Holds and fills the views of the inflated header. It must be constructed after mHeaderView
	 * exists, and its three initView overloads match the three detail response types.
	 */
	private class HeaderHloder {

		private ImageView face;
		private TextView name;
		private TextView date;
		private ImageButton edit;
		private ImageButton delete;
		private TextView title;
		private TextView content;
		private TextView taskowner;
		private LinearLayout imageList;
		private LinearLayout fileList;

		private RelativeLayout commentLayout;
		private TextView commentTitle;
		private Button commentButton;

		private TextView mHeadScoreTv; // 得分
		private TextView mHeadMissNumber; // 重大缺失数
		private TextView mheadMissingHgl; //合格率
		private LinearLayout mContentLayout; // 可隐藏部分
		private TextView mScoringCriTv; // 评分准则
		private TextView mSignificantMsgTv; // 重大缺失说明
		private LinearLayout mLayoutAllContentLayout; // 全部内容
		private TextView mSeeAllContentTv; // 查看全部；
		private LinearLayout mLayoutInspectioView; // 巡检items
		/**
		 * Stays 0 until a layout pass finds the header taller than half the screen. It then keeps
		 * the full content height so that "see all" and later refreshes can restore it.
		 */
		private int contentHight = 0; // 巡检内容默认高度

		private TextView mScoringCriTitle; // 评分准则
		private TextView mSignificantMsgTitle; // 重大缺失说明
		private TextView mInspectionContentTitle; // 巡检内容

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

			commentLayout = (RelativeLayout) mHeaderView
					.findViewById(R.id.commentlayout);
			commentTitle = (TextView) mHeaderView
					.findViewById(R.id.commenttitle);
			commentButton = (Button) mHeaderView
					.findViewById(R.id.commentbutton);

			mLayoutAllContentLayout = (LinearLayout) mHeaderView
					.findViewById(R.id.layout_all_inspection_content);
			mSeeAllContentTv = (TextView) mHeaderView
					.findViewById(R.id.see_all_inspection_content);
			mLayoutInspectioView = (LinearLayout) mHeaderView
					.findViewById(R.id.kcool_head_view);

			// Hides the header's score/inspection row under the same rule as the bottom score
			// button.
			if(isShowScore){  //如果积分隐藏，头部有积分的布局也隐藏
				mLayoutInspectioView.setVisibility(View.VISIBLE);
			}else {
				mLayoutInspectioView.setVisibility(View.GONE);
			}

			mHeadScoreTv = (TextView) mHeaderView
					.findViewById(R.id.kcool_head_score);
			mHeadMissNumber = (TextView) mHeaderView
					.findViewById(R.id.kcool_head_missing_number);
			mContentLayout = (LinearLayout) mHeaderView
					.findViewById(R.id.content_main_layout);
			mScoringCriTv = (TextView) mHeaderView
					.findViewById(R.id.scoring_criteria_tv);
			mSignificantMsgTv = (TextView) mHeaderView
					.findViewById(R.id.significant_missing_note);

			mScoringCriTitle = (TextView) mHeaderView.findViewById(R.id.scoring_criteria_title);
			mSignificantMsgTitle = (TextView) mHeaderView.findViewById(R.id.significant_missing_note_title);
			mInspectionContentTitle = (TextView) mHeaderView.findViewById(R.id.inspection_content_title);

			mheadMissingHgl = (TextView) mHeaderView.findViewById(R.id.kcool_head_missing_hgl);
		}

		/**
		 * 初始化头部信息
		 *
		 * @param flag
		 */
		public void initDate(boolean flag) {
			if (!ActivityUtil
					.isNetworkAvailable(WSDmInspectionContent.this.mContext)) {
				Toast.makeText(WSDmInspectionContent.this.mContext,
						"网络异常，请检查网络", Toast.LENGTH_LONG).show();
				return;
			} else {
				if (flag) {
					mLoadingDialog = ActivityUtil
							.ShowDialog(WSDmInspectionContent.this.mContext);
				}
				ReqKCoolEvent reqEvt = null;
				switch (mType) {
					case 1:// 帖子详情
						reqEvt = new ReqGetDisDetailWithHtmlEvent(mID);
						break;
					case 2:// 任务详情
						reqEvt = new ReqGetTaskDetailEvent(mDisID, mID);
						break;
					case 3:// 文件详情
						reqEvt = new ReqGetFileDetailEvent(mID);
						break;
					default:
						break;
				}
				HttpThread httpThread = new HttpThread(mHandler, reqEvt, mContext);
				httpThread.start();
			}
		}

		/**
		 * Cache key made of user, zone, type and item, for example "u1_d9_2_t5"; each user and
		 * item gets a separate cached response.
		 */
		public String getCashKey() {
			return Global.getGlobal(mContext).getUserId() + "_" + mDisID + "_"
					+ mType + "_" + mID;
		}

		/**
		 * Returns false when nothing is cached, so the caller asks for a loading dialog. Otherwise
		 * it parses and renders the cached text with the matching response type, attaches the
		 * reply list and returns true.
		 */
		public boolean initCacheDate() {
			String xml = ActivityUtil.getPreference(mContext,
					ActivityUtil.DISCUSSDETAIL, getCashKey(), "");
			if (TextUtils.isEmpty(xml)) {
				return false;
			} else {
				switch (mType) {
					case 1:
						RspGetDisDetailWithHtmlEvent rsp1 = new RspGetDisDetailWithHtmlEvent();
						rsp1.parserResponse(xml);
						if (rsp1 != null) {
							initView(rsp1);
						}
						break;
					case 2:
						RspGetTaskDetailEvent rsp2 = new RspGetTaskDetailEvent();
						rsp2.parserResponse(xml);
						if (rsp2 != null) {
							initView(rsp2);
						}
						break;
					case 3:
						RspGetFileDetailEvent rsp3 = new RspGetFileDetailEvent();
						rsp3.parserResponse(xml);
						if (rsp3 != null) {
							initView(rsp3);
						}
						break;
					default:
						break;
				}
				initReplyList();
				return true;
			}
		}

		/**
		 * Renders a discussion post: author, date, HTML body and attachments. The edit button
		 * appears only when the post's own limit is "Y".
		 */
		public void initView(RspGetDisDetailWithHtmlEvent rsp) {
			final DisInfo info = rsp.getDisInfo();
			ActivityUtil.setImageByUrl(face, info.mUserFace);//添加头像
			name.setText(info.mCreatedBy);
			date.setText(info.mCreatedDate);
			if ("Y".equalsIgnoreCase(info.mLimit)) {
				edit.setVisibility(View.VISIBLE);
				edit.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(v.getContext(),
								WSDiscussCreateActivity.class);
						intent.putExtra("data_tag_discuss_id", mDisID);
						intent.putExtra("data_tag_discuss_detail", info);
						intent.putExtra("publish_discuss_type",
								1);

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

			// At most 4 images are shown inline; ActivityUtil.updateNoImgFileList is then called
			// on fileList with the same file list.
			ActivityUtil.updateFileList(mContext, rsp.getFileInfo(), imageList,
					4);// 只能展示4个图片
			ActivityUtil.updateNoImgFileList(rsp.getFileInfo(), fileList,
					mContext, mHandler, true);

			System.out
					.println("回复个数----》" + info.mCommmentCount);
			// The header bar and the pinned bottom bar get the same title and the same reply
			// action, so either one opens reply creation for this post.
			commentTitle.setText("全部回复(" + info.mCommmentCount + ")");
			commentButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					ReplyInfo replyInfo = new ReplyInfo(mContext);
					replyInfo.mZoneID = mDisID;
					replyInfo.mZoneName = WSDMActivity.mDisName;
					replyInfo.mType = 1;
					replyInfo.mHoldID = info.mID;
					replyInfo.mHolderName = info.mName;
					Intent intent = new Intent(v.getContext(),
							WSReplyCreateActivity.class);
					intent.putExtra("replyinfo", replyInfo);
					mContext.startActivity(intent);
				}
			});

			mCommentTitle.setText("全部回复(" + info.mCommmentCount + ")");
			mCommentButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					ReplyInfo replyInfo = new ReplyInfo(mContext);
					replyInfo.mZoneID = mDisID;
					replyInfo.mZoneName = WSDMActivity.mDisName;
					replyInfo.mType = 1;
					replyInfo.mHoldID = info.mID;
					replyInfo.mHolderName = info.mName;
					Intent intent = new Intent(v.getContext(),
							WSReplyCreateActivity.class);
					intent.putExtra("replyinfo", replyInfo);
					mContext.startActivity(intent);
				}
			});
		}

		/**
		 * Renders an inspection task: text blocks, scoring criteria, major-omission notes, a score
		 * summary and edit/delete actions. It also binds the bottom score, description and
		 * pass-rate buttons to this task and collapses a tall header.
		 */
		public void initView(final RspGetTaskDetailEvent rsp) {
			final TaskInfo info = rsp.getTaskInfo();
			taskID = info.mTaskID;
			ActivityUtil.setImageByUrl(face, info.mUserFace); //添加头像
			name.setText(info.mCreatedBy);
			date.setText(info.mCreatedDate);

			if (TextUtils.isEmpty(info.mTaskName)) {
				title.setVisibility(View.GONE);
			} else {
				title.setVisibility(View.VISIBLE);
				title.setText(info.mTaskName);
			}

			String taskcontent = "负责人：" + info.mAssignname + "  截止日期："
					+ info.mDuedate;
			taskowner.setText(taskcontent);
			// The owner/due-date text is set but kept hidden.
			taskowner.setVisibility(View.GONE);

			if (TextUtils.isEmpty(info.mTaskContent)) {
				mInspectionContentTitle.setVisibility(View.GONE);
				content.setVisibility(View.GONE);
			} else {
				mInspectionContentTitle.setVisibility(View.VISIBLE);
				content.setVisibility(View.VISIBLE);
				content.setText(Html.fromHtml(info.mTaskContent));
			}

			if (TextUtils.isEmpty(info.mLHPFBZ)) {
				mScoringCriTv.setVisibility(View.GONE);
				mScoringCriTitle.setVisibility(View.GONE);
			} else {
				mScoringCriTv.setVisibility(View.VISIBLE);
				mScoringCriTitle.setVisibility(View.VISIBLE);
				mScoringCriTv.setText(info.mLHPFBZ);
			}

			if (TextUtils.isEmpty(info.mZDQS)) {
				mSignificantMsgTv.setVisibility(View.GONE);
				mSignificantMsgTitle.setVisibility(View.GONE);
			} else {
				mSignificantMsgTv.setVisibility(View.VISIBLE);
				mSignificantMsgTitle.setVisibility(View.VISIBLE);
				mSignificantMsgTv.setText(info.mZDQS);
			}

			commentTitle.setText("全部回复(" + info.mCommmentCount + ")");

			// Only an explicit "N" disables replying; a null XJAUTH leaves both buttons enabled.
			if ("N".equalsIgnoreCase(XJAUTH)) {
				commentButton.setEnabled(false);
			} else {
				commentButton.setEnabled(true);
			}
			commentButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					ReplyInfo replyInfo = new ReplyInfo(mContext);
					replyInfo.mType = 2;
					replyInfo.mZoneID = mDisID;
					replyInfo.mZoneName = WSDMActivity.mDisName;
					replyInfo.mHoldID = info.mTaskID;
					replyInfo.mHolderName = info.mTaskName;
					replyInfo.mMaxGrade = info.mGrade;
					replyInfo.mZDQS = info.mZDQS;
					replyInfo.mLHPFBZ = info.mLHPFBZ;
					Intent intent = new Intent(v.getContext(),
							WSReplyCreateActivity.class);
					intent.putExtra("replyinfo", replyInfo);
					mContext.startActivity(intent);
				}
			});

			mCommentTitle.setText("全部回复(" + info.mCommmentCount + ")");
			if ("N".equalsIgnoreCase(XJAUTH)) {
				mCommentButton.setEnabled(false);
			} else {
				mCommentButton.setEnabled(true);
			}
			mCommentButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					ReplyInfo replyInfo = new ReplyInfo(mContext);
					replyInfo.mType = 2;
					replyInfo.mZoneID = mDisID;
					replyInfo.mZoneName = WSDMActivity.mDisName;
					replyInfo.mHoldID = info.mTaskID;
					replyInfo.mHolderName = info.mTaskName;
					replyInfo.mMaxGrade = info.mGrade;
					replyInfo.mZDQS = info.mZDQS;
					replyInfo.mLHPFBZ = info.mLHPFBZ;
					Intent intent = new Intent(v.getContext(),
							WSReplyCreateActivity.class);
					intent.putExtra("replyinfo", replyInfo);
					mContext.startActivity(intent);
				}
			});

			if ("Y".equalsIgnoreCase(mLimit)) {
				edit.setVisibility(View.VISIBLE);
				edit.setOnClickListener(new OnClickListener() {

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

			// Inspection tasks label the buttons "提交问题", never offer delete, and show the task's
			// own attachments; other tasks may offer delete when mLimit is "Y".
			if ("Y".equals(info.isXJ)) {
				commentButton.setText("提交问题");
				mCommentButton.setText("提交问题");
				delete.setVisibility(View.GONE);

				ActivityUtil.updateFileList(mContext, info.fileInfos,
						imageList, 4);// 只能展示4个图片
				ActivityUtil.updateNoImgFileList(info.fileInfos, fileList,
						mContext, mHandler, true);
			} else {
				if ("Y".equalsIgnoreCase(mLimit)) {
					delete.setVisibility(View.VISIBLE);
					delete.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View arg0) {
							new AlertDialog.Builder(mContext)
									.setTitle("系统提示")
									.setMessage("确定要删除此任务？")
									.setPositiveButton(
											"确定",
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(
														DialogInterface arg0,
														int arg1) {
													// The confirmed deletion is sent through HttpThread,
													// and the result returns to mHandler as a
													// task-delete event.
													ReqTaskDeleteEvent reqEvt = new ReqTaskDeleteEvent(
															info.mTaskID);
													HttpThread httpThread = new HttpThread(
															mHandler, reqEvt,
															mContext);
													httpThread.start();
												}
											}).setNegativeButton("取消", null)
									.show();
						}
					});
				} else {
					delete.setVisibility(View.GONE);
				}
			}

			mLayoutAllContentLayout.setVisibility(View.VISIBLE);

			// On a refresh the content is first restored to its remembered full height, so that
			// the next layout pass measures it uncollapsed and collapses it again.
			if (contentHight > 0) {
				ViewGroup.LayoutParams params = mContentLayout
						.getLayoutParams();
				params.height = contentHight;
				mContentLayout.setLayoutParams(params);
			}
			// One-shot listener: it removes itself on the first layout pass, using the deprecated
			// method name below API 16, and then measures the header.
			ViewTreeObserver vto = mHeaderView.getViewTreeObserver();
			vto.addOnGlobalLayoutListener(new OnGlobalLayoutListener() {

				@SuppressWarnings("deprecation")
				@Override
				public void onGlobalLayout() {
					if (Build.VERSION.SDK_INT < 16) {
						mHeaderView.getViewTreeObserver()
								.removeGlobalOnLayoutListener(this);
					} else {
						mHeaderView.getViewTreeObserver()
								.removeOnGlobalLayoutListener(this);
					}
					// Example: screen 1920, header 1400, content 800, inspection row 100 gives
					// number = 1400 - 800 + 50 = 650, and the content is cut to 960 - 650 = 310 px
					// with "see all" shown.
					if (mHeaderView.getHeight() > ActivityUtil
							.getScreenHeight(mContext) / 2) {
						contentHight = mContentLayout.getHeight();
						int number = mHeaderView.getHeight()
								- contentHight + mLayoutInspectioView.getHeight()/2;
						ViewGroup.LayoutParams params = mContentLayout
								.getLayoutParams();
						params.height = ActivityUtil.getScreenHeight(mContext) / 2
								- number;
						mContentLayout.setLayoutParams(params);
						mLayoutAllContentLayout.setVisibility(View.VISIBLE);
					} else {
						mLayoutAllContentLayout.setVisibility(View.GONE);
					}

					// The bottom buttons are also set here, once the header has been laid out.
					if ("Y".equalsIgnoreCase(XJAUTH)) {
						setDetailScoreTvShow();
						mDetailDescriptionTv.setVisibility(View.VISIBLE);
					} else {
						mDetailDescriptionTv.setVisibility(View.GONE);
					}
					if(isShowScore){
						mDetailScoreTv.setVisibility(View.VISIBLE);
					}else {
						mDetailScoreTv.setVisibility(View.GONE);
					}
					mDetailHgl.setVisibility(View.VISIBLE);
				}
			});

			// Each ".0" is stripped from both score values: DF "8.0" with grade "10.0" shows "得分 :
			// 8/10", and an empty DF shows "无评分" instead.
			String df = info.DF;
			String grade = info.mGrade.replace(".0", "");
			if (TextUtils.isEmpty(df)) {
				df = "无评分";
			} else {
				df = df.replace(".0", "");
			}
			mHeadScoreTv.setText("得分 : " + df + "/" + grade);

			// A missing major-omission count is shown as 0.
			String zdqsx = info.ZDQSX;
			if (TextUtils.isEmpty(zdqsx)) {
				zdqsx = "0";
			}
			mHeadMissNumber.setText("重大缺失数 : " + zdqsx);

			if(TextUtils.isEmpty(info.HGL)){
				mheadMissingHgl.setText("");
			}else{
				mheadMissingHgl.setText("合格率 :" + info.HGL + "%");
			}

			// Expanding is one-way. A tap restores the full height only while the "see all" row is
			// visible, then hides the row.
			mSeeAllContentTv.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mLayoutAllContentLayout.getVisibility() == View.VISIBLE) {
						ViewGroup.LayoutParams params = mContentLayout
								.getLayoutParams();
						params.height = contentHight;
						mContentLayout.setLayoutParams(params);

						mLayoutAllContentLayout.setVisibility(View.GONE);
					}

				}
			});

			// Tapping the inspection row opens the inspection tables for this task ID.
			mLayoutInspectioView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext,
							WSInspectionDmTables.class);
					intent.putExtra("taskid", info.mTaskID);
					mContext.startActivity(intent);
				}
			});

			mDetailScoreTv.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					showScorePopWindow(mInspectionMainLayout, info);
				}
			});

			// The admin flag is copied onto the task info before the description dialog receives
			// it.
			info.ISADMIN = mISADMIN;
			mDetailDescriptionTv.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					showSendMsgPopWindow(mInspectionMainLayout, info,
							"saveXjTaskComment", "", "");
				}
			});

			mDetailHgl.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							showHglPopupwindow(mInspectionMainLayout, info);
						}
					});

		}

		/**
		 * Renders a file: title and body are hidden and the file itself is shown as a one-item
		 * attachment list.
		 */
		public void initView(final RspGetFileDetailEvent rsp) {
			final FileInfo info = rsp.getFileInfo();

			ActivityUtil.setImageByUrl(face, info.mUserFace);
			name.setText(info.mCreatedBy);
			date.setText(info.mCreatedDate);

			title.setVisibility(View.GONE);
			content.setVisibility(View.GONE);
			ArrayList<FileInfo> mFileInfos = new ArrayList<FileInfo>();
			mFileInfos.add(info);

			// 采用共用的图片处理方法
			ActivityUtil.updateNoImgFileList1(mFileInfos, fileList, mContext,
					mHandler, true);
			commentTitle.setText("全部回复(" + info.mCommmentCount + ")");
			commentButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					ReplyInfo replyInfo = new ReplyInfo(mContext);
					replyInfo.mType = 3;
					replyInfo.mZoneID = mDisID;
					replyInfo.mZoneName = WSDMActivity.mDisName;
					replyInfo.mHoldID = info.mFileID;
					replyInfo.mHolderName = info.mFileName;
					Intent intent = new Intent(v.getContext(),
							WSReplyCreateActivity.class);
					intent.putExtra("replyinfo", replyInfo);
					mContext.startActivity(intent);
				}
			});

			mCommentTitle.setText("全部回复(" + info.mCommmentCount + ")");
			mCommentButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					ReplyInfo replyInfo = new ReplyInfo(mContext);
					replyInfo.mType = 3;
					replyInfo.mZoneID = mDisID;
					replyInfo.mZoneName = WSDMActivity.mDisName;
					replyInfo.mHoldID = info.mFileID;
					replyInfo.mHolderName = info.mFileName;
					Intent intent = new Intent(v.getContext(),
							WSReplyCreateActivity.class);
					intent.putExtra("replyinfo", replyInfo);
					mContext.startActivity(intent);
				}
			});
		}

	}

	/**
	 * The same visibility rule for the bottom score button as the one applied inline in the
	 * dismiss callback and in the layout pass.
	 */
	private void setDetailScoreTvShow(){
		if(isShowScore){
			mDetailScoreTv.setVisibility(View.VISIBLE);
		} else {
			mDetailScoreTv.setVisibility(View.GONE);
		}
	}
}
