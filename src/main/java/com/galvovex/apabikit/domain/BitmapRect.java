/*
 * Pairs a Bitmap with a CommonRect placement; the constructor sets both once, and afterwards the
 * getters only read them.
 */
package com.galvovex.apabikit.domain;

import android.graphics.Bitmap;

import com.galvovex.commondef.CommonRect;

/**
 * Store bitmap and it's location and size
 * 
 */
public class BitmapRect 
{
	private Bitmap bitmap;
	
	private CommonRect rect;

	public BitmapRect(Bitmap bitmap, CommonRect rect) {
		this.bitmap = bitmap;
		this.rect = rect;
	}
	
	public Bitmap getBitmap() {
		return bitmap;
	}

	public CommonRect getRect() {
		return rect;
	}
}
