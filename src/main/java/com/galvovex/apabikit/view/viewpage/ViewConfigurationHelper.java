/*
 * Static wrapper that returns the configuration's scaled paging touch slop.
 */
package com.galvovex.apabikit.view.viewpage;

import android.view.ViewConfiguration;

class ViewConfigurationHelper {
    
    public static int getPagingTouchSlop(ViewConfiguration configuration) {
        
            return configuration.getScaledPagingTouchSlop();
        
    }
}
