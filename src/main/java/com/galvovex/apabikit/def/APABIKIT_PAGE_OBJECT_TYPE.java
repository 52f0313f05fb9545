package com.galvovex.apabikit.def;

/**
 * NULL here is an enum constant, not a null reference; it is ordinal 0.
 */
public enum APABIKIT_PAGE_OBJECT_TYPE {
    /// Unknown type
    APABIKIT_PAGE_OBJECT_TYPE_NULL,
    /// Audio item
    APABIKIT_PAGE_OBJECT_TYPE_AUDIO,
    /// Video item
    APABIKIT_PAGE_OBJECT_TYPE_VIDEO,
    /// Control item
    APABIKIT_PAGE_OBJECT_TYPE_CONTROL;
}
