package com.galvovex.apabikit.def;

/**
 * UNKNOWN is declared first, so it has ordinal 0; reordering shifts every other ordinal.
 */
public enum APABIKIT_ANNOTATION_TYPE {
    APABIKIT_ANNOTATION_TYPE_UNKNOWN, // Unknown
    APABIKIT_ANNOTATION_TYPE_HIGHLIGHT, // highlight
    APABIKIT_ANNOTATION_TYPE_UNDERLINE, // underline
    APABIKIT_ANNOTATION_TYPE_CROSSLINE, // strike out
    APABIKIT_ANNOTATION_TYPE_PENCIL, // pencil
    APABIKIT_ANNOTATION_TYPE_NOTE, // note
    APABIKIT_ANNOTATION_TYPE_COMMENT, // comment
    APABIKIT_ANNOTATION_TYPE_BOOKMARK;//bookmark
}
