/*
 * Shows one document page at a chosen zoom and scroll position, and hands coordinate mapping,
 * scrolling and layout to a viewport handler created over this view. Zoom lives in `zoom` and is
 * either clamped to or stepped through the ascending ZOOM_LEVELS table. fitMode takes the values
 * 1, 2 and 4, set by onGesture and the zoom steps. Page changes, zoom changes and mode switches
 * call viewport.clearState so the viewport recomputes. refreshLayout runs the base-class layout
 * and then the viewport's. Page rects come from DocRenderer hit tests made under the static LOCK,
 * and getPageRect caches them per page.
 */
package com.galvovex.apabikit.view;

import android.content.Context;
import android.graphics.Bitmap;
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

public class PageView extends BasePageView {

    /**
     * Static, so one monitor is shared by every PageView; loadRect holds it across its hit tests,
     * which keeps those renderer calls from overlapping between views.
     */
    public static final Object LOCK = new Object();
    /**
     * Scaled page size returned by the getters; onGesture treats 0 in either field as unknown and
     * asks the viewport for the page rect instead.
     */
    int scaledPageWidth;
    int scaledPageHeight;
    /**
     * Must stay ascending. scaleBy clamps to the first and last entries, and
     * stepZoomIn/stepZoomOut step to neighbouring entries.
     */
    private float[] ZOOM_LEVELS = {0.01F, 0.02F, 0.04F, 0.06F, 0.08F, 0.1F, 0.25F, 0.5F, 0.75F, 1.0F, 1.5F, 2.0F,
            2.5F, 3.0F, 4.0F};
    /**
     * 1-based page number; goToPage accepts only 1..pageId, while setCurrentPageNo and
     * moveByDirection change it without that range check.
     */
    protected int currentPage = 1;
    protected float zoom = 1.0f;
    /**
     * onGesture sets 1 when the view is wide and the page width matches it, 2 when the width
     * matches a non-wide view or the height matches, and 4 otherwise; stepZoomIn always sets 4,
     * and isFitWidthMode tests for 1.
     */
    int fitMode = 2;
    protected boolean contentBoxMode = false;
    /**
     * When true, loadRect normalizes the hit-test rect without clipping it to the page rect.
     */
    private boolean noCrop = false;
    protected boolean scrollEnabled = true;
    protected ViewportHandler viewport = new PageViewport(this);
    protected DocRenderer document = null;
    PageFlipListener flipListener = null;
    /**
     * Lower zoom bound read through getMinZoom by stepZoomOut and isPageTurnable.
     */
    float minZoom;
    public boolean loaded = false;
    /**
     * Cached result of getPageRect, valid for pageRectPage; it becomes null after a failed load,
     * so the next call loads again.
     */
    CommonRect pageRect = null;
    private int pageRectPage = 0;

    public PageView(Context context, DocRenderer document, long timestamp, int pageWidth, int pageHeight, PageFlipListener listener, boolean crop) {
        super(context, timestamp, pageWidth, pageHeight);
        this.document = document;
        setListener(listener);
        // The crop argument is stored as noCrop unchanged, so passing true turns clipping off in
        // loadRect.
        this.noCrop = crop;
    }

    /**
     * Document coordinate to view pixel: baseScale * coord * zoom, rounded by adding 0.5 and
     * truncating. Example: base 2, coord 10.3, zoom 1.5 gives 30.9 + 0.5 = 31.4, so 31.
     */
    private int scaledPixel(float coord, float scale) {
        return (int) ((getBaseScale() * coord * scale) + 0.5f);
    }

    /**
     * Maps each edge on its own with scaledPixel and applies no scroll offset, so the result is
     * relative to the page at the current zoom; dest is filled and returned.
     */
    Rect toViewRect(CommonRect src, Rect dest) {
        float scale = getScale();
        dest.left = scaledPixel(src.left, scale);
        dest.top = scaledPixel(src.top, scale);
        dest.right = scaledPixel(src.right, scale);
        dest.bottom = scaledPixel(src.bottom, scale);
        return dest;
    }

