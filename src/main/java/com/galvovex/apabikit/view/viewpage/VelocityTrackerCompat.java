/*
 * Picks, once at class load, how X velocity is read: per pointer on Honeycomb and later, and from
 * the tracker's single X velocity below that. getXVelocity delegates to that choice.
 */
package com.galvovex.apabikit.view.viewpage;

import android.os.Build;
import android.view.VelocityTracker;

public class VelocityTrackerCompat {
    static VelocityTrackerImpl impl;
    
    static {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            impl=new VelocityTrackerCompatHoneycomb();          
        } else {
            impl=new VelocityTrackerCompatBase();
        }
    }
    
    public static float getXVelocity(VelocityTracker velocityTracker,int pointerId){
        return impl.getXVelocity(velocityTracker,pointerId);
    }    
}
