/*
 * Contract for per-platform pointer lookup. A pointer id stays the same across events, while a
 * pointer index is a position within a single event.
 */
package com.galvovex.apabikit.view.viewpage;

import android.view.MotionEvent;

interface MotionEventCompatImpl {
    int findPointerIndex(MotionEvent motionEvent, int pointerId);

    int getPointerId(MotionEvent motionEvent, int pointerIndex);

    float getX(MotionEvent motionEvent, int pointerIndex);

    float getY(MotionEvent motionEvent, int pointerIndex);
}
