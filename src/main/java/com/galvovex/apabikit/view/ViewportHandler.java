/*
 * Operations a page view hands to its viewport: scroll state, conversion between document and
 * screen coordinates, move checks, and layout refresh with rendering.
 */
package com.galvovex.apabikit.view;

import android.graphics.Point;
import android.graphics.Rect;

import com.galvovex.apabikit.def.FloatPoint;
import com.galvovex.apabikit.view.area.OffsetPair;
import com.galvovex.commondef.CommonRect;

public interface ViewportHandler {
    // x轴偏移量
    float getScrollX();

    /**
     * In PageViewport, edge codes 1 to 4 mean left, top, right and bottom; any other code yields
     * 0.
     */
    int getDistanceToEdge(int edge);

    Point toScreenPoint(FloatPoint page);

    Rect toScreenRect(CommonRect page);

    FloatPoint toPagePoint(Point screen);
    
    /*
     * 计算move方向和距离，judge是否可以移动
     */
    MoveResult checkMoveAllowed(int moveDirX, int moveDirY);

    void setScrollX(float x);

    void scrollBy(float deltaX, float deltaY, boolean moveCloser);

    // 滚动到某个点，刷新布局
    boolean scrollToPoint(Point point, boolean refreshLayout);

    // 页面矩形交汇
    boolean intersectsPage(Rect rect);

    boolean fillScrollOffset(OffsetPair offsetPair);

    /**
     * In PageViewport this only refits zoom limits and does not render.
     */
    boolean refreshPage(boolean fitWindow);

    boolean refreshLayout(boolean init, boolean dataReloaded, boolean slightZoom);

    // y轴偏移量
    float getScrollY();

    Rect toDisplayRect(CommonRect rect);

    void setScrollY(float y);

    boolean computeContentBounds(Rect rect);

    boolean updateContentSize(boolean adjust);

    void clearState();
    
    int getBufferHeight();
    int getBufferWidth();
}
