/*
 * Rounded image whose radius is half the shorter side, so a square view draws as a circle. For
 * example, 120x80 gives radius 40.
 */
package com.welmerex.kcool.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 圆形图片
 */
public class CircleImageView extends RoundAngleImageView {

	public CircleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected float getRadius() {
		return Math.min(getWidth(), getHeight()) / 2f;
	}
}
