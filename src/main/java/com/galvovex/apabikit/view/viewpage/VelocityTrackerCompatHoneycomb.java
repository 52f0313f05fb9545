/*
 * Per-pointer X velocity, read through VelocityTrackerHelper, which calls getXVelocity(pointerId)
 * on the tracker.
 */
package com.galvovex.apabikit.view.viewpage;

import android.view.VelocityTracker;

class VelocityTrackerCompatHoneycomb implements VelocityTrackerImpl {
    public float getXVelocity(VelocityTracker velocityTracker,int pointerId) { 
        return VelocityTrackerHelper.getXVelocity(velocityTracker,pointerId);
    }
}
