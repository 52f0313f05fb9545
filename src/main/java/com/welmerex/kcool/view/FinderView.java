/*
 * Barcode viewfinder. onDraw places a square two-thirds of the shorter side, shades the area
 * around it, outlines it in green, and while scanning moves a line down through it by redrawing
 * itself every 20 ms. start and stop only flip the flag and request a redraw.
 */
package com.welmerex.kcool.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 扫码取景框：框外半透明遮罩，start 后框内有上下移动的扫描线，stop 后停止
 */
public class FinderView extends View {

	private Paint mPaint = new Paint();
	/**
	 * -1 means centred vertically.
	 */
	private int mTopSize = -1;
	private int mLineOffset = 0;
	private boolean mScanning = false;

	public FinderView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * @param topSize 取景框距顶部的像素；不设置时居中
	 */
	public void setTopSize(int topSize) {
		mTopSize = topSize;
		invalidate();
	}

	public void start() {
		mScanning = true;
		invalidate();
	}

	public void stop() {
		mScanning = false;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int width = getWidth();
		int height = getHeight();
		int size = Math.min(width, height) * 2 / 3;
		int left = (width - size) / 2;
		// For example, 900x1600 gives size 600, left 150 and centred top 500. A top size of 1200
		// is clamped to 1000 so the frame stays on screen.
		int top = mTopSize >= 0 ? Math.min(mTopSize, Math.max(0, height - size)) : (height - size) / 2;
		int bottom = top + size;
		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setColor(0x60000000);
		canvas.drawRect(0, 0, width, top, mPaint);
		canvas.drawRect(0, top, left, bottom, mPaint);
		canvas.drawRect(left + size, top, width, bottom, mPaint);
		canvas.drawRect(0, bottom, width, height, mPaint);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(2);
		mPaint.setColor(Color.GREEN);
		canvas.drawRect(left, top, left + size, bottom, mPaint);
		if (mScanning && size > 0) {
			// 5 px per frame at 20 ms, about 250 px per second, wrapping to the top at the frame
			// height. The size check keeps a zero-size view from taking a modulo by zero.
			mLineOffset = (mLineOffset + 5) % size;
			canvas.drawLine(left, top + mLineOffset, left + size, top + mLineOffset, mPaint);
			postInvalidateDelayed(20);
		}
	}
}
