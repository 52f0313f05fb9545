/*
 * Implements Viewport for a FixedTypePageView. It keeps offsets and viewRect, the page's rect in
 * view pixels at the current zoom. refresh is the main path: fitZoom loads the page rect and
 * derives owner.minZoom, viewRect and the owner's cached size are rebuilt, offsets are clamped or
 * centred, and the owner is invalidated. The coordinate mappings multiply by base scale times zoom
 * and subtract the offset plus the viewRect origin.
 */
package com.galvovex.apabikit.view;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;

import com.galvovex.apabikit.def.FloatPoint;
import com.galvovex.apabikit.util.AppLog;
import com.galvovex.apabikit.view.area.OffsetPair;
import com.galvovex.commondef.CommonRect;

class ViewportImpl implements Viewport {

    final FixedTypePageView owner;
    private ViewportBounds bounds;
    private float offsetX;
    private float offsetY;
    /**
     * Page rect in view pixels, set by refresh and updateFromRect; its origin is added to the
     * scroll offsets in every mapping.
     */
    private Rect viewRect;
    private boolean dirty;

    ViewportImpl(FixedTypePageView owner) {
        this.owner = owner;
        this.offsetX = 0.0f;
        this.offsetY = 0.0f;
        this.viewRect = new Rect(0, 0, 0, 0);
        this.bounds = new ViewportBounds(this);
        this.dirty = true;
    }

    // --- private helpers ---

    private boolean fitZoom(CommonRect rect, boolean allowZoom) {
        boolean result = true;
        if (!owner.getPageRect(owner.pageIndex, rect)) {
            result = false;
        } else {
            rect.normalize();
            float pageBaseScale = owner.computeBaseScale();
            float w = (rect.right - rect.left) * pageBaseScale;
            float h = (rect.bottom - rect.top) * pageBaseScale;
            boolean isWide = owner.isWide();
            float ratioW = owner.pageWidth / w;
            if (!isWide) {
                owner.minZoom = Math.min(ratioW, owner.pageHeight / h);
            } else if (owner.flipListener == null) {
                owner.minZoom = ratioW;
            } else if (owner.flipListener.getCurrentIndex() == 1) {
                owner.minZoom = ratioW;
            } else {
                owner.minZoom = Math.min(ratioW, owner.pageHeight / h);
            }
            // The fit is applied only when allowed and the owner's viewMode is 1 or 2.
            if (allowZoom && (owner.viewMode == 1 || owner.viewMode == 2)) {
                owner.scaleBy(owner.minZoom);
            }
        }
        return result;
    }

    private boolean acceptRect(CommonRect rect, boolean force) {
        return true;
    }

    /**
     * A view-sized window placed at the viewRect origin plus the truncated offsets, that is the
     * visible part of the page.
     */
    private Rect buildViewRect() {
        Rect ret = new Rect();
        ret.left = viewRect.left + (int) getOffsetX();
        ret.top = viewRect.top + (int) getOffsetY();
        ret.right = ret.left + owner.pageWidth;
        ret.bottom = ret.top + owner.pageHeight;
        return ret;
    }

    /**
     * Zeroes the offset on any axis where the page is no larger than the view.
     */
    private void resetSmallOffsets() {
        if (owner.cachedWidth <= owner.pageWidth) {
            setOffsetX(0.0f);
        }
        if (owner.cachedHeight <= owner.pageHeight) {
            setOffsetY(0.0f);
        }
    }

    /**
     * A page larger than the view keeps its offset in [0, page - view]; otherwise the offset
     * becomes (page - view) / 2, which is negative and centres the page. Example: page 800, view
     * 1080 gives -140. This reads the cached sizes, so refresh sets them first.
     */
    private void clampOffsets() {
        if (owner.cachedWidth > owner.pageWidth) {
            if (offsetX < 0.0f) {
                offsetX = 0.0f;
            }
            if (offsetX > 0.0f + (owner.cachedWidth - owner.pageWidth)) {
                offsetX = 0.0f + (owner.cachedWidth - owner.pageWidth);
            }
        } else {
            offsetX = (owner.cachedWidth - owner.pageWidth) / 2;
        }
        if (owner.cachedHeight > owner.pageHeight) {
            if (offsetY < 0.0f) {
                offsetY = 0.0f;
            }
            if (offsetY > 0.0f + (owner.cachedHeight - owner.pageHeight)) {
                offsetY = 0.0f + (owner.cachedHeight - owner.pageHeight);
            }
        } else {
            offsetY = (owner.cachedHeight - owner.pageHeight) / 2;
        }
    }

