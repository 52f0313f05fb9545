/*
 * Displays fixed-layout document pages at a chosen zoom and hands viewport work to a Viewport
 * built with this view: offsets, dirty marking, refresh, drawing and coordinate mapping. Zoom
 * lives in zoomScale. stepZoomIn and stepZoomOut move it along the ascending zoomLevels table, and
 * scaleBy clamps it to the table's ends. Each zoom or page change marks the viewport dirty before
 * refreshLayout redraws. Navigation keeps a 1-based pageIndex bounded by pageId. moveByStep either
 * scrolls within a page or, at an edge, turns the page and snaps to the matching side. viewMode is
 * set to 1 or 2 when the page fits a view side, and to 4 otherwise.
 */
package com.galvovex.apabikit.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;

import com.welmerex.kcool.R;
import com.galvovex.apabikit.def.FloatPoint;
import com.galvovex.apabikit.domain.doc.DocRenderer;
import com.galvovex.apabikit.util.AppLog;
import com.galvovex.apabikit.util.DensityUtil;
import com.galvovex.apabikit.view.area.ModeChecker;
import com.galvovex.apabikit.view.area.OffsetPair;
import com.galvovex.apabikit.view.area.SwitchState;
import com.galvovex.apabikit.view.toast.ToastHelper;
import com.galvovex.commondef.CommonRect;

public class FixedTypePageView extends BasePageView {

    // steady scale factors.
    protected float zoomScale = 1.0f;
    // default zoom lines.
    // [1%+  2%  +   4%   +   6%   +   8%   +  10%  +  25%  +  50%   +  75%   +   100%   +  150% +  200% +  250%  + 300% + 400%]

    float minZoom;

    /**
     * The cached view size read by onGesture; when either value is 0, onGesture falls back to the
     * viewport's page rectangle.
     */
    int cachedWidth;

    int cachedHeight;

    /**
     * Must stay ascending: stepZoomIn and stepZoomOut step along it, and scaleBy clamps to the
     * first and last entries, 0.01 to 4.0.
     */
    private float[] zoomLevels = new float[]{0.01f, 0.02f, 0.04f, 0.06f, 0.08f,
            0.1f, 0.25f, 0.5f, 0.75f, 1.0f, 1.5f, 2.0f, 2.5f, 3.0f, 4.0f};

    /**
     * 1-based; goToPage accepts only 1 through pageId.
     */
    protected int pageIndex = 1;

    protected boolean contentBoxMode = false;

    /**
     * Starts at 2. onGesture, stepZoomIn and stepZoomOut overwrite it, and setViewMode stores any
     * value without a check.
     */
    int viewMode = 2;
    /**
     * isTransforming reports the inverse: beginTransform and scrollContentBy clear it, and
     * endTransform sets it.
     */
    protected boolean busy = true;

    /**
     * Holds the scroll offsets and dirty state; nearly every view operation below goes through it.
     */
    protected Viewport pageEngine = new ViewportImpl(this);

    float margin = 5.0f;

    protected DocRenderer document = null;

    PageFlipListener flipListener = null;

    /**
     * The renderer is used by getPageRect, computeBaseScale and clearBackground; pageId goes to
     * the base class and later bounds goToPage.
     */
    public FixedTypePageView(Context context, DocRenderer doc, long pageId, int width, final int height,
                                  final PageFlipListener listener){
        super(context,pageId, width, height);

        this.document = doc;
        this.setListener(listener);
    }

    /**
     * Match within one pixel: 799 against 800 matches, 798 does not.
     */
    private boolean isNear(int size, int screen) {
        return (Math.abs(size - screen)) <= 1;
    }

    /**
     * Rounds half up for non-negative results: base 2.0, value 10.3 and factor 1.0 give 20.6 + 0.5
     * = 21.1, truncated to 21.
     */
    private int scaleToPixels(float value, float factor) {
        return (int) ((this.getBaseScale() * value * factor) + 0.5F);
    }

