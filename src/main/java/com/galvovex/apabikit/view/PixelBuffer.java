/*
 * Holder that fillPixelBuffer fills: a pixel array plus its width and height.
 */
package com.galvovex.apabikit.view;

// ピクセルバッファ
public class PixelBuffer {
    public int[] pixels;
    public int width;
    public int height;
    
    public PixelBuffer()
    {
        pixels = null;
        width = 0;
        height = 0;
    }
}
