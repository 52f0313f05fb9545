/*
 * Touch listener for a scrolling view that hides the button and title bar when the finger moves up
 * and shows them when it moves down, and hides a visible comment panel and the soft keyboard on
 * any real movement. It tracks the last raw Y position, which it updates only after a move passes
 * the touch slop. It returns false, so the scrolling view still handles every event.
 */
package com.welmerex.kcool.view;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;

/**
 * 列表的触摸监听：手指上滑时隐藏按钮（和标题栏），下滑时显示；滑动时收起评论框和键盘
 */
public class ShowHideOnScroll implements View.OnTouchListener {

	private Button mButton;
	private LinearLayout mCommentLayout;
	private LinearLayout mTitleLayout;
	private Activity mActivity;
	private float mLastY;

	/**
	 * With this constructor only the button is toggled; the other fields stay null and their steps
	 * are skipped.
	 */
	public ShowHideOnScroll(Button button) {
		mButton = button;
	}

	public ShowHideOnScroll(Button button, LinearLayout commentLayout, LinearLayout titleLayout, Activity activity) {
		mButton = button;
		mCommentLayout = commentLayout;
		mTitleLayout = titleLayout;
		mActivity = activity;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = event.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			float dy = event.getRawY() - mLastY;
			// Moves smaller than the touch slop leave mLastY unchanged, so several small moves add
			// up until together they pass the slop.
			if (Math.abs(dy) < ViewConfiguration.get(v.getContext()).getScaledTouchSlop()) {
				break;
			}
			mLastY = event.getRawY();
			// A negative dy means the finger moved up the screen.
			int visibility = dy < 0 ? View.GONE : View.VISIBLE;
			if (mButton != null) {
				mButton.setVisibility(visibility);
			}
			if (mTitleLayout != null) {
				mTitleLayout.setVisibility(visibility);
			}
			if (mCommentLayout != null && mCommentLayout.getVisibility() == View.VISIBLE) {
				mCommentLayout.setVisibility(View.GONE);
				// The keyboard is hidden only when an Activity was given.
				if (mActivity != null) {
					InputMethodManager imm = (InputMethodManager) mActivity
							.getSystemService(Activity.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(mCommentLayout.getWindowToken(), 0);
				}
			}
			break;
		}
		return false;
	}
}
