/*
 * Contract for a page viewport: mapping points and rects between document and screen coordinates,
 * holding X and Y scroll offsets, checking and applying moves, and recomputing page bounds through
 * refresh, updateBounds and updateFromRect. ViewportImpl implements it, using edge types 1 to 4
 * for left, top, right and bottom in getEdgeGap.
 */
package com.galvovex.apabikit.view;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;

import com.galvovex.apabikit.def.FloatPoint;
import com.galvovex.apabikit.view.area.OffsetPair;
import com.galvovex.commondef.CommonRect;

public interface Viewport {

    float getOffsetX();

    int getEdgeGap(int edgeType);

    Point toScreenPoint(FloatPoint docPt);

    Rect toScreenRect(CommonRect docRect);

    FloatPoint toDocPoint(Point screenPt);

    MoveResult checkMove(int dx, int dy);

    void setOffsetX(float offsetX);

    void scrollBy(float dx, float dy, boolean shouldRefresh);

    void draw(Canvas canvas);

    boolean centerOn(Point point, boolean shouldRefresh);

    boolean hasPageAt(Rect rect);

    boolean fillPosition(OffsetPair out);

    boolean updateBounds(boolean allowZoom);

    boolean refresh(boolean resetOffset, boolean doInvalidate, boolean doAccept);

    float getOffsetY();

    void setOffsetY(float offsetY);

    boolean updateFromRect(boolean shouldClamp);

    void markDirty();

    int getViewHeight();

    int getViewWidth();
}
