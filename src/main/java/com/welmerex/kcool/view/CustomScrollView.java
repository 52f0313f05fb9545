/*
 * ScrollView that reports every scroll change to one listener, along with the old and new offsets.
 * scroll animates through smoothScrollTo, so the listener sees the intermediate positions as well.
 */
package com.welmerex.kcool.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * 可监听滚动位置的 ScrollView
 */
public class CustomScrollView extends ScrollView {

	private ScrollViewListener mScrollViewListener;

	public CustomScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setScrollViewListener(ScrollViewListener listener) {
		mScrollViewListener = listener;
	}

	/**
	 * 平滑滚动到 (x, y)
	 */
	public void scroll(int x, int y) {
		smoothScrollTo(x, y);
	}

	@Override
	protected void onScrollChanged(int x, int y, int oldx, int oldy) {
		// Super runs first, so the new position is in place before the listener is told.
		super.onScrollChanged(x, y, oldx, oldy);
		if (mScrollViewListener != null) {
			mScrollViewListener.onScrollChanged(this, x, y, oldx, oldy);
		}
	}

	public interface ScrollViewListener {
		public void onScrollChanged(ScrollView scrollView, int x, int y, int oldx, int oldy);
	}
}
