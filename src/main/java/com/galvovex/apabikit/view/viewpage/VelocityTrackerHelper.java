package com.galvovex.apabikit.view.viewpage;

import android.view.VelocityTracker;

class VelocityTrackerHelper {
    /**
     * Holds the only call to getXVelocity(int).
     */
    public static float getXVelocity(VelocityTracker velocityTracker,int pointerId) {
        return velocityTracker.getXVelocity(pointerId);
    }
}
