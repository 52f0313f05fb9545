package com.galvovex.apabikit.view.viewpage;

import android.view.MotionEvent;

/**
 * Selected when SDK_INT is at least 5. The multi-pointer MotionEvent calls live only in
 * MotionEventEclair; this class forwards to it.
 */
class MotionEventCompatEclair implements MotionEventCompatImpl {
        
    public int findPointerIndex(MotionEvent motionEvent, int i) {
        return MotionEventEclair.findPointerIndex(motionEvent, i);
    }

    public int getPointerId(MotionEvent motionEvent, int i) {
        return MotionEventEclair.getPointerId(motionEvent, i);
    }

    public float getX(MotionEvent motionEvent, int i) {
        return MotionEventEclair.getX(motionEvent, i);
    }

    public float getY(MotionEvent motionEvent, int i) {
        return MotionEventEclair.getY(motionEvent, i);
    }
}
