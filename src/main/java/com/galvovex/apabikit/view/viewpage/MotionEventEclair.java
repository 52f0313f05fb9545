/*
 * Thin static wrappers that pass their arguments straight to MotionEvent's pointer-index methods.
 * findPointerIndex yields -1 when the id is not in the event.
 */
package com.galvovex.apabikit.view.viewpage;

import android.view.MotionEvent;

class MotionEventEclair {
    
    public static int findPointerIndex(MotionEvent motionEvent, int pointerId) {
        return motionEvent.findPointerIndex(pointerId);
    }

    public static int getPointerId(MotionEvent motionEvent, int pointerIndex) {
        return motionEvent.getPointerId(pointerIndex);
    }

    public static float getX(MotionEvent motionEvent, int pointerIndex) {
        return motionEvent.getX(pointerIndex);
    }

    public static float getY(MotionEvent motionEvent, int pointerIndex) {
        return motionEvent.getY(pointerIndex);
    }
}