    // --- public Viewport interface ---

    @Override
    public float getOffsetX() {
        return offsetX;
    }

    @Override
    public int getEdgeGap(int edgeType) {
        // Left gap equals the truncated offset; right gap is page width - view width - offset.
        // Example: page 2000, view 1080, offset 300 give left 300 and right 620. Unknown edge
        // types return 0.
        Rect curRect = buildViewRect();
        int result;
        switch (edgeType) {
            case 1: // EDGE_LEFT
                result = curRect.left - viewRect.left;
                break;
            case 2: // EDGE_TOP
                result = curRect.top - viewRect.top;
                break;
            case 3: // EDGE_RIGHT
                result = viewRect.right - curRect.right;
                break;
            case 4: // EDGE_BOTTOM
                result = viewRect.bottom - curRect.bottom;
                break;
            default:
                result = 0;
                break;
        }
        return result;
    }

    @Override
    public Point toScreenPoint(FloatPoint docPt) {
        Point screenPt = new Point();
        float scale = owner.getBaseScale();
        float curScale = scale * owner.getScale();
        int ox = (int) getOffsetX() + viewRect.left;
        int oy = (int) getOffsetY() + viewRect.top;
        // Example: combined scale 2, doc x 100, offset 50, viewRect.left 0 give 150. Offsets are
        // truncated here, while toScreenRect uses them as floats.
        screenPt.x = (int) (docPt.x * curScale - ox + 0.5f);
        screenPt.y = (int) (docPt.y * curScale - oy + 0.5f);
        return screenPt;
    }

    @Override
    public Rect toScreenRect(CommonRect docRect) {
        Rect screenRect = new Rect();
        float scale = owner.getBaseScale();
        float curScale = scale * owner.getScale();
        float ox = getOffsetX() + viewRect.left;
        float oy = getOffsetY() + viewRect.top;
        screenRect.left = (int) (curScale * docRect.left - ox + 0.5f);
        screenRect.top = (int) (curScale * docRect.top - oy + 0.5f);
        screenRect.right = (int) (curScale * docRect.right - ox + 0.5f);
        screenRect.bottom = (int) (curScale * docRect.bottom - oy + 0.5f);
        return screenRect;
    }

    @Override
    public FloatPoint toDocPoint(Point screenPt) {
        FloatPoint docPt = new FloatPoint();
        float scale = owner.getBaseScale();
        float curScale = scale * owner.getScale();
        // Inverse of toScreenPoint: the origin is added back and the sum divided by the combined
        // scale; null when that scale is below 1e-6.
        if (Math.abs(curScale) < 1.0E-6F) {
            AppLog.error("CalculateError", "ZERO Devider !");
            docPt = null;
        } else {
            int ox = (int) getOffsetX() + viewRect.left;
            int oy = (int) getOffsetY() + viewRect.top;
            docPt.x = ((float) (ox + screenPt.x)) / curScale;
            docPt.y = ((float) (screenPt.y + oy)) / curScale;
        }
        return docPt;
    }

    /**
     * Deltas are negated. The result is E_OK unless the vertical move dominates while the owner is
     * in fit-width mode and the page already sits at the top or bottom. Example: dy -10 at offset
     * Y 0 gives movey 10, so E_CANNOTMOVEUPWARD.
     */
    @Override
    public MoveResult checkMove(int dx, int dy) {
        int movex = -dx;
        int movey = -dy;
        MoveResult ret = MoveResult.E_OK;
        int prevX = (int) getOffsetX();
        int prevY = (int) getOffsetY();
        if (!(movex == 0 || prevX <= 0 || prevX >= owner.cachedWidth - owner.pageWidth)) {
            ret = MoveResult.E_OK;
        } else if (!(movey == 0 || prevY <= 0 || prevY >= owner.cachedHeight - owner.pageHeight)) {
            ret = MoveResult.E_OK;
        } else if (Math.abs(movex) > Math.abs(movey)) {
            ret = MoveResult.E_OK;
        } else if (!owner.isFitWidth()) {
            ret = MoveResult.E_OK;
        } else if (prevY == 0 && movey > 0) {
            ret = MoveResult.E_CANNOTMOVEUPWARD;
        } else if (prevY == owner.cachedHeight - owner.pageHeight && movey < 0) {
            ret = MoveResult.E_CANNOTMOVEDOWNWARD;
        }
        return ret;
    }

