/*
 * Mutable x/y coordinate pair with public fields and no behaviour.
 */
package com.galvovex.commondef;

/// <summary>
/// 坐标点
/// </summary>
public class CommonPoint {
	public float x, y;

	public CommonPoint() {
	}

	public CommonPoint(float x, float y) {
		this.x = x;
		this.y = y;
	}
}
