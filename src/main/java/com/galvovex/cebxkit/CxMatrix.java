/*
 * Holds six floats that the constructor sets to the identity: m11 and m22 are 1, all others 0.
 */
package com.galvovex.cebxkit;

public class CxMatrix {
	public float m11;
	public float m12;
	public float m21;
	public float m22;
	public float x;
	public float y;

	public CxMatrix() {
		m11 = 1.0F;
		m12 = 0.0F;
		m21 = 0.0F;
		m22 = 1.0F;
		x = 0.0F;
		y = 0.0F;
	}
}