    /**
     * Computes the density scale only while needsRedraw is false, then sets needsRedraw so later
     * calls return the stored scale.
     */
    final float getBaseScale() {
        if (!this.needsRedraw) {
            this.scale = this.computeBaseScale();
            this.needsRedraw = true;
        }
        return this.scale;
    }

    final boolean isWide() {
        return this.pageWidth > this.pageHeight;
    }

    /**
     * Fills dst in place and returns it, scaling each page edge by base scale times zoom.
     */
    Rect toViewRect(CommonRect rect, Rect dst) {
        float factor = this.getScale();
        dst.left = this.scaleToPixels(rect.left, factor);
        dst.top = this.scaleToPixels(rect.top, factor);
        dst.right = this.scaleToPixels(rect.right, factor);
        dst.bottom = this.scaleToPixels(rect.bottom, factor);
        return dst;
    }

    /**
     * Splits the remaining edge gap into equal steps no longer than scrollPos. A gap of 1500 with
     * scrollPos 800 gives ceilDiv = 2 steps, so it scrolls 1500 / 2 + 1 = 751. A zero gap gives 0
     * steps and nothing scrolls. The return value says whether a scroll was issued, and negative
     * flips its direction.
     */
    private boolean scrollBy(boolean horizontal, int mode, int scrollPos, boolean negative) {
        boolean scrolled = false;

        if (scrollPos != 0) {
            // check if need to do real scroll.
            int range = this.pageEngine.getEdgeGap(mode);
            int paging = ceilDiv(range, scrollPos);
            if (paging != 0) {

                scrollPos = range / paging + 1;

                if (negative)
                    scrollPos = -scrollPos;

                this.scrollPages(scrollPos, horizontal);

                scrolled = true;
            }
        }
        return scrolled;
    }

    /**
     * Ceiling division for a positive divisor: 7 and 3 give 9 / 3 = 3; scrollBy only calls it with
     * a nonzero divisor.
     */
    private int ceilDiv(int first, int second){
        return (first+second-1)/second;
    }

    /**
     * Skipped when checkRenderState reports 2, the state refreshLayout treats as memory not ready
     * for drawing.
     */
    private void scrollByDelta(int cx, int cy) {
        if ((this.checkRenderState() != 2))
            this.pageEngine.scrollBy(cx, cy, true);
    }

    /**
     * Marks the viewport dirty only when the flag actually changes.
     */
    private void setBusy(boolean busy) {
        if (this.busy != busy) {
            this.busy = busy;
            this.pageEngine.markDirty();
        }
    }

    /**
     * A true horizontal flag scrolls along y and false along x, matching moveByStep, which pairs
     * true with pageHeight.
     */
    private void scrollPages(int scrollPos, boolean horizontal) {
        if (horizontal)
            this.scrollByDelta(0, scrollPos);
        else
            this.scrollByDelta(scrollPos, 0);
    }

    /**
     * Sets the x offset to 0 and lays out again, returning refreshLayout's result; resetVertical
     * does the same for y.
     */
    private boolean resetHorizontal() {
        this.pageEngine.setOffsetX(0);
        return this.refreshLayout(true, true, false);
    }

    private boolean resetVertical() {
        this.pageEngine.setOffsetY(0);
        return this.refreshLayout(true, true, false);
    }

    /**
     * Moves only when hasPageAt fills rect. It offsets y so the rect's bottom meets pageHeight:
     * bottom 2400 with pageHeight 800 gives offset 1600.
     */
    private boolean snapToBottom() {
        boolean moved = false;
        Rect rect = new Rect();
        if (this.pageEngine.hasPageAt(rect)) {
            this.setScrollOffsetY((float) (rect.bottom - this.pageHeight));
            moved = this.refreshLayout(true, true, false);
        }
        return moved;
    }

