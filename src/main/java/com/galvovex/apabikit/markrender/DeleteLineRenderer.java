/*
 * Draws strike-through marks. For each DeleteLine, the inherited rect provider gives its
 * rectangles on the page view, and the paint takes the mark's color with alpha forced to 255. Each
 * rectangle then gets a filled horizontal bar centred on its vertical middle, as thick as the
 * mark's lineWidth after the base class scales and clamps it.
 */
package com.galvovex.apabikit.markrender;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.galvovex.apabikit.def.DeleteLine;
import com.galvovex.apabikit.view.BasePageView;

import java.util.ArrayList;
import java.util.Iterator;

public class DeleteLineRenderer extends MarkRenderer  {
	private ArrayList lines = new ArrayList();
	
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

			// The bar is never thicker than its rect, and the reduced width is kept for the
			// following rects; e.g. width 5 in a 3-pixel-high rect becomes 3, so half is 1 and the
			// width is odd.
			if (darkLineWidth > rect.height()) {
				darkLineWidth = rect.height();
				halfLineWidth = darkLineWidth >> 1;
				dead = isOddWidth(darkLineWidth);
			}

			Rect drawRect = new Rect();
			drawRect.left = rect.left;
			drawRect.right = rect.right;
			drawRect.top = rect.centerY() - halfLineWidth;
			drawRect.bottom = rect.centerY() + halfLineWidth;
			// Halving an odd width drops a pixel, so one is added at the bottom; width 5 gives
			// half 2 and a bar from centerY-2 to centerY+3, 5 pixels high.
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
			DeleteLine deleteLine = (DeleteLine) iter.next();
			ArrayList rects = rectProvider.getRects(deleteLine, pageView);
			if (rects != null) {
				paint.setColor(super.toOpaqueColor(deleteLine.color));
				drawLine(canvas, rects, paint,
						scaleToPixels(deleteLine.lineWidth));
			}
		}
	}
	
	public void setLines(ArrayList lines) {
		this.lines = lines;
	}
}
