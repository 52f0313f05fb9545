/*
 * Pager that calls CustomViewPager's setPagingEnabled(false) as it is built, so the page can turn
 * swipe paging off from the layout.
 */
package com.welmerex.kcool.view;

import android.content.Context;
import android.util.AttributeSet;

import com.welmerex.kcool.extend.view.CustomViewPager;

/**
 * 不能滑动翻页的 ViewPager
 */
public class NoScrollViewPager extends CustomViewPager {

	public NoScrollViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		setPagingEnabled(false);
	}
}
