/*
 * Shows a preview of an item passed in through Intent extras (title text plus an image) and sends
 * it, with the user's typed note, as a share to friends. onCreate fills the preview and initHeader
 * wires the header's right button to send(). send() checks the network, shows a loading dialog and
 * starts an HttpThread that carries mHandler. mHandler closes the dialog, shows a toast, finishes
 * the activity on success, and clears the isSending flag that send() sets to block a second
 * request.
 */
package com.welmerex.kcool.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.welmerex.kcool.R;
import com.welmerex.kcool.http.HttpThread;
import com.welmerex.kcool.http.event.ReqKCoolEvent;
import com.welmerex.kcool.http.event.ReqSetToFriendShareEvent;
import com.welmerex.kcool.http.event.RspSetToFriendShareEvent;
import com.welmerex.kcool.util.ActivityUtil;

public class WMDynamicCreateByShareActivity extends MyBaseActivity2 {

	/**
	 * Kept so the anonymous Handler below can build Toasts without writing
	 * WMDynamicCreateByShareActivity.this.
	 */
	private Context mContext = this;

	private String mTitle;
	private String mID;
	private String mCotent;
	private String mType;
	private String mImage;

	/**
	 * Set in send() before the HttpThread starts and cleared at the end of every handleMessage, so
	 * repeated taps while a request is pending start no second thread.
	 */
	private boolean isSending = false;

	private AlertDialog mLoadingDialog;
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The dialog is dismissed for any incoming message, before its type is checked.
			if (mLoadingDialog != null) {
				mLoadingDialog.dismiss();
			}
			if (msg.what == ReqKCoolEvent.REQ_setToFriendShare_EVENT
					&& msg.obj != null
					&& msg.obj instanceof RspSetToFriendShareEvent) {
				RspSetToFriendShareEvent res = (RspSetToFriendShareEvent) msg.obj;
				// Both an invalid response and a valid one with isSuccess() false show the failure
				// toast; only a success closes the screen.
				if (res != null && res.isValidResult()) {
					if (res.isSuccess()) {
						Toast.makeText(mContext, "分享成功！", Toast.LENGTH_SHORT)
								.show();
						finish();
					} else {
						Toast.makeText(mContext, "分享失败！", Toast.LENGTH_SHORT)
								.show();
					}
				} else {
					Toast.makeText(mContext, "分享失败！", Toast.LENGTH_SHORT)
							.show();
				}
			}
			// Runs for every message, including ones of another type, so any message re-enables
			// sending.
			isSending = false;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.kcool_layout_activity_send_dynamicbyshare);
		Intent intent = getIntent();
		if (intent != null) {
			mID = intent.getStringExtra(getString(R.string.kcool_common_key_id));
			mType = intent.getStringExtra(getString(R.string.kcool_common_key_type));
			mImage = intent.getStringExtra(getString(R.string.kcool_common_key_image));
			mTitle = intent.getStringExtra(getString(R.string.kcool_common_key_title));
			
			((TextView) findViewById(R.id.sharetext))
					.setText(mTitle);
			// With no image URL the picture comes from type: "G" and "K" each pick a local
			// drawable, and any other type leaves the layout's own image.
			if(TextUtils.isEmpty(mImage)){
				
				if("G".equals(mType)){
					((ImageView) findViewById(R.id.shareimage))
					.setImageResource(R.drawable.kcool_public_cooperation);
				}else if("K".equals(mType)){
					((ImageView) findViewById(R.id.shareimage))
					.setImageResource(R.drawable.kno_default);
				}
			}else{
				ActivityUtil
				.setImageByUrl(
						(ImageView) findViewById(R.id.shareimage),
						mImage,
						R.drawable.kcool_public_cooperation);
			}
		}

		initHeader();
	}

	private void initHeader() {
		setLeftBtnText(R.string.kcool_dynamic_shared_title);
		setRightText("发送");

		setbtnOnclick(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				send();
			}
		});
		// Tapping the title closes the screen without sending.
		titleClick(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void send() {
		EditText contentEdit = (EditText) findViewById(R.id.kcool_praised_edit);
		mCotent = contentEdit.getText().toString();

		// When offline only a toast is shown; no dialog opens and isSending is left unchanged.
		if (!ActivityUtil.isNetworkAvailable(this)) {
			Toast.makeText(getApplicationContext(),
					getString(R.string.kcool_error_network), Toast.LENGTH_LONG).show();
		} else {
			// The previous dialog is dismissed before its reference is replaced, so no earlier
			// dialog stays on screen.
			if (mLoadingDialog != null) {
				mLoadingDialog.dismiss();
			}
			mLoadingDialog = ActivityUtil.ShowDialog(mContext);
			if (!isSending) {
				isSending = true;
				ReqSetToFriendShareEvent reqEvt = new ReqSetToFriendShareEvent(
						mCotent,mType,mID);
				HttpThread httpThread = new HttpThread(mHandler, reqEvt, this);
				httpThread.start();
			}
		}

	}
	
	/**
	 * Activity calls this for touches no view consumed; it hides the keyboard of the focused view,
	 * and returns false when nothing has focus.
	 */
	public boolean onTouchEvent(MotionEvent event) { //点击非发送框，让输入法消失
        	InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            View focus = getCurrentFocus();
            return focus != null && imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
    }
}
