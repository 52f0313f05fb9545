/*
 * Adds pull gestures to PLA_AbsListView: on release it compares the finger's travel with the down
 * point and calls the header listener after a downward pull at the top, or the footer listener
 * after an upward pull at the bottom. One shared flag blocks both gestures from the first callback
 * until onRefreshComplete.
 */
package com.welmerex.kcool.view.waterfall;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 多列列表：在顶部下拉松开调用头部监听，在底部上拉松开调用尾部监听
 */
public class MultiColumnRefreshListView extends PLA_AbsListView {

	private OnHeaderRefreshListener mOnHeaderRefreshListener;
	private OnFooterRefreshListener mOnFooterRefreshListener;
	private boolean mRefreshing = false;
	private float mDownY;

	public MultiColumnRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			mDownY = ev.getY();
		} else if (ev.getAction() == MotionEvent.ACTION_UP && !mRefreshing) {
			// The threshold is 60 dp, so on a density 2.0 screen the finger must travel more than
			// 120 px.
			float dy = ev.getY() - mDownY;
			float pull = 60 * getResources().getDisplayMetrics().density;
			// The header is checked first; a missing listener means the matching pull does
			// nothing.
			if (dy > pull && !canScrollVertically(-1) && mOnHeaderRefreshListener != null) {
				mRefreshing = true;
				mOnHeaderRefreshListener.OnHeaderRefresh();
			} else if (dy < -pull && !canScrollVertically(1) && mOnFooterRefreshListener != null) {
				mRefreshing = true;
				mOnFooterRefreshListener.OnFooterRefresh();
			}
		}
		// Events always go on to the list, so a pull still scrolls.
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * This must be called after either callback; until then no further pulls are reported.
	 */
	public void onRefreshComplete() {
		mRefreshing = false;
	}

	public void setOnHeaderRefreshListener(OnHeaderRefreshListener listener) {
		mOnHeaderRefreshListener = listener;
	}

	public void setOnFooterRefreshListener(OnFooterRefreshListener listener) {
		mOnFooterRefreshListener = listener;
	}

	public interface OnHeaderRefreshListener {
		public void OnHeaderRefresh();
	}

	public interface OnFooterRefreshListener {
		public void OnFooterRefresh();
	}
}
