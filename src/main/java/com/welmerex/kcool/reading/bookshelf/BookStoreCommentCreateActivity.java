/*
 * Lets the user write a comment on a book entry (type 0) or a reply to an existing comment (type
 * 1), then sends it and handles the reply. onCreate reads the intent extras and, when a KnoInfo is
 * passed, fills the header and registers a receiver that closes the screen. send() checks the text
 * and the network, shows a loading dialog and starts an HttpThread whose reply arrives in mHandler
 * on the main thread. On success the handler stores a result intent, broadcasts the new comment
 * and either opens a share board or finishes; on failure it shows a retry dialog. finish() always
 * hands mIntent back to the caller, so the caller gets data only after a successful post.
 */
package com.welmerex.kcool.reading.bookshelf;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.welmerex.kcool.R;
import com.welmerex.kcool.activity.MyBaseActivity2;
import com.welmerex.kcool.http.HttpThread;
import com.welmerex.kcool.http.event.ReqKCoolEvent;
import com.welmerex.kcool.http.event.ReqSaveEbookDiscussion;
import com.welmerex.kcool.http.event.ReqSaveEbookDiscussionComment;
import com.welmerex.kcool.http.event.RspGetUserRoleLevelEvent;
import com.welmerex.kcool.http.event.RspSaveEbookDiscussion;
import com.welmerex.kcool.model.FriendMsgInfo;
import com.welmerex.kcool.model.KnoInfo;
import com.welmerex.kcool.receiver.CustomShareBoard;
import com.welmerex.kcool.util.ActivityUtil;
import com.umeng.socialize.UMShareAPI;

public class BookStoreCommentCreateActivity extends MyBaseActivity2 {

    private Context mContext = this;
    private AlertDialog mLoadingDialog;
    /**
     * Stays null until a post succeeds; finish() returns it as the result data, so a caller gets
     * RESULT_OK with null data when nothing was posted.
     */
    private Intent mIntent = null;
    private String bookID;
    private String metaid;
    /**
     * 0 posts a new comment on the book through knoInfo, 1 posts a reply under commentDisID;
     * send() sends nothing for any other value.
     */
    private int type = 0;
    private KnoInfo knoInfo;
    private ImageView iv_logo;
    private TextView tv_title;
    private TextView tv_des;
    private Button bt_send;
    /**
     * Overwritten in onCreate only when a KnoInfo extra is present, and then it may become null if
     * the extra is absent.
     */
    private String commentDisID = ""; //父评论ID

