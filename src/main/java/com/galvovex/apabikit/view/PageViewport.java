/*
 * Viewport logic for a PageView. It keeps a float scroll offset relative to the scaled page
 * rectangle and converts between document and screen coordinates using the view's base scale times
 * its scale. refreshLayout runs the cycle under PageView.LOCK: it loads and fits the current page,
 * which sets minZoom and may zoom, then turns it into pageBounds and the view's scaled size. It
 * then resets and clamps the scroll and renders through a BufferWindow, which reads the viewport
 * rectangle derived from pageBounds and the scroll. fillScrollOffset later reports where that
 * buffer sits relative to the viewport.
 */
package com.galvovex.apabikit.view;

import android.graphics.Point;
import android.graphics.Rect;

import com.welmerex.kcool.R;
import com.galvovex.apabikit.def.FloatPoint;
import com.galvovex.apabikit.util.AppLog;
import com.galvovex.apabikit.view.area.OffsetPair;
import com.galvovex.apabikit.view.toast.ToastHelper;
import com.galvovex.commondef.CommonBitmapInfoDev;
import com.galvovex.commondef.CommonRect;

// 阅读视窗
class PageViewport implements ViewportHandler {
    final PageView view;
    
    // 滚动x
    private float scrollX;
    // 滚动y
    private float scrollY;
    // 页面矩形
    private Rect pageBounds;
    // 缓冲区
    private BufferWindow buffer;
    
    PageViewport(PageView pageView) {
        view = pageView;
        
        scrollX = 0;
        scrollY = 0;
        pageBounds = new Rect(0, 0, 0, 0);
        buffer = new BufferWindow(this);
    }

    // 适应页宽高
    private boolean fitPageIndexBounds(CommonRect pageRect, int pageIndex,
            boolean zoomToViewport) {
        // 获取某页的边界矩形，用于计算页高宽
        if (!view.loadRegion(pageIndex, pageRect)) {
            // Returns false without touching minZoom when the page region cannot be loaded.
            return false;
        }
        pageRect.normalize();

        return applyScale(pageRect, zoomToViewport);
    }

    private boolean fitPageBounds(CommonRect pageRect, boolean zoomToViewport) {
        if (!view.loadRegion(view.currentPage, pageRect)) {
            return false;
        }
        pageRect.normalize();
        return applyScale(pageRect, zoomToViewport);
    }
    
    /**
     * Expects at least one argument, since values[0] is read without a check.
     */
    private int maxOf(int... values) {
        int max = values[0];
        for (int i = 1; i < values.length; i++) {
            max = max > values[i] ? max : values[i];
        }

        return max;
    }
    
    // 应用缩放
    private boolean applyScale(CommonRect pageRect, boolean zoomToViewport) {
        // minZoom is the ratio that fits the base-scaled page into the view. Example: a 600x800
        // page at base scale 1.5 is 900x1200; in a 1080x1920 view the ratios are 1.2 and 1.6, so
        // normal mode takes 1.2.
        float baseScale = view.computeBaseScale();

        float scaledWidth = (pageRect.right - pageRect.left) * baseScale;
        float scaledHeight = (pageRect.bottom - pageRect.top) * baseScale;
        boolean widescreen = view.isWide();

        float widthRatio = view.pageWidth / scaledWidth;

        // Wide views fit the width only, unless a flip listener is present and its current index
        // is not 1; then the smaller ratio applies as in normal mode.
        if (!widescreen) {
            // normal
            view.minZoom = Math.min(widthRatio, view.pageHeight / scaledHeight);
        } else if (view.flipListener == null) {
            // widescreen
            view.minZoom = widthRatio;
        } else if (view.flipListener.getCurrentIndex() == 1) {
            view.minZoom = widthRatio;
        } else {
            view.minZoom = Math.min(widthRatio, view.pageHeight / scaledHeight);
        }

        // Zoom is applied only in fit modes 1 and 2; applyScale itself always returns true.
        if (zoomToViewport) {
            // zoom
            if (view.fitMode == 1
                    || view.fitMode == 2) {
                view.scaleBy(view.minZoom);
            }
        } 

        return true;
    }
    
