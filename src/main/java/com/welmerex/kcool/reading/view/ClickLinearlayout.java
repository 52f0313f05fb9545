/*
 * Touch container for the reading page that watches every touch it dispatches and classifies it,
 * then passes the event on unchanged to normal dispatch. A central band is computed once from the
 * display size at construction. A down inside the band calls canNotTurn and a down outside it
 * calls canTurn. An up that moved under 10 px on each axis and ends inside the band calls
 * OnSingleClick, and any other up calls canTurn. Each down also schedules longPress after the
 * system long-press timeout, and the following up cancels it.
 */
package com.welmerex.kcool.reading.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.LinearLayout;

/**
 * 点触事件容器，最下层，分发点触事件
 */
public class ClickLinearlayout extends LinearLayout {
	private Context context;
	private OnSingleClick onSingleClick;
	int width;
	int height;
	/**
	 * Band bounds in pixels, exclusive on every side and set only by getCenter.
	 */
	int minX;
	int MaxX;
	int minY;
	int MaxY;
	float firstDownX;
	float firstDownY;
	float lastDownX;
	float lastDownY;
	private Runnable mLongPressRunnable;

	public OnSingleClick getOnSingleClick() {
		return onSingleClick;
	}

	 public void setOnSingleClick(OnSingleClick onSingleClick) {
	 this.onSingleClick = onSingleClick;
	 }

	@SuppressLint("NewApi")
public ClickLinearlayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		getCenter();
		mLongPressRunnable = new Runnable() {
			public void run() {
				Log.i("lyz", "mLongPressRunnable excuted");
				if (onSingleClick != null) {
					onSingleClick.longPress();
				}
			}
		};

	}

	/**
	 * Returns whatever super returns, so child views still receive every event and may consume it.
	 */
	public boolean dispatchTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			postDelayed(mLongPressRunnable, ViewConfiguration
					.getLongPressTimeout());
			firstDownX = event.getX();
			firstDownY = event.getY();
			Log.d("lyz","******1111111*firstDownX*："+firstDownX
					+",firstDownY:"+firstDownY+
					"event.getrawX"+event.getRawX()+
					",event.getrawY:"+event.getRawY()+
					"event.getSize()："+event.getSize());
			if(firstDownX > minX && firstDownY > minY
					&& firstDownX < MaxX && firstDownY < MaxY) {
				if(onSingleClick != null) {
					onSingleClick.canNotTurn();
				}
			}else {
				if(onSingleClick != null) {
					onSingleClick.canTurn();
				}
			}
			break;
		case MotionEvent.ACTION_UP:
			lastDownX = event.getX();
			lastDownY = event.getY();
			float dx = Math.abs(lastDownX - firstDownX);
			float dy = Math.abs(lastDownY - firstDownY);
			// Example: a down at (500, 300) and an up at (506, 304) give dx 6 and dy 4, both under
			// 10, so this is a single click if the up point lies inside the band.
			if (dx < 10.0f && dy < 10.0f && lastDownX > minX
					&& lastDownY > minY && lastDownX < MaxX && lastDownY < MaxY) {
				if (onSingleClick != null) {
					onSingleClick.OnSingleClick();
				}
			} else {
				if(onSingleClick != null) {
					onSingleClick.canTurn();
				}
			}
			// Cancelled only on ACTION_UP; if the timeout has already fired, longPress has run and
			// the up is still handled as above.
			removeCallbacks(mLongPressRunnable);
			break;
		default:
			break;
		}
		return super.dispatchTouchEvent(event);
	}

	private void getCenter() {
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics dm = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(dm);
		width = dm.widthPixels;
		height = dm.heightPixels;
		int centerX = width / 2;
		int centerY = height / 2;
		// Example: a 1080-px-wide display gives centerX 540, minX 270 and MaxX 810, so the band is
		// the middle half of the width over the full height; x values of exactly 270 or 810 fall
		// outside because the checks are strict.
		minX = centerX - (width / 4);
		minY = 0;
		MaxX = centerX + (width / 4);
		MaxY = height;
	}

	 public interface OnSingleClick {
	 void OnSingleClick();
	 void longPress();
	 void canTurn();
	 void canNotTurn();
	 }
}
