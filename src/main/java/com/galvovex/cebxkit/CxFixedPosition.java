/*
 * Holds a page number and an x/y coordinate; the int/float constructor widens its arguments into
 * the long and double fields.
 */
package com.galvovex.cebxkit;

public class CxFixedPosition {
	public long pagenum;
	public double xpos;
	public double ypos;
	public CxFixedPosition() {
	}

	public CxFixedPosition(int page, float x, float y) {
		pagenum = page;
		xpos = x;
		ypos = y;
	}
}
