/*
 * Mutable holder for four margin widths; the constructor takes them in top, bottom, left, right
 * order.
 */
package com.galvovex.commondef;

/// <summary>
/// 页边距（上、下、左、右）
/// </summary>
public class CommonMargin {
	public float top, bottom, left, right;

	public CommonMargin() {
	}

	public CommonMargin(float top, float bottom, float left, float right) {
		this.top = top;
		this.bottom = bottom;
		this.left = left;
		this.right = right;
	}
}
