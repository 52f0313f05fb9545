/*
 * Three blank-line handling strategies, declared as plain constants without fields.
 */
package com.galvovex.apabikit.def;

public enum APABIKIT_BLANKLINE_STRATEGY {
    APABIKIT_BLANKLINE_STRATEGY_COPY,
    APABIKIT_BLANKLINE_STRATEGY_SINGLE,
    APABIKIT_BLANKLINE_STRATEGY_IGNOREALL;
}
