package com.galvovex.apabikit.view.viewpage;

import android.view.VelocityTracker;

class VelocityTrackerHelper {
    /**
     * Holds the only call to getXVelocity(int); i is a pointer id.
     */
    public static float getXVelocity(VelocityTracker velocityTracker,int i) {
        return velocityTracker.getXVelocity(i);
    }
}
