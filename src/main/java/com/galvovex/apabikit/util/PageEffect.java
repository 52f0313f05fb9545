package com.galvovex.apabikit.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

/**
 * 放大镜效果：把页面像素中以源点为中心的区域放大两倍，画在手指位置上方的放大镜框内
 */
public class PageEffect {
	private static final int ZOOM = 2;
	private static final int DEFAULT_SIZE = 120;

	private Bitmap frame;
	private Bitmap page;
	private int posX, posY;
	private int srcX, srcY;

	public void setBitmap(Bitmap bitmap) {
		this.frame = bitmap;
	}

	public boolean hasBitmap() {
		return frame != null;
	}

	public boolean setPixels(int[] pixels, int width, int height) {
		if (pixels == null || width <= 0 || height <= 0 || pixels.length < width * height)
			return false;
		page = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
		return true;
	}

	// 放大镜所在的屏幕位置
	public void setPosition(int x, int y) {
		posX = x;
		posY = y;
	}

	// 被放大的源点（页面像素坐标），源点不在页面内时返回 false
	public boolean moveTo(int x, int y, boolean animate) {
		if (page == null || x < 0 || y < 0 || x >= page.getWidth() || y >= page.getHeight())
			return false;
		srcX = x;
		srcY = y;
		return true;
	}

	public void drawEffect(Canvas canvas) {
		if (page == null)
			return;
		int w = frame != null ? frame.getWidth() : DEFAULT_SIZE;
		int h = frame != null ? frame.getHeight() : DEFAULT_SIZE;
		Rect dst = new Rect(posX - w / 2, posY - h * 3 / 2, posX + w / 2, posY - h / 2);
		int halfW = w / (2 * ZOOM), halfH = h / (2 * ZOOM);
		Rect src = new Rect(srcX - halfW, srcY - halfH, srcX + halfW, srcY + halfH);
		canvas.drawBitmap(page, src, dst, null);
		if (frame != null)
			canvas.drawBitmap(frame, null, dst, null);
	}
}
