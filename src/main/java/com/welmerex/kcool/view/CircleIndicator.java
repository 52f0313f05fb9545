/*
 * Row of round dots that tracks a ViewPager's current page. setViewPager builds one dot per
 * adapter page and hooks the internal listener into the pager. From then on every page selection
 * repaints the dots, with white for the current page and gray for the rest.
 */
package com.welmerex.kcool.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

/**
 * ViewPager 的圆点指示器，当前页的圆点为白色
 */
public class CircleIndicator extends LinearLayout {

	/**
	 * Public so a page that needs its own pager listener can call it from there. The pager keeps
	 * only one listener set this way.
	 */
	public ViewPager.OnPageChangeListener mInternalPageChangeListener = new ViewPager.OnPageChangeListener() {
		@Override
		public void onPageSelected(int position) {
			select(position);
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}
	};

	public CircleIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		setGravity(Gravity.CENTER);
	}

	public void setViewPager(ViewPager viewPager) {
		removeAllViews();
		// 8 dp dots with 4 dp margins on each side, e.g. 16 px dots 8 px apart at density 2.
		int size = (int) (8 * getResources().getDisplayMetrics().density);
		// A pager without an adapter gets no dots.
		int count = viewPager.getAdapter() == null ? 0 : viewPager.getAdapter().getCount();
		for (int i = 0; i < count; i++) {
			LayoutParams params = new LayoutParams(size, size);
			params.setMargins(size / 2, 0, size / 2, 0);
			addView(new View(getContext()), params);
		}
		// Replaces any listener set earlier on the pager through this method.
		viewPager.setOnPageChangeListener(mInternalPageChangeListener);
		// Colours the dots once for the page already showing, since no selection event fires for
		// it.
		select(viewPager.getCurrentItem());
	}

	private void select(int position) {
		for (int i = 0; i < getChildCount(); i++) {
			// Each dot gets a fresh drawable, so one dot's colour never changes another's.
			GradientDrawable dot = new GradientDrawable();
			dot.setShape(GradientDrawable.OVAL);
			dot.setColor(i == position ? Color.WHITE : Color.GRAY);
			getChildAt(i).setBackgroundDrawable(dot);
		}
	}
}
