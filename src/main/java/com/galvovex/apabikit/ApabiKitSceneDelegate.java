/*
 * Callback interface receiving the screen point of single and double taps.
 */
package com.galvovex.apabikit;

import android.graphics.Point;

public abstract interface ApabiKitSceneDelegate{
    public abstract void singleTap(Point point);
    public abstract void doubleTap(Point point);
}
