/*
 * Zoomable image that also reports single taps. Every touch goes to a GestureDetector first and
 * then to ZoomImageView's own handling. A confirmed single tap calls the listener with the tap
 * position as fractions of the view's width and height.
 */
package com.welmerex.kcool.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * 可缩放的图片，单击时回调 OnPhotoTapListener
 */
public class PhotoView extends ZoomImageView {

	private PhotoViewAttacher.OnPhotoTapListener mOnPhotoTapListener;
	private GestureDetector mTapDetector;

	public PhotoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTapDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				// The size check avoids division by zero. A tap at (270, 480) in a 540x960 view
				// reports (0.5, 0.5).
				if (mOnPhotoTapListener != null && getWidth() > 0 && getHeight() > 0) {
					mOnPhotoTapListener.onPhotoTap(PhotoView.this, e.getX() / getWidth(), e.getY() / getHeight());
				}
				return true;
			}
		});
	}

	public void setOnPhotoTapListener(PhotoViewAttacher.OnPhotoTapListener listener) {
		mOnPhotoTapListener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The detector's result is ignored, so zoom handling still sees every event.
		mTapDetector.onTouchEvent(event);
		return super.onTouchEvent(event);
	}
}
