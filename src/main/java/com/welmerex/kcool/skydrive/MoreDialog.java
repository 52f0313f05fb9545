/*
 * Bottom-anchored dialog offering actions on one file: view details, rename and move. The file is
 * fixed when the dialog is built. Each option click closes the dialog and, if an IMoreOperation
 * has been set, passes that file to the matching callback. The window spans the full width, wraps
 * its height and sits at the bottom of the screen.
 */
package com.welmerex.kcool.skydrive;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.welmerex.kcool.R;

public class MoreDialog extends Dialog implements View.OnClickListener{
	private TextView cancel_tv;
	private TextView view_details_tv,rename_tv,move_tv;
	private IMoreOperation moreOperation;
	private SkyFileInfo info;
	
	public MoreDialog(Context context,SkyFileInfo info) {
		super(context, R.style.loading_dialog);
		
		// Must come before setContentView, because requesting a window feature after content is
		// set throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.info = info;
		setContentView(R.layout.more_dialog_layout);
		
		Window dialogWindow = getWindow();  
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();  
        
        // Clearing the decor padding lets the full-width content reach the screen edges.
        dialogWindow.getDecorView().setPadding(0, 0, 0, 0);  
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialogWindow.setAttributes(lp);  
        dialogWindow.setGravity(Gravity.BOTTOM);
        
		initView();
	}
	
	private void initView(){
		cancel_tv = (TextView)findViewById(R.id.cancel_tv);
		view_details_tv = (TextView)findViewById(R.id.view_details_tv);
		rename_tv = (TextView)findViewById(R.id.rename_tv);
		move_tv = (TextView)findViewById(R.id.move_tv);
		
		cancel_tv.setOnClickListener(this);
		view_details_tv.setOnClickListener(this);
		rename_tv.setOnClickListener(this);
		move_tv.setOnClickListener(this);
	}
	
	public void setMoreOperation(IMoreOperation moreOperation){
		this.moreOperation = moreOperation;
	}
	
	/**
	 * Each callback receives the SkyFileInfo given to the constructor; shear is the one the move
	 * option fires.
	 */
	public interface IMoreOperation{
		void seeDetails(SkyFileInfo info);
		void reName(SkyFileInfo info);
		void shear(SkyFileInfo info);
	}

	@Override
	public void onClick(View v) {
		// Every click closes the dialog first. cancel_tv matches none of the branches below, so it
		// only closes.
		dismiss();
		if(moreOperation == null)return;
		if(v == view_details_tv)
			moreOperation.seeDetails(info);
		else if(v == rename_tv)
			moreOperation.reName(info);
		else if(v == move_tv)
			moreOperation.shear(info);
	}
}
