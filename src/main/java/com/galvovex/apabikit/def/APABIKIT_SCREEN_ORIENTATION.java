package com.galvovex.apabikit.def;

/**
 * Automatic switching is ordinal 0, landscape is 1 and portrait is 2.
 */
public enum  APABIKIT_SCREEN_ORIENTATION {
    /// switch on automatically
    APABIKIT_SCREEN_ORIENTATION_STATE_ON,
    /// landscape style
    APABIKIT_SCREEN_ORIENTATION_STATE_LANDSCAPE,
    /// portrait style
    APABIKIT_ORIENTATION_STATE_PORTRAIT;
}
