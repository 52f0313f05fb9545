/*
 * Runs the delayed gesture messages that TouchGestureDetector posts and cancels by code: 1 shows
 * the press, 2 fires the long press and 3 confirms a single tap, each by reading or calling back
 * into the detector.
 */
package com.galvovex.apabikit.view;

import android.os.Handler;
import android.os.Message;

/**
 * 继承Handler类，定义手势消息添加和处理
 *
 */
class GestureMessageHandler extends Handler{
    private final TouchGestureDetector gestureDetector;

    /**
     * 构造函数
     * @param gestureDetector
     * 手势检测器
     */
    GestureMessageHandler(TouchGestureDetector gestureDetector) {
        super();
        this.gestureDetector = gestureDetector;
    }

    /**
     * 构造函数
     * @param gestureDetector
     * 手势分析器
     * @param handler
     * 消息处理器
     */
    GestureMessageHandler(TouchGestureDetector gestureDetector, Handler handler) {
        // Bound to the given handler's looper, so the gesture callbacks run on that handler's
        // thread instead of the constructing thread.
        super(handler.getLooper());
        this.gestureDetector = gestureDetector;
    }

    @Override
	public void handleMessage(Message message) {
        switch (message.what) {
        
        case 1:
            gestureDetector.listener.onShowPress(gestureDetector.currentDownEvent);
            break;

        case 2:
        	gestureDetector.dispatchLongPress();
            break;

        case 3:
            // The tap is confirmed only once the finger is up; a press still held when the timeout
            // ends gets no confirmation.
            if (gestureDetector.tapListener != null && !gestureDetector.isDown) 
            	gestureDetector.tapListener.onSingleTapConfirmed(gestureDetector.currentDownEvent);
            break;
        default:
        	throw new RuntimeException("Unknown message " + message); 
        }
    }

}
