/*
 * Custom view drawing two translucent filled sine waves around half height, optionally clipped to
 * a circle, plus an optional border. Each setter stores its value and calls invalidate, so
 * animating setWaveShiftRatio or setAmplitudeRatio repaints a moving wave; onDraw builds both wave
 * shapes with wavePath.
 */
package com.welmerex.ebookdrift;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * 水波动画：前后两层正弦波，水位在一半高度。waveShiftRatio（0 到 1）是波的水平位移，
 * amplitudeRatio 是振幅占高度的比例，两者供属性动画使用
 */
public class WaveView extends View {

	public enum ShapeType {
		CIRCLE, SQUARE
	}

	private float mWaveShiftRatio = 0f;
	private float mAmplitudeRatio = 0.05f;
	private int mBehindWaveColor = Color.argb(40, 255, 255, 255);
	private int mFrontWaveColor = Color.argb(60, 255, 255, 255);
	private int mBorderWidth = 0;
	private int mBorderColor = Color.TRANSPARENT;
	private boolean mShowWave = false;
	private ShapeType mShapeType = ShapeType.CIRCLE;
	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public WaveView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setWaveShiftRatio(float waveShiftRatio) {
		mWaveShiftRatio = waveShiftRatio;
		invalidate();
	}

	public void setAmplitudeRatio(float amplitudeRatio) {
		mAmplitudeRatio = amplitudeRatio;
		invalidate();
	}

	public void setWaveColor(int behindWaveColor, int frontWaveColor) {
		mBehindWaveColor = behindWaveColor;
		mFrontWaveColor = frontWaveColor;
		invalidate();
	}

	public void setBorder(int width, int color) {
		mBorderWidth = width;
		mBorderColor = color;
		invalidate();
	}

	public void setShowWave(boolean showWave) {
		mShowWave = showWave;
		invalidate();
	}

	public void setShapeType(ShapeType shapeType) {
		mShapeType = shapeType;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int width = getWidth();
		int height = getHeight();
		float radius = Math.min(width, height) / 2f;
		// No wave is drawn until setShowWave(true); width > 0 also keeps wavePath from dividing by
		// zero.
		if (mShowWave && width > 0) {
			canvas.save();
			if (mShapeType == ShapeType.CIRCLE) {
				Path clip = new Path();
				clip.addCircle(width / 2f, height / 2f, radius, Path.Direction.CW);
				canvas.clipPath(clip);
			}
			mPaint.setStyle(Paint.Style.FILL);
			mPaint.setColor(mBehindWaveColor);
			// The behind wave is shifted a quarter period ahead of the front one, so the two
			// crests never line up.
			canvas.drawPath(wavePath(width, height, mWaveShiftRatio + 0.25f), mPaint);
			mPaint.setColor(mFrontWaveColor);
			canvas.drawPath(wavePath(width, height, mWaveShiftRatio), mPaint);
			canvas.restore();
		}
		if (mBorderWidth > 0) {
			mPaint.setStyle(Paint.Style.STROKE);
			mPaint.setStrokeWidth(mBorderWidth);
			mPaint.setColor(mBorderColor);
			// A stroke is centred on its path, so insetting by half its width keeps the whole
			// border inside the view; width 8 insets by 4.
			float half = mBorderWidth / 2f;
			if (mShapeType == ShapeType.CIRCLE) {
				canvas.drawCircle(width / 2f, height / 2f, radius - half, mPaint);
			} else {
				canvas.drawRect(half, half, width - half, height - half, mPaint);
			}
		}
	}

	/**
	 * Builds a closed shape from the bottom-left corner, along the sine curve sampled every 4 px,
	 * to the bottom-right corner. Example: height 200 and ratio 0.05 give level 100 and amplitude
	 * 10, so the curve runs between y 90 and 110; a shift of 1 draws the same curve as 0.
	 */
	private Path wavePath(int width, int height, float shift) {
		Path path = new Path();
		float level = height / 2f;
		float amplitude = height * mAmplitudeRatio;
		path.moveTo(0, height);
		for (int x = 0; x <= width; x += 4) {
			path.lineTo(x, level + amplitude * (float) Math.sin(2 * Math.PI * ((float) x / width + shift)));
		}
		path.lineTo(width, height);
		path.close();
		return path;
	}
}
