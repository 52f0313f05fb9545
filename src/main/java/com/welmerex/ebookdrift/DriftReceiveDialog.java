/*
 * A confirm dialog 70% of the screen wide that closes on a tap outside it, on the cancel button or
 * on the close icon. The submit button does nothing until setSubmitListener supplies a handler,
 * and that handler must dismiss the dialog itself if it should close.
 */
package com.welmerex.ebookdrift;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;

import com.welmerex.kcool.R;
import com.welmerex.kcool.util.ActivityUtil;

public class DriftReceiveDialog extends Dialog {
	private Button cancel, submit;
	private ImageView close_img;

	public DriftReceiveDialog(Context context) {
		super(context, R.style.NotBagTitDialogTheme);
		setContentView(R.layout.drift_receive_dialog);
		Window win = getWindow();
		WindowManager.LayoutParams lp = win.getAttributes();
		int w = ActivityUtil.getScreenWidth(context);
		// For example, a 1080 px wide screen gives a 756 px wide dialog.
		lp.width = (int) (w * 0.7);
		win.setAttributes(lp);
		setCanceledOnTouchOutside(true);
		initView();
	}

	private void initView() {
		cancel = (Button) findViewById(R.id.cancel);
		submit = (Button) findViewById(R.id.submit);
		close_img = (ImageView) findViewById(R.id.close_img);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		close_img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}
	/**
	 * Replaces any earlier submit handler; the dialog does not close on submit unless the listener
	 * closes it.
	 */
	public void setSubmitListener(View.OnClickListener listener){
		submit.setOnClickListener(listener);
	}
}
