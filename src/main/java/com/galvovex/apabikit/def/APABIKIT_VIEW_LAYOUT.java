/*
 * Two single-page view layouts: fit the window or fit the width.
 */
package com.galvovex.apabikit.def;

public enum APABIKIT_VIEW_LAYOUT {
    APABIKIT_VIEW_LAYOUT_SINGLE_FITWINDOW,
    APABIKIT_VIEW_LAYOUT_SINGLE_FITWIDTH;
}
