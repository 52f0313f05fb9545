/*
 * Contract of a page view: magnifier image, page-to-screen mapping, scroll offset, pixel export
 * and a readiness check.
 */
package com.galvovex.apabikit.view;

import android.graphics.Bitmap;
import android.graphics.Point;

import com.galvovex.apabikit.view.area.OffsetPair;

public interface PageRenderer {
    Bitmap getMagnifierBitmap();
    
    // 座標変換
    boolean mapPoint(int screenX, int screenY, Point point);

    boolean fillScrollOffset(OffsetPair offsetPair);

    boolean fillPixelBuffer(PixelBuffer pixelBuffer);

    boolean isPageReady();
}
