/*
 * Base for both selection handles: it copies the selector's offset on every update and gives each
 * handle a hit area padded by 60 pixels around its stem.
 */
package com.galvovex.apabikit.selection2;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import com.galvovex.apabikit.device.DragHandle;

abstract class SelectionHandle
        extends DragHandle {
    int offsetX = 0;
    int offsetY = 0;

    @Override
    public Rect getHitRect() {
        Rect hitRect = new Rect();
        hitRect.left = (this.anchorX - 60);
        hitRect.right = (this.anchorX + 60);
        hitRect.top = (this.top - 60);
        // Example: anchorX 100, top 200 and bottom 240 give a hit rect from (40,140) to (160,300).
        hitRect.bottom = (60 + this.bottom);
        return hitRect;
    }

    public void drawHandle(Canvas canvas, Rect clip) {
        if (isPositioned()) {
            Paint paint = new Paint();
            paint.setColor(Color.GREEN);
            canvas.drawLine(this.anchorX, this.top, this.anchorX, this.bottom, paint);
        }
    }

    public boolean updateFromRect(Rect rect, boolean piggybackOver, ContentSelector contentSelector) {
        // Subclasses call this first so the offsets are current before they add them.
        this.offsetX = contentSelector.offsetX;
        this.offsetY = contentSelector.offsetY;
        return true;
    }
}
