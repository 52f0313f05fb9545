/*
 * Draws the image inside a rounded rectangle by clipping the canvas to a rounded path before the
 * normal ImageView drawing runs.
 */
package com.welmerex.kcool.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆角图片
 */
public class RoundAngleImageView extends ImageView {

	private Path mClipPath = new Path();

	public RoundAngleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 圆角半径
	 */
	protected float getRadius() {
		// The radius is 8 dp converted to pixels, so on a density 2.0 screen it is 16 px;
		// subclasses may override it.
		return 8 * getResources().getDisplayMetrics().density;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float radius = getRadius();
		// The one path object is reused on every draw, so it must be reset before the new
		// rectangle is added.
		mClipPath.reset();
		mClipPath.addRoundRect(new RectF(0, 0, getWidth(), getHeight()), radius, radius, Path.Direction.CW);
		// Saving and restoring keeps the clip from affecting anything drawn on this canvas after
		// the image.
		canvas.save();
		canvas.clipPath(mClipPath);
		super.onDraw(canvas);
		canvas.restore();
	}
}