    /**
     * Edges that only touch count as overlapping, which gives a zero-width or zero-height result.
     * With no overlap the new CommonRect is returned as constructed. Example: (0,0,100,100) and
     * (50,50,150,150) give (50,50,100,100).
     */
    private CommonRect intersect(CommonRect globalRect, CommonRect localRect) {
        CommonRect resultRect = new CommonRect();
        if (overlaps(globalRect, localRect)) {
            float l = maxOf(globalRect.left, localRect.left);
            float t = maxOf(globalRect.top, localRect.top);
            float r = minOf(globalRect.right, localRect.right);
            float b = minOf(globalRect.bottom, localRect.bottom);
            resultRect.SetRectValue(l, t, r, b);
        }
        return resultRect;
    }

    /**
     * Splits the distance to the edge into ceil(dist / pageSize) steps and scrolls one step of
     * dist / count + 1, negated when reverse is set. Example: dist 250, pageSize 100 gives 3 steps
     * and a scroll of 83 + 1 = 84. It returns false when pageSize is 0 or the distance is 0, since
     * countPages then gives 0.
     */
    private boolean scrollSteps(boolean vertical, int edge, int pageSize, boolean reverse) {
        boolean handled = false;
        if (pageSize != 0) {
            int distToEdge = viewport.getDistanceToEdge(edge);
            int pageCount = countPages(distToEdge, pageSize);
            if (pageCount != 0) {
                int pages = (distToEdge / pageCount) + 1;
                scrollAlong(reverse ? -pages : pages, vertical);
                handled = true;
            }
        }
        return handled;
    }

    private boolean resetHorizontal() {
        // Jumps to the left edge and relays out with reset and refresh set but without force.
        viewport.setScrollX(0.0f);
        return refreshLayout(true, true, false);
    }

    private boolean resetVertical() {
        viewport.setScrollY(0.0f);
        return refreshLayout(true, true, false);
    }

    /**
     * setScrollOffsetX sets the viewport's X scroll here, lining the page's right edge up with the
     * view's right edge.
     */
    private boolean snapToRight() {
        boolean handled = false;
        Rect rect = new Rect();
        // When intersectsPage reports false, nothing scrolls, no layout runs and false is
        // returned.
        if (viewport.intersectsPage(rect)) {
            setScrollOffsetX(rect.right - this.pageWidth);
            handled = refreshLayout(true, true, false);
        }
        return handled;
    }

    /**
     * setScrollOffsetY sets the Y scroll, lining the page's bottom up with the view's bottom.
     */
    private boolean snapToBottom() {
        boolean handled = false;
        Rect rect = new Rect();
        if (viewport.intersectsPage(rect)) {
            setScrollOffsetY(rect.bottom - this.pageHeight);
            handled = refreshLayout(true, true, false);
        }
        return handled;
    }

    final boolean isWide() {
        return this.pageWidth > this.pageHeight;
    }

    final boolean isFitWidthMode() {
        return getViewMode() == 1;
    }

    /**
     * Lazily cached: while needsRedraw is false the scale is recomputed with computeBaseScale and
     * the flag is set, so later calls return the stored value until the flag is cleared.
     */
    final float getBaseScale() {
        if (!this.needsRedraw) {
            this.scale = computeBaseScale();
            this.needsRedraw = true;
        }
        return this.scale;
    }

    private float minOf(float a, float b) {
        return a > b ? b : a;
    }

    private boolean overlaps(CommonRect a, CommonRect b) {
        return a.left <= b.right && a.right >= b.left && a.top <= b.bottom && a.bottom >= b.top;
    }

    private float maxOf(float a, float b) {
        return a < b ? b : a;
    }

    /**
     * A 1-pixel tolerance absorbs the rounding in scaledPixel; 800 against 801 counts as equal.
     */
    private boolean nearlyEqual(int expected, int actual) {
        return Math.abs(expected - actual) <= 1;
    }

    private void scrollByDelta(int dx, int dy) {
        viewport.scrollBy(dx, dy, true);
    }

