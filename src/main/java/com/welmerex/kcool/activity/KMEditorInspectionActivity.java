/*
 * Edits one existing comment: it loads a CommentInfo from the launching intent, shows its text,
 * problem switch and image attachments, and lets the user add images from a picker and remove
 * images. On submit, upload() runs as a staged state machine driven by mStep: first the text
 * update, then one upload per added image, then one batched deletion of removed server images, and
 * finally finishing with result 171. Each network request runs on an HttpThread built with
 * mHandler. mHandler advances mStep on each response and calls upload() again. Three lists share
 * state: mImagesList is what is on screen, mAddImageList holds uploads still pending, and
 * mDelImageList holds server deletions still pending.
 */
package com.welmerex.kcool.activity;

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
import android.text.InputType;
import android.text.TextUtils;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.welmerex.kcool.R;
import com.welmerex.kcool.extend.view.ExtHorizontalScrollView;
import com.welmerex.kcool.extend.view.HorizontalListView;
import com.welmerex.kcool.http.HttpThread;
import com.welmerex.kcool.http.event.ReqDelCommentEvent;
import com.welmerex.kcool.http.event.ReqDeleteAffixEvent;
import com.welmerex.kcool.http.event.ReqKCoolEvent;
import com.welmerex.kcool.http.event.ReqReplyDisEvent;
import com.welmerex.kcool.http.event.ReqUploadFileEvent;
import com.welmerex.kcool.http.event.RspPostCommentEvent;
import com.welmerex.kcool.http.event.RspUploadFileEvent;
import com.welmerex.kcool.http.event.RsqDelCommentEvent;
import com.welmerex.kcool.http.event.RsqDeleteAffixEvent;
import com.welmerex.kcool.model.CommentInfo;
import com.welmerex.kcool.model.FileInfo;
import com.welmerex.kcool.util.ActivityUtil;
import com.welmerex.kcool.util.Util;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

public class KMEditorInspectionActivity extends MyBaseActivity2 {

    /**
     * Save stages in the order upload() visits them; a stage with nothing to send moves mStep to
     * the next one within the same upload() call.
     */
    private enum Step {
        CONTEXT, ADDIMAGE, DELIMGE, OVER
    };

    private CommentInfo mCommentInfo;
    private HorizontalListView mHorizontalListView;
    /**
     * Backs the adapter, so it holds both existing attachments and images added in this session,
     * in display order.
     */
    private List<ImageMode> mImagesList;
    private WMDynamicEditorAdapter mImagsAdapter;
    private ExtHorizontalScrollView mScrollView;
    private LinearLayout mSelectImgLayout;
    private TextView mDelCommentTv;

    private EditText mEditTxt;

    private AlertDialog mLoadingDialogImg;

    /**
     * Local images picked in this session and not yet uploaded; the head entry is the one being
     * uploaded and is removed only after its upload succeeds.
     */
    private List<ImageMode> mAddImageList;
    /**
     * Images removed from the strip that the server still has to delete; sent in one request
     * during the DELIMGE stage.
     */
    private List<ImageMode> mDelImageList;

    private ToggleButton mProblemSwitch;
    private TextView mProblemTv;
    private String mZoneID;
    private String mTaskID;

    /**
     * Read from the INSPECTION_TYPE extra; the value "4" changes the input type and can hide the
     * problem switch in initData.
     */
    private String mXjlx = "";
    private AlertDialog mDelDialog;

