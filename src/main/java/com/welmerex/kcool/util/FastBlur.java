/*
 * Produces a blurred background image. The source is first shrunk eightfold and copied into a new
 * mutable bitmap; its height can be changed to match the target view's aspect ratio. Two rounds of
 * a horizontal and then a vertical box blur follow, done in place on an int pixel array. The
 * source bitmap is not written to.
 */
package com.welmerex.kcool.util;

import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * 图片模糊（先缩小，再做两遍盒式模糊近似高斯模糊），用作头部背景
 */
public class FastBlur {

	// 缩小倍数
	private static final int SCALE = 8;

	public Bitmap fastblur(Bitmap sentBitmap, int radius, ImageView view) {
		int width = Math.max(sentBitmap.getWidth() / SCALE, 1);
		int height = Math.max(sentBitmap.getHeight() / SCALE, 1);
		if (view != null && view.getWidth() > 0 && view.getHeight() > 0) {
			// 按显示区域的比例缩放
			height = Math.max(width * view.getHeight() / view.getWidth(), 1);
		}
		Bitmap bitmap = Bitmap.createScaledBitmap(sentBitmap, width, height, true)
				.copy(Bitmap.Config.ARGB_8888, true);
		// A radius below 1 returns the scaled copy without blurring.
		if (radius < 1) {
			return bitmap;
		}
		int[] pix = new int[width * height];
		bitmap.getPixels(pix, 0, width, 0, 0, width, height);
		for (int pass = 0; pass < 2; pass++) {
			boxBlur(pix, width, height, radius, true);
			boxBlur(pix, width, height, radius, false);
		}
		bitmap.setPixels(pix, 0, width, 0, 0, width, height);
		return bitmap;
	}

	// 一个方向的盒式模糊
	private static void boxBlur(int[] pix, int w, int h, int r, boolean horizontal) {
		int lines = horizontal ? h : w;
		int len = horizontal ? w : h;
		int[] line = new int[len];
		for (int l = 0; l < lines; l++) {
			// Each row or column is copied into a buffer first, so every average reads the values
			// from before this pass and not pixels already blurred in it.
			for (int i = 0; i < len; i++) {
				line[i] = pix[horizontal ? l * w + i : i * w + l];
			}
			for (int i = 0; i < len; i++) {
				int a = 0, red = 0, g = 0, b = 0, n = 0;
				// The window is clipped at the edges and n counts only the pixels inside it; e.g.
				// with r = 2 the pixel at i = 0 averages 3 values instead of 5.
				for (int k = Math.max(0, i - r); k <= Math.min(len - 1, i + r); k++) {
					int c = line[k];
					// The unsigned shift keeps the alpha byte from sign-extending into a negative
					// number.
					a += c >>> 24;
					red += (c >> 16) & 0xff;
					g += (c >> 8) & 0xff;
					b += c & 0xff;
					n++;
				}
				pix[horizontal ? l * w + i : i * w + l] = ((a / n) << 24) | ((red / n) << 16)
						| ((g / n) << 8) | (b / n);
			}
		}
	}
}
