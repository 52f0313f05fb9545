/*
 * Multi-touch pointer access, which MotionEventCompat2 selects on Eclair and later. Each method
 * forwards its arguments unchanged to the matching static method in MotionEventEclair, which calls
 * the MotionEvent pointer-index methods directly.
 */
package com.galvovex.apabikit.view.viewpage;

import android.view.MotionEvent;

class MotionEventCompatEclair implements MotionEventCompatImpl {
        
    public int findPointerIndex(MotionEvent motionEvent, int pointerId) {
        return MotionEventEclair.findPointerIndex(motionEvent, pointerId);
    }

    public int getPointerId(MotionEvent motionEvent, int pointerIndex) {
        return MotionEventEclair.getPointerId(motionEvent, pointerIndex);
    }

    public float getX(MotionEvent motionEvent, int pointerIndex) {
        return MotionEventEclair.getX(motionEvent, pointerIndex);
    }

    public float getY(MotionEvent motionEvent, int pointerIndex) {
        return MotionEventEclair.getY(motionEvent, pointerIndex);
    }
}
