/*
 * Tail selection handle: anchored at the right edge of the last selected rect and drawn with a
 * bottom stem; the selector's offset is added unless piggybackOver is set.
 */
package com.galvovex.apabikit.selection2;

import android.graphics.Canvas;
import android.graphics.Rect;

class TailHandle
        extends SelectionHandle {
    @Override
    public void drawHandle(Canvas canvas, Rect clip) {
        if (isPositioned()) {
            drawBottomStem(canvas, null, clip);
        }
    }

    @Override
    public boolean updateFromRect(Rect rect, boolean piggybackOver, ContentSelector contentSelector) {
        super.updateFromRect(rect, piggybackOver, contentSelector);
        if (piggybackOver) {
            this.anchorX = (rect.right);
            this.top = (rect.top);
            this.bottom = (rect.bottom);
        } else {
            this.anchorX = (rect.right + this.offsetX);
            this.top = (rect.top + this.offsetY);
            this.bottom = (rect.bottom + this.offsetY);
        }
        return true;
    }
}
