/*
 * Shows one of two fragment pages, the not-done and the has-done form lists, inside R.id.content,
 * and switches between them with two custom radio buttons. onCreate reads a discussion id and an
 * index from the intent. initFragment then adds the not-done page. onCheckedChaged hides every
 * page that already exists, then creates the chosen page on first use or shows it, and recolours
 * the buttons, all in one transaction. Both pages get the same id and index through setters before
 * they are added.
 */
package com.welmerex.kcool.xiezuobiaodan;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.welmerex.kcool.R;
import com.welmerex.kcool.activity.MyBaseActivity2;
import com.welmerex.kcool.view.RadioButton;

/**
 * 特殊协作表单
 * 
 */
public class CollaborationFormActivity extends MyBaseActivity2 implements RadioButton.OnCheckedChangedListener{

	/**
	 * Holds the "INDEX" extra. It is saved and restored under "index".
	 */
	private int mIndex = 0;
	/**
	 * Set from the last check callback and saved and restored under "checked"; it starts as true.
	 */
	private boolean checked = true;
	/**
	 * The page that was most recently added or shown.
	 */
	Fragment mCunrrentFragment;
	private RadioButton rb_has,rb_not;
	/**
	 * Stays null until rb_has is chosen for the first time.
	 */
	HasDoneFormFragment hasDoneFormFragment;
	NotDoneFormFragment notDoneFormFragment;
	private FragmentManager fm ;
	private String mDisID;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.collaborationformactivity);
		setTitleVisibility(View.GONE);
		/** 获取进入的intent */
		Intent data = getIntent();
		// With no intent, mDisID stays null and mIndex stays 0, and both pages receive those
		// values.
		if (data != null) {
			mDisID = data.getStringExtra("data_tag_discuss_id");
			mIndex = data.getIntExtra("INDEX", 0);
		}
		// Must run after the extras are read, because it passes mDisID and mIndex to the first
		// page.
		initFragment();
		initSlidingMenu();
	}
	

	@SuppressLint("NewApi")
	private void initFragment() {
		rb_not = (RadioButton) findViewById(R.id.rb_not);
		rb_has = (RadioButton) findViewById(R.id.rb_has);
		// White text marks the active button and black the other, so rb_not starts as the selected
		// one.
		rb_not.setTextColor(getResources().getColor(R.color.white));
		rb_has.setTextColor(getResources().getColor(R.color.black));
		rb_not.setOnCheckChangedListener(this);
		rb_has.setOnCheckChangedListener(this);
		fm = getSupportFragmentManager();
		if (null == notDoneFormFragment) {
			notDoneFormFragment = new NotDoneFormFragment();
			notDoneFormFragment.setmPid(mDisID);
			notDoneFormFragment.setIndex(mIndex);
			// commitAllowingStateLoss commits even after state has been saved, and accepts that
			// this change may not be kept in the saved state.
			fm.beginTransaction().add(R.id.content, notDoneFormFragment).commitAllowingStateLoss();
			mCunrrentFragment = notDoneFormFragment;
		}
	}

	private void initSlidingMenu() {

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onCheckedChaged(int id,boolean checked) {
		// Hiding and then showing or adding share this one transaction, so the switch is applied
		// as a single commit at the end.
		FragmentTransaction transaction = fm.beginTransaction();
		// 隐藏所有的fragment
		hideFragments(transaction);
		switch (id) {
		case R.id.rb_not:
			rb_not.setChecked(true);
			rb_has.setChecked(false);
			rb_not.setTextColor(getResources().getColor(R.color.white));
			rb_has.setTextColor(getResources().getColor(R.color.black));
			// Created on first selection. Later selections reuse the same instance, so its view
			// state survives switching.
			if (null == notDoneFormFragment) {
				notDoneFormFragment = new NotDoneFormFragment();
				notDoneFormFragment.setmPid(mDisID);
				notDoneFormFragment.setIndex(mIndex);
				transaction.add(R.id.content, notDoneFormFragment);
			} else {
				transaction.show(notDoneFormFragment);
			}
			mCunrrentFragment = notDoneFormFragment;
			break;
		case R.id.rb_has:
			rb_not.setChecked(false);
			rb_has.setChecked(true);
			rb_not.setTextColor(getResources().getColor(R.color.black));
			rb_has.setTextColor(getResources().getColor(R.color.white));
			if (null == hasDoneFormFragment) {
				hasDoneFormFragment = new HasDoneFormFragment();
				hasDoneFormFragment.setmPid(mDisID);
				hasDoneFormFragment.setIndex(mIndex);
				transaction.add(R.id.content, hasDoneFormFragment);
			} else {
				transaction.show(hasDoneFormFragment);
			}
			mCunrrentFragment = hasDoneFormFragment;
			break;
		// For any other id, every page has already been hidden and the commit still runs, so the
		// content area is left empty.
		default:
			break;
		}
		// mIndex keeps the index passed in the intent, and later setIndex calls receive it.
		this.checked = checked;
		transaction.commitAllowingStateLoss();
	}

	public void filter(View view) {
	}
	/**
	 * 将所有的Fragment都置为隐藏状态。
	 * 
	 * @param transaction
	 *            用于对Fragment执行操作的事务
	 */
	private void hideFragments(FragmentTransaction transaction) {
		// The null checks are needed because the has-done page does not exist until it is first
		// chosen.
		if (notDoneFormFragment != null) {
			transaction.hide(notDoneFormFragment);
		}
		if (hasDoneFormFragment != null) {
			transaction.hide(hasDoneFormFragment);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putInt("index", mIndex);
		outState.putBoolean("checked", checked);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// The defaults 0 and true match the field initializers.
		mIndex = savedInstanceState.getInt("index", 0);
		checked = savedInstanceState.getBoolean("checked", true);
	};

	@Override
	public void onBackPressed() {
		finish();
	}

}
