/*
 * Shows the cloud-drive home screen with four tiles, each opening SkydriveFileListActivity with a
 * TYPE code and a title; the list screen uses TYPE to choose which request to send.
 */
package com.welmerex.kcool.skydrive.newpag;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import com.welmerex.kcool.R;
import com.welmerex.kcool.activity.MyBaseActivity2;

public class SkydriveMainActivity extends MyBaseActivity2 implements View.OnClickListener{
	
	/**
	 * TYPE codes passed to the list screen, whose requestFileList branches on exactly these four
	 * values.
	 */
	public static final int TYPE_DEPARTMENT_FILE = 0;
	public static final int TYPE_MY_FILE = 1;
	public static final int TYPE_MY_SHARE = 2;
	public static final int TYPE_SHARE_TO_MY = 3;
	
	private FrameLayout department_file;
	private FrameLayout my_file;
	private FrameLayout my_share;
	private FrameLayout share_to_my;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.skydrive_main_layout);
		initView();
	}
	
	private void initView(){
		department_file = (FrameLayout)findViewById(R.id.department_file);
		my_file = (FrameLayout)findViewById(R.id.my_file);
		my_share = (FrameLayout)findViewById(R.id.my_share);
		share_to_my = (FrameLayout)findViewById(R.id.share_to_my);
		department_file.setOnClickListener(this);
		my_file.setOnClickListener(this);
		my_share.setOnClickListener(this);
		share_to_my.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// If the clicked view matches no tile, the intent carries no extras, and the list screen
		// falls back to TYPE 0 and a null title.
		Intent intent = new Intent(SkydriveMainActivity.this,SkydriveFileListActivity.class);
		if(v==department_file){
			intent.putExtra("TYPE", TYPE_DEPARTMENT_FILE);
			intent.putExtra("TITLE", "部门文件");
		}else if(v==my_file){
			intent.putExtra("TYPE", TYPE_MY_FILE);
			intent.putExtra("TITLE", "我的文件");
		}else if(v==my_share){
			intent.putExtra("TYPE", TYPE_MY_SHARE);
			intent.putExtra("TITLE", "我的分享");
		}else if(v==share_to_my){
			intent.putExtra("TYPE", TYPE_SHARE_TO_MY);
			intent.putExtra("TITLE", "分享给我的");
		}
		startActivity(intent);
	}
	
}
