/*
 * Runs a group chat screen: it loads cached and server messages for one chat group into a
 * refreshable list, sends text and queued images, and reacts to push broadcasts. Every server call
 * runs on an HttpThread that reports back to mHandler, where a switch on the request event type
 * updates the adapter, the unsent-message store and the list position. A broadcast receiver turns
 * pushes into incremental "N" loads and uses isCompletedReceive and isReceiveCount so that only
 * one such load runs at a time. Send and image actions are gated by isCompletedSend and
 * isFileCompleted, and images go up one queue entry per server response.
 */
package com.welmerex.kcool.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welmerex.kcool.R;
import com.welmerex.kcool.activity.WMChatMsgAdapter.OnReSendClickListener;
import com.welmerex.kcool.http.HttpThread;
import com.welmerex.kcool.http.event.ReqFindIMGroupMessagesEvent;
import com.welmerex.kcool.http.event.ReqKCoolEvent;
import com.welmerex.kcool.http.event.ReqSaveIMGroupEvent;
import com.welmerex.kcool.http.event.ReqSaveIMGroupMessageExpaEvent;
import com.welmerex.kcool.http.event.RspFindIMGroupMessagesEvent;
import com.welmerex.kcool.http.event.RspGetFileBase64Event;
import com.welmerex.kcool.http.event.RspSaveIMGroupEvent;
import com.welmerex.kcool.http.event.RspSaveIMGroupMessageExpaEvent;
import com.welmerex.kcool.model.MsgInfo;
import com.welmerex.kcool.model.MsgInfo.MsgState;
import com.welmerex.kcool.util.ActivityUtil;
import com.welmerex.kcool.util.Global;
import com.welmerex.kcool.util.Logger;
import com.welmerex.kcool.util.UnSendMsgSavedUtil;
import com.welmerex.kcool.view.CTRefreshListView;
import com.welmerex.kcool.view.CTRefreshListView.OnFooterRefreshListener;
import com.welmerex.kcool.view.CTRefreshListView.OnHeaderRefreshListener;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

/**
 * 好友聊天界面
 */

