package com.galvovex.apabikit.view.viewpage;

import android.view.VelocityTracker;

class VelocityTrackerCompatBase implements VelocityTrackerImpl {
    /**
     * Pointer id i is ignored; this returns the tracker's only X velocity.
     */
    public float getXVelocity(VelocityTracker velocityTracker,int i) {
        return velocityTracker.getXVelocity();
    }
}