    private int minOf(int... values) {
        int min = values[0];
        for (int i = 1; i < values.length; i++) {
            min = min <= values[i] ? min : values[i];
        }

        return min;
    }

    // 渲染页面
    private boolean renderPage(CommonRect pageRect, boolean slightZoom) {
        boolean bRet = false;
        
        
        // The page rectangle is converted to screen space, and the buffer becomes the viewport
        // clipped to it; rendering stops if the two do not overlap.
        Rect displayRect = view.toRect(pageRect); // 屏幕矩形

        // buffer矩形
        if (!buffer.updateBufferRect(displayRect)) {
            return false;
        }


        if (view.bitmap != null && !view.bitmap.isRecycled()) {
            // The bitmap is cleared to opaque white before each render; a null or recycled bitmap
            // makes the render fail.
            view.bitmap.eraseColor(0xffffffff);
        } else {
            return false;
        }

        try {
            CommonBitmapInfoDev bitmapInfo = new CommonBitmapInfoDev();
            bitmapInfo.biWidth = buffer.getWidth(); // buffer宽
            bitmapInfo.biHeight = buffer.getHeight(); // buffer高
            bitmapInfo.biPixelFormat = 2; // 像素格式
            // Row stride is four times the width, for example 3200 for an 800-wide buffer.
            bitmapInfo.biStride = bitmapInfo.biWidth * 4L; // 每行数据
            bitmapInfo.biDPI = view.getDensityDpi(); // 分辨率

            long businessData = view.getPageKey();

            // The buffer's screen rectangle is mapped back to document space so the renderer draws
            // only that part of the page.
            CommonRect bufferDocRect = view.toDocRect(buffer.getBufferRect());
            // For a valid document, both the page region and fetchTextRect for the buffer area
            // must succeed before rendering; otherwise it returns false.
            if (view.document.isValid()) {

                CommonRect pdfPageRect = new CommonRect();
                if (view.loadRegion(view.currentPage, pdfPageRect)) {

                    if (!view.document.fetchTextRect(bufferDocRect,
                            view.currentPage)) {
                        return bRet;
                    }

                } else {
                    return bRet;
                }
            }

            boolean bRenderResult = view.document.renderBitmap(bitmapInfo,
                    view.bitmap, view.currentPage, view.getDensityDpi(),
                    bufferDocRect, view.zoom, view.zoom, 0, businessData);
            if (!bRenderResult) {
                // Toasts appear only when slightZoom is set; otherwise a failure just returns
                // false.
                if (slightZoom) {
                    ToastHelper.getInstance().showResource(view.getContext(),
                            R.string.error_render_page, false);
                }
            } else {
                bRet = true;
            }
        } catch (Exception e) {
            if (slightZoom) {
                ToastHelper.getInstance().showResource(view.getContext(),
                        R.string.error_data_parse_error, false);
            }
            e.printStackTrace();
        } catch (Error error) {
            error.printStackTrace();
            if (slightZoom) {
                ToastHelper.getInstance().showResource(view.getContext(),
                        R.string.error_memory_exhausted, false);
            }
        }

        return bRet;
    }
    
    // 阅读视窗矩形
    final Rect getViewportRect() {
        // Viewport in scaled page space: the pageBounds origin plus the truncated scroll, sized to
        // the view. A scroll of 100.7 on origin 0 starts at 100.
        Rect viewportRect = new Rect();
        viewportRect.left = pageBounds.left + ((int) getScrollX());
        viewportRect.top = pageBounds.top + ((int) getScrollY());
        viewportRect.right = viewportRect.left + view.pageWidth;
        viewportRect.bottom = viewportRect.top + view.pageHeight;
        return viewportRect;
    }
    
    /**
     * Only dimensions where the scaled page is at least the view size are rewound to 0; smaller
     * dimensions are recentred by clampScroll.
     */
    private void resetScrollIfFits() {
        if (view.scaledPageWidth >= view.pageWidth) {
            setScrollX(0);
        }

        if (view.scaledPageHeight >= view.pageHeight) {
            setScrollY(0);
        }
    }