    /**
     * Ceiling division for positive pageSize: (250, 100) gives 3, (200, 100) gives 2, (0, 100)
     * gives 0.
     */
    private int countPages(int dist, int pageSize) {
        return ((dist + pageSize) - 1) / pageSize;
    }

    private void setScrollEnabled(boolean enabled) {
        // Acts only on a real change, so repeated begin/endTransform calls do not clear the
        // viewport state again.
        if (scrollEnabled != enabled) {
            scrollEnabled = enabled;
            viewport.clearState();
        }
    }

    /**
     * Sends the delta to one axis of viewport.scrollBy with refresh on: true goes to y, false to
     * x.
     */
    private void scrollAlong(int delta, boolean horizontal) {
        if (horizontal) {
            scrollByDelta(0, delta);
        } else {
            scrollByDelta(delta, 0);
        }
    }

    @Override
    public Bitmap getBitmap() {
        return bitmap;
    }

    @Override
    public int getScaledPageWidth() {
        return scaledPageWidth;
    }

    @Override
    public int getScaledPageHeight() {
        return scaledPageHeight;
    }

    @Override
    public Point toScreenPoint(FloatPoint coord) {
        Point point;
        // The viewport is assigned at field declaration, so this null branch matters only if the
        // field is replaced; this mapping applies scroll, unlike toViewPoint.
        if (viewport == null) {
            point = null;
        } else {
            point = viewport.toScreenPoint(coord);
        }
        return point;
    }

    @Override
    public Rect toScreenRect(CommonRect docRect) {
        Rect rect;
        if (viewport == null) {
            rect = null;
        } else {
            rect = viewport.toScreenRect(docRect);
        }
        return rect;
    }

    @Override
    public FloatPoint toPagePoint(Point screenPt) {
        FloatPoint floatPoint;
        if (viewport == null) {
            floatPoint = null;
        } else {
            floatPoint = viewport.toPagePoint(screenPt);
        }
        return floatPoint;
    }

    @Override
    public DocRenderer getDocument() {
        return document;
    }

    @Override
    public MoveResult checkMoveAllowed(int dx, int dy) {
        return viewport.checkMoveAllowed(dx, dy);
    }

    /**
     * Inverse of toViewRect: every edge is divided by baseScale * zoom. Example: combined scale 2
     * and left 40 give 20. It logs and returns null when the combined scale is below 1e-6.
     */
    public CommonRect toDocRect(Rect rect) {
        CommonRect docRect = new CommonRect();
        float scale = getBaseScale();
        float curScale = scale * getScale();
        if (Math.abs(curScale) < 1.0E-6F) {
            AppLog.error("CalculateError", "ZERO Devider !");
            return null;
        }
        docRect.left = rect.left / curScale;
        docRect.right = rect.right / curScale;
        docRect.top = rect.top / curScale;
        docRect.bottom = rect.bottom / curScale;
        return docRect;
    }

    @Override
    public void setViewMode(int viewMode) {
        setViewMode(viewMode, false);
    }

    /**
     * fitMode is stored first, then onGesture may overwrite it from the page and view sizes; a
     * non-null state gets enabled = true only when the recomputed mode equals the stored one.
     */
    public void setViewModeAndApply(int viewMode, SwitchState state) {
        this.fitMode = viewMode;
        onGesture(state);
    }

    /**
     * Without apply only fitMode is stored. Otherwise onGesture recomputes it right away,
     * replacing viewMode.
     */
    public void setViewMode(int viewMode, boolean apply) {
        if (!apply) {
            this.fitMode = viewMode;
        } else {
            setViewModeAndApply(viewMode, (SwitchState) null);
        }
    }

    @Override
    public void setCurrentPageNo(long pageNo) {
        if (this.currentPage != pageNo) {
            // The comparison is made against the long before narrowing, and no range check is
            // applied; the viewport is cleared only on a real change.
            this.currentPage = (int) pageNo;
            if (this.viewport != null) {
                this.viewport.clearState();
            }
        }
    }

    @Override
    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    @Override
    public void drawOverlay(Canvas canvas) {
        if (listener != null) {
            listener.draw(canvas);
        }
    }

