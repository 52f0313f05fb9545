/*
 * Contract for reading a tracker's horizontal velocity for a given pointer id.
 */
package com.galvovex.apabikit.view.viewpage;

import android.view.VelocityTracker;

interface VelocityTrackerImpl {
    
    public float getXVelocity(VelocityTracker velocityTracker,int pointerId);
}
