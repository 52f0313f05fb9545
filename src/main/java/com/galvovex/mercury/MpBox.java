/*
 * Holds a box as two float corner coordinate pairs, X0 Y0 and X1 Y1, all zero until a caller
 * assigns them.
 */
package com.galvovex.mercury;

public class MpBox {
	public float X0;
	public float Y0;
	public float X1;
	public float Y1;
	
	public MpBox()
	{
		this.X0 = 0;
		this.Y0 = 0;
		this.X1 = 0;
		this.Y1 = 0;
	}
}
