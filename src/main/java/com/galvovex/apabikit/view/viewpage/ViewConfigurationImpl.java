/*
 * Contract for choosing which touch-slop value a configuration yields.
 */
package com.galvovex.apabikit.view.viewpage;

import android.view.ViewConfiguration;

interface ViewConfigurationImpl {
    
    int getTouchSlop(ViewConfiguration configuration);
}
