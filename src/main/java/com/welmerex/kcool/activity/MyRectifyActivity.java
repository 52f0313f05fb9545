/*
 * Shows the rectification items the user is responsible for by hosting one MyRectifyFragment in
 * R.id.content. The fragment is configured from the zoneid and INSPECTION_TYPE extras, and the
 * base class's function button and icon are hidden. Before teardown the activity broadcasts
 * REFRESH_READSTATE.
 */
package com.welmerex.kcool.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.welmerex.kcool.R;
import com.welmerex.kcool.fragment.MyRectifyFragment;

/**
 * 我负责的整改项Activity
 */
public class MyRectifyActivity extends MyBaseActivity2{
	
	private FragmentManager fragmentManager;
	
	MyRectifyFragment itemNotRectificationFragment;
	
	FragmentTransaction ft;
	
	private String zoneid;


	private String mXjlxl;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_rectify);
		setIsbtFunVisibility(View.GONE);
		setIsIvFunVisibility(View.INVISIBLE);
		Intent intent = getIntent();
		zoneid = intent.getExtras().getString("zoneid");
		mXjlxl = intent.getStringExtra("INSPECTION_TYPE");
		setLeftBtnText("我负责的整改项");
		initFrgment();
	}
	
	private void initFrgment() {
		fragmentManager = getSupportFragmentManager();
		ft = fragmentManager.beginTransaction();
		itemNotRectificationFragment = new MyRectifyFragment();
		// Zone id and inspection type reach the fragment through setters, so they must be set
		// before the fragment is added.
		itemNotRectificationFragment.setPid(zoneid);
		itemNotRectificationFragment.setmXjlxl(mXjlxl);
		// commitAllowingStateLoss does not throw when the activity state has already been saved.
		ft.add(R.id.content, itemNotRectificationFragment).commitAllowingStateLoss();
		
	}


	@Override
	public void onBackPressed() {
		finish();
	}
	
	

	// 不保存界面状态
	@Override
	protected void onSaveInstanceState(Bundle outState) {
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
	}

	@Override
	protected void onDestroy() {
		Intent intent = new Intent("REFRESH_READSTATE");
		// The REFRESH_READSTATE broadcast is sent before super.onDestroy, while the activity
		// context is still fully alive.
		sendBroadcast(intent);
		super.onDestroy();
	}
	
	
}
