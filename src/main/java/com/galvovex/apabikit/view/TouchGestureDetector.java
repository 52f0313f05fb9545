/*
 * Sorts the raw MotionEvent stream into taps, double taps, scrolls, flings, show press and long
 * press, reporting them to an OnGestureListener and, when present, a TapEventListener. Time-based
 * events are posted as delayed messages to a GestureMessageHandler (1 show press, 2 long press, 3
 * single-tap confirm), which reads this object's package-visible fields or calls
 * dispatchLongPress; later events cancel these messages by code. Down, move, up and cancel must
 * arrive in order to keep the pending, double-tap and long-press flags consistent.
 */
package com.galvovex.apabikit.view;

import android.content.Context;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;

import com.galvovex.apabikit.domain.settings.SettingsInfo;

/**
 * 手势检测器
 *
 */
public class TouchGestureDetector {
    /**
     * Timeouts in milliseconds: show press fires tapTimeout after down, long press tapTimeout +
     * longPressTimeout after down, and a single tap is confirmed doubleTapTimeout after the first
     * down.
     */
    private static final int longPressTimeout = ViewConfiguration.getLongPressTimeout();
    private static final int tapTimeout = ViewConfiguration.getTapTimeout();
    private static final int doubleTapTimeout = ViewConfiguration.getDoubleTapTimeout();
    private int minFlingVelocity;
    private int maxFlingVelocity;
    /**
     * Squared distances, compared with squared pixel offsets so no square root is needed.
     */
    private int doubleTapSlopSquare;
    private int touchSlopSquare;
    private VelocityTracker velocityTracker;
    private final Handler handler;
    final OnGestureListener listener;
    private float lastX;
    private float lastY;
    private boolean isLongPressed;
    private boolean isLongPressEnabled;
    TapEventListener tapListener;
    private boolean isInDoubleTap;
    private android.view.MotionEvent previousUpEvent;
    /**
     * True from down until movement passes the touch slop; while true, lifting the finger counts
     * as a single tap.
     */
    private boolean isPending;
    private boolean isDoubleTapCandidate;
    /**
     * Squared distance, i.e. 20 px, beyond which the press can no longer start a double tap.
     */
    private int pressMoveThreshold = 400;
    MotionEvent currentDownEvent;
    /**
     * True while a finger is down; blocks the single-tap confirmation for a press still held.
     */
    boolean isDown;
	
    /**
     * 构造函数
     * @param context
     * 上下文
     * @param listener
     * 手势触屏回调接口
     * @param handler
     * 事件处理器
     */
	public TouchGestureDetector(Context context, OnGestureListener listener, Handler handler) {
		if (handler != null)
            this.handler = new GestureMessageHandler(this, handler);
        else
            this.handler = new GestureMessageHandler(this);
		this.listener = listener;
		// A listener that also implements TapEventListener, such as ReaderTouchHandler, receives
		// tap callbacks too.
		if (listener instanceof TapEventListener)
			setTapListener((TapEventListener)listener);
		init(context);
	}
	
	final void dispatchLongPress(){
		// Removing the pending confirmation and setting isLongPressed keeps the lift of this press
		// from being reported as a tap or fling.
		handler.removeMessages(3);
		isLongPressed = true;
		listener.onLongPress(currentDownEvent);
	}
	
	/**
	 * 初始化相关变量
	 * @param context
	 */
	private void init(Context context){
		if (listener == null) {
            throw new NullPointerException("OnGestureListener must not be null");
        }
        isLongPressEnabled = true;
        int touchSlop, doubleTapSlop;
        if (context == null) {
        	touchSlop = ViewConfiguration.getTouchSlop();
            doubleTapSlop = 100;
            minFlingVelocity = ViewConfiguration.getMinimumFlingVelocity();
            maxFlingVelocity = ViewConfiguration.getMaximumFlingVelocity();
        } else {
        	ViewConfiguration configuration = ViewConfiguration.get(context);
        	touchSlop = configuration.getScaledTouchSlop();
            doubleTapSlop = configuration.getScaledDoubleTapSlop();
            minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
            maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
        }
        touchSlopSquare = touchSlop * touchSlop;
        doubleTapSlopSquare = doubleTapSlop * doubleTapSlop;
	}
	
	/**
	 * 判断是否双击事件
	 * @param firstDown
	 * @param firstUp
	 * @param secondDown
	 * @return
	 */
	private boolean isConsideredDoubleTap(MotionEvent firstDown, MotionEvent firstUp, MotionEvent secondDown){
        boolean flag = false;
        // Both the time since the first up and the distance between the two downs must be within
        // limits; offsets of 30 and 40 px give 2500, inside the 10000 of a 100 px slop.
        if (isDoubleTapCandidate && secondDown.getEventTime() - firstUp.getEventTime() <= doubleTapTimeout){
        	int dx = (int)firstDown.getX() - (int)secondDown.getX();
        	int dy = (int)firstDown.getY() - (int)secondDown.getY();
        	if (dx * dx + dy * dy < doubleTapSlopSquare)
        		flag = true;
        }
        return flag;
    }
	
	/**
	 * 为当前手势分析器设置Tap监听事件
	 * @param listener
	 * Tap监听事件
	 */
	public void setTapListener(TapEventListener listener) {
		tapListener = listener;
	}
	
