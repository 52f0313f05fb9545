/*
 * Supplies annotation bitmaps by data style: one shared note icon, and for styles 2 to 4 a copy of
 * a base icon decorated in the annotation's color. Both base bitmaps are decoded from resources on
 * first use. Each decorated icon is cached per style and color, so repeat requests return the same
 * bitmap object.
 */
package com.galvovex.apabikit.def;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;

import java.util.HashMap;

public class SharedIcons {
	private int mAnnoIconId = -1;
	private Bitmap mAnnoIcon = null;

	private HashMap mUnderLinesIcons = new HashMap();
	private HashMap mDeletelinesIcons = new HashMap();
	private HashMap mHighlightsIcons = new HashMap();

	private int mNoteResId = -1;
	private Bitmap mNoteIcon = null;

	private Resources mRes = null;

	public SharedIcons(Resources res, int annoIconResId, int noteResId) {
		this.mRes = res;
		this.mAnnoIconId = annoIconResId;
		this.mNoteResId = noteResId;
	}

	private Bitmap createAnnotationIcon(BaseData anno, int color) {
		Bitmap bmp = Bitmap.createBitmap(this.mAnnoIcon.getWidth(),
				this.mAnnoIcon.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(bmp);
		// Style 2 fills the whole icon with the color and draws the base icon over it. Other
		// styles draw the icon first and then a line across it.
		if (anno.getDataStyle() == 2) {
			drawDecorationForHighlight(c, color);
		} else {
			boolean drawBottomLine = anno.getDataStyle() == 4;
			drawDecorationForLines(c, color, drawBottomLine);
		}

		c.save(31);
		c.restore();

		return bmp;
	}

	private void drawDecorationForHighlight(Canvas c, int color) {
		Paint dashPaint = new Paint();
		dashPaint.setColor(color);

		c.drawRect(0.0F, 0.0F, this.mAnnoIcon.getWidth(),
				this.mAnnoIcon.getHeight(), dashPaint);

		c.drawBitmap(this.mAnnoIcon, 0.0F, 0.0F, null);
	}

	private void drawDecorationForLines(Canvas c, int color,
			boolean drawBottomLine) {
		c.drawBitmap(this.mAnnoIcon, 0.0F, 0.0F, null);

		Paint dashPaint = new Paint();
		dashPaint.setColor(color);

		// Style 4 puts the line on the bottom pixel row and other styles put it through the
		// middle; for an icon 20 pixels high that is row 19 or row 10.
		int y;
		if (drawBottomLine)
			y = this.mAnnoIcon.getHeight() - 1;
		else {
			y = this.mAnnoIcon.getHeight() >> 1;
		}
		c
				.drawLine(1.0F, y, this.mAnnoIcon.getWidth() - 1, y,
						dashPaint);
	}

	public Bitmap getIcon(BaseData target) {
		switch (target.getDataStyle()) {
		case 1:
			if (this.mNoteIcon == null) {
				this.mNoteIcon = BitmapFactory.decodeResource(this.mRes,
						this.mNoteResId);
			}
			return this.mNoteIcon;

		case 2:
		case 3:
		case 4:
			int color = target.color;
			HashMap icons;
			Bitmap ret;
			switch (target.getDataStyle()) {
			case 3:
				icons = this.mDeletelinesIcons;
				break;
			case 4:
				icons = this.mUnderLinesIcons;
				break;
			default:
				icons = this.mHighlightsIcons;
			}

			// icons are cached per annotation color
			if (icons.containsKey(Integer.valueOf(color)))
				return (Bitmap) icons.get(Integer.valueOf(color));
			if (this.mAnnoIcon == null) {
				this.mAnnoIcon = BitmapFactory.decodeResource(this.mRes,
						this.mAnnoIconId);
			}
			// If the base icon cannot be decoded nothing is cached, so decoding is tried again on
			// the next request.
			if (this.mAnnoIcon == null) {
				return null;
			}
			ret = createAnnotationIcon(target, color);
			icons.put(Integer.valueOf(color), ret);
			return ret;
		}

		// Any style other than 1 to 4 has no icon.
		return null;
	}
}
