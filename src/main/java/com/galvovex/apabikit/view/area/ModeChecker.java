/*
 * Reports whether a mode code is 2 or 4; any other value gives false.
 */
package com.galvovex.apabikit.view.area;

public class ModeChecker {
	public static boolean isHorizontalMode(int mode) {
		return (mode == 2) || (mode == 4);
	}
}
