/*
 * Sends a feedback post (title, body, anonymous flag) to the server and then uploads the attached
 * photos one at a time under the discussion ID the server returns. send() starts the text request
 * on an HttpThread. mHandler receives each response and either starts the next image upload or
 * shows a retry dialog. mImageFiles is a queue shared by the grid adapter, the delete callback,
 * the gallery broadcast receiver and the upload chain. Its head is removed only after the server
 * accepts that image. isSending, set while a request is in flight, makes the back key ask for
 * confirmation before the screen closes.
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
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welmerex.kcool.R;
import com.welmerex.kcool.http.HttpThread;
import com.welmerex.kcool.http.event.ReqKCoolEvent;
import com.welmerex.kcool.http.event.ReqSaveFriendShareAnnexEvent;
import com.welmerex.kcool.http.event.ReqSaveGzKoolEvent;
import com.welmerex.kcool.http.event.RspSaveFriendShareAnnexEvent;
import com.welmerex.kcool.http.event.RspSaveGzKoolEvent;
import com.welmerex.kcool.util.ActivityUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

public class MOFeedbackActivity extends MyBaseActivity2
{
	private WMDynamicPicCreateAdapter imgsAdapter;
	private GridView mAddPhotoLayout;
	private Context mContext = this;
	private AlertDialog mLoadingDialog;
	private String mDisID = "";
	private String type = "0";
	/**
	 * Each map is keyed by a local file path with its decoded bitmap as the value; maps built here
	 * from a single pick hold exactly one entry.
	 */
	private List<HashMap<String, Bitmap>> mImageFiles = new ArrayList<HashMap<String, Bitmap>>();
	private TextView kcool_praised_title_text;
	/**
	 * mTotalCount is the number of images when uploading began and mCount is how many are still
	 * queued; together they produce the progress text.
	 */
	private int mCount = 0;
	private int mTotalCount = 0;

	private WMDynamicPicCreateAdapter.AdapterCallBack mAdapterCallBack = new WMDynamicPicCreateAdapter.AdapterCallBack() {
		@Override
		public void delete(int position)
		{
			// Called by the grid adapter with the index of the image to drop, which keeps the
			// adapter and the upload queue in step.
			mImageFiles.remove(position);
			imgsAdapter.notifyDataSetChanged();
		}
	};

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message rspMsg)
		{
			super.handleMessage(rspMsg);
			// A response that arrives after the send was cancelled (the screen is closing) is
			// dropped, so no dialog is shown and no further image is uploaded.
			if (isFinishing()) {
				return;
			}
			// Cleared on every response; uploadAttachment sets it again when it starts the next
			// request, so back-key confirmation stays active across the chain.
			isSending = false;
			if (ReqKCoolEvent.REQ_saveGzKool_EVENT == rspMsg.what) {
				if (rspMsg.obj != null && rspMsg.obj instanceof RspSaveGzKoolEvent) {
					RspSaveGzKoolEvent res = (RspSaveGzKoolEvent) rspMsg.obj;

					if (res != null && res.isValidResult() && res.isSuccess()) {
						mDisID = res.getDisId();

						if (mImageFiles != null && mImageFiles.size() > 0) {
							// Both counters start at the queue size, so the first progress label
							// reads 1/N.
							mTotalCount = mImageFiles.size();
							mCount = mImageFiles.size();
							uploadAttachment(mDisID);
						} else {
							finish();
						}
						// The success toast is shown even while image uploads continue in the
						// background of the dialog.
						Toast.makeText(mContext, "发布反馈成功", Toast.LENGTH_SHORT).show();
					} else {
						showDiscussErrorDialog();
					}
				}
			} else if (ReqKCoolEvent.REQ_saveFriendShareAnnex_EVENT == rspMsg.what) {
				if (rspMsg.obj != null && rspMsg.obj instanceof RspSaveFriendShareAnnexEvent) {
					RspSaveFriendShareAnnexEvent res = (RspSaveFriendShareAnnexEvent) rspMsg.obj;
					if (res != null && res.isValidResult() && res.mIsSuccess == true) {
						// The head is removed because uploadAttachment(disID) always sends
						// mImageFiles.get(0). Only a confirmed success advances the queue, so a
						// failed image stays at the head.
						mImageFiles.remove(0);
						imgsAdapter.notifyDataSetChanged();
						if (mImageFiles != null && mImageFiles.size() > 0) {
							// With 3 images, after the first succeeds mCount becomes 2, and the
							// next label is (3 - 2 + 1)/3 = 2/3.
							mCount = mImageFiles.size();
							uploadAttachment(mDisID);
						} else {
							finish();
							Toast.makeText(mContext, R.string.kcool_publish_photo_ok, Toast.LENGTH_LONG).show();
						}
					} else {
						// Retry targets the local path carried back on the response, together with
						// the discussion ID already saved.
						showFileErrorDialog(mDisID, res.mLocalFilePath);
					}
				}
			}
		};
	};

	private boolean isSending = false;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.kcool_layout_activity_feedback);
		IntentFilter intentFilter = new IntentFilter("GALLERY_RECEIVED_ACTION");
		registerReceiver(mReceiver, intentFilter);
		initHeader();
		initPickPhotoButton();
		mAddPhotoLayout = (GridView) findViewById(R.id.gridView);
		imgsAdapter = new WMDynamicPicCreateAdapter(this, mImageFiles,
				R.layout.kcool_layout_view_friends_addphoto, mAdapterCallBack);
		mAddPhotoLayout.setAdapter(imgsAdapter);
	}
	private void initHeader()
	{
		setLeftBtnText("一起改装K-CooL");
		setRightText("发送");
		setbtnOnclick(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				send();
			}
		});
	}
	private void initPickPhotoButton()
	{
		RelativeLayout pickPhoto = (RelativeLayout) findViewById(R.id.add_image);
		pickPhoto.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0)
			{
				// 进入照片选择界面
				Intent intent = new Intent(mContext, CMImgsSelectActivity.class);
				intent.putExtra("com.welmerex.kcool.photouuid", "");
				intent.putExtra("type", 1);
				startActivityForResult(intent, 1001);
			}
		});
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// 1001 is the request code used when the picker is opened from the add-image button.
		if (RESULT_OK == resultCode && 1001 == requestCode) {
			if (data != null) {
				int whichButtom = data.getIntExtra("com.welmerex.kcool.resultcode", 0);
				if (whichButtom != 0) {
					String filePath = data.getStringExtra("com.welmerex.kcool.resultfilepath");
					// An empty path means the picker left a multi-selection in
					// CMImgsChoiceActivity's static list; otherwise one file is decoded and
					// appended. A bitmap that fails to decode is skipped silently.
					if (filePath == null || filePath.equals("")) {
						setmImageFiles(CMImgsChoiceActivity.getmImageFiles());
					} else {
						Bitmap photo = ActivityUtil.getBitmap(filePath);
						if (photo != null) {
							HashMap<String, Bitmap> map = new HashMap<String, Bitmap>();
							map.put(filePath, photo);
							mImageFiles.add(map);
							imgsAdapter.notifyDataSetChanged();
						}
					}
				}
			}
		}
	}
	public void setmImageFiles(List<HashMap<String, Bitmap>> mImageFiles)
	{
		// Appends to the existing queue rather than replacing it, so earlier picks are kept.
		this.mImageFiles.addAll(mImageFiles);
		imgsAdapter.notifyDataSetChanged();
	}
	private void send()
	{
		EditText kcool_praised_edit1 = (EditText) findViewById(R.id.kcool_praised_edit1);
		EditText kcool_praised_edit2 = (EditText) findViewById(R.id.kcool_praised_edit2);
		String title = kcool_praised_edit1.getText().toString();
		String msg = kcool_praised_edit2.getText().toString();

		// Both title and body are required; either one empty shows a prompt and sends nothing.
		if (TextUtils.isEmpty(title) || TextUtils.isEmpty(msg)) {
			Toast.makeText(this, getResources().getString(R.string.kcool_friends_send_dynamic),
					Toast.LENGTH_LONG).show();
		} else {
			if (!ActivityUtil.isNetworkAvailable(mContext)) {
				Toast.makeText(getApplicationContext(), "网络异常，请检查网络", Toast.LENGTH_LONG).show();
			} else {
				isSending = true;
				setIsbtFunVisibility(View.INVISIBLE);
				// Any earlier loading dialog is dismissed first so a retry does not stack a second
				// dialog.
				if (mLoadingDialog != null) {
					mLoadingDialog.dismiss();
					mLoadingDialog = null;
				}
				mLoadingDialog = ActivityUtil.ShowCustTextDialog(mContext, "发送文字中...");
				mLoadingDialog.setCancelable(false);
				// The dialog is not cancelable, so the back key is forwarded to onKeyDown, which
				// shows the cancel-confirmation prompt while isSending is set.
				mLoadingDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

					@SuppressLint("NewApi")
					@Override
					public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
					{
						if (event.getAction() == KeyEvent.ACTION_DOWN
								&& event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
							return onKeyDown(event.getKeyCode(), event);
						}
						return false;
					}
				});
				CheckBox noname = (CheckBox) findViewById(R.id.noname);
				ReqSaveGzKoolEvent reqEvt = new ReqSaveGzKoolEvent(title, msg, noname.isChecked());
				HttpThread httpThread = new HttpThread(mHandler, reqEvt, this);
				httpThread.start();
			}
		}
	}
	public boolean isHasAttachment()
	{
		// Counts the grid's child views, not mImageFiles.
		return mAddPhotoLayout != null && mAddPhotoLayout.getChildCount() > 0;
	}
	/**
	 * 上传附件
	 * 
	 * @param disID
	 */
	private void uploadAttachment(String disID)
	{
		if (mImageFiles != null && mImageFiles.size() > 0) {
			// Sends every path key of the head map; for the single-entry maps built in
			// onActivityResult, that is one request.
			Set<String> set = mImageFiles.get(0).keySet();
			for (String path : set) {
				uploadAttachment(disID, path);
			}
		}
	}

	private void uploadAttachment(String disID, String filePath)
	{
		File upload = new File(filePath);
		// If the file is gone or the network is down, no request starts and no response will
		// arrive to continue the chain.
		if (upload != null && upload.exists()) {
			String fileBase64 = "";
			// The compressed bytes are Base64 encoded; if compression returns null, an empty
			// string is sent with a size of "0".
			byte[] convert = ActivityUtil.compressBitmapFile(filePath);
			if (convert != null) {
				fileBase64 = Base64.encodeToString(convert, Base64.DEFAULT);
			}

			if (!ActivityUtil.isNetworkAvailable(mContext)) {
				Toast.makeText(getApplicationContext(), "网络异常，请检查网络", Toast.LENGTH_LONG).show();
			} else {
				isSending = true;
				String msg = "发送图片中...（" + (mTotalCount - mCount + 1) + "/" + mTotalCount + "）";
				// An open loading dialog is reused by rewriting its text, so one dialog stays on
				// screen for the whole chain.
				if (mLoadingDialog != null) {
					TextView textview = (TextView) mLoadingDialog.findViewById(R.id.kcool_dialog_text);
					textview.setText(msg);
				} else {
					mLoadingDialog = ActivityUtil.ShowCustTextDialog(mContext, msg);
					mLoadingDialog.setCancelable(false);
					mLoadingDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

						@SuppressLint("NewApi")
						@Override
						public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
						{
							boolean c = false;
							if (event.getAction() == KeyEvent.ACTION_DOWN
									&& event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
								System.out.println("arg2.getKeyCode()--->" + event.getKeyCode());
								c = onKeyDown(event.getKeyCode(), event);
							}
							return c;
						}
					});
				}
				System.out.println("type" + type + "disid" + disID);
				ReqSaveFriendShareAnnexEvent request = new ReqSaveFriendShareAnnexEvent("",
						upload.getName(), fileBase64, type, disID, String.valueOf(fileBase64.length()));
				request.setLocalFilePath(filePath);
				HttpThread httpThread = new HttpThread(mHandler, request, this);
				httpThread.start();
			}
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean handled = false;
		// 当为返回键且当前正处于发送中时 阻止退出
		if (keyCode == KeyEvent.KEYCODE_BACK && isSending) {
			new AlertDialog.Builder(mContext).setTitle("系统提示").setMessage("内容上传中，是否取消？")
					.setPositiveButton("是", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface arg0, int arg1)
						{
							finish();
						}
					}).setNegativeButton("否", null).create().show();
			handled = true;
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}
	/** 点击屏幕收起键盘 **/
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
		View focus = MOFeedbackActivity.this.getCurrentFocus();
		// Returns true only when there is a focused view and the keyboard was actually hidden.
		return focus != null && imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
	}
	/** 展示错误对话框 **/
	@SuppressWarnings("deprecation")
	private void showDiscussErrorDialog()
	{
		if (mLoadingDialog != null) {
			mLoadingDialog.dismiss();
			mLoadingDialog = null;
		}
		setIsIvFunVisibility(View.VISIBLE);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.kcool_publish_error_msg);
		builder.setTitle(R.string.kcool_publish_error_title);
		builder.setPositiveButton(getResources().getString(R.string.kcool_publish_error_retry),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which)
					{
						dialog.dismiss();
						// Retry resends the whole text post through send(), which re-reads both
						// fields.
						send();
					}
				});
		builder.setNegativeButton(getResources().getString(R.string.kcool_publish_error_cancel),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which)
					{
						dialog.dismiss();
						// 点击取消 退出
						finish();
					}
				});
		builder.create();
		builder.show();
	}
	/** 附件上传错误对话框 **/
	@SuppressWarnings("deprecation")
	private void showFileErrorDialog(final String id, final String path)
	{
		if (mLoadingDialog != null) {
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
					public void onClick(DialogInterface dialog, int which)
					{
						dialog.dismiss();
						// Retry uploads just the failed file; the queue and counters are
						// unchanged, so the progress label repeats the same index.
						uploadAttachment(id, path);
					}
				});
		builder.setNegativeButton(getResources().getString(R.string.kcool_publish_error_cancel),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which)
					{
						dialog.dismiss();
						// 点击取消 退出
						finish();
					}
				});
		builder.create();
		builder.show();
	}
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent)
		{
			if ("GALLERY_RECEIVED_ACTION".equals(intent.getAction())) {
				if (intent != null) {
					// A broadcast without "position" removes index 0. Out-of-range indexes are
					// ignored.
					int position = intent.getIntExtra("position", 0);
					if (position >= 0 && position < mImageFiles.size()) {
						mImageFiles.remove(position);
						imgsAdapter.notifyDataSetChanged();
					}
				}
			}
		}
	};

	@Override
	public void onDestroy()
	{
		try{
			if(mReceiver != null){
				// unregisterReceiver throws if the receiver is not registered, so the call is
				// wrapped and any exception is ignored before super.onDestroy() runs.
				unregisterReceiver(mReceiver);
			}
		}catch(Exception e){
		}
		super.onDestroy();
	}
}
