/*
 * Touch-slop source that returns the configuration's general scaled touch slop.
 */
package com.galvovex.apabikit.view.viewpage;

import android.view.ViewConfiguration;

class ViewConfigurationCompatBase implements ViewConfigurationImpl {
    public int getTouchSlop(ViewConfiguration configuration) {
       
            return configuration.getScaledTouchSlop();
       
    }
}
