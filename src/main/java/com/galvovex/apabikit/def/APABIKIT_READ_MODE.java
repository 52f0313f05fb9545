package com.galvovex.apabikit.def;

/**
 * Same order as APABIKIT_DOC_STRATEGY: fixed is ordinal 0 and reflow is ordinal 1.
 */
public enum APABIKIT_READ_MODE {
	APABIKIT_READ_STATE_FIXED, // read mode for fixed document
	APABIKIT_READ_STATE_REFLOW; // read mode for reflow document
}
