/*
 * Screen for sharing one file as a link, with an optional password, opened with a SkyFileInfo
 * under "INFO". It shows the file name and limits the password field to ASCII letters and digits
 * as the user types. It copies the link text to the clipboard, adding the password when the switch
 * is on. A recipient row opens the member search screen with the current names and IDs and a limit
 * of 5, and the chosen names and IDs come back through onActivityResult.
 */
package com.welmerex.kcool.skydrive;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.welmerex.kcool.R;
import com.welmerex.kcool.activity.MyBaseActivity2;
import com.welmerex.kcool.activity.WSZoneMemberSearchNewActivity;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LinkeShareActivity extends MyBaseActivity2{
	private SkyFileInfo info;
	private TextView file_name_tv;
	private TextView file_linke;
	private TextView copy_link_pass;
	private EditText pass_edit;
	private ToggleButton password_switch;
	private LinearLayout the_recipient_layout;
	private TextView the_recipient_tv;
	private String mGroupNames,mUserIDs;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.linke_share_activity);
		
		info = (SkyFileInfo) getIntent().getSerializableExtra("INFO");
		initTitle();
		initView();
	}
	
	private void initTitle(){
		setLeftBtnText("链接分享");
		setRightText("分享");
	}
	
	private void initView(){
		file_name_tv = (TextView)findViewById(R.id.file_name_tv);
		file_linke = (TextView)findViewById(R.id.file_linke);
		copy_link_pass = (TextView)findViewById(R.id.copy_link_pass);
		pass_edit = (EditText)findViewById(R.id.pass_edit);
		password_switch = (ToggleButton)findViewById(R.id.password_switch);
		the_recipient_layout = (LinearLayout)findViewById(R.id.the_recipient_layout);
		the_recipient_tv = (TextView)findViewById(R.id.the_recipient_tv);
		
		file_name_tv.setText(info.getName());
		
		the_recipient_layout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(v.getContext(),WSZoneMemberSearchNewActivity.class);
				intent.putExtra("RESULT", true);
				intent.putExtra("NAMES", mGroupNames);
				intent.putExtra("IDS", mUserIDs);
				// Limits the pick to five members, lower than the 50 used by directional sharing.
				intent.putExtra("MAX_SIZE", 5);
				startActivityForResult(intent, 10101);
			}
		});
		
		pass_edit.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				
				// Filters the whole current text, not just the inserted span, so pasted text is
				// cleaned as well.
				String text = pass_edit.getText().toString();
		        String filtered = stringFilter(text.toString());   
		        // Rewrites only when filtering changed something. setText fires this watcher
		        // again, and on that pass the text already matches, which ends the loop. For
		        // example, "ab#1" becomes "ab1" and the cursor moves to index 3.
		        if(!text.equals(filtered)){
		        	pass_edit.setText(filtered);
		        	pass_edit.setSelection(filtered.length());
		        }
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		
		copy_link_pass.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				copyLinkePass();
			}
		});
	}
	
	/**
	 * Removes every character outside a-z, A-Z and 0-9, so "pa ss-1" becomes "pass1".
	 */
	private String stringFilter(String str){
		String regEx="[^a-zA-Z0-9]";
		Pattern p = Pattern.compile(regEx);
		Matcher m = p.matcher(str);
		return m.replaceAll("").trim();
	}
	
	/**
	 * Builds the clipboard text from the link label and the password field. With the switch off,
	 * only the link is copied. With it on, an empty password shows a prompt and nothing is copied;
	 * otherwise the password is added after the link.
	 */
	private void copyLinkePass(){
		// Uses the older android.text.ClipboardManager, whose setText takes plain text.
		ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
		String linke = file_linke.getText().toString();
		String pass = pass_edit.getText().toString();
		
		String links = "链接 : " +linke;
		if(password_switch.isChecked()){
			if(TextUtils.isEmpty(pass)){
				Toast.makeText(LinkeShareActivity.this, "请输入文件密码", Toast.LENGTH_SHORT).show();
				return;
			}
			links += " 密码 : " +pass;
		}
		cm.setText(links);
		Toast.makeText(LinkeShareActivity.this, "复制成功", Toast.LENGTH_SHORT).show();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// As on the directional screen, the check is on result code 10101; any other result keeps
		// the earlier selection.
		if (resultCode == 10101)
		{
			mGroupNames = data.getStringExtra("NAMES");
			mUserIDs = data.getStringExtra("IDS");
			if(TextUtils.isEmpty(mGroupNames))
				the_recipient_tv.setText("");
			else
				the_recipient_tv.setText(mGroupNames);
		}
	}
}