    public void setListener(PageFlipListener listener) {
        this.flipListener = listener;
    }

    /**
     * Relies on the range check in goToPage, so from page 1 the target 0 is ignored; the turning
     * flag is not used.
     */
    @Override
    public void goToPrevPage(boolean turning) {
        goToPage((long) (this.currentPage - 1));
    }

    /**
     * Clamps to the first and last ZOOM_LEVELS entries, 0.01 and 4.0, and still stores the clamped
     * value; it returns false only when clamping happened. Example: scaleBy(5) sets zoom 4.0 and
     * returns false. Viewport state is cleared only for a change of at least 0.001.
     */
    @Override
    public boolean scaleBy(float scale) {
        int flag = 0;
        if (scale < ZOOM_LEVELS[0]) {
            flag = 1;
            scale = ZOOM_LEVELS[0];
        } else if (scale > ZOOM_LEVELS[ZOOM_LEVELS.length - 1]) {
            scale = ZOOM_LEVELS[ZOOM_LEVELS.length - 1];
            flag = 1;
        }
        float zoomBefore = this.zoom;
        this.zoom = scale;
        if (Math.abs(zoomBefore - this.zoom) >= 0.001f && this.viewport != null) {
            this.viewport.clearState();
        }
        return flag == 0;
    }

    /**
     * Fills rect from a hit test with elementCount and edits it in place. Otherwise the rect is
     * intersected with the element-1 rect and normalized, and success then needs both hit tests to
     * succeed. With no overlap, rect takes the values of a new CommonRect.
     */
    public boolean loadRect(long pageNumber, int elementCount, CommonRect rect) {
        boolean success;
        synchronized (this.LOCK) {
            success = this.document.hitTest(pageNumber, elementCount, rect);
            // In these modes the result is the first hit test's result alone.
            if (this.contentBoxMode || this.noCrop) {
                rect.normalize();
            } else {
                // limit the requested rect to the page's own rect
                CommonRect localRect = new CommonRect();
                boolean success2 = this.document.hitTest(pageNumber, 1, localRect);
                CommonRect globalRect = intersect(localRect, rect);
                rect.bottom = globalRect.bottom;
                rect.left = globalRect.left;
                rect.right = globalRect.right;
                rect.top = globalRect.top;
                rect.normalize();
                if (!success || !success2) {
                    success = false;
                } else {
                    success = true;
                }
            }
        }
        return success;
    }

    protected boolean loadRegion(long pageNumber, CommonRect rect) {
        // Element count is 2 (the content box) in content-box mode, else 0.
        return loadRect(pageNumber, this.contentBoxMode ? 2 : 0, rect);
    }

    @Override
    public boolean scrollToPoint(Point point, boolean animated) {
        return this.viewport.scrollToPoint(point, animated);
    }

    @Override
    public boolean fillScrollOffset(OffsetPair offsets) {
        return this.viewport.fillScrollOffset(offsets);
    }

    /**
     * Infers fitMode from how the current scaled page size compares with the view size, with a
     * 1-pixel tolerance. Example: view 1080x1920 and page 1080x1500 match on width in a non-wide
     * view, giving 2. A page whose height matches 1920 but not the width also gives 2. Neither
     * matching gives 4.
     */
    @Override
    public boolean onGesture(SwitchState state) {
        boolean flag = true;
        boolean fitModeUnchanged = false;
        int oldFitMode = this.fitMode;
        int currentWidth = this.scaledPageWidth;
        int currentHeight = this.scaledPageHeight;
        // An unknown scaled size is replaced by the viewport's page rect; if that fails, the
        // method returns false before changing fitMode or state.
        if (currentWidth == 0 || currentHeight == 0) {
            Rect rect = new Rect();
            if (!this.viewport.intersectsPage(rect)) {
                return false;
            }
            currentWidth = rect.width();
            currentHeight = rect.height();
        }
        // A view with zero size keeps the old fitMode and returns false, but state is still
        // updated below.
        if (this.pageWidth == 0 || this.pageHeight == 0) {
            flag = false;
        } else if (nearlyEqual(this.pageWidth, currentWidth)) {
            if (isWide()) {
                this.fitMode = 1;
            } else {
                this.fitMode = 2;
            }
        } else if (nearlyEqual(this.pageHeight, currentHeight)) {
            this.fitMode = 2;
        } else {
            this.fitMode = 4;
        }
        if (state != null) {
            if (oldFitMode == this.fitMode) {
                fitModeUnchanged = true;
            }
            state.enabled = fitModeUnchanged;
        }
        return flag;
    }

