/*
 * Works out the region of the page that PageViewport renders: the current viewport rectangle,
 * widened by optional per-side paddings and clipped to the page's screen rectangle.
 * updateBufferRect must run before the size, origin and rectangle getters, which all read the
 * rectangle it last stored.
 */
package com.galvovex.apabikit.view;

import android.graphics.Point;
import android.graphics.Rect;

import com.galvovex.apabikit.util.AppLog;

class BufferWindow {
    final PageViewport pageViewport;
    
    // 边界的边距
    private Margin topBuffer;
    private Margin bottomBuffer;
    private Margin leftBuffer;
    private Margin rightBuffer;

    private Rect bufferRect;
    private Point origin;
    
    BufferWindow(PageViewport viewPort) {
        this.pageViewport = viewPort;
        
        // All paddings start disabled, so the buffer equals the viewport clipped to the page until
        // a Margin is enabled.
        topBuffer = new Margin(0.0f, false);
        bottomBuffer = new Margin(0.0f, false);
        leftBuffer = new Margin(0.0f, false);
        rightBuffer = new Margin(0.0f, false);

        bufferRect = new Rect(0, 0, 0, 0);
        origin = new Point(0, 0);
    }

    // 对应区域计算的到的矩形大小
    public Rect getBufferRect() {
        // Returns a copy, so callers cannot change the stored rectangle.
        return new Rect(this.bufferRect);
    }

    // 更新相关区域的矩形大小
    public boolean updateBufferRect(Rect pageRect) {
        boolean bRet = false;

        // Each enabled padding is a fraction of the view size: a value of 0.25 on a 1080-wide view
        // adds 270 pixels on that side.
        int paddingLeft = leftBuffer.enabled ? (int) (pageViewport.view.pageWidth * leftBuffer.value)
                : 0;

        int paddingRight = rightBuffer.enabled ? (int) (pageViewport.view.pageWidth * rightBuffer.value)
                : 0;

        int paddingTop = topBuffer.enabled ? (int) (pageViewport.view.pageHeight * topBuffer.value)
                : 0;

        int paddingBottom = bottomBuffer.enabled ? (int) (pageViewport.view.pageHeight * bottomBuffer.value)
                : 0;


        Rect displayRect = pageViewport.getViewportRect(); // 显示区域
        Point topPoint = new Point(displayRect.left, displayRect.top); // 显示区域左上


        bufferRect.left = topPoint.x - paddingLeft;
        bufferRect.top = topPoint.y - paddingTop;
        bufferRect.right = topPoint.x + pageViewport.view.pageWidth
                + paddingRight;
        bufferRect.bottom = topPoint.y + pageViewport.view.pageHeight
                + paddingBottom;

        // Rect.intersect clips in place only when the rectangles overlap; with no overlap it keeps
        // the unclipped rectangle and returns false. Example: viewport (100,50)-(900,1250) against
        // page (0,0)-(1000,1000) leaves (100,50)-(900,1000).
        boolean result = bufferRect.intersect(pageRect); // 矩形相交检测
        if (!result) {
            AppLog.error("FixedTypePageView", "buffrect not intersects with page rect!");
        } else {
            bRet = true;
        }

        return bRet;
    }

    public int getWidth() {
        return bufferRect.right - bufferRect.left;
    }

    public int getHeight() {
        return bufferRect.bottom - bufferRect.top;
    }

    /**
     * Returns the same Point instance every time, overwritten on each call.
     */
    public Point getOrigin() {
        this.origin.x = this.bufferRect.left;
        this.origin.y = this.bufferRect.top;
        return origin;
    }

}
