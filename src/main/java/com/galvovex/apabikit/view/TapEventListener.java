/*
 * Receives tap callbacks from TouchGestureDetector once a single tap is confirmed or a second tap
 * lands within double-tap time and distance.
 */
package com.galvovex.apabikit.view;

import android.view.MotionEvent;

/**
 * 手势监听回调接口
 *
 */
public interface TapEventListener {
	public abstract boolean onSingleTapConfirmed(MotionEvent motionevent);

    public abstract boolean onDoubleTap(MotionEvent motionevent);

    public abstract boolean onDoubleTapEvent(MotionEvent motionevent);
    
}
