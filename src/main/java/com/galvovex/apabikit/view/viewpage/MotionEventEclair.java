package com.galvovex.apabikit.view.viewpage;

import android.view.MotionEvent;

/**
 * Direct calls to the multi-pointer MotionEvent methods. Reached through MotionEventCompatEclair,
 * which is used only when SDK_INT >= 5.
 */
class MotionEventEclair {
    
    public static int findPointerIndex(MotionEvent motionEvent, int i) {
        return motionEvent.findPointerIndex(i);
    }

    public static int getPointerId(MotionEvent motionEvent, int i) {
        return motionEvent.getPointerId(i);
    }

    public static float getX(MotionEvent motionEvent, int i) {
        return motionEvent.getX(i);
    }

    public static float getY(MotionEvent motionEvent, int i) {
        return motionEvent.getY(i);
    }
}
