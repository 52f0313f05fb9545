/*
 * Shows a fixed-layout dialog whose window is 70 percent of the screen width. Cancel, the close
 * image and a touch outside the dialog all dismiss it. The caller sets the submit button's text
 * and click handler through the two setters. These work any time after construction because the
 * constructor has already looked up the views.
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

public class BackSeaBookDialog extends Dialog {
	private Button submit, cancel;
	private ImageView close_img;

	public BackSeaBookDialog(Context context) {
		super(context, R.style.NotBagTitDialogTheme);
		setContentView(R.layout.back_sea_book_layout);
		Window win = getWindow();
		WindowManager.LayoutParams lp = win.getAttributes();
		int width = ActivityUtil.getScreenWidth(context);
		// The width is truncated to int, so a 1080-pixel screen gives a 756-pixel dialog.
		lp.width = (int) (width * 0.7);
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
	
	
	public void setSubmitText(String text){
		submit.setText(text);
	}
	
	public void setSubmitListener(View.OnClickListener l){
		submit.setOnClickListener(l);
	}
}
