/*
 * Four int colour channels in public fields; the no-argument constructor leaves red, green and
 * blue at 0 and alpha at 255.
 */
package com.galvovex.epubkit;

/**
 * 文字颜色（ARGB），默认不透明黑色
 */
public class EbARGBColor {
	public int alpha = 255;
	public int red;
	public int green;
	public int blue;

	public EbARGBColor() {
	}

	public EbARGBColor(int alpha, int red, int green, int blue) {
		this.alpha = alpha;
		this.red = red;
		this.green = green;
		this.blue = blue;
	}
}
