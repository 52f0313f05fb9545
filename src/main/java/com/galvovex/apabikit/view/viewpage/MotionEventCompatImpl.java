package com.galvovex.apabikit.view.viewpage;

import android.view.MotionEvent;

/**
 * Per-platform strategy, chosen once in the static initializer of MotionEventCompat2.
 */
interface MotionEventCompatImpl {
    int findPointerIndex(MotionEvent motionEvent, int i);

    int getPointerId(MotionEvent motionEvent, int i);

    float getX(MotionEvent motionEvent, int i);

    float getY(MotionEvent motionEvent, int i);
}
