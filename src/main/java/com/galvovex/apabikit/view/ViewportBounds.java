/*
 * Holds a bounds rectangle for a ViewportImpl and reports its width, height and top-left corner,
 * plus four PendingScroll values that start at zero and disabled. getOrigin refills and returns
 * one shared Point, so a caller that keeps it sees it change on the next call.
 */
package com.galvovex.apabikit.view;

import android.graphics.Point;
import android.graphics.Rect;

class ViewportBounds {

    final ViewportImpl owner;
    private PendingScroll xAnchor;
    private PendingScroll yAnchor;
    private PendingScroll xTarget;
    private PendingScroll yTarget;
    private Rect bounds;
    private Point origin;

    ViewportBounds(ViewportImpl owner) {
        this.owner = owner;
        this.xAnchor = new PendingScroll(0.0f, false);
        this.yAnchor = new PendingScroll(0.0f, false);
        this.xTarget = new PendingScroll(0.0f, false);
        this.yTarget = new PendingScroll(0.0f, false);
        this.bounds = new Rect(0, 0, 0, 0);
        this.origin = new Point(0, 0);
    }

    public int getWidth() {
        return bounds.right - bounds.left;
    }

    public int getHeight() {
        return bounds.bottom - bounds.top;
    }

    public Point getOrigin() {
        origin.x = bounds.left;
        origin.y = bounds.top;
        return origin;
    }
}
