/*
 * Reports every scroll change to a listener and, on the same change, reports whether the view has
 * reached the end of its first child.
 */
package com.welmerex.kcool.extend.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * 滚动时回调 onScrollBar，滚到底部时回调 scrollBottom
 */
public class ScrollBottomScrollView extends ScrollView {

	private ScrollBottomListener mListener;

	public ScrollBottomScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setScrollBottomListener(ScrollBottomListener listener) {
		mListener = listener;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (mListener == null) {
			return;
		}
		mListener.onScrollBar();
		// The bottom is reached when scroll offset plus visible height reaches the child's height,
		// e.g. child 2000, view 800 and t 1200. It fires again on each further change while at the
		// bottom.
		if (getChildCount() > 0 && t + getHeight() >= getChildAt(0).getMeasuredHeight()) {
			mListener.scrollBottom();
		}
	}

	public interface ScrollBottomListener {
		public void scrollBottom();

		public void onScrollBar();
	}
}