    // 将滚动位置限制在页面范围内，页面小于视窗时居中
    private void clampScroll() {
        // Example: a scaled width of 1500 in a 1080 view limits scrollX to 0..420, while a scaled
        // width of 900 forces (900 - 1080) / 2 = -90, centering the page.
        if (view.scaledPageWidth > view.pageWidth) {
            if (scrollX < 0) {
                scrollX = 0;
            }
            if (scrollX > view.scaledPageWidth - view.pageWidth) {
                scrollX = view.scaledPageWidth - view.pageWidth;
            }
        } else {
            scrollX = (view.scaledPageWidth - view.pageWidth) / 2;
        }

        if (view.scaledPageHeight > view.pageHeight) {
            if (scrollY < 0) {
                scrollY = 0;
            }
            if (scrollY > view.scaledPageHeight - view.pageHeight) {
                scrollY = view.scaledPageHeight - view.pageHeight;
            }
        } else {
            scrollY = (view.scaledPageHeight - view.pageHeight) / 2;
        }
    }

    // X轴滚动
    @Override
    public float getScrollX() {
        return this.scrollX;
    }
    // 离屏幕
    @Override
    public int getDistanceToEdge(int edge) {
        // view current rect
        Rect viewport = getViewportRect();

        int distance = 0;

        // A positive value is how far the viewport sits inside the page bounds on that side: with
        // scrollX 100 the left distance is 100. A centered narrow page gives negative distances,
        // and unknown edge codes return 0.
        switch (edge) {
        case 1:
            distance = viewport.left - pageBounds.left;
            break;
        case 2:
            distance = viewport.top - pageBounds.top;
            break;
        case 3:
            distance = pageBounds.right - viewport.right;
            break;
        case 4:
            distance = pageBounds.bottom - viewport.bottom;
            break;
        default:
            break;
        }

        return distance;
    }
    // point -> screen point
    @Override
    public Point toScreenPoint(FloatPoint point) {
        // The document point is multiplied by the combined scale, the viewport origin is
        // subtracted, then 0.5 is added and the value truncated, which rounds positive results.
        // Example: x 100, rate 1.5 and origin 20 give 130.5, so 130.
        Point result = new Point();
        float rate = view.getBaseScale() * view.getScale();
        int left = pageBounds.left + (int) getScrollX();
        int top = pageBounds.top + (int) getScrollY();
        result.x = (int) (point.x * rate - left + 0.5f);
        result.y = (int) (rate * point.y - top + 0.5f);
        return result;
    }
    // rect -> screen rect
    @Override
    public Rect toScreenRect(CommonRect docRect) {
        Rect screenRect = new Rect();
        // Unlike toScreenPoint, the scroll offset here is not truncated before it is subtracted.
        float rate = view.getBaseScale() * view.getScale();
        float left = pageBounds.left + getScrollX();
        float top = pageBounds.top + getScrollY();
        screenRect.left = (int) (docRect.left * rate - left + 0.5f);
        screenRect.top = (int) (docRect.top * rate - top + 0.5f);
        screenRect.right = (int) (docRect.right * rate - left + 0.5f);
        screenRect.bottom = (int) (rate * docRect.bottom - top + 0.5f);
        return screenRect;
    }
    // screen point  -> point
    @Override
    public FloatPoint toPagePoint(Point screenPoint) {
        FloatPoint page = new FloatPoint();
        float rate = view.getBaseScale() * view.getScale();
        // A near-zero combined scale returns null instead of dividing, so callers must handle
        // null.
        if (Math.abs(rate) < 0.000001f) {
            AppLog.error("CalculateError", "ZERO Devider !");
            page = null;
        } else {
            int left = pageBounds.left + (int) getScrollX();
            int top = pageBounds.top + (int) getScrollY();
            // Inverse of toScreenPoint without rounding: screen 130, origin 20 and rate 1.5 give
            // 100.
            page.x = (left + screenPoint.x) / rate;
            page.y = (top + screenPoint.y) / rate;
        }

        return page;
    }
    
