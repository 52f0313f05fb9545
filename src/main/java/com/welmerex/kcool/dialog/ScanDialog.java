/*
 * Shows a scan-related dialog with two text actions whose click handlers the caller supplies. The
 * caller can also set the window width.
 */
package com.welmerex.kcool.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.welmerex.kcool.R;

public class ScanDialog extends Dialog{

	public static final int CHECK = 0x00c8;//200
	public static final String CHECK_TAG = "CHECK_TAG";
	private Context mContext;
	private int mWidth;
	private TextView mDetermineTv;
	private TextView mCheckTv;
	public ScanDialog(Context context) {
		super(context,R.style.NotBagTitDialogTheme);
		mContext = context;
		setContentView(R.layout.scan_dialog_layout);
		mDetermineTv = (TextView) findViewById(R.id.determine_tv);
		mCheckTv = (TextView) findViewById(R.id.check_tv);
	}
	
	/**
	 * The width goes into the window layout params in pixels, e.g. 600 makes the window 600 px
	 * wide. It takes effect on the next layout.
	 */
	public void setWidth(int width){
		mWidth = width;
		WindowManager.LayoutParams p = this.getWindow().getAttributes();
		p.width = mWidth;
		this.getWindow().setAttributes(p);
	}
	
	public void setDetermineTvListener(View.OnClickListener listener){
		mDetermineTv.setOnClickListener(listener);
	}
	
	public void setChecTv(View.OnClickListener listener){
		mCheckTv.setOnClickListener(listener);
	}
}
