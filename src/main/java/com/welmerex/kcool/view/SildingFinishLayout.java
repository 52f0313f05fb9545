/*
 * Layout that lets the user drag its content to the right and calls the listener when the drag is
 * released past a third of its width. onInterceptTouchEvent records the down point and takes over
 * the gesture once a rightward move passes the touch slop and outweighs vertical movement.
 * onTouchEvent then follows the finger with scrollTo and snaps back on release or cancel.
 */
package com.welmerex.kcool.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.RelativeLayout;

/**
 * 向右滑动超过宽度三分之一后松开时回调 onSildingFinish（通常关闭页面）
 */
public class SildingFinishLayout extends RelativeLayout {

	private OnSildingFinishListener mListener;
	private float mDownX;
	private float mDownY;

	public SildingFinishLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getRawX();
			mDownY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			float dx = ev.getRawX() - mDownX;
			// Only rightward drags that are more horizontal than vertical are taken, so vertical
			// scrolling in children keeps working.
			return dx > ViewConfiguration.get(getContext()).getScaledTouchSlop()
					&& dx > Math.abs(ev.getRawY() - mDownY);
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// dx is measured from the down point stored by whichever handler received ACTION_DOWN.
		float dx = event.getRawX() - mDownX;
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = event.getRawX();
			mDownY = event.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			// A negative scroll shifts the content right; leftward drags clamp to 0, so the
			// content never moves left.
			scrollTo(-(int) Math.max(0, dx), 0);
			break;
		case MotionEvent.ACTION_UP:
			scrollTo(0, 0);
			// getWidth() / 3 is integer division: for a width of 1080 the drag must pass 360 px.
			if (dx > getWidth() / 3 && mListener != null) {
				mListener.onSildingFinish();
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			scrollTo(0, 0);
			break;
		}
		return true;
	}

	public void setOnSildingFinishListener(OnSildingFinishListener listener) {
		mListener = listener;
	}

	public interface OnSildingFinishListener {
		public void onSildingFinish();
	}
}
