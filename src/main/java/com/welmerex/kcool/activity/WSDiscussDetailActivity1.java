/*
 * Shows the detail of a discussion, task or file, chosen by mType from the launching intent, as a
 * list header above a list of replies, and lets the user post a text reply followed by image
 * attachments. The header is drawn first from a cached response in preferences and then refreshed
 * by a request sent on HttpThread. mHandler receives every response: detail results attach the
 * reply adapter on first success, redraw the header and re-cache the raw data. A reply post, once
 * saved, uploads the queued images one at a time, each success removing the head of mImagesList
 * and starting the next until the queue is empty. A broadcast receiver reloads the header on
 * refresh and push actions and removes images from the queue.
 */
package com.welmerex.kcool.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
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
import com.welmerex.kcool.http.event.ReqSaveCommentReplyEvent;
import com.welmerex.kcool.http.event.ReqTaskDeleteEvent;
import com.welmerex.kcool.http.event.ReqUploadFileEvent;
import com.welmerex.kcool.http.event.RspGetDisDetailWithHtmlEvent;
import com.welmerex.kcool.http.event.RspGetFileDetailEvent;
import com.welmerex.kcool.http.event.RspGetTaskDetailEvent;
import com.welmerex.kcool.http.event.RspSaveCommentReplyEvent;
import com.welmerex.kcool.http.event.RspTaskDeleteEvent;
import com.welmerex.kcool.http.event.RspUploadFileEvent;
import com.welmerex.kcool.model.DisInfo;
import com.welmerex.kcool.model.FileInfo;
import com.welmerex.kcool.model.ReplyInfo;
import com.welmerex.kcool.model.TaskInfo;
import com.welmerex.kcool.util.ActivityUtil;
import com.welmerex.kcool.util.Global;
import com.welmerex.kcool.view.CTRefreshListView;
import com.welmerex.kcool.view.ReplyListAdapter1;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

/**
 * 讨论详情类
 */
public class WSDiscussDetailActivity1 extends MyBaseActivity2
{

    /**
     * Id of the shown item; it goes into every detail request, the reply post, the cache key, the
     * reply adapter and, for tasks, the parentid of a new task.
     */
    private String mID;
    /**
     * Holder for the header views; created in initListView only after mHeaderView is inflated,
     * because its constructor looks its views up inside that header.
     */
    private HeaderHloder mHeaderHloder;
    private CTRefreshListView mListView;
    private View mHeaderView;
    private Context mContext = this;
    private ReplyListAdapter1 mReplyListAdapter;
    /**
     * One dialog slot shared by detail loading, text sending and image upload. uploadAttachment
     * only builds a new dialog when this is null and otherwise rewrites the text of the dialog
     * already held, so code that wants a fresh dialog dismisses and nulls it first.
     */
    private AlertDialog mLoadingDialog;
    /**
     * Selects the kind of item: 1 uses the discussion request and response, 2 the task ones, 3 the
     * file ones; it also picks the header layout and the type codes sent with replies and uploads.
     * The intent default is 1.
     */
    private int mType;
    // 输入框
    public LinearLayout commentLayout;
    private EditText commentEditText;
    private Button commentButton;
    private ImageButton imageButton;
    /**
     * Sent as the parent comment id with each text reply; this class never assigns it, so its
     * value comes from whoever sets the public field, otherwise null.
     */
    public String parcommentid;
    private GridView imageGridView;
    private WMDynamicPicCreateAdapter mImagsAdapter;
    /**
     * Queue of images to attach to the next reply. Entries added from onActivityResult hold one
     * file path key mapped to a null bitmap; the head entry is always the next to upload, and
     * upload success removes it.
     */
    private List<HashMap<String, Bitmap>> mImagesList;
    /**
     * Id returned by a successful reply save; every attachment upload and upload retry in the
     * chain targets it.
     */
    private String commentid;
    /**
     * Copy of the reply bar kept in the activity layout, outside the list; the scroll listener
     * shows it once the header's own reply bar has scrolled above it, so the reply count and
     * button stay reachable.
     */
    private RelativeLayout mCommentLayout;
    private TextView mCommentTitle;
    private Button mCommentButton;

    /**
     * Progress counters for the upload dialog: mTotalCount is fixed when the chain starts and
     * mCount is the number still queued. With 3 images the first upload shows (1/3); after one
     * success mCount is 2 and the text reads (2/3).
     */
    private int mCount = 0;
    private int mTotalCount = 0;
    private String mDisID;
    private String mDisName;
    /**
     * Permission flag from the intent; "Y" shows the add-task icon for tasks and the task edit and
     * delete buttons.
     */
    private String mLimit;

    /**
     * Reads the extras, then builds the title, the list and header, and only then registers the
     * receiver, because the receiver's actions use mHeaderHloder and mImagsAdapter, which
     * initListView creates.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.kcool_layout_view_discuessdetail1);
        Intent data = this.getIntent();
        if (data != null)
        {
            mID = data.getStringExtra("data_tag_item_id");
            mType = data.getIntExtra("data_tag_discuss_type", 1);
            mLimit = data.getStringExtra("data_tag_discuss_limit");
            mDisID = data.getStringExtra("data_tag_discuss_id");
            mDisName = data.getStringExtra("data_tag_discuss_name");
            // Task-only flag; "N", in any case, disables both reply buttons on the task header.
            XJAUTH = data.getStringExtra("XJAUTH");
        }
        initTitle();
        initListView();
        registerBoradcastReceiver();
    }

    /**
     * Unregisters here and clears the field so the null check in onDestroy skips a second
     * unregister for the same receiver.
     */
    @Override
    public void finish()
    {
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
        setIsIvFunVisibility(View.INVISIBLE);
        // The add icon appears only for a task whose limit flag is exactly "Y"; it opens task
        // creation with the current item id as parentid, so the new task sits under this one.
        if (mType == 2 && "Y".equals(mLimit))
        {
            setImageViewSrc(R.drawable.kcool_groupchat_add);
            setIsIvFunVisibility(View.VISIBLE);
            setIvFunClick(new View.OnClickListener() {

                @Override
                public void onClick(View v)
                {
                    Intent intent = new Intent(WSDiscussDetailActivity1.this, WSTaskCreateActivity.class);
                    intent.putExtra("discussid", mDisID);
                    intent.putExtra("parentid", mID);
                    startActivity(intent);
                }
            });
        }
        else
        {
            setIsIvFunVisibility(View.INVISIBLE);
        }
    }

