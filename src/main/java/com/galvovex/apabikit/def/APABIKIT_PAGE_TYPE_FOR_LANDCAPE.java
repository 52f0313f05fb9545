/*
 * Two landscape page-fitting choices: fit the width or fit the page.
 */
package com.galvovex.apabikit.def;

public enum APABIKIT_PAGE_TYPE_FOR_LANDCAPE {
    APABIKIT_PAGE_FIT_WIDTH,
    APABIKIT_PAGE_FIT_PAGE;
}
