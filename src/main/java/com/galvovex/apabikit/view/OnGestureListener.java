/*
 * Receives the gestures TouchGestureDetector picks out of raw touch events: down, show press,
 * single tap up, scroll, fling and long press, with the original down event passed back for scroll
 * and fling.
 */
package com.galvovex.apabikit.view;

import android.view.MotionEvent;

/**
 * 自定义手势检测回调接口
 *
 */
public interface OnGestureListener{
    public abstract boolean onScroll(MotionEvent downEvent, MotionEvent currentEvent, float distanceX, float distanceY);

    public abstract boolean onFling(MotionEvent downEvent, MotionEvent upEvent, float velocityX, float velocityY);
    
    public abstract boolean onDown(MotionEvent motionevent);

    public abstract void onShowPress(MotionEvent motionevent);

    public abstract boolean onSingleTapUp(MotionEvent motionevent);

    public abstract void onLongPress(MotionEvent motionevent);
}
