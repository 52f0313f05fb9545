/*
 * A ViewPager whose swipe handling can be switched off. When disabled, both touch hooks return
 * false without calling the parent, so swipes reach child views and never move pages.
 */
package com.welmerex.kcool.extend.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * setPagingEnabled(false) 后不能用手势翻页，只能 setCurrentItem
 */
public class CustomViewPager extends ViewPager {

	/**
	 * Starts as true, so the pager swipes normally until setPagingEnabled(false) is called.
	 */
	private boolean mPagingEnabled = true;

	public CustomViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setPagingEnabled(boolean enabled) {
		mPagingEnabled = enabled;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		return mPagingEnabled && super.onInterceptTouchEvent(event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return mPagingEnabled && super.onTouchEvent(event);
	}
}
