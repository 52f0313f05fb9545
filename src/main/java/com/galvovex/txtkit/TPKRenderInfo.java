/*
 * Per-page render request, passed with an Android Bitmap and a TXTPageWrapper to
 * TXTDocWrapper.nativeRenderPage. It carries the page number, x and y scaling, rotation in
 * degrees, a move offset, a page box, text gamma, dpi, a user value, smoothing flags and an
 * animation record, pAnimationInfo, that defaults to null.
 */
package com.galvovex.txtkit;

import com.galvovex.commondef.CommonBox;
import com.galvovex.commondef.CommonPoint;

/**
 * smoothTag is a bit mask: SMOOTH_IMAGE | SMOOTH_GRAPH gives 0x6, adding SMOOTH_TEXT gives 0xE,
 * and SMOOTH_NONE (0) clears every flag. The private device type defaults to
 * OUTPUTDEV_BITMAPBUFFER. dpi defaults to 0, while TPKLayoutParam.DPI defaults to 96.
 */
public class TPKRenderInfo {
	
 	/**
     * 常量
     */
	
	
	/**
     * 未知设备
     */
	public static final int OUTPUTDEV_UNKNOWN = 0;
	
	/**
     * 
     * 点阵
     */
	public static final int OUTPUTDEV_BITMAPBUFFER = 1;
	
	/**
     * 
     * Win32DC
     */
	public static final int OUTPUTDEV_WIN32DC = 2;
	
	
	/**
     * mask代码，不抗锯齿
     */
	public static final int SMOOTH_NONE = 0x0;
	
	/**
     * 
     * mask代码，图像型抗锯齿，当freetype启用平滑模式时,才有有效
     * 在这种模式下，图像平滑输出，文字仍旧以单色的点阵输出
     */
	public static final int SMOOTH_IMAGE = 0x2;
	
	/**
     * 可以在SMOOTH_IMAGE的基础上，|上SMOOTH_GRAPH，扩大抗锯齿范围，也能够将所有的图像抗锯齿
     */
	public static final int SMOOTH_GRAPH = 0x4;
	
	
	/**
     * 
     * 文本平滑输出
     */
	public static final int SMOOTH_TEXT = 0x8;
	
	
	/**
     * 
     * LCD型抗锯齿，RGB像素顺序
     */
	public static final int SMOOTH_LCDTEXT_RGB = 0x10;
	
	
	/**
     * 
     * LCD型抗锯齿，BGR像素顺序
     */
	public static final int SMOOTH_LCDTEXT_BGR = 0x20; 
	
	
	
 	/**
     * Data members:
     */
	
	/**
     * 
     * 动画信息，如果在动画中进行渲染，则此Address不应为0, 用指针将它们串在一起，目前动画不支持多层图像的渲染
     */
	public TPKAnimRenderInfo pAnimationInfo = null;
	
	/**
     * 
     * 页码次
     */
	public int pageNum = 0;
	
	/**
     * 
     * 渲染的目标设备类型  未知/BITMAPBUFFER/ WIN32DC
     */
	private int deviceType = OUTPUTDEV_BITMAPBUFFER;
	
	/**
     * 
     * 内容缩放CX
     */
	public float dXScale = 1.0f;
	
	/**
     * 
     * 内容缩放CY
     */
	public float dYScale = 1.0f;
	
	/**
     * 
     * 内容旋转(degree)
     */
	public float dRotate = 0f;
	
    /**
     * 
     * 平滑使用技术标志
     */
	public int smoothTag = SMOOTH_NONE;
	
	/**
     *
     * 用户定义数据
     */
	public int dwUserValue = 0;
	
	/**
     *
     * 页面
     */
	public CommonBox rcPage = new CommonBox();
	
	/**
     *
     * 页面偏移坐标
     */
	public CommonPoint posToMove = new CommonPoint();
	
	/**
     *
     * 显示文本的Gamma 
     */
	public TPKRenderGamma gamma = new TPKRenderGamma();
	
	/**
     *
     * dpi的值
     */
	public int dpi = 0;
	
	
}
