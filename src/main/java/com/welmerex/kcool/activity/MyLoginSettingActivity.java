/*
 * Lets the user switch the app between the test server and the regular one with a single check
 * box. Toggling it saves the choice through ActivityUtil.setTestEnv, points global at the matching
 * server URL and calls global.setFlag(false).
 */
package com.welmerex.kcool.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.welmerex.kcool.R;
import com.welmerex.kcool.util.ActivityUtil;

public class MyLoginSettingActivity extends MyBaseActivity2{
   
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.kcool_layout_activity_loginsetting);
        
        CheckBox cbTestServer = (CheckBox) findViewById(R.id.CheckBox);
        
        setLeftBtnText("服务器设置");
        titleClick(new View.OnClickListener() {
			 @Override
	            public void onClick(View arg0) {
				 
				 finish();
			 }
        });
        setIsbtFunVisibility(View.INVISIBLE);
        
        cbTestServer.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				ActivityUtil.setTestEnv(isChecked);
				global.setServerUrl(isChecked);
				global.setFlag(false);
			}
		});
        
        // The listener is attached before setChecked, so restoring a saved true value fires it and
        // writes the same settings again.
        boolean bTestServer = ActivityUtil.getTestEnv();
        
        // 默认值
        cbTestServer.setChecked(bTestServer);
        
    }

}
