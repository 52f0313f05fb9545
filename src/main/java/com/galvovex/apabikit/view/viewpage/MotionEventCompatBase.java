/*
 * Pointer access for platforms without multi-touch. findPointerIndex answers -1 for every id, and
 * the other three calls throw IndexOutOfBoundsException, so check the index before asking for an
 * id or coordinates.
 */
package com.galvovex.apabikit.view.viewpage;

import android.view.MotionEvent;

class MotionEventCompatBase implements MotionEventCompatImpl {
    public int findPointerIndex(MotionEvent motionEvent, int pointerId) {
        return -1;
    }

    public int getPointerId(MotionEvent motionEvent, int pointerIndex) {
        throw new IndexOutOfBoundsException("Pre-Eclair does not support pointers");
    }

    public float getX(MotionEvent motionEvent, int pointerIndex) {
        throw new IndexOutOfBoundsException("Pre-Eclair does not support pointers");
    }

    public float getY(MotionEvent motionEvent, int pointerIndex) {
        throw new IndexOutOfBoundsException("Pre-Eclair does not support pointers");
    }
}