    /**
     * Exposes the pixel array of bitmapSource together with the viewport's buffer size; when no
     * pixels are available, buffer is left untouched and false is returned.
     */
    @Override
    public boolean fillPixelBuffer(PixelBuffer buffer) {
        boolean flag;
        int[] pixels = this.bitmapSource.getPixels();
        if (pixels == null) {
            flag = false;
        } else {
            buffer.pixels = pixels;
            buffer.width = this.viewport.getBufferWidth();
            buffer.height = this.viewport.getBufferHeight();
            flag = true;
        }
        return flag;
    }

    /**
     * The base class lays out first; the returned value is only the viewport's result.
     */
    @Override
    public boolean refreshLayout(boolean reset, boolean refresh, boolean force) {
        boolean success;
        if (this.viewport == null) {
            success = false;
        } else {
            super.refreshLayout(reset, refresh, force);
            success = this.viewport.refreshLayout(reset, refresh, force);
        }
        return success;
    }

    /**
     * Same mapping as toViewRect, without scroll offset, unlike toScreenPoint.
     */
    @Override
    public Point toViewPoint(FloatPoint pt) {
        float curScale = getScale();
        return new Point(scaledPixel(pt.x, curScale), scaledPixel(pt.y, curScale));
    }

    public Rect toViewRectFor(CommonRect globalRect) {
        if (this.viewport == null) {
            return null;
        }
        return this.viewport.toDisplayRect(globalRect);
    }

    @Override
    public void setScrollOffsetX(float offsetX) {
        this.viewport.setScrollX(offsetX);
    }

    /**
     * Out-of-range numbers are ignored silently. When isPageTurnable is false the method returns
     * at once: currentPage already holds the new number, ready stays true, and no layout refresh
     * runs.
     */
    @Override
    public void goToPage(long pageNumber) {
        if (pageNumber >= 1 && pageNumber <= this.pageId) {
            this.ready = true;
            this.currentPage = (int) pageNumber;
            if (this.viewport != null) {
                if (!isPageTurnable()) {
                    return;
                }
                this.viewport.clearState();
            }
            this.ready = false;
            refreshLayout(true, true, false);
        }
    }

    @Override
    public void goToNextPage(boolean scrolling) {
        // Stops at pageId; the scrolling flag is not used.
        if (currentPage != pageId) {
            goToPage((long) (currentPage + 1));
        }
    }

    /**
     * True while scrolling is disabled, that is between beginTransform and endTransform, or after
     * scrollContentBy.
     */
    @Override
    public boolean isTransforming() {
        return this.scrollEnabled ^ true;
    }

    /**
     * Counts as near when within 10 pixels of the given edge.
     */
    public boolean isNearEdge(int edge) {
        return this.viewport.getDistanceToEdge(edge) <= 10;
    }

    @Override
    public boolean scrollContentBy(int x, int y) {
        // Disables scrolling by setting the field directly, skipping the viewport.clearState done by
        // setScrollEnabled. Always returns true.
        this.scrollEnabled = false;
        this.viewport.scrollBy((float) x, (float) y, true);
        return true;
    }

