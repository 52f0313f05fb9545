/*
 * Builds a dialog with a title, one text field and cancel and OK buttons, used to collect a name
 * from the user. The constructor inflates the layout, makes the window wrap its content height and
 * wires the cancel button. Callers attach their own OK handler with setOnListener and read the
 * typed text with getCreateName. show and dismiss are overridden so the soft keyboard opens for
 * the field when the dialog appears and closes when it goes away.
 */
package com.welmerex.kcool.skydrive;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.welmerex.kcool.R;
import com.welmerex.kcool.util.ActivityUtil;
import com.welmerex.kcool.view.ClearEditText;

public class CreateFileDialog extends Dialog {

	private Context mContext;
	private TextView title_tv;
	private ClearEditText clearEditText;
	private Button pople_cancle;
	private Button pople_ok;
		
	public CreateFileDialog(Context context) {
		super(context, R.style.NotBagTitDialogTheme);
		mContext = context;
		setContentView(R.layout.crate_file_sky_dialog);
		
		ActivityUtil.getScreenHeight(context);
		Window win = getWindow();
		WindowManager.LayoutParams lp = win.getAttributes();
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		win.setAttributes(lp);
		
		// Touching outside the window cancels the dialog, and Dialog.cancel goes through the
		// overridden dismiss, so the keyboard is hidden then too.
		setCanceledOnTouchOutside(true);
		initView();
	}
	
	private void initView(){
		clearEditText = (ClearEditText)findViewById(R.id.kcool_layout_knosearchkey);
		pople_cancle = (Button)findViewById(R.id.pople_cancle);
		pople_ok = (Button)findViewById(R.id.pople_ok);
		title_tv = (TextView)findViewById(R.id.title_tv);
		
		pople_cancle.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}
	
	/**
	 * The OK button gets no handler in initView, so until this is called pressing OK does nothing;
	 * the dialog also stays open unless the given listener dismisses it.
	 */
	public void setOnListener(View.OnClickListener listener){
		pople_ok.setOnClickListener(listener);
	}

	@Override
	public void show() {
		super.show();
		// Keyboard input is requested only after super.show, once the field sits in a visible
		// window.
		ActivityUtil.requestInput(mContext, clearEditText);
	}
	
	@Override
	public void dismiss() {
		// The keyboard is hidden before super.dismiss, while the field still belongs to an
		// attached window.
		ActivityUtil.hideSoftInputFromWindow(mContext, clearEditText);
		super.dismiss();
	}
	
	public String getCreateName(){
		return clearEditText.getText().toString();
	}
	
	public void setTextName(String name){
		// A null or empty name leaves the field's current text alone; otherwise the cursor goes to
		// the end, so "report" puts it at index 6.
		if(!TextUtils.isEmpty(name)){
			clearEditText.setText(name);
			clearEditText.setSelection(name.length());
		}
	}
	
	public void setTitle(String title){
		title_tv.setText(title);
	}
	
	public void setEditVisibility(int visibility){
		clearEditText.setVisibility(visibility);
	}
}
