/*
 * Base class for the mark renderers. It holds the rect provider they share, which must be set
 * through setRectProvider before drawing. It also has helpers to scale line widths, drop alpha
 * from colors, fill a list of rectangles and test a width for oddness.
 */
package com.galvovex.apabikit.markrender;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import com.galvovex.apabikit.reading.AbstractRenderResultHolder;
import com.galvovex.apabikit.selection.MarkRectProvider;

import java.util.ArrayList;

public abstract class MarkRenderer extends AbstractRenderResultHolder{
	protected MarkRectProvider rectProvider = null;

	/**
	 * Multiplies by the provider's scale, rounds to nearest and clamps to 1..5. E.g. scale 2.0 and
	 * width 1.3 give 2.6+0.5=3.1, so 3. Needs a non-null rectProvider.
	 */
	protected int scaleToPixels(float lineWidth) {
		float scale = rectProvider.getScale();
		int result = (int) (scale * lineWidth + 0.5);

		final int MaxGeneralLineWidth = 5;
		if (result > MaxGeneralLineWidth) {
			result = MaxGeneralLineWidth;
		} else if (result < 1) {
			result = 1;
		}
		return result;
	}

	/**
	 * Keeps red, green and blue and replaces the alpha with 255.
	 */
	protected int toOpaqueColor(int color) {
		int alpha = 255;
		int red = Color.red(color);
		int green = Color.green(color);
		int blue = Color.blue(color);
		return Color.argb(alpha, red, green, blue);
	}

	protected void drawRects(Canvas canvas, ArrayList rects, Paint paint) {
		for (Object obj : rects) {
			Rect rect = (Rect) obj;
			canvas.drawRect(rect, paint);
		}
	}

	protected boolean isOddWidth(int lineWidth) {
		return (lineWidth & 1) == 1;
	}

	public void setRectProvider(MarkRectProvider rectProvider) {
		this.rectProvider = rectProvider;
	}
}
