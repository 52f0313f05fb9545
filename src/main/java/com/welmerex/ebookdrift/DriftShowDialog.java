/*
 * Shows a title-less notice that a book has been received, naming the book, with a close icon and
 * two buttons whose actions the caller supplies through the setters.
 */
package com.welmerex.ebookdrift;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.welmerex.kcool.R;
import com.welmerex.kcool.util.ActivityUtil;

/**
 * 领书成功提示dialog
 */
public class DriftShowDialog extends Dialog {
	private TextView text_one;
	private Button confirm_bt;
	private Button  get_book_info;
	
	private ImageView close_img;
	public DriftShowDialog(Context context) {
		super(context,R.style.NotBagTitDialogTheme);
		setContentView(R.layout.drift_show_dialog_layout);
		Window win=getWindow();
		WindowManager.LayoutParams lp=win.getAttributes();
	    int w=ActivityUtil.getScreenWidth(context);
		// The dialog is 70% of the screen width, truncated to an int: a 1080-pixel screen gives
		// 756.
		lp.width=(int)(w*0.7);
		win.setAttributes(lp);
		
		//点击外部不关闭
		setCanceledOnTouchOutside(false);
		
		initView();
	}
	
	private void initView(){
		text_one = (TextView) findViewById(R.id.text_one);
		confirm_bt = (Button)findViewById(R.id.confirm_bt);
		get_book_info = (Button)findViewById(R.id.get_book_info);
		close_img = (ImageView)findViewById(R.id.close_img);
		close_img.setOnClickListener(new android.view.View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		close_img.setVisibility(View.VISIBLE);
		}
	
	public void setConfirmBtListener(android.view.View.OnClickListener onclick){
		// Until these setters are called, the confirm and get-book buttons do nothing. Each call
		// replaces the previous listener.
		confirm_bt.setOnClickListener(onclick);
	}
	
	public void setGetBookListener(android.view.View.OnClickListener onclick){
		get_book_info.setOnClickListener(onclick);
	}
	
	public void setBookName(String bookName){
		// The name is concatenated into the message as given, so a null name shows as the text
		// null.
		text_one.setText("你已成功领取图书《"+ bookName +"》你可以马上联系漂书人获取，也可以查看领书说明稍后领取"); 
		
	}

}
