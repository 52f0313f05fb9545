/*
 * Mutable holder for a single boolean flag that starts out false.
 */
package com.galvovex.apabikit.view.area;

public class SwitchState {
	public boolean enabled = false;
}
