package com.galvovex.apabikit.def;

/**
 * NONE is ordinal 0; adding constants at the end keeps the existing ordinals.
 */
public enum APABIKIT_PAGE_ANIMATION {
    /// no animation effect
    APABIKIT_ANIMATION_NONE,
    /// curl animation
    APABIKIT_ANIMATION_CURL,
    /// slide animation
	APABIKIT_ANIMATION_SLIDE;
}
