/*
 * Builds an upload screen for one discussion. On creation it requests the zone's members, then
 * lets the user queue images from a picker and choose a visible range and receivers in two
 * member-pick dialogs. Queued images are sent one at a time. Each request runs on an HttpThread
 * that posts its response to mHandler. A successful file response removes the queue head and
 * starts the next upload, and an empty queue ends the screen with a refresh broadcast. The member
 * list, the queue and the dialog selections are state shared by the click listeners, the handler
 * and the upload methods.
 */
package com.welmerex.kcool.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.welmerex.kcool.R;
import com.welmerex.kcool.dialog.PickMemberDialog;
import com.welmerex.kcool.http.HttpThread;
import com.welmerex.kcool.http.event.ReqGetZoneMemberListEvent;
import com.welmerex.kcool.http.event.ReqKCoolEvent;
import com.welmerex.kcool.http.event.ReqNewFileEvent;
import com.welmerex.kcool.http.event.RspGetZoneMemberListEvent;
import com.welmerex.kcool.http.event.RspNewFileEvent;
import com.welmerex.kcool.model.MemberInfo;
import com.welmerex.kcool.util.ActivityUtil;
import com.welmerex.kcool.view.MyGridView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class WSFileCreateActivity extends MyBaseActivity2 {

	private MyGridView mAddPhotoLayout;	
	private String mDisCussID;
	private PickMemberDialog mVisibleDialog;
	private PickMemberDialog mReceivers;
	/**
	 * Receivers confirmed in the receiver dialog; null until the first confirm, and sent as a
	 * comma-terminated ID list.
	 */
	private ArrayList<MemberInfo> mTargetReceivers;
	/**
	 * Members confirmed in the visible-range dialog; null until the first confirm, and sent the
	 * same way as the receivers.
	 */
	private ArrayList<MemberInfo> mVisibleRange;
	/**
	 * Outer entries from the receiver dialog, appended after mVisibleOuters into a single request
	 * field.
	 */
	private String mOuters = "";
	private String mVisibleOuters = "";
	/**
	 * Members offered in both pick dialogs: the current user first, then the zone's members. Stays
	 * null if the member request fails or there is no network at creation.
	 */
	private ArrayList<MemberInfo> mSourceMembers;
	private ProgressDialog mLoadingDialog;
	private WMDynamicPicCreateAdapter imgsAdapter;
	/**
	 * Upload queue in which each entry maps a local file path to its preview bitmap. The grid
	 * adapter shows this same list object, so every change here is followed by
	 * notifyDataSetChanged.
	 */
	private List<HashMap<String, Bitmap>> mImageFiles = new ArrayList<HashMap<String, Bitmap>>();
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The loading dialog is hidden for every response, before the message type is checked.
			if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
				mLoadingDialog.hide();
			}
			
			// Member list response: rebuilds the source list, while a failed response leaves the
			// earlier list in place.
			if(ReqKCoolEvent.REQ_GETZONEMEMBERLIST_EVENT == msg.what){
				RspGetZoneMemberListEvent res = (RspGetZoneMemberListEvent) msg.obj;
				if(res != null && res.isValidResult()){
					MemberInfo me = new MemberInfo();
					me.mUserID = global.getUserId();
					me.mUserName = global.getUserName();
					mSourceMembers = new ArrayList<MemberInfo>();
					mSourceMembers.add(me);
					ArrayList<MemberInfo> member = res.getZoneMemberList();
					if(member != null && member.size() > 0){
						mSourceMembers.addAll(member);
					}
				}
			}
			else if(ReqKCoolEvent.REQ_NEW_FILE_EVENT == msg.what){
				// On success the queue head is the file just sent, because uploads start only from
				// index 0 or from a retry of the head's path.
				RspNewFileEvent res = (RspNewFileEvent) msg.obj;
				if(res.isValidResult() && res.mIsSuccess){
					if (!mImageFiles.isEmpty()) {
						// The first entry has been uploaded; continue with the next one or finish
						mImageFiles.remove(0);
						imgsAdapter.notifyDataSetChanged();
						// Example: with three queued images, the first two successes each start
						// the next upload. The third empties the queue and quits, so the toast
						// names only the last file.
						if(mImageFiles != null && mImageFiles.size() > 0)
						{
							uploadFile();
						}
						else
						{
							quit();
							Toast.makeText(WSFileCreateActivity.this, getResources().getString(R.string.kcool_upload_file_ok, res.mFileName)
									, Toast.LENGTH_LONG).show();
						}
					}
				}
				else{
					// The entry stays at the head, so the retry in the dialog resends the same
					// path.
					showFileErrorDialog(res.mLocalFilePath);
				}
			}
		}
	};

	/**
	 * @param imgFile the images to append
	 */
	public void setmImageFiles(List<HashMap<String, Bitmap>> imgFile) {
		// Appends rather than replaces, so images picked over several trips to the picker add up.
		mImageFiles.addAll(imgFile);
		imgsAdapter.notifyDataSetChanged();
	}
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.kcool_layout_activity_uploadfile);
		// Registered here and unregistered in onDestroy; lets another screen remove a queued image
		// by its position.
		IntentFilter filter = new IntentFilter();
		filter.addAction("GALLERY_RECEIVED_ACTION");
		registerReceiver(mReceiver, filter);
		Intent data = this.getIntent();
		if (data != null) {
			mDisCussID = data.getStringExtra("data_tag_discuss_id");
		}
		// The pick dialogs take mSourceMembers only when first built. A dialog opened before this
		// response arrives keeps the earlier value.
		getZoneMember();
		initTitle();
		initView();
	}

	/**
	 * Offers either a retry of the same path or giving up. Giving up still broadcasts a list
	 * refresh and closes the screen, leaving any remaining queued images unsent.
	 */
	private void showFileErrorDialog(final String path) {
		// A failure that arrives after the screen was left shows no dialog on it.
		if (isFinishing()) {
			return;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.kcool_publish_error_msg);
		builder.setTitle(R.string.kcool_publish_error_title);
		builder.setPositiveButton(getResources().getString(R.string.kcool_publish_error_retry),
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						
						uploadFile(path);
					}
				});
		builder.setNegativeButton(getResources().getString(R.string.kcool_publish_error_cancel),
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
	 * With no network the toast is the only feedback, and mSourceMembers stays null.
	 */
	private void getZoneMember(){
		if (!ActivityUtil.isNetworkAvailable(WSFileCreateActivity.this)) {
			Toast.makeText(WSFileCreateActivity.this, "网络异常，请检查网络", Toast.LENGTH_LONG).show();
			return;
		}
		
		ReqGetZoneMemberListEvent reqEvt = new ReqGetZoneMemberListEvent(mDisCussID);
		HttpThread httpThread = new HttpThread(mHandler, reqEvt, WSFileCreateActivity.this);
		httpThread.start();
	}

	private void initView() {
		RelativeLayout upLoadFile = (RelativeLayout) findViewById(R.id.kcool_uploadfile_selectfile);
		upLoadFile.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				Intent intent = new Intent(WSFileCreateActivity.this,CMImgsSelectActivity.class);
				intent.putExtra("com.welmerex.kcool.photouuid", "");
				intent.putExtra("type",1);
				startActivityForResult(intent, 1001);
			}
		});
		
		RelativeLayout upLoadRange = (RelativeLayout) findViewById(R.id.kcool_uploadfile_range);
		upLoadRange.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The dialog is built once and reused. Its preselection and listener are set on
				// every open, so it shows the last confirmed choice.
				if(mVisibleDialog == null){
					mVisibleDialog = new PickMemberDialog(WSFileCreateActivity.this, 0);
					mVisibleDialog.setPMID(mDisCussID);
					mVisibleDialog.setTitle(R.string.kcool_publish_discuss_select_range);
					mVisibleDialog.setResourse(mSourceMembers, true);
				}
				
				mVisibleDialog.setSelected(mVisibleRange);
				mVisibleDialog.setOnMemberPickedListener(new PickMemberDialog.OnMemberPickedListener() {			
					@Override
					public void onClick(View v, ArrayList<MemberInfo> selected, String outers) {
						mVisibleRange = selected;
						// Each dialog keeps its outer input, so a confirm replaces that dialog's
						// earlier outer entries; the two dialogs' entries are sent together.
						mVisibleOuters = outers;
					}
				});
				mVisibleDialog.startRefresh();
				mVisibleDialog.show();
			}
		});
		
		RelativeLayout upLoadReceiver = (RelativeLayout) findViewById(R.id.kcool_uploadfile_receiver);
		upLoadReceiver.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(mReceivers == null){
					mReceivers = new PickMemberDialog(WSFileCreateActivity.this, 1);
					mReceivers.setPMID(mDisCussID);
					mReceivers.setTitle(R.string.kcool_publish_discuss_select_receiver);
					mReceivers.setResourse(mSourceMembers, false);
				}
				
				mReceivers.setSelected(mTargetReceivers);
				mReceivers.setOnMemberPickedListener(new PickMemberDialog.OnMemberPickedListener() {
					
					@Override
					public void onClick(View v, ArrayList<MemberInfo> selected, String outers) {
						mTargetReceivers = selected;
						mOuters = outers;
					}
				});
				mReceivers.startRefresh();
				mReceivers.show();
			}
		});
		
		RelativeLayout upLoadSubmit = (RelativeLayout) findViewById(R.id.kcool_uploadfile_submit);
		// The in-layout submit row is hidden; sending goes through the title bar button set in
		// initTitle, which calls the same uploadFile().
		upLoadSubmit.setVisibility(View.GONE);
		upLoadSubmit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				uploadFile();
			}
		});
		
		// initView runs once from onCreate, so the adapter starts with an empty queue.
		mImageFiles.clear();
		mAddPhotoLayout = (MyGridView) findViewById(R.id.gridView);
		imgsAdapter = new WMDynamicPicCreateAdapter(this, mImageFiles, R.layout.kcool_layout_view_friends_addphoto,callBack);
		mAddPhotoLayout.setAdapter(imgsAdapter);
	}
	
	/**
	 * Sends one file. It builds the visible and receiver ID strings, Base64-encodes the compressed
	 * image and starts the request. The response returns through mHandler with this path attached
	 * for a retry.
	 */
	private void uploadFile(String path){
		File upload = new File(path);
		if (upload == null || !upload.exists()) {
			return;
		}
		
		if (!ActivityUtil.isNetworkAvailable(WSFileCreateActivity.this)) {
			Toast.makeText(WSFileCreateActivity.this, "网络异常，请检查网络", Toast.LENGTH_LONG).show();
			return;
		}
		
		// Created once and reused for every file; only the message changes, to show the current
		// file name.
		if (mLoadingDialog == null) {
			mLoadingDialog = new ProgressDialog(this);
			mLoadingDialog.setTitle(getResources().getString(R.string.kcool_login_wait));
			mLoadingDialog.setIndeterminate(true);
			mLoadingDialog.setCancelable(false);
		}
		mLoadingDialog.setMessage(getResources().getString(R.string.kcool_publish_file_msg, upload.getName()));
		// After the screen was left the queued uploads go on, but show no dialog on it.
		if (!isFinishing()) {
			mLoadingDialog.show();
		}
		// Example: members with IDs a and b give "a,b,", and no selection gives an empty string.
		String visible = "";
		if(mVisibleRange != null && mVisibleRange.size() > 0){
			for(MemberInfo item : mVisibleRange){
				visible = visible + item.mUserID + ",";
			}
		}
		
		String receiver = "";
		if(mTargetReceivers != null && mTargetReceivers.size() > 0){
			for(MemberInfo item : mTargetReceivers){
				receiver = receiver + item.mUserID + ",";
			}
		}
		
		// If compression returns null, the request still goes out with an empty payload and a
		// length of "0".
		String fileBase64 = "";
		byte[] convert = ActivityUtil.compressBitmapFile(path);

		if (convert != null) {
			fileBase64 = Base64.encodeToString(convert, 0);
		}
		
		// Stays "Y" when the visible-range dialog was never opened; otherwise the dialog's value
		// is used.
		String s = "Y";
		if(mVisibleDialog != null){
			s = mVisibleDialog.getTotalSelect();
		}
		
		ReqNewFileEvent request = new ReqNewFileEvent("",
				upload.getName(), fileBase64,
				fileBase64.length() + "",  mDisCussID, visible, receiver, mVisibleOuters + mOuters,
					s);
		// The path travels with the request so the response can name the file to retry.
		request.setLocalFilePath(path);

		HttpThread httpThread = new HttpThread(mHandler, request, WSFileCreateActivity.this);
		httpThread.start();
	}
	
	// Uploads the first queued entry; the handler continues with the rest
	private void uploadFile(){
		// Every key of the head entry is sent. Entries built by setHeadIcon hold one key each.
		if (mImageFiles != null && mImageFiles.size() > 0){
			Set<String> filepath = mImageFiles.get(0).keySet();
			Iterator<String> i = filepath.iterator();
			while(i.hasNext()) {
				uploadFile(i.next());
			}
		}
		else
		{
			Toast.makeText(WSFileCreateActivity.this, "请选择要上件的文件", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Puts a text button on the title bar that starts the same queued upload as the hidden submit
	 * row.
	 */
	private void initTitle(){
		setIsbtFunVisibility(View.VISIBLE);
		setIsIvFunVisibility(View.GONE);
		setRightText("发送");
		setbtnOnclick(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				uploadFile();
			}
		});
		setLeftBtnText(R.string.kcool_uploadfile_uploadfile);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request 1001 is the picker started from the select-file row. A zero or missing button
		// code adds nothing.
		if (Activity.RESULT_OK == resultCode) {
			if (1001 == requestCode && data != null) {
				int whichButtom = data.getIntExtra("com.welmerex.kcool.resultcode", 0);

				if (whichButtom != 0) {
					String filePath = data.getStringExtra("com.welmerex.kcool.resultfilepath");
					// A single returned path is decoded and added on its own. Otherwise the
					// picker's static selection list is appended as a whole.
					if (null != filePath && !filePath.equals("")) {
						setHeadIcon(filePath);
					} else {
						
						setmImageFiles(CMImgsChoiceActivity.getmImageFiles());
					}
				}
			}
		}
	}
	
	/**
	 * An image that decodes to a null bitmap is skipped without notice.
	 */
	private void setHeadIcon(String imgPath) {
		
		Bitmap bitmap = ActivityUtil.getBitmap(imgPath);
		if (null != bitmap){
			HashMap<String, Bitmap> map = new HashMap<String, Bitmap>();
			map.put(imgPath, bitmap);
			mImageFiles.add(map);
			
			imgsAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Exceptions from unregistering are swallowed so the rest of the teardown still runs. The
		// loading dialog is then dismissed so it does not outlive the window.
		try {
			if (mReceiver != null) {
				unregisterReceiver(mReceiver);
			}
		} catch (Exception e) {
		}
		if (mLoadingDialog != null) {
			mLoadingDialog.dismiss();
			mLoadingDialog = null;
		}
	}
	private void quit(){
		// The broadcast lets a listening file list reload before this screen closes.
		sendBroadcast(new Intent("BROASTCAST_REFRESH_FILELIST"));
		WSFileCreateActivity.this.finish();	
	}
	/**
	 * Delete callback from the grid: removes the queue entry at the tapped position.
	 */
	private WMDynamicPicCreateAdapter.AdapterCallBack callBack = new WMDynamicPicCreateAdapter.AdapterCallBack() {

		@Override
		public void delete(int position) {
			mImageFiles.remove(position);
			imgsAdapter.notifyDataSetChanged();
		}

	};
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context arg0, Intent intent) {
			if ("GALLERY_RECEIVED_ACTION".equals(intent.getAction())) {
				if (intent != null) {
					// A broadcast without a position extra removes index 0, the queue head.
					int position = intent.getIntExtra("position", 0);
					mImageFiles.remove(position);
					imgsAdapter.notifyDataSetChanged();

				}
			}
		}
	};
}