    /**
     * Same as snapToBottom along x: the offset is the rect's right edge minus pageWidth.
     */
    private boolean snapToRight() {
        boolean moved = false;
        Rect rect = new Rect();
        if (this.pageEngine.hasPageAt(rect)) {
            this.setScrollOffsetX((float) (rect.right - this.pageWidth));
            moved = this.refreshLayout(true, true, false);
        }
        return moved;
    }

    final boolean isFitWidth() {
        return this.getViewMode() == 1;
    }

    /**
     * These coordinate mappings return null when there is no viewport.
     */
    @Override
    public Point toScreenPoint(FloatPoint ptPage) {
        return (this.pageEngine == null) ? null : this.pageEngine
                .toScreenPoint(ptPage);
    }

    @Override
    public Rect toScreenRect(CommonRect rectPage) {
        return (this.pageEngine == null) ? null : this.pageEngine
                .toScreenRect(rectPage);
    }

    @Override
    public FloatPoint toPagePoint(Point ptScreen) {
        return (this.pageEngine == null) ? null : this.pageEngine
                .toDocPoint(ptScreen);
    }

    @Override
    public DocRenderer getDocument() {
        return this.document;
    }

    @Override
    public MoveResult checkMoveAllowed(int xDelta, int yDelta) {
        return this.pageEngine.checkMove(xDelta, yDelta);
    }

    @Override
    public void setViewMode(int viewMode) {
        this.setViewMode(viewMode, false);
    }

    /**
     * Stores the mode, then onGesture may replace it based on page and view sizes; a null state
     * skips reporting whether the mode changed.
     */
    public void setViewModeAndApply(int viewMode, SwitchState state){
        this.viewMode = viewMode;
        this.onGesture(state);
    }

    /**
     * With apply false the mode is stored as given; with apply true, onGesture can recompute it.
     */
    public void setViewMode(int viewMode, boolean apply){
        if (!apply){
            this.viewMode = viewMode;
        }else {
            this.setViewModeAndApply(viewMode, null);
        }
    }

    /**
     * Unlike goToPage, there is no range check and no refresh, and the long is narrowed to int.
     */
    @Override
    public void setCurrentPageNo(long pageNo) {
        if (this.pageIndex != pageNo) {
            this.pageIndex = (int) pageNo;
            if (this.pageEngine != null)
                this.pageEngine.markDirty();
        }
    }

    Rect toRect(CommonRect rect) {
        return this.toViewRect(rect, new Rect());
    }

    public float getZoom() {
        return this.zoomScale;
    }

    @Override
    public void setScrollOffsetY(float offsetY) {
        this.pageEngine.setOffsetY(offsetY);
    }

    public void setListener(PageFlipListener listener){
        this.flipListener = listener;
    }

    @Override
    public void goToPrevPage(boolean highlighted) {
        // The flag is ignored; asks goToPage for the previous page, which rejects index 0 on page
        // 1.
        this.goToPage((long)(pageIndex - 1));
    }

    /**
     * Clamps to the ends of zoomLevels and returns false when clamping happened: 5.0 becomes 4.0
     * and returns false, while 0.3 is kept and returns true. Values between table entries are kept
     * as given. The viewport is marked dirty only when zoom moved by at least 0.001, and no
     * refresh is started here.
     */
    @Override
    public boolean scaleBy(float scaleFactor) {
        boolean scaled = false;
        float targetScale = scaleFactor;

        if (targetScale < this.zoomLevels[0]) {
            targetScale = this.zoomLevels[0];
            scaled = true;
        } else {
            float maxZoom = this.zoomLevels[this
                    .zoomLevels.length - 1];
            if (targetScale > maxZoom) {
                targetScale = maxZoom;
                scaled = true;
            }
        }
        float oldFactor = this.zoomScale;

        this.zoomScale = targetScale;

        if ((Math.abs(oldFactor - this.zoomScale) >= 1.E-3f)
                && this.pageEngine != null) {
            this.pageEngine.markDirty();
        }
        return !scaled;
    }

