package com.galvovex.apabikit.def;

/**
 * The four constants cover every combination of having earlier and later result fragments.
 */
public enum APABIKIT_SEARCH_RESULT {
    /// no former & latter search result fragment(s)
    APABIKIT_SEARCH_RESULT_NOPRE_NONEXT,
    /// only former search result fragment(s)
    APABIKIT_SEARCH_RESULT_HAVEPRE_NONEXT,
    /// only latter search result fragment(s)
    APABIKIT_SEARCH_RESULT_NOPRE_HAVENEXT,
    /// both former & latter search result fragment(s)
    APABIKIT_SEARCH_RESULT_HAVEPRE_HAVENEXT;
}
