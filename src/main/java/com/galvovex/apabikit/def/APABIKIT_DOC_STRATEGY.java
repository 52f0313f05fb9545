package com.galvovex.apabikit.def;

/**
 * Two layout strategies: DOC_FIXED is ordinal 0 and DOC_REFLOW is ordinal 1.
 */
public enum APABIKIT_DOC_STRATEGY {
    /// fixed layout
    DOC_FIXED,
    /// reflowable layout
    DOC_REFLOW;
}