    /**
     * r is normalized even when hitTest fails; the return value reports only hitTest's success.
     */
    public boolean getPageRect(long pageIndex, int mode, CommonRect r) {
        boolean successed = this.document.hitTest(pageIndex, mode, r);
        r.normalize();
        return successed;
    }

    protected boolean getPageRect(long pageIndex, CommonRect r) {
        // Mode 2 when contentBoxMode is set, otherwise 0.
        return this.getPageRect(pageIndex, this.contentBoxMode ? 2 : 0, r);
    }

    /**
     * Fails when the viewport bounds cannot be updated; otherwise raises a zoom below minZoom up
     * to minZoom through scaleBy.
     */
    @Override
    public boolean isPageTurnable() {
        if (!this.pageEngine.updateBounds(true)) {
            return false;
        }
         float oldScale = this.getMinZoom();

         if (this.getZoom() < oldScale)
             this.scaleBy(oldScale);
         return true;
    }

    @Override
    public boolean scrollToPoint(Point pt, boolean isUsingColumn) {
        return this.pageEngine.centerOn(pt, isUsingColumn);
    }

    /**
     * Combines the document's scale with the device density; getBaseScale caches the result.
     */
    protected float computeBaseScale() {
        return DensityUtil.computeScale(this.document.getScale(), this.getDensityDpi());
    }

    @Override
    public boolean fillScrollOffset(OffsetPair outputPoint) {
        return this.pageEngine.fillPosition(outputPoint);
    }

    /**
     * Sets viewMode from how the page size compares with the view size, within one pixel. Equal
     * widths give 1 for wide pages and 2 otherwise, equal heights give 2, and anything else gives
     * 4. A view of 800 by 1200 with a page of 800 by 1100 matches on width and the page is not
     * wide, so the mode is 2. With no cached size and no viewport page rect, it returns false and
     * leaves the mode as it was. A zero page size also returns false and keeps the mode.
     * state.enabled is true only when the mode did not change.
     */
    @Override
    public boolean onGesture(SwitchState state) {
        boolean success = true;
        int oldViewMode = this.viewMode;

        int vWidth = this.cachedWidth;
        int vHeight = this.cachedHeight;

        if (vWidth == 0 || vHeight == 0) {
            Rect rcScreen = new Rect();
            if (!this.pageEngine.hasPageAt(rcScreen)) {
                return false;
            } else {
                vWidth = rcScreen.width();
                vHeight = rcScreen.height();
            }
        }

        if (this.pageWidth == 0 || this.pageHeight == 0) {
            success = false;
        } else {
            // pick the view mode from how the page size matches the view size.
            if (this.isNear(this.pageWidth, vWidth)) {
                this.viewMode = this.isWide() ? 1 : 2;
            } else if (this.isNear(this.pageHeight, vHeight)) {
                this.viewMode = 2;
            } else {
                this.viewMode = 4;
            }
        }
        if (state != null)
            state.enabled = (oldViewMode == this.viewMode);
        return success;
    }

    /**
     * Assigns the array returned by bitmapSource and takes its dimensions from the viewport rather
     * than the page; it fails only when there are no pixels.
     */
    @Override
    public boolean fillPixelBuffer(PixelBuffer bitmapData) {
        int[] pixels = this.bitmapSource.getPixels();
        if (pixels == null) {
            return false;
        }

        bitmapData.pixels = pixels;

        bitmapData.width = this.pageEngine.getViewWidth();
        bitmapData.height = this.pageEngine.getViewHeight();

        return true;
    }

    /**
     * Runs the base refresh first and stops when the render state is 2. State 0 forces a dirty
     * mark before the viewport refresh, whose result is returned.
     */
    @Override
    public boolean refreshLayout(boolean forward, boolean smoothly, boolean force) {
        if (this.pageEngine == null)
            return false;

        super.refreshLayout(forward, smoothly, force);

        int state = this.checkRenderState();
        if (state == 2) {
            AppLog.warn("FixedTypePageView", "memory not ready for draw.");
            return false;
        }

        if (state == 0) {
            this.pageEngine.markDirty();
        }
        return this.pageEngine.refresh(forward, smoothly, force);
    }

