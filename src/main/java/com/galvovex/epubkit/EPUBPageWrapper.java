/*
 * Wraps a native page handle for box queries, rendering and text search. Rendering writes either
 * into a caller-supplied int array described by CommonBitmapInfoDev or directly onto an Android
 * Bitmap. During a search, the private AddSearchResult, marked for JNI, appends each match to
 * arraySearchResults. FindTextInPage then stores the outcome in nFindRetcode and returns that same
 * list on success. Only ClearSearchResult empties the list, so it must run after each search, or
 * earlier matches remain in the next result.
 */
package com.galvovex.epubkit;

import android.graphics.Bitmap;

import com.galvovex.commondef.CommonBitmapInfoDev;
import com.galvovex.commondef.CommonRect;
import com.galvovex.commondef.CommonSearchOption;
import com.galvovex.commondef.CommonSearchResult;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * EPUB页面封装接口
 * 
 */
public class EPUBPageWrapper implements Serializable{
	/**
	 * 查找成功
	 */
	public static final transient int XEK_FIND_SUCCESS = 1;
	/**
	 * 无匹配
	 */
	public static final transient int XEK_FIND_NOMATCHWORD = 2;
	/**
	 * 用户停止查找
	 */
	public static final transient int XEK_FIND_USERSTOP = 3;
	/**
	 * 查找过程中出错
	 */
	public static final transient int XEK_FIND_ERROR = 4;
	/**
	 * 获取页面物理框
	 */
	public static final transient int XEK_PAGEBOX_PHYSICALBOX = 0;
	/**
	 * 获取页面的应用框
	 */
	public static final transient int XEK_PAGEBOX_APPLICATIONBOX = 1;
	/**
	 * 获取页面内容框
	 */
	public static final transient int XEK_PAGEBOX_CONTENTBOX = 2;
	/**
	 * 获取页面的出血框
	 */
	public static final transient int XEK_PAGEBOX_BLEEDBOX = 3;
	
	private static final long serialVersionUID = -3554081066570861609L;
	/**
	 * Native page handle, not read by Java code here.
	 */
	private long page = 0;
	/**
	 * Raw list of CommonSearchResult; this single instance is reused for every search on the page.
	 */
	private ArrayList arraySearchResults;
	/**
	 * Starts at XEK_FIND_ERROR, so GetLastFindRetcode reports an error if called before any
	 * search.
	 */
	private int nFindRetcode;

	public EPUBPageWrapper(long page) {
		this.page = page;
		this.arraySearchResults = new ArrayList();
		//默认为查找过程中出错
		this.nFindRetcode = EPUBPageWrapper.XEK_FIND_ERROR;
	}

	
	private native boolean nativeGetPageBox(int boxType,CommonRect pageBox);
	/**
	 * 得到当前页面的指定的Box信息。
	 * @param boxType Box的类型：物理框\应用框\内容框\出血框，请参考上述常量。
	 * @return CommonRect
	 */
	public CommonRect GetPageBox(int boxType) {
		CommonRect pageBox = new CommonRect();

		// A false return from native code turns the result into null, so callers must check before
		// using the box.
		if (!nativeGetPageBox(boxType,pageBox)) {
			pageBox = null;
		}
		return pageBox;
	}
	
