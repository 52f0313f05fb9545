/*
 * Pairs a float scroll value with an enabled flag.
 */
package com.galvovex.apabikit.view;

class PendingScroll {

    float value;
    boolean enabled;

    public PendingScroll(float value, boolean enabled) {
        this.value = value;
        this.enabled = enabled;
    }
}
