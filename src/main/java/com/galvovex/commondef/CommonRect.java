/*
 * Serializable rectangle with public edges that can be copied, reordered so each pair runs low to
 * high, hit-tested and asked for its centre; every containment test includes the edges themselves.
 */
package com.galvovex.commondef;

import java.io.Serializable;

/// <summary>
/// 矩形区域（左、上、右、下）
/// </summary>
public class CommonRect implements Serializable {
	private static final long serialVersionUID = 1L;
	public float left, top, right, bottom;

	public CommonRect() {
	}

	/**
	 * Copies the four edges from rect; a null rect throws NullPointerException.
	 */
	public CommonRect(CommonRect rect) {
		rect.copyTo(this);
	}

	public void SetRectValue(float left, float top, float right, float bottom) {
		this.left = left;
		this.top = top;
		this.right = right;
		this.bottom = bottom;
	}

	// 保证 left <= right，top <= bottom
	public void normalize() {
		float t;
		if (left > right) {
			// Example: left 10 and right 2 become left 2 and right 10; contains and containY only
			// give sensible answers on reversed input after this call.
			t = left; left = right; right = t;
		}
		if (top > bottom) {
			t = top; top = bottom; bottom = t;
		}
	}

	public boolean contains(float x, float y) {
		return x >= left && x <= right && y >= top && y <= bottom;
	}

	public boolean containY(float y) {
		return y >= top && y <= bottom;
	}

	public void copyTo(CommonRect rect) {
		rect.SetRectValue(left, top, right, bottom);
	}

	public float getCenterX() {
		// Example: left 0 and right 10 give 5.
		return (left + right) / 2;
	}

	public float getCenterY() {
		return (top + bottom) / 2;
	}
}
