/*
 * Shows a fixed layout titled 下载客户端 with the function button hidden, and has no other behaviour.
 */
package com.welmerex.kcool.activity;

import android.os.Bundle;
import android.view.View;

import com.welmerex.kcool.R;

/**
 * 下载客户端：显示下载应用的二维码
 */
public class MOQuickCodeActivity extends MyBaseActivity2 {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.kcool_layout_activity_quickcode);
		setLeftBtnText("下载客户端");
		setIsbtFunVisibility(View.INVISIBLE);
	}
}
