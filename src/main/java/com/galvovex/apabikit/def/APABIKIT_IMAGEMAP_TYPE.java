/*
 * Background image mapping stored in ApabiKitViewBackground.imageMapType: tile or tensile.
 */
package com.galvovex.apabikit.def;

public enum APABIKIT_IMAGEMAP_TYPE {
    APABIKIT_IMAGEMAP_TYPE_TILE,
    APABIKIT_IMAGEMAP_TYPE_TENSILE;
}
