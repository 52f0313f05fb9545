package com.galvovex.commondef;

/// <summary>
/// 像素点阵信息
/// 像素点阵包括向素数据及其相关属性
/// </summary>
public class CommonBitmapInfoDev {
	//像素格式为未知
	public static final int DK_PIXELFORMAT_UNKNOWN = 0;
	//像素格式为RGB32
	public static final int DK_PIXELFORMAT_RGB32   = 1;
	//像素格式为ARGB32[默认]
	public static final int DK_PIXELFORMAT_ARGB32  = 2;

	/// <summary>
	/// 像素宽度
	/// </summary>
	public long biWidth;
	/// <summary>
	/// 像素高度
	/// </summary>
	public long biHeight;
	/// <summary>
	/// 像素格式
	/// </summary>
	public int biPixelFormat;
	/// <summary>
	/// 像素扫描的间距
	/// </summary>
	public long biStride;
	/// <summary>
	/// 位图每英寸点数
	/// </summary>
	public int biDPI;

	/**
	 * A fresh bitmap describes no pixels: width, height and stride are zero, while ARGB32 format
	 * and 96 DPI are the defaults.
	 */
	public CommonBitmapInfoDev() {
		biWidth = 0;
		biHeight = 0;
		biPixelFormat = DK_PIXELFORMAT_ARGB32;
		biStride = 0;
		biDPI = 96;
	}
}
