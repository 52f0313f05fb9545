/*
 * Chooses a pointer-access implementation once, by platform level, and routes findPointerIndex,
 * getPointerId, getX and getY through it. Below Eclair those calls return -1 or throw
 * IndexOutOfBoundsException. getActionIndex bypasses the chosen implementation and reads the
 * action bits directly.
 */
package com.galvovex.apabikit.view.viewpage;

import android.os.Build;
import android.view.MotionEvent;

public class MotionEventCompat2 {

    static MotionEventCompatImpl impl;
    
    static {
        
        // This static initializer runs once, when the class is first loaded, so impl stays fixed
        // for the life of the process.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR) {
            impl=new MotionEventCompatEclair();
        } else {
            impl=new MotionEventCompatBase();
        }
    }
    
    public static int getActionIndex(MotionEvent motionEvent){
        // pointer index is packed into bits 8-15 of the action
        return (motionEvent.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK)
                >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
    }
    
    public static int findPointerIndex(MotionEvent motionEvent,int pointerId){
      return impl.findPointerIndex(motionEvent,pointerId);  
    }
    public static int getPointerId(MotionEvent motionEvent,int pointerIndex){
      return impl.getPointerId(motionEvent,pointerIndex);  
    }
    public static float getX(MotionEvent motionEvent,int pointerIndex){
        return impl.getX(motionEvent,pointerIndex);
    }
    public static float getY(MotionEvent motionEvent,int pointerIndex){
      return impl.getY(motionEvent,pointerIndex);  
    }
}
