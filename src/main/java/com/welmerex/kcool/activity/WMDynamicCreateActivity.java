/*
 * Builds either a new friend-circle post (type "0") or a comment or reply on an existing
 * discussion (type "3"), then uploads any picked images. Pressing send posts the text on a
 * background HttpThread, whose reply comes back to mHandler. If images were picked, the handler
 * then uploads them one at a time: each Base64 request returns to the same handler, which drops
 * the head of mImageFiles after every success until the list is empty. mImageFiles is shared by
 * the picker result, the grid adapter, the delete callback, the gallery broadcast and the upload
 * chain. finish() packs the built post or comment list into the result intent and always returns
 * RESULT_OK.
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
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welmerex.kcool.R;
import com.welmerex.kcool.http.HttpThread;
import com.welmerex.kcool.http.event.ReqKCoolEvent;
import com.welmerex.kcool.http.event.ReqSaveFriendShareAnnexEvent;
import com.welmerex.kcool.http.event.ReqSaveFriendShareCommentEvent;
import com.welmerex.kcool.http.event.ReqSaveFriendShareDiscussionEvent;
import com.welmerex.kcool.http.event.RspSaveFriendShareAnnexEvent;
import com.welmerex.kcool.http.event.RspSaveFriendShareCommentEvent;
import com.welmerex.kcool.http.event.RspSaveFriendShareDiscussionEvent;
import com.welmerex.kcool.model.CommentInfo;
import com.welmerex.kcool.model.FileInfo;
import com.welmerex.kcool.model.FriendMsgInfo;
import com.welmerex.kcool.util.ActivityUtil;
import com.welmerex.kcool.util.Global;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

public class WMDynamicCreateActivity extends MyBaseActivity2{

	private Context mContext = this;

	/**
	 * Chosen once in onCreate. It decides which request send() issues, is passed as the type of
	 * every image upload, and makes finish() pick which extras to return.
	 */
	private String type = "0";// 0朋友圈动态，3评论回复 

	/**
	 * Stays null until the server accepts the post or comment, so cancelling earlier returns
	 * RESULT_OK with no data.
	 */
	private Intent mIntent = null;

	/**
	 * Each entry maps a local file path to its decoded bitmap. Successful uploads remove entries
	 * from index 0, so during an upload run the list holds only the images still pending.
	 */
	private ArrayList<HashMap<String, Bitmap>> mImageFiles  = new ArrayList<HashMap<String,Bitmap>>();
	/**
	 * Drives the progress label. With 3 images, mTotalCount=3 and mCount=3 give "1/3"; after one
	 * success mCount becomes 2 and the label reads "2/3".
	 */
	private int mCount = 0;// 剩余待上传图片数
	private int mTotalCount=0;// 上传图片的总数

	private WMDynamicPicCreateAdapter imgsAdapter;
	private GridView mAddPhotoLayout;

	/**
	 * For a comment this starts as the discussion id from the intent. A comment reply with images
	 * replaces it with the id from the response, which uploads target and finish() matches against
	 * mCommentID.
	 */
	private String mDisID;//新鲜事ID


	private FriendMsgInfo mFriendMsgInfo;
	/**
	 * Server-side descriptions of the uploaded images, filled one per successful upload; finish()
	 * attaches the list to the post or the matching comment.
	 */
	private ArrayList<FileInfo> mFileList;//附件信息集合

	private TextView kcool_praised_title_text;
	private String typeFrom;//从发布页面进入，则点发送，直接返回到朋友圈

	/**
	 * Removes the entry at the grid position the adapter reports, so adapter positions must line
	 * up with mImageFiles indexes.
	 */
	private WMDynamicPicCreateAdapter.AdapterCallBack mAdapterCallBack = new WMDynamicPicCreateAdapter.AdapterCallBack(){
		@Override
		public void delete(int pos){
			mImageFiles.remove(pos);
			imgsAdapter.notifyDataSetChanged();
		};
	};

	/**
	 * 发表进度
	 */
	private AlertDialog mLoadingDialog;
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// A response that arrives after the send was cancelled (the screen is closing) is
			// dropped, so no dialog is shown, no image is uploaded and no screen is opened.
			if (isFinishing()) {
				return;
			}
			isSending = false;
			// Every response handled clears isSending, whatever its outcome, so Back stops asking for
			// confirmation once the server has answered. 63, 64 and 65 are the message codes of
			// the post, comment and image replies.
			if(ReqKCoolEvent.REQ_saveFriendShareDiscussion_EVENT == msg.what){//朋友圈动态发送
				if(msg.obj != null && msg.obj instanceof RspSaveFriendShareDiscussionEvent){
					RspSaveFriendShareDiscussionEvent res = (RspSaveFriendShareDiscussionEvent)msg.obj;
					if(res != null && res.isValidResult() && res.isSuccess()){
							// Builds the post locally from the edited text, the current time and
							// the user's face and name from Global, so the caller can show it
							// without fetching it again.
							mIntent = new Intent();
							mIntent.putExtra("success", true);
							mDisID = res.getDisId();
							if(mFriendMsgInfo == null){
								mFriendMsgInfo = new FriendMsgInfo();
							}
							mFriendMsgInfo.mDISCUSSIONID = mDisID;
							mFriendMsgInfo.mCOMMENTCOUNT = "0";
							EditText contentEdit = (EditText)findViewById(R.id.kcool_praised_edit);
							mFriendMsgInfo.mDISCUSSIONCONTENT = contentEdit.getText().toString();
							mFriendMsgInfo.mTIME = ActivityUtil.getCurrentTime();
							Global global = Global.getGlobal(WMDynamicCreateActivity.this);
							mFriendMsgInfo.mUSERFACE = global.getUserFace();
							mFriendMsgInfo.mUSERNAME = global.getUserName();
						    // With images pending, the collected file list is reset, both counters
						    // are set to the list size and the first upload starts; finishing
						    // waits for the last upload reply.
						    if(mImageFiles != null && mImageFiles.size() > 0){// 有图片，发送图片
						    	if(mFileList == null){
						    		mFileList = new ArrayList<FileInfo>();
						    	}else{
						    		mFileList.clear();
						    	}
						    	mTotalCount = mImageFiles.size();
						    	mCount = mImageFiles.size();
						    	uploadAttachment(mDisID);
						    } else {// 无图片，发送动态成功
						    	if("fromMain".equalsIgnoreCase(typeFrom)){
						    		Intent intent = new Intent(WMDynamicCreateActivity.this,WMActivity.class);
						    		startActivity(intent);
						    	}
						    	finish();
						    }
					}else{
						//发送失败
						showDiscussErrorDialog();
					}
				}
			}else if(ReqKCoolEvent.REQ_saveFriendShareComment_EVENT == msg.what){//评论回复发送
				if(msg.obj != null && msg.obj instanceof RspSaveFriendShareCommentEvent){
					RspSaveFriendShareCommentEvent res = (RspSaveFriendShareCommentEvent)msg.obj;
					if(res != null && res.isValidResult() && res.isSuccess()){
							mIntent = new Intent();
							// Kept for finish(), which returns it with the files of the new
							// comment attached.
							commentlist = res.getCommentList();
							mIntent.putExtra("commentcount", res.getCommentCount());
							if(mImageFiles != null && mImageFiles.size() > 0){// 有图片，发送图片
								// Uploads for a comment are tied to the id the server returned,
								// not to the discussion id the screen was opened with.
								mDisID = res.getDisId();
						    	if(mFileList == null){
						    		mFileList = new ArrayList<FileInfo>();
						    	}else{
						    		mFileList.clear();
						    	}
						    	mTotalCount = mImageFiles.size();
						    	mCount = mImageFiles.size();
						    	uploadAttachment(mDisID);
						    } else {// 无图片，发送评论成功
						    	if("fromMain".equalsIgnoreCase(typeFrom)){
						    		Intent intent = new Intent(WMDynamicCreateActivity.this,WMActivity.class);
						    		startActivity(intent);
						    	}
						    	finish();
						    }
					}else{
						//发送失败
						showDiscussErrorDialog();
					}
				}
			}else if(ReqKCoolEvent.REQ_saveFriendShareAnnex_EVENT == msg.what){//朋友圈图片发送
				if(msg.obj != null && msg.obj instanceof RspSaveFriendShareAnnexEvent){
					RspSaveFriendShareAnnexEvent res = (RspSaveFriendShareAnnexEvent)msg.obj;
					System.out.println("type---->"+res.getType()+","+res.mLocalFilePath);
					// On success the server's file info is recorded, the uploaded head entry is
					// dropped and the grid refreshed. mCount is updated before the next upload so
					// the label advances.
					if(res != null && res.isValidResult() && res.mIsSuccess){//图片发送成功
							FileInfo fileInfo = new FileInfo();
							fileInfo.mFileID = res.mFileID;
							fileInfo.mFilePath = res.mFilePath;
							fileInfo.mFileCondensePath = res.mFileCondensePath;
							fileInfo.mFileExt = "jpg";
							mFileList.add(fileInfo);
							// Index 0 is removed because uploadAttachment(String) always sends the
							// first entry of mImageFiles.
							mImageFiles.remove(0);
							imgsAdapter.notifyDataSetChanged();;
							if(mImageFiles != null && mImageFiles.size() > 0){// 有图片，发送图片
						    	mCount = mImageFiles.size();
						    	uploadAttachment(mDisID);
						    } else {// 无图片，发送图片成功
						    	if("fromMain".equalsIgnoreCase(typeFrom)){
						    		Intent intent = new Intent(WMDynamicCreateActivity.this,WMActivity.class);
						    		startActivity(intent);
						    	}
						    	finish();
						    	Toast.makeText(WMDynamicCreateActivity.this, R.string.kcool_publish_photo_ok, Toast.LENGTH_LONG).show();
						    }
					}else{
						//图片发送失败
						showFileErrorDialog(mDisID,res.mLocalFilePath);
					}
				}
			}
		}
	};

	private boolean isSending = false;
	private ArrayList<CommentInfo> commentlist;//评论回复集合
	private BroadcastReceiver mReceiver =  new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Another screen broadcasts this action with the grid position to drop; a missing
			// extra removes position 0.
			if ("GALLERY_RECEIVED_ACTION".equals(intent.getAction())) {
				if(intent != null){
					int position = intent.getIntExtra("position", 0);
					Log.i("创建position", position+"");
					mImageFiles.remove(position);
					imgsAdapter.notifyDataSetChanged();
				}
			}

		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.kcool_layout_activity_send_dynamic);
		IntentFilter mFilter = new IntentFilter("GALLERY_RECEIVED_ACTION");

		// Registered for the activity's lifetime and unregistered in onDestroy.
		registerReceiver(mReceiver, mFilter);
		if(getIntent()!=null&&getIntent().getExtras()!=null){
			typeFrom = getIntent().getExtras().getString("typeFrom");
		}
		initHeader();
		initPickPhotoButton();
		initPickExpressionButton();
		// A non-empty mDiscussionID means replying, for example "12" gives type "3"; null or ""
		// gives type "0" with mDisID normalised to "".
		mDisID = getIntent().getStringExtra("mDiscussionID");
		if(mDisID != null && !mDisID.equals("")){
			type = "3";
		}else{
			mDisID = "";
			type = "0";
		}
		mAddPhotoLayout = (GridView) findViewById(R.id.gridView);
		// Cleared before the adapter binds, so the grid starts empty.
		mImageFiles.clear();
		imgsAdapter = new WMDynamicPicCreateAdapter(this, mImageFiles, R.layout.kcool_layout_view_friends_addphoto, mAdapterCallBack);
		mAddPhotoLayout.setAdapter(imgsAdapter);
	}

	private void initHeader() {
		setRightText("发送");
		setbtnOnclick(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				send();
			}
		});
	}

	private void initPickPhotoButton() {
		RelativeLayout pickPhoto = (RelativeLayout)findViewById(R.id.add_image);
		pickPhoto.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {   
				Intent img_select_intent = new Intent(WMDynamicCreateActivity.this, CMImgsSelectActivity.class);
				img_select_intent.putExtra("com.welmerex.kcool.photouuid","");
				img_select_intent.putExtra("type", 1);
				// Request code 1001 is the one onActivityResult checks for picked images.
				startActivityForResult(img_select_intent, 1001);
			}
		});
	}

	private void initPickExpressionButton() {
		RelativeLayout pickExpression = (RelativeLayout)findViewById(R.id.add_expression);
		pickExpression.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

			}
		});
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(RESULT_OK == resultCode){
			if(1001 == requestCode){
				if(data != null){
					// A non-zero result code means a choice was made. A non-empty path adds that
					// single file; a missing or empty path takes the multi-select list from
					// CMImgsChoiceActivity.
					int whichButtom = data.getIntExtra("com.welmerex.kcool.resultcode", 0);
					if(whichButtom != 0){
						String filePath = data.getStringExtra("com.welmerex.kcool.resultfilepath");
						if(filePath != null&&!filePath.equals("")){
							Bitmap photo = ActivityUtil.getBitmap(filePath);
							// A path whose bitmap cannot be decoded is skipped without notice.
							if(photo != null){
								HashMap<String, Bitmap> map = new HashMap<String, Bitmap>();
								map.put(filePath, photo);
								mImageFiles.add(map);
								imgsAdapter.notifyDataSetChanged();
							}
						}else{//多文件
							setmImageFiles(CMImgsChoiceActivity.getmImageFiles());
						}
					}
				}
			}
		}

	}



	/**
	 * Appends to the current images rather than replacing them, then refreshes the grid.
	 */
	public void setmImageFiles(List<HashMap<String, Bitmap>> sd){
		mImageFiles.addAll(sd);
		imgsAdapter.notifyDataSetChanged();
	}

	/**
	 * 发表对应操作
	 */
	private void send(){
		EditText contentEdit = (EditText)findViewById(R.id.kcool_praised_edit);
		String content = contentEdit.getText().toString();
		// Sending is refused only when both the text and the images are empty; images alone or
		// text alone may be sent.
		if(TextUtils.isEmpty(content) && mImageFiles.size() == 0){
			Toast.makeText(this, getResources().getString(R.string.kcool_friends_send_dynamic), Toast.LENGTH_LONG).show();
		}else if(!ActivityUtil.isNetworkAvailable(this)){
			Toast.makeText(getApplicationContext(), "网络异常，请检查网络", Toast.LENGTH_LONG).show();
		}else{
			// isSending makes Back ask for confirmation. The send button stays hidden until an
			// error dialog shows it again.
			isSending = true;
			setIsbtFunVisibility(View.INVISIBLE);
			// Any earlier progress dialog is dismissed so only one is ever shown, and uploads
			// later reuse this one.
			if (mLoadingDialog != null) {
				mLoadingDialog.dismiss();
				mLoadingDialog = null;
			}
			mLoadingDialog = ActivityUtil.ShowCustTextDialog(mContext, "发送文字中...");
			mLoadingDialog.setCancelable(false);
			// The dialog cannot be cancelled, so Back is forwarded to onKeyDown, where the
			// cancel-confirm prompt is raised.
			mLoadingDialog.setOnKeyListener(new DialogInterface.OnKeyListener(){
				@Override
				public boolean onKey(DialogInterface arg0, int arg1, KeyEvent arg2) {
					boolean result = false;
					if(arg2.getAction()==KeyEvent.ACTION_DOWN&&arg2.getKeyCode()==KeyEvent.KEYCODE_BACK){
						System.out.println("arg2.getKeyCode()--->"+arg2.getKeyCode());
						result = onKeyDown(arg2.getKeyCode(), arg2);
					}
					return result;
				}
			});
			//没有主题，是新建主题发送朋友圈动态；否则是评论与回复
			if(type.equals("0")){
				//新建朋友圈动态
				ReqSaveFriendShareDiscussionEvent reqEvt = new ReqSaveFriendShareDiscussionEvent(content, "", "Y");
		        // The reply reaches mHandler with msg.what set for this request type, which picks
		        // the matching handler branch.
		        HttpThread httpThread = new HttpThread(mHandler, reqEvt, this);
		        httpThread.start();
			}else{
				//评论或回复
				ReqSaveFriendShareCommentEvent reqEvt = new ReqSaveFriendShareCommentEvent(mDisID, content);
		        HttpThread httpThread = new HttpThread(mHandler, reqEvt, this);
		        httpThread.start();
			}
		}
	}

	public boolean isHasAttachment() {
		// Counts the grid's child views rather than mImageFiles, so it reflects what is laid out
		// on screen.
		return null != mAddPhotoLayout && mAddPhotoLayout.getChildCount() > 0;
	}
	private void uploadAttachment(String disID){
		// Sends only the head entry: one request starts for each key of its map, and maps built in
		// onActivityResult hold exactly one key.
		if(mImageFiles != null && mImageFiles.size() > 0){
			Set<String> set = mImageFiles.get(0).keySet();
			for (String s : set) {
				uploadAttachment(disID,s);
			}
		}
	}
	private void uploadAttachment(String disID,String fileList){
		File upload = new File(fileList);
		// A missing file returns without sending, so no reply reaches mHandler for it.
		if(upload == null || !upload.exists()){
			return;//文件不存在，不处理
		}
		String fileBase64 = "";
		// The compressed bytes are Base64-encoded. If compression yields null, the payload is
		// empty and its length is sent as "0".
		byte[] convert = ActivityUtil.compressBitmapFile(fileList);
		Log.i("压缩后图片大小", "大小:"+(convert != null ? convert.length/1024 : 0)+"KB ");
		if(convert != null){
			fileBase64 = Base64.encodeToString(convert, Base64.DEFAULT);
		}
		// Offline, no request is made; the toast and the retry dialog for the same file are shown
		// instead.
		if(!ActivityUtil.isNetworkAvailable(this)){
			Toast.makeText(getApplicationContext(), "网络异常，请检查网络", Toast.LENGTH_LONG).show();
			showFileErrorDialog(disID, fileList);
		}else{
			isSending = true;
			// For example, with mTotalCount=4 and mCount=2 this reads "(3/4)".
			String msg = "发送图片中...（"+(mTotalCount-mCount+1)+"/"+mTotalCount+"）";
			// Reuses the dialog from send() and only changes its text, so the progress shown moves
			// from text to images without flicker.
			if (mLoadingDialog != null) {
				TextView textView = (TextView) mLoadingDialog.findViewById(R.id.kcool_dialog_text);
				textView.setText(msg);
			}else{
				mLoadingDialog = ActivityUtil.ShowCustTextDialog(mContext, msg);
				mLoadingDialog.setCancelable(false);
				mLoadingDialog.setOnKeyListener(new DialogInterface.OnKeyListener(){
					@Override
					public boolean onKey(DialogInterface arg0, int arg1, KeyEvent arg2) {
						boolean result = false;
						if(arg2.getAction()==KeyEvent.ACTION_DOWN&&arg2.getKeyCode()==KeyEvent.KEYCODE_BACK){
							System.out.println("arg2.getKeyCode()--->"+arg2.getKeyCode());
							result = onKeyDown(arg2.getKeyCode(), arg2);
						}
						return result;
					}
				});
			}

			// The last argument is the length of the Base64 string as decimal text, not the raw
			// byte count.
			ReqSaveFriendShareAnnexEvent request = new ReqSaveFriendShareAnnexEvent("", upload.getName(), fileBase64, type,disID,String.valueOf(fileBase64.length()));
			// Carried in the request so a failure reply can name the file for the retry dialog.
			request.setLocalFilePath(fileList);
			HttpThread httpThread = new HttpThread(mHandler, request, this);
			httpThread.start();
		}
	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// While a request is outstanding, Back asks before leaving; "Yes" calls finish(), which
		// returns whatever result has been built so far.
		if (keyCode == KeyEvent.KEYCODE_BACK && isSending) {
			new AlertDialog.Builder(mContext).setTitle("系统提示")
			.setMessage("内容上传中，是否取消？")
			.setPositiveButton("是", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface arg0, int arg1) {
					finish();
				}
			}).setNegativeButton("否", null).create().show();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}


	@Override
	public boolean onTouchEvent(MotionEvent event) {
		InputMethodManager imm = (InputMethodManager)getSystemService(WMDynamicCreateActivity.INPUT_METHOD_SERVICE);   
		View focus = getCurrentFocus();
		// Touching outside an input hides the keyboard; true is returned only when a focused
		// view's keyboard was actually hidden.
		return focus != null && imm.hideSoftInputFromWindow(focus.getWindowToken(),0); 
	}



	private void showDiscussErrorDialog(){
		//消除上传动画，显示发布按钮
		if (mLoadingDialog != null){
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
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
					// Retry reruns send() from the start, rereading the current text and resending
					// the post or comment itself.
					send();
			}
		});

		builder.setNegativeButton(getResources().getString(R.string.kcool_publish_error_cancel),
				new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				finish();
			}
		});
		builder.create();
		builder.show();
	}

	private void showFileErrorDialog(final String id, final String path){
		//消除上传动画，显示发布按钮
		if (mLoadingDialog != null){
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
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// Retry resends the same file for the same id. The counters are unchanged, so the
				// label repeats the same index.
				uploadAttachment(id,path);
			}
		});

		builder.setNegativeButton(getResources().getString(R.string.kcool_publish_error_cancel),
				new DialogInterface.OnClickListener() {
			@Override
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
		// For a post, the uploaded files and their count are attached to the built post, if the
		// server has accepted it.
		if(type.equals("0")){
			if(mFriendMsgInfo != null && mIntent != null){
				if(mFileList != null){
					mFriendMsgInfo.mIMAGELIST = mFileList;
					mFriendMsgInfo.mIMAGECOUNT = String.valueOf(mFileList.size());
				}
				mIntent.putExtra("friendmsginfo", mFriendMsgInfo);
			}
		}else{
			if(commentlist != null && mIntent != null){
				for(int i = 0; i < commentlist.size(); i ++){
					// Attaches the uploaded files to the comment whose id equals mDisID; if none
					// matches, the list is returned unchanged.
					if(commentlist.get(i).mCommentID.equals(mDisID)){
						commentlist.get(i).mFileList = mFileList;
						break;
					}
				}
				mIntent.putExtra("commentlist", commentlist);
			}
		}
		// RESULT_OK is set on every path, with mIntent null when nothing was accepted.
		setResult(RESULT_OK, mIntent);
		super.finish();
	}

	@Override
	public void onDestroy() {
		// Any exception from unregistering is swallowed so that super.onDestroy() still runs.
		try{
			if(mReceiver != null)		
				unregisterReceiver(mReceiver);
		}catch(Exception e){
		}


		super.onDestroy();
	}

}
