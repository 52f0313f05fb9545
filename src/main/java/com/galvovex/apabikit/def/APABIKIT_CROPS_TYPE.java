/*
 * Cropping modes stored in ApabiKitCropsInfo.eCropsType: none, automatic or custom.
 */
package com.galvovex.apabikit.def;

public enum APABIKIT_CROPS_TYPE {
    APABIKIT_CROPS_TYPE_NONE,
    APABIKIT_CROPS_TYPE_AUTO,
    APABIKIT_CROPS_TYPE_CUSTOM;
}
