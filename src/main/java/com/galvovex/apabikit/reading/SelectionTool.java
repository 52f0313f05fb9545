/*
 * Base for a text-selection tool holding front and tail handles, the selected content and the
 * current drag target. Subclasses decide readiness, fill contentRegion in getSelectionInfo and
 * move handles in moveFront and moveTail. A press hit-tests handles before content and highlights
 * the pressed handle. drag then moves that handle, refusing points past the other one, and
 * applySelection re-places both handles from contentRegion.rects.
 */
package com.galvovex.apabikit.reading;

import android.graphics.Bitmap;
import android.graphics.Rect;

import com.galvovex.apabikit.selection3.DragTarget;
import com.galvovex.apabikit.selection.BackHandle;
import com.galvovex.apabikit.selection.FrontHandle;
import com.galvovex.apabikit.selection.TextRects;
import com.galvovex.apabikit.def.FloatPoint;
import com.galvovex.apabikit.view.BasePageView;
import com.galvovex.apabikit.view.ReaderTouchHandler;
import com.galvovex.commondef.CommonRect;

public abstract class SelectionTool {
    protected FrontHandle frontHandle = new FrontHandle();
    protected BackHandle tailHandle = new BackHandle();
    protected DragTarget state = DragTarget.eNothing;
    protected TextRects contentRegion = new TextRects();



    public abstract boolean isReady();

    /**
     * Writes only top and bottom: the front handle's top and tail handle's bottom when both are
     * positioned, else the union of content rectangles, then mapped to screen by the view.
     */
    public boolean getRect(Rect outRect, BasePageView view) {
        if (!hasContent()) {
            return false;
        }

        CommonRect bounds = new CommonRect();

        if (frontHandle.isPositioned() && tailHandle.isPositioned()) {
            bounds.top = frontHandle.getTop();
            bounds.bottom = tailHandle.getBottom();
        } else {
            boolean valid = contentRegion.unionBounds(bounds);
            if (!valid) {
                return false;
            }
        }

        Rect screenBounds = view.toScreenRect(bounds);
        if (screenBounds == null) {
            return false;
        }

        outRect.top = screenBounds.top;
        outRect.bottom = screenBounds.bottom;
        return true;
    }

    public abstract boolean moveTo(FloatPoint targetPoint, boolean isFinal);


    /**
     * getSelectionInfo always runs first; handles are placed only when it succeeds and enabled is
     * true, else cleared. Its result, not applySelection's, is returned.
     */
    public boolean setEnabled(boolean enabled) {
        boolean result = getSelectionInfo();
        if (result && enabled) {
            applySelection();
        } else {
            clearHandles();
        }

        state = DragTarget.eNothing;
        return result;
    }

    /**
     * A handle hit always becomes the state; a content or empty hit replaces it only when
     * keepState is false.
     */
    public DragTarget handlePress(FloatPoint position, boolean keepState) {
        DragTarget target = hitTest(position);
        if (target.isHandle()) {
            state = target;
            setHandleState(target);
            return state;
        }

        if (!keepState) {
            state = target;
        }

        setHandleState(state);
        return state;
    }

    public boolean hasController() {
        return frontHandle.hasIcon();
    }


    public boolean containsContent(FloatPoint point) {
        boolean result = false;
        if (point != null && hasContent()) {
            result = contentRegion.containsPoint(point.x, point.y);
        }
        return result;
    }

    public abstract boolean getSelectionInfo();

    /**
     * Sets the static ReaderTouchHandler.isPageTurning true while a handle is dragged, false
     * otherwise; unchanged when not ready. Points past the opposite handle return false without
     * moving.
     */
    public boolean drag(FloatPoint point) {

        if (!isReady()) {
            return false;
        }

        if (!isDragging()) {
            ReaderTouchHandler.isPageTurning = false;
            return false;
        } else {
            ReaderTouchHandler.isPageTurning = true;
        }

        FloatPoint clamped = copyPoint(point);

        if (isFrontDragging()) {
            if (isAfterSelection(clamped)) {
                return false;
            }
            moveFront(clamped);
        } else {
            if (isBeforeSelection(clamped)) {
                return false;
            }
            moveTail(clamped);
        }

        return applySelection();
    }

    public abstract DragTarget updateHandles();

    protected void setHandleState(DragTarget target) {
        if (target == DragTarget.eFrontHandle) {
            frontHandle.setUseAlternate(true);
            tailHandle.setUseAlternate(false);
        } else if (target == DragTarget.eTailHandle) {
            frontHandle.setUseAlternate(false);
            tailHandle.setUseAlternate(true);
        } else {
            frontHandle.setUseAlternate(false);
            tailHandle.setUseAlternate(false);
        }
    }

    protected abstract void moveFront(FloatPoint o);

    protected abstract void moveTail(FloatPoint o);

    public boolean hasContent() {
        return contentRegion != null && contentRegion.hasRects();
    }

    protected FloatPoint copyPoint(FloatPoint p) {
        return new FloatPoint(p.x, p.y);
    }

    public void reset() {
        clearHandles();
        state = DragTarget.eNothing;

        if (contentRegion != null) {
            contentRegion.clear();
        }
    }

    public void clearHandles() {
        frontHandle.reset();
        tailHandle.reset();
    }


    /**
     * Front top 100, bottom 120, anchor 50: (40, 110) and (0, 90) are before, (60, 110) is not.
     */
    protected boolean isBeforeSelection(FloatPoint point) {
        return point.y < frontHandle.getTop() || point.y >= frontHandle.getTop() && point.y <= frontHandle.getBottom() && point.x <= frontHandle.getAnchorX();
    }

    public TextRects getContent() {
        return contentRegion;
    }


    /**
     * Mirrors isBeforeSelection for the tail: at or below its bottom, or within its band at or
     * right of its anchor.
     */
    protected boolean isAfterSelection(FloatPoint point) {
        return point.y >= tailHandle.getBottom() || point.y >= tailHandle.getTop() && point.y <= tailHandle.getBottom() && point.x >= tailHandle.getAnchorX();
    }

    public FrontHandle getFrontHandle() {
        return frontHandle;
    }

    public BackHandle getTailHandle() {
        return tailHandle;
    }


    protected boolean applySelection() {
        if (hasContent()) {
            frontHandle.updateFromRects(contentRegion.rects);
            tailHandle.updateFromRects(contentRegion.rects);
            return true;
        } else {
            return false;
        }
    }

    /**
     * The front handle is tested first, so it wins where handles overlap.
     */
    public DragTarget hitTest(FloatPoint point) {
        FloatPoint clamped = copyPoint(point);
        if (frontHandle.hitTest(clamped)) {
            return DragTarget.eFrontHandle;
        } else if (tailHandle.hitTest(clamped)) {
            return DragTarget.eTailHandle;
        } else if (containsContent(clamped)) {
            return DragTarget.eContent;
        } else {
            return DragTarget.eNothing;
        }
    }


    protected boolean isFrontDragging() {
        return state == DragTarget.eFrontHandle;
    }

    protected boolean isTailDragging() {
        return state == DragTarget.eTailHandle;
    }

    protected boolean isDragging() {
        return isFrontDragging() || isTailDragging();
    }

    public void setBitmap(Bitmap bitmap) {
        frontHandle.setIcon(bitmap);
        tailHandle.setIcon(bitmap);
    }
}
