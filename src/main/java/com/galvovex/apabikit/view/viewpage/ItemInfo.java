/*
 * Record pairing a page view with its pager position and a scrolling flag.
 */
package com.galvovex.apabikit.view.viewpage;

import com.galvovex.apabikit.view.BasePageView;

class ItemInfo {
        
        BasePageView page;
        int position;
        boolean scrolling;
    
   }