    @Override
    public Point toViewPoint(FloatPoint point) {
        float factor = this.getScale();
        return new Point(this.scaleToPixels(point.x, factor), this.scaleToPixels(point.y, factor));
    }

    @Override
    public boolean isTransforming() {
        return !this.busy;
    }

    /**
     * True when the edge gap in that direction is 10 or less, which moveByStep treats as being at
     * the page edge.
     */
    public boolean canMove(int ge) {
        return (this.pageEngine.getEdgeGap(ge) <= 10);
    }

    /**
     * Clears busy without marking the viewport dirty, unlike beginTransform, and reports whether
     * the scroll was sent.
     */
    @Override
    public boolean scrollContentBy(int cx, int cy) {
        boolean modified = false;
        this.busy = false;
        if (this.checkRenderState() != 2) {
            this.pageEngine.scrollBy(cx, cy, true);
            modified = true;
        }
        return modified;
    }

    @Override
    public int getLayoutMode() {
        return 1;
    }

    @Override
    public void setScrollOffsetX(float offsetX) {
        this.pageEngine.setOffsetX(offsetX);
    }

    /**
     * Only indexes from 1 to pageId that differ from the current page are handled; ready is set
     * while the refresh runs.
     */
    @Override
    public void goToPage(long index) {
        if (index >= 1L && index <= this.pageId
                && this.pageIndex != index) {
            ready = true;
            // changes page.
            this.pageIndex = (int) index;

            if (this.pageEngine != null){
                if (!this.isPageTurnable())
                    return;
                this.pageEngine.markDirty();
            }
            this.refreshLayout(false, true ,true);
            ready = false;
        }
    }

    /**
     * When the edge gap for move is at most 10, the page turns, backwards if inverse. A true
     * result from promptIfFirstPage or promptIfLastPage stops the turn. After the turn it snaps:
     * move 1 to the right edge, 2 to the bottom, and 3 and 4 reset x or y to 0. Otherwise it
     * scrolls within the page by one page height or width, negated for moves 1 and 2. It returns
     * false when a prompt stops the turn or isPageTurnable fails.
     */
    public boolean moveByStep(int move, boolean inverse){
        boolean success = false;
        boolean byPage = false;
        pageEngine.updateFromRect(true);
        boolean check = this.canMove(move);
        if (check) {
            // at the page edge: turn to the neighbouring page.
            if (inverse) {
                if (this.promptIfFirstPage())
                    return success;
                this.pageIndex--;
            } else {
                if (this.promptIfLastPage())
                    return success;
                this.pageIndex++;
            }
            if (!this.isPageTurnable())
                return success;
            switch (move) {
                case 1:
                    this.snapToRight();
                    break;
                case 2:
                    this.snapToBottom();
                    break;
                case 3:
                    this.resetHorizontal();
                    break;
                case 4:
                    this.resetVertical();
                    break;
            }
            success = true;
        } else {
            // scroll inside the current page.
            boolean horizontal = ModeChecker.isHorizontalMode(move);
            int scrollRange = horizontal ? pageHeight: pageWidth;

            if(move == 1 || move == 2)
                byPage = true;

            success = this.scrollBy(horizontal, move, scrollRange, byPage);
        }
        return success;
    }

    /**
     * The flag is ignored. On the last page nothing happens; otherwise goToPage checks the bound
     * again.
     */
    @Override
    public void goToNextPage(boolean isUsingColumn) {
        if (this.pageIndex != this.pageId)
            this.goToPage(this.pageIndex + 1);
    }

    @Override
    public void beginTransform() {
        this.setBusy(false);
    }

    @Override
    public void setContentBoxMode(boolean contentBoxMode) {
        // contentBoxMode also selects hitTest mode 2 and is what isContentBoxMode reports.
        if (this.contentBoxMode != contentBoxMode) {
            this.contentBoxMode = contentBoxMode;
            this.pageEngine.markDirty();
        }
    }