    private EditText contentEdit;
    private String mDisID;
    private ShareCastReceiver mReceiver;

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Every incoming message closes the loading dialog first, even one this handler then
            // ignores.
            if (null != mLoadingDialog) {
                mLoadingDialog.dismiss();
                mLoadingDialog = null;
            }
            // Only replies to the save-discussion request are acted on; any other message only
            // closes the dialog.
            if (ReqKCoolEvent.REQ_saveEbookDiscussion == msg.what) {
                if (null != msg.obj && msg.obj instanceof RspSaveEbookDiscussion) {
                    RspSaveEbookDiscussion res = (RspSaveEbookDiscussion) msg.obj;
                    if (null != res && res.isValidResult()) {
                        if(res.isSuccess()){
                            // Marks success for the caller and carries the new comment back
                            // through finish().
                            mIntent = new Intent();
                            mIntent.putExtra("success", true);
                            mIntent.putExtra("xinpinglun", res.getFriendMsgInfo());
                            // Lets an open BookDetailActivity add the new comment to its list
                            // without reloading.
                            Intent i = new Intent(BookDetailActivity.REFRESHPINGLUN);
                            i.putExtra("xinpinglun", res.getFriendMsgInfo());
                            sendBroadcast(i);
                            // "0" keeps the screen open and offers a share board, which may later
                            // close it through ShareCastReceiver; every other value closes the
                            // screen at once. The toast shows in both cases.
                            if(knoInfo.selfControl.equals("0")){
                                share(res.getFriendMsgInfo());
                            }else if(knoInfo.selfControl.equals("1")){
                                finish();
                            }else{
                                finish();
                            }
                            Toast.makeText(BookStoreCommentCreateActivity.this, "发布成功", Toast.LENGTH_SHORT).show();
                        }else{
                            showDiscussErrorDialog();
                        }
                    }else{
                        showDiscussErrorDialog();
                    }
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kcool_layout_activity_send_bookcomment);
        // Top-bar setup; the right button reads "发表" here and is relabelled "发送" in initHeader
        // when a KnoInfo is passed.
        setLeftBtnText("详情");
        setIsbtFunVisibility(View.VISIBLE);
        setRightText("发表");
        setbtnOnclick(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                send();
            }
        });

        // Missing extra defaults to 0, a new comment on the book.
        type = getIntent().getIntExtra("type", 0);
        bookID = getIntent().getStringExtra("bookID");
        metaid = getIntent().getStringExtra("metaid");

        knoInfo = (KnoInfo) getIntent().getSerializableExtra("KnoInfo");
        // Without a KnoInfo the header stays empty and no receiver is registered, which is why
        // onDestroy checks mReceiver for null.
        if(knoInfo != null){
            commentDisID = getIntent().getStringExtra("commentDisID");
            initHeader();
            mDisID = getIntent().getStringExtra("mDiscussionID");
            mReceiver = new ShareCastReceiver();
            // The action string must match the broadcaster's exactly, character for character, or
            // the screen never closes after sharing.
            IntentFilter filter = new IntentFilter("SHARE_CUSTOM_ACTIO");
            registerReceiver(mReceiver, filter);
        }

    }

    /**
     * Fills the header from knoInfo and wires both the in-layout send button and the top-bar
     * button to send(), so either one posts the text.
     */
    private void initHeader() {
        iv_logo = (ImageView) findViewById(R.id.iv_logo);
        ActivityUtil.setImageByUrlNotFillet(iv_logo, knoInfo.mknoImgPath, R.drawable.default_ebook);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_des = (TextView) findViewById(R.id.tv_des);
        tv_title.setText(knoInfo.mKnoTitle);
        tv_des.setText(knoInfo.subject);

        bt_send = (Button) findViewById(R.id.bt_send);
        bt_send.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                send();
            }
        });
        setRightText("发送");
        setbtnOnclick(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                send();
            }
        });
    }

    private void share(FriendMsgInfo info){
        // A reply that arrives after the screen was left opens no share board on it.
        if (isFinishing()) {
            return;
        }
        // Closes the keyboard so the share board is not covered; contentEdit was set by the send()
        // that led here.
        ActivityUtil.hideSoftInputFromWindow(this, contentEdit);
        // Builds the share payload from the new comment, with content formed as "user:text", for
        // example "Ann:Nice book".
        RspGetUserRoleLevelEvent shareEvent = new RspGetUserRoleLevelEvent();
        shareEvent.shareTitle = info.mSHARETITLE;
        Log.d("devlog", "info.mBOOKIMGURL="+info.mBOOKIMGURL);
        shareEvent.shareImage = ActivityUtil.getImageUrlByPath(info.MOBILEIMAPATH);
        shareEvent.shareContent = info.mUSERNAME +":" + info.mDISCUSSIONCONTENT;
        shareEvent.shareViewTitle = "是否将评论分享";
        postShare(shareEvent, info.mDISCUSSIONID);
    }

    private void send() {
        // Looked up on every send and kept in the field, so share() can later hide the keyboard
        // for the same view.
        contentEdit = (EditText) findViewById(R.id.kcool_praised_edit);
        String content = contentEdit.getText().toString();
        // Only null or "" is rejected; text made of spaces is sent.
        if (TextUtils.isEmpty(content)) {
            Toast.makeText(this, getResources().getString(R.string.kcool_friends_send_dynamic), Toast.LENGTH_LONG).show();
            return;
        }

        if (!ActivityUtil.isNetworkAvailable(this)) {
            Toast.makeText(getApplicationContext(), "网络异常，请检查网络", Toast.LENGTH_LONG).show();
            return;
        }
        // Hiding the top-bar button blocks a second send while the request runs; only the error
        // dialogs show it again.
        setIsbtFunVisibility(View.INVISIBLE);
        // Closes any earlier dialog so only one loading dialog is ever held.
        if (mLoadingDialog != null) {
            mLoadingDialog.dismiss();
            mLoadingDialog = null;
        }
        mLoadingDialog = ActivityUtil.ShowCustTextDialog(mContext, "发送文字中...");
        // Cancelling only closes the dialog; the request keeps running and its reply is still
        // handled, though once the screen is left it opens no share board or error dialog.
        mLoadingDialog.setCancelable(true);
        switch (type) {
            case 0:
                if (knoInfo != null) {
                    ReqSaveEbookDiscussion reqEvt = new ReqSaveEbookDiscussion(knoInfo.mKnoId, content);
                    HttpThread httpThread = new HttpThread(mHandler, reqEvt, this);
                    httpThread.start();
                }
                break;
            case 1:
                // A reply carries only the parent id and the text; the other arguments are left
                // empty.
                ReqSaveEbookDiscussionComment reqEvt = new ReqSaveEbookDiscussionComment("", commentDisID, content, "", "", "", "");
                HttpThread httpThread = new HttpThread(mHandler, reqEvt, this);
                httpThread.start();
                break;
        }
    }

    /**
     * 评论发布失败提示
     */
    private void showDiscussErrorDialog() {
        // A reply that arrives after the screen was left shows no dialog on it.
        if (isFinishing()) {
            return;
        }
        // Also reached from the handler, which has already cleared the dialog, so this check keeps
        // the call harmless.
        if (null != mLoadingDialog) {
            mLoadingDialog.dismiss();
            mLoadingDialog = null;
        }

        // Gives the user the send button back so they can try again without the retry button.
        setIsbtFunVisibility(View.VISIBLE);
        setRightText("发送");

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.kcool_publish_error_msg);
        builder.setTitle(R.string.kcool_publish_error_title);
        builder.setPositiveButton(getResources().getString(R.string.kcool_publish_error_retry),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Retry runs the whole send() again, rereading the text and rechecking the
                        // network.
                        send();
                    }
                });
        builder.setNegativeButton(getResources().getString(R.string.kcool_publish_error_cancel),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Leaving here returns the still-null mIntent, so the caller sees no new
                        // comment.
                        finish();
                    }
                });
        builder.create();
        builder.show();
    }

    /**
     * 图片视音频上传失败提示
     */
    private void showFileErrorDialog(String errorMsg, String errorCode) {
        // Same layout as the discussion error dialog, but its retry button only closes the dialog;
        // the user must press send again.
        if (null != mLoadingDialog) {
            mLoadingDialog.dismiss();
            mLoadingDialog = null;
        }

        setIsbtFunVisibility(View.VISIBLE);
        setRightText("发送");

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.kcool_publish_error_msg);
        builder.setTitle(R.string.kcool_publish_error_title);
        builder.setPositiveButton(getResources().getString(R.string.kcool_publish_error_retry),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builder.setNegativeButton(getResources().getString(R.string.kcool_publish_error_cancel),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        finish();
                    }
                });
        builder.create();
        builder.show();
    }

    @Override
    public void finish() {
        // The result code is RESULT_OK on every path; callers tell success apart by the data
        // intent and its "success" extra.
        setResult(RESULT_OK, mIntent);
        super.finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The receiver exists only when onCreate saw a KnoInfo.
        if(mReceiver != null)
            unregisterReceiver(mReceiver);
        // Frees the share library's hold on this activity once the screen is gone.
        UMShareAPI.get(this).release();
    }

    private void postShare(RspGetUserRoleLevelEvent rsp, String disid){
        // The share link points back into the app for this comment: with bookID "12", metaid "7"
        // and disid "99" the query becomes bookid=12&metaid=7&type=0&disid=99. A missing extra
        // turns into the text "null".
        rsp.shareType = 1;
        // The SSL setting on the shared global object picks which of the two share hosts the link
        // uses.
        if(global.isUserSSL())
            rsp.shareUrl = "https://share-ssl.example:8443/km/openApp.html?bookid=" +
                    bookID + "&metaid=" + metaid + "&type=0&disid=" + disid;
        else
            rsp.shareUrl = "https://share.example:8443/km/openApp.html?bookid=" +
                    bookID + "&metaid=" + metaid + "&type=0&disid=" + disid;

        CustomShareBoard shareBoard
            = new CustomShareBoard(BookStoreCommentCreateActivity.this, rsp);
        // Shown centred over the whole window, so it sits above the comment form.
        shareBoard.showAtLocation(getWindow().getDecorView(),
                Gravity.CENTER, 0, 0);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        // Passes results on to the share library so a share started from the board can complete
        // its callback.
        UMShareAPI.get( this ).onActivityResult( requestCode, resultCode, data);
    }

    /**
     * Closes the screen when the share flow broadcasts its custom action.
     */
    class ShareCastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("SHARE_CUSTOM_ACTIO")) {
                finish();
            }
        }
    }

}
