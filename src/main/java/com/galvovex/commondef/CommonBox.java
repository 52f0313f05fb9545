/*
 * Plain mutable holder for a page region's four edges, set through the constructor or by writing
 * the public fields directly.
 */
package com.galvovex.commondef;

/// <summary>
/// 页面区域（左、上、右、下）
/// </summary>
public class CommonBox {
	public float left, top, right, bottom;

	public CommonBox() {
	}

	public CommonBox(float left, float top, float right, float bottom) {
		this.left = left;
		this.top = top;
		this.right = right;
		this.bottom = bottom;
	}
}
