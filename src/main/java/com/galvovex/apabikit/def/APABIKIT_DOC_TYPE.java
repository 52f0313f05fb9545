package com.galvovex.apabikit.def;

/**
 * Ordinals follow declaration order: CEBX 0, PDF 1, TXT 2, EPUB 3.
 */
public enum APABIKIT_DOC_TYPE {
    /// CEBX file
    APABIKIT_DOC_TYPE_CEBX,
    /// PDF file
    APABIKIT_DOC_TYPE_PDF,
    /// TXT file
    APABIKIT_DOC_TYPE_TXT,
    /// ePub file
    APABIKIT_DOC_TYPE_EPUB;
}
