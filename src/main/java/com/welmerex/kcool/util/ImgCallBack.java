/*
 * Callback that hands a loaded Bitmap back with its target ImageView.
 */
package com.welmerex.kcool.util;

import android.graphics.Bitmap;
import android.widget.ImageView;

public interface ImgCallBack {
	public void resultImgCall(ImageView imageView,Bitmap bitmap);
}
