/*
 * Scales a bitmap to the screen width minus a dp margin on each side, keeping its aspect ratio;
 * the original is returned if either width is not positive.
 */
package com.welmerex.kcool.util;

import android.content.Context;
import android.graphics.Bitmap;

public class BitmapUtil {

	/**
	 * 按屏幕宽度（减去两侧各margin dp）等比缩放图片
	 */
	public static Bitmap zoomImgByScreenWhith(Bitmap bitmap, Context context, int margin) {
		int width = ActivityUtil.getScreenWidth(context) - 2 * ActivityUtil.dip2px(context, margin);
		if (width <= 0 || bitmap.getWidth() <= 0) {
			return bitmap;
		}
		// The product is taken in long to avoid int overflow; e.g. an 800x600 bitmap scaled to
		// width 1000 gets height 600*1000/800 = 750.
		int height = (int) ((long) bitmap.getHeight() * width / bitmap.getWidth());
		return Bitmap.createScaledBitmap(bitmap, width, Math.max(height, 1), true);
	}
}
