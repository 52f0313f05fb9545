package com.galvovex.apabikit.view.viewpage;

import android.view.VelocityTracker;

class VelocityTrackerCompatBase implements VelocityTrackerImpl {
    /**
     * pointerId is ignored; this returns the tracker's only X velocity.
     */
    public float getXVelocity(VelocityTracker velocityTracker,int pointerId) {
        return velocityTracker.getXVelocity();
    }
}
