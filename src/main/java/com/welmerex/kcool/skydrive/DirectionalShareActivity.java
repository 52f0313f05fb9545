/*
 * Screen for sharing one file with chosen recipients, opened with a SkyFileInfo under the "INFO"
 * extra. It shows the file name, and tapping the recipient row opens the member search screen with
 * the current names and IDs. The names and IDs picked there come back through onActivityResult and
 * are kept in mGroupNames and mUserIDs, to be sent again on the next pick.
 */
package com.welmerex.kcool.skydrive;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.welmerex.kcool.R;
import com.welmerex.kcool.activity.MyBaseActivity2;
import com.welmerex.kcool.activity.WSZoneMemberSearchNewActivity;

public class DirectionalShareActivity extends MyBaseActivity2{

	private TextView file_name_tv;
	private LinearLayout the_recipient_layout;
	private TextView the_recipient_tv;
	private ToggleButton email_switch,app_push_switch;
	private SkyFileInfo info;
	private String mGroupNames,mUserIDs;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.directional_share_activity);
		
		// Read before initView because initView calls info.getName(); if the extra is missing,
		// that call throws a NullPointerException.
		info = (SkyFileInfo) getIntent().getSerializableExtra("INFO");
		initTitle();
		initView();
	}
	
	private void initTitle(){
		setLeftBtnText("定向分享");
		setRightText("分享");
	}
	
	private void initView(){
		file_name_tv = (TextView)findViewById(R.id.file_name_tv);
		the_recipient_layout = (LinearLayout)findViewById(R.id.the_recipient_layout);
		the_recipient_tv = (TextView)findViewById(R.id.the_recipient_tv);
		email_switch = (ToggleButton)findViewById(R.id.email_switch);
		app_push_switch = (ToggleButton)findViewById(R.id.app_push_switch);
		
		file_name_tv.setText(info.getName());
		
		the_recipient_layout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(v.getContext(),WSZoneMemberSearchNewActivity.class);
				intent.putExtra("RESULT", true);
				intent.putExtra("NAMES", mGroupNames);
				intent.putExtra("IDS", mUserIDs);
				// Limits the pick to 50 members, where the link share screen passes 5.
				intent.putExtra("MAX_SIZE", 50);
				startActivityForResult(intent, 10101);
			}
		});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The branch checks the result code 10101, not the request code; any other result leaves
		// the earlier selection unchanged.
		if (resultCode == 10101)
		{
			mGroupNames = data.getStringExtra("NAMES");
			mUserIDs = data.getStringExtra("IDS");
			// Null or empty names blank the label instead of keeping old text.
			if(TextUtils.isEmpty(mGroupNames))
				the_recipient_tv.setText("");
			else
				the_recipient_tv.setText(mGroupNames);
		}
	}
}