    public boolean onTouchEvent(MotionEvent motionevent){
        boolean result = false;
        int action = motionevent.getAction();
        float currentY = motionevent.getY(), currentX = motionevent.getX();
        if (velocityTracker == null)
            velocityTracker = VelocityTracker.obtain();
        velocityTracker.addMovement(motionevent);
        switch (action) {
        case MotionEvent.ACTION_DOWN:
            if (tapListener != null) {
                boolean hasMessages = handler.hasMessages(3);
                if (hasMessages)
                    handler.removeMessages(3);
                // A queued confirmation (message 3) means the last tap ended within
                // doubleTapTimeout, so only then can this down be a second tap; otherwise a new
                // confirmation is scheduled.
                if (currentDownEvent != null && previousUpEvent != null && hasMessages && isConsideredDoubleTap(currentDownEvent, previousUpEvent, motionevent)) {
                    isInDoubleTap = true;
                    result |= tapListener.onDoubleTap(currentDownEvent);
                    result |= tapListener.onDoubleTapEvent(motionevent);
                } else{
                	// This is a first tap
                    handler.sendEmptyMessageDelayed(3, doubleTapTimeout);
                }
            }
            lastX = currentX;
            lastY = currentY;
            currentDownEvent = MotionEvent.obtain(motionevent);
            isPending = true;
            isDoubleTapCandidate = true;
            isDown = true;
            isLongPressed = false;
            if(isLongPressEnabled){
            	handler.removeMessages(2);
            	handler.sendEmptyMessageAtTime(2, currentDownEvent.getDownTime() + tapTimeout + longPressTimeout);
            }
            handler.sendEmptyMessageAtTime(1, currentDownEvent.getDownTime() + tapTimeout);
            result |= listener.onDown(motionevent);
            break;

        case MotionEvent.ACTION_MOVE:
            // Previous minus current, so positive when the finger moves left or up.
            float dx = lastX - currentX;
            float dy = lastY - currentY;
            if (isInDoubleTap)
                result |= tapListener.onDoubleTapEvent(motionevent);
            else if (isPending){
                int moveX = (int)(currentX - currentDownEvent.getX());
                int moveY = (int)(currentY - currentDownEvent.getY());
                int distanceSquare = moveX * moveX + moveY * moveY;
                // The first move past the touch slop starts scrolling and cancels all three
                // messages; with an 8 px slop (square 64), an offset of 6,6 (72) starts it.
                if (distanceSquare > touchSlopSquare){
                    result = listener.onScroll(currentDownEvent, motionevent, dx, dy);
                    lastX = currentX;
                    lastY = currentY;
                    isPending = false;
                    handler.removeMessages(3);
                    handler.removeMessages(1);
                    handler.removeMessages(2);
                }
                if (distanceSquare > pressMoveThreshold)
                    isDoubleTapCandidate = false;
            } else if (Math.abs(dx) >= 1.0F || Math.abs(dy) >= 1.0F){
                result = listener.onScroll(currentDownEvent, motionevent, dx, dy);
                lastX = currentX;
                lastY = currentY;
            }
            break;

        case MotionEvent.ACTION_UP:
                ReaderTouchHandler.isTouchStarted = false;
                ReaderTouchHandler.isBrightnessAdjusting = false;
                ReaderTouchHandler.isVerticalSliding = false;
                isDown = false;
                MotionEvent upEvent = MotionEvent.obtain(motionevent);
            // Order decides the outcome: a double tap keeps forwarding events, a long press
            // suppresses the tap, an unmoved press is a single tap up, and otherwise a fling is
            // reported only when the page animation setting is 1 and either speed exceeds the
            // minimum.
            if (isInDoubleTap)
                result |= tapListener.onDoubleTapEvent(motionevent);
            else if (isLongPressed){
                handler.removeMessages(3);
                isLongPressed = false;
            } else if(isPending)
                result = listener.onSingleTapUp(motionevent);
            else if(SettingsInfo.getInstance().getCommonSettings().getPageAnimation() == 1){
                    final VelocityTracker velocityTracker1 = velocityTracker;
                    // Velocities are in pixels per second, capped at maxFlingVelocity.
                    velocityTracker1.computeCurrentVelocity(1000, maxFlingVelocity);
                    final float velocityY = velocityTracker1.getYVelocity();
                    final float velocityX = velocityTracker1.getXVelocity();
                    if (Math.abs(velocityY) > minFlingVelocity || Math.abs(velocityX) > minFlingVelocity)
                        result = listener.onFling(currentDownEvent, upEvent, velocityX, velocityY);
            }
            previousUpEvent = MotionEvent.obtain(motionevent);
            velocityTracker.recycle();
            velocityTracker = null;
            isInDoubleTap = false;
            // Message 3 stays queued so the tap is confirmed after the double-tap timeout unless
            // another down removes it.
            handler.removeMessages(1);
            handler.removeMessages(2);
            break;
        case MotionEvent.ACTION_CANCEL:
            // Cancel drops all three pending messages, so no show press, long press or tap
            // confirmation follows.
            handler.removeMessages(1);
            handler.removeMessages(2);
            handler.removeMessages(3);
            velocityTracker.recycle();
            velocityTracker = null;
            isInDoubleTap = false;
            isDown = false;
            if(isLongPressed)
                isLongPressed = false;
            break;
        }

        return result;
    }

}
