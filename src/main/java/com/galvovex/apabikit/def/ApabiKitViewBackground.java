package com.galvovex.apabikit.def;

import android.graphics.Bitmap;

/**
 * 壁纸
 */
public class ApabiKitViewBackground {
	/**
	 * Colors and image start null; isNightMode and isStretch start false.
	 */
	public boolean isNightMode; // on night mode or not
	public ApabiKitColor textColor;
	public ApabiKitColor bacgroundColor;
	public Bitmap bacgroundImage;
	public boolean isStretch; // stretch image or not.
	public APABIKIT_IMAGEMAP_TYPE imageMapType; // image type : tile or tensile
}