    @Override
    public int getViewMode() {
        return this.viewMode;
    }

    @Override
    public boolean isFirstPage() {
        return this.pageIndex <= 1;
    }

    @Override
    public boolean isLastPage() {
        return this.pageIndex >= this.pageId;
    }

    @Override
    public float getScrollOffsetX() {
        return this.pageEngine.getOffsetX();
    }

    @Override
    public float getScrollOffsetY() {
        return this.pageEngine.getOffsetY();
    }

    @Override
    public void endTransform() {
        this.setBusy(true);
    }

    /**
     * Picks the largest table level below the current zoom, so 1.0 goes to 0.75. At or below
     * minZoom it settles on minZoom and sets mode 1 or 2 by page shape; otherwise the mode becomes
     * 4. Within 0.001 of minZoom, only a toast is shown.
     */
    @Override
    public void stepZoomOut() {

        if (Math.abs(this.zoomScale - this.minZoom) < 1.0E-3f){
            ToastHelper.getInstance().showResource(getContext(),R.string.error_zoomout, false);
        }else{
            float scale = this.zoomScale;

            int index = this.zoomLevels.length - 1;

            for (; index >= 0; index--) {
                if (this.zoomLevels[index] < scale) {
                    scale = this.zoomLevels[index];
                    break;
                }
            }
            boolean rollback = false;
            if (scale <= this.minZoom) {
                scale = this.minZoom;
                rollback = true;
            }

            this.zoomScale = scale;

            if (rollback) {
                this.viewMode = this.isWide() ? 1 : 2;
            } else {
                this.viewMode = 4;
            }

            this.pageEngine.markDirty();
            this.refreshLayout(true, true, true);
        }


    }

    @Override
    public long getCurrentPageNo() {
        return this.pageIndex;
    }

    @Override
    public float getMinZoom() {
        return this.minZoom;
    }

    @Override
    public float getScale() {
        return this.zoomScale;
    }

    @Override
    public float getMaxZoom() {
        return this.zoomLevels[this.zoomLevels.length - 1];
    }

    /**
     * The base drawing comes first, then the viewport, then the listener, if one is set, on top.
     */
    @Override
    public void onDraw(Canvas canvas) {
        // draw the page first.
        super.onDraw(canvas);
        if (this.pageEngine != null)
            this.pageEngine.draw(canvas);

        if (listener != null){
            this.listener.draw(canvas);
        }
    }

    @Override
    public boolean isPageReady(){
        return false;
    }

    /**
     * Moves to the first table level above the current zoom, so 1.2 goes to 1.5, and sets mode 4.
     * With no level above, the zoom stays and the cap below holds it at 4.0 at most. At the top
     * level only a toast is shown.
     */
    @Override
    public void stepZoomIn() {
        if (Math.abs(this.zoomScale - this.zoomLevels[this.zoomLevels.length - 1]) < 1.0E-3f) {
            ToastHelper.getInstance().showResource(getContext(),R.string.error_zoomin, false);
        } else {
            float scale = this.zoomScale;
            int index = 0;
            for (; index < this.zoomLevels.length; index++) {
                if (this.zoomLevels[index] > scale) {
                    scale = this.zoomLevels[index];
                    break;
                }
            }

            this.zoomScale = scale;

            if (this.zoomScale > this.zoomLevels[this.zoomLevels.length - 1])
                this.zoomScale = this.zoomLevels[this.zoomLevels.length - 1];
            this.viewMode = 4;
            this.pageEngine.markDirty();
            this.refreshLayout(true, true, true);
        }
    }

    @Override
    public void markViewportDirty() {
        if (this.pageEngine != null)
            this.pageEngine.markDirty();
    }

    @Override
    public boolean isContentBoxMode() {
        return this.contentBoxMode;
    }

    protected void clearBackground(){
        // set color.
        this.document.setPageIndex(Color.argb(255, 0, 0, 0));
    }

}
