/*
 * Shows Android toasts through one shared instance and drops calls that come too soon after the
 * last toast that was shown. Each toast that is shown records its time. It also sets the static
 * gap that the next call must wait: 1000 ms after a short toast, 3000 ms after a long one.
 */
package com.welmerex.kcool.reading.view;

import android.content.Context;
import android.widget.Toast;

import java.util.Calendar;

public class ReaderToast {
    private static ReaderToast mInstance = null;
    
    private static long mTimeThreshold = 3000L;
    private long mLastTime = 0;
    
    private final static long mTimeThresholdForShort = 1000;
    private final static long mTimeThresholdForLong = 3000;
    
    public static ReaderToast getInstance() {
        if (mInstance != null) {
            return mInstance;
        } else {
            mInstance = new ReaderToast();
            return mInstance;
        }
    }
    
    /**
     * Returns false and shows nothing on a null argument or inside the gap. The gap is checked
     * before it is changed, so it belongs to the previous toast. For example, a long toast at t=0
     * blocks any call until t=3000, while a short one blocks only until t=1000.
     */
    public boolean show(Context context, String msg, boolean bLongTime) {
        if (null == context || null == msg || isTooShortFromLastShow()) {
            return false;
        }
        if (bLongTime) {
            mTimeThreshold = mTimeThresholdForLong;
        } else {
            mTimeThreshold = mTimeThresholdForShort;
        }
        setTime();
        Toast.makeText(context, msg, bLongTime ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
        return true;
    }
    
    /**
     * Resolves the string resource, then applies the same checks and throttling as the text
     * overload.
     */
    public boolean show(Context context, int msgId, boolean bLongTime) {
        return show(context, context.getString(msgId), bLongTime);
    }
    
    private boolean isTooShortFromLastShow() {
        Calendar cal = Calendar.getInstance();
        return cal.getTimeInMillis() - mLastTime < mTimeThreshold;
    }
    
    private void setTime() {
        Calendar cal = Calendar.getInstance();
        mLastTime = cal.getTimeInMillis();
    }
}
