package com.galvovex.commondef;

/// <summary>
/// 目的类型
/// </summary>
public class CommonGotoDest {
	/// <summary>
	/// 由left、top的坐标指定页面（PDF中无区域时设置）
	/// </summary>
	public static final int DK_ACTION_DEST_XYZ   = 1;
	/// <summary>
	/// 平铺整个页面
	/// </summary>
	public static final int DK_ACTION_DEST_FIT   = 2;
	/// <summary>
	/// 水平填充页面
	/// </summary>
	public static final int DK_ACTION_DEST_FITH  = 3;
	/// <summary>
	/// 垂直填充页面
	/// </summary>
	public static final int DK_ACTION_DEST_FITV  = 4;
	/// <summary>
	/// 水平和垂直填充页面
	/// </summary>
	public static final int DK_ACTION_DEST_FITR  = 5;
	/// <summary>
	/// 页码（索引）
	/// </summary>
	public int index;
	/// <summary>
	/// 目的类型
	/// </summary>
	public int desttype;
	/// <summary>
	/// 目的区域坐标及缩放比例
	/// </summary>
	public float left,top,right,bottom, zoom;

	/**
	 * index -1 marks no page, and desttype 0 matches none of the constants 1 to 5, so a fresh
	 * destination points nowhere until both are set.
	 */
	public CommonGotoDest() {
		index = -1;
		desttype = 0;
		left = 0.0f;
		right = 0.0f;
		top = 0.0f;
		bottom = 0.0f;
		zoom = 0.0f;
	}
}
