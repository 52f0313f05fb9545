package com.galvovex.apabikit.util;

/**
 * 文档单位、磅（1/72 英寸）与屏幕像素间的换算
 */
public class DensityUtil {

	private static final float POINTS_PER_INCH = 72.0f;

	// 文档比例（每单位的磅数）换算为每单位的像素数
	public static float computeScale(float scale, int dpi) {
		return scale * dpi / POINTS_PER_INCH;
	}

	// PDF 的 UserUnit：每单位的磅数，未设置时为 1
	public static float convertUserUnit(float userUnit) {
		return userUnit > 0 ? userUnit : 1.0f;
	}

	public static float pixelsToPoints(float pixels, int dpi) {
		return pixels * POINTS_PER_INCH / dpi;
	}

	public static float unitsToPixels(float points, int dpi) {
		return points * dpi / POINTS_PER_INCH;
	}
}