	private native boolean  nativeRenderPage(CommonBitmapInfoDev bmpInfo,int[] imageData,int x,int y,CommonRect clipRect,double xStretch,double yStretch, double blend,long options);
	/**
	 * 将页面绘制到内存位图数据上。
	 * @param bmpInfo 设备位图信息
	 * @param imageData 接收绘制结果的内存位图数据,不能为NULL
	 * @param x 位图左上角相对于页面左上的X坐标值
	 * @param y 位图左上角相对于页面左上的Y坐标值
	 * @param clipRect 制当前裁剪状态内的一矩形区域.
	 * @param xStretch 绘制时在X轴上放大的倍数
	 * @param yStretch 绘制时在Y轴上放大的倍数
	 * @param blend 前景色"蓝分量"将蒙板在每个字的笔画上,"绿分量"与"红分量"用来设置笔画/背景的填充亮度,Alpha值则设置整个字的透明度
	 * @param options 无保留功能,请始终给值为0
	 */
	public boolean RenderPage(CommonBitmapInfoDev bmpInfo,int[] imageData,int x,int y,CommonRect clipRect,double xStretch,double yStretch, double blend,long options){
		// Per the doc comment, imageData must not be null and options should be 0.
		return nativeRenderPage( bmpInfo, imageData, x, y, clipRect, xStretch, yStretch,  blend, options);
	}

	
	private native boolean  nativeRenderPageOnBitmap(Bitmap dstBitmap,int x,int y,CommonRect clipRect,double xStretch,double yStretch, double blend,long options);
	/**
	 * 将页面绘制到Bitmap上。
	 * @param dstBitmap 接收绘制结果的Bitmap
	 * @param x 位图左上角相对于页面左上的X坐标值
	 * @param y 位图左上角相对于页面左上的Y坐标值
	 * @param clipRect 制当前裁剪状态内的一矩形区域.
	 * @param xStretch 绘制时在X轴上放大的倍数
	 * @param yStretch 绘制时在Y轴上放大的倍数
	 * @param blend 前景色"蓝分量"将蒙板在每个字的笔画上,"绿分量"与"红分量"用来设置笔画/背景的填充亮度,Alpha值则设置整个字的透明度
	 * @param options 无保留功能,请始终给值为0
	 */
	public boolean RenderPageOnBitmap(Bitmap dstBitmap,int x,int y,CommonRect clipRect,double xStretch,double yStretch, double blend,long options){
		return nativeRenderPageOnBitmap(dstBitmap, x, y, clipRect, xStretch, yStretch,  blend, options);
	}
	
	/**
	 * 在页面中查找文本,查找结果为多个的坐标矩形,该函数如果不能正常工作,必须保证至少执行了一次ParseAndPaginate()函数.
	 * @param searchWallpaper 选项描述
	 * @return 返回查找到文本的匹配项列表
	 */
	public ArrayList FindTextInPage(CommonSearchOption searchWallpaper) {
		int iRet = EPUBPageWrapper.XEK_FIND_ERROR;
		
		iRet = nativeFindTextInPage(searchWallpaper);
		
		// Only SUCCESS returns the list; NOMATCHWORD and USERSTOP are recorded as such, and any
		// unlisted code, e.g. 0 or 7, is recorded as ERROR. All non-success cases return null, so
		// GetLastFindRetcode is the only way to tell them apart.
		switch( iRet ) {
			case EPUBPageWrapper.XEK_FIND_SUCCESS :{
				this.nFindRetcode = EPUBPageWrapper.XEK_FIND_SUCCESS;
				// This returns the field itself, not a copy, so a later ClearSearchResult also
				// empties the list the caller holds.
				return this.arraySearchResults;
			}
			case EPUBPageWrapper.XEK_FIND_NOMATCHWORD :
				this.nFindRetcode = EPUBPageWrapper.XEK_FIND_NOMATCHWORD;
				break;
			case EPUBPageWrapper.XEK_FIND_USERSTOP :
				this.nFindRetcode = EPUBPageWrapper.XEK_FIND_USERSTOP;
				break;
			case EPUBPageWrapper.XEK_FIND_ERROR :
				this.nFindRetcode = EPUBPageWrapper.XEK_FIND_ERROR;
				break;
			default:
				this.nFindRetcode = EPUBPageWrapper.XEK_FIND_ERROR;
				break;
		}
		
		return null;
	}
	
	/**
	 *获取上次查找返回的错误码。
	 *@return nFindRetcode 查找错误码
	 */
	public int GetLastFindRetcode() {
		return this.nFindRetcode;
	}
	
	/**
	 * 清除查找到的查找项的坐标列表。该列表在执行FindTextInPage()后生成。该函数每次执行完FindTextInPage()后必须执行一次 。
	 */
	public void ClearSearchResult() {
		this.arraySearchResults.clear();
	}
	
	private native int  nativeFindTextInPage(CommonSearchOption searchWallpaper);
	
	//Used for JNI
	private void AddSearchResult(CommonSearchResult searchResult) {
		// Called from native code during nativeFindTextInPage; results accumulate here until
		// ClearSearchResult.
		this.arraySearchResults.add( searchResult );
	}
	
}
