/*
 * Shows a title-less dialog along the bottom edge, as wide as the screen, with a text field and a
 * send button. Showing it requests the soft keyboard, and dismissing it hides the keyboard.
 * Callers wire the send action and read the text through the getters.
 */
package com.welmerex.kcool.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import com.welmerex.kcool.R;
import com.welmerex.kcool.util.ActivityUtil;

public class ReplyDialog extends Dialog {

	private View contentView;
	private Button mSendBt;
	private EditText mEditText;

	public ReplyDialog(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		Window dialogWindow = getWindow();
		contentView = LayoutInflater.from(context).inflate(R.layout.reply_dialog_layout, null);
		setContentView(contentView);
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		// Zero decor padding plus MATCH_PARENT width let the panel reach both screen edges. A dim
		// amount of 0 leaves the content behind it undimmed.
		dialogWindow.getDecorView().setPadding(0, 0, 0, 0);
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		lp.dimAmount = 0.0f;
		dialogWindow.setAttributes(lp);
		dialogWindow.setGravity(Gravity.BOTTOM);
		dialogWindow.setWindowAnimations(R.style.AnimBottom);
		initView();
	}
	private void initView(){
		mSendBt = (Button)findViewById(R.id.kcool_vmchat_btn_send);
		mEditText = (EditText)findViewById(R.id.kcool_vmchat_et_msg);
	}
	@Override
	public void show() {
		super.show();
		// Runs after super.show() so the field is attached to a showing window when input is
		// requested.
		ActivityUtil.requestInput(getContext(), mEditText);
	}
	
	@Override
	public void dismiss() {
		super.dismiss();
		ActivityUtil.hideSoftInputFromWindow(getContext(), mEditText);
	}
	/**
	 * The dialog sets no click listener, so the caller must attach the send behaviour here.
	 */
	public Button getSendBt() {
		return mSendBt;
	}
	public EditText getEditText() {
		return mEditText;
	}
	public View getContentView() {
		return contentView;
	}
	
}
