/*
 * A base class for fixed-layout PDF page views that hands navigation, zoom, scroll and coordinate
 * calls to a FixedTypePageView held in pageDelegate. Calls that change what is shown, such as zoom
 * steps, page jumps, scrolling and a reparsing layout refresh, schedule a redraw after delegating.
 * The constructor passes only the page number and size to BasePageView. pageDelegate starts null
 * and is not assigned here, so these forwarders work only once a subclass sets it.
 * PageAnimationView overrides every forwarder to use its own inner view instead.
 */
package com.galvovex.apabikit.view.fixedflow2;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;

import com.galvovex.apabikit.def.FloatPoint;
import com.galvovex.apabikit.domain.doc.DocRenderer;
import com.galvovex.apabikit.view.BasePageView;
import com.galvovex.apabikit.view.FixedTypePageView;
import com.galvovex.apabikit.view.MoveResult;
import com.galvovex.apabikit.view.Overlay;
import com.galvovex.apabikit.view.PageFlipListener;
import com.galvovex.apabikit.view.area.OffsetPair;
import com.galvovex.apabikit.view.area.SwitchState;
import com.galvovex.commondef.CommonRect;
import com.galvovex.pdfkit.PDFDocWrapper;

/**
 * 基本页面视图.
 * 
 * 
 */
public class PdfBasePageView extends BasePageView {
    protected FixedTypePageView pageDelegate = null;

    /**
     * doc and onPageListener are accepted but not used here.
     */
    public PdfBasePageView(Context context, PDFDocWrapper doc, long pageNum, int viewWidth, int viewHeight,
            PageFlipListener onPageListener) {
        super(context, pageNum, viewWidth, viewHeight);
    }

    @Override
    public boolean promptIfFirstPage() {
        return pageDelegate.promptIfFirstPage();
    }

    @Override
    public boolean promptIfLastPage() {
        return pageDelegate.promptIfLastPage();
    }

    @Override
    public Point toScreenPoint(FloatPoint pt) {
        return pageDelegate.toScreenPoint(pt);
    }

    @Override
    public MoveResult checkMoveAllowed(int x, int y) {
        return pageDelegate.checkMoveAllowed(x, y);
    }

    @Override
    public void setViewMode(int viewMode) {
        // Stores the view mode without applying it.
        setViewMode(viewMode, false);
    }

    @Override
    public boolean fillScrollOffset(OffsetPair position) {
        return pageDelegate.fillScrollOffset(position);
    }

    @Override
    public DocRenderer getDocument() {
        return pageDelegate.getDocument();
    }

    /**
     * Both setViewMode overloads end here at the delegate.
     */
    public void setViewMode(int mode, boolean apply) {
        pageDelegate.setViewMode(mode, apply);
    }

    @Override
    public boolean onGesture(SwitchState state) {
        return pageDelegate.onGesture(state);
    }

    @Override
    public boolean isPageTurnable() {
        return pageDelegate.isPageTurnable();
    }

    @Override
    public void stepZoomIn() {
        pageDelegate.stepZoomIn();
        // Redraws after the delegate changes state. stepZoomOut, goToPage, goToPrevPage and
        // goToNextPage follow the same pattern.
        invalidate();
    }

    @Override
    public void stepZoomOut() {
        pageDelegate.stepZoomOut();
        invalidate();
    }

    /**
     * When the delegate reports no change, returns false without a redraw. Otherwise it returns
     * true and redraws only if reparse is set. Example: a change with reparse false returns true
     * with no invalidate.
     */
    @Override
    public boolean refreshLayout(boolean doubleLayout, boolean reparse, boolean hasScale) {
        boolean update = pageDelegate.refreshLayout(doubleLayout, reparse, hasScale);
        if (update == false) {
            return false;
        }
        if (reparse) {
            invalidate();
        }
        return true;

    }

    /**
     * Always false here.
     */
    @Override
    public boolean isPageReady() {
        return false;
    }

    @Override
    public void setCurrentPageNo(long pageNo) {
        pageDelegate.setCurrentPageNo(pageNo);
    }

    @Override
    public Point toViewPoint(FloatPoint p) {
        return pageDelegate.toViewPoint(p);
    }

    @Override
    public void setScrollOffsetX(float offsetX) {
        pageDelegate.setScrollOffsetX(offsetX);
    }

    @Override
    public void goToPage(long pageNo) {
        pageDelegate.goToPage(pageNo);
        invalidate();
    }

    @Override
    public boolean isContentBoxMode() {
        return pageDelegate.isContentBoxMode();
    }

    /**
     * Forwards to the delegate's moveByStep. PageAnimationView instead calls moveByDirection on
     * its inner view.
     */
    public boolean moveByStep(int direction, boolean backward) {
        return pageDelegate.moveByStep(direction, backward);
    }

    @Override
    public void goToPrevPage(boolean selected) {
        pageDelegate.goToPrevPage(selected);
        invalidate();
    }

    @Override
    public boolean scaleBy(float ratio) {
        return pageDelegate.scaleBy(ratio);
    }

    @Override
    public boolean scrollToPoint(Point position, boolean adjust) {
        return pageDelegate.scrollToPoint(position, adjust);
    }

    @Override
    public long getCurrentPageNo() {
        return pageDelegate.getCurrentPageNo();
    }

    @Override
    public float getScale() {
        return pageDelegate.getScale();
    }

    @Override
    public float getMaxZoom() {
        return pageDelegate.getMaxZoom();
    }

    @Override
    public void setScrollOffsetY(float offsetY) {
        pageDelegate.setScrollOffsetY(offsetY);
    }

    @Override
    public float getMinZoom() {
        return pageDelegate.getMinZoom();
    }

    @Override
    public boolean isTransforming() {
        return pageDelegate.isTransforming();
    }

    @Override
    public boolean scrollContentBy(int x, int y) {
        boolean scrolled = pageDelegate.scrollContentBy(x, y);
        // Every scroll also schedules a redraw.
        invalidate();
        return scrolled;
    }

    @Override
    public int getViewMode() {
        return pageDelegate.getViewMode();
    }

    @Override
    public float getScrollOffsetX() {
        return pageDelegate.getScrollOffsetX();
    }

    @Override
    public float getScrollOffsetY() {
        return pageDelegate.getScrollOffsetY();
    }

    @Override
    public void setContentBoxMode(boolean contentBoxMode) {
        pageDelegate.setContentBoxMode(contentBoxMode);
    }

    @Override
    public Rect toScreenRect(CommonRect rect) {
        return pageDelegate.toScreenRect(rect);
    }

    @Override
    public FloatPoint toPagePoint(Point touchPoint) {
        return pageDelegate.toPagePoint(touchPoint);
    }

    /**
     * Only BasePageView drawing happens here. PageAnimationView replaces this entirely.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    @Override
    public void endTransform() {
        pageDelegate.endTransform();
    }

    @Override
    public void goToNextPage(boolean value) {
        pageDelegate.goToNextPage(value);
        invalidate();
    }

    @Override
    public void setListener(Overlay view) {
        pageDelegate.setListener(view);
    }

    @Override
    public void beginTransform() {
        pageDelegate.beginTransform();
    }

    /**
     * Fixed at 1, the same value PageAnimationView returns.
     */
    @Override
    public int getLayoutMode() {
        return 1;
    }

}