    @Override
    public void setOffsetX(float offsetX) {
        this.offsetX = offsetX;
    }

    @Override
    public void scrollBy(float dx, float dy, boolean shouldRefresh) {
        float oldOffsetX = getOffsetX();
        float oldOffsetY = getOffsetY();
        // Subtracting the negated delta adds dx and dy to the old offsets.
        float x = oldOffsetX - -dx;
        float y = oldOffsetY - -dy;
        int offx = (int) getOffsetX();
        int offy = (int) getOffsetY();
        // Moves only when the new position differs from the truncated offset by more than
        // owner.margin on an axis; smaller deltas are dropped, not accumulated. Example: margin 2,
        // dx 1.5 does nothing. refreshAll then clamps the truncated result.
        if (Math.abs(x - offx) > owner.margin || Math.abs(y - offy) > owner.margin) {
            setOffsetX((float) (int) x);
            setOffsetY((int) y);
            if (shouldRefresh) {
                refreshAll();
            }
        }
    }

    @Override
    public void draw(Canvas canvas) {
    }

    @Override
    public boolean centerOn(Point point, boolean shouldRefresh) {
        // Offsets are set so the given point lands at the view centre, relative to the viewRect
        // origin, then clamped; the result is true in every case.
        Point newPoint = new Point(point.x - owner.pageWidth / 2, point.y - owner.pageHeight / 2);
        Point curPoint = new Point(viewRect.left, viewRect.top);
        setOffsetX(newPoint.x - curPoint.x);
        setOffsetY(newPoint.y - curPoint.y);
        clampOffsets();
        if (shouldRefresh) {
            refresh(true, true, true);
        }
        return true;
    }

    @Override
    public boolean hasPageAt(Rect rect) {
        boolean ret = false;
        CommonRect docRect = new CommonRect();
        if (owner.getPageRect(owner.pageIndex, docRect)) {
            docRect.normalize();
            // Fills the caller's rect with the page's view rect; true whenever the page rect
            // loads.
            Rect viewRectOut = owner.toViewRect(docRect, rect);
            if (viewRectOut != null) {
                ret = true;
            }
        }
        return ret;
    }

    @Override
    public boolean fillPosition(OffsetPair out) {
        // Gives the bounds origin minus the visible window's top-left corner.
        Point leftTop = bounds.getOrigin();
        Rect rect = buildViewRect();
        out.xOffset = leftTop.x - rect.left;
        out.yOffset = leftTop.y - rect.top;
        return true;
    }

    @Override
    public boolean updateBounds(boolean allowZoom) {
        return fitZoom(new CommonRect(), allowZoom);
    }

    @Override
    public boolean refresh(boolean resetOffset, boolean doInvalidate, boolean doAccept) {
        boolean ret = false;
        CommonRect docRect = new CommonRect();
        // With resetOffset set, zoom is not refitted and small offsets are kept; acceptRect
        // returns true, so refresh returns true in every case.
        fitZoom(docRect, !resetOffset);
        viewRect = owner.toRect(docRect);
        // The cached size must be updated before resetSmallOffsets and clampOffsets, which read
        // it.
        owner.cachedWidth = viewRect.width();
        owner.cachedHeight = viewRect.height();
        if (!resetOffset) {
            resetSmallOffsets();
        }
        clampOffsets();
        owner.clearBackground();
        if (acceptRect(docRect, doAccept)) {
            if (doInvalidate) {
                owner.invalidate();
            }
            ret = true;
        }
        return ret;
    }

    @Override
    public float getOffsetY() {
        return offsetY;
    }

    @Override
    public void setOffsetY(float offsetY) {
        this.offsetY = offsetY;
    }

    @Override
    public boolean updateFromRect(boolean shouldClamp) {
        boolean ret = false;
        if (hasPageAt(viewRect)) {
            owner.cachedWidth = viewRect.width();
            owner.cachedHeight = viewRect.height();
            if (shouldClamp) {
                clampOffsets();
            }
            ret = true;
        }
        return ret;
    }

    public void refreshAll() {
        // A full refresh that keeps the current zoom and offsets, then clamps them and
        // invalidates.
        refresh(true, true, true);
    }

    @Override
    public void markDirty() {
        dirty = true;
    }

    @Override
    public int getViewHeight() {
        return bounds.getHeight();
    }

    @Override
    public int getViewWidth() {
        return bounds.getWidth();
    }
}
