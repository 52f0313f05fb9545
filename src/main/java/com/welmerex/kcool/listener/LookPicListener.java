/*
 * Callback that hands an implementer a loaded Bitmap with its URL, its list position and an xUtils
 * BitmapDisplayConfig.
 */
package com.welmerex.kcool.listener;

import android.graphics.Bitmap;

import com.lidroid.xutils.bitmap.BitmapDisplayConfig;

public interface LookPicListener {
    public void getBitmap(String url,Bitmap bitmap, int position, BitmapDisplayConfig config);
}
