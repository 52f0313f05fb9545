package com.galvovex.apabikit.device;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;

import com.galvovex.apabikit.def.FloatPoint;
import com.galvovex.apabikit.view.BasePageView;
import com.galvovex.apabikit.view.area.HighlightColors;

public class DragHandle {
    protected final int stemOffset = 15; // pixel length of the stem
    protected final int strokeWidth = 3;
    protected final int hitHalfWidth = 60; // describes hit rectangle for the circle of the drag handle
    protected final int hitHalfHeight = 60;
    protected final int defaultWidth = 100;
    protected final int defaultHeight = 100;
    protected final int defaultColor = HighlightColors.HIGHLIGHT_BORDER_COLOR;
    protected final int defaultThickness = HighlightColors.DEFAULT_HIGHLIGHT_COLOR;

    /**
     * -1 marks an unset position; reset and isPositioned rely on it, so a real coordinate of -1
     * reads as unset.
     */
    protected int top = -1, bottom = -1; // top and bottom positions of drag handle
    protected int anchorX = -1; // the position of the text that the drag handles are anchored to

    private Bitmap icon = null; // icon for the end of the drag handle
    protected int color = defaultColor;

    public void setIcon(Bitmap icon) {
        this.icon = icon;
    }

    // returns whether the point is in hit rectangle.
    public boolean hitTest(Point p) {
        return getHitRect().contains(p.x, p.y);
    }

    // returns whether the point is in hit rectangle.
    public boolean hitTest(FloatPoint p) {
        return getHitRect().contains((int)p.x, (int)p.y);
    }

    public int getAnchorX() {
        return anchorX;
    }

    protected void drawTopStem(Canvas canvas, BasePageView pv, Rect rc) {
        Paint paint = new Paint();
        paint.setColor(color);

        int xpos = mapX(pv, anchorX);
        int ypos_top = mapY(pv, top);
        int ypos_bot = mapY(pv, bottom);

        // The handle centre sits stemOffset screen pixels above the mapped top, e.g. top mapped to
        // 200 puts it at 185. The stem starts half an icon width below that centre so it meets the
        // icon edge; with no icon, halfIconWidth(1) gives 1 and the stem starts at the centre.
        int ypos_end = ypos_top - stemOffset;

        // draw circle connected to stem toward the top of drag handle
        canvas.drawLine(xpos, ypos_end + halfIconWidth(1) - 1, xpos, ypos_bot, paint);
        drawHandle(canvas, paint, xpos, ypos_end);
    }

    // draw handle on the given canvas
    protected void drawBottomStem(Canvas canvas, BasePageView pv, Rect rc) {
        Paint paint = new Paint();
        paint.setColor(color);

        int xpos = mapX(pv, anchorX);
        int ypos_top = mapY(pv, top);
        int ypos_bot = mapY(pv, bottom);

        // Mirror of drawTopStem: the handle sits stemOffset pixels below the mapped bottom and the
        // stem stops half an icon width above it.
        int ypos_end = ypos_bot + stemOffset;

        // draw stem with circle at the end
        canvas.drawLine(xpos, ypos_top, xpos, ypos_end - halfIconWidth(1) + 1, paint);
        drawHandle(canvas, paint, xpos, ypos_end);
    }

    public int getCenterY() {
        return (top + bottom) >> 1;
    }

    /**
     * Only x is mapped, with y passed as 0; without a page view or a screen point the raw value is
     * returned.
     */
    private int mapX(BasePageView pv, int x) {
        if (pv != null) {
            Point p = pv.toScreenPoint(new FloatPoint(x, 0));
            if (p != null)
                x = p.x;
        }
        return x;
    }

    private int mapY(BasePageView pv, int y) {
        if (pv != null) {
            Point p = pv.toScreenPoint(new FloatPoint(0, y));
            if (p != null)
                y = p.y;
        }
        return y;
    }

    /**
     * Without an icon, draws a circle of radius strokeWidth. An icon is centred on the point by
     * shifting it by half its width and height.
     */
    private void drawHandle(Canvas canvas, Paint paint, int xpos, int ypos) {
        if (icon == null) {
            canvas.drawCircle(xpos, ypos, strokeWidth, paint);
        } else {
            Matrix processMatrix = new Matrix();
            processMatrix.setTranslate(xpos - (icon.getWidth() >> 1), ypos - (icon.getHeight() >> 1));
            canvas.drawBitmap(icon, processMatrix, paint);
        }
    }

    public int getTop() {
        return top;
    }

    public int getBottom() {
        return bottom;
    }

    /**
     * Uses the stored coordinates without screen mapping, so tested points must be in that same
     * space. Example: anchorX 100, top 200, bottom 240 gives (40,140)-(160,300). Rect.contains
     * excludes the right and bottom edges.
     */
    public Rect getHitRect() {
        Rect rc = new Rect();
        rc.left = anchorX - hitHalfWidth;
        rc.right = anchorX + hitHalfWidth;
        rc.top = top - hitHalfHeight;
        rc.bottom = bottom + hitHalfHeight;
        return rc;
    }

    public void reset() {
        top = -1;
        bottom = -1;
        anchorX = -1;
    }

    public boolean isPositioned() {
        return top != -1 && bottom != -1 && anchorX != -1;
    }

    // check if icon is non-null
    public boolean hasIcon() {
        return icon != null;
    }

    private int halfIconWidth(int halfWidth) {
        return icon != null ? icon.getWidth() >> 1 : halfWidth;
    }

}
