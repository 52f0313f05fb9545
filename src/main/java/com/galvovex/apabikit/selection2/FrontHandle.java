/*
 * Front selection handle: anchored at the left edge of the first selected rect and drawn with a
 * top stem; without piggybackOver the selector's offset is added to move it into view coordinates.
 */
package com.galvovex.apabikit.selection2;

import android.graphics.Canvas;
import android.graphics.Rect;

class FrontHandle
        extends SelectionHandle {
    @Override
    public void drawHandle(Canvas canvas, Rect clip) {
        if (isPositioned()) {
            super.drawTopStem(canvas, null, clip);
        }
    }

    @Override
    public boolean updateFromRect(Rect rect, boolean piggybackOver, ContentSelector contentSelector) {
        super.updateFromRect(rect, piggybackOver, contentSelector);
        if (piggybackOver) {
            this.anchorX = (rect.left);
            this.top = (rect.top);
            this.bottom = (rect.bottom);
        } else {
            this.anchorX = (rect.left + this.offsetX);
            this.top = (rect.top + this.offsetY);
            this.bottom = (rect.bottom + this.offsetY);
        }
        return true;
    }
}
