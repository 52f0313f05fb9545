/*
 * Plain holder for a bitmap's width, height and size as public long fields.
 */
package com.galvovex.cebxkit;

public class CxBitmapInfo {

    public CxBitmapInfo() {
    }
    public long biWidth;
    public long biHeight;
    public long biSize;
}
