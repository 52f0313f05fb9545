/*
 * Mutable pair of integer x and y offsets, both starting at zero.
 */
package com.galvovex.apabikit.view.area;

public class OffsetPair {
	public int xOffset = 0;

	public int yOffset = 0;
}
