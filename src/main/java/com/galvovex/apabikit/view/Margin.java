/*
 * Padding fraction for one buffer side, used only when enabled.
 */
package com.galvovex.apabikit.view;

//周围边界
class Margin {
	float value;
	boolean enabled;

	public Margin(float value, boolean enabled) {
	    this.value = value;
	    this.enabled = enabled;
	}
}