    /**
     * Opens the input bar with the keyboard if hidden, then after one second scrolls the list so
     * the bottom of the tapped view meets the top of the bar. If the view's bottom is at y 900 and
     * the bar's top at y 600, the list scrolls down by 300 pixels over one second.
     */
    public void commenton(View view)
    {
        if (commentLayout.getVisibility() == View.GONE)
        {
            commentLayout.setVisibility(View.VISIBLE);
            commentEditText.requestFocus();
            InputMethodManager inputManager = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.showSoftInput(commentEditText, 0);
        }
        // 弹出后，自动定位到评论框
        int[] location1 = new int[2];
        view.getLocationInWindow(location1);
        // The tapped view's bottom is captured now, while the bar's top is read only inside the
        // delayed task, after the bar and keyboard have been laid out.
        final int postion1 = location1[1] + view.getMeasuredHeight();
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run()
            {
                int[] location2 = new int[2];
                commentLayout.getLocationInWindow(location2);
                final int postion2 = postion1 - location2[1];
                mListView.smoothScrollBy(postion2, 1000);
                System.out.println("location1+location2:" + postion1 + "," + location2[1]);
            }
        }, 1000); // 1秒后加载完，再往下移动

    }

    /**
     * 隐藏输入框，同时返回是否隐藏成功
     * 
     * @return 隐藏成功返回true，否则返回false
     */
    private boolean commentoff()
    {
        // Called by the list touch listener, by dispatchKeyEvent for back, and by quit; its return
        // value lets those callers consume the event only when a visible bar was actually hidden.
        if (commentLayout.getVisibility() == View.VISIBLE)
        {
            commentLayout.setVisibility(View.GONE);
            // 强制隐藏键盘
            InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null)
            {
                imm.hideSoftInputFromWindow(commentLayout.getWindowToken(), 0);
            }
            return true;
        }
        return false;
    }

    /**
     * Appends the given picks to the upload queue without clearing it, then redraws the thumbnail
     * grid.
     */
    public void setmImageFiles(List<HashMap<String, Bitmap>> files)
    {
        this.mImagesList.addAll(files);
        mImagsAdapter.notifyDataSetChanged();
    }

    /**
     * Handles the result of the image picker started with request code 1001 by the image button.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        if (Activity.RESULT_OK == resultCode && 1001 == requestCode && data != null)
        {
            // 返回值
            int whichButtom = data.getIntExtra("com.welmerex.kcool.resultcode", 0);
            // A zero result code means nothing was chosen, so the queue stays unchanged.
            if (whichButtom != 0)
            {
                String filePath = data.getStringExtra("com.welmerex.kcool.resultfilepath");
                // A non-empty path adds that single file as a one-key map with a null bitmap;
                // otherwise the picks are read from the static list held by CMImgsChoiceActivity.
                if (!TextUtils.isEmpty(filePath))
                {
                    HashMap<String, Bitmap> map = new HashMap<String, Bitmap>();
                    map.put(filePath, null);
                    mImagesList.add(map);
                    mImagsAdapter.notifyDataSetChanged();
                }
                else
                    setmImageFiles(CMImgsChoiceActivity.getmImageFiles());
            }
        }
    }

    /**
     * Builds the input bar, the image grid, the header and the list, and wires the list's touch,
     * refresh and scroll listeners.
     */
    private void initListView()
    {

        commentLayout = (LinearLayout) this.findViewById(R.id.kcool_vmchat_layout_sendmsg);
        commentEditText = (EditText) this.findViewById(R.id.kcool_vmchat_et_msg);
        commentButton = (Button) this.findViewById(R.id.kcool_vmchat_btn_send);
        commentButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0)
            {
                // Content is trimmed first, so a reply of only spaces counts as empty and is
                // refused before any network check.
                String content = commentEditText.getText().toString().trim();
                if (TextUtils.isEmpty(content))
                    Toast.makeText(mContext, "内容不能为空", Toast.LENGTH_SHORT).show();
                else if (!ActivityUtil.isNetworkAvailable(mContext))
                    Toast.makeText(mContext, "网络异常，请检查网络", Toast.LENGTH_LONG).show();
                else
                {
                    // Marks a send in progress so back asks whether to cancel, and clears any
                    // earlier cancel so it cannot stop this new upload chain.
                    isSending = true;
                    mUploadCancelled = false;
                    // Any dialog still held is dismissed before a new one is shown, so only one is
                    // visible and the field refers to it.
                    if (mLoadingDialog != null)
                    {
                        mLoadingDialog.dismiss();
                        mLoadingDialog = null;
                    }
                    mLoadingDialog = ActivityUtil.ShowCustTextDialog(mContext, "发送文字中...");
                    // The dialog cannot be cancelled; instead back presses on it are forwarded to
                    // onKeyDown, which, while isSending is set, asks whether to cancel.
                    mLoadingDialog.setCancelable(false);
                    mLoadingDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

                        @Override
                        public boolean onKey(DialogInterface arg0, int arg1, KeyEvent arg2)
                        {
                            boolean flag = false;
                            if (arg2.getAction() == KeyEvent.ACTION_DOWN)
                            {
                                if (arg2.getKeyCode() == KeyEvent.KEYCODE_BACK)
                                {
                                    System.out.println("arg2.getKeyCode()--->" + arg2.getKeyCode());
                                    flag = WSDiscussDetailActivity1.this.onKeyDown(arg2.getKeyCode(), arg2);
                                }
                            }
                            return flag;
                        }
                    });

                    // Maps mType to the reply type code: 1 gives "0", 2 gives "2", 3 gives "5";
                    // any other value keeps the initial "2".
                    String type = "2";
                    switch (mType)
                    {
                    case 1:
                        type = "0";
                        break;
                    case 2:
                        type = "2";
                        break;
                    case 3:// 文件
                        type = "5";
                        break;
                    }

                    // The response arrives in mHandler under REQ_SaveCommentReply_EVENT, where
                    // success either starts the image uploads or calls quit.
                    ReqSaveCommentReplyEvent req = new ReqSaveCommentReplyEvent(mID, parcommentid, "", type, content);
                    HttpThread httpThread = new HttpThread(mHandler, req, WSDiscussDetailActivity1.this.mContext);
                    httpThread.start();
                }
            }

        });
        imageButton = (ImageButton) this.findViewById(R.id.kcool_vmchat_btn_image);

        imageButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0)
            {
                // Starts the picker with an empty photouuid and request code 1001, which
                // onActivityResult checks for.
                Intent intent = new Intent(mContext, CMImgsSelectActivity.class);

                intent.putExtra("com.welmerex.kcool.photouuid", "");
                intent.putExtra("type", 1);
                startActivityForResult(intent, 1001);
            }

        });
        // The adapter shares this list object, so adds and removes elsewhere show in the grid
        // after notifyDataSetChanged; callBack removes an entry when its thumbnail is deleted.
        mImagesList = new ArrayList<HashMap<String, Bitmap>>();
        mImagsAdapter = new WMDynamicPicCreateAdapter(mContext, mImagesList, R.layout.kcool_layout_view_friends_addphoto, callBack);
        imageGridView = (GridView) this.findViewById(R.id.gridView);
        imageGridView.setAdapter(mImagsAdapter);

        mCommentLayout = (RelativeLayout) this.findViewById(R.id.commentlayout);
        mCommentTitle = (TextView) this.findViewById(R.id.commenttitle);
        mCommentButton = (Button) this.findViewById(R.id.commentbutton);

        // Tasks use a separate header layout; the lookups in HeaderHloder run against whichever
        // layout is inflated here.
        if (mType == 2)
            mHeaderView = View.inflate(mContext, R.layout.kcool_layout_view_discuessdetail_header1, null);
        else
            mHeaderView = View.inflate(mContext, R.layout.kcool_layout_view_discuessdetail_header, null);
        mListView = (CTRefreshListView) this.findViewById(R.id.listview);
        mReplyListAdapter = new ReplyListAdapter1(mContext, mListView, mID, mType);
        mHeaderHloder = new HeaderHloder();
        // When a cached response is found and drawn, the network refresh runs with no blocking
        // dialog; with no cache, true is passed so a loading dialog covers the empty header until
        // the response arrives.
        mHeaderHloder.initDate(!mHeaderHloder.initCacheDate());
        mListView.addHeaderView(mHeaderView);
        // A touch on the list hides the input bar; returning true when it was hidden consumes that
        // touch, so the same gesture does not also act on the list.
        mListView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View arg0, MotionEvent arg1)
            {

                return commentoff();
            }
        });
        mListView.setOnHeaderRefreshListener(new CTRefreshListView.OnHeaderRefreshListener() {

            @Override
            public void OnHeaderRefresh()
            {
                // Pull-down reloads only the header; the reply list is refreshed from the handler
                // through initReplyList once the detail response arrives.
                mHeaderHloder.initDate(false);
            }

        });
        mListView.setOnFooterRefreshListener(new CTRefreshListView.OnFooterRefreshListener() {

            @Override
            public void OnFooterRefresh()
            {
                // Pulling up at the end asks the reply adapter for the next batch of replies.
                mReplyListAdapter.getMoreReply();
            }

        });

        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView arg0, int arg1)
            {

            }

            @Override
            public void onScroll(AbsListView arg0, int arg1, int arg2, int arg3)
            {
                // Until the first detail response, isDetailHide is true and the list has no
                // adapter, so the pinned bar is left alone.
                if (!isDetailHide)
                {
                    int[] location_d = new int[2];

                    int[] location_s = new int[2];

                    mHeaderHloder.commentLayout.getLocationOnScreen(location_d); // 获取在屏幕上的绝对坐标
                    mCommentLayout.getLocationOnScreen(location_s);// 获取在屏幕上的绝对坐标

                    // Screen y grows downward, so a smaller y for the header bar means it has
                    // scrolled above the pinned bar. Header bar at 120 and pinned bar at 200 shows
                    // the pinned bar; at 350 against 200 it hides it.
                    if (location_d[1] < location_s[1])
                    {
                        mCommentLayout.setVisibility(View.VISIBLE);

                    }
                    else
                    {
                        mCommentLayout.setVisibility(View.GONE);
                    }
                }
            }
        });
    }
    /**
     * Back while the input bar is shown only hides the bar and is consumed; otherwise the key
     * follows normal dispatch and reaches onKeyDown.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event)
    {
        if(event.getKeyCode()==KeyEvent.KEYCODE_BACK&&commentoff())
        {
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * On the first successful detail response this attaches the reply adapter, loads its local
     * cache and clears isDetailHide; later responses only refresh the replies.
     */
    private void initReplyList()
    {
        if (isDetailHide)
        {
            mListView.setAdapter(mReplyListAdapter);
            mReplyListAdapter.initLocalCacheDate();
            isDetailHide = false;
        }
        mReplyListAdapter.startRefresh();
    }

    /**
     * Holds the header views and fills them from one of three response types; it also sends the
     * detail request and reads and keys the header cache.
     */
    private class HeaderHloder
    {
        private ImageView face;
        private TextView name;
        private TextView date;
        private ImageButton edit;
        private ImageButton delete;
        private TextView title;
        private TextView content;
        private LinearLayout imageList;
        private LinearLayout fileList;
        private RelativeLayout commentLayout;
        private TextView commentTitle;
        private Button commentButton;

        /**
         * Looks up every header view in mHeaderView, including the reply bar that the scroll
         * listener compares with the pinned copy.
         */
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
        }

        /**
         * Line for the task owner and due date; only the task initView sets its text and shows it.
         */
        private TextView taskowner;

        /**
         * Sends the detail request matching mType; flag true also shows a loading dialog, which
         * each detail case in mHandler dismisses. Without network it only shows a toast and sends
         * nothing.
         */
        public void initDate(boolean flag)
        {
            ReqKCoolEvent reqEvt = null;

            if (!ActivityUtil.isNetworkAvailable(mContext))
                Toast.makeText(mContext, "网络异常，请检查网络", Toast.LENGTH_LONG).show();
            else
            {
                if (flag)
                    mLoadingDialog = ActivityUtil.ShowDialog(mContext);
                switch (mType)
                {
                case 1:
                    reqEvt = new ReqGetDisDetailWithHtmlEvent(mID);
                    break;
                case 2:
                    reqEvt = new ReqGetTaskDetailEvent(mDisID, mID);
                    break;
                case 3:// 文件
                    reqEvt = new ReqGetFileDetailEvent(mID);
                    break;
                }

                HttpThread httpThread = new HttpThread(mHandler, reqEvt, mContext);
                httpThread.start();
            }
        }

        /**
         * Cache key is user id, mDisID, mType and mID joined by underscores; user 42, discussion
         * d7, type 2 and item t9 give "42_d7_2_t9", so the same item is cached separately per
         * user.
         */
        public String getCashKey()
        {
            return new StringBuilder(String.valueOf(Global.getGlobal(mContext).getUserId())).append("_")
                    .append(mDisID).append("_").append(mType).append("_").append(mID).toString();
        }

        /**
         * Reads the raw response stored by mHandler under getCashKey, parses it with the same
         * response class as the network path and draws the header. It returns true whenever a
         * non-empty string was stored, which tells initListView to skip the loading dialog.
         */
        public boolean initCacheDate()
        {
            String xml = ActivityUtil.getPreference(mContext, ActivityUtil.DISCUSSDETAIL, getCashKey(), "");
            if (TextUtils.isEmpty(xml))
                return false;
            switch (mType)
            {
            case 1:
                RspGetDisDetailWithHtmlEvent rsp1 = new RspGetDisDetailWithHtmlEvent();
                rsp1.parserResponse(xml);
                if (rsp1 != null)
                    initView(rsp1);
                break;
            case 2:
                RspGetTaskDetailEvent rsp2 = new RspGetTaskDetailEvent();
                rsp2.parserResponse(xml);
                if (rsp2 != null)
                    initView(rsp2);
                break;
            case 3:// 文件
                RspGetFileDetailEvent rsp3 = new RspGetFileDetailEvent();
                rsp3.parserResponse(xml);
                if (rsp3 != null)
                    initView(rsp3);
                break;
            }
            return true;
        }

        /**
         * Fills the header for a discussion; the edit button depends on the limit field of the
         * returned discussion, not on the intent's mLimit.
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

                edit.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v)
                    {

                        Intent intent = new Intent(v.getContext(), WSDiscussCreateActivity.class);
                        intent.putExtra("data_tag_discuss_id", mDisID); // disid
                        intent.putExtra("data_tag_discuss_detail", info);
                        intent.putExtra("publish_discuss_type", 1);
                        mContext.startActivity(intent);
                    }
                });
            }
            else
            {
                edit.setVisibility(View.GONE);
            }

            if (TextUtils.isEmpty(info.mName))
                title.setVisibility(View.GONE);
            else
            {
                title.setVisibility(View.VISIBLE);
                title.setText("讨论：" + info.mName);
            }
            if (TextUtils.isEmpty(info.mCommentContent))
                content.setVisibility(View.GONE);
            else
            {
                content.setVisibility(View.VISIBLE);
                content.setText(Html.fromHtml(info.mCommentContent));
            }

            // The same file list from the response is handed to both helpers, one drawing into
            // imageList and one into fileList.
            ActivityUtil.updateFileList(mContext, rsp.getFileInfo(), imageList, 4);
            ActivityUtil.updateNoImgFileList(rsp.getFileInfo(), fileList, mContext, mHandler, true);

            // 回复按钮
            System.out.println("回复个数----》" + info.mCommmentCount);
            // The count text is set on both reply bars, the header one here and the pinned one
            // further down.
            commentTitle.setText("全部回复(" + info.mCommmentCount + ")");
            // ISEDIT controls only the header reply button's visibility; the pinned button's
            // visibility is not changed by this method.
            if ("Y".equalsIgnoreCase(info.ISEDIT))
            {
                commentButton.setVisibility(View.VISIBLE);
            }
            else
            {
                commentButton.setVisibility(View.GONE);
            }
            commentButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v)
                {
                    // 当点击评论按钮的时候，跳转到评论发表页面
                    ReplyInfo replyInfo = new ReplyInfo(mContext);

                    // The zone name comes from the static WSActivity.mDisName, not from this
                    // activity's mDisName extra.
                    replyInfo.mZoneID = mDisID;
                    replyInfo.mZoneName = WSActivity.mDisName;
                    replyInfo.mType = 1;
                    replyInfo.mHoldID = info.mID;
                    replyInfo.mHolderName = info.mName;

                    Intent intent = new Intent(v.getContext(), WSReplyCreateActivity.class);
                    intent.putExtra("replyinfo", replyInfo);
                    mContext.startActivity(intent);

                }
            });

            // 底下的全部回复 同一个页面

            mCommentTitle.setText("全部回复(" + info.mCommmentCount + ")");

            mCommentButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v)
                {
                    // 当点击评论按钮的时候，跳转到评论发表页面
                    ReplyInfo replyInfo = new ReplyInfo(mContext);

                    replyInfo.mZoneID = mDisID;
                    replyInfo.mZoneName = WSActivity.mDisName;
                    replyInfo.mType = 1;
                    replyInfo.mHoldID = info.mID;
                    replyInfo.mHolderName = info.mName;

                    Intent intent = new Intent(v.getContext(), WSReplyCreateActivity.class);
                    intent.putExtra("replyinfo", replyInfo);
                    mContext.startActivity(intent);
                }
            });
        }

        /**
         * Fills the header for a task and stores its id in mTaskID, which the delete handler later
         * broadcasts.
         */
        public void initView(RspGetTaskDetailEvent rsp)
        {
            final TaskInfo info = rsp.getTaskInfo();
            mTaskID = info.mTaskID;
            ActivityUtil.setImageByUrl(face, info.mUserFace);
            name.setText(info.mCreatedBy);
            date.setText(info.mCreatedDate);

            if (TextUtils.isEmpty(info.mTaskName))
                title.setVisibility(View.GONE);
            else
            {
                title.setVisibility(View.VISIBLE);
                title.setText("任务：" + info.mTaskName);
            }

            // 负责人、截止日期信息
            String taskcontent = "负责人：" + info.mAssignname + "  截止日期：" + info.mDuedate;
            taskowner.setText(taskcontent);
            taskowner.setVisibility(View.VISIBLE);

            if (TextUtils.isEmpty(info.mTaskContent))
                content.setVisibility(View.GONE);
            else
            {
                content.setVisibility(View.VISIBLE);
                content.setText(Html.fromHtml(info.mTaskContent));
            }

            // 回复按钮
            commentTitle.setText("全部回复(" + info.mCommmentCount + ")");
            // XJAUTH 为 N 时评论按钮不可点击
            if ("N".equalsIgnoreCase(XJAUTH))
            {
                commentButton.setEnabled(false);
            }
            else
            {

                commentButton.setEnabled(true);
            }

            commentButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v)
                {
                    // 当点击评论按钮的时候，跳转到评论发表页面
                    ReplyInfo replyInfo = new ReplyInfo(mContext);
                    // Besides the task id and name, the reply carries mGrade, mZDQS and mLHPFBZ
                    // from the task into the reply screen.
                    replyInfo.mType = 2;
                    replyInfo.mZoneID = mDisID;
                    replyInfo.mZoneName = WSActivity.mDisName;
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
            }
            else
            {

                mCommentButton.setEnabled(true);
            }
            mCommentButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v)
                {
                    // 当点击评论按钮的时候，跳转到评论发表页面
                    ReplyInfo replyInfo = new ReplyInfo(mContext);
                    replyInfo.mType = 2;
                    replyInfo.mZoneID = mDisID;
                    replyInfo.mZoneName = WSActivity.mDisName;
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

            // 有权限时显示编辑按钮
            if ("Y".equalsIgnoreCase(mLimit))
            {
                // Editing reuses task creation, passing the task's current values and an empty
                // parentid.
                edit.setVisibility(View.VISIBLE);
                edit.setOnClickListener(new View.OnClickListener() {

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
            }
            else
            {
                edit.setVisibility(View.GONE);
            }

            // 判断任务是否是巡检的任务
            // 如果 是 则名称变为 提交问题
            if ("Y".equals(info.isXJ))
            {
                // The flag is compared case-sensitively here, unlike the "Y" checks elsewhere.
                // This branch is the only place a task's file lists are drawn, and it always hides
                // delete.
                commentButton.setText("提交问题");
                mCommentButton.setText("提交问题");

                // 巡检的过来的话，没有删除按钮
                delete.setVisibility(View.GONE);
                ActivityUtil.updateFileList(mContext, info.fileInfos, imageList, 4);
                ActivityUtil.updateNoImgFileList(info.fileInfos, fileList, mContext, mHandler, true);

            }
            else if ("Y".equalsIgnoreCase(mLimit))
            {
                delete.setVisibility(View.VISIBLE);
                delete.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0)
                    {
                        // Confirming sends ReqTaskDeleteEvent; the REQ_TASKDELETE_EVENT case then
                        // broadcasts DEL_TASK with mTaskID and closes the activity on success.
                        new AlertDialog.Builder(mContext).setTitle("系统提示").setMessage("确定要删除此任务？")
                                .setPositiveButton("确定", new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface arg0, int arg1)
                                    {
                                        ReqTaskDeleteEvent reqEvt = new ReqTaskDeleteEvent(info.mTaskID);
                                        HttpThread httpThread = new HttpThread(mHandler, reqEvt, mContext);
                                        httpThread.start();

                                    }
                                }).setNegativeButton("取消", null).show();
                    }
                });
            }
            else
            {
                delete.setVisibility(View.GONE);
            }

        }

        /**
         * Fills the header for a file: title and content are hidden and the file itself is shown
         * as a one-item file list.
         */
        public void initView(RspGetFileDetailEvent rsp)
        {
            final FileInfo info = rsp.getFileInfo();
            ActivityUtil.setImageByUrl(face, info.mUserFace);
            name.setText(info.mCreatedBy);
            date.setText(info.mCreatedDate);

            title.setVisibility(View.GONE);
            content.setVisibility(View.GONE);

            // The single file is wrapped in a list because the list helper takes a collection.
            ArrayList<FileInfo> mFileInfos = new ArrayList<FileInfo>();
            mFileInfos.add(info);
            ActivityUtil.updateNoImgFileList1(mFileInfos, fileList, mContext, mHandler, true);

            // 回复按钮
            commentTitle.setText("全部回复(" + info.mCommmentCount + ")");

            commentButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v)
                {
                    // 当点击评论按钮的时候，跳转到评论发表页面
                    ReplyInfo replyInfo = new ReplyInfo(mContext);
                    replyInfo.mType = 3;
                    replyInfo.mZoneID = mDisID;
                    replyInfo.mZoneName = WSActivity.mDisName;
                    replyInfo.mHoldID = info.mFileID;
                    replyInfo.mHolderName = info.mFileName;

                    Intent intent = new Intent(v.getContext(), WSReplyCreateActivity.class);
                    intent.putExtra("replyinfo", replyInfo);
                    mContext.startActivity(intent);
                }
            });

            // 底下的全部回复 同一个页面
            mCommentTitle.setText("全部回复(" + info.mCommmentCount + ")");
            mCommentButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v)
                {
                    // 当点击评论按钮的时候，跳转到评论发表页面
                    ReplyInfo replyInfo = new ReplyInfo(mContext);
                    replyInfo.mType = 3;
                    replyInfo.mZoneID = mDisID;
                    replyInfo.mZoneName = WSActivity.mDisName;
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
     * Each action group is tested on its own, so one intent runs at most the block matching its
     * action.
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent)
        {

            String action = intent.getAction();
            if ("BROASTCAST_REFRESH_DISCUSSLIST".equalsIgnoreCase(action))
            {
                mHeaderHloder.initDate(false);
            }
            if ("GALLERY_RECEIVED_ACTION".equals(intent.getAction()))
            {
                if (intent != null)
                {
                    // Removes the queued image at the broadcast position, 0 if the extra is
                    // absent, and redraws the grid.
                    int position = intent.getIntExtra("position", 0);
                    if (mImagesList != null && mImagesList.size() > 0)
                        mImagesList.remove(position);
                    mImagsAdapter.notifyDataSetChanged();
                }
            }
            // Any of the three push actions reloads the header silently, and the reply list
            // refreshes when that response arrives.
            if ("MESSAGE_RECEIVED_ACTION_0_RF".equals(intent.getAction()) || "MESSAGE_RECEIVED_ACTION_0_RD".equals(intent.getAction())
                    || "MESSAGE_RECEIVED_ACTION_0_RT".equals(intent.getAction()))
            {
                System.out.println("[Cooperation_MSG] 接收到推送下来的通知: " + intent.getAction());
                if (intent != null)
                {
                    mHeaderHloder.initDate(false);
                }
            }

        }
    };

    /**
     * Removes the image at the grid position from the shared queue and redraws, so it is not
     * uploaded.
     */
    private WMDynamicPicCreateAdapter.AdapterCallBack callBack = new WMDynamicPicCreateAdapter.AdapterCallBack() {

        @Override
        public void delete(int position)
        {
            mImagesList.remove(position);
            mImagsAdapter.notifyDataSetChanged();
        }
    };

    /**
     * True until the first detail response; guards the one-time adapter attach in initReplyList
     * and the pinned-bar logic in the scroll listener.
     */
    private boolean isDetailHide = true;

    /**
     * Created with the activity on the main thread, so every response is handled on that thread
     * and can touch views directly.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler()
    {

        // Responses are told apart by msg.what, the request's event constant, and carry the parsed
        // response in msg.obj.
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            // Cleared for every message; uploadAttachment sets it again when the chain continues,
            // so back asks about cancelling only while a request is running.
            isSending = false;
            switch (msg.what)
            {
            // 发表回复
            case ReqKCoolEvent.REQ_SaveCommentReply_EVENT:
            {

                // On failure the retry dialog clicks send again, which resends the text still in
                // the box, since it is cleared only on success.
                if (msg.obj != null && msg.obj instanceof RspSaveCommentReplyEvent)
                {
                    RspSaveCommentReplyEvent res = (RspSaveCommentReplyEvent) msg.obj;
                    if (res == null || !res.isValidResult()||!res.isSuccess())
                    {
                        showDiscussErrorDialog(mType);
                        return;
                    }
                    commentEditText.setText("");
                    // With queued images, the saved comment id and both counters are set before
                    // the first upload, so the dialog begins at (1/total); with none, quit ends
                    // the send at once.
                    if (mImagesList.size() > 0)
                    {
                        commentid = res.getCommentId();
                        mTotalCount = mImagesList.size();
                        mCount = mImagesList.size();
                        uploadAttachment(commentid);
                    }
                    else
                    {
                        quit();
                    }

                    Toast.makeText(mContext,R.string.kcool_publish_reply_ok , Toast.LENGTH_SHORT).show();
                }
            }
                break;
            // 图片上传
            case ReqKCoolEvent.REQ_UPLOADATTACHMENT_EVENT:
            {

                if (msg.obj != null && msg.obj instanceof RspUploadFileEvent)
                {
                    RspUploadFileEvent res = (RspUploadFileEvent) msg.obj;
                    // A failed upload keeps the image at the head of the queue and offers to retry
                    // the same path or stop.
                    if (res == null || !res.isValidResult() || !res.mIsSuccess)
                    {
                        showFileErrorDialog(commentid, res.mLocalFilePath);
                        return;
                    }
                    // The uploaded image is removed before the cancel check, so the queue always
                    // matches what is left to upload even when the chain stops here.
                    mImagesList.remove(0);
                    mImagsAdapter.notifyDataSetChanged();
                    // A cancel made while the upload was in flight stops the chain here, after
                    // that upload has finished.
                    if (mUploadCancelled)
                        return;
                    // mCount is refreshed from the shrinking queue so the progress counter
                    // advances before the next upload starts.
                    if (null != mImagesList && mImagesList.size() > 0)
                    {
                        mCount = mImagesList.size();
                        uploadAttachment(commentid);
                    }
                    else
                    {
                        quit();
                        
                        Toast.makeText(mContext, R.string.kcool_publish_photo_ok , Toast.LENGTH_LONG).show();
                    }

                }
            }
                break;
            // 任务详情
            case ReqKCoolEvent.REQ_GET_TASKDETIAL_EVENT:
            {

                // For each detail response: dismiss the loading dialog, attach or refresh the
                // replies, draw the header, and store the raw response under the cache key so the
                // next opening shows it at once through initCacheDate.
                if (mLoadingDialog != null)
                    mLoadingDialog.dismiss();
                if (msg.obj != null && msg.obj instanceof RspGetTaskDetailEvent)
                {

                    RspGetTaskDetailEvent rsp = (RspGetTaskDetailEvent) msg.obj;
                    if (rsp != null && rsp.isValidResult())
                    {
                        initReplyList();

                        mHeaderHloder.initView(rsp);

                        ActivityUtil.setPreference(mContext, ActivityUtil.DISCUSSDETAIL, mHeaderHloder.getCashKey(), rsp.getReturnData());
                    }
                    else
                    {
                        Toast.makeText(mContext, mContext.getResources().getString(R.string.kcool_get_data_error), Toast.LENGTH_SHORT).show();
                    }
                }
                else
                {
                    Toast.makeText(mContext, mContext.getResources().getString(R.string.kcool_get_data_error), Toast.LENGTH_SHORT).show();
                }
            }
                break;
            // 文件详情
            case ReqKCoolEvent.REQ_GET_FILEDETAIL_EVENT:
            {
                // Same flow as the task case, but failures show the file download error text.
                if (mLoadingDialog != null)
                    mLoadingDialog.dismiss();
                if (msg.obj != null && msg.obj instanceof RspGetFileDetailEvent)
                {

                    RspGetFileDetailEvent rsp = (RspGetFileDetailEvent) msg.obj;
                    if (rsp != null && rsp.isValidResult())
                    {
                        initReplyList();

                        mHeaderHloder.initView(rsp);

                        ActivityUtil.setPreference(mContext, ActivityUtil.DISCUSSDETAIL, mHeaderHloder.getCashKey(), rsp.getReturnData());
                    }
                    else
                    {
                        Toast.makeText(mContext, mContext.getResources().getString(R.string.kcool_fileview_download_error), Toast.LENGTH_LONG).show();
                    }
                }
                else
                {
                    Toast.makeText(mContext, mContext.getResources().getString(R.string.kcool_fileview_download_error), Toast.LENGTH_LONG).show();
                }
            }
                break;

            // 讨论详情
            case ReqKCoolEvent.REQ_findDiscussionWithHtmlById_EVENT:
            {
                // Same flow as the task case, for a discussion detail.
                if (mLoadingDialog != null)
                    mLoadingDialog.dismiss();
                if (msg.obj != null && msg.obj instanceof RspGetDisDetailWithHtmlEvent)
                {

                    RspGetDisDetailWithHtmlEvent rsp = (RspGetDisDetailWithHtmlEvent) msg.obj;
                    if (rsp != null && rsp.isValidResult())
                    {
                        initReplyList();

                        mHeaderHloder.initView(rsp);

                        ActivityUtil.setPreference(mContext, ActivityUtil.DISCUSSDETAIL, mHeaderHloder.getCashKey(), rsp.getReturnData());
                    }
                    else
                    {
                        Toast.makeText(mContext, mContext.getResources().getString(R.string.kcool_get_data_error), Toast.LENGTH_SHORT).show();
                    }
                }
                else
                {
                    Toast.makeText(mContext, mContext.getResources().getString(R.string.kcool_get_data_error), Toast.LENGTH_SHORT).show();
                }
            }
                break;
            // 删除任务
            case ReqKCoolEvent.REQ_TASKDELETE_EVENT:
            {
                // On success, broadcasts DEL_TASK with the stored mTaskID so other screens can
                // drop the task, then finishes this activity.
                if (mLoadingDialog != null)
                {
                    mLoadingDialog.dismiss();
                }
                if (msg.obj != null && msg.obj instanceof RspTaskDeleteEvent)
                {
                    RspTaskDeleteEvent res = (RspTaskDeleteEvent) msg.obj;
                    if (res == null || !res.isValidResult() || !res.isSuccess())
                    {
                        Toast.makeText(mContext, "操作失败！", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    Toast.makeText(mContext, "操作成功！", Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent("DEL_TASK");
                    intent.putExtra("TASK_ID", mTaskID);
                    sendBroadcast(intent);
                    finish();
                }
                break;
            }
            default:
                break;
            }
        }

    };
    /**
     * Copied from the intent in onCreate; read only by the task header.
     */
    private String XJAUTH;
    private String mTaskID;
    /**
     * True while a reply or an attachment request is in flight; checked by onKeyDown to decide
     * whether back asks to cancel.
     */
    private boolean isSending = false;
    /**
     * Set only by confirming cancel in onKeyDown and read only after a successful upload, so an
     * in-flight upload completes but no further one starts.
     */
    private boolean mUploadCancelled = false;

    /**
     * Registers one receiver for the refresh, gallery removal and three push actions; finish and
     * onDestroy unregister it.
     */
    private void registerBoradcastReceiver()
    {
        IntentFilter myIntentFilter = new IntentFilter("BROASTCAST_REFRESH_DISCUSSLIST");
        myIntentFilter.addAction("GALLERY_RECEIVED_ACTION");
        myIntentFilter.addAction("MESSAGE_RECEIVED_ACTION_0_RF");
        myIntentFilter.addAction("MESSAGE_RECEIVED_ACTION_0_RD");
        myIntentFilter.addAction("MESSAGE_RECEIVED_ACTION_0_RT");
        // 注册广播
        registerReceiver(mBroadcastReceiver, myIntentFilter);
    }

    /**
     * While sending, back opens a cancel prompt and is consumed; "是" sets the cancel flag and
     * calls quit, which hides the input bar but leaves the activity open. Otherwise back keeps its
     * usual behaviour.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // 拦截back事件
        if (keyCode == KeyEvent.KEYCODE_BACK && isSending)
        {
            new AlertDialog.Builder(mContext).setTitle("系统提示").setMessage("内容上传中，是否取消？").setPositiveButton("是", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface arg0, int arg1)
                {
                    mUploadCancelled = true;
                    quit();
                }
            }).setNegativeButton("否", null).create().show();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    // 上传附件
    private void uploadAttachment(String disID)
    {
        // Uploads every path key of the head map; since each map added here holds one key, this
        // starts one request per step of the chain.
        System.out.println("private void uploadAttachment(String disID)---->" + disID);
        if (mImagesList.size() > 0)
        {
            Set<String> set = mImagesList.get(0).keySet();
            for (String s : set)

                uploadAttachment(disID, s);
        }
    }

    /**
     * Nothing is sent when the file does not exist. The compressed bytes are Base64-encoded; if
     * compression gives null the content is an empty string and the sent length is "0".
     */
    private void uploadAttachment(String disID, String filePath)
    {
        File upload = new File(filePath);
        if (upload != null && upload.exists())
        {
            String fileBase64 = "";
            byte[] convert = ActivityUtil.compressBitmapFile(filePath);
            if (convert != null)
            {
                fileBase64 = Base64.encodeToString(convert, Base64.DEFAULT);
            }
            // Maps mType to the upload type code: 1 gives "3", 2 gives "2", 3 gives "5", and any
            // other value sends an empty string.
            String type = "";
            switch (mType)
            {
            case 1:
                type = "3";
                break;
            case 2:
                type = "2";
                break;
            case 3:
                type = "5";
                break;
            }
            if (!ActivityUtil.isNetworkAvailable(mContext))
                Toast.makeText(getApplicationContext(), "网络异常，请检查网络", Toast.LENGTH_LONG).show();
            else
            {
                isSending = true;
                // Shows the 1-based index of the current upload: with mTotalCount 3 and mCount 2
                // the text reads (2/3).
                String msg = "发送图片中...（" + (mTotalCount - mCount + 1) + "/" + mTotalCount + "）";
                // A dialog held from the text send or an earlier upload is reused by changing its
                // text, so progress updates in place instead of stacking dialogs.
                if (mLoadingDialog != null)
                {
                    TextView textView = (TextView) mLoadingDialog.findViewById(R.id.kcool_dialog_text);
                    textView.setText(msg);
                }
                else
                {
                    mLoadingDialog = ActivityUtil.ShowCustTextDialog(mContext, msg);
                    mLoadingDialog.setCancelable(false);
                    mLoadingDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

                        @Override
                        public boolean onKey(DialogInterface arg0, int arg1, KeyEvent arg2)
                        {
                            boolean flag = false;
                            if (arg2.getAction() == KeyEvent.ACTION_DOWN)
                            {
                                if (arg2.getKeyCode() == KeyEvent.KEYCODE_BACK)
                                {
                                    System.out.println("arg2.getKeyCode()--->" + arg2.getKeyCode());
                                    flag = WSDiscussDetailActivity1.this.onKeyDown(arg2.getKeyCode(), arg2);
                                }
                            }
                            return flag;
                        }
                    });
                }

                // The size argument is the length of the Base64 string, not the size of the
                // original file.
                ReqUploadFileEvent request = new ReqUploadFileEvent("", upload.getName(), fileBase64, type, disID, String.valueOf(fileBase64.length()));

                // The local path is stored on the request so a failure can offer to retry that
                // exact file through showFileErrorDialog.
                request.setLocalFilePath(filePath);
                HttpThread httpThread = new HttpThread(mHandler, request, this);
                httpThread.start();
            }
        }
    }

    /**
     * Drops the progress dialog and offers retry, which clicks send again, or cancel, which runs
     * quit and leaves the typed text and queued images in place.
     */
    private void showDiscussErrorDialog(int pulishType)
    {
        if(mLoadingDialog!=null)
        {
            mLoadingDialog.dismiss();
            mLoadingDialog = null;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setMessage(R.string.kcool_publish_error_msg);
        builder.setTitle(R.string.kcool_publish_error_title);
        builder.setPositiveButton(getResources().getString(R.string.kcool_publish_error_retry), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.dismiss();
                //重新操作
                commentButton.performClick();
            }
        });
        builder.setNegativeButton(getResources().getString(R.string.kcool_publish_error_cancel), new DialogInterface.OnClickListener() {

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
     * Drops the progress dialog and offers to retry the same file for the same comment id, or to
     * stop; stopping runs quit, which leaves the unsent images in the queue.
     */
    private void showFileErrorDialog(final String id ,final String path)
    {
        findViewById(R.id.kcool_title_image).setVisibility(View.VISIBLE);
        if(mLoadingDialog!=null)
        {
            mLoadingDialog.dismiss();
            mLoadingDialog = null;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setMessage(R.string.kcool_publish_error_msg);
        builder.setTitle(R.string.kcool_publish_error_title);
        builder.setPositiveButton(getResources().getString(R.string.kcool_publish_error_retry), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.dismiss();
                uploadAttachment(id, path);
            }
        });
        builder.setNegativeButton(getResources().getString(R.string.kcool_publish_error_cancel), new DialogInterface.OnClickListener() {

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

    private void quit()
    {
        // Replies are reloaded first so the new reply shows; the dialog is dismissed, the sending
        // flag cleared and the input bar hidden, but the activity stays open.
        mReplyListAdapter.startRefresh();
        if(mLoadingDialog != null)
        {
            mLoadingDialog.dismiss();
        }
        isSending = false;
        commentoff();
    }

    /**
     * Unregisters only if finish has not already done so; any exception from unregistering is
     * swallowed so destruction carries on.
     */
    @Override
    public void onDestroy() {
        try {
            if (mBroadcastReceiver != null) {
                unregisterReceiver(mBroadcastReceiver);
            }
        } catch (Exception e) {}
        super.onDestroy();
    }
}
