/*
 * Touch-slop source that returns the paging-specific slop through ViewConfigurationHelper.
 */
package com.galvovex.apabikit.view.viewpage;

import android.view.ViewConfiguration;

class ViewConfigurationCompatIcs implements ViewConfigurationImpl {
    public int getTouchSlop(ViewConfiguration configuration) {
        
            return ViewConfigurationHelper.getPagingTouchSlop(configuration);
        
    }
}
