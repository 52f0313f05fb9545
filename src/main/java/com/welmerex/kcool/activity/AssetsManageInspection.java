/*
 * Shows a zone's inspection tasks as an expandable tree and lets the user mark a leaf task normal,
 * report it abnormal with text and images, or open its detail and performance screens. Each
 * request runs on an HttpThread and posts its result to mHandler, which closes dialogs and then
 * routes by message type: task-list responses rebuild the tree adapter, and reply responses update
 * a task's XJCount and trigger a record write. Broadcast actions registered in onCreate drive
 * reloads, image removal and record writes. A row title turns grey when SharedPreferences holds a
 * still-valid record timestamp for that task and user.
 */
package com.welmerex.kcool.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welmerex.kcool.R;
import com.welmerex.kcool.bank.BanlActivity;
import com.welmerex.kcool.bank.InputAchievement;
import com.welmerex.kcool.http.HttpThread;
import com.welmerex.kcool.http.event.ReqFindXjTaskListEvent;
import com.welmerex.kcool.http.event.ReqKCoolEvent;
import com.welmerex.kcool.http.event.ReqReplyDisEvent;
import com.welmerex.kcool.http.event.RspPostCommentEvent;
import com.welmerex.kcool.http.event.RspSavePmUserLeaveTime;
import com.welmerex.kcool.http.event.RspUploadFileEvent;
import com.welmerex.kcool.http.event.RsqFindXjTaskListEvent;
import com.welmerex.kcool.model.TaskInfo;
import com.welmerex.kcool.tree.Node;
import com.welmerex.kcool.tree.TreeHelper;
import com.welmerex.kcool.tree.TreeListViewAdapter;
import com.welmerex.kcool.util.ActivityUtil;
import com.welmerex.kcool.util.Global;
import com.welmerex.kcool.view.ClearEditText;
import com.welmerex.kcool.view.CustomListView;
import com.welmerex.kcool.view.wheel.widget.KcoolSendMsgDialog;
import com.welmerex.kcool.view.wheel.widget.ScorePopupwindow;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class AssetsManageInspection extends MyBaseActivity2 {
	/**
	 * Zone id used in every request and every preference key; it stays empty until initData copies
	 * it from the launching intent.
	 */
	private String mZoneID = "";
	private String mZoneName = "";
	private ScorePopupwindow mScorePopupwindow;
	/**
	 * Created on the first non-empty task list; later lists are merged into it through update so
	 * existing nodes keep their expand state.
	 */
	private InspectionThreeScrollHolder mAdapter;

	private AlertDialog mLoadingDialog;
	/**
	 * Plain main-thread handler used only to delay initData after an UPDATE_DATE broadcast.
	 */
	private Handler handler = new Handler();
	private CustomListView mListView;
	/**
	 * Holds the latest task list; taskListSucc clears and refills it on each valid response.
	 */
	private ArrayList<TaskInfo> list = new ArrayList<TaskInfo>();
	private View mLoadView;
	/**
	 * Records which UI the pending reply request belongs to. null means a direct "normal" grade
	 * from submitGrade, and a KcoolSendMsgDialog means an abnormal description; the reply case in
	 * mHandler branches on this.
	 */
	private Object mPopupWindow;
	private KcoolSendMsgDialog mKcoolSendMsgPopupwindow;
	/**
	 * Broadcast actions handled by mDelImgReceiver; UPDATE_SCORE_VIEW is also sent by this
	 * activity to itself after a successful grade.
	 */
	public static final String UPDATE_LIST = "UPDATE_WSInspectionActivity";
	private LinearLayout mPromptLayout;
	private TextView mPromptName;
	private TextView mNotDataTextView;
	public static final int LIVE_STATE_ONE = 1;
	public static final int LIVE_STATE_TWO = 2;
	public static final int LIVE_STATE_THREE = 3;
	public static final String UPDATE_STATUS_N = "update_status_n";
	public static final String UPDATE_SCORE_LOCA = "update_score_loca";
	public static final String UPDATE_SCORE_VIEW = "update_score_view";
	public static final String UPDATE_DATE = "update_date";
	public static final String RECORD = "Record";
	/**
	 * Name of the private preferences file that holds the per-task "Record" timestamps and the
	 * per-zone "CURRENT_TIME" stamps.
	 */
	public static final String SHAREDNAME = "TASKE_SCORE";
	/** 巡检类型 */
	private String mXjlx = "";
	/**
	 * Activity creation time; for inspection type "4", record validity is measured against this
	 * fixed moment, not against the current time.
	 */
	private long longTime = 0;
	private SharedPreferences mSharedferencse;
	private String mSHOPID;
	/**
	 * Start of the day currently shown; updateDate resets it to now once its calendar day is no
	 * longer today.
	 */
	private long mPastTimes;
	private RelativeLayout mSearchLayout;
	private TextView searchHint;
	private ClearEditText mClearEdit;
	/**
	 * Search filter sent with the list request; it stays null until the search button is tapped.
	 * While it is non-empty, responses are not cached.
	 */
	private String keyWord;
	private String mGroupID;

	/**
	 * Receives every HttpThread result and the popup's messages. It does nothing once the activity
	 * is finishing. Dialogs are closed and pull-to-refresh is ended before the failure check, so a
	 * failed request still clears every spinner.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (!isFinishing()) {
				dismissDialogAll();
				dissLoadingDialog();
				// PullToRefresh刷新完成时使用
				if (mListView != null) {
					mListView.onRefreshComplete("");
					mListView.onHistoryComplete();
				}
				// A failed request shows one toast and returns before the switch, so no case below
				// handles failure.
				if (msg.arg1 == HttpThread.FAIL_OPERATE) {
					Toast.makeText(AssetsManageInspection.this, "操作失败,请检查网络", Toast.LENGTH_SHORT).show();
					return;
				}
				switch (msg.what) {
				// Image uploads run one at a time. Each success removes one image from the popup's
				// list; if any images remain, the next one is uploaded, and when none remain the
				// description is complete. A failed upload stops the chain and closes the image
				// loading dialog.
				case ReqKCoolEvent.REQ_UPLOADATTACHMENT_EVENT:// 上传description图文
					if (msg.obj != null && msg.obj instanceof RspUploadFileEvent) {
						RspUploadFileEvent res = (RspUploadFileEvent) msg.obj;
						if (res != null && res.isValidResult() && res.mIsSuccess) {
							mKcoolSendMsgPopupwindow.removeImageList();
							if (mKcoolSendMsgPopupwindow != null && mKcoolSendMsgPopupwindow.getImageLstSize() > 0) {
								mKcoolSendMsgPopupwindow.uploadWhile();
							} else if (mKcoolSendMsgPopupwindow.getImageLstSize() == 0) {
								proDescriptionSendSucc();
							}
						} else {
							if (mKcoolSendMsgPopupwindow != null && mKcoolSendMsgPopupwindow.getLoadingDialogImg() != null)
								mKcoolSendMsgPopupwindow.getLoadingDialogImg().dismiss();
							Toast.makeText(AssetsManageInspection.this, "上传失败", Toast.LENGTH_SHORT).show();
						}
					}
					break;
				case ReqKCoolEvent.REQ_REPLY_DISCUSION_EVENT:
					if (msg.obj != null && msg.obj instanceof RspPostCommentEvent) {
						// A direct grade (no popup) that failed goes to onError; the other
						// branches handle a successful direct grade or an abnormal description.
						if (mPopupWindow == null && !((RspPostCommentEvent) msg.obj).isSuccess()) {
							onError();
						} else if (mPopupWindow == null) {

							RspPostCommentEvent rs = (RspPostCommentEvent) msg.obj;
							if (rs.getNode() != null) {
								TaskInfo info = ((TaskInfo) rs.getNode().getObj());
								if (info != null) {
									// XJCount "1" is what setScore shows as "正常"; the
									// UPDATE_SCORE_VIEW broadcast sent below then stores the
									// record that greys the title.
									info.XJCount = "1";
									update(info, mAdapter.getAllNodes());
								}
							}
							// obj中包含xjcount信息
							updateScoreRecord(((TaskInfo) rs.getNode().getObj()));
							Toast.makeText(AssetsManageInspection.this, "操作成功", Toast.LENGTH_SHORT).show();
						} else if (mPopupWindow != null && (mPopupWindow instanceof KcoolSendMsgDialog)) {

							RspPostCommentEvent rs = (RspPostCommentEvent) msg.obj;
							if (rs.getNode() != null) {
								TaskInfo info = ((TaskInfo) rs.getNode().getObj());
								if (info != null) {
									// For an abnormal description, the local count is set to "0"
									// before problemDescription checks whether the reply
									// succeeded.
									info.XJCount = "0";
									update(info, mAdapter.getAllNodes());
								}
							}
							problemDescription(msg);
						}

					}
					break;

				case ReqKCoolEvent.REQ_FINDXJTASkLIST_EVENT:
					if (msg.obj != null && msg.obj instanceof RsqFindXjTaskListEvent) {
						mLoadView.setVisibility(View.VISIBLE);
						// Only unfiltered results are cached, so a keyword search cannot overwrite
						// the zone-and-user cache with a partial list.
						if (TextUtils.isEmpty(keyWord)) {
							saveLocalData(msg);
						}
						taskListSucc(msg);
						// This flag is set only by startLoad (isLoad true), so pull-to-refresh and
						// search do not repeat this step.
						if (((RsqFindXjTaskListEvent) msg.obj).isLoadSavePmUserLeaveTime()) {
							SavePmUserLeaveTime("N");
						}
					}
					break;
				// Messages with this what value are rendered directly, without the load-view and
				// caching steps of the list case.
				case 123456:
					taskListSucc(msg);
					break;
				case ReqKCoolEvent.REQ_savePmUserLeaveTime:
					if (msg.obj != null) {
						if (msg.obj instanceof RspSavePmUserLeaveTime) {
						}
					}
					break;
				default:
					break;
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// These static tree flags are set before any adapter is built. Being static, they remain
		// set for any later TreeHelper use in the same process.
		TreeHelper.IS_EXPAND = false;
		TreeHelper.IS_SHOW_NODEICON = false;
		longTime = System.currentTimeMillis();
		setContentView(R.layout.kcool_layout_activity_wsinspection);

		setTitleVisibility(View.GONE);
		initView();

		IntentFilter filter = new IntentFilter();
		filter.addAction("GALLERY_RECEIVED_ACTION");
		filter.addAction(UPDATE_DATE);
		filter.addAction(UPDATE_LIST);
		filter.addAction(UPDATE_SCORE_VIEW);
		filter.addAction(UPDATE_SCORE_LOCA);
		filter.addAction(UPDATE_STATUS_N);
		// Registered here and unregistered in onDestroy, so broadcasts are handled only while this
		// activity exists.
		registerReceiver(mDelImgReceiver, filter);

		mSharedferencse = getSharedPreferences(SHAREDNAME, Context.MODE_PRIVATE);

		mPastTimes = System.currentTimeMillis();
		// The load view stays visible until a list is rendered or notData hides it.
		mLoadView.setVisibility(View.VISIBLE);
	}

	/** 记录删除图片广播 */
	private BroadcastReceiver mDelImgReceiver = new BroadcastReceiver() {
		// Dispatches on the intent action. Image removal applies only while the description popup
		// is showing, and a missing "position" extra defaults to 0.
		public void onReceive(Context arg0, Intent intent) {
			if ("GALLERY_RECEIVED_ACTION".equals(intent.getAction())) {
				if (intent != null) {
					int position = intent.getIntExtra("position", 0);
					if (mKcoolSendMsgPopupwindow != null && mKcoolSendMsgPopupwindow.isShowing()) {
						mKcoolSendMsgPopupwindow.removeImage(position);
						mKcoolSendMsgPopupwindow.requestInput();
					}
				}
			} else if (intent.getAction().equals(UPDATE_DATE)) {
				// Marks the day rollover (except for type "4"). After one second, initData
				// re-reads the intent extras and reloads the list with isLoad true.
				mHandler.post(new Runnable() {

					@Override
					public void run() {
						if (!mXjlx.equals("4")) {
							updateDate();
						}

						handler.postDelayed(new Runnable() {

							@Override
							public void run() {
								initData();
							}
						}, 1000);
					}
				});

			} else if (intent.getAction().equals(UPDATE_SCORE_VIEW)) {
				String taskid = intent.getStringExtra("TASKID");
				// Stores now as the task's record time and stamps the zone's CURRENT_TIME if it is
				// unset, which greys the row on redraw.
				putScoreRecord(taskid);
			} else if (intent.getAction().equals(UPDATE_STATUS_N)) {
				SavePmUserLeaveTime("Y");
				// 结束离开时间的广播
			} else if (intent.getAction().equals(UPDATE_SCORE_LOCA)) {
				String taskid = intent.getStringExtra("TASKID");
				String xjcount = intent.getStringExtra("XJCOUNT");
				// Both extras are ignored; the list is simply fetched again.
				castuploadLocal(taskid, xjcount);
			} else if (intent.getAction().equals(UPDATE_LIST)) {
				startFindXjTask(false);
			}
		}
	};

	/**
	 * If mPastTimes is not on today's date, it resets it to now. It then redraws the rows so
	 * getScoreRecord re-checks each record, and records from an earlier day lose their grey title.
	 */
	protected void updateDate() {
		if (!mXjlx.equals("4")) {
			Date date = new Date(mPastTimes);
			if (getDayReord(date)) {
			} else {
				mPastTimes = System.currentTimeMillis();
			}

			if (list != null && list.size() > 0) {
				if (mAdapter != null) {
					mAdapter.notifyDataSetChanged();
				}
			}
		}
	}

	/** 设置View */
	private void initView() {
		mListView = (CustomListView) findViewById(R.id.main_layout);
		mLoadView = findViewById(R.id.load_view);
		mNotDataTextView = (TextView) findViewById(R.id.not_data_tv);

		mPromptLayout = (LinearLayout) findViewById(R.id.prompt_layout);
		mPromptName = (TextView) findViewById(R.id.prompt_name);

		// The prompt layout is stretched to full screen height and hidden; it serves as the anchor
		// and prompt area for the description popup.
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mPromptLayout.getLayoutParams();
		lp.height = ActivityUtil.getScreenHeight(this);
		mPromptLayout.setLayoutParams(lp);
		mPromptLayout.setVisibility(View.GONE);

		mListView.hiddenMore();
		// Pull-to-refresh reloads with isLoad false, so it does not trigger the leave-time step.
		mListView.setonRefreshListener(new CustomListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				startFindXjTask(false);
			}
		});
		mSearchLayout = (RelativeLayout) findViewById(R.id.kcool_layout_rl);
		mSearchLayout.setVisibility(View.VISIBLE);

		searchHint = (TextView) findViewById(R.id.searchHint);

		mClearEdit = (ClearEditText) findViewById(R.id.kcool_layout_knosearchKey);

		searchHint.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// The keyword is read when the button is tapped; an empty box clears the filter,
				// and responses are then cached again. The keyboard is hidden 100 ms later.
				keyWord = mClearEdit.getText().toString();
				showLoadingDialog();
				startFindXjTask(false);
				mHandler.postDelayed(new Runnable() {

					@Override
					public void run() {
						ActivityUtil.hideSoftInputFromWindow(AssetsManageInspection.this, mClearEdit);
					}
				}, 100);

			}
		});
	}

	/**
	 * Copies zone, shop, group, inspection type and zone name from the launching intent, then
	 * starts the initial load. In this class it runs only from the delayed UPDATE_DATE task.
	 */
	private void initData() {
		Intent data = getIntent();
		if (data != null) {
			mZoneID = data.getStringExtra("data_tag_discuss_id");
			mSHOPID = data.getStringExtra("SHOPID");
			mGroupID = data.getStringExtra("data_tag_group_id");
			mXjlx = data.getStringExtra("INSPECTION_TYPE");
			mZoneName = data.getStringExtra("data_tag_discuss_name");
		}
		startLoad();
	}

	/**
	 * Replaces the list with the "no data" text and hides the loading view.
	 */
	private void notData() {
		mLoadView.setVisibility(View.GONE);
		mNotDataTextView.setVisibility(View.VISIBLE);
		mListView.setVisibility(View.GONE);
	}

	/** description提交 */
	public void submitGrade(TaskInfo info) {
		// Posts a grade of "1" for the task; without a network connection it only shows a toast.
		// The loading dialog is created once and reused on later calls.
		if (info != null) {
			if (!ActivityUtil.isNetworkAvailable(this)) {
				Toast.makeText(getApplicationContext(), "网络异常，请检查网络", Toast.LENGTH_LONG).show();
				return;
			}

			if (mLoadingDialog == null) {
				mLoadingDialog = ActivityUtil.ShowDialog(this, "提交中…");
			} else {
				mLoadingDialog.show();
			}
			String type = "6";
			String grade = "1";
			String zdqsx = "";
			// Clearing mPopupWindow makes the reply handler treat this response as a direct grade
			// and not as a description.
			mPopupWindow = null;
			ReqReplyDisEvent reqEvt = new ReqReplyDisEvent(info.mTaskID, mZoneID, "", type, "", "", grade, zdqsx, "", "N");
			// The node wraps the TaskInfo so the response can return it through getNode, and the
			// handler uses it to find and update the row.
			Node node = new Node();
			node.setObj(info);
			reqEvt.setTreeNode(node);
			HttpThread httpThread = new HttpThread(mHandler, reqEvt, this);
			httpThread.start();
		}
	}

	/** 展开问题描述 */
	private void showSendMsgPopWindow(TaskInfo info) {
		// One popup instance is reused. It is reconfigured for this task on each call and shown at
		// the bottom over the prompt layout. Setting mPopupWindow routes the coming reply to
		// problemDescription.
		if (mKcoolSendMsgPopupwindow == null) {
			mKcoolSendMsgPopupwindow = new KcoolSendMsgDialog(this, mHandler, true);
		}
		mKcoolSendMsgPopupwindow.setCurrentComType("saveXjTaskComment");
		mKcoolSendMsgPopupwindow.setZoneID(mZoneID);
		mKcoolSendMsgPopupwindow.setZoneName(mZoneName);
		mKcoolSendMsgPopupwindow.setInfo(info);
		mKcoolSendMsgPopupwindow.setPromptLayout(mPromptLayout);
		mKcoolSendMsgPopupwindow.setXjlx(mXjlx);
		mPromptName.setText(info.mTaskName);
		mKcoolSendMsgPopupwindow.showAtLocation(mPromptLayout, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		mPopupWindow = mKcoolSendMsgPopupwindow;
	}

	/** 是否展示弹框 */
	private void isShowDialog(final TaskInfo info) {
		// The "don't show again" choice is stored under a user-specific key in the same
		// preferences file.
		String key = Global.getGlobal(this).getUserId() + "showDialog";
		boolean isShow = false;
		if (isShow) {

			new AlertDialog.Builder(this).setTitle("温馨提示").setMessage("无异常的项目不需回复\"正常\"等内容，在评分处选择满分提交即可")
					.setNegativeButton("确定", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int arg1) {
							dialog.dismiss();
							showSendMsgPopWindow(info);
						}
					}).setPositiveButton("不再提示", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							mSharedferencse.edit().putBoolean(key, false).commit();
							dialog.dismiss();
							showSendMsgPopWindow(info);
						}
					}).show();
		} else {
			showSendMsgPopWindow(info);
		}
	}

	/** 跳转业绩录入 */
	private void performanceInput(TaskInfo info) {
		// Opens achievement entry for the task's BANKPMID.
		Intent intent = new Intent(this, InputAchievement.class);
		intent.putExtra("PMID", info.BANKPMID);
		startActivity(intent);
	}

	/** 跳转业绩汇总 */
	private void performanceSummary(TaskInfo info) {
		Intent intent = new Intent(this, BanlActivity.class);
		intent.putExtra("data_tag_discuss_id", info.BANKPMID);
		startActivity(intent);
	}

	/** 任务内容 */
	private void startTaskContent(TaskInfo info) {
		// Opens the task's content screen with the zone, task and permission extras. Its title is
		// "详情" only for type "4" tasks with an empty grade; otherwise it is "资产信息".
		Intent intent = new Intent(this, BankInspectionContent.class);
		intent.putExtra("data_tag_discuss_id", mZoneID);
		if (mXjlx.equals("4") && TextUtils.isEmpty(info.mGrade)) {

			intent.putExtra("data_tag_discuss_name", "详情");
		} else {
			intent.putExtra("data_tag_discuss_name", "资产信息");
		}
		intent.putExtra("data_tag_discuss_lean_project", 0);
		intent.putExtra("data_tag_discuss_type", 2);
		intent.putExtra("data_tag_item_id", info.mTaskID);
		intent.putExtra("data_tag_discuss_limit", info.mLimit);
		intent.putExtra("XJAUTH", info.XJAUTH);
		intent.putExtra("GRANDE", info.mGrade);
		intent.putExtra("SUBTASKNUM", info.mSubTaskCount);
		intent.putExtra("ISADMIN", info.ISADMIN);
		intent.putExtra("SHOPID", mSHOPID);
		intent.putExtra("data_tag_group_id", mGroupID);
		intent.putExtra("INSPECTION_TYPE", mXjlx);
		startActivity(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Image-picker results come back to the activity, so they are forwarded to the description
		// popup, but only while it is showing.
		if (mKcoolSendMsgPopupwindow != null && mKcoolSendMsgPopupwindow.isShowing()) {
			mKcoolSendMsgPopupwindow.onImageResult(requestCode, resultCode, data);
		}
	}

	public void startLoad() {
		// The initial load sets isLoad, which marks the response to run SavePmUserLeaveTime("N").
		startFindXjTask(true);

	}

	private void startFindXjTask(boolean isLoad) {
		// Without a network connection the request is never sent and only a toast is shown.
		if (!ActivityUtil.isNetworkAvailable(this)) {
			Toast.makeText(this, "网络异常，请检查网络", Toast.LENGTH_LONG).show();
			return;
		}

		// The keyword can be null or empty; both mean an unfiltered list.
		ReqFindXjTaskListEvent reqEvt = new ReqFindXjTaskListEvent(mZoneID, keyWord);
		if (isLoad) {
			reqEvt.setLoadSavePmUserLeaveTime(true);
		}
		reqEvt.setHandler(mHandler);
		HttpThread httpThread = new HttpThread(mHandler, reqEvt, this);
		httpThread.start();
	}

	public void initScore(RsqFindXjTaskListEvent rsp) {
	}

	/** 重新拉取列表数据 */
	public void castuploadLocal(String taskId, String xjcount) {
		startFindXjTask(false);
	}

	// 更新本地缓存
	public boolean putScoreRecord(TaskInfo info) {
		// Key layout is "Record" + zone + userId + taskId; for example zone "Z1", user "u9" and
		// task "T3" give "RecordZ1u9T3". The value is the current epoch milliseconds as text.
		// commit writes synchronously, and its result is returned.
		String key = RECORD + mZoneID + Global.getGlobal(this).getUserId() + info.mTaskID;
		boolean saved = false;
		saved = mSharedferencse.edit().putString(key, String.valueOf(System.currentTimeMillis())).commit();

		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		}
		return saved;
	}

	// 更新本地缓存
	public void putScoreRecord(String taskId) {
		// Same record key as above. The zone's CURRENT_TIME stamp is written only when it is
		// missing, so the first record in a zone sets the start of the type-"4" validity window.
		String key = RECORD + mZoneID + Global.getGlobal(this).getUserId() + taskId;
		mSharedferencse.edit().putString(key, String.valueOf(System.currentTimeMillis())).commit();
		String timeKey = "CURRENT_TIME" + mZoneID;
		String timeValue = mSharedferencse.getString(timeKey, "");
		if (TextUtils.isEmpty(timeValue)) {
			mSharedferencse.edit().putString("CURRENT_TIME" + mZoneID, String.valueOf(System.currentTimeMillis())).commit();
		}

		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		}

	}

	/** true表示有有效纪录, false表示无纪录或纪录已过期 */
	public boolean getScoreRecord(TaskInfo info) {
		// Reading a record also removes it once it has expired, so this check can change stored
		// data. Type "4" validates against the zone stamp and longTime; other types require the
		// record to be from today.
		boolean isRecorded = false;

		String key = RECORD + mZoneID + Global.getGlobal(this).getUserId() + info.mTaskID;
		String recordTime = mSharedferencse.getString(key, "");

		if (TextUtils.isEmpty(recordTime)) {
			isRecorded = false;
		} else {
			if (mXjlx.equals("4")) {
				// Example: zone stamp at 08:00. If the activity was created at 09:30, the gap is
				// 1.5 h and the record is valid; at 10:30 the gap is 2.5 h, so the task key is
				// removed.
				long time = Long.parseLong(mSharedferencse.getString("CURRENT_TIME" + mZoneID, "0"));
				if(getDayReord(time)){
					isRecorded = true;
				}else{
					mSharedferencse.edit().remove(key).commit();
				}
			} else {
				// The record value is the millisecond text written by putScoreRecord.
				long time = Long.parseLong(mSharedferencse.getString(key, ""));
				Date date = new Date(time);

				if (getDayReord(date)) {
					isRecorded = true;
				} else {
					mSharedferencse.edit().remove(key).commit();
				}
			}
		}
		return isRecorded;

	}

	private boolean getDayReord(Date date) {
		// Compares yyyy-MM-dd strings in the default time zone, so 23:59 and 00:01 on the next day
		// count as different days even though they are two minutes apart.
		SimpleDateFormat simFmt = new SimpleDateFormat("yyyy-MM-dd");
		String oldDate = simFmt.format(date);
		String curDate = simFmt.format(System.currentTimeMillis());
		if (oldDate.equals(curDate)) {
			return true;
		}
		return false;
	}

	private boolean getDayReord(long time) {
		// 2*60*60*1000 = 7,200,000 ms. The gap is measured from longTime, so a stamp newer than
		// the activity start gives a negative gap and counts as valid.
		if (longTime - time > 2 * 60 * 60 * 1000) {
			return false;
		}

		return true;

	}

	/** 机巡列表请求成功 */
	public synchronized void taskListSucc(Message msg) {
		// An invalid response leaves the current list and tree untouched; a valid but empty one
		// shows the no-data view.
		RsqFindXjTaskListEvent rsp = (RsqFindXjTaskListEvent) msg.obj;
		if (rsp != null && rsp.isValidResult()) {
			list.clear();
			list.addAll(rsp.getTaskInfoList());
			if (list.isEmpty()) {
				notData();
				return;
			}
			initScore(rsp);
			initTreeViewData(list);
		}
	}

	/** 添加树形控件数据 */
	private void initTreeViewData(ArrayList<TaskInfo> list) {
		if (list == null || list.isEmpty()) {
			notData();
			return;
		}
		initNodeData(list);
	}

	/** 初始化节点数据 */
	private void initNodeData(ArrayList<TaskInfo> list) {
		// The first list creates the adapter with default expand level 20. Later lists go through
		// update, which reuses existing nodes by task id.
		if (list == null || list.isEmpty()) {
			notData();
			return;
		}
		if (mAdapter == null) {
			try {
				mAdapter = new InspectionThreeScrollHolder(mListView, this, list, 20);
				mListView.setAdapter(mAdapter);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
		} else {

			update(list, mAdapter.getAllNodes());
		}
		// After binding, the empty text and loader are hidden and the list is shown.
		openScollView(list);
		mAdapter.notifyDataSetChanged();
		mNotDataTextView.setVisibility(View.GONE);
		mLoadView.setVisibility(View.GONE);
		mListView.setVisibility(View.VISIBLE);
	}

	private void openScollView(ArrayList<TaskInfo> list) {
		for (TaskInfo info : list) {
			if (info.hasChild) {
			}
		}
	}

	/** 三级tree */
	public class InspectionThreeScrollHolder extends TreeListViewAdapter<TaskInfo> {

		/**
		 * Adapter for the task tree. The base class builds nodes from the TaskInfo list and can
		 * throw the declared reflection exceptions.
		 */
		public InspectionThreeScrollHolder(ListView mTree, Context context, List<TaskInfo> treeNodes, int defaultExpandLevel)
				throws IllegalArgumentException, IllegalAccessException {
			super(mTree, context, treeNodes, defaultExpandLevel);
		}

		@Override
		public View getConvertView(final Node node, final int position, View convertView, ViewGroup parent) {
			// Recycles rows through ViewHolder, so every view is reset on each bind. A row with a
			// SUBTASK count other than "0" is a parent: it shows the XJNUM count and an expand
			// toggle, and its title wraps its text. Any other row is a leaf: its action buttons
			// are wired and its title is fixed at 100 dp.
			final ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				View v = View.inflate(AssetsManageInspection.this, R.layout.bank_inspection_tree_noscroll, null);
				holder.mTreeTitle = (TextView) v.findViewById(R.id.inspection_tree_scro_title);

				holder.mTreeFraction = (TextView) v.findViewById(R.id.inspection_tree_scro_fraction);
				holder.mLinerLayout = (LinearLayout) v.findViewById(R.id.inspection_liner_scro_layout);
				holder.mItemLinerLayout = (LinearLayout) v.findViewById(R.id.item_liner_scro_layout);
				holder.hSView = (LinearLayout) v.findViewById(R.id.inspection_liner_scro_hsv);
				holder.mTreeScroTv = (TextView) v.findViewById(R.id.inspection_tree_scro);
				holder.mTvStandard = (TextView) v.findViewById(R.id.inspection_standard);
				holder.mTvScore = (TextView) v.findViewById(R.id.inspection_score);
				holder.mTvDescription = (TextView) v.findViewById(R.id.inspection_description);
				holder.mSpaceOneTv = (TextView) v.findViewById(R.id.space_one_tv);
				holder.mTreeCheck = (ImageView) v.findViewById(R.id.inspection_tree_check);
				holder.mSpace = v.findViewById(R.id.space);
				holder.mTreeScroNum = (TextView) v.findViewById(R.id.inspection_scro_num);
				v.setTag(holder);
				convertView = v;
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final TaskInfo info = (TaskInfo) node.getObj();
			if (info.hasChild) {
				holder.mItemLinerLayout.setVisibility(View.GONE);
			} else {
				holder.mItemLinerLayout.setVisibility(View.VISIBLE);
			}
			ViewGroup.LayoutParams params = holder.mTreeTitle.getLayoutParams();

			if (!TextUtils.isEmpty(info.SUBTASK) && !info.SUBTASK.equals("0")) {
				holder.mTreeScroNum.setVisibility(View.VISIBLE);
				if (TextUtils.isEmpty(info.XJNUM)) {
					holder.mTreeScroNum.setText("");
				} else {
					holder.mTreeScroNum.setText("(" + info.XJNUM + ")");
				}

				holder.mSpace.setVisibility(View.GONE);
				holder.mTreeCheck.setVisibility(View.VISIBLE);
				setCheckBtnState(node, holder);
				// Tapping the toggle expands or collapses this position in the adapter and then
				// swaps the arrow image to match the new state.
				holder.mTreeCheck.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						// 父节点展开或折叠
						expandOrCollapse(position);
						node.setExpand(node.isExpand());
						// 设置右侧加减按钮
						setCheckBtnState(node, holder);
					}
				});
				params.width = ViewGroup.LayoutParams.WRAP_CONTENT;

			} else {
				holder.mItemLinerLayout.setVisibility(View.VISIBLE);
				initSrocClick(node, holder);
				holder.mTreeCheck.setOnClickListener(null);
				holder.mTreeCheck.setVisibility(View.GONE);
				holder.mSpace.setVisibility(View.INVISIBLE);
				holder.mTreeScroNum.setVisibility(View.INVISIBLE);
				params.width = ActivityUtil.dip2px(mContext, 100);
			}
			holder.mTreeTitle.setLayoutParams(params);
			// Text, colours and click handlers are bound after the title width is set, so the
			// layout params apply to the final text.
			updateView(node, info, holder);
			setClickListener(node, holder);
			showScollTitle(false, holder, info);
			return convertView;
		}

		class ViewHolder {
			public TextView mTreeFraction;
			public TextView mTvDescription;
			public TextView mTvScore;
			public TextView mTvStandard;
			public TextView mTreeScroTv;
			public TextView mSpaceOneTv;
			/**
			 * Horizontal touch-down position, kept per row so setTouchListener can tell a tap from
			 * a swipe.
			 */
			public int downX = 0;
			public LinearLayout hSView;
			public LinearLayout mLinerLayout;
			public TextView mTreeTitle;
			public ImageView mTreeCheck;
			public LinearLayout mItemLinerLayout;
			public View mSpace;
			public TextView mTreeScroNum;

		};

		public void setCheckBtnState(Node node, ViewHolder holder) {
			// 设置Check图片状态
			if (node.isExpand()) {
				holder.mTreeCheck.setImageResource(R.drawable.iv_right_tag2);
			} else {
				holder.mTreeCheck.setImageResource(R.drawable.iv_right_tag1);
			}
		}

		/**
		 * Title colour order: ZDQS "Y" forces red and skips record checks; otherwise a valid
		 * record greys the title, and for type "4" the children's records decide a parent's
		 * colour. Achievement rows (ISACHIEVE "Y") turn the buttons into performance entry and
		 * summary and hide the abnormal button.
		 */
		public void updateView(final Node node, final TaskInfo info, final ViewHolder holder) {
			if ("Y".equalsIgnoreCase(info.XJAUTH)) {
				holder.mTvDescription.setVisibility(View.VISIBLE);
			} else {
				holder.mTvDescription.setVisibility(View.GONE);
			}
			holder.mSpaceOneTv.setVisibility(View.INVISIBLE);
			StringBuffer buff = new StringBuffer("");
			// Level 1 and deeper get one placeholder character in an invisible view, which indents
			// the row by that width; the root level gets none.
			int size = node.getLevel() >= 1 ? 1 : 0;
			for (int i = 0; i < size; i++) {
				buff.append("空");
			}
			holder.mSpaceOneTv.setText(buff.toString());
			holder.mTreeTitle.setText(info.mTaskName);
			setScore(info.XJCount, holder, info);
			boolean isRecorded;
			if (info.ZDQS.equals("Y")) {
				holder.mTreeTitle.setTextColor(Color.RED);
			} else {
				holder.mTreeTitle.setTextColor(Color.BLACK);

				isRecorded = getScoreRecord(info);
				setTreeTitleColor(isRecorded, holder);
				if (mXjlx.equals("4")) {
					parentNodeChangeColor(node, holder);
				}

			}
			holder.mTvScore.setText("正常");
			holder.mTvDescription.setText("异常");
			if (info.ISACHIEVE.equalsIgnoreCase("Y")) {
				holder.mTvDescription.setVisibility(View.GONE);
				holder.mTvStandard.setText("业绩\n录入");
				holder.mTvScore.setText("业绩\n汇总");
				holder.mTvStandard.setBackgroundColor(Color.rgb(255, 192, 0));
				holder.mTvStandard.setTextColor(Color.WHITE);
				holder.mTvScore.setBackgroundColor(Color.rgb(0, 176, 240));
				holder.mTvStandard.setVisibility(View.VISIBLE);
				holder.mTvScore.setVisibility(View.VISIBLE);
				holder.mTreeFraction.setText("");

			} else {

				if ("Y".equalsIgnoreCase(info.XJAUTH)) {
					holder.mTvDescription.setVisibility(View.VISIBLE);
				} else {
					holder.mTvDescription.setVisibility(View.GONE);
				}

				// 设置资产信息和详情的文案
				info.mGrade = "0";
				if (TextUtils.isEmpty(info.mGrade)) {
					holder.mTvStandard.setText("详情");
					holder.mTvScore.setVisibility(View.GONE);
					holder.mTvDescription.setText("录入");
				} else {
					holder.mTvStandard.setText("资产\n信息");
					holder.mTvScore.setText("正常");
					holder.mTvDescription.setText("异常");
					holder.mTvScore.setVisibility(View.VISIBLE);
				}

				holder.mTvStandard.setBackgroundColor(Color.rgb(221, 221, 221));
				holder.mTvStandard.setTextColor(Color.BLACK);
				holder.mTvScore.setBackgroundColor(Color.rgb(249, 157, 51));

			}
		}

		// 父节点标题颜色修改
		private void parentNodeChangeColor(Node node, ViewHolder holder) {
			// A node without children keeps the colour already set by setTreeTitleColor.
			List<Node> list = node.getChildren();
			if (list == null || list.size() == 0) {
				// 如果子节点为0.不做任何操作,
				return;
			}

			// Counts children that have a valid record. Example: 3 children with 2 recorded leaves
			// the title black; with all 3 recorded the title turns grey and the parent's own
			// record is written with the current time.
			int index = 0;
			boolean isRecorded;
			int size = list.size();
			for (int i = 0; i < size; i++) {
				Node node1 = list.get(i);
				TaskInfo taskInfo = (TaskInfo) node1.getObj();
				if (taskInfo != null) {
					isRecorded = getScoreRecord(taskInfo);

					if (isRecorded) {
						index++;

					}

				}
			}

			// 如果子节点都已有纪录
			if (index == size) {
				holder.mTreeTitle.setTextColor(Color.rgb(177, 177, 177));
				TaskInfo parentInfo = (TaskInfo) node.getObj();
				String key = RECORD + mZoneID + Global.getGlobal(AssetsManageInspection.this).getUserId() + parentInfo.mTaskID;
				mSharedferencse.edit().putString(key, String.valueOf(System.currentTimeMillis())).commit();
			} else {
				holder.mTreeTitle.setTextColor(Color.BLACK);
			}
		}

		public void setClickListener(final Node node, final ViewHolder holder) {
			// A row tap on a parent forwards to the expand toggle. Leaf rows have the toggle
			// hidden, so a tap on them does nothing.
			holder.hSView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					TaskInfo info = (TaskInfo) node.getObj();
					if (holder.mTreeCheck.getVisibility() == View.VISIBLE) {
						holder.mTreeCheck.performClick();
					}
					node.setObj(info);
				}
			});
		}

		public void setTouchListener(final Node node, final ViewHolder holder) {
			// Treats a release within 10 px horizontally of the press as a tap. For example, a
			// press at x=100 and release at 108 toggles the parent, while a release at 115 only
			// redraws the list. A parent row is highlighted grey while pressed.
			holder.hSView.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					int action = event.getAction();
					boolean result = false;
					TaskInfo info = (TaskInfo) node.getObj();
					if (action == MotionEvent.ACTION_DOWN) {

						holder.downX = (int) event.getX();
						if (holder.mTreeCheck.getVisibility() == View.VISIBLE) {

							holder.mLinerLayout.setBackgroundColor(Color.rgb(217, 217, 217));
						}
					} else if (action == MotionEvent.ACTION_UP) {
						holder.mLinerLayout.setBackgroundColor(Color.WHITE);
						int x = (int) event.getX();
						if (holder.downX >= x - 10 && holder.downX <= x + 10) {
							if (holder.mTreeCheck.getVisibility() == View.VISIBLE) {
								holder.mTreeCheck.performClick();
							}
						} else {
							mAdapter.notifyDataSetChanged();
						}

						holder.downX = 0;
						node.setObj(info);
						result = true;
					} else if (action == MotionEvent.ACTION_MOVE) {
						if (holder.mTreeCheck.getVisibility() == View.VISIBLE) {

							holder.mLinerLayout.setBackgroundColor(Color.rgb(217, 217, 217));
						}
					} else {
						holder.mLinerLayout.setBackgroundColor(Color.WHITE);
					}
					return result;
				}
			});
		}

		/** 展示顶部标题 */
		private void showScollTitle(boolean isShow, ViewHolder holder, TaskInfo info) {
			if (isShow) {
				if (info.hasChild) {
				}
			}
		}

		private void initSrocClick(final Node node, final ViewHolder holder) {
			// One listener serves all three buttons and picks the action by view identity. It
			// reads the task from the node at click time, so a recycled row acts on its current
			// task.
			View.OnClickListener OnSorcViewListener = new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					TaskInfo info = (TaskInfo) node.getObj();
					if (v == holder.mTvStandard) {
						if (info.ISACHIEVE.equalsIgnoreCase("Y")) {
							performanceInput(info);
						} else {
							startTaskContent(info);
						}
					} else if (v == holder.mTvScore) {
						if (info.ISACHIEVE.equalsIgnoreCase("Y")) {

							performanceSummary(info);
						} else {
							submitGrade(info);
						}
					} else if (v == holder.mTvDescription) {
						isShowDialog(info);
					}

				}
			};
			holder.mTvStandard.setOnClickListener(OnSorcViewListener);
			holder.mTvScore.setOnClickListener(OnSorcViewListener);
			holder.mTvDescription.setOnClickListener(OnSorcViewListener);
		}

		/** 设置分数 */
		public void setScore(String str, final ViewHolder holder, TaskInfo info) {

			// The score text itself stays hidden; the result is shown through mTreeFraction.
			int size = holder.mTreeScroTv.getContext().getResources().getDimensionPixelSize(R.dimen.rb_table_size);
			holder.mTreeScroTv.setTextSize(size);

			if (TextUtils.isEmpty(str)) {
				holder.mTreeScroTv.setVisibility(View.GONE);
				holder.mTreeFraction.setVisibility(View.VISIBLE);
				holder.mTreeFraction.setText("");
				holder.mTreeFraction.setTextColor(Color.rgb(249, 157, 51));
			} else {
				holder.mTreeScroTv.setVisibility(View.GONE);
				holder.mTreeFraction.setVisibility(View.VISIBLE);
				// "1" and "1.0" both reduce to "1" and show a grey "正常"; any other non-empty
				// value, such as "0", shows a red "异常". An empty value shows blank.
				if (str.replace(".0", "").equals("1")) {
					holder.mTreeFraction.setText("正常");
					holder.mTreeFraction.setTextColor(Color.rgb(177, 177, 177));
				} else {
					holder.mTreeFraction.setText("异常");
					holder.mTreeFraction.setTextColor(Color.RED);
				}

			}

			// Parent rows never show a result, whatever their XJCount.
			if (!TextUtils.isEmpty(info.SUBTASK) && !info.SUBTASK.equals("0")) {
				holder.mTreeFraction.setText("");
			}

		}

		public void setTreeTitleColor(boolean isRecorded, final ViewHolder holder) {
			if (isRecorded) {
				holder.mTreeTitle.setTextColor(Color.rgb(177, 177, 177));
			} else {
				holder.mTreeTitle.setTextColor(Color.BLACK);
			}
		}

	}

	/**
	 * Builds the node list handed to updateAll. For each new task, an existing node with the same
	 * mTaskID is reused (keeping its expand state and isScroll) and receives the new TaskInfo.
	 * Otherwise a new node is created and linked to the existing node whose id equals its pId. An
	 * empty list leaves the adapter unchanged.
	 */
	private void update(ArrayList<TaskInfo> list, List<Node> listNodes) {

		int count = list.size();
		ArrayList<Node> nodes = new ArrayList<Node>();
		for (int i = 0; i < count; i++) {
			TaskInfo taskInfo = list.get(i);
			Node n = new Node(taskInfo.getId(), taskInfo.getpId(), "");
			n.setObj(taskInfo);
			for (Node node : listNodes) {
				TaskInfo info = (TaskInfo) node.getObj();
				if (n.getpId() == node.getId()) {
					n.setParent(node);
				}
				if (!taskInfo.mTaskID.equals(info.mTaskID)) {
					continue;
				} else {
					taskInfo.isScroll = info.isScroll;
					node.setObj(taskInfo);
					n = node;
					n.setExpand(node.isExpand());
					break;
				}
			}
			nodes.add(n);
		}
		if (nodes.size() > 0) {
			mAdapter.updateAll(nodes);
		}
	}

	/**
	 * Copies XJCount into the first node whose task id matches; with no match nothing changes. The
	 * row shows the new value on the next notifyDataSetChanged.
	 */
	private void update(TaskInfo info, List<Node> listNodes) {

		int count = listNodes.size();
		for (int i = 0; i < count; i++) {
			Node node = listNodes.get(i);
			TaskInfo taskInfo = (TaskInfo) node.getObj();
			if (taskInfo.mTaskID.equals(info.mTaskID)) {
				taskInfo.XJCount = info.XJCount;
				break;
			} else {
				continue;
			}
		}

	}

	/** 描述提交 */
	private void problemDescription(Message msg) {
		// Once the comment is saved, any images are uploaded under the returned comment id, and
		// the upload case in mHandler continues the chain. With no images, the description
		// finishes at once.
		RspPostCommentEvent res = (RspPostCommentEvent) msg.obj;
		if (res.isSuccess()) {
			if (mKcoolSendMsgPopupwindow.getImageLstSize() > 0) {
				mKcoolSendMsgPopupwindow.initTotalCount();
				mKcoolSendMsgPopupwindow.uploadAttachment(res.getCommentId());
			} else {
				proDescriptionSendSucc();
			}

		} else {
			onError();
		}
	}

	/**
	 * Closes the shared loading dialog, plus the loading dialog of whichever popup mPopupWindow
	 * currently points to.
	 */
	private void dismissDialogAll() {
		if (mLoadingDialog != null) {
			mLoadingDialog.dismiss();
		}

		if (mPopupWindow instanceof ScorePopupwindow && mScorePopupwindow != null && mScorePopupwindow.getLoadingDialog() != null) {
			mScorePopupwindow.getLoadingDialog().dismiss();
		}

		if (mPopupWindow instanceof KcoolSendMsgDialog && mKcoolSendMsgPopupwindow != null
				&& mKcoolSendMsgPopupwindow.getLoadingDialog() != null) {
			mKcoolSendMsgPopupwindow.getLoadingDialog().dismiss();
		}
	}

	/** 回复结束 */
	private void proDescriptionSendSucc() {

		// Lets the popup store its score record, then clears its input and closes it. The success
		// toast is shown even when no popup exists.
		if (mKcoolSendMsgPopupwindow != null) {
			if (mKcoolSendMsgPopupwindow.getLoadingDialogImg() != null) {
				mKcoolSendMsgPopupwindow.getLoadingDialogImg().dismiss();
			}
			mKcoolSendMsgPopupwindow.updateScoreRecord();
			mKcoolSendMsgPopupwindow.clears();
			mKcoolSendMsgPopupwindow.dismiss();
		}
		Toast.makeText(getApplicationContext(), "发送成功", Toast.LENGTH_SHORT).show();
	}

	public void updateScoreRecord(TaskInfo info) {
		// Sent to this activity's own receiver, which stores the task record and the zone stamp
		// through putScoreRecord(String).
		Intent intent = new Intent(UPDATE_SCORE_VIEW);
		intent.putExtra("TASKID", info.mTaskID);
		AssetsManageInspection.this.sendBroadcast(intent);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mDelImgReceiver != null) {
			unregisterReceiver(mDelImgReceiver);
		}
	}

	/** 加载缓存 */
	private void initLocalData() {
		// Uses the same key as saveLocalData. It rebuilds a response from the cached XML text and
		// renders it without a network request; with no cache, nothing happens.
		String xjMsgList = ActivityUtil.getPreference(this, Global.wsInspectionMsgList + mZoneID
				+ Global.getGlobal(this).getUserId(), "");
		RsqFindXjTaskListEvent rsp = null;
		if (!TextUtils.isEmpty(xjMsgList)) {
			rsp = new RsqFindXjTaskListEvent();
			rsp.parserResponse(xjMsgList);
		}
		if (rsp != null) {
			Message msg = new Message();
			msg.obj = rsp;
			taskListSucc(msg);
		}
	}

	/** 保存缓存 */
	private void saveLocalData(Message msg) {
		if (msg.obj != null && msg.obj instanceof RsqFindXjTaskListEvent) {
			RsqFindXjTaskListEvent rsp = (RsqFindXjTaskListEvent) msg.obj;
			// Stores the raw response XML, which initLocalData can parse back into a task list.
			ActivityUtil.setPreference(this, Global.wsInspectionMsgList + mZoneID + Global.getGlobal(this).getUserId(), rsp.getXmlMsg());
		}
	}

	private void SavePmUserLeaveTime(String status) {
	}

}