    public boolean moveByDirection(int direction, boolean backward) {
        // Near an edge, a first/last-page prompt returning true ends the call with false. Otherwise
        // currentPage steps by one without a bounds check and the view jumps to the matching edge.
        int size;
        boolean handled = false;
        // Brings the content size up to date before the edge distance is measured.
        this.viewport.updateContentSize(true);
        if (isNearEdge(direction)) {
            if (backward) {
                if (promptIfFirstPage()) {
                    return handled;
                }
                currentPage--;
            } else {
                if (promptIfLastPage()) {
                    return handled;
                }
                currentPage++;
            }
            // Directions 1 to 4 choose where the new page starts: the right edge, the bottom, x
            // reset to 0, or y reset to 0; other values move the page without repositioning.
            switch (direction) {
                case 1:
                    snapToRight();
                    break;
                case 2:
                    snapToBottom();
                    break;
                case 3:
                    resetHorizontal();
                    break;
                case 4:
                    resetVertical();
                    break;
            }
            handled = true;
        } else {
            // When ModeChecker.isHorizontalMode is true, the step is the view height and
            // scrollAlong moves along y; otherwise the step is the view width along x.
            boolean vertical = ModeChecker.isHorizontalMode(direction);
            if (vertical) {
                size = this.pageHeight;
            } else {
                size = this.pageWidth;
            }
            // handled is reused as the reverse argument of scrollSteps, so directions 1 and 2
            // scroll by a negative step. Example: direction 1, distance 250, width 100 gives -84.
            if (direction == 1 || direction == 2) {
                handled = true;
            }
            handled = scrollSteps(vertical, direction, size, handled);
        }
        return handled;
    }

    @Override
    public boolean computeBounds(Rect rect) {
        return this.viewport.computeContentBounds(rect);
    }

    public Rect toRect(CommonRect docRect) {
        return toViewRect(docRect, new Rect());
    }

    /**
     * Pairs with endTransform: disabling and enabling scroll each clear viewport state once per
     * real change.
     */
    @Override
    public void beginTransform() {
        setScrollEnabled(false);
    }

    @Override
    public void setScrollOffsetY(float offsetY) {
        this.viewport.setScrollY(offsetY);
    }

    @Override
    public void setScaledPageHeight(int height) {
        this.scaledPageHeight = height;
    }

    @Override
    public void setContentBoxMode(boolean contentBoxMode) {
        if (this.contentBoxMode != contentBoxMode) {
            this.contentBoxMode = contentBoxMode;
            this.viewport.clearState();
        }
    }

    @Override
    public void endTransform() {
        setScrollEnabled(true);
    }

    @Override
    public void setScaledPageWidth(int width) {

    }

    /**
     * Forwards to flipListener, so it needs a non-null listener from the constructor or
     * setListener.
     */
    @Override
    public void setLocked(boolean locked) {
        this.flipListener.setAnimated(locked);
    }

    @Override
    public int getLayoutMode() {
        return 1;
    }

    @Override
    public long getCurrentPageNo() {
        return (long) this.currentPage;
    }

    @Override
    public float getScale() {
        return this.zoom;
    }

    /**
     * The last ZOOM_LEVELS entry, 4.0.
     */
    @Override
    public float getMaxZoom() {
        return ZOOM_LEVELS[ZOOM_LEVELS.length - 1];
    }

    @Override
    public float getMinZoom() {
        return this.minZoom;
    }

    @Override
    public int getViewMode() {
        return this.fitMode;
    }

    @Override
    public float getScrollOffsetX() {
        return this.viewport.getScrollX();
    }

    @Override
    public float getScrollOffsetY() {
        return this.viewport.getScrollY();
    }

    @Override
    public boolean isFirstPage() {
        // Uses <= so a page number of 0 or below also counts as first.
        return this.currentPage <= 1;
    }

    @Override
    public boolean isLastPage() {
        return this.currentPage >= this.pageId;
    }