    // 移动检测
    @Override
    public MoveResult checkMoveAllowed(int moveDirX, int moveDirY) {	    
	    // Both directions are negated first, so the signs tested below are the opposite of the
	    // caller's.
	    moveDirX = 0 - moveDirX;
	    moveDirY = 0 - moveDirY;
	    
	    int x = (int) getScrollX();
	    int y = (int) getScrollY();
	    
            // A move along an axis whose scroll is strictly inside its range returns E_OK.
            if (moveDirX != 0 && (x > 0 && x < view.scaledPageWidth - view.pageWidth)) {
	        return MoveResult.E_OK;
	    }
	    
	    if (moveDirY != 0 && (y > 0 && y < view.scaledPageHeight - view.pageHeight)) {
	        return MoveResult.E_OK;
	    }
	    
	    // Mostly horizontal moves pass, and only fit-width mode blocks vertical moves at an edge.
	    // Example: at y 0, a caller's moveDirY of -5 becomes 5 and yields E_CANNOTMOVEUPWARD.
	    if (Math.abs(moveDirX) > Math.abs(moveDirY)) {
	        return MoveResult.E_OK;
	    } else if (view.isFitWidthMode()) {
	        if (y == 0 && moveDirY > 0) {
	            return MoveResult.E_CANNOTMOVEUPWARD;
	        } else if (y == view.scaledPageHeight - view.pageHeight && moveDirY < 0){
	            return MoveResult.E_CANNOTMOVEDOWNWARD;
	        } else {
	            return MoveResult.E_OK;
	        }
	    } else {
	        return MoveResult.E_OK;
	    }
    }
    
    // 清除状态
    @Override
    public void clearState() {

    }

    
    @Override
    public void setScrollX(float x) {
        this.scrollX = x;
    }

    @Override
    public void scrollBy(float dx, float dy, boolean clamp) {
        float valueX = getScrollX();
        float valueY = getScrollY();

        // Negating and then subtracting adds dx and dy. The sum is truncated toward zero, so
        // scrollX 10.7 plus 3 becomes 13.
        dx = 0 - dx;
        dy = 0 - dy;

        setScrollX((int) (valueX - dx));
        setScrollY((int) (valueY - dy));
    }
    
    // 滚动到某点
    @Override
    public boolean scrollToPoint(Point screenPoint, boolean slightZoom) {
        // The scroll is chosen so the point lands at the view center. Point (600, 900) in a
        // 1080x1920 view with origin (0, 0) asks for (60, -60), which clampScroll then limits.
        Point screenCenter = new Point(screenPoint.x - view.pageWidth / 2,
                screenPoint.y - view.pageHeight / 2);
        Point pageFloatPoint = new Point(pageBounds.left, pageBounds.top);

        setScrollX(screenCenter.x - pageFloatPoint.x);
        setScrollY(screenCenter.y - pageFloatPoint.y);

        clampScroll();
        if (slightZoom) {
            // With init true there is no re-zoom and no scroll reset, so the chosen scroll
            // survives, clamped again.
            refreshLayout(true, true, true);
        }

        return true;
    }
    
    // 页面矩形交汇
    @Override
    public boolean intersectsPage(Rect outRect) {
        boolean bRet = false;
        CommonRect dispRect = new CommonRect();
        if (view.loadRegion(view.currentPage, dispRect)) {
            dispRect.normalize();

            // Success depends only on toViewRect returning non-null for the normalized current
            // page region.
            if (view.toViewRect(dispRect, outRect) != null) {
                bRet = true;
            }
        }

        return bRet;
    }
    
    
    // 填充滚动偏移
    @Override
    public boolean fillScrollOffset(OffsetPair offsetPair) {
        // Uses the origin stored by the last updateBufferRect. Example: a narrow centered page
        // with scrollX -90 and page left 0 clips the buffer to x 0, giving xOffset 90.
        Point origin = buffer.getOrigin();
        Rect viewportRect = getViewportRect();

        int offsetX = origin.x - viewportRect.left;
        int offsetY = origin.y - viewportRect.top;

        offsetPair.xOffset = offsetX;
        offsetPair.yOffset = offsetY;
        return true;
    }
    
