/*
 * Draws underline marks. For each UnderLine, the inherited rect provider gives its rectangles on
 * the page view, and the paint takes the mark's color with alpha forced to 255. Each rectangle
 * gets a filled bar straddling its bottom edge, as thick as the scaled and clamped lineWidth. The
 * list starts null, so nothing draws until setLines is called.
 */
package com.galvovex.apabikit.markrender;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.galvovex.apabikit.def.UnderLine;
import com.galvovex.apabikit.view.BasePageView;

import java.util.ArrayList;
import java.util.Iterator;

public class UnderLineRenderer extends MarkRenderer {
	private ArrayList lines  = null;

	private void drawLine(Canvas canvas, ArrayList rects, Paint paint,
			int lineWidth) {
		int darkLineWidth = lineWidth;
		int halfLineWidth = darkLineWidth >> 1;
		boolean dead = isOddWidth(darkLineWidth);
		Iterator iter = rects.iterator();
		while (iter.hasNext()) {
			Rect rect = (Rect) iter.next();
			if (rect.height() <= 0) {
				continue;
			}

			// The bar is never thicker than its rect, and the reduced width carries over to the
			// following rects.
			if (darkLineWidth > rect.height()) {
				darkLineWidth = rect.height();
				halfLineWidth = darkLineWidth >> 1;
				dead = isOddWidth(darkLineWidth);
			}

			Rect drawRect = new Rect();
			drawRect.left = rect.left;
			drawRect.right = rect.right;
			// Centred on the bottom edge: width 4 and bottom 50 give rows 48..52.
			drawRect.top = rect.bottom - halfLineWidth;
			drawRect.bottom = rect.bottom + halfLineWidth;
			// Odd widths get back the pixel lost in halving; width 3 and bottom 50 give 49..52.
			if (dead) {
				drawRect.bottom++;
			}
			canvas.drawRect(drawRect, paint);
		}
	}

	public void draw(Canvas canvas, BasePageView pageView) {
		if (this.lines == null || this.lines.isEmpty() || rectProvider == null) {
			return;
		}
		Paint paint = new Paint();
		Iterator iter = this.lines.iterator();
		while (iter.hasNext()) {
			UnderLine underLine = (UnderLine) iter.next();
			ArrayList rects = rectProvider.getRects(underLine, pageView);
			if (rects != null) {
				paint.setColor(super.toOpaqueColor(underLine.color));
				drawLine(canvas, rects, paint,
						scaleToPixels(underLine.lineWidth));
			}
		}
	}

	public void setLines(ArrayList lines) {
		this.lines = lines;
	}
}
