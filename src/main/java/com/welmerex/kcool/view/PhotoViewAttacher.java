/*
 * Holder for the tap callback interface that PhotoView calls with its fractional tap coordinates.
 */
package com.welmerex.kcool.view;

import android.view.View;

/**
 * PhotoView 的点击回调
 */
public class PhotoViewAttacher {

	public interface OnPhotoTapListener {
		/**
		 * @param x 点击位置占图片宽度的比例
		 * @param y 点击位置占图片高度的比例
		 */
		public void onPhotoTap(View view, float x, float y);
	}
}