    // 适应当前页
    @Override
    public boolean refreshPage(boolean zoomToViewport) {
        CommonRect pageRect = new CommonRect();
        // Recomputes minZoom, and zooms if asked, without rendering or touching pageBounds.
        return fitPageBounds(pageRect, zoomToViewport);
    }
    
    // 刷新
    @Override
    public boolean refreshLayout(boolean init, boolean dataReloaded,
            boolean slightZoom) {
        boolean bRet = false;
        
        // The lock is held for the whole cycle, so bounds, scroll and bitmap are updated together.
        synchronized (PageView.LOCK) {
            
            // page rect
            CommonRect pageRect = new CommonRect();
            // Fitting zooms to the viewport only when init is false.
            fitPageBounds(pageRect, !init);

            // 页面矩形
            pageBounds = view.toRect(pageRect);
            // pageBounds and the scaled size must be set before clampScroll and renderPage, which
            // both read them.
            view.scaledPageWidth = pageBounds.width();
            view.scaledPageHeight = pageBounds.height();

            // 缩放适应屏幕、宽，高宽
            if (!init) {
                // On init, the current scroll is kept and only clamped.
                resetScrollIfFits();
            }

            clampScroll();
            view.clearBackground();

            // render
            if (renderPage(pageRect, slightZoom)) {
                bRet = true;
            }
            
        }

        return bRet;
    }
    
    // 可滚动Y
    @Override
    public float getScrollY() {
        return this.scrollY;
    }
    // 将矩形转换为屏幕
    @Override
    public Rect toDisplayRect(CommonRect pageRect) {
        // Only a positive scroll shifts the origin, so a centered page with negative scroll maps
        // as if unscrolled; rounding matches toScreenRect.
        float left = pageBounds.left;
        float top = pageBounds.top;

        if (getScrollX() > 0) {
            left = pageBounds.left + getScrollX();
        }
        if (getScrollY() > 0) {
            top = pageBounds.top + getScrollY();
        }

        Rect screenRect = new Rect();
        float rate = view.getBaseScale() * view.getScale();
        screenRect.left = (int) (pageRect.left * rate - left + 0.5f);
        screenRect.top = (int) (pageRect.top * rate - top + 0.5f);
        screenRect.right = (int) (pageRect.right * rate - left + 0.5f);
        screenRect.bottom = (int) (pageRect.bottom * rate - top + 0.5f);
        return screenRect;
    }

    @Override
    public void setScrollY(float y) {
        this.scrollY = y;
    }
    
    // 计算内容范围
    @Override
    public boolean computeContentBounds(Rect out) {
        CommonRect docRect = new CommonRect();
        Rect screenRect = new Rect();
        
        int maxPageWidth = 0;
        int maxPageHeight = 0;
        // Measures at most the first 20 pages, bounded by getPageId; an id of zero or less leaves
        // an empty rectangle. Each fitting call also zooms in fit modes 1 and 2.
        int fetchCount = minOf(20, view.getPageId());
        for (int i = 1 ; i <= fetchCount ; ++i) {
            fitPageIndexBounds(docRect, i, true);
            
            screenRect = view.toRect(docRect);
            
            maxPageWidth = maxOf(maxPageWidth, screenRect.width());
            maxPageHeight = maxOf(maxPageHeight, screenRect.height());
        }
        
        out.left = 0;
        out.right = maxPageWidth;
        out.top = 0;
        out.bottom = maxPageHeight;
        return true;
    }
    
    // 更新内容大小
    @Override
    public boolean updateContentSize(boolean firstUse) {
        // Writes straight into pageBounds, so the page origin becomes 0,0.
        if (!computeContentBounds(pageBounds)) {
            return false;
        }
        view.scaledPageWidth = pageBounds.width();
        view.scaledPageHeight = pageBounds.height();
        
        if (firstUse) {
            clampScroll();
        }

        return true;
    }
    
    @Override
    public int getBufferHeight() {
        // Both buffer sizes come from the last updateBufferRect.
        return this.buffer.getHeight();
    }

    @Override
    public int getBufferWidth() {
        return this.buffer.getWidth();
    }
}
