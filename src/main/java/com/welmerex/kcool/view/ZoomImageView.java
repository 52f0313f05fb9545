/*
 * ImageView that pinch-zooms between 1x and 4x by scaling the view itself and, once zoomed, can be
 * dragged with one finger by changing its translation. Each touch goes first to a
 * ScaleGestureDetector and then to the drag logic, and while moving is allowed the parent is asked
 * not to intercept. The reset flag is read in onDraw.
 */
package com.welmerex.kcool.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * 可双指缩放的图片，放大后可拖动
 */
public class ZoomImageView extends ImageView {

	/**
	 * 设为 1 后，下次绘制时恢复原始大小和位置
	 */
	public int currentStatus;

	private boolean mCanMove = false;
	private float mScale = 1f;
	private float mLastX;
	private float mLastY;
	private ScaleGestureDetector mScaleDetector;

	public ZoomImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				// The factor multiplies the current scale and is clamped: at 3.5 a factor of 1.5
				// gives 5.25, which is clamped to 4.
				mScale = Math.max(1f, Math.min(4f, mScale * detector.getScaleFactor()));
				setScaleX(mScale);
				setScaleY(mScale);
				// Dragging is allowed only while the image is zoomed above 1x.
				mCanMove = mScale > 1f;
				return true;
			}
		});
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		mScaleDetector.onTouchEvent(event);
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mLastX = event.getRawX();
			mLastY = event.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			// Two-finger moves belong to the pinch, so only single-pointer moves drag; the last
			// position is still updated, so a drag after a pinch starts without a jump.
			if (mCanMove && event.getPointerCount() == 1) {
				setTranslationX(getTranslationX() + event.getRawX() - mLastX);
				setTranslationY(getTranslationY() + event.getRawY() - mLastY);
			}
			mLastX = event.getRawX();
			mLastY = event.getRawY();
			break;
		}
		// 放大拖动时不让外层 ViewPager 翻页
		if (getParent() != null) {
			// Passing false when not movable lets the parent intercept again.
			getParent().requestDisallowInterceptTouchEvent(mCanMove);
		}
		super.onTouchEvent(event);
		// The event is always consumed, so later events of the gesture, including a second finger,
		// arrive here.
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The reset takes effect only when the view next redraws, and currentStatus goes back to 0
		// after one reset.
		if (currentStatus == 1) {
			currentStatus = 0;
			mScale = 1f;
			mCanMove = false;
			setScaleX(1f);
			setScaleY(1f);
			setTranslationX(0);
			setTranslationY(0);
		}
		super.onDraw(canvas);
	}

	/**
	 * This can enable dragging even at 1x; the next pinch step overwrites it.
	 */
	public void setCanMove(boolean canMove) {
		mCanMove = canMove;
	}

	/**
	 * 释放显示的图片
	 */
	public void recycle() {
		Drawable drawable = getDrawable();
		// The drawable is detached first, so the view does not draw a recycled bitmap.
		setImageDrawable(null);
		if (drawable instanceof BitmapDrawable) {
			Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
			if (bitmap != null && !bitmap.isRecycled()) {
				bitmap.recycle();
			}
		}
	}
}
