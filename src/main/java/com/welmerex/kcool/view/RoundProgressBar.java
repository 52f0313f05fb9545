/*
 * Draws a circular progress ring: a light grey full circle, a blue arc starting at the top whose
 * sweep follows the progress, and the percentage as centred text. setProgress clamps the value and
 * schedules a redraw, and onDraw reads it.
 */
package com.welmerex.kcool.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 圆环进度条，中间显示百分比（进度 0 到 100）
 */
public class RoundProgressBar extends View {

	private int mProgress;
	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public RoundProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setProgress(int progress) {
		// Out-of-range values are clamped, so -5 becomes 0 and 150 becomes 100; postInvalidate
		// lets this be called from a non-UI thread.
		mProgress = Math.max(0, Math.min(100, progress));
		postInvalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float density = getResources().getDisplayMetrics().density;
		float stroke = 4 * density;
		// The radius keeps one stroke width inside the smaller side, so the ring is not cut off at
		// the view's edge.
		float radius = Math.min(getWidth(), getHeight()) / 2f - stroke;
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(stroke);
		mPaint.setColor(Color.LTGRAY);
		canvas.drawCircle(cx, cy, radius, mPaint);
		mPaint.setColor(Color.rgb(0x1e, 0x90, 0xff));
		// The arc starts at -90 degrees, which is the top; a progress of 25 gives a 90 degree
		// clockwise sweep.
		canvas.drawArc(new RectF(cx - radius, cy - radius, cx + radius, cy + radius), -90, 360 * mProgress / 100f,
				false, mPaint);
		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setTextSize(14 * density);
		mPaint.setTextAlign(Paint.Align.CENTER);
		// Shifting by half of descent plus ascent centres the text vertically on cy instead of
		// placing its baseline there.
		canvas.drawText(mProgress + "%", cx, cy - (mPaint.descent() + mPaint.ascent()) / 2, mPaint);
	}
}
