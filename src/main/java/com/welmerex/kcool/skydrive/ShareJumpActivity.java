/*
 * Chooser screen that takes a SkyFileInfo from the "INFO" extra and passes it to either
 * directional or link sharing. It closes itself after either choice or on cancel. finish is
 * overridden to remove the closing animation.
 */
package com.welmerex.kcool.skydrive;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welmerex.kcool.R;

public class ShareJumpActivity extends Activity{
	private LinearLayout directional_share;
	private LinearLayout link_share;
	private TextView cancel_tv;
	
	private SkyFileInfo info;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.share_jump_activity);
		
		info = (SkyFileInfo)getIntent().getSerializableExtra("INFO");
		// finish only schedules the close, so onCreate still goes on into initView.
		if(info == null)finish();
		initView();
	}
	
	private void initView(){
		directional_share = (LinearLayout)findViewById(R.id.directional_share);
		link_share = (LinearLayout)findViewById(R.id.link_share);
		cancel_tv = (TextView)findViewById(R.id.cancel_tv);
		
		directional_share.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(v.getContext(),DirectionalShareActivity.class);
				intent.putExtra("INFO", info);
				startActivity(intent);
				// Closing the chooser after starting the next screen means going back from that
				// screen skips the chooser.
				finish();
			}
		});
		link_share.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(v.getContext(),LinkeShareActivity.class);
				intent.putExtra("INFO", info);
				startActivity(intent);
				finish();
			}
		});
		cancel_tv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	@Override
	public void finish() {
		super.finish();
		// Zero resource IDs turn off the transition animation when closing.
		overridePendingTransition(0, 0);
	}
}
