/*
 * Fling listener for the login screen that opens MyLoginSettingActivity on a long, mostly
 * horizontal swipe.
 */
package com.welmerex.kcool.activity;

import android.content.Intent;
import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * 登录页的手势：横向滑动打开服务器设置页面
 */
public class MyLoginGestureDetector extends GestureDetector.SimpleOnGestureListener {

	private static final int MIN_DISTANCE = 100;

	private MyLogInActivity mActivity;

	public MyLoginGestureDetector(MyLogInActivity activity) {
		mActivity = activity;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		// The start event can be null, in which case the fling is ignored.
		if (e1 == null || e2 == null) {
			return false;
		}
		float dx = Math.abs(e2.getX() - e1.getX());
		// Example: dx 150 with dy 40 opens settings; dx 150 with dy 200, or dx 80, does not.
		if (dx > MIN_DISTANCE && dx > Math.abs(e2.getY() - e1.getY())) {
			mActivity.startActivity(new Intent(mActivity, MyLoginSettingActivity.class));
			return true;
		}
		return false;
	}
}
