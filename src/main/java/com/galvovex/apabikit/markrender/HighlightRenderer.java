/*
 * Fills highlight marks. For each Highlight, the inherited rect provider maps it to rectangles on
 * the page view, and each rectangle is filled with the highlight's own color.
 */
package com.galvovex.apabikit.markrender;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Xfermode;

import com.galvovex.apabikit.def.Highlight;
import com.galvovex.apabikit.view.BasePageView;

import java.util.ArrayList;
import java.util.Iterator;

public class HighlightRenderer extends MarkRenderer {
	private ArrayList highlights = new ArrayList();

	public void draw(Canvas canvas, BasePageView pageView) {
		if (this.highlights == null || this.highlights.isEmpty() || rectProvider == null) {
			return;
		}
		
		Paint paint = new Paint();		
		// DARKEN keeps the darker of paint and page in each channel, so dark text under the fill
		// stays dark. The color's alpha is used as given, unlike in the line renderers.
		Xfermode mode = new PorterDuffXfermode(PorterDuff.Mode.DARKEN);
		paint.setXfermode(mode);
		
		Iterator iter = this.highlights.iterator();
		while (iter.hasNext()) {
			Highlight highlight = (Highlight) iter.next();
			ArrayList rects = rectProvider.getRects(highlight, pageView);
			if (rects != null) {
				paint.setColor(highlight.color);
				super.drawRects(canvas, rects, paint);
			}
		}
	}

	public void setHighlights(ArrayList highlights) {
		this.highlights = highlights;
	}
}