    /**
     * Steps down to the largest ZOOM_LEVELS entry below the current zoom, or leaves zoom unchanged
     * if none is below. A result at or under minZoom snaps to minZoom and sets fitMode to 1 for a
     * wide view or 2 otherwise; any other result sets 4. Example: zoom 1.0, minZoom 0.3 gives 0.75
     * and mode 4. Zoom 0.5 gives 0.25, which is below 0.3, so zoom becomes 0.3.
     */
    @Override
    public void stepZoomOut() {
        boolean isFitComplete = Math.abs(this.zoom - this.minZoom) < 0.001f;
        // Already at minZoom within 0.001: a toast is shown and nothing changes.
        if (isFitComplete) {
            ToastHelper.getInstance().showResource(getContext(), R.string.error_zoomout, false);
            return;
        }
        float lastValue = this.zoom;
        boolean isBreak = false;
        int i = ZOOM_LEVELS.length - 1;
        while (i >= 0) {
            if (ZOOM_LEVELS[i] < lastValue) {
                lastValue = ZOOM_LEVELS[i];
                break;
            } else {
                i--;
            }
        }
        if (lastValue <= this.minZoom) {
            lastValue = this.minZoom;
            isBreak = true;
        }
        this.zoom = lastValue;
        if (isBreak) {
            this.fitMode = isWide() ? 1 : 2;
        } else {
            this.fitMode = 4;
        }
        this.viewport.clearState();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    /**
     * Steps up to the smallest ZOOM_LEVELS entry above the current zoom and always sets fitMode 4.
     * Example: 1.2 becomes 1.5. At 4.0, within 0.001, only a toast is shown.
     */
    @Override
    public void stepZoomIn() {
        boolean isFitComplete = Math.abs(this.zoom - ZOOM_LEVELS[ZOOM_LEVELS.length - 1]) < 0.001f;
        if (isFitComplete) {
            ToastHelper.getInstance().showResource(getContext(), R.string.error_zoomin, false);
            return;
        }
        float preZoom = this.zoom;
        for (int i = 0; i < ZOOM_LEVELS.length; i++) {
            if (ZOOM_LEVELS[i] > preZoom) {
                preZoom = ZOOM_LEVELS[i];
                break;
            }
        }
        this.zoom = preZoom;
        if (this.zoom > ZOOM_LEVELS[ZOOM_LEVELS.length - 1]) {
            this.zoom = ZOOM_LEVELS[ZOOM_LEVELS.length - 1];
        }
        this.fitMode = 4;
        this.viewport.clearState();
    }

    @Override
    public void markViewportDirty() {
        if (this.viewport != null) {
            this.viewport.clearState();
        }
    }

    @Override
    public boolean isContentBoxMode() {
        return this.contentBoxMode;
    }

    /**
     * The page can be turned only when viewport.refreshPage(true) succeeds; zoom below minZoom is
     * then raised through scaleBy, which also clamps it to the table range.
     */
    @Override
    public boolean isPageTurnable() {
        boolean turnable;
        if (this.viewport.refreshPage(true)) {
            float minScale = getMinZoom();
            if (getCurrentZoom() < minScale) {
                scaleBy(minScale);
            }
            turnable = true;
        } else {
            turnable = false;
        }
        return turnable;
    }

    public CommonRect getPageRect() {
        // Loads once per page, then returns the cached rect.
        CommonRect commonRect;
        // A failed load stores null, so the next call for the same page loads again.
        if (this.pageRect != null && this.pageRectPage == this.currentPage) {
            commonRect = this.pageRect;
        } else {
            this.pageRect = new CommonRect();
            commonRect = !loadRegion((long) this.currentPage, this.pageRect) ? null : this.pageRect;
            this.pageRect = commonRect;
            this.pageRectPage = this.currentPage;

        }

        return commonRect;
    }

    public float getCurrentZoom() {
        return this.zoom;
    }

    protected void clearBackground() {
        this.document.setPageIndex(Color.argb(255, 0, 0, 0));
    }

    @Override
    public boolean isPageReady() {
        return false;
    }

    protected long getPageKey() {
        return this.document.getPageHandle(this.scrollEnabled);
    }

    /**
     * Derived from the renderer's scale and the screen density; getBaseScale caches the result.
     */
    protected float computeBaseScale() {
        return DensityUtil.computeScale(this.document.getScale(), getDensityDpi());
    }

    /**
     * Returns the same bitmap reference as getBitmap.
     */
    public Bitmap getBitmapCopy() {
        return this.bitmap;
    }
}
