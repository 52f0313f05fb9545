/*
 * Draws one icon per note and tests touches against it. For each note, the hit tester gives an
 * anchor in book coordinates and the page view maps it to a scroll point. A 30-by-30 box is placed
 * with its bottom-left corner at that point and moved down if it would rise above topLimit. The
 * box is filled with the decoded icon bitmap, or with a yellow rectangle at alpha 230 when there
 * is no bitmap. anchorPoint is reused for every note, so it holds the last note drawn.
 */
package com.galvovex.apabikit.markrender;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;

import com.galvovex.apabikit.def.FloatPoint;
import com.galvovex.apabikit.def.Note;
import com.galvovex.apabikit.reading.AbstractRenderResultHolder;
import com.galvovex.apabikit.view.BasePageView;

import java.util.ArrayList;
import java.util.Iterator;

public class NoteRenderer extends AbstractRenderResultHolder{
	private ArrayList notes = new ArrayList();
	private Point anchorPoint = null;
	private Bitmap iconBitmap = null;
	/**
	 * As a null source rect, drawBitmap uses the whole bitmap.
	 */
	private Rect iconBounds = null;
	private NoteHitTester hitTester = null;
	/**
	 * Smallest top an icon box may have; iconBoundsAt shifts boxes down to meet it.
	 */
	private int topLimit = 0;
	/**
	 * Margin added on every side of the icon box in hitTest, making a 70-by-70 touch target.
	 */
	private int iconPadding = 20;
	
	public NoteRenderer(NoteHitTester tester) {
		hitTester = tester;
	}
	
	private Rect iconBoundsAt(Point point) {
		final int MaxNoteIconHeight = 30;
		final int MaxNoteIconWidth = 30;
		Rect result = new Rect();
		result.left = point.x;
		result.top = point.y - MaxNoteIconHeight;
		result.right = point.x + MaxNoteIconWidth;
		result.bottom = point.y;

		// E.g. anchor y 10 gives top -20; with topLimit 0 the box moves down by 20 and spans
		// 0..30.
		if (result.top < topLimit) {
			int yOffset = topLimit - result.top;
			result.top += yOffset;
			result.bottom += yOffset;
		}

		return result;
	}

	private void drawNote(Canvas canvas, Note note, BasePageView pageView) {
		if (!computeAnchor(note, pageView)) {
			return;
		}

		Rect drawRect = this.iconBoundsAt(anchorPoint);

		Paint paint = new Paint();
		paint.setColor(Color.YELLOW);
		final int Alpha = 230;
		paint.setAlpha(Alpha);

		if (iconBitmap != null) {
			canvas.drawBitmap(iconBitmap, iconBounds, drawRect, paint);
		} else {
			canvas.drawRect(drawRect, paint);
		}
	}

	private void inflateRect(Rect rect) {
		rect.left -= iconPadding;
		rect.top -= iconPadding;
		rect.right += iconPadding;
		rect.bottom += iconPadding;
	}

	private boolean computeAnchor(Note note, BasePageView pageView) {
		Point result = new Point();
		if (!this.toScreenPoint(note, pageView, result)) {
			return false;
		}

		if (anchorPoint == null) {
			anchorPoint = new Point();
		}
		anchorPoint.x = result.x;
		anchorPoint.y = result.y;
		return true;
	}

	public void draw(Canvas canvas, BasePageView pageView) {
		if (this.notes == null || this.notes.isEmpty()) {
			return;
		}

		Iterator iter = this.notes.iterator();
		while (iter.hasNext()) {
			Note note = (Note) iter.next();
			this.drawNote(canvas, note, pageView);
		}
	}

	public void setNotes(ArrayList notes) {
		this.notes = notes;
	}

	/**
	 * Uses the caller's anchor, not the field. An anchor of (100,200) gives the box 100..130 by
	 * 170..200; inflated, it accepts x from 80 to below 150 and y from 150 to below 220.
	 */
	public boolean hitTest(int x, int y, Point anchorPoint) {
		Rect rect = iconBoundsAt(anchorPoint);
		this.inflateRect(rect);
		return rect.contains(x, y);
	}

	/**
	 * Returns true whatever decodeIcon reports.
	 */
	public boolean loadIcon(Resources resources, int resourceId) {
		this.decodeIcon(resources, resourceId);
		return true;
	}
	
	/**
	 * Compute the position of note mark on screen.
	 * @param note represents a note in book.
	 * @param pageView page view that maps a point of the book to the screen.
	 * @param dest Receives point on screen represented by point of book.
	 * @return true if dest is valid, false otherwise.
	 */
	public boolean toScreenPoint(Note note, BasePageView pageView,
			Point dest) {
		FloatPoint anchoPoint = new FloatPoint();
		if (!hitTester.hitTest(note, anchoPoint)) {
			return false;
		}

		// A null result means the page view could not map the point; dest is left unchanged on
		// every false return.
		Point ptResult = pageView.toScrollPoint(anchoPoint);
		if (ptResult == null) {
			return false;
		}
		dest.x = ptResult.x;
		dest.y = ptResult.y;
		return true;
	}
	
	/**
	 * Decodes only once; later calls keep the first bitmap, even for another resource id.
	 */
	protected boolean decodeIcon(Resources resources, int resourceId) {
		if (iconBitmap != null) {
			return true;
		}

		iconBitmap = BitmapFactory.decodeResource(resources, resourceId);
		if (iconBitmap == null) {
			return false;
		}
		return true;
	}
}
