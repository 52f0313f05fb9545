/*
 * Anything drawable onto a given Canvas through its single draw method.
 */
package com.galvovex.apabikit.view;

import android.graphics.Canvas;

public interface Overlay {
    void draw(Canvas canvas);
}
