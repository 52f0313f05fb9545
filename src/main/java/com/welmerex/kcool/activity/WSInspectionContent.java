/*
 * Shows the detail of one discussion, task or file, chosen by the intent's type extra, with a
 * reply list below it. The header is drawn at once from a cached server response, then reloaded
 * over HTTP. Requests run on HttpThread and report back to mHandler, which routes each result by
 * msg.what: header rendering, task deletion, score or pass-rate saves, and comment submission.
 * Submitting a problem description or a reply is a chain: save the comment, upload its images one
 * response at a time, then add a local row to the reply adapter without reloading. The popups
 * share mPopupWindow, mCurrentComType and tempHashMaps, and a broadcast receiver reloads the
 * header or removes picked images.
 */
package com.welmerex.kcool.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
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
import com.welmerex.kcool.view.ReplyListInspectionAdapter;
import com.welmerex.kcool.view.wheel.widget.HglOrdinaryPopupwindow;
import com.welmerex.kcool.view.wheel.widget.KcoolSendMsgDialog;
import com.welmerex.kcool.view.wheel.widget.ScorePopupwindow;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class WSInspectionContent extends MyBaseActivity2
{

    /**
     * Kept as a Context so that listeners and the inner header class can hand the activity to
     * toasts, preferences, dialogs and HttpThread without qualifying WSInspectionContent.this.
     */
    private Context                                mContext              = this;

    private String                                 mID;

    private String                                 mDisID;

    private String                                 mDisName;

    /**
     * Read from the intent with a default of 1. In initDate and initCacheDate, 1 loads a
     * discussion, 2 a task and 3 a file. Type 2 also picks the inspection header layout, and with
     * mLimit "Y" it enables the create-subtask button in initTitle.
     */
    private int                                    mType;

    /**
     * The task header compares this with "Y" ignoring case to show its edit and delete buttons.
     * initTitle compares it case-sensitively.
     */
    private String                                 mLimit;

    /**
     * Only "N", in any case, disables both reply buttons. Only "Y" shows the score and description
     * actions after layout. Any other value enables replies but hides the description action.
     */
    private String                                 XJAUTH;

    /**
     * Used only to decide isShowScore.
     */
    private String                                 mGrande;

    /**
     * Copied into the task info handed to the send dialog and into every locally added comment
     * row.
     */
    private String                                 mISADMIN;

    private String                                 mSHOPID;

    private LinearLayout                           mInspectionMainLayout;

    private ScorePopupwindow                       mScorePopupwindow;

    /**
     * Holds whichever popup was opened last: score, send-message or pass-rate. The handler tests
     * its runtime type to decide whether a comment response completes a score or a problem
     * description. dismissDialogAll uses it to pick which popup's loading dialog to close.
     */
    private Object                                 mPopupWindow;

    private CTRefreshListView                      mListView;

    private View                                   mHeaderView;

    /**
     * Owns the list header's views and loads the detail. It must be built after mHeaderView is
     * inflated, because its constructor looks up every view in that layout.
     */
    private HeaderHloder                           mHeaderHloder;

    private ReplyListInspectionAdapter             mReplyListAdapter;

    private KcoolSendMsgDialog                     mKcoolSendMsgPopupwindow;

    /**
     * Given to both the score popup and the send-message dialog. Opening either one hides the two
     * action buttons, and closing it restores them.
     */
    private PopupWindowShowOrDisCall               mPopupWindowCall      = new PopupWindowShowOrDisCall();

    private AlertDialog                            mLoadingDialog;

    /**
     * The same list is handed to the send dialog through setTempHashMaps, so images picked there
     * are visible here. Map keys are local file paths. After a successful send, addImageMemory
     * turns them into local rows and the list is cleared.
     */
    private List<HashMap<String, Bitmap>>          tempHashMaps          = new ArrayList<HashMap<String, Bitmap>>();

    /**
     * Set by showSendMsgPopWindow to the dialog's command string. proDescriptionSendSucc reads it
     * once to decide how the new row is added, then resets it to an empty string.
     */
    private String                                 mCurrentComType;

    private String                                 mSubTaskNum;

    private String                                 commentid;

    private String                                 taskID;

    /**
     * Comment id from the latest RspPostCommentEvent. addDataMemory copies it into the locally
     * added row and then resets it to empty.
     */
    private String                                 mCommentID            = "";

    /**
     * A pinned copy of the header's reply bar, in the activity layout outside the list. The scroll
     * listener shows it only when the header's own bar has scrolled above it.
     */
    private RelativeLayout                         mCommentLayout;

    private Button                                 mCommentButton;

    private TextView                               mCommentTitle;

    /**
     * Forwarded to the scan screen together with the shop id.
     */
    private String                                 mGroupID;

    // 记录保存在本地的附件对应的服务器端id,再提交的时候需要
    private HashMap<String, String>                mFileIds              = new HashMap<String, String>();

    // 巡检类型
    private String                                 mXjlx                 = "";

    /**
     * True when the HASRATECHECK extra is non-empty and not "N". In that case the score button
     * opens the pass-rate popup, and locally added rows show pass-rate figures instead of the
     * typed text.
     */
    private boolean                                isHgl;

    /**
     * False only when GRANDE is empty and SUBTASKNUM is empty or "0". For example, GRANDE "" with
     * SUBTASKNUM "3" gives true. It controls the header's summary block and the score button.
     */
    private boolean                                isShowScore;

    /**
     * Registered in onCreate for three actions and unregistered in finish. The field is set to
     * null there, so onDestroy does not unregister it a second time.
     */
    private BroadcastReceiver                      mBroadcastReceiver    = new BroadcastReceiver()
                                                                         {

                                                                             @Override
                                                                             public void onReceive(Context context, Intent intent)
                                                                             {
                                                                                 String action = intent.getAction();
                                                                                 if ("BROASTCAST_REFRESH_DISCUSSLIST".equalsIgnoreCase(action))
                                                                                 {
                                                                                     // A list-refresh broadcast reloads the header
                                                                                     // silently. The reply list is refreshed when the
                                                                                     // handler receives the detail response.
                                                                                     mHeaderHloder.initDate(false);
                                                                                 }

                                                                                 if ("GALLERY_RECEIVED_ACTION".equals(intent.getAction()) && intent != null)
                                                                                 {
                                                                                     // 点击移除图片
                                                                                     int position = intent.getIntExtra("position", 0);

                                                                                     // The gallery's remove action carries the image
                                                                                     // index in "position", defaulting to 0. It only
                                                                                     // changes the send dialog while that dialog is on
                                                                                     // screen.
                                                                                     if (mKcoolSendMsgPopupwindow != null && mKcoolSendMsgPopupwindow.isShowing())
                                                                                     {
                                                                                         mKcoolSendMsgPopupwindow.removeImage(position);
                                                                                         mKcoolSendMsgPopupwindow.requestInput();
                                                                                     }
                                                                                 }
                                                                                 if ("MESSAGE_RECEIVED_ACTION_6_R".equals(intent.getAction()))
                                                                                 {
                                                                                     // A pushed notification for this screen triggers the
                                                                                     // same silent header reload as the refresh
                                                                                     // broadcast.
                                                                                     System.out.println("[Cooperation_MSG] 接收到推送下来的通知: "
                                                                                             + intent.getAction());
                                                                                     if (intent != null)
                                                                                     {
                                                                                         mHeaderHloder.initDate(false);
                                                                                     }
                                                                                 }

                                                                             }

                                                                         };

    private TextView                               mDetailScoreTv;

    private TextView                               mDetailDescriptionTv;

    /**
     * Stays true until the first detail response or cache hit attaches the reply adapter. The
     * scroll listener ignores scrolling while it is true.
     */
    private boolean                                isDetailHide          = true;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // The layout must be set before initListView looks up its views by id.
        super.setContentView(R.layout.kcool_layout_view_inspection_detail);
        Intent data = getIntent();
        if (data != null)
        {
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
            mXjlx = data.getStringExtra("INSPECTION_TYPE");
            String HASRATECHECK = data.getStringExtra("HASRATECHECK");
            // For example, "Y" gives true, while "n", an empty string or a missing extra gives
            // false.
            if (!TextUtils.isEmpty(HASRATECHECK) && !HASRATECHECK.equalsIgnoreCase("N"))
            {
                isHgl = true;
            } else
            {
                isHgl = false;
            }
        }
        // Computed before initListView, because the HeaderHloder constructor reads it to show or
        // hide the summary block.
        if (TextUtils.isEmpty(mGrande) && (TextUtils.isEmpty(mSubTaskNum) || mSubTaskNum.equals("0")))
        {
            isShowScore = false;
        } else
        {
            isShowScore = true;
        }
        // Title first, then the list and header, which start the first load. The receiver is
        // registered last, once mHeaderHloder exists for its callbacks to use.
        initTitle();
        initListView();
        registerBoradcastReceiver();

    }

    @Override
    public void finish()
    {
        // Unregistering here and clearing the field leaves nothing for onDestroy to unregister
        // when the screen closes through finish.
        if (mBroadcastReceiver != null)
        {
            unregisterReceiver(mBroadcastReceiver);
            mBroadcastReceiver = null;
        }
        super.finish();
    }

    private void initTitle()
    {
        setIsbtFunVisibility(View.GONE);
        setLeftBtnText(mDisName);
        // Only a task (type 2) with mLimit "Y" gets a create-subtask button. It opens the task
        // editor with this item as the parent.
        if (WSInspectionContent.this.mType == 2 && "Y".equals(mLimit))
        {

            setImageViewSrc(R.drawable.kcool_groupchat_add);
            setIsIvFunVisibility(View.VISIBLE);
            setIvFunClick(new View.OnClickListener()
            {

                @Override
                public void onClick(View v)
                {

                    Intent intent = new Intent(WSInspectionContent.this, WSTaskCreateActivity.class);
                    intent.putExtra("discussid", mDisID);
                    intent.putExtra("parentid", mID);
                    startActivity(intent);

                }
            });
        } else
        {
            setIsIvFunVisibility(View.INVISIBLE);
        }
        // Runs after the branch above whatever it chose. The function button therefore ends up
        // visible with the scan icon and scan handler, unless the shop check below hides it.
        setIsIvFunVisibility(View.VISIBLE);

        setImageViewSrc(R.drawable.richscan);
        setIvFunClick(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(WSInspectionContent.this, WSQrCodeScanActivity.class);
                intent.putExtra("SHOPID", mSHOPID);
                intent.putExtra("data_tag_group_id", mGroupID);
                // The result returns to onActivityResult. There, a CHECK extra of CHECK_TAG with
                // result code 200 is rebroadcast and this screen closes.
                startActivityForResult(intent, 0);

            }
        });
        // A literal "null" string counts as a missing shop id, so scanning is offered only when a
        // real shop id was passed in.
        if (TextUtils.isEmpty(mSHOPID) || mSHOPID.equals("null"))
        {
            setIsIvFunVisibility(View.INVISIBLE);
        }

    }

    private void registerBoradcastReceiver()
    {
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction("BROASTCAST_REFRESH_DISCUSSLIST");
        myIntentFilter.addAction("GALLERY_RECEIVED_ACTION");
        myIntentFilter.addAction("MESSAGE_RECEIVED_ACTION_6_R");

        // 注册广播
        registerReceiver(mBroadcastReceiver, myIntentFilter);
    }

    /**
     * Opens the send dialog in reply mode. The reply targets this item's id, with the given
     * comment as its parent. Once saved, addComDataMemory inserts it under the adapter's praise
     * position.
     */
    public void commenton(View view, String commendId)
    {

        showSendMsgPopWindow(mInspectionMainLayout, null, "saveCommentReply", mID, commendId);
    }

    private boolean commentoff()
    {
        // Always returns false. The list's touch listener therefore never consumes events, and
        // dispatchKeyEvent never swallows the back key.
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {

        super.onActivityResult(requestCode, resultCode, data);
        // Routing order matters. While the send dialog is showing, every result is treated as an
        // image pick for it. Otherwise, result code 171 with a "result" extra of 171 reloads the
        // header. Any other result that carries data is checked for the scan tag.
        if (mKcoolSendMsgPopupwindow != null && mKcoolSendMsgPopupwindow.isShowing())
        {

            mKcoolSendMsgPopupwindow.onImageResult(requestCode, resultCode, data); // 回调接收图片

        } else if (resultCode == 171)
        {
            int ret = data.getIntExtra("result", 0);
            if (ret == 171)
            {
                mHeaderHloder.initDate(false);
            }
        } else if (data != null)
        {
            String check = data.getStringExtra("CHECK");
            if (check != null && check.equals("CHECK_TAG"))
            {
                if (resultCode == 200)
                {
                    // A successful scan is passed on as a CHECK_TAG broadcast with CHECK set to
                    // 200 before this screen closes.
                    Intent intent = new Intent("CHECK_TAG");
                    intent.putExtra("CHECK", 200);
                    sendBroadcast(intent);
                    finish();
                }
            }
        }
    }

    private void initListView()
    {
        mInspectionMainLayout = (LinearLayout) findViewById(R.id.kcool_inspection_main);

        mDetailScoreTv = (TextView) findViewById(R.id.inspection_detail_score);
        mDetailDescriptionTv = (TextView) findViewById(R.id.inspection_detail_description);
        // A null or empty inspection type becomes "", so the equals check below never meets null.
        // Type "3" labels the action as result entry; every other type labels it as problem
        // description.
        if (TextUtils.isEmpty(mXjlx))
        {
            mXjlx = "";
        }
        if (mXjlx.equals("3"))
        {
            mDetailDescriptionTv.setText("录入结果");
        } else
        {
            mDetailDescriptionTv.setText("问题描述");
        }
        mCommentLayout = (RelativeLayout) findViewById(R.id.commentlayout);
        mCommentTitle = (TextView) findViewById(R.id.commenttitle);
        mCommentButton = (Button) findViewById(R.id.commentbutton);

        // Type 2 gets the inspection header layout, and every other type gets the discussion
        // header. Both layouts must contain the ids that HeaderHloder looks up.
        if (mType == 2)
        {
            mHeaderView = View.inflate(mContext, R.layout.kcool_layout_view_inspicton_header, null);
        } else
        {
            mHeaderView = View.inflate(mContext, R.layout.kcool_layout_view_discuessdetail_header, null);
        }
        mListView = (CTRefreshListView) findViewById(R.id.listview);

        // The adapter receives the same id, type, pass-rate flag and inspection type as the
        // header. The task renderer may later switch mXjlx to "2" and push it to the adapter
        // again.
        mReplyListAdapter = new ReplyListInspectionAdapter(mContext, mListView, mID, mType);
        mReplyListAdapter.setHgl(isHgl);
        mReplyListAdapter.setZoneID(mDisID);
        mReplyListAdapter.setTaskID(mID);
        mReplyListAdapter.setmXjlx(mXjlx);
        mHeaderHloder = new HeaderHloder();
        mListView.addHeaderView(mHeaderView);
        // initCacheDate draws any cached detail and returns true when a cache entry existed. In
        // that case the network reload runs without a loading dialog; with no cache, one is shown.
        // Both paths fetch fresh data.
        mHeaderHloder.initDate(!mHeaderHloder.initCacheDate());
        mListView.setOnTouchListener(new View.OnTouchListener()
        {

            @Override
            public boolean onTouch(View view, MotionEvent event)
            {
                return commentoff();
            }
        });
        // Pull-down reloads the header detail. The reply list refreshes when that response reaches
        // initReplyList.
        mListView.setOnHeaderRefreshListener(new CTRefreshListView.OnHeaderRefreshListener()
        {

            @Override
            public void OnHeaderRefresh()
            {
                mHeaderHloder.initDate(false);
            }
        });
        // Pull-up asks the adapter for the next page of replies.
        mListView.setOnFooterRefreshListener(new CTRefreshListView.OnFooterRefreshListener()
        {

            @Override
            public void OnFooterRefresh()
            {
                mReplyListAdapter.getMoreReply();

            }
        });
        mListView.setOnScrollListener(new AbsListView.OnScrollListener()
        {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState)
            {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
            {
                // Until the reply list is attached, the header has no replies under it, so the bar
                // position check is skipped.
                if (!isDetailHide)
                {
                    int[] location_d = new int[2];// 控件在屏幕上的坐标,location[1]为y坐标
                    int[] location_s = new int[2];

                    // 获取底部回复按钮位置
                    mHeaderHloder.commentLayout.getLocationOnScreen(location_d);
                    // 获取顶部布局位置
                    mCommentLayout.getLocationOnScreen(location_s);

                    // These are screen y values. For example, a header bar at 120 against a pinned
                    // bar at 200 has scrolled out of view, so the pinned copy is shown. Otherwise
                    // it is hidden, so only one reply bar is ever visible.
                    if (location_d[1] < location_s[1])
                    {
                        mCommentLayout.setVisibility(View.VISIBLE);
                    } else
                    {
                        mCommentLayout.setVisibility(View.GONE);
                    }
                }

            }
        });
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event)
    {
        // commentoff always returns false here, so the back key always reaches the default
        // handling.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && commentoff())
        {
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    private void initReplyList()
    {
        // The first call attaches the adapter and shows its cached replies. Later calls only
        // restart the refresh, so a reload from any detail response never reattaches the adapter.
        if (isDetailHide)
        {
            mListView.setAdapter(mReplyListAdapter);
            mReplyListAdapter.initLocalCacheDate();
            isDetailHide = false;
        }
        mReplyListAdapter.startRefresh();
    }

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler()
                             {
                                 @Override
                                 public void handleMessage(android.os.Message msg)
                                 {
                                     super.handleMessage(msg);

                                     // A response that arrives after the activity started
                                     // finishing is dropped, so no dialog or view of a closing
                                     // window is touched.
                                     if (ActivityUtil.isActivityFinishing(WSInspectionContent.this))
                                     {
                                         return;
                                     }
                                     // Every response first closes the activity's loading dialog
                                     // and the active popup's loading dialog, whatever its type.
                                     dismissDialogAll();

                                     switch (msg.what)
                                     {
                                         case ReqKCoolEvent.REQ_GET_TASKDETIAL_EVENT:
                                             if (mLoadingDialog != null)
                                             {
                                                 mLoadingDialog.dismiss();
                                             }
                                             if (msg.obj != null && msg.obj instanceof RspGetTaskDetailEvent)
                                             {
                                                 RspGetTaskDetailEvent rspGetTaskDetailEvent = (RspGetTaskDetailEvent) msg.obj;
                                                 if (rspGetTaskDetailEvent != null && rspGetTaskDetailEvent.isValidResult())
                                                 {
                                                     // For a valid detail, the reply list is attached or
                                                     // refreshed and the header is drawn. The raw
                                                     // response is stored under getCashKey, so the next
                                                     // visit can draw it before the network answers.
                                                     initReplyList();
                                                     mHeaderHloder.initView(rspGetTaskDetailEvent);
                                                     ActivityUtil.setPreference(mContext, ActivityUtil.DISCUSSDETAIL, mHeaderHloder.getCashKey(),
                                                             rspGetTaskDetailEvent.getReturnData());
                                                 } else
                                                 {
                                                     Toast.makeText(mContext, mContext.getResources().getString(R.string.kcool_get_data_error), Toast.LENGTH_SHORT)
                                                             .show();
                                                 }
                                             } else
                                             {
                                                 Toast.makeText(mContext, mContext.getResources().getString(R.string.kcool_get_data_error), Toast.LENGTH_SHORT)
                                                         .show();
                                             }
                                             break;
                                         // File details follow the same flow as task details, but
                                         // failures use the download error text shown for longer.
                                         case ReqKCoolEvent.REQ_GET_FILEDETAIL_EVENT:
                                             if (mLoadingDialog != null)
                                             {
                                                 mLoadingDialog.dismiss();
                                             }
                                             if (msg.obj != null && msg.obj instanceof RspGetFileDetailEvent)
                                             {
                                                 RspGetFileDetailEvent rspGetFileDetailEvent = (RspGetFileDetailEvent) msg.obj;
                                                 if (rspGetFileDetailEvent != null && rspGetFileDetailEvent.isValidResult())
                                                 {
                                                     initReplyList();
                                                     mHeaderHloder.initView(rspGetFileDetailEvent);
                                                     ActivityUtil.setPreference(mContext, ActivityUtil.DISCUSSDETAIL, mHeaderHloder.getCashKey(),
                                                             rspGetFileDetailEvent.getReturnData());
                                                 } else
                                                 {
                                                     Toast.makeText(mContext, mContext.getResources().getString(R.string.kcool_fileview_download_error),
                                                             Toast.LENGTH_LONG).show();
                                                 }
                                             } else
                                             {
                                                 Toast.makeText(mContext, mContext.getResources().getString(R.string.kcool_fileview_download_error), Toast.LENGTH_LONG)
                                                         .show();
                                             }
                                             break;
                                         case ReqKCoolEvent.REQ_findDiscussionWithHtmlById_EVENT:
                                             if (mLoadingDialog != null)
                                             {
                                                 mLoadingDialog.dismiss();
                                             }
                                             if (msg.obj != null && msg.obj instanceof RspGetDisDetailWithHtmlEvent)
                                             {
                                                 RspGetDisDetailWithHtmlEvent rspGetDisDetailWithHtmlEvent = (RspGetDisDetailWithHtmlEvent) msg.obj;

                                                 if (rspGetDisDetailWithHtmlEvent != null && rspGetDisDetailWithHtmlEvent.isValidResult())
                                                 {
                                                     initReplyList();
                                                     mHeaderHloder.initView(rspGetDisDetailWithHtmlEvent);
                                                     ActivityUtil.setPreference(mContext, ActivityUtil.DISCUSSDETAIL, mHeaderHloder.getCashKey(),
                                                             rspGetDisDetailWithHtmlEvent.getReturnData());
                                                 } else
                                                 {
                                                     Toast.makeText(mContext, mContext.getResources().getString(R.string.kcool_get_data_error), Toast.LENGTH_SHORT)
                                                             .show();
                                                 }
                                             } else
                                             {
                                                 Toast.makeText(mContext, mContext.getResources().getString(R.string.kcool_get_data_error), Toast.LENGTH_SHORT)
                                                         .show();
                                             }
                                             break;
                                         // This result comes from the delete confirmation in the
                                         // task header. Success closes the screen, and finish also
                                         // unregisters the receiver. A payload of another type is
                                         // ignored.
                                         case ReqKCoolEvent.REQ_TASKDELETE_EVENT:
                                             if (mLoadingDialog != null)
                                             {
                                                 mLoadingDialog.dismiss();
                                             }

                                             if( msg.obj!= null && msg.obj instanceof RspTaskDeleteEvent)
                                             {
                                                 RspTaskDeleteEvent res = (RspTaskDeleteEvent) msg.obj;
                                                 if( res != null && res.isValidResult() && res.isSuccess()) 
                                                 {
                                                     Toast.makeText(mContext, "操作成功！", Toast.LENGTH_SHORT).show();
                                                     finish();
                                                 } 
                                                 else 
                                                 {
                                                     Toast.makeText(mContext, "操作失败！", Toast.LENGTH_SHORT).show();
                                                 }
                                             }

                                             break;

                                         // Result of the pass-rate popup's save. A missing or
                                         // wrongly typed payload is ignored.
                                         case ReqKCoolEvent.REQ_SAVEXJHGL_EVENT:
                                             if( null == msg.obj || !(msg.obj instanceof RspSaveXjHglEvent))
                                             {
                                                 break;
                                             }
                                             RspSaveXjHglEvent rspSaveXjHglEvent = (RspSaveXjHglEvent) msg.obj;
                                             commentCompleteHgl(rspSaveXjHglEvent);
                                             break;

                                         // There is no break between the cases from here down.
                                         // Each block tests msg.obj with instanceof, so only the
                                         // block matching the payload's type acts. For example, a
                                         // RspUploadFileEvent delivered under
                                         // REQ_SaveCommentReply_EVENT would pass through the first
                                         // two blocks untouched.
                                         case ReqKCoolEvent.REQ_SaveCommentReply_EVENT:
                                             if( msg.obj != null && msg.obj instanceof RspSaveCommentReplyEvent)
                                             {
                                                 RspSaveCommentReplyEvent res = (RspSaveCommentReplyEvent)msg.obj;
                                                 if(res.isValidResult() && res.isSuccess())
                                                 {
                                                     // A saved reply moves on to attachment upload only
                                                     // when the send dialog is the active popup. A failed
                                                     // save shows the publish error dialog instead.
                                                     if(mPopupWindow != null && mPopupWindow instanceof KcoolSendMsgDialog)
                                                     {
                                                         problemCommentReply(res.getCommentId());
                                                     }
                                                 } else
                                                 {
                                                     // 回复失败
                                                     showDiscussErrorDialog(mType);
                                                 }
                                             }
                                             // 继续执行下面的检查
                                         case ReqKCoolEvent.REQ_REPLY_DISCUSION_EVENT:
                                             if (msg.obj != null && msg.obj instanceof RspPostCommentEvent)
                                             {
                                                 RspPostCommentEvent data = (RspPostCommentEvent) msg.obj;
                                                 // Stored so addDataMemory can give the locally added
                                                 // row its server id. The popup type then picks the
                                                 // meaning: a score popup means a score submission,
                                                 // and a send dialog means a problem description.
                                                 mCommentID = data.getCommentId();
                                                 if (mPopupWindow != null && mPopupWindow instanceof ScorePopupwindow)
                                                 {
                                                     commentComplete(msg);
                                                 } else if (mPopupWindow != null && mPopupWindow instanceof KcoolSendMsgDialog)
                                                 {
                                                     problemDescription(msg);
                                                 }
                                             }
                                             // 继续执行下面的检查
                                         case ReqKCoolEvent.REQ_UPLOADATTACHMENT_EVENT:

                                             if (msg.obj != null && msg.obj instanceof RspUploadFileEvent)
                                             {
                                                 RspUploadFileEvent res = (RspUploadFileEvent) msg.obj;
                                                 if (res != null && res.isValidResult() && res.mIsSuccess)
                                                 {
                                                     // Records the server id of each uploaded local path,
                                                     // which addImageMemory later attaches to the preview
                                                     // row. After removeImageList, a positive remaining
                                                     // count starts the next upload through uploadWhile.
                                                     // A count of zero completes the send with an empty
                                                     // comment id.
                                                     mFileIds.put(res.mLocalFilePath, res.mFileID);
                                                     mKcoolSendMsgPopupwindow.removeImageList();
                                                     if (mKcoolSendMsgPopupwindow != null && mKcoolSendMsgPopupwindow.getImageLstSize() > 0)
                                                     {
                                                         mKcoolSendMsgPopupwindow.uploadWhile();
                                                     } else if (mKcoolSendMsgPopupwindow.getImageLstSize() == 0)
                                                     {
                                                         proDescriptionSendSucc("");
                                                     } else
                                                     {
                                                         showFileErrorDialog(commentid, res.mLocalFilePath);
                                                     }
                                                 } else
                                                 {
                                                     // A failed upload shows the publish error dialog.
                                                     // Its cancel button refreshes the reply list through
                                                     // quit.
                                                     showFileErrorDialog(commentid, res.mLocalFilePath);
                                                 }
                                             }

                                             break;
                                         default:
                                             break;
                                     }

                                 }

                             };

    /**
     * The loading dialog is closed and released first, so it does not stay on screen behind the
     * alert. The retry button only closes the alert and sends nothing. Cancel closes it and runs
     * quit.
     */
    private void showDiscussErrorDialog(final int pulishType)
    {
        if (mLoadingDialog != null)
        {
            mLoadingDialog.dismiss();
            mLoadingDialog = null;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(WSInspectionContent.this);
        // 设置对话框内容和标题
        builder.setMessage(R.string.kcool_publish_error_msg);
        builder.setTitle(R.string.kcool_publish_error_title);
        // 添加确定按钮，并监听
        builder.setPositiveButton(getResources().getString(R.string.kcool_publish_error_retry), new DialogInterface.OnClickListener()
        {

            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.dismiss();
            }
        });

        // 添加取消
        builder.setNegativeButton(getResources().getString(R.string.kcool_publish_error_cancel), new DialogInterface.OnClickListener()
        {

            @Override
            public void onClick(DialogInterface dialog, int which)
            {

                dialog.dismiss();
                quit();
            }
        });
        builder.create();
        builder.show();
    }

    private void showFileErrorDialog(final String commentid, String localFilePath)
    {
        // Before showing the same alert as showDiscussErrorDialog, this makes the title image view
        // visible again.
        View bt = findViewById(R.id.kcool_title_image);
        bt.setVisibility(View.VISIBLE);
        if (mLoadingDialog != null)
        {
            mLoadingDialog.dismiss();
            mLoadingDialog = null;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(WSInspectionContent.this);
        // 设置对话框内容和标题
        builder.setMessage(R.string.kcool_publish_error_msg);
        builder.setTitle(R.string.kcool_publish_error_title);
        // 添加确定按钮，并监听
        builder.setPositiveButton(getResources().getString(R.string.kcool_publish_error_retry), new DialogInterface.OnClickListener()
        {

            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.dismiss();
            }
        });

        // 添加取消
        builder.setNegativeButton(getResources().getString(R.string.kcool_publish_error_cancel), new DialogInterface.OnClickListener()
        {

            @Override
            public void onClick(DialogInterface dialog, int which)
            {

                dialog.dismiss();
                quit();
            }
        });
        builder.create();
        builder.show();
    }

    /**
     * Restarts the reply refresh and closes the loading dialog, so the list again shows what the
     * server holds after an abandoned send.
     */
    private void quit()
    {
        mReplyListAdapter.startRefresh();
        if (mLoadingDialog != null)
        {
            mLoadingDialog.dismiss();
        }

        commentoff();
    }

    @Override
    public void onDestroy()
    {
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered. The catch lets onDestroy reach super.onDestroy in that case.
        try
        {
            if (mBroadcastReceiver != null)
            {
                unregisterReceiver(mBroadcastReceiver);
            }
        } catch (Exception e)
        {
            // ignore
        }

        super.onDestroy();

    }

    private void showScorePopWindow(View view, TaskInfo info)
    {
        // The score popup opens only when the task has a maximum grade; otherwise the click does
        // nothing. The same instance is reused and handed the current task each time.
        if (!TextUtils.isEmpty(info.mGrade))
        {
            if (mScorePopupwindow == null)
            {
                mScorePopupwindow = new ScorePopupwindow(this, mHandler);
            }
            mScorePopupwindow.setZoneID(mDisID);
            mScorePopupwindow.setIPopupWindowShowOrDisCall(mPopupWindowCall);
            mScorePopupwindow.setInfo(info);
            mScorePopupwindow.showAtLocation(view, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

            // Recording the popup here is what sends the next comment response to commentComplete.
            mPopupWindow = mScorePopupwindow;
        }
    }

    /**
     * The mID parameter shadows the field. Reply mode passes the field's value with null info.
     * Description mode ("saveXjTaskComment") passes the task with empty ids. The dialog instance
     * is reused across openings.
     */
    private void showSendMsgPopWindow(View view, TaskInfo info, String commant, String mID, String parcommentid)
    {
        if (mKcoolSendMsgPopupwindow == null)
        {
            mKcoolSendMsgPopupwindow = new KcoolSendMsgDialog(this, mHandler, true);
        }
        mKcoolSendMsgPopupwindow.setCurrentComType(commant);
        mKcoolSendMsgPopupwindow.setZoneID(mDisID);
        mKcoolSendMsgPopupwindow.setInfo(info);
        // Only reply mode sets the target item and the parent comment, so a description send
        // carries no parent.
        if (commant.equals("saveCommentReply"))
        {
            mKcoolSendMsgPopupwindow.setMID(mID);
            mKcoolSendMsgPopupwindow.setParcommentid(parcommentid);
        }
        mKcoolSendMsgPopupwindow.setZoneName(mDisName);
        // 有派发流程
        mKcoolSendMsgPopupwindow.setAssignLayout(true);
        mKcoolSendMsgPopupwindow.setIPopupWindowShowOrDisCall(mPopupWindowCall);
        mKcoolSendMsgPopupwindow.setTempHashMaps(tempHashMaps);

        mKcoolSendMsgPopupwindow.setXjlx(mXjlx);

        mKcoolSendMsgPopupwindow.showAtLocation(view, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

        mPopupWindow = mKcoolSendMsgPopupwindow;
        // mCurrentComType is read after the whole save-and-upload chain finishes, to choose
        // between adding a reply row, adding a description row or reloading the header.
        mCurrentComType = commant;

    }

    private HglOrdinaryPopupwindow mHglPopupwindow;

    /**
     * The pass-rate popup is reused across clicks. As mPopupWindow it matches neither the score
     * branch nor the send branch of the handler. Its result arrives separately under
     * REQ_SAVEXJHGL_EVENT.
     */
    private void showHglPopupwindow(View view, TaskInfo info)
    {
        if (mHglPopupwindow == null)
        {
            mHglPopupwindow = new HglOrdinaryPopupwindow(this, mHandler);
        }
        mHglPopupwindow.setInfo(info);
        mHglPopupwindow.showAtLocation(view, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

        mPopupWindow = mHglPopupwindow;
    }

    /**
     * Holds the views of the list header, which is inflated separately and added to the list so it
     * scrolls with the replies. It also loads and draws the detail for each of the three item
     * types, from the network or from the cached response.
     */
    private class HeaderHloder
    {
        private ImageView    face;

        private TextView     name;

        private TextView     date;

        private TextView     title;

        private TextView     content;

        private TextView     taskowner;

        private ImageButton  edit;

        private ImageButton  delete;

        private LinearLayout imageList;

        private LinearLayout fileList;

        private Button       commentButton;

        private RelativeLayout commentLayout;

        private TextView     commentTitle;

        private TextView     mHeadScoreTv;

        private TextView     mHeadMissNumber;

        private LinearLayout mContentLayout;

        private LinearLayout mLayoutAllContentLayout;

        private TextView     mSeeAllContentTv;

        private LinearLayout mLayoutInspectioView;

        private TextView     mScoringCriTv;

        private TextView     mSignificantMsgTv;

        private TextView     mScoringCriTitle;

        private TextView     mSignificantMsgTitle;

        /**
         * The natural height of the content block, measured the first time the header was found
         * taller than the limit. It is reapplied before each later render and by the see-all
         * action to undo the collapse.
         */
        private int          contentHight = 0;

        private TextView     mInspectionContentTitle;

        public HeaderHloder()
        {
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
            // The summary block's visibility is set here from isShowScore. setHglViewState may
            // hide it again in pass-rate mode.
            if (isShowScore)
            {
                mLayoutInspectioView.setVisibility(View.VISIBLE);
            } else
            {
                mLayoutInspectioView.setVisibility(View.GONE);
            }
            mHeadScoreTv = (TextView) mHeaderView.findViewById(R.id.kcool_head_score);
            mHeadMissNumber = (TextView) mHeaderView.findViewById(R.id.kcool_head_missing_number);

            mContentLayout = (LinearLayout) mHeaderView.findViewById(R.id.content_main_layout);

            mScoringCriTv = (TextView) mHeaderView.findViewById(R.id.scoring_criteria_tv);
            mSignificantMsgTv = (TextView) mHeaderView.findViewById(R.id.significant_missing_note);

            mScoringCriTitle = (TextView) mHeaderView.findViewById(R.id.scoring_criteria_title);
            mSignificantMsgTitle = (TextView) mHeaderView.findViewById(R.id.significant_missing_note_title);

            mInspectionContentTitle = (TextView) mHeaderView.findViewById(R.id.inspection_content_title);
        }

        /**
         * Without network, only a toast is shown and nothing is requested. The request kind
         * follows mType, and the response returns through mHandler to the case for that request.
         */
        public void initDate(boolean showLoadingDialog)
        {
            if (!ActivityUtil.isNetworkAvailable(mContext))
            {
                Toast.makeText(mContext, "网络异常，请检查网络", Toast.LENGTH_LONG).show();
            } else
            {
                if (showLoadingDialog)
                {
                    mLoadingDialog = ActivityUtil.ShowDialog(mContext);

                    showLoadingDialog();
                }

                HttpThread httpThread;
                ReqKCoolEvent reqEvt = null;
                switch (mType)
                {
                    case 1:
                        reqEvt = new ReqGetDisDetailWithHtmlEvent(mID);
                        break;
                    case 2:
                        reqEvt = new ReqGetTaskDetailEvent(mDisID, mID);
                        break;
                    case 3:
                        reqEvt = new ReqGetFileDetailEvent(mID);
                        break;
                    default:
                        break;
                }
                httpThread = new HttpThread(mHandler, reqEvt, mContext);
                httpThread.start();

            }
        }

        /**
         * For example, user "u1", discussion "d9", type 2 and item "t5" give "u1_d9_2_t5". Each
         * user and item therefore has its own entry in the DISCUSSDETAIL preferences.
         */
        public String getCashKey()
        {
            StringBuilder key = new StringBuilder();
            key.append(Global.getGlobal(mContext).getUserId());
            key.append("_") // 缓存按用户区分
                    .append(mDisID).append("_").append(mType).append("_").append(mID);
            return key.toString();
        }

        /**
         * Reads the raw response saved by the handler, parses it with the response class that
         * matches mType, draws it and attaches the reply list with its cached replies. ret is set
         * before parsing, so the result depends only on the entry being non-empty.
         */
        public boolean initCacheDate()
        {

            boolean ret = false;
            String xml = ActivityUtil.getPreference(mContext, ActivityUtil.DISCUSSDETAIL, getCashKey(), "");
            Log.d("wangming", "xml=" + xml);
            if (!TextUtils.isEmpty(xml))
            {
                ret = true;
                Log.d("wangming", "mType=" + mType);
                switch (mType)
                {
                    case 1:
                        RspGetDisDetailWithHtmlEvent rsp1 = new RspGetDisDetailWithHtmlEvent();
                        rsp1.parserResponse(xml);
                        if (rsp1 != null)
                        {
                            initView(rsp1);
                        }
                        break;
                    case 2:
                        RspGetTaskDetailEvent rsp2 = new RspGetTaskDetailEvent();
                        rsp2.parserResponse(xml);
                        if (rsp2 != null)
                        {
                            initView(rsp2);
                        }
                        break;
                    case 3:
                        RspGetFileDetailEvent rsp3 = new RspGetFileDetailEvent();
                        rsp3.parserResponse(xml);
                        if (rsp3 != null)
                        {
                            initView(rsp3);
                        }
                        break;
                    default:
                        break;
                }
                initReplyList();
            }
            return ret;
        }

        /**
         * Draws a discussion. Edit rights come from the item's own limit flag rather than from
         * mLimit, and the editor opens in discussion mode with the item attached.
         */
        public void initView(RspGetDisDetailWithHtmlEvent rsp)
        {
            final DisInfo info = rsp.getDisInfo();
            ActivityUtil.setImageByUrl(face, info.mUserFace);
            name.setText(info.mCreatedBy);
            date.setText(info.mCreatedDate);
            if ("Y".equalsIgnoreCase(info.mLimit))
            {
                edit.setVisibility(View.VISIBLE);
                edit.setOnClickListener(new View.OnClickListener()
                {

                    @Override
                    public void onClick(View v)
                    {

                        Intent intent = new Intent(v.getContext(), WSDiscussCreateActivity.class);
                        intent.putExtra("data_tag_discuss_id", mDisID);
                        intent.putExtra("data_tag_discuss_detail", info);
                        intent.putExtra("publish_discuss_type", 1);
                        mContext.startActivity(intent);
                    }
                });
            } else
            {
                edit.setVisibility(View.GONE);
            }
            if (TextUtils.isEmpty(info.mName))
            {
                title.setVisibility(View.GONE);
            } else
            {
                title.setVisibility(View.VISIBLE);
                title.setText("讨论：" + info.mName);
            }
            if (TextUtils.isEmpty(info.mCommentContent))
            {
                mInspectionContentTitle.setVisibility(View.GONE);
                content.setVisibility(View.GONE);
            } else
            {
                mInspectionContentTitle.setVisibility(View.VISIBLE);
                content.setVisibility(View.VISIBLE);
                content.setText(Html.fromHtml(info.mCommentContent));
            }
            ActivityUtil.updateFileList(mContext, rsp.getFileInfo(), imageList, 4);
            ActivityUtil.updateNoImgFileList(rsp.getFileInfo(), fileList, mContext, mHandler, true);
            System.out.println("回复个数----》" + info.mCommmentCount);
            // The header bar and the pinned bar get the same count and handler, so either one
            // opens the reply editor with type 1 and this discussion as holder.
            commentTitle.setText("全部回复(" + info.mCommmentCount + ")");
            commentButton.setOnClickListener(new View.OnClickListener()
            {

                @Override
                public void onClick(View v)
                {
                    ReplyInfo replyInfo = new ReplyInfo(mContext);
                    replyInfo.mZoneID = mDisID;
                    replyInfo.mZoneName = WSActivityNew.mDisName;
                    replyInfo.mType = 1;
                    replyInfo.mHoldID = info.mID;
                    replyInfo.mHolderName = info.mName;
                    Intent intent = new Intent(v.getContext(), WSReplyCreateActivity.class);
                    intent.putExtra("replyinfo", replyInfo);
                    mContext.startActivity(intent);
                }
            });
            mCommentTitle.setText("全部回复(" + info.mCommmentCount + ")");
            mCommentButton.setOnClickListener(new View.OnClickListener()
            {

                @Override
                public void onClick(View v)
                {
                    ReplyInfo replyInfo = new ReplyInfo(mContext);
                    replyInfo.mZoneID = mDisID;
                    replyInfo.mZoneName = WSActivityNew.mDisName;
                    replyInfo.mType = 1;
                    replyInfo.mHoldID = info.mID;
                    replyInfo.mHolderName = info.mName;
                    Intent intent = new Intent(v.getContext(), WSReplyCreateActivity.class);
                    intent.putExtra("replyinfo", replyInfo);
                    mContext.startActivity(intent);
                }
            });

        }

        public void initView(RspGetTaskDetailEvent rsp)
        {
            final TaskInfo info = rsp.getTaskInfo();
            // Kept for commentComplete, which puts it into the score update broadcast.
            taskID = info.mTaskID;
            ActivityUtil.setImageByUrl(face, info.mUserFace);
            name.setText(info.mCreatedBy);
            date.setText(info.mCreatedDate);
            if (TextUtils.isEmpty(info.mTaskName))
            {
                title.setVisibility(View.GONE);
            } else
            {
                title.setVisibility(View.VISIBLE);
                title.setText(info.mTaskName);
            }

            // A task flagged ISPMBANK "Y" switches the inspection type to "2" for this screen and
            // for the reply adapter.
            if (!TextUtils.isEmpty(info.ISPMBANK) && info.ISPMBANK.equalsIgnoreCase("Y"))
            {
                mXjlx = "2";
                if (mReplyListAdapter != null)
                {
                    mReplyListAdapter.setmXjlx(mXjlx);
                }
            }

            // The owner and due-date line is filled in but kept hidden.
            String taskcontent = "负责人：" + info.mAssignname + "  截止日期：" + info.mDuedate;
            taskowner.setText(taskcontent);
            taskowner.setVisibility(View.GONE);
            if (TextUtils.isEmpty(info.mTaskContent))
            {
                mInspectionContentTitle.setVisibility(View.GONE);
                content.setVisibility(View.GONE);
            } else
            {
                mInspectionContentTitle.setVisibility(View.VISIBLE);
                content.setVisibility(View.VISIBLE);
                // html文本解析
                content.setText(Html.fromHtml(info.mTaskContent));
            }

            if (TextUtils.isEmpty(info.mLHPFBZ))
            {
                mScoringCriTv.setVisibility(View.GONE);
                mScoringCriTitle.setVisibility(View.GONE);
            } else
            {
                mScoringCriTv.setVisibility(View.VISIBLE);
                mScoringCriTitle.setVisibility(View.VISIBLE);
                mScoringCriTv.setText(info.mLHPFBZ);
            }
            if (TextUtils.isEmpty(info.mZDQS))
            {
                mSignificantMsgTv.setVisibility(View.GONE);
                mSignificantMsgTitle.setVisibility(View.GONE);
            } else
            {
                mSignificantMsgTv.setVisibility(View.VISIBLE);
                mSignificantMsgTitle.setVisibility(View.VISIBLE);
                mSignificantMsgTv.setText(info.mZDQS);
            }

            commentTitle.setText("全部回复(" + info.mCommmentCount + ")");
            // XJAUTH "N" disables both reply bars. The editor also receives the task's maximum
            // grade, major-missing note and scoring criteria.
            if ("N".equalsIgnoreCase(XJAUTH))
            {
                commentButton.setEnabled(false);
            } else
            {
                commentButton.setEnabled(true);
            }
            commentButton.setOnClickListener(new View.OnClickListener()
            {

                @Override
                public void onClick(View v)
                {
                    ReplyInfo replyInfo = new ReplyInfo(mContext);
                    replyInfo.mType = 2;
                    replyInfo.mZoneID = mDisID;
                    replyInfo.mZoneName = WSActivityNew.mDisName;
                    replyInfo.mHoldID = info.mTaskID;
                    replyInfo.mHolderName = info.mTaskName;
                    replyInfo.mMaxGrade = info.mGrade;
                    replyInfo.mZDQS = info.mZDQS;
                    replyInfo.mLHPFBZ = info.mLHPFBZ;
                    Intent intent = new Intent(v.getContext(), WSReplyCreateActivity.class);
                    intent.putExtra("replyinfo", replyInfo);
                    mContext.startActivity(intent);
                }
            });
            mCommentTitle.setText("全部回复(" + info.mCommmentCount + ")");
            if ("N".equalsIgnoreCase(XJAUTH))
            {
                mCommentButton.setEnabled(false);
            } else
            {
                mCommentButton.setEnabled(true);
            }

            mCommentButton.setOnClickListener(new View.OnClickListener()
            {

                @Override
                public void onClick(View v)
                {
                    ReplyInfo replyInfo = new ReplyInfo(mContext);
                    replyInfo.mType = 2;
                    replyInfo.mZoneID = mDisID;
                    replyInfo.mZoneName = WSActivityNew.mDisName;
                    replyInfo.mHoldID = info.mTaskID;
                    replyInfo.mHolderName = info.mTaskName;
                    replyInfo.mMaxGrade = info.mGrade;
                    replyInfo.mZDQS = info.mZDQS;
                    replyInfo.mLHPFBZ = info.mLHPFBZ;
                    Intent intent = new Intent(v.getContext(), WSReplyCreateActivity.class);
                    intent.putExtra("replyinfo", replyInfo);
                    mContext.startActivity(intent);
                }
            });
            // Editing uses the activity's mLimit. It opens the task editor prefilled with this
            // task's fields and an empty parent.
            if ("Y".equalsIgnoreCase(mLimit))
            {
                edit.setVisibility(View.VISIBLE);
                edit.setOnClickListener(new View.OnClickListener()
                {

                    @Override
                    public void onClick(View v)
                    {

                        Intent intent = new Intent(mContext, WSTaskCreateActivity.class);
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
            } else
            {
                edit.setVisibility(View.GONE);
            }

            // 巡检则改名为提交问题，且不能删除
            if ("Y".equals(info.isXJ))
            {
                // Inspections (isXJ "Y") relabel both reply buttons as problem submission, hide
                // delete and fill the attachment lists. Other tasks show delete only with mLimit
                // "Y", and their attachment lists are not filled here.
                commentButton.setText("提交问题");
                mCommentButton.setText("提交问题");
                delete.setVisibility(View.GONE);

                ActivityUtil.updateFileList(mContext, info.fileInfos, imageList, 4);
                ActivityUtil.updateNoImgFileList(info.fileInfos, fileList, mContext, mHandler, true);
            } else if ("Y".equalsIgnoreCase(mLimit))
            {
                delete.setVisibility(View.VISIBLE);
                delete.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        new AlertDialog.Builder(mContext)
                                .setTitle("系统提示")
                                .setMessage("确定要删除此任务？")
                                .setPositiveButton("确定", new DialogInterface.OnClickListener()
                                {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which)
                                    {
                                        // The delete request is sent only after confirmation. Its
                                        // result returns as REQ_TASKDELETE_EVENT.
                                        final ReqTaskDeleteEvent reqEvt = new ReqTaskDeleteEvent(info.mTaskID);
                                        final HttpThread httpThread = new HttpThread(mHandler, reqEvt, mContext);
                                        httpThread.start();
                                    }
                                }).setNegativeButton("取消", null).show();

                    }
                });
            } else
            {
                delete.setVisibility(View.GONE);
            }

            // The see-all bar is shown before measuring. If an earlier render collapsed the
            // content, restoring contentHight first lets the next layout pass measure it at full
            // height again.
            mLayoutAllContentLayout.setVisibility(View.VISIBLE);
            if (contentHight > 0)
            {
                ViewGroup.LayoutParams params = null;
                params = mContentLayout.getLayoutParams();
                params.height = contentHight;
                mContentLayout.setLayoutParams(params);
            }

            // 布局数据的获取
            ViewTreeObserver vto = mHeaderView.getViewTreeObserver();
            // Measuring needs a finished layout, so the work waits for the next global layout. The
            // listener removes itself first, so it runs once per render. The removal method was
            // renamed in Jelly Bean, hence the SDK check.
            vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
            {

                @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
                @SuppressWarnings("deprecation")
                @Override
                public void onGlobalLayout()
                {
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
                    {
                        mHeaderView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    } else
                    {
                        mHeaderView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                    // 内容文本框高度

                    int diffHight = 0;

                    // The allowed header height is half the screen plus two title lines less 5 px.
                    // For example, a line height of 40 gives 75.
                    diffHight = title.getLineHeight() * 2 - 5;

                    // Worked numbers: a 1920 px screen gives a limit of 960 + 75 = 1035. A 1400 px
                    // header with 800 px of content and a 100 px summary block gives number = 1400
                    // - 800 + 50 = 650. The content is cut to 1035 - 650 = 385 px and the see-all
                    // bar stays visible. A header of 1035 px or less hides the bar.
                    if (mHeaderView.getHeight() > ActivityUtil.getScreenHeight(mContext) / 2 + diffHight)
                    {
                        // The full height is saved before shrinking, so see-all and the next
                        // render can restore it.
                        contentHight = mContentLayout.getHeight();
                        int number = (mHeaderView.getHeight() - contentHight + mLayoutInspectioView.getHeight() / 2);
                        ViewGroup.LayoutParams params = null;
                        params = mContentLayout.getLayoutParams();
                        params.height = ActivityUtil.getScreenHeight(mContext) / 2 + diffHight - number;
                        mContentLayout.setLayoutParams(params);
                        mLayoutAllContentLayout.setVisibility(View.VISIBLE);
                    } else
                    {
                        mLayoutAllContentLayout.setVisibility(View.GONE);
                    }

                    // 有巡检权限时显示评分和问题描述
                    if ("Y".equalsIgnoreCase(XJAUTH))
                    {
                        // Order matters here. XJAUTH decides the description action. isShowScore
                        // then decides the score action whatever XJAUTH was. setHglViewState runs
                        // last, so pass-rate mode overrides both.
                        setDetailScoreTvShow();
                        mDetailDescriptionTv.setVisibility(View.VISIBLE);

                    } else
                    {
                        mDetailDescriptionTv.setVisibility(View.GONE);
                    }

                    if (isShowScore)
                    {
                        mDetailScoreTv.setVisibility(View.VISIBLE);
                    } else
                    {
                        mDetailScoreTv.setVisibility(View.GONE);
                    }

                    setHglViewState();
                }
            });

            // A ".0" is stripped from both numbers: DF "8.0" with grade "10.0" shows "得分 : 8/10",
            // and an empty DF shows "无评分". info.mGrade must not be null, because replace is called
            // on it directly.
            String df = info.DF;
            String grade = info.mGrade;
            grade = grade.replace(".0", "");
            if (TextUtils.isEmpty(df))
            {
                df = "无评分";
            } else
            {
                df = df.replace(".0", "");
            }
            mHeadScoreTv.setText("得分 : " + df + "/" + grade);

            String zdqsx = info.ZDQSX;
            // A missing major-missing count is shown as 0.
            if (TextUtils.isEmpty(zdqsx))
            {
                zdqsx = "0";
            }
            mHeadMissNumber.setText("重大缺失数 : " + zdqsx);

            mSeeAllContentTv.setOnClickListener(new View.OnClickListener()
            {

                @Override
                public void onClick(View v)
                {
                    // See-all restores the measured height and hides its own bar, so it acts once
                    // per render. A later render can collapse the content again.
                    if (mLayoutAllContentLayout.getVisibility() == View.VISIBLE)
                    {
                        ViewGroup.LayoutParams params = null;
                        params = mContentLayout.getLayoutParams();
                        params.height = contentHight;
                        mContentLayout.setLayoutParams(params);
                        mLayoutAllContentLayout.setVisibility(View.GONE);
                    }
                }
            });

            mLayoutInspectioView.setOnClickListener(new View.OnClickListener()
            {

                @Override
                public void onClick(View v)
                {
                    // The summary block opens the inspection table for this task.
                    Intent intent = new Intent(mContext, WSInspectionTable.class);
                    intent.putExtra("taskid", info.mTaskID);
                    mContext.startActivity(intent);
                }
            });

            // 评分视图
            mDetailScoreTv.setOnClickListener(new View.OnClickListener()
            {

                @Override
                public void onClick(View v)
                {
                    // In pass-rate mode the score action opens the pass-rate popup. Otherwise it
                    // opens the score popup, which does nothing for a task without a grade.
                    if (isHgl)
                    {
                        showHglPopupwindow(mInspectionMainLayout, info);
                    } else
                    {
                        showScorePopWindow(mInspectionMainLayout, info);
                    }
                }
            });

            // Copied into the task before it is handed to the send dialog, so the dialog sees the
            // admin flag from the intent.
            info.ISADMIN = mISADMIN;

            // 问题描述
            mDetailDescriptionTv.setOnClickListener(new View.OnClickListener()
            {

                @Override
                public void onClick(View v)
                {

                    // The description action opens the send dialog in "saveXjTaskComment" mode
                    // with no reply target. Its completion adds a local row through addDataMemory.
                    showSendMsgPopWindow(mInspectionMainLayout, info, "saveXjTaskComment", "", "");
                }
            });

        }

        /**
         * Draws a file item with no title or body. The file itself is listed through
         * updateNoImgFileList1, which takes a list, so the single FileInfo is wrapped in one.
         * Replies use type 3 with the file as holder.
         */
        public void initView(RspGetFileDetailEvent rsp)
        {
            final FileInfo info = rsp.getFileInfo();
            ActivityUtil.setImageByUrl(face, info.mUserFace);
            name.setText(info.mCreatedBy);
            date.setText(info.mCreatedDate);

            title.setVisibility(View.GONE);
            content.setVisibility(View.GONE);
            ArrayList<FileInfo> mFileInfos = new ArrayList<FileInfo>();
            mFileInfos.add(info);
            ActivityUtil.updateNoImgFileList1(mFileInfos, fileList, mContext, mHandler, true);
            commentTitle.setText("全部回复(" + info.mCommmentCount + ")");
            commentButton.setOnClickListener(new View.OnClickListener()
            {

                @Override
                public void onClick(View v)
                {
                    ReplyInfo replyInfo = new ReplyInfo(mContext);
                    replyInfo.mType = 3;
                    replyInfo.mZoneID = mDisID;
                    replyInfo.mZoneName = WSActivityNew.mDisName;
                    replyInfo.mHoldID = info.mFileID;
                    replyInfo.mHolderName = info.mFileName;
                    Intent intent = new Intent(v.getContext(), WSReplyCreateActivity.class);
                    intent.putExtra("replyinfo", replyInfo);
                    mContext.startActivity(intent);
                }
            });
            mCommentTitle.setText("全部回复(" + info.mCommmentCount + ")");
            mCommentButton.setOnClickListener(new View.OnClickListener()
            {

                @Override
                public void onClick(View v)
                {
                    ReplyInfo replyInfo = new ReplyInfo(mContext);
                    replyInfo.mType = 3;
                    replyInfo.mZoneID = mDisID;
                    replyInfo.mZoneName = WSActivityNew.mDisName;
                    replyInfo.mHoldID = info.mFileID;
                    replyInfo.mHolderName = info.mFileName;

                    Intent intent = new Intent(v.getContext(), WSReplyCreateActivity.class);
                    intent.putExtra("replyinfo", replyInfo);
                    mContext.startActivity(intent);
                }
            });

        }
    }

    /**
     * Handles the server's answer to a score submission. On success it broadcasts
     * update_score_loca with the task id and the returned grade. It then lets the popup update its
     * record, clear and close, and reloads the header so the new score appears.
     */
    private void commentComplete(Message msg)
    {
        if (ActivityUtil.isActivityFinishing(WSInspectionContent.this))
        {
            return;
        }
        RspPostCommentEvent res = (RspPostCommentEvent) msg.obj;
        if (res.isSuccess())
        {
            Toast.makeText(getApplicationContext(), "提交成功", Toast.LENGTH_SHORT).show();
            Intent intent = new Intent("update_score_loca");
            intent.putExtra("TASKID", taskID);
            intent.putExtra("XJCOUNT", res.getGrade());
            sendBroadcast(intent);
            if (mScorePopupwindow != null)
            {
                mScorePopupwindow.updateScoreRecord();
                mScorePopupwindow.clears();
                mScorePopupwindow.dismiss();
            }
            mHeaderHloder.initDate(false);
        } else
        {
            onError();
        }
    }

    /**
     * Answer to a problem description. With images queued, the new comment id starts the upload
     * chain, and each upload result returns under REQ_UPLOADATTACHMENT_EVENT. With none, the send
     * completes at once.
     */
    private void problemDescription(Message msg)
    {
        RspPostCommentEvent res = (RspPostCommentEvent) msg.obj;
        if (res.isSuccess())
        {
            if (mKcoolSendMsgPopupwindow.getImageLstSize() > 0)
            {
                mKcoolSendMsgPopupwindow.initTotalCount();
                mKcoolSendMsgPopupwindow.uploadAttachment(res.getCommentId());
            } else
            {
                proDescriptionSendSucc("");
            }
        } else
        {
            onError();
        }
    }

    /**
     * The pass-rate popup closes whether or not the save succeeded. On success, addDataMemory runs
     * before clears, so the popup's figures are still there when the local row is built.
     */
    private void commentCompleteHgl(RspSaveXjHglEvent rsp)
    {
        if (mHglPopupwindow != null)
        {
            mHglPopupwindow.getLoadingDialog().dismiss();
            mHglPopupwindow.dismiss();
        }

        if (rsp.mIsSuccess == true)
        {
            Toast.makeText(getApplicationContext(), "发送成功", Toast.LENGTH_SHORT).show();
            addDataMemory();
            if (mHglPopupwindow != null)
            {
                mHglPopupwindow.clears();
            }
            mHglPopupwindow.clears();
        } else
        {
            onError();
        }

    }

    /**
     * Same flow as problemDescription, but for a reply that is already saved. With no images, the
     * comment id goes straight to the completion step.
     */
    private void problemCommentReply(String commenid)
    {

        if (mKcoolSendMsgPopupwindow.getImageLstSize() > 0)
        {
            mKcoolSendMsgPopupwindow.initTotalCount();
            mKcoolSendMsgPopupwindow.uploadAttachment(commenid);
        } else
        {
            proDescriptionSendSucc(commenid);
        }
        return;
    }

    /**
     * Final step of every send chain: close the dialog's image loading dialog, clear and dismiss
     * the dialog, and show a toast. The command recorded by showSendMsgPopWindow then picks
     * whether a reply row is added, a description row is added, or the header reloads. The command
     * is reset afterwards.
     */
    private void proDescriptionSendSucc(String commenid)
    {
        if (mKcoolSendMsgPopupwindow != null)
        {
            if (mKcoolSendMsgPopupwindow.getLoadingDialogImg() != null)
            {
                mKcoolSendMsgPopupwindow.getLoadingDialogImg().dismiss();
            }

            mKcoolSendMsgPopupwindow.clears();
            mKcoolSendMsgPopupwindow.dismiss();
        }
        Toast.makeText(getApplicationContext(), "发送成功", Toast.LENGTH_SHORT).show();

        Log.d("wangming", "mCurrentComType=" + mCurrentComType);
        // 回复评论
        if (mCurrentComType.equals("saveCommentReply"))
        {
            addComDataMemory(commenid);
        } else // 问题描述或录入结果
            if (mCurrentComType.equals("saveXjTaskComment"))
            {
                addDataMemory();
            } else // 启动刷新
            {
                mHeaderHloder.initDate(false);
            }
        mCurrentComType = "";
    }

    /**
     * Adds the description just sent to the list without a reload. Text, problem flag and
     * assignees come from static fields of KcoolSendMsgDialog; the author and face come from the
     * signed-in user. Those static fields and tempHashMaps are emptied afterwards, so the next
     * send starts empty.
     */
    private void addDataMemory()
    {
        if (mLoadingDialog != null)
        {
            mLoadingDialog.dismiss();
        }
        final CommentInfo commentInfo = new CommentInfo();
        commentInfo.mCommentContent = KcoolSendMsgDialog.tempContet;
        commentInfo.mCreatedBy = Global.getGlobal(mContext).getUserName();
        commentInfo.mUserFace = Global.getGlobal(mContext).getUserFace();
        commentInfo.mCommentID = mCommentID;

        // The timestamp uses the device clock in the default locale, formatted as yyyy-MM-dd
        // HH:mm:ss.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        String time = sdf.format(new Date(System.currentTimeMillis()));
        commentInfo.mCommentDate = time;

        if (tempHashMaps != null && tempHashMaps.size() > 0)
        {
            commentInfo.mFileList.addAll(addImageMemory(tempHashMaps));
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
        // Pass-rate mode replaces the text with three figures read from mHglPopupwindow. That
        // field is set once the pass-rate popup has been opened.
        if (isHgl)
        {
            commentInfo.mCommentContent = "检查品种数 : " + mHglPopupwindow.getPass() + ";合格品种数 : " + mHglPopupwindow.getTotal() + ";合格率 : "
                    + mHglPopupwindow.getRate() + "%";
        }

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
     * Puts a new reply at the top of the sub-comments of the adapter row at getPraisePosition,
     * creating that list when it is missing. A negative position adds nothing, but the dialog text
     * and picked images are still cleared.
     */
    private void addComDataMemory(String commenid)
    {
        if (mLoadingDialog != null)
        {
            mLoadingDialog.dismiss();
        }

        final CommentInfo commentInfo = new CommentInfo();
        commentInfo.mCommentID = commenid;
        commentInfo.mCommentContent = KcoolSendMsgDialog.tempContet;
        commentInfo.mCreatedBy = Global.getGlobal(mContext).getUserName();
        commentInfo.SUBLIMIT = "true";
        if (tempHashMaps != null && tempHashMaps.size() > 0)
        {
            Log.i("map", addImageMemory(tempHashMaps).size() + "");
            commentInfo.mFileList.addAll(addImageMemory(tempHashMaps));
        }

        int position = mReplyListAdapter.getPraisePosition();
        if (position >= 0)
        {

            CommentInfo mCommentInfo = (CommentInfo) mReplyListAdapter.getItem(position);
            if (mCommentInfo.subCommentList == null)
            {
                mCommentInfo.subCommentList = new ArrayList<CommentInfo>();
            }
            mCommentInfo.subCommentList.add(0, commentInfo);
            if (mReplyListAdapter != null)
            {
                mReplyListAdapter.notifyDataSetChanged();
            }

        }
        KcoolSendMsgDialog.tempContet = null;
        tempHashMaps.clear();

    }

    /**
     * Makes one local FileInfo per map entry, always with extension "jpg". Its server id comes
     * from mFileIds and is null for a path with no recorded upload. The name keeps the last slash:
     * "/sdcard/DCIM/a.jpg" gives "/a.jpg".
     */
    private ArrayList<FileInfo> addImageMemory(List<HashMap<String, Bitmap>> hashMaps)
    {
        ArrayList<FileInfo> fileInfos = new ArrayList<FileInfo>();
        for (HashMap<String, Bitmap> hashMap : hashMaps)
        {
            for (Map.Entry<String, Bitmap> entry : hashMap.entrySet())
            {
                String key = entry.getKey();
                FileInfo fileInfo = new FileInfo();
                fileInfo.isLocal = true;
                fileInfo.mFileExt = "jpg";
                fileInfo.mFilePath = entry.getKey();
                fileInfo.mFileCondensePath = entry.getKey();
                fileInfo.mFileID = mFileIds.get(fileInfo.mFilePath);
                fileInfo.mFileName = key.substring(key.lastIndexOf("/"), key.length());
                fileInfos.add(fileInfo);
            }
        }
        return fileInfos;
    }

    /**
     * Does nothing once finishing. A popup's loading dialog is closed only when that popup is the
     * active one. dissLoadingDialog handles the base class's own loading indicator.
     */
    private void dismissDialogAll()
    {
        if (ActivityUtil.isActivityFinishing(WSInspectionContent.this))
        {
            return;
        }
        if (mLoadingDialog != null)
        {
            mLoadingDialog.dismiss();
        }
        if (mPopupWindow instanceof ScorePopupwindow && mScorePopupwindow != null && mScorePopupwindow.getLoadingDialog() != null)
        {
            mScorePopupwindow.getLoadingDialog().dismiss();
        }
        if (mPopupWindow instanceof KcoolSendMsgDialog && mKcoolSendMsgPopupwindow != null && mKcoolSendMsgPopupwindow.getLoadingDialog() != null)
        {
            mKcoolSendMsgPopupwindow.getLoadingDialog().dismiss();
        }
        dissLoadingDialog();

    }

    /**
     * 显示评分View
     */
    private void setDetailScoreTvShow()
    {
        // The score action is visible exactly when isShowScore is true; the authority flag plays
        // no part here.
        if (WSInspectionContent.this.isShowScore)
        {
            mDetailScoreTv.setVisibility(View.VISIBLE);
        } else
        {
            mDetailScoreTv.setVisibility(View.GONE);
        }
    }

    /**
     * 设置合格率视图显示
     */
    private void setHglViewState()
    {
        // Only acts in pass-rate mode. It hides the description action and the summary block and
        // relabels the score action as the pass-rate check. Callers set the normal visibility
        // first, and this call then overrides it.
        if (isHgl)
        {
            mDetailDescriptionTv.setVisibility(View.GONE);
            mDetailScoreTv.setVisibility(View.VISIBLE);
            mDetailScoreTv.setText("合格率检查");
            mHeaderHloder.mLayoutInspectioView.setVisibility(View.GONE);
        }
    }

    /**
     * Callback the score popup and send dialog run when they open or close, keeping the two action
     * buttons out of sight while a popup is up.
     */
    class PopupWindowShowOrDisCall implements KcoolSendMsgDialog.IPopupWindowShowOrDisCall
    {

        @Override
        public void kcoolSendMsgPopupShow()
        {
            mDetailScoreTv.setVisibility(View.GONE);
            mDetailDescriptionTv.setVisibility(View.GONE);
        }

        @Override
        public void kcoolSendMsgPopupdismiss()
        {
            // Restores the same visibility the header's layout pass applies, in the same order, so
            // closing a popup leaves the buttons as a fresh render would.
            if ("Y".equalsIgnoreCase(XJAUTH))
            {
                setDetailScoreTvShow();
                mDetailDescriptionTv.setVisibility(View.VISIBLE);

            } else
            {
                mDetailDescriptionTv.setVisibility(View.GONE);
            }

            if (isShowScore)
            {
                mDetailScoreTv.setVisibility(View.VISIBLE);
            } else
            {
                mDetailScoreTv.setVisibility(View.GONE);
            }
            setHglViewState(); // 设置合格率
        }

    }
}