    /**
     * Reset to CONTEXT on every submit, so each save starts again from the text stage.
     */
    private Step mStep = Step.CONTEXT;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityUtil.setNoTitle(this);
        setContentView(R.layout.editor_inspection_activity);
        // The receiver lets another screen remove an image from this list by broadcasting its
        // position; it is unregistered in onDestroy.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("GALLERY_RECEIVED_ACTION");
        registerReceiver(mDelImgReceiver, intentFilter);
        // initView must run first: initData writes into the views and into mImagesList, and
        // initView creates both.
        initView();
        initData();
    }

    private void initView() {
        mHorizontalListView = (HorizontalListView) findViewById(R.id.hlv_simple_list);
        mScrollView = (ExtHorizontalScrollView) findViewById(R.id.hlv_scroll);
        mSelectImgLayout = (LinearLayout) findViewById(R.id.kcool_select_img);
        mImagesList = new ArrayList<ImageMode>();
        mImagsAdapter = new WMDynamicEditorAdapter(this, mImagesList,
                R.layout.kcool_layout_view_friends_sendmsg, callBack);
        mImagsAdapter.setLocal(false);
        mImagsAdapter.setIsOnClick(false);
        mHorizontalListView.setAdapter(mImagsAdapter);
        setLeftBtnText("编辑");
        mEditTxt = (EditText) findViewById(R.id.edit_txt);
        mDelCommentTv = (TextView) findViewById(R.id.del_comment_tv);
        mProblemSwitch = (ToggleButton) findViewById(R.id.problem_switch);
        mProblemTv = (TextView) findViewById(R.id.problem_text);

        setRightText("提交");
        setbtnOnclick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Submitting needs non-empty text or at least one image; otherwise a toast is
                // shown and nothing is sent.
                if (check()) {
                    mStep = Step.CONTEXT;
                    upload();
                } else {
                    Toast.makeText(getApplicationContext(), "输入框和图片不能同时为空",
                            Toast.LENGTH_SHORT).show();
                }
            }
        });

        mSelectImgLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectImg();
            }
        });

        mDelCommentTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isDelComment();
            }
        });
    }

    private void initData() {
        mCommentInfo = (CommentInfo) getIntent().getSerializableExtra(
                "COMMENTINFO");
        mXjlx = getIntent().getStringExtra("INSPECTION_TYPE");
        String Grade = getIntent().getStringExtra("Grade");
        // Everything below dereferences mCommentInfo, so without it the screen closes before
        // touching any view.
        if (mCommentInfo == null) {
            finish();
            return;
        }
        mZoneID = getIntent().getStringExtra("data_tag_discuss_id");
        mTaskID = getIntent().getStringExtra("data_tag_item_id");
        // The stored content is treated as HTML and rendered to styled text for editing.
        mEditTxt.setText(Html.fromHtml(mCommentInfo.mCommentContent));
        mEditTxt.requestFocus();
        mAddImageList = new ArrayList<ImageMode>();
        mDelImageList = new ArrayList<ImageMode>();
        initImageList();
        // Only an explicit "N" (any case) turns the switch off; any other value, including null,
        // turns it on.
        if ("N".equalsIgnoreCase(mCommentInfo.ISPROBLEM)) {
            mProblemSwitch.setChecked(false);
        } else {
            mProblemSwitch.setChecked(true);
        }

        if (!TextUtils.isEmpty(mXjlx)) {
            // Decimal number input is used only when the type is "4" and the Grade extra is empty;
            // every other case gets plain text input.
            if (mXjlx.equals("4") && TextUtils.isEmpty(Grade)) {
                mEditTxt.setInputType(InputType.TYPE_CLASS_NUMBER
                        | InputType.TYPE_NUMBER_FLAG_DECIMAL);
            } else {
                mEditTxt.setInputType(InputType.TYPE_CLASS_TEXT);
            }
        } else {
            mEditTxt.setInputType(InputType.TYPE_CLASS_TEXT);
        }

        // Posted to the view's queue so the cursor is placed at the end of the text after the view
        // has handled the setText above.
        mEditTxt.post(new Runnable() {
            @Override
            public void run() {
                mEditTxt.setSelection(mEditTxt.getText().length());
            }
        });

        // This test uses mCommentInfo.xjGrade, not the Grade extra. When it hides the switch it
        // also unchecks it, so a save then sends "N" as the problem flag.
        if ("4".equals(mXjlx) && TextUtils.isEmpty(mCommentInfo.xjGrade)) {
            if (null != mProblemSwitch) {
                mProblemSwitch.setChecked(false);
                mProblemSwitch.setVisibility(View.GONE);
            }
            if (null != mProblemTv) {
                mProblemTv.setVisibility(View.GONE);
            }
        } else {
            mProblemTv.setVisibility(View.VISIBLE);
            mProblemSwitch.setVisibility(View.VISIBLE);
        }
    }

    private void initImageList() {

        // A comment with no attachments hides the image strip and adds nothing to mImagesList.
        if (mCommentInfo.mFileList == null
                || mCommentInfo.mFileList.size() == 0) {
            mScrollView.setVisibility(View.GONE);
            return;
        }
        int len = mCommentInfo.mFileList.size();

        for (int i = 0; i < len; i++) {
            FileInfo file = mCommentInfo.mFileList.get(i);
            String ext = file.mFileExt;

            // With no stored extension, the text after the last dot is used, e.g. "photo.png"
            // gives lastIndexOf 5, start 6, ext "png". With no dot, lastIndexOf is -1, start is 0,
            // and the whole name is used.
            if (TextUtils.isEmpty(ext)) {
                int start = file.mFileName.lastIndexOf(".") + 1;
                ext = file.mFileName.substring(start);
            }
            // Only these extensions become thumbnails. Other attachments never enter mImagesList,
            // so they cannot be removed from this screen.
            if ("JPG".equalsIgnoreCase(ext) || "JPEG".equalsIgnoreCase(ext)
                    || "JPE".equalsIgnoreCase(ext) || "PNG".equalsIgnoreCase(ext)
                    || "PNS".equalsIgnoreCase(ext) || "BMP".equalsIgnoreCase(ext)
                    || "TIFF".equalsIgnoreCase(ext) || "GIF".equalsIgnoreCase(ext)) {
                HashMap<String, Bitmap> map = new HashMap<String, Bitmap>();
                ImageMode mode = new ImageMode();
                // The single map key is the condensed path when that file exists on the device,
                // otherwise the URL built from it; the bitmap value starts as null.
                File f = new File(file.mFileCondensePath);
                if (f.exists()) {
                    mode.isLocal = true;
                    map.put(file.mFileCondensePath, null);
                } else {
                    map.put(ActivityUtil.getImageUrlByPath(file.mFileCondensePath),
                            null);
                    mode.isLocal = false;
                }
                mode.map = map;
                // Carrying the server file ID is what makes removeImage queue this image for
                // server deletion.
                mode.fileID = file.mFileID;
                mode.ext = "jpg";
                mImagesList.add(mode);
                mImagsAdapter.notifyDataSetChanged();
            }
        }

    }

    /**
     * Request code 1001 is the one onActivityResult checks for.
     */
    public void selectImg() {
        Intent i = new Intent(getApplicationContext(),
                CMImgsSelectActivity.class);
        i.putExtra("com.welmerex.kcool.photouuid", "");
        i.putExtra("type", 1);
        startActivityForResult(i, 1001);
    }

    // 点击删除图片按钮
    private WMDynamicEditorAdapter.AdapterCallBack callBack = new WMDynamicEditorAdapter.AdapterCallBack() {
        @Override
        public void delete(int position) {
            removeImage(position);
        }
    };

    /**
     * Removal is routed by origin. An image with a fileID is queued for server deletion. A local
     * image without a fileID was added in this session, so it is only dropped from the pending
     * uploads. A non-local image without a fileID is queued for deletion too. The position must be
     * a valid index into mImagesList.
     */
    public void removeImage(int position) {
        if (!mImagesList.isEmpty()) {
            ImageMode mode = mImagesList.get(position);
            if (TextUtils.isEmpty(mode.fileID)) {
                if (mode.isLocal) {
                    if (mAddImageList.contains(mode)) {
                        mAddImageList.remove(mode);
                    }
                } else {
                    mDelImageList.add(mode);
                }
            } else {
                mDelImageList.add(mode);
            }
            mImagesList.remove(position);
            mImagsAdapter.notifyDataSetChanged();
            // The strip is hidden once the last image is gone; adding images makes it visible
            // again.
            if (mImagesList.size() == 0) {
                mScrollView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // -1 is Activity.RESULT_OK. A resultcode extra of 0 means the picker returned nothing to
        // add.
        if (-1 == resultCode && 1001 == requestCode) {
            if (data != null) {
                int i = data.getIntExtra("com.welmerex.kcool.resultcode", 0);
                if (i != 0) {
                    String fpath = data
                            .getStringExtra("com.welmerex.kcool.resultfilepath");
                    // An empty path means a multi-selection, which is read from
                    // CMImgsChoiceActivity.getmImageFiles() and wrapped one map per ImageMode. A
                    // non-empty path is a single file handled below.
                    if (TextUtils.isEmpty(fpath)) {
                        if (mScrollView.getVisibility() == View.GONE) {
                            mScrollView.setVisibility(View.VISIBLE);
                        }
                        List<ImageMode> getmImageFiles = new ArrayList<ImageMode>();
                        List<HashMap<String, Bitmap>> list = CMImgsChoiceActivity
                                .getmImageFiles();
                        int count = list.size();
                        for (int k = 0; k < count; k++) {
                            HashMap<String, Bitmap> map = list.get(k);
                            ImageMode mode = new ImageMode();
                            mode.map = map;
                            mode.isLocal = true;
                            mode.ext = "jpg";
                            getmImageFiles.add(mode);
                        }
                        // Each picked image goes into both lists, so it is shown and also queued
                        // for upload.
                        setmImageFiles(getmImageFiles);
                        return;
                    }
                    HashMap<String, Bitmap> map = new HashMap<String, Bitmap>();
                    map.put(fpath, null);
                    ImageMode mode = new ImageMode();
                    mode.map = map;
                    mode.isLocal = true;
                    mode.ext = "jpg";
                    mImagesList.add(mode);
                    // Like the multi-select path, the single image is both displayed and queued
                    // for upload.
                    mAddImageList.add(mode);
                    mImagsAdapter.notifyDataSetChanged();
                    if (mScrollView.getVisibility() == View.GONE) {
                        mScrollView.setVisibility(View.VISIBLE);
                    }

                }
            }
        }
    }

    private void setmImageFiles(List<ImageMode> getmImageFiles) {
        mAddImageList.addAll(getmImageFiles);
        mImagesList.addAll(getmImageFiles);
        mImagsAdapter.notifyDataSetChanged();
    }

    private boolean check() {
        String str = mEditTxt.getText().toString();
        if (TextUtils.isEmpty(str) && mImagesList.isEmpty()) {
            return false;
        }
        return true;
    }

    /**
     * True while a save is in progress; onKeyDown uses it to ask before leaving.
     */
    private boolean isSend = false;

    /**
     * Trace with unchanged text and flag, two added images and no removals: CONTEXT turns into
     * ADDIMAGE and the first upload starts. Its response drops it and uploads the second. The next
     * response leaves the queue empty, sets DELIMGE and calls upload(), which finds no deletions
     * and reaches OVER. When a request is sent, mStep stays on that stage, so the later ifs are
     * skipped until the handler calls back.
     */
    private void upload() {
        if (mLoadingDialogImg == null) {
            mLoadingDialogImg = crateAlertDialog();
        } else {
            mLoadingDialogImg.show();
        }
        ((TextView) mLoadingDialogImg.findViewById(R.id.kcool_dialog_text))
                .setText("正在保存编辑");

        isSend = true;
        if (mStep == Step.CONTEXT) {
            String str = mEditTxt.getText().toString();
            // The text passes through Util.dataInspectionDecimal before it is compared and sent.
            str = Util.dataInspectionDecimal(mEditTxt, str);
            String isproblem;
            if (mProblemSwitch.isChecked()) {
                isproblem = "Y";
            } else {
                isproblem = "N";
            }
            // The text request is skipped only when both text and flag match the originals; a null
            // ISPROBLEM never matches, so the request is sent.
            if (str.equals(mCommentInfo.mCommentContent)
                    && isproblem
                    .equalsIgnoreCase(mCommentInfo.ISPROBLEM)) {
                mStep = Step.ADDIMAGE;
            } else {
                startUpadteContent(str);
            }
        }

        if (mStep == Step.ADDIMAGE) {
            if (mAddImageList.size() > 0) {
                uploadAttachment(mCommentInfo.mCommentID);
            } else {
                mStep = Step.DELIMGE;
            }
        }

        if (mStep == Step.DELIMGE) {
            if (mDelImageList.size() > 0) {
                deleteAffix();
            } else {
                mStep = Step.OVER;
            }
        }

        // Both queues are cleared before finishing, so nothing pending carries over.
        if (mStep == Step.OVER) {
            isSend = false;
            mAddImageList.clear();
            mDelImageList.clear();
            mLoadingDialogImg.dismiss();
            Toast.makeText(getApplicationContext(), "编辑成功", Toast.LENGTH_SHORT).show();
            Intent in = new Intent();
            in.putExtra("result", 171);
            // 171 is sent as both the result code and the "result" extra, the same as after a
            // comment is deleted.
            setResult(171, in);
            finish();
        }

    }

    // Http
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Responses that arrive after the activity has started finishing are ignored.
            if (isFinishing()) {
                return;
            }
            switch (msg.what) {

                // delete comment
                case ReqKCoolEvent.REQ_DELCOMMENT_EVENT: {
                    // The dialog is dismissed for any delete-comment response, including a null
                    // payload, which otherwise does nothing.
                    if (mLoadingDialogImg != null) {
                        mLoadingDialogImg.dismiss();
                    }
                    if (msg.obj == null) {
                    } else if (msg.obj instanceof RsqDelCommentEvent) {
                        RsqDelCommentEvent res = (RsqDelCommentEvent) msg.obj;
                        if (res != null && res.isValidResult() && res.mIsSuccess) {
                            Toast.makeText(KMEditorInspectionActivity.this, "删除回复成功",
                                    Toast.LENGTH_SHORT).show();
                            Intent in = new Intent();
                            in.putExtra("result", 171);
                            setResult(171, in);
                            finish();
                        } else {
                            Toast.makeText(KMEditorInspectionActivity.this, "删除回复失败",
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                    break;
                }

                // update reply content
                case ReqKCoolEvent.REQ_REPLY_DISCUSION_EVENT:
                    if (msg.obj == null) {
                    } else if (msg.obj instanceof RspPostCommentEvent) {
                        RspPostCommentEvent rsp = (RspPostCommentEvent) msg.obj;
                        // After a successful text update the save moves on to the image stage by
                        // re-entering upload().
                        if (rsp.isSuccess()) {
                            mStep = Step.ADDIMAGE;
                            upload();
                        } else {
                            mLoadingDialogImg.dismiss();
                            isSend = false;
                            Toast.makeText(KMEditorInspectionActivity.this, "编辑失败",
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                    break;

                // upload attachment; falls through to the delete-attachment check
                case ReqKCoolEvent.REQ_UPLOADATTACHMENT_EVENT: {
                    if (msg.obj == null) {

                    } else if (msg.obj instanceof RspUploadFileEvent) {
                        RspUploadFileEvent res = (RspUploadFileEvent) msg.obj;
                        if (res != null && res.isValidResult() && res.mIsSuccess) {
                            // The head entry has been uploaded, so it is dropped. The next upload
                            // starts, or the save moves to the deletion stage once the queue is
                            // empty.
                            removeImageList();
                            if (mAddImageList.size() > 0) {
                                uploadWhile();
                            } else if (mAddImageList.size() == 0) {
                                mStep = Step.DELIMGE;
                                upload();
                            }
                        } else {
                            mLoadingDialogImg.dismiss();
                            isSend = false;
                            Toast.makeText(KMEditorInspectionActivity.this, "编辑失败",
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                }

                // delete attachments
                case ReqKCoolEvent.REQ_DELETEAFFIX_EVENT: {
                    if (msg.obj == null) {

                    } else if (msg.obj instanceof RsqDeleteAffixEvent) {
                        RsqDeleteAffixEvent res = (RsqDeleteAffixEvent) msg.obj;
                        // After the batched deletion succeeds, upload() runs the OVER stage and
                        // the screen finishes.
                        if (res != null && res.isValidResult() && res.mIsSuccess) {
                            mStep = Step.OVER;
                            upload();
                        } else {
                            mLoadingDialogImg.dismiss();
                            isSend = false;
                            Toast.makeText(KMEditorInspectionActivity.this, "编辑失败",
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                }
                default:
                    break;
            }
        }
    };

    /**
     * Only the head of mAddImageList is sent; its response in mHandler triggers the next one.
     * Without a network connection the dialog is closed and isSend is cleared, but the queues keep
     * their entries for a later submit.
     */
    public void uploadAttachment(final String disID) {
        if (!ActivityUtil.isNetworkAvailable(this)) {
            if (mLoadingDialogImg != null) {
                mLoadingDialogImg.dismiss();
            }
            isSend = false;
            Toast.makeText(getApplicationContext(), "网络异常，请检查网络",
                    Toast.LENGTH_LONG).show();
            return;
        }
        if (mAddImageList.size() > 0) {
            // One thread is started for each map key. Every ImageMode built here has one key,
            // which is its path.
            Set<String> set = mAddImageList.get(0).map.keySet(); // 加载图片
            for (final String s : set) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Compression and Base64 encoding run on this background thread rather
                        // than the main thread.
                        uploadAttachment(disID, s); // 异步保存转换base64
                    }
                }).start();
            }
        }
    }

    private void uploadAttachment(final String disID, String fname) {
        File upload = new File(fname);
        // Only files present on disk produce a request.
        if (null != upload && upload.exists()) {
            String fileBase64 = "";
            byte[] convert = ActivityUtil.compressBitmapFile(fname);
            // If compression returns null, an empty string is sent and its length is reported as
            // "0".
            if (null != convert) {
                fileBase64 = Base64.encodeToString(convert, Base64.DEFAULT);
            }
            String type = "2";
            ReqUploadFileEvent request = new ReqUploadFileEvent("",
                    upload.getName(), fileBase64, type, disID,
                    String.valueOf(fileBase64.length()));
            request.setLocalFilePath(fname);
            HttpThread httpThread = new HttpThread(mHandler, request, this);
            httpThread.start();
        }
    }

    /**
     * Called only after a successful upload, so the entry removed is always the one just sent.
     */
    public void removeImageList() {
        if (mAddImageList != null && mAddImageList.size() > 0) {
            mAddImageList.remove(0);
        }
    }

    /**
     * Continues the upload chain with the new head of the queue.
     */
    public void uploadWhile() {
        if (mAddImageList != null && mAddImageList.size() > 0) {
            uploadAttachment(mCommentInfo.mCommentID);
        }
    }

    /**
     * The server file IDs are joined with commas; IDs "11" and "12" give "11,12". They go out in
     * one request, answered under REQ_DELETEAFFIX_EVENT.
     */
    public void deleteAffix() {
        int size = mDelImageList.size();
        StringBuffer affixIds = new StringBuffer();
        for (int i = 0; i < size; i++) {
            ImageMode mode = mDelImageList.get(i);
            if (TextUtils.isEmpty(mode.fileID)) {
                return;
            }
            affixIds.append(mode.fileID);
            if (i != size - 1) {
                affixIds.append(",");
            }
        }
        ReqDeleteAffixEvent event = new ReqDeleteAffixEvent(
                affixIds.toString(), "1");
        HttpThread thread = new HttpThread(mHandler, event, this);
        thread.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver call in onCreate.
        if (mDelImgReceiver != null) {
            unregisterReceiver(mDelImgReceiver);
        }
    }

    private BroadcastReceiver mDelImgReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("GALLERY_RECEIVED_ACTION".equals(intent.getAction())) {
                if (intent != null) {
                    // Without a position extra the receiver removes index 0.
                    int position = intent.getIntExtra("position", 0);
                    removeImage(position);
                }
            }
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back during a save asks for confirmation. Yes finishes without waiting for pending
        // responses, and no keeps the save running. Other keys, or back when idle, use the default
        // handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && isSend) {
            new AlertDialog.Builder(this).setTitle("系统提示")
                    .setMessage("内容上传中，是否取消？")
                    .setPositiveButton("是", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            finish();
                        }

                    }).setNegativeButton("否", null).create().show();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    private void isDelComment() {
        // The confirmation dialog is built on first use and shown again afterwards.
        if (mDelDialog != null) {
            mDelDialog.show();
        } else {
            mDelDialog = new AlertDialog.Builder(this).setTitle("温馨提示")
                    .setMessage("确定要删除此条回复吗?")
                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            delComment();
                            dialog.dismiss();
                        }
                    }).show();
        }
    }

    /**
     * The dialog cannot be cancelled, so back cannot dismiss it silently. A back key-down is
     * passed to onKeyDown, which shows the same prompt as the activity; key-up events are not
     * handled.
     */
    private AlertDialog crateAlertDialog() {
        final AlertDialog dialog = ActivityUtil.ShowCustTextDialog(
                KMEditorInspectionActivity.this, "正在保存编辑");
        dialog.setCancelable(false);
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface,
                                 int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                        return onKeyDown(event.getKeyCode(), event);
                    } else {
                        return false;
                    }
                } else {
                    return false;
                }
            }
        });
        return dialog;

    }

    /**
     * Deletes the whole comment by zone and comment ID; the response is handled under
     * REQ_DELCOMMENT_EVENT, which finishes the screen on success.
     */
    private void delComment() {
        if (!ActivityUtil.isNetworkAvailable(this)) {
            Toast.makeText(getApplicationContext(), "网络异常，请检查网络",
                    Toast.LENGTH_LONG).show();
            return;
        } else {
            if (mLoadingDialogImg == null) {
                mLoadingDialogImg = crateAlertDialog();
            } else {
                mLoadingDialogImg.show();
            }
            ((TextView) mLoadingDialogImg.findViewById(R.id.kcool_dialog_text))
                    .setText("正在删除回复");
            ReqDelCommentEvent event = new ReqDelCommentEvent(mZoneID,
                    mCommentInfo.mCommentID);
            HttpThread thread = new HttpThread(mHandler, event, this);
            thread.start();
        }
    }

    private void startUpadteContent(String str) {
        String use = "7";
        String grade = "";
        // The comment is updated in place using the task, zone and comment IDs; the problem flag
        // passed here is then replaced with the switch's state.
        ReqReplyDisEvent reqEvt = new ReqReplyDisEvent(mTaskID, mZoneID,
                mCommentInfo.mCommentID, use, str, "", grade, "", "",
                "N");
        if (mProblemSwitch.isChecked()) {
            reqEvt.setIsProblem("Y");
        } else {
            reqEvt.setIsProblem("N");
        }
        HttpThread httpThread = new HttpThread(mHandler, reqEvt, this);
        httpThread.start();
    }

    /**
     * One displayed image. map has a single key, a local path or a URL. isLocal tells whether that
     * key is a file on the device. fileID is set only for attachments loaded from the comment. ext
     * is always "jpg" in this class.
     */
    class ImageMode {
        HashMap<String, Bitmap> map;
        boolean isLocal;
        String fileID;
        String ext;
    }

}
