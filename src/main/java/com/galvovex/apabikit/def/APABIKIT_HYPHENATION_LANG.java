package com.galvovex.apabikit.def;

/**
 * NONE turns hyphenation off and is ordinal 0; AUTO is last, at ordinal 4.
 */
public enum APABIKIT_HYPHENATION_LANG {
    APABIKIT_HYPHENATION_LANG_NONE, //*< The text layout does not need hyphenation */
    APABIKIT_HYPHENATION_LANG_ENGLISH, //*< English */
    APABIKIT_HYPHENATION_LANG_GERMAN, //*< German (new spelling) */
    APABIKIT_HYPHENATION_GERMAN_TRADITIONAL, //*< German (traditional spelling) */
    APABIKIT_HYPHENATION_LANG_AUTO;//*< Automatically match */
}
