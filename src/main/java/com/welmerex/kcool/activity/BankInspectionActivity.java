/*
 * Shows a zone's inspection tasks as an expandable tree list whose leaf rows slide sideways to
 * reveal action buttons, and records which tasks the current user has handled. On start, a task
 * list cached in preferences is drawn first; then ReqFindXjTaskListEvent is sent on an HttpThread.
 * Responses come back to mHandler, which caches and renders the list and also receives grade and
 * comment results. Marking a task sends a reply request and then broadcasts UPDATE_SCORE_VIEW,
 * which this activity's own receiver turns into a timestamped record in the TASKE_SCORE
 * preferences plus a fresh fetch. The adapter reads those records on each bind to grey out handled
 * titles, and removes records that have expired.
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
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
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
import com.welmerex.kcool.http.event.RspUploadFileEvent;
import com.welmerex.kcool.http.event.RsqFindXjTaskListEvent;
import com.welmerex.kcool.model.TaskInfo;
import com.welmerex.kcool.tree.Node;
import com.welmerex.kcool.tree.TreeHelper;
import com.welmerex.kcool.tree.TreeListViewAdapter;
import com.welmerex.kcool.util.ActivityUtil;
import com.welmerex.kcool.util.Global;
import com.welmerex.kcool.view.CustomListView;
import com.welmerex.kcool.view.wheel.widget.KcoolSendMsgDialog;
import com.welmerex.kcool.view.wheel.widget.ScorePopupwindow;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class BankInspectionActivity extends MyBaseActivity2 {
    private LinearLayout mPromptLayout;
    private TextView mPromptName;
    /**
     * Holds whichever popup was shown last, either the score popup or the send dialog, or null
     * after submitGrade. mHandler and dismissDialogAll test its type to decide which flow a reply
     * result belongs to and whose loading dialog to close.
     */
    private Object mPopupWindow;
    private int mScreenWidth;
    private CustomListView mListView;
    private InspectionThreeScrollHolder mAdapter;
    private String mZoneID = "";
    private TextView mNotDataTextView;
    private String mZoneName = "";
    /**
     * Preferences named SHAREDNAME. They hold per-task records mapping a key to a millisecond
     * timestamp string, plus one "CURRENT_TIME" + zone ID stamp per zone.
     */
    private SharedPreferences mSharedferencse;
    public static final String SHAREDNAME = "TASKE_SCORE";
    /**
     * Prefix of per-task record keys. The full key is RECORD + zone ID + user ID + task ID, so
     * zone Z1, user U7 and task T3 give RecordZ1U7T3.
     */
    public static final String RECORD = "Record";
    /**
     * The broadcast actions from here down are all handled by mDelImgReceiver. UPDATE_SCORE_VIEW
     * is also sent by this activity in updateScoreRecord.
     */
    public static final String UPDATE_LIST = "UPDATE_WSInspectionActivity";
    public static final String UPDATE_SCORE_VIEW = "update_score_view";
    public static final String UPDATE_SCORE_LOCA = "update_score_loca";
    public static final String UPDATE_DATE = "update_date";
    private String mSHOPID, mGroupID;
    private AlertDialog mLoadingDialog;
    private KcoolSendMsgDialog mKcoolSendMsgPopupwindow;
    private ScorePopupwindow mScorePopupwindow;
    private View mLoadView;
    /**
     * Used only to delay initData by one second in onCreate. Network results go to mHandler
     * instead.
     */
    private Handler handler = new Handler();
    /**
     * Time whose calendar day updateDate compares with today. It is reset to now once the day has
     * changed.
     */
    private long mPastTimes;
    /**
     * Cleared and refilled by taskListSucc, and handed to the adapter when the adapter is first
     * built.
     */
    private ArrayList<TaskInfo> list = new ArrayList<TaskInfo>();// 巡检标准list
    public static final int LIVE_STATE_ONE = 1;
    public static final int LIVE_STATE_TWO = 2;
    public static final int LIVE_STATE_THREE = 3;
    /**
     * Inspection type taken from the INSPECTION_TYPE extra. The value "4" switches record expiry
     * from the same-day rule to the 30-minute CURRENT_TIME rule and turns on parent-row greying.
     */
    private String mXjlx = "";
    /**
     * Moment the activity was created. getDayReord(long) measures the zone's CURRENT_TIME stamp
     * against it.
     */
    private long longTime = 0;

    /**
     * Receives the results of each HttpThread started here, and of the popups that were built with
     * this handler. Once the activity is finishing it does nothing; otherwise it closes every
     * loading dialog before looking at msg.what.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            if (isFinishing()) {
                return;
            } else {
                dismissDialogAll();
            }
            switch (msg.what) {
                case ReqKCoolEvent.REQ_REPLY_DISCUSION_EVENT:
                    if (msg.obj != null && msg.obj instanceof RspPostCommentEvent) {
                        // A null mPopupWindow marks a result from submitGrade, which clears the
                        // field before sending. A KcoolSendMsgDialog there marks a comment sent
                        // from that dialog.
                        if (mPopupWindow == null && !((RspPostCommentEvent) msg.obj).isSuccess()) {
                            onError();
                        } else if (mPopupWindow == null) {
                            RspPostCommentEvent rs = (RspPostCommentEvent) msg.obj;
                            if (rs.getNode() != null) {
                                TaskInfo info = (TaskInfo) rs.getNode().getObj();
                                if (info != null) {
                                    // XJCount "1" makes setScore show the row as normal. update
                                    // copies the value onto the task of the node with the same
                                    // task ID.
                                    info.XJCount = "1";
                                    update(info, mAdapter.getAllNodes());
                                }
                            }
                            // The broadcast sent here comes back to mDelImgReceiver, which stamps
                            // the task's record and refetches the list.
                            updateScoreRecord((TaskInfo) rs.getNode().getObj());
                            Toast.makeText(BankInspectionActivity.this, "操作成功", Toast.LENGTH_SHORT).show();
                        } else if (mPopupWindow != null && mPopupWindow instanceof KcoolSendMsgDialog) {
                            RspPostCommentEvent rs = (RspPostCommentEvent) msg.obj;
                            if (rs.getNode() != null) {
                                TaskInfo info = (TaskInfo) rs.getNode().getObj();
                                if (info != null) {
                                    // XJCount "0" is not "1" once ".0" is stripped, so setScore
                                    // shows the row as abnormal in red.
                                    info.XJCount = "0";
                                    update(info, mAdapter.getAllNodes());
                                }
                            }
                            // The node's count is updated before any attachments are uploaded, so
                            // the row changes even if an upload later fails.
                            problemDescription(msg);
                        }
                    }
                    break;

                case ReqKCoolEvent.REQ_FINDXJTASkLIST_EVENT:
                    if (msg.obj != null && msg.obj instanceof RsqFindXjTaskListEvent) {
                        // The raw response is cached before rendering, so initLocalData can show
                        // it on the next start before the network answers.
                        saveLocalData(msg);
                        taskListSucc(msg);
                    }
                    break;
                case ReqKCoolEvent.REQ_UPLOADATTACHMENT_EVENT:// 上传附件
                    if (msg.obj != null && msg.obj instanceof RspUploadFileEvent) {
                        RspUploadFileEvent res = (RspUploadFileEvent) msg.obj;
                        if (res == null || !res.isValidResult() || !res.mIsSuccess) {
                            if (mKcoolSendMsgPopupwindow != null && mKcoolSendMsgPopupwindow.getLoadingDialogImg() != null)
                                mKcoolSendMsgPopupwindow.getLoadingDialogImg().dismiss();
                            Toast.makeText(BankInspectionActivity.this, "上传失败", Toast.LENGTH_SHORT).show();
                            break;
                        }
                        // After each uploaded attachment the dialog's image list is trimmed. While
                        // images remain, the next upload starts; at zero, the comment is finished
                        // with proDescriptionSendSucc.
                        mKcoolSendMsgPopupwindow.removeImageList();
                        if (mKcoolSendMsgPopupwindow != null && mKcoolSendMsgPopupwindow.getImageLstSize() > 0) {
                            mKcoolSendMsgPopupwindow.uploadWhile();
                        } else if (mKcoolSendMsgPopupwindow.getImageLstSize() == 0) {
                            proDescriptionSendSucc();
                        } else {
                            Toast.makeText(BankInspectionActivity.this, "上传失败", Toast.LENGTH_SHORT).show();
                        }
                    }
                    break;
            }
            // Runs for every message, so the pull-to-refresh state is reset even when a request
            // failed or the message was for another event.
            if (mListView != null) {
                mListView.onRefreshComplete("");
                mListView.onHistoryComplete();
            }
        }

        ;
    };

    private BroadcastReceiver mDelImgReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("GALLERY_RECEIVED_ACTION".equals(intent.getAction())) {
                if (intent != null) {
                    // Position of the image to drop from the send dialog; it is 0 when the extra
                    // is missing. The dialog is only touched while it is showing.
                    int position = intent.getIntExtra("position", 0);
                    if (mKcoolSendMsgPopupwindow != null && mKcoolSendMsgPopupwindow.isShowing()) {
                        mKcoolSendMsgPopupwindow.removeImage(position);
                        mKcoolSendMsgPopupwindow.requestInput();
                    }
                }
            } else if (intent.getAction().equals(UPDATE_DATE)) {
                // Type "4" tasks do not use the same-day rule, so a date change does not trigger a
                // redraw for them.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!mXjlx.equals("4"))
                            updateDate();
                    }
                });
            } else if (intent.getAction().equals(UPDATE_SCORE_VIEW)) {
                // Stamps both the task record and the zone's CURRENT_TIME, then refetches so that
                // row counts come from the server.
                String taskid = intent.getStringExtra("TASKID");
                putScoreRecord(taskid);
                startFindXjTask();
            } else if (intent.getAction().equals(UPDATE_SCORE_LOCA)) {
                String taskid = intent.getStringExtra("TASKID");
                String xjcount = intent.getStringExtra("XJCOUNT");
                castuploadLocal(taskid, xjcount);
            } else if (intent.getAction().equals(UPDATE_LIST)) {
                startFindXjTask();
            }

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // These TreeHelper flags are static, so they are set here before any adapter builds the
        // tree, and they stay set after this screen closes.
        TreeHelper.IS_EXPAND = false;
        TreeHelper.IS_SHOW_NODEICON = false;
        // Entry time used by the 30-minute record check for type "4".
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
        // Registered before loading starts so that the broadcasts caused by this screen's own
        // requests are caught. It is unregistered in onDestroy.
        registerReceiver(mDelImgReceiver, filter);
        mScreenWidth = ActivityUtil.getScreenWidth(this);
        mSharedferencse = getSharedPreferences(SHAREDNAME, Context.MODE_PRIVATE);
        // Loading starts one second after creation. Until then the intent extras are unread, so
        // mZoneID and mXjlx keep their empty defaults.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                initData();
            }
        }, 1000);
        // Starts the day tracking used by updateDate at the moment of creation.
        mPastTimes = System.currentTimeMillis();
    }

    /**
     * If the stored day is no longer today, mPastTimes moves to now. The redraw then runs
     * getScoreRecord for each visible row, which removes records from the previous day.
     */
    protected void updateDate() {
        if (!mXjlx.equals("4")) {
            Date date = new Date(mPastTimes);
            // For example, a page opened at 23:59 gets UPDATE_DATE at 00:01. The yyyy-MM-dd
            // strings differ, so mPastTimes is reset and yesterday's grey titles turn black on
            // redraw.
            if (!getDayReord(date)) {
                mPastTimes = System.currentTimeMillis();
            }
            if (list != null && list.size() > 0 && mAdapter != null) {
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    private void initView() {
        mListView = (CustomListView) findViewById(R.id.main_layout);
        mLoadView = findViewById(R.id.load_view);
        mNotDataTextView = (TextView) findViewById(R.id.not_data_tv);
        mPromptLayout = (LinearLayout) findViewById(R.id.prompt_layout);
        mPromptName = (TextView) findViewById(R.id.prompt_name);
        // The prompt layout is stretched to the full screen height and hidden. It serves as the
        // anchor for both popups, and they receive it through setPromptLayout.
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mPromptLayout.getLayoutParams();
        lp.height = ActivityUtil.getScreenHeight(this);
        mPromptLayout.setLayoutParams(lp);
        mPromptLayout.setVisibility(View.GONE);
        // Only pull-to-refresh is used; the load-more footer is hidden, and a refresh repeats the
        // whole task fetch.
        mListView.hiddenMore();
        mListView.setonRefreshListener(new CustomListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                startFindXjTask();
            }
        });
    }

    private void initData() {
        Intent data = getIntent();
        if (data != null) {
            // Extras are read only here; the zone ID keys the cache, the records and every
            // request.
            mZoneID = data.getStringExtra("data_tag_discuss_id");
            mSHOPID = data.getStringExtra("SHOPID");
            mGroupID = data.getStringExtra("data_tag_group_id");
            mXjlx = data.getStringExtra("INSPECTION_TYPE");
            mZoneName = data.getStringExtra("data_tag_discuss_name");
        }
        startLoad();
    }

    private void notData() {
        // Replaces the loading view with the empty-state text. The list itself is left as it was.
        mLoadView.setVisibility(View.GONE);
        mNotDataTextView.setVisibility(View.VISIBLE);
    }

    private void setLinerLayoutParams(LinearLayout layout) {
        // Each row's content is made exactly one screen wide. The action buttons therefore sit
        // past the right edge inside the HorizontalScrollView, and scrolling by their width
        // reveals them.
        ViewGroup.LayoutParams lp = layout.getLayoutParams();
        lp.width = mScreenWidth;
        layout.setLayoutParams(lp);
    }

    private void showScorePopWindow(TaskInfo info, Node node) {
        // Tasks without an mGrade value get a toast instead of the popup.
        if (TextUtils.isEmpty(info.mGrade)) {
            Toast.makeText(this, "该任务没有评分", Toast.LENGTH_SHORT).show();
        } else {
            if (mScorePopupwindow == null)
                mScorePopupwindow = new ScorePopupwindow(this, mHandler);
            // The popup is created once and reconfigured with the zone, task and node each time it
            // opens.
            mScorePopupwindow.setZoneID(mZoneID);
            mScorePopupwindow.setZoneName(WSActivityNew.mDisName);
            mScorePopupwindow.setInfo(info);
            mScorePopupwindow.setNode(node);
            mScorePopupwindow.setPromptLayout(mPromptLayout);
            mPromptName.setText(info.mTaskName);
            mScorePopupwindow.showAtLocation(mPromptLayout, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            // Recording the popup lets dismissDialogAll close its loading dialog when a result
            // arrives.
            mPopupWindow = mScorePopupwindow;
        }
    }

    /**
     * Sends the quick "normal" reply for one task. With no network it only shows a toast and sends
     * nothing.
     */
    public void submitGrade(TaskInfo info) {
        if (info != null) {
            if (!ActivityUtil.isNetworkAvailable(this)) {
                Toast.makeText(this.getApplicationContext(), "网络异常，请检查网络", Toast.LENGTH_LONG).show();
            } else {
                // The loading dialog is created once and reshown on later calls; mHandler
                // dismisses it when any result arrives.
                if (mLoadingDialog == null)
                    mLoadingDialog = ActivityUtil.ShowDialog(this, "提交中…");
                else
                    mLoadingDialog.show();
                String type = "6";
                String grade = "1";
                String zdqsx = "";
                // Clearing mPopupWindow is what makes mHandler treat the coming reply result as a
                // quick-grade result and set XJCount to "1".
                mPopupWindow = null;
                ReqReplyDisEvent reqEvt = new ReqReplyDisEvent(
                        info.mTaskID, mZoneID, "", type, "",
                        "", grade, zdqsx, "", "N");
                // The task is wrapped in a fresh Node so that the response can hand it back
                // through getNode().getObj().
                Node node = new Node();
                node.setObj(info);
                reqEvt.setTreeNode(node);
                HttpThread httpThread = new HttpThread(mHandler, reqEvt, this);
                httpThread.start();
            }
        }
    }

    /**
     * The dialog is created once and reconfigured for the chosen task on each open. Image picker
     * results reach it through onActivityResult while it is showing.
     */
    private void showSendMsgPopWindow(TaskInfo info) {
        if (mKcoolSendMsgPopupwindow == null)
            mKcoolSendMsgPopupwindow = new KcoolSendMsgDialog(this, mHandler, true);
        mKcoolSendMsgPopupwindow.setCurrentComType("saveXjTaskComment");
        mKcoolSendMsgPopupwindow.setZoneID(mZoneID);
        mKcoolSendMsgPopupwindow.setZoneName(mZoneName);
        mKcoolSendMsgPopupwindow.setInfo(info);
        mKcoolSendMsgPopupwindow.setPromptLayout(mPromptLayout);
        mKcoolSendMsgPopupwindow.setXjlx(mXjlx);
        mPromptName.setText(info.mTaskName);
        mKcoolSendMsgPopupwindow.showAtLocation(mPromptLayout, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        // Marks the send dialog as current, so the next reply result goes through
        // problemDescription.
        mPopupWindow = mKcoolSendMsgPopupwindow;
    }

    private void isShowDialog(final TaskInfo info) {
        //添加引导提示
        final String key = Global.getGlobal(BankInspectionActivity.this).getUserId() + "showDialog";
        boolean isShow = false;//是否显示标志
        if (isShow) {
            new AlertDialog.Builder(this)
                    .setTitle("温馨提示")
                    .setMessage("无异常的项目不需回复\"正常\"等内容，在评分处选择满分提交即可")
                    .setNegativeButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            showSendMsgPopWindow(info);
                        }
                    })
                    .setPositiveButton("不再提示", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            mSharedferencse.edit().putBoolean(key, false).commit();
                            dialog.dismiss();
                            showSendMsgPopWindow(info);
                        }
                    })
                    .show();
        } else {
            showSendMsgPopWindow(info);
        }

    }

    private void performanceInput(TaskInfo info) {
        // Opens performance entry with the task's bank PM and WP IDs; nothing is expected back.
        Intent intent = new Intent(this, InputAchievement.class);
        intent.putExtra("PMID", info.BANKPMID);
        intent.putExtra("COPYWPID", info.BANKWPID);
        startActivity(intent);
    }

    private void performanceSummary(TaskInfo info) {
        // Opens the performance summary, passing the bank PM ID under the same extra name this
        // activity reads as the zone ID.
        Intent intent = new Intent(this, BanlActivity.class);
        intent.putExtra("data_tag_discuss_id", info.BANKPMID);
        intent.putExtra("COPYWPID", info.BANKWPID);
        startActivity(intent);
    }


    private void startTaskContent(TaskInfo info) {
        // Opens the task's standard page, passing along this screen's zone, shop, group and
        // inspection type so that it can work with the same records.
        Intent intent = new Intent(this, BankInspectionContent.class);
        intent.putExtra("data_tag_discuss_id", mZoneID);
        intent.putExtra("data_tag_discuss_name", "巡检标准");
        intent.putExtra("data_tag_discuss_lean_project", 0);
        intent.putExtra("data_tag_discuss_type", 2);
        intent.putExtra("data_tag_item_id", info.mTaskID);
        intent.putExtra("data_tag_discuss_limit", info.mLimit);
        intent.putExtra("XJAUTH", info.XJAUTH);
        intent.putExtra("GRANDE", info.mGrade);//是否有评分标准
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
        // Picker results are forwarded only while the send dialog is showing; otherwise they are
        // dropped.
        if (mKcoolSendMsgPopupwindow != null && mKcoolSendMsgPopupwindow.isShowing()) {
            mKcoolSendMsgPopupwindow.onImageResult(requestCode, resultCode, data);
        }
    }

    public void startLoad() {
        // The cached list is drawn first, and the network result replaces it when mHandler
        // receives it.
        initLocalData();//获取本地数据
        startFindXjTask();
    }

    private void startFindXjTask() {
        // Without a network the user only gets a toast. A pull-to-refresh then stays open until
        // some other message reaches mHandler.
        if (!ActivityUtil.isNetworkAvailable(BankInspectionActivity.this)) {
            Toast.makeText(BankInspectionActivity.this, "网络异常，请检查网络", Toast.LENGTH_LONG).show();
        } else {
            // The request runs on its own thread and reports to mHandler as
            // REQ_FINDXJTASkLIST_EVENT.
            ReqFindXjTaskListEvent reqEvt = new ReqFindXjTaskListEvent(mZoneID);
            HttpThread httpThread = new HttpThread(mHandler, reqEvt, this);
            httpThread.start();
        }
    }

    public void initScore(RsqFindXjTaskListEvent rsp) {

    }

    private void commentComplete(Message msg) {//评论完成，刷新列表
        // Refetches the list and then refreshes and closes the score popup if it exists.
        startFindXjTask();
        if (mScorePopupwindow != null) {
            mScorePopupwindow.updateScoreRecord();
            mScorePopupwindow.dismiss();
        }

    }

    //刷新列表
    public void castuploadLocal(String taskId, String xjcount) {
        startFindXjTask();
    }

    public boolean putScoreRecord(TaskInfo info) {
        // Writes the current time under the task's record key and returns whether commit
        // succeeded. The redraw then greys the title.
        String key = RECORD + mZoneID + Global.getGlobal(this).getUserId() + info.mTaskID;
        boolean saved = mSharedferencse.edit().putString(key, String.valueOf(System.currentTimeMillis())).commit();
        if (mAdapter != null)
            mAdapter.notifyDataSetChanged();
        return saved;
    }

    public void putScoreRecord(String taskId) {
        String key = RECORD + mZoneID + Global.getGlobal(this).getUserId() + taskId;
        mSharedferencse.edit().putString(key, String.valueOf(System.currentTimeMillis())).commit();
        // Unlike the TaskInfo overload, this one also stamps the zone's CURRENT_TIME, which is the
        // time type "4" records are measured by.
        mSharedferencse.edit().putString("CURRENT_TIME" + mZoneID, String.valueOf(System.currentTimeMillis())).commit();
        if (mAdapter != null)
            mAdapter.notifyDataSetChanged();
    }

    /**
     * Answers whether the task counts as handled, and deletes its record when the record has
     * expired. Because getView calls this, drawing a row can remove preference entries.
     */
    public boolean getScoreRecord(TaskInfo info) {
        boolean isRecorded = false;
        String key = RECORD + mZoneID + Global.getGlobal(this).getUserId() + info.mTaskID;
        if (!TextUtils.isEmpty(mSharedferencse.getString(key, ""))) {
            // For type "4" the task's own timestamp only has to exist; freshness comes from the
            // zone's CURRENT_TIME. A missing stamp reads as "0", which is far more than 30 minutes
            // before longTime, so the record is removed.
            if (mXjlx.equals("4")) {
                long time = Long.parseLong(mSharedferencse.getString("CURRENT_TIME" + mZoneID, "0"));
                if (getDayReord(time)) {
                    isRecorded = true;
                } else {
                    mSharedferencse.edit().remove(key).commit();
                }
            } else {
                // The stored value is the millisecond string written by putScoreRecord. For
                // example, a record from yesterday fails getDayReord(Date) and its key is removed.
                long time = Long.parseLong(mSharedferencse.getString(key, ""));
                Date date = new Date(time);
                if (getDayReord(date)) {//如果记录时间是当天
                    isRecorded = true;
                } else {
                    mSharedferencse.edit().remove(key).commit();//不是当天则清除记录
                }
            }
        }
        return isRecorded;
    }

    /**
     * 判断时间是否为当天
     */

    private boolean getDayReord(Date date) {
        // Both dates are formatted as yyyy-MM-dd in the default time zone, so only the calendar
        // day matters; 23:50 yesterday and 00:10 today count as different days.
        SimpleDateFormat simFmt = new SimpleDateFormat("yyyy-MM-dd");
        String oldDate = simFmt.format(date);
        String curDate = simFmt.format(System.currentTimeMillis());
        if (oldDate.equals(curDate))
            return true;
        return false;
    }

    // 判断记录时间距进入页面是否在30分钟内
    private boolean getDayReord(long time) {
        // 1800000 ms is 30 minutes. If the entry time is 10:00 and the stamp is 09:45, the
        // difference is 900000 and the result is true. A stamp later than entry gives a negative
        // difference, which is also true.
        if (longTime - time <= 1800000) {
            return true;
        }

        return false;
    }

    /**
     * A response that is null or invalid leaves the current list untouched. A valid empty response
     * clears the list and shows the empty text.
     */
    private synchronized void taskListSucc(Message msg) {
        RsqFindXjTaskListEvent rsp = (RsqFindXjTaskListEvent) msg.obj;
        if (rsp != null && rsp.isValidResult()) {
            list.clear();
            // The list is replaced as a whole and is not merged by task ID; merging with existing
            // nodes happens later, in update.
            list.addAll(rsp.getTaskInfoList());
            if (list.isEmpty()) {
                notData();
            } else {
                initScore(rsp);
                initTreeViewData(list);
            }
        }
    }

    // 树形表格
    private void initTreeViewData(ArrayList<TaskInfo> list) {
        if (list == null || list.isEmpty()) {
            notData();
        } else {
            initNodeData(list);
        }
    }

    // 节点模型
    private void initNodeData(ArrayList<TaskInfo> list) {
        if (list == null || list.isEmpty()) {
            notData();
        } else {
            // The adapter is built once, with default expand level 20. Later lists go through
            // update, so the expansion and slide state of existing rows survive a refresh.
            if (mAdapter == null) {
                try {
                    mAdapter = new InspectionThreeScrollHolder(mListView,
                            BankInspectionActivity.this, list, 20);
                    mListView.setAdapter(mAdapter);
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            } else {
                // The rebuilt nodes are handed to the adapter with updateAll before the redraw
                // below.
                update(list, mAdapter.getAllNodes());
            }
            mAdapter.notifyDataSetChanged();
            mNotDataTextView.setVisibility(View.GONE);
            mListView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds one node per task in list order. A task whose ID already has a node reuses that node,
     * with its expansion state and its isScroll flag, and the new TaskInfo is set on it. Other
     * tasks get a new node.
     */
    private void update(ArrayList<TaskInfo> list, List<Node> listNodes) {
        int count = list.size();
        Node n;
        TaskInfo taskInfo;
        ArrayList<Node> nodes = new ArrayList<Node>();
        for (int i = 0; i < count; i++) {
            taskInfo = list.get(i);
            n = new Node(taskInfo.getId(), taskInfo.getpId(), "");
            n.setObj(taskInfo);
            for (Node node : listNodes) {
                TaskInfo info = (TaskInfo) node.getObj();
                // A new node gets as its parent the existing node whose ID equals its pId, but
                // only among nodes checked before a task-ID match ends the scan.
                if (n.getpId() == node.getId()) {
                    n.setParent(node);
                }
                // For example, if T3 is already shown and open, the new T3 info takes isScroll
                // true and replaces the old info on the same Node object.
                if (taskInfo.mTaskID.equals(info.mTaskID)) {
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
     * Copies XJCount onto the first node whose task ID matches. The change shows on the next
     * redraw.
     */
    private void update(TaskInfo info, List<Node> listNodes) {
        int count = listNodes.size();
        Node node;
        TaskInfo taskInfo;
        for (int i = 0; i < count; i++) {
            node = listNodes.get(i);
            taskInfo = (TaskInfo) node.getObj();
            if (taskInfo.mTaskID.equals(info.mTaskID)) {
                taskInfo.XJCount = info.XJCount;
                break;
            }
        }
    }

    private void problemDescription(Message msg) {
        final RspPostCommentEvent res = (RspPostCommentEvent) msg.obj;
        if (res.isSuccess()) {
            // Attachments are uploaded under the new comment ID. Each completion comes back as
            // REQ_UPLOADATTACHMENT_EVENT, and the comment is finished only when the images run
            // out.
            if (mKcoolSendMsgPopupwindow.getImageLstSize() > 0) {// 先传图片
                mKcoolSendMsgPopupwindow.initTotalCount();
                mKcoolSendMsgPopupwindow.uploadAttachment(res.getCommentId());
            } else {// 直接回复
                proDescriptionSendSucc();
            }

        } else {
            onError();
        }
    }

    /**
     * Closes the shared loading dialog and the loading dialog of whichever popup mPopupWindow
     * currently names. The image upload dialog is left to the upload handling.
     */
    private void dismissDialogAll() {
        if (mLoadingDialog != null)
            mLoadingDialog.dismiss();
        if (mPopupWindow != null && mPopupWindow instanceof ScorePopupwindow) {
            if (mScorePopupwindow != null && mScorePopupwindow.getLoadingDialog() != null)
                mScorePopupwindow.getLoadingDialog().dismiss();
        }
        if (mPopupWindow != null && mPopupWindow instanceof KcoolSendMsgDialog) {
            if (mKcoolSendMsgPopupwindow != null && mKcoolSendMsgPopupwindow.getLoadingDialog() != null)
                mKcoolSendMsgPopupwindow.getLoadingDialog().dismiss();
        }
    }

    /**
     * Closes the send dialog after its comment and images are stored: the upload dialog goes
     * first, then the dialog's own record update and clears, and finally the dialog itself.
     */
    private void proDescriptionSendSucc() {
        if (mKcoolSendMsgPopupwindow != null) {
            if (mKcoolSendMsgPopupwindow.getLoadingDialogImg() != null)
                mKcoolSendMsgPopupwindow.getLoadingDialogImg().dismiss();
            mKcoolSendMsgPopupwindow.updateScoreRecord();
            mKcoolSendMsgPopupwindow.clears();
            mKcoolSendMsgPopupwindow.dismiss();
        }
        Toast.makeText(this.getApplicationContext(), "发送成功", Toast.LENGTH_SHORT).show();
    }

    /**
     * Broadcast rather than a direct call. mDelImgReceiver receives it, stamps the task record and
     * the zone time, and refetches the list.
     */
    public void updateScoreRecord(TaskInfo info) {
        Intent intent = new Intent(UPDATE_SCORE_VIEW);
        intent.putExtra("TASKID", info.mTaskID);
        sendBroadcast(intent);
    }

    /**
     * Tree adapter for the task rows. Rows with subtasks act as expandable parents; leaf rows
     * slide to reveal buttons. Slide state is kept on each TaskInfo as isScroll and isSmooth, so
     * it survives view recycling.
     */
    public class InspectionThreeScrollHolder extends TreeListViewAdapter<TaskInfo> {

        public InspectionThreeScrollHolder(ListView mTree, Context context,
                                           List<TaskInfo> datas, int defaultExpandLevel)
                throws IllegalArgumentException, IllegalAccessException {
            super(mTree, context, datas, defaultExpandLevel);
        }

        /**
         * Reuses row views through a ViewHolder. Listeners are set again on each bind because the
         * captured node and holder change when a view is recycled.
         */
        @Override
        public View getConvertView(final Node node, final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(BankInspectionActivity.this, R.layout.bank_inspection_tree_scrollview, null);
                holder.mTreeTitle = (TextView) convertView.findViewById(R.id.inspection_tree_scro_title);
                holder.mTreeFraction = (TextView) convertView.findViewById(R.id.inspection_tree_scro_fraction);
                holder.mLinerLayout = (LinearLayout) convertView.findViewById(R.id.inspection_liner_scro_layout);
                holder.mItemLinerLayout = (LinearLayout) convertView.findViewById(R.id.item_liner_scro_layout);
                holder.hSView = (HorizontalScrollView) convertView.findViewById(R.id.inspection_liner_scro_hsv);
                holder.mTreeScroTv = (TextView) convertView.findViewById(R.id.inspection_tree_scro);
                holder.mTvStandard = (TextView) convertView.findViewById(R.id.inspection_standard);
                holder.mTvScore = (TextView) convertView.findViewById(R.id.inspection_score);
                holder.mTvDescription = (TextView) convertView.findViewById(R.id.inspection_description);
                holder.mSpaceOneTv = (TextView) convertView.findViewById(R.id.space_one_tv);
                holder.mTreeCheck = (ImageView) convertView.findViewById(R.id.inspection_tree_check);
                holder.mSpace = convertView.findViewById(R.id.space);
                holder.mTreeScroNum = (TextView) convertView.findViewById(R.id.inspection_scro_num);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            TaskInfo info = (TaskInfo) node.getObj();
            setLinerLayoutParams(holder.mLinerLayout);
            // Leaf rows, where SUBTASK is empty or "0", get the action area and its click
            // handlers. The arrow and count are hidden.
            if ((TextUtils.isEmpty(info.SUBTASK)) || info.SUBTASK.equals("0")) {
                holder.mItemLinerLayout.setVisibility(View.VISIBLE);
                initSrocClick(node, holder);
                holder.mTreeCheck.setOnClickListener(null);
                holder.mTreeCheck.setVisibility(View.GONE);
                holder.mSpace.setVisibility(View.INVISIBLE);
                holder.mTreeScroNum.setVisibility(View.INVISIBLE);
            } else {
                // Parent rows show their XJNUM count in parentheses, hide the action area and use
                // the arrow to expand.
                holder.mTreeScroNum.setVisibility(View.VISIBLE);
                if (TextUtils.isEmpty(info.XJNUM)) {
                    holder.mTreeScroNum.setText("");
                } else {
                    holder.mTreeScroNum.setText("(" + info.XJNUM + ")");
                }
                holder.mSpace.setVisibility(View.GONE);
                holder.mTreeCheck.setVisibility(View.VISIBLE);
                setCheckBtnState(node, holder);//根据展开状态设置箭头
                holder.mItemLinerLayout.setVisibility(View.GONE);
                holder.mTreeCheck.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Expands or collapses through the base adapter, then sets the arrow to
                        // match the node's new state.
                        expandOrCollapse(position);
                        node.setExpand(node.isExpand());
                        setCheckBtnState(node, holder);
                    }
                });
            }
            // The title of an open row stays hidden until the delayed scroll below has revealed
            // the buttons.
            if (info.isScroll) {
                holder.mTreeTitle.setVisibility(View.INVISIBLE);
            }
            updateView(node, info, holder);
            setTouchListener(node, holder);
            if (info.isScroll) {
                // The scroll is posted 16 ms later because a freshly bound row has no measured
                // width yet, and getWidth would return 0.
                mListView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        holder.hSView.scrollTo(holder.mItemLinerLayout.getWidth(), 0);
                        holder.mTreeTitle.setVisibility(View.VISIBLE);
                    }
                }, 16L);
            } else {
                // isSmooth is set by rollback on rows closed because another row opened. They
                // animate shut once, and then the flag is cleared.
                if (info.isSmooth) {
                    holder.hSView.smoothScrollTo(0, 0);
                    info.isSmooth = false;
                } else {
                    holder.hSView.scrollTo(0, 0);
                }
            }
            return convertView;
        }

        public void setCheckBtnState(Node node, ViewHolder holder) {
            if (node.isExpand()) {
                holder.mTreeCheck.setImageResource(R.drawable.iv_right_tag2);
            } else {
                holder.mTreeCheck.setImageResource(R.drawable.iv_right_tag1);
            }
        }

        public void updateView(Node node, TaskInfo info, ViewHolder holder) {
            // XJAUTH "Y" shows the abnormal button. The check is repeated below for
            // non-performance rows, because performance rows hide that button.
            if ("Y".equalsIgnoreCase(info.XJAUTH))
                holder.mTvDescription.setVisibility(View.VISIBLE);
            else
                holder.mTvDescription.setVisibility(View.GONE);
            // The invisible text holds one character per tree level, which indents the row. A
            // level-2 node gets two characters of blank width.
            holder.mSpaceOneTv.setVisibility(View.INVISIBLE);
            StringBuffer buff = new StringBuffer("");
            for (int i = 0; i < node.getLevel(); i++) {
                buff.append("空");
            }
            holder.mSpaceOneTv.setText(buff.toString());
            holder.mTreeTitle.setText(info.mTaskName);
            setScore(info.XJCount, holder, info);
            // 重大缺失红色显示
            if (info.ZDQS.equals("Y")) {
                holder.mTreeTitle.setTextColor(Color.RED);
            } else {
                holder.mTreeTitle.setTextColor(Color.BLACK);//初始判断是否已评论，有评论显示灰色
                // A grey title means getScoreRecord still finds a fresh record for this task; the
                // call can also delete an expired one.
                setTreeTitleColor(getScoreRecord(info), holder);
                if (mXjlx.equals("4")) {
                    // A type "4" parent turns grey only when every child has a record, and it then
                    // stamps its own task key once, without touching CURRENT_TIME or redrawing.
                    parentNodeChangeColor(node, holder);
                }
            }

            // 业绩项显示业绩录入、业绩汇总按钮及对应的颜色
            holder.mTvScore.setText("正常");
            holder.mTvDescription.setText("异常");
            // Performance items, with ISACHIEVE "Y", swap the buttons for performance entry and
            // summary and blank the result text.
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
                if ("Y".equalsIgnoreCase(info.XJAUTH))
                    holder.mTvDescription.setVisibility(View.VISIBLE);
                else
                    holder.mTvDescription.setVisibility(View.GONE);
                // Ordinary items show the standard, normal and, when allowed, abnormal buttons.
                holder.mTvStandard.setText("巡检\n标准");
                holder.mTvScore.setText("正常");
                holder.mTvDescription.setText("异常");
                holder.mTvStandard.setBackgroundColor(Color.rgb(221, 221, 221));
                holder.mTvStandard.setTextColor(Color.BLACK);
                holder.mTvScore.setBackgroundColor(Color.rgb(249, 157, 51));
            }
        }

        /**
         * Counts the children that getScoreRecord reports as handled. Only nodes without children
         * return early. Children whose info is null are never counted, so they keep the parent
         * black.
         */
        private void parentNodeChangeColor(Node node, ViewHolder holder) {
            List<Node> list = node.getChildren();
            if (list == null || list.size() == 0)//没有子节点不需要判断
                return;
            int index = 0;
            int size = list.size();
            for (int i = 0; i < size; i++) {
                boolean flag = false;
                TaskInfo info = (TaskInfo) list.get(i).getObj();
                if (info != null) {
                    flag = getScoreRecord(info);
                    if (flag)
                        index++;
                }
            }
            // For example, three children with two records gives index 2, which is not 3, so the
            // title stays black. The parent key is written only when it is empty, so the first
            // time stays.
            if (index == size) {//如果全部都已评论，颜色显示灰色；否则显示黑色
                holder.mTreeTitle.setTextColor(Color.rgb(177, 177, 177));
                //给父节点打记录
                TaskInfo parentInfo = (TaskInfo) node.getObj();
                String key = RECORD + mZoneID + Global.getGlobal(BankInspectionActivity.this).getUserId() + parentInfo.mTaskID;
                if (TextUtils.isEmpty(mSharedferencse.getString(key, "")))
                    mSharedferencse.edit().putString(key, String.valueOf(System.currentTimeMillis())).commit();
            } else
                holder.mTreeTitle.setTextColor(Color.BLACK);
        }

        /**
         * Tells taps from slides by how far the finger moved between down and up, then snaps the
         * row fully open or fully shut.
         */
        public void setTouchListener(final Node node, final ViewHolder holder) {
            holder.hSView.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    int action = event.getAction();
                    TaskInfo info = (TaskInfo) node.getObj();
                    int mActionW = holder.mItemLinerLayout.getWidth();
                    if (action == MotionEvent.ACTION_DOWN) {
                        holder.downX = (int) event.getX();
                        // Parent rows are highlighted while pressed; leaf rows are not.
                        if (holder.mTreeCheck.getVisibility() == View.VISIBLE)
                            holder.mLinerLayout.setBackgroundColor(Color.rgb(217, 217, 217));
                    } else if (action == MotionEvent.ACTION_UP) {
                        holder.mLinerLayout.setBackgroundColor(Color.WHITE);
                        int scrollX = holder.hSView.getScrollX();
                        int x = (int) event.getX();
                        // A move of 10 px or less counts as a tap. For example, down at x=100 and
                        // up at x=108 is a tap, while up at x=115 is a slide.
                        if ((holder.downX >= x - 10) && (holder.downX <= x + 10)) {// 如果move在10之内
                            if (holder.mTreeCheck.getVisibility() == View.VISIBLE) {
                                holder.mTreeCheck.performClick();
                            } else {
                                if ((info.ISPMBANK != null) && (info.ISPMBANK.equalsIgnoreCase("Y")) && (info.ISACHIEVE.equalsIgnoreCase("Y"))) {
                                    if (info.isScroll) {
                                        holder.hSView.smoothScrollTo(0, 0);
                                        info.isScroll = false;
                                    } else {
                                        // Opening one row first closes every other open row, so at
                                        // most one row shows its buttons. The redraw then animates
                                        // the others shut.
                                        rollback();
                                        holder.hSView.smoothScrollTo(mActionW, 0);
                                        info.isScroll = true;
                                        mAdapter.notifyDataSetChanged();
                                    }
                                } else {
                                    if (info.isScroll) {
                                        holder.hSView.smoothScrollTo(0, 0);
                                        info.isScroll = false;
                                    } else {
                                        rollback();
                                        holder.hSView.smoothScrollTo(mActionW, 0);
                                        info.isScroll = true;
                                        mAdapter.notifyDataSetChanged();
                                    }
                                }
                            }
                        } else {// 解决一滑就滑出去的异常情况
                            // A slide snaps by half the button area. With a width of 200, a
                            // release at scrollX 90 closes the row and one at 120 opens it.
                            if (scrollX < mActionW / 2) {
                                holder.hSView.smoothScrollTo(0, 0);
                                info.isScroll = false;
                            } else {
                                rollback();
                                holder.hSView.smoothScrollTo(mActionW, 0);
                                info.isScroll = true;
                                mAdapter.notifyDataSetChanged();
                            }
                        }
                        holder.downX = 0;
                        node.setObj(info);
                        // Consuming ACTION_UP stops the scroll view from running its own fling
                        // after the snap; other events return false so it can still follow the
                        // finger.
                        return true;
                    } else if (action == MotionEvent.ACTION_MOVE) {
                        if (holder.mTreeCheck.getVisibility() == View.VISIBLE)
                            holder.mLinerLayout.setBackgroundColor(Color.rgb(217, 217, 217));
                    } else {
                        holder.mLinerLayout.setBackgroundColor(Color.WHITE);
                    }
                    return false;
                }
            });
        }

        /**
         * Marks every open row as closed and as needing a smooth close. The row views change on
         * the next redraw, in getConvertView.
         */
        public void rollback() {
            if (mAdapter != null && mAdapter.getAllNodes() != null) {
                for (int i = 0; i < mAdapter.getAllNodes().size(); i++) {
                    Node node = mAdapter.getAllNodes().get(i);
                    TaskInfo info = (TaskInfo) node.getObj();
                    if (info.isScroll) {
                        info.isScroll = false;
                        info.isSmooth = true;
                        node.setObj(info);
                    }
                }
            }
        }

        /**
         * One listener serves all three buttons and picks the action by comparing the clicked
         * view. It reads the node's info at click time, so it sees the latest TaskInfo.
         */
        private void initSrocClick(final Node node, final ViewHolder holder) {
            View.OnClickListener OnSorcViewListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TaskInfo info = (TaskInfo) node.getObj();
                    // Performance items send this button to performance entry; other items open
                    // the standard page.
                    if (v == holder.mTvStandard) {// 巡检标准
                        if (info.ISACHIEVE.equalsIgnoreCase("Y"))
                            performanceInput(info);
                        else
                            startTaskContent(info);
                    } else if (v == holder.mTvScore) {// 正常
                        // Performance items send this button to the summary; other items are
                        // marked normal at once through submitGrade.
                        if (info.ISACHIEVE.equalsIgnoreCase("Y"))
                            performanceSummary(info);
                        else
                            submitGrade(info);
                    } else if (v == holder.mTvDescription) {// 异常
                        isShowDialog(info);
                    }
                }
            };
            holder.mTvStandard.setOnClickListener(OnSorcViewListener);
            holder.mTvScore.setOnClickListener(OnSorcViewListener);
            holder.mTvDescription.setOnClickListener(OnSorcViewListener);
        }

        /**
         * mTreeScroTv is hidden in every case; the result text goes to mTreeFraction.
         */
        public void setScore(String xjCount, ViewHolder holder, TaskInfo info) {
            int size = holder.mTreeScroTv.getContext().getResources()
                    .getDimensionPixelSize(R.dimen.rb_table_size);
            holder.mTreeScroTv.setTextSize(size);
            if (TextUtils.isEmpty(xjCount)) {
                holder.mTreeScroTv.setVisibility(View.GONE);
                holder.mTreeFraction.setVisibility(View.VISIBLE);
                holder.mTreeFraction.setText("");
                holder.mTreeFraction.setTextColor(Color.rgb(249, 157, 51));
            } else {
                holder.mTreeScroTv.setVisibility(View.GONE);
                holder.mTreeFraction.setVisibility(View.VISIBLE);
                // Removing ".0" lets "1" and "1.0" both read as normal. Any other non-empty count,
                // such as "0" or "2", shows abnormal in red.
                if (xjCount.replace(".0", "").equals("1")) {
                    holder.mTreeFraction.setText("正常");
                    holder.mTreeFraction.setTextColor(Color.rgb(177, 177, 177));
                } else {
                    holder.mTreeFraction.setText("异常");
                    holder.mTreeFraction.setTextColor(Color.RED);
                }
            }
            // Parent rows never show a result, whatever their count.
            if (!TextUtils.isEmpty(info.SUBTASK) && !info.SUBTASK.equals("0"))
                holder.mTreeFraction.setText("");
        }

        public void setTreeTitleColor(boolean isRecorded, ViewHolder holder) {
            if (isRecorded)
                holder.mTreeTitle.setTextColor(Color.rgb(177, 177, 177));
            else
                holder.mTreeTitle.setTextColor(Color.BLACK);
        }

        class ViewHolder {

            public TextView mTreeTitle, mTreeFraction, mTreeScroTv, mTvScore;
            public LinearLayout mLinerLayout, mItemLinerLayout;
            public TextView mTvStandard, mTvDescription, mSpaceOneTv,
                    mTreeScroNum;
            public ImageView mTreeCheck;
            public HorizontalScrollView hSView;
            public View mSpace;
            /**
             * x position of the last ACTION_DOWN; it is reset to 0 after each ACTION_UP.
             */
            public int downX = 0;
        }
    }


    @Override
    protected void onDestroy() {
        // Stamps the zone's CURRENT_TIME on leaving. On the next visit, type "4" records stay
        // valid only if this stamp is at most 30 minutes older than the new entry time.
        mSharedferencse.edit().putString("CURRENT_TIME" + mZoneID, String.valueOf(System.currentTimeMillis())).commit();
        super.onDestroy();
        if (mDelImgReceiver != null) {
            unregisterReceiver(mDelImgReceiver);
        }
    }

    /**
     * Reads the list cached by saveLocalData under a key built from the zone and user. When
     * present, the list is parsed and drawn through the same path as a network result.
     */
    private void initLocalData() {
        String xjMsgList = ActivityUtil.getPreference(this,
                Global.wsInspectionMsgList + mZoneID + Global.getGlobal(this).getUserId(), "");
        RsqFindXjTaskListEvent rsp = null;
        if (!TextUtils.isEmpty(xjMsgList)) {
            rsp = new RsqFindXjTaskListEvent();
            rsp.parserResponse(xjMsgList);
        }
        if (rsp != null) {
            // A bare Message is enough here, since taskListSucc reads only msg.obj.
            Message msg = new Message();
            msg.obj = rsp;
            taskListSucc(msg);
        }
    }

    private void saveLocalData(Message msg) {
        if (msg.obj != null && msg.obj instanceof RsqFindXjTaskListEvent) {
            RsqFindXjTaskListEvent rsp = (RsqFindXjTaskListEvent) msg.obj;
            // Stores the raw response text under the zone and user key, overwriting the previous
            // cache.
            ActivityUtil.setPreference(this,
                    Global.wsInspectionMsgList + mZoneID + Global.getGlobal(this).getUserId(),
                    rsp.getXmlMsg());
        }
    }
}
