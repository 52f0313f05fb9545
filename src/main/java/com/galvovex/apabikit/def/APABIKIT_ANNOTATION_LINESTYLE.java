/*
 * Four line styles for annotation outlines, held in ApabiKitAnnObjectStyle.lineStyle.
 */
package com.galvovex.apabikit.def;

public enum APABIKIT_ANNOTATION_LINESTYLE {
    APABIKIT_ANNOTATION_LINESTYLE_SOLID,
    APABIKIT_ANNOTATION_LINESTYLE_DASH,
    APABIKIT_ANNOTATION_LINESTYLE_DOT,
    APABIKIT_ANNOTATION_LINESTYLE_DOTDASH;
}