@SuppressLint("HandlerLeak")
public class WMChatActivity extends MyBaseActivity2 implements
        OnReSendClickListener, OnClickListener, OnTouchListener,
        OnGlobalLayoutListener, OnHeaderRefreshListener,
        OnFooterRefreshListener {

    /**
     * Broadcast action that makes the receiver hide the soft keyboard and clear focus from the
     * message box, but only while the keyboard is judged visible.
     */
    public static final String CLEAR_FOUNS = "CHAT_CLEAR_FOUNS";// 清除消息Fouse

    /**
     * Sent as the record count on every message request, so each page asks the server for 20
     * messages.
     */
    private static final int DEFAULT_REQ_RECORD_COUNT = 20; // 每次默认请求加载的消息总数

    /**
     * Zero: it is the initial selection target and is subtracted from positions before
     * setSelection and list removal, so it changes no index.
     */
    private static final int DEFAULT_SPECIFIED_MSG_POSITION = 0; // 刷新默认定位Msg

    /**
     * Request code for the members screen; onActivityResult checks the literal 1000 and finishes
     * this activity when that screen returns isexit.
     */
    public static final int REQUESTCODE_CHATMEMBER = 1000;

    /**
     * Request code for the image picker; its result fills mImageFiles and starts the upload queue.
     */
    public static final int REQUEST_CODE = 1001;

    /**
     * Inflated root view; its height is compared with the root window height to guess whether the
     * keyboard is open.
     */
    private View checkView = null;

    private CTRefreshListView mChatMsgListView;// 聊天消息显示列表

    private EditText mMsgEditText;// 消息文本框

    private Button mSendButton;// 发送按钮

    private Button mSelectFile;// 选择图片按钮

    private WMChatMsgAdapter mChatMsgAdapter = null;

    private InputMethodManager inputMethodManager = null;

    /**
     * The activity itself, used as context for requests, toasts and preferences.
     */
    private Context mContext = this;

    private String mUserID;

    /**
     * Null until it comes from the intent or from the save-group response; requests made before
     * then carry null as the group id.
     */
    private String mChatGroupID;

    private String mChatGroupName;

    /**
     * Defaults to "T" and is overwritten only when the intent supplies a non-empty group type.
     */
    private String mChatGroupType = "T";

    /**
     * List index to select after the next load or send; set to the page size after a fetch, bumped
     * once per text or image sent, and set to the list size after receive and footer loads.
     */
    private int currMsgPositon = DEFAULT_SPECIFIED_MSG_POSITION;

    private AlertDialog mLoadingDialog;

    /**
     * True when the next "O" response should replace the list and be written to the local cache
     * instead of being merged.
     */
    private boolean isNewMsg = false;

    /**
     * True while a load started by a push broadcast is in flight; the handler then focuses the end
     * of the list and releases the receive gate.
     */
    private boolean isReceivedMsg = false;

    /**
     * Image upload queue; each map holds one file path to bitmap pair, the head entry is uploaded
     * and removed when the server confirms it.
     */
    private List<HashMap<String, Bitmap>> mImageFiles = new ArrayList<HashMap<String, Bitmap>>();

    private int isCompletedReceive = 0; // 0-receive初始值，1：receive正在执行，2：receive执行完毕

    /**
     * Push broadcasts not yet served; incremented per broadcast, decremented when a push-triggered
     * load finishes, and checked by checkNoExcuteReceive to re-send a broadcast.
     */
    private int isReceiveCount = 0;

    /**
     * False from opening the image picker until the queue empties or fails; both send buttons
     * refuse while it is false.
     */
    private boolean isFileCompleted = true;

    /**
     * False from a text send until its save response arrives, and after an image response only
     * once the queue is done.
     */
    private boolean isCompletedSend = true;

    /**
     * Set after the first successful message load; until then specifiedMsgFocus keeps the list
     * hidden.
     */
    private boolean isCompletedLoad = false;

    private boolean isHeaderRefresh = false;

    private boolean isFooterRefresh = false;

    private boolean isFromXJ = false;

    private boolean isShowNoDeal = false;

    /**
     * Used only to delay initUIData; server results and focus timers go through mHandler.
     */
    private Handler handler = new Handler();

    /**
     * Registers the receiver before any data exists, reads the intent extras, and wires the tip
     * bar that opens MyRectifyActivity with the inspection type and zone id. initUIData is posted
     * one second later, so the adapter stays null for that time; the receiver and layout callbacks
     * check for null because of this.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        checkView = LayoutInflater.from(getBaseContext()).inflate(
                R.layout.kcool_layout_activity_friendchat, null);

        setContentView(checkView);

        IntentFilter intentFilter = new IntentFilter(
                "MESSAGE_RECEIVED_ACTION");
        intentFilter.addAction("REFRESH_RECEIVED_ACTION");
        intentFilter.addAction(CLEAR_FOUNS);

        registerReceiver(mReceiver, intentFilter);
        Intent intent = getIntent();
        zoneid = intent.getStringExtra("data_tag_discuss_id");
        isFromXJ = intent.getBooleanExtra("isFromXJ", false);
        isShowNoDeal = intent.getBooleanExtra("isShowNoDeal", false);
        noDealTips = (RelativeLayout) this.findViewById(R.id.noDealTips);
        mXjlxl = intent.getStringExtra("INSPECTION_TYPE");
        tips = (TextView) this.findViewById(R.id.tip);

        noDealTips.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                Intent intent = new Intent(mContext, MyRectifyActivity.class);
                intent.putExtra("INSPECTION_TYPE", mXjlxl);
                intent.putExtra("zoneid", zoneid);
                startActivity(intent);

            }
        });

        // The loading dialog is shown only when the caller passed isFromXJ; mHandler hides it
        // after every result and specifiedMsgFocus hides it once the first load is done.
        if (isFromXJ) {
            mLoadingDialog = WMActivity.ShowDialog(mContext);
        }

        initUI();

        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                initUIData();

            }
        }, 1000);

    }

    /**
     * 初始化UI界面
     */
    private void initUI() {
        /** 键盘出现监听事件 * */
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // onGlobalLayout removes itself on its first call, so this listener fires once after the
        // first layout.
        checkView.getViewTreeObserver().addOnGlobalLayoutListener(this);
        setIsbtFunVisibility(View.GONE);
        setLeftBtnText("聊天");
        setIsIvFunVisibility(View.VISIBLE);
        setImageViewSrc(R.drawable.kcool_icon_chartgroup);
        setIvFunClick(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Members screen opened for result; a RESULT_OK reply with isexit true makes
                // onActivityResult close this chat as well.
                Intent intent = new Intent(mContext,WMChatMembersActinvity.class);
                intent.putExtra("groupid", mChatGroupID);
                intent.putExtra("grouptype", mChatGroupType);
                intent.putExtra("groupname", mChatGroupName);
                startActivityForResult(intent, REQUESTCODE_CHATMEMBER);
                
            }
        });
        mChatMsgListView = (CTRefreshListView) findViewById(R.id.kcool_vmchat_lv_msg);
        // The footer starts hidden; footer refresh is instead driven by the listener that
        // specifiedMsgFocus and footerRefresh detach and reattach.
        mChatMsgListView.setShowFooterView(false);
        mChatMsgListView.setOnTouchListener(this);
        // Hidden until the first load finishes so the list does not flash before it is positioned.
        mChatMsgListView.setVisibility(View.GONE);

        mChatMsgListView.setOnHeaderRefreshListener(this);
        mChatMsgListView.setOnFooterRefreshListener(this);

        mSendButton = (Button) findViewById(R.id.kcool_vmchat_btn_send);
        mSendButton.setOnClickListener(this);

        mMsgEditText = (EditText) findViewById(R.id.kcool_vmchat_et_msg);

        mSelectFile = (Button) findViewById(R.id.kcool_vmchat_btn_file_select);
        mSelectFile.setOnClickListener(this);
       
    }

    /**
     * Resolves the user and group, builds the adapter, then takes one of two paths. Without a
     * group id it asks the server to create a group for the current user and the target user, and
     * the handler continues from the response. With a group id it shows cached messages at once
     * and then fetches the latest page with isNewMsg set, so the reply replaces and recaches the
     * list.
     */
    private void initUIData() {
        mUserID = Global.getGlobal(mContext).getUserId();
        Intent intent = getIntent();

        if (intent.getBooleanExtra("flag", false)) {
            this.setTitleVisibility(View.GONE);
        }
        if (isShowNoDeal) {
            noDealTips.setVisibility(View.VISIBLE);
        } else {
            noDealTips.setVisibility(View.GONE);
        }
        mChatGroupID = intent.getStringExtra(getString(R.string.kcool_common_key_groupid));

        if (!TextUtils.isEmpty(intent.getStringExtra(getString(R.string.kcool_common_key_grouptype)))) {
            mChatGroupType = intent.getStringExtra(getString(R.string.kcool_common_key_grouptype));
        }
        

         setIsIvFunVisibility(View.VISIBLE);
        // The adapter is created only here, one second after onCreate, and the activity is passed
        // in as its resend listener.
        mChatMsgAdapter = new WMChatMsgAdapter(mContext, mChatGroupID,mChatGroupType,this);
     
        
        mChatMsgListView.setAdapter(mChatMsgAdapter);

        mChatGroupName = "";

        if (mChatGroupID == null) {
            String uid = intent.getStringExtra(getString(R.string.kcool_common_key_userid));
            mChatGroupName = intent.getStringExtra(getString(R.string.kcool_common_key_username));
            // Member list is the two user ids joined by a comma, for example "u1,u2"; the response
            // carries the group id used from then on.
            ReqSaveIMGroupEvent req = new ReqSaveIMGroupEvent(mUserID + ","
                    + uid, "");
            HttpThread httpThread = new HttpThread(mHandler, req, mContext);
            httpThread.start();
        } else {
            mChatGroupName = intent.getStringExtra(getString(R.string.kcool_common_key_groupname));
            loadLocalCacheData();

            // 定位到第一条聊天信息
            specifiedMsgFocus(DEFAULT_SPECIFIED_MSG_POSITION);

            // 请求后台聊天数据
            isNewMsg = true;
            loadData("", "", "O");

        }

        setLeftBtnText(mChatGroupName);
    }

    /**
     * Reads the raw response last cached under this group id and parses it with an "O" response
     * parser, marking it valid without a server round trip. An empty or missing cache leaves the
     * adapter untouched, and a parse that yields no list also does nothing.
     */
    private void loadLocalCacheData() {
        String mData = ActivityUtil.getPreference(mContext,
                ActivityUtil.FRIENDMESSAGELIST, mChatGroupID, "");
        if (mData == null || mData.length() == 0) {

        } else {
            RspFindIMGroupMessagesEvent rsp = new RspFindIMGroupMessagesEvent(
                    "O");
            rsp.parserResponse(mData);
            rsp.setisValid(true);
            List<MsgInfo> list = rsp.getmConversationInfos();
            if (list != null) {
                mChatMsgAdapter.updateFillData(list);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Every message request goes through here with the page size of 20. The flag picks the request
     * type: "O" is used for initial and older pages with an optional anchor message, "N" for
     * messages after the anchor, and an empty string with no anchor when no message has been
     * confirmed yet.
     */
    private void loadData(String lastMsgID, String lastDate, String flag) {
        ReqFindIMGroupMessagesEvent req = new ReqFindIMGroupMessagesEvent(
                mChatGroupID, lastMsgID, lastDate, flag, String
                        .valueOf(DEFAULT_REQ_RECORD_COUNT));
        HttpThread httpThread = new HttpThread(mHandler, req, mContext);
        httpThread.start();
    }

    /**
     * Receives every HttpThread result on the UI thread and dispatches on msg.what. Whatever the
     * case or outcome, the loading dialog is hidden at the end.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
            // Reply to creating a group for a one-to-one chat; a valid reply hands the new id to
            // the adapter before loading cache and the latest page. An invalid reply does nothing
            // further.
            case ReqKCoolEvent.REQ_saveIMGroup_EVENT:
            {
            
                if (msg.obj != null && msg.obj instanceof RspSaveIMGroupEvent) {
                    RspSaveIMGroupEvent rsp = (RspSaveIMGroupEvent) msg.obj;

                    if (rsp != null && rsp.isValidResult()) {
                       
                        mChatGroupID = rsp.getmGroupID();
                        
                        mChatMsgAdapter.setmGroupID(mChatGroupID);
                        
                        // 缓存数据
                        loadLocalCacheData();
                        // 请求最近的聊天消息
                        loadData("", "", "O");
                    } 

                }
            }
                break;
            // Reply to a message save. The last adapter entry is taken to be the message just sent
            // and is marked NORMAL with its server id and time. For an image, the media URLs are
            // filled too, the head of the queue is dropped, and the next image is uploaded. The
            // record is then removed from the unsent store using the create time as key.
            case ReqKCoolEvent.REQ_saveIMGroupMessage_EVENT: {
                if (msg.obj != null
                        && msg.obj instanceof RspSaveIMGroupMessageExpaEvent) {
                    RspSaveIMGroupMessageExpaEvent rsp = (RspSaveIMGroupMessageExpaEvent) msg.obj;

                    if (rsp != null && rsp.isValidResult()) {
                        if (mImageFiles.size() > 0) {
                            List<MsgInfo> mMsgList = mChatMsgAdapter
                                    .getFillData();
                            // With nothing in the adapter there is no entry to patch, so the
                            // latest page is fetched instead.
                            if (mMsgList == null || mMsgList.size() == 0) {
                                loadData("", "", "O");
                            } else {
                            mMsgList.get(mMsgList.size() - 1).mState = MsgState.NORMAL;
                            mMsgList.get(mMsgList.size() - 1).mMediaUrl = rsp
                                    .getMsgImage();
                            mMsgList.get(mMsgList.size() - 1).mBackupMediaUrl = rsp
                                    .getMsgBigImage();
                            mMsgList.get(mMsgList.size() - 1).mIsMedia = "Y";
                            mMsgList.get(mMsgList.size() - 1).mMsgID = rsp
                                    .getmMsgID();
                            mMsgList.get(mMsgList.size() - 1).mMsgTime = rsp
                                    .getmMsgTime();
                            }
                            UnSendMsgSavedUtil.removeWMUnSendMsg(mContext,
                                    String.valueOf(rsp.getGroupId()),
                                    rsp.getCreateTime());

                            // Dropping index 0 advances the queue; uploadAttachment always sends
                            // the head, so the next call picks the following image.
                            mImageFiles.remove(0);

                            if (mImageFiles != null && mImageFiles.size() > 0)
                                uploadAttachment();
                            else
                                isFileCompleted = true;
                        } else {
                            List<MsgInfo> mMsgList = mChatMsgAdapter
                                    .getFillData();
                            if (mMsgList == null || mMsgList.size() == 0) {
                                loadData("", "", "O");
                            } else {

                            mMsgList.get(mMsgList.size() - 1).mState = MsgState.NORMAL;
                            mMsgList.get(mMsgList.size() - 1).mMsgID = rsp
                                    .getmMsgID();
                            mMsgList.get(mMsgList.size() - 1).mMsgTime = rsp
                                    .getmMsgTime();
                            }
                            UnSendMsgSavedUtil.removeWMUnSendMsg(mContext,
                                    String.valueOf(rsp.getGroupId()),
                                    rsp.getCreateTime());
                        }

                    } else {

                        isFileCompleted = true;
                        mImageFiles.clear();
                        Toast.makeText(mContext,
                                R.string.kcool_vmchat_prompt_send_faild,
                                Toast.LENGTH_SHORT).show();
                        UnSendMsgSavedUtil.updateWMUnSendMsgState(mContext,
                                mChatGroupID, rsp.getCreateTime(),
                                MsgState.ONFAILD);

                    }
                    mChatMsgAdapter.notifyDataSetChanged();
                    specifiedMsgFocus(currMsgPositon);
                    // For an image batch the send gate opens only after the last image, because
                    // isFileCompleted stays false until the queue empties.
                    if (isFileCompleted)
                        isCompletedSend = true;
                }
            }
                break;
            case ReqKCoolEvent.REQ_GET_FILEBASE64_EVENT: {
                if (msg.obj != null
                        && msg.obj instanceof RspGetFileBase64Event) {
                    RspGetFileBase64Event rsp = (RspGetFileBase64Event) msg.obj;

                    if (rsp != null && rsp.isValidResult()) {
                        mChatMsgAdapter.notifyDataSetChanged();
                    }
                }
            }
                break;

            // Reply to a message fetch. It refreshes the pending-task tip, then places the page
            // into the list according to the flag and the refresh state, and finally releases the
            // refresh indicators and the receive gate.
            case ReqKCoolEvent.REQ_findIMGroupMessages_EVENT: {

                if (msg.obj != null && msg.obj instanceof RspFindIMGroupMessagesEvent) {
                    RspFindIMGroupMessagesEvent rsp = (RspFindIMGroupMessagesEvent) msg.obj;

                    if (rsp != null && rsp.isValidResult()) {
                        List<MsgInfo> list = rsp.getmConversationInfos();
                        ASSIGNCOUNT = rsp.getASSIGNCOUNT();
                        
                        // An empty count is treated as "0", so the tip and the broadcast below
                        // still get a number.
                        if(TextUtils.isEmpty(ASSIGNCOUNT)){
                        	ASSIGNCOUNT = "0";
                        }
                        String content =  String
                                .format("有 <font color='#f99d32' ><big>%s</big></font> 项问题需要您处理",
                                ASSIGNCOUNT);
                       
                        tips.setText(Html.fromHtml(content));
                        // Tells other screens whether items are pending; for "3" isShowUpdate is
                        // true, for "0" false. A count that is not an integer throws inside the
                        // try, and the broadcast is then skipped.
                        try {
                            //更新检测项目是否有 未处理的项目
                            Intent intent = new Intent("REFRESH_READSTATE");

                            if (Integer.parseInt(ASSIGNCOUNT) > 0) {
                                intent.putExtra("isShowUpdate", true);

                            } else {
                                intent.putExtra("isShowUpdate", false);
                            }

                            sendBroadcast(intent);
                        } catch (Exception e) {

                        }
                        List<MsgInfo> fillData = mChatMsgAdapter.getFillData();
                         if (list != null && list.size() > 0) {
                            // Selection lands at the count just fetched. After a header refresh
                            // that prepends 20 older messages to 15, index 20 is the first message
                            // the user was already reading.
                            currMsgPositon = list.size();
                            if (rsp.getFlag().equals("O")) {
                                // A fresh load writes the raw reply to the preference cache that
                                // loadLocalCacheData reads; the fetched page then replaces the
                                // list.
                                if (isNewMsg) {

                                    ActivityUtil.setPreference(mContext,
                                            ActivityUtil.FRIENDMESSAGELIST,
                                            mChatGroupID,
                                            rsp.getReturnData());
                                    isNewMsg = false;

                                } else {
                                 
                                    // Older messages come first, so the current list is appended
                                    // after them. When no header refresh is pending, the page
                                    // simply replaces the list without caching.
                                    if (isHeaderRefresh) {
                                        list.addAll(fillData);
                                         isHeaderRefresh = false;
                                    }
                                   
                                }

                                fillData = list;

                            } else {
                                // Newer messages from "N" or an empty-flag load are merged: each
                                // one is appended only if no existing entry has the same non-null
                                // mMsgID. Existing entries with a null id never match, so repeated
                                // pushes do not duplicate confirmed messages.
                                boolean flag;
                                for (int i = 0; i < list.size(); i++) {
                                    flag = true;

                                    for (int j = fillData.size(); j > 0; j--) {
                                        if (fillData.get(j - 1).mMsgID != null
                                                && fillData.get(j - 1).mMsgID
                                                        .equals(list.get(i).mMsgID)) {
                                            flag = false;
                                            break;
                                        }
                                    }

                                    if (flag) {
                                        fillData.add(list.get(i));
                                    }

                                }
                            }

                            mChatMsgAdapter.updateFillData(fillData);

                            // After a push-triggered load the view jumps to the end so the new
                            // message is visible; otherwise it uses the position chosen above.
                            if (isReceivedMsg) {
                                currMsgPositon = fillData.size();
                                specifiedMsgFocus(currMsgPositon);

                            } else {
                          
                                specifiedMsgFocus(currMsgPositon);
                            }
                           
                        }

                        // After a pull-up refresh, entries still marked ONSEND are dropped, the
                        // group's unsent store is cleared, and the view moves to the end.
                        if (isFooterRefresh) {
                            List<Integer> onsendMsgList = new ArrayList<Integer>();
                            // 刷新聊天消息列表成功后，移除正在发送的消息
                            for (int i = fillData.size(); i > 0; i--) {
                                if (fillData.get(i - 1).mState == MsgState.ONSEND) {
                                    onsendMsgList.add(i - 1);
                                }
                            }
                            for (int j = 0; j < onsendMsgList.size(); j++) {
                                // Subtracting the int constant unboxes the Integer, so this calls
                                // remove by index rather than remove by object.
                                fillData.remove(onsendMsgList.get(j)
                                        - DEFAULT_SPECIFIED_MSG_POSITION);
                            }

                            isFooterRefresh = false;
                            currMsgPositon = fillData.size();
                            UnSendMsgSavedUtil.cleanWMUnSendMsg(mContext,
                                    mChatGroupID);
                            mChatMsgAdapter.updateFillData(fillData);
                            specifiedMsgFocus(currMsgPositon);
                        }
                        refreshComplete();
                        isCompletedLoad = true;

                        if (fillData.isEmpty()) {
                            notData();
                        } else {
                            mChatMsgListView.removeHeaderView(mNotDataTextView);
                        }
                        
                    } else {
                        refreshComplete();
                        Toast.makeText(mContext, "数据获取失败", Toast.LENGTH_SHORT)
                                .show();
                    }
                } else {

                    refreshComplete();
                    Toast.makeText(
                            WMChatActivity.this,
                            WMChatActivity.this
                                    .getResources()
                                    .getString(
                                            R.string.kcool_custlist_load_error),
                            Toast.LENGTH_LONG).show();
                }
                // Runs on success and failure alike, so a failed push-triggered load still frees
                // the receive gate and consumes one pending count.
                if (isReceivedMsg) {
                    isCompletedReceive = 2;
                    isReceivedMsg = false;

                    isReceiveCount--;
                }
            }
                break;
            default: {

            }
                break;
            }

            if (mLoadingDialog != null) {
                mLoadingDialog.hide();
            }
        }
    };

    /**
     * Text of the last message sent, or the file name for an image; returned to the caller in
     * finish.
     */
    private String lastMsg;

    /**
     * Handles three actions while the activity is not finishing. A new-message push starts an
     * incremental load unless one is running. In that case it retries after 1.5 seconds through a
     * self-sent broadcast. A refresh push reloads the latest page, and the clear action hides the
     * keyboard.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (!isFinishing()) {
                if ("MESSAGE_RECEIVED_ACTION".equals(intent
                        .getAction()) && mChatMsgAdapter != null) {
                    if (intent.getBooleanExtra("self", false))
                        Logger.e("#####################findIMGroupMessages递归推送的数据");
                    // Counted before the gate check, so a push that arrives during a load is
                    // remembered and replayed by checkNoExcuteReceive.
                    isReceiveCount++;
                    boolean tag = false; // 默认为false

                    // States 0 (never run) and 2 (finished) allow a load; state 1 means a
                    // push-triggered load is still in flight.
                    if (isCompletedReceive == 0) {
                        tag = true;
                    } else if (isCompletedReceive == 2)
                        tag = true;
                    else {
                        // 上次加载未完成，延时后重新检查
                        tag = false;

                        mHandler.postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                checkNoExcuteReceive();
                            }
                        }, 1500);
                    }

                    if (tag) {

                        // Marked as running before the request starts so that a second push
                        // arriving meanwhile is deferred.
                        isCompletedReceive = 1;
                        isReceivedMsg = true;

                        MsgInfo msgInfo = null;
                        if (mChatMsgAdapter != null) {
                            msgInfo = mChatMsgAdapter.getLastSuccessMsg();
                        }
                        // Asks only for messages after the last one the server has confirmed; with
                        // none confirmed, it loads without an anchor or flag.
                        if (msgInfo != null) {
                            loadData(msgInfo.mMsgID, msgInfo.mMsgTime, "N");
                        } else {
                            loadData("", "", "");
                        }
                    }
                }

                if ("REFRESH_RECEIVED_ACTION".equals(intent
                        .getAction()) && mChatMsgAdapter != null) { // 推送消息通知更新操作更新
                    loadData("", "", "O");
                }

                if (intent.getAction().equals(CLEAR_FOUNS) && isKeyboradShow()) {
                    inputMethodManager.hideSoftInputFromWindow(
                            mMsgEditText.getWindowToken(), 0);
                    mMsgEditText.clearFocus();
                }
            }

        }

    };

    @Override
    protected void onPause() {
        super.onPause();

    }

    /**
     * Resend callback from the adapter: the failed entry's mBackupMediaUrl holds its create time,
     * so it must parse as a long or Long.parseLong throws. If images are still queued the queue is
     * resumed; otherwise the text is sent again and recorded as ONSEND under the new request's
     * create time.
     */
    @Override
    public void onClick(MsgInfo msgInfo) {
        // 删除对应的未发送成功的消息缓存信息
        UnSendMsgSavedUtil.removeWMUnSendMsg(mContext, mChatGroupID,
                Long.parseLong(msgInfo.mBackupMediaUrl));

        if (mImageFiles != null && mImageFiles.size() > 0)
            uploadAttachment();
        else {
            ReqSaveIMGroupMessageExpaEvent req = new ReqSaveIMGroupMessageExpaEvent(
                    mChatGroupID, msgInfo.mMsgContent, "N", "");
            new HttpThread(mHandler, req, mContext).start();

            UnSendMsgSavedUtil.addWMUnSendMsg(mContext, mChatGroupID,
                    req.getCreateTime(), msgInfo.mMsgContent, "",
                    MsgState.ONSEND);

        }

        mChatMsgAdapter.notifyDataSetChanged();
    }

    /**
     * Dispatches the back, send and image buttons. Both send paths refuse with a toast while a
     * text send or an image batch is unfinished.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        case R.id.kcool_title_back:
            finish();
            break;
        case R.id.kcool_vmchat_btn_send: {
            String message = mMsgEditText.getText().toString();

            // Empty input is ignored without any message.
            if (!TextUtils.isEmpty(message)) {

                if (isCompletedSend && isFileCompleted) {

                    // Closed here and reopened by the save response, so a second tap before the
                    // reply only shows the toast.
                    isCompletedSend = false;
                    sendAndSaveOfflineChatMsg(message, "N", "",
                            System.currentTimeMillis());

                    mMsgEditText.setText("");
                    // One more entry is expected at the end of the list, so the focus target moves
                    // along with it.
                    currMsgPositon++;
                    mChatMsgAdapter.notifyDataSetChanged();
                } else
                    Toast.makeText(mContext, "消息发送中，请稍后",
                            Toast.LENGTH_SHORT).show();
            }
        }
            break;
        case R.id.kcool_vmchat_btn_file_select: {
            if (isCompletedSend && isFileCompleted) {
                if (isKeyboradShow()) {
                    inputMethodManager.hideSoftInputFromWindow(
                            view.getWindowToken(), 0);
                    mMsgEditText.clearFocus();
                }
                // The queue is reset and the file gate closed before the picker opens;
                // onActivityResult reopens the gate if nothing usable comes back.
                mImageFiles.clear();
                isFileCompleted = false;
                Intent intent = new Intent(this, CMImgsSelectActivity.class);
                intent.putExtra("com.welmerex.kcool.photouuid", "");
                intent.putExtra("type", 1);
                startActivityForResult(intent, REQUEST_CODE);
               
            } else
                Toast.makeText(mContext, "消息发送中，请稍后", Toast.LENGTH_SHORT).show();
        }
            break;
        default:
            break;
        }
    }

    /**
     * A touch on the list while the keyboard is up closes it. The footer listener is detached
     * first and reattached two seconds later, so the layout change does not trigger a pull-up
     * load. Returning false lets the list still handle the touch.
     */
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        if (isKeyboradShow()) {
            // 键盘显示是关闭刷新
            mChatMsgListView.setOnFooterRefreshListener(null);
            inputMethodManager.hideSoftInputFromWindow(
                    checkView.getWindowToken(), 0);
            mMsgEditText.clearFocus();
            footerRefresh();
        }
        return false;
    }

    /**
     * Unregisters itself on the first layout pass, using the older method name below API 16, so
     * this runs once. If the keyboard is already up then, it selects the last message.
     */
    @Override
    public void onGlobalLayout() {
        if (checkView != null) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                checkView.getViewTreeObserver()
                        .removeGlobalOnLayoutListener(this);
            } else {
                checkView.getViewTreeObserver().removeOnGlobalLayoutListener(
                        this);
            }
            if (isKeyboradShow() && mChatMsgAdapter != null
                    && mChatMsgListView != null
                    && mChatMsgListView.getSelectedItemPosition() != (mChatMsgAdapter
                            .getCount() - 1))
                specifiedMsgFocus(mChatMsgAdapter.getCount() - 1);
        }
    }

    /**
     * 聚焦固定某条消息，有待上传图片时延时100ms调用定位
     * 
     * @param position
     */
    private void specifiedMsgFocus(final int position) {
        // With images queued, focusing waits 100 ms; otherwise it is posted with no delay and runs
        // after the current handler work. Negative positions are ignored. The footer listener is
        // detached while the selection moves, and once the first load is done the list is shown
        // and the dialog hidden. footerRefresh then reattaches the listener.
        int delay_time = 0;

        if (mImageFiles != null && mImageFiles.size() > 0) {
            delay_time = 100;
        }

        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mChatMsgListView != null && position >= 0) {
                    mChatMsgListView.setOnFooterRefreshListener(null);

                    mChatMsgListView
                            .setSelection(position
                                    - DEFAULT_SPECIFIED_MSG_POSITION);

                    if (isCompletedLoad) {
                        if (mLoadingDialog != null)
                            mLoadingDialog.hide();
                        mChatMsgListView.setVisibility(View.VISIBLE);
                    }
                    // 聚焦操作完毕，开启FooterRefresh刷新功能
                    footerRefresh();
                }
            }
        }, delay_time);

    }

    /**
     * 聚焦操作完毕，延时2秒开启FooterRefresh刷新功能
     */
    private void footerRefresh() {
        // Reattaches the footer listener two seconds later; every caller detaches it first, so
        // quick scrolls after focusing cannot start a pull-up load.
        mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                mChatMsgListView.setOnFooterRefreshListener(WMChatActivity.this);
            }
        }, 2000);
    }

    /**
     * Treats a gap of more than 450 pixels between the window root and the content view as an open
     * keyboard. For example, a root of 1920 and content of 1100 gives 820, which counts as shown.
     */
    private boolean isKeyboradShow() {
        int heightDiff = checkView.getRootView().getHeight()
                - checkView.getHeight();
        boolean isKeyboardShown = heightDiff > 450;
    
        return isKeyboardShown;
    }

    /**
     * For text, the message is stored as ONSEND before the request, keyed by currTime, so the
     * resend path and the response can find it. For media, the caller stores the record with the
     * file path instead. A null isMedia matches neither branch and leaves lastMsg unchanged. In
     * every case the save request is sent with the same currTime.
     */
    private void sendAndSaveOfflineChatMsg(String chatMsg, String isMedia,
            String mediaUrl, long currTime) {
        if (isMedia != null && !isMedia.equals("Y")) {

            UnSendMsgSavedUtil.addWMUnSendMsg(mContext, mChatGroupID,
                    currTime, chatMsg, "", MsgState.ONSEND);
            // 没有附件的
            lastMsg = chatMsg;
        } else if (isMedia != null && isMedia.equals("Y")) {
            lastMsg = mediaUrl;
        }
        ReqSaveIMGroupMessageExpaEvent req = new ReqSaveIMGroupMessageExpaEvent(
                mChatGroupID, chatMsg, isMedia, mediaUrl, currTime);
        HttpThread httpThread = new HttpThread(mHandler, req, mContext);
        httpThread.start();
    }

    /**
     * Pull-up refresh: flags the reply for the cleanup branch in the handler and asks for messages
     * after the last confirmed one, or for an unanchored page when none is confirmed.
     */
    @Override
    public void OnFooterRefresh() {
        isFooterRefresh = true;

        isFooterRefresh = true;
          
            if (mChatMsgAdapter != null) {
                MsgInfo msgInfo = mChatMsgAdapter.getLastSuccessMsg();
                if (msgInfo != null) {
                    loadData(msgInfo.mMsgID, msgInfo.mMsgTime, "N");
                } else {
                    loadData("", "", "");
                }
            }

    }

    /**
     * Pull-down refresh: anchors on the first message in the list and asks for the page before it
     * with "O". The handler then prepends that page because isHeaderRefresh is set. With an empty
     * list there is no anchor, so isNewMsg makes the reply replace the list and be cached.
     */
    @Override
    public void OnHeaderRefresh() 
    {
        isHeaderRefresh = true;
        
        currMsgPositon = mChatMsgListView.getSelectedItemPosition();
        
        List<MsgInfo> mMsgInfoList = mChatMsgAdapter.getFillData();
        String msgId = "";
        String msgTime="";
        if(mMsgInfoList != null && mMsgInfoList.size()!=0){
        	MsgInfo info = mMsgInfoList.get(0);
        	if(info!= null){
        		msgId = info.mMsgID;
        		msgTime = info.mMsgTime;
        	}
        }else{
        	isNewMsg = true;
        }
        
        loadData(msgId, msgTime, "O");
    }

    /**
     * Replays a deferred push as a broadcast marked self, so the receiver runs its gate check
     * again; nothing is sent when no push is pending.
     */
    private void checkNoExcuteReceive() {
        if (isReceiveCount > 0) {
            Intent i = new Intent("MESSAGE_RECEIVED_ACTION");
            i.putExtra("self", true);
            mContext.sendBroadcast(i);

        }
    }

    /**
     * Handles the image picker and the members screen. A single picked file is decoded and queued,
     * while an empty path means a multi-select and takes the list CMImgsChoiceActivity holds.
     * Every path that yields nothing, or a cancel, reopens the file gate.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (RESULT_OK == resultCode
                && REQUEST_CODE == requestCode) {// 图片选择
            if (data != null) {
                int whichButtom = data.getIntExtra(
                        "com.welmerex.kcool.resultcode", 0);
                if (whichButtom != 0) {
                    String filePath = data
                            .getStringExtra("com.welmerex.kcool.resultfilepath");
                    if (filePath != null && !filePath.equals("")) {
                        Bitmap photo = ActivityUtil.getBitmap(filePath);

                        if (photo != null) {
                            HashMap<String, Bitmap> map = new HashMap<String, Bitmap>();
                            map.put(filePath, photo);
                            mImageFiles.add(map);
                        }
                    } else {
                        // 多选的图片
                        setmImageFiles(CMImgsChoiceActivity.getmImageFiles());
                    }

                    if (mImageFiles == null || mImageFiles.size() < 1)
                        isFileCompleted = true;

                    // Starts the queue with its first image; if the queue is empty the call
                    // returns at once.
                    uploadAttachment();
                } else
                    isFileCompleted = true;

            } else
                isFileCompleted = true;

        } else if (RESULT_CANCELED == resultCode
                && REQUEST_CODE == requestCode) {
            isFileCompleted = true;
        }else if(resultCode == RESULT_OK && 1000 == requestCode){
            if(data!=null&&data.getBooleanExtra("isexit", false)){
                WMChatActivity.this.finish();
            }
        }
    }

    /**
     * 添加Bitmap文件列表
     */
    public void setmImageFiles(List<HashMap<String, Bitmap>> files) {
        // Appends rather than replaces, so pictures already queued stay ahead of the new ones.
        mImageFiles.addAll(files);
    }

    /**
     * 上传附件
     */
    private void uploadAttachment() {

        // Sends only the head of the queue; the next entry is sent from the save response.
        // currMsgPositon grows by one per image so focus follows the new entry.
        if (mImageFiles != null && mImageFiles.size() > 0) {

            currMsgPositon++;

            Set<String> set = mImageFiles.get(0).keySet();

            for (String s : set) {
                uploadAttachment(s);
            }
        } else {
            return;
        }
    }

    /**
     * 上传附件
     */
    private void uploadAttachment(String filePath) {

        // Compresses the file and Base64-encodes it, or sends an empty string if compression
        // returns null. It then sends it as a media message named after the file and records it as
        // ONSEND with its path under the same timestamp. A missing file or no network drops the
        // whole queue and reopens the file gate.
        File upload = new File(filePath);
        long currTime = System.currentTimeMillis();
        if (upload != null && upload.exists()) {
            String fileBase64 = "";
            byte[] convert = ActivityUtil.compressBitmapFile(filePath);
            if (convert != null)
                fileBase64 = Base64.encodeToString(convert, Base64.DEFAULT);

            if (ActivityUtil.isNetworkAvailable(this)) {
                sendAndSaveOfflineChatMsg(fileBase64, "Y", upload.getName(),
                        currTime);
                UnSendMsgSavedUtil.addWMUnSendMsg(mContext, mChatGroupID,
                        currTime, "", filePath, MsgState.ONSEND);
                mChatMsgAdapter.notifyDataSetChanged();

                specifiedMsgFocus(currMsgPositon);
            } else {
                Toast.makeText(getApplicationContext(), "网络异常，请检查网络",
                        Toast.LENGTH_LONG).show();
                mImageFiles.clear();
                isFileCompleted = true;
            }

        } else {
            mImageFiles.clear();
            isFileCompleted = true;
        }
    }

    /**
     * Every exit path returns the zone id, last sent text or file name, and group id with
     * RESULT_OK, including the back key, which is routed here.
     */
    @Override
    public void finish() {

        Intent intent = new Intent();
        intent.putExtra("zoneid", zoneid);
        intent.putExtra("content", lastMsg);
        intent.putExtra("groupid", mChatGroupID);
        setResult(RESULT_OK, intent);
        super.finish();
    }

    /**
     * Called from onDestroy; the receiver was registered in onCreate, so the two calls pair up
     * once per instance.
     */
    public void unRegister() {
        if (mReceiver != null) {
            unregisterReceiver(mReceiver);
        }
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        unRegister();
    }

    /**
     * Ends both the pull-down and pull-up indicators, whichever one started the load.
     */
    public void refreshComplete() {

        mChatMsgListView.onHeaderRefreshComplete();
        mChatMsgListView.onFooterRefreshComplete();
    }

    /**
     * Inspection type from the intent, passed on unchanged to MyRectifyActivity.
     */
    private String mXjlxl;

    /**
     * Shows the pending-item count built as HTML from ASSIGNCOUNT after each successful fetch.
     */
    private TextView tips;

    /**
     * Tip bar shown only when isShowNoDeal was passed; tapping it opens MyRectifyActivity.
     */
    private RelativeLayout noDealTips;

    /**
     * Zone id from the intent; forwarded to MyRectifyActivity and returned in finish.
     */
    private String zoneid;

    /**
     * Pending-item count from the last fetch, kept as a string and set to "0" when empty.
     */
    private String ASSIGNCOUNT;

    private TextView mNotDataTextView;

    private void notData() {
    }
}
