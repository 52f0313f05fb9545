/*
 * Wraps a native book handle and gives access to its chapters, outline, book info, cover and
 * layout settings. GetChapter checks the requested number against GetChapterCount before asking
 * native code, so valid chapter numbers run from 1 to the count. The layout, font, color and style
 * setters forward their parameter objects and return the native code unchanged. GetChapter and
 * GetOutline return null when native code gives a 0 handle.
 */
package com.galvovex.epubkit;

import com.galvovex.commondef.CommonDocInfo;
import com.galvovex.commondef.CommonFileInfo;
import com.galvovex.commondef.CommonRect;

import java.io.Serializable;

/**
 * EPUB书籍封装接口(EPUB属性,章节获取,保留接口)
 * 
 */
public class EPUBDocWrapper implements Serializable{	
	private static final long serialVersionUID = 7593271776639371834L;
	/**
	 * Native book handle; getDoc returns it so EPUBAPIWrapper.CloseDoc can put it back before
	 * closing.
	 */
	private long doc = 0;

	public EPUBDocWrapper(long doc) {
		this.doc = doc;
	}

	private native int nativeGetChapetrCount();


	private native long nativeGetOutline();

	
	private native long nativeGetChapter(int num);	
	/**
	 * 从模块中读取编号为chapterno的章节对象。
	 * @param chapterno
	 * @return EPUBChapterWrapper
	 */
	public EPUBChapterWrapper GetChapter(int chapterno) {
		long chapter;
		// Numbering is 1-based: with a count of 12, values 0 or 13 return null without a native
		// lookup, while 1 to 12 are passed through. The count is fetched from native code on every
		// call.
		if(chapterno > 0 && chapterno <= this.GetChapterCount()) {
			chapter = nativeGetChapter(chapterno);
			if (chapter != 0) {
				return new EPUBChapterWrapper(chapter);
			}
		}

		return null;
	}

	/**
	 * 返回书籍的总章节数。
	 * @return 总章节数
	 */
	public int GetChapterCount() {
		return nativeGetChapetrCount();
	}

	private native int nativeSetDefaultLayoutParam(EbLayoutParam layoutParam);
	/**
	 * 设置默认的排版参数。
	 * @param layoutParam
	 * @return 底层返回码
	 */
	public int SetDefaultLayoutParam(EbLayoutParam layoutParam) {
		return nativeSetDefaultLayoutParam(layoutParam);
	}
	
	private native int nativeUseCustompParagraphStyle(EbParagraphStyle paraStyle);
	
	/**
	 * 设置自定义段落格式。
	 * @param paraStyle
	 * @return 底层返回码
	 */
	public int UseCustompParagraphStyle(EbParagraphStyle paraStyle) {
		return nativeUseCustompParagraphStyle(paraStyle);
	}

	private native void nativeGetBookInfo(CommonDocInfo coreCode);
	/**
	 * 获取书籍信息。
	 * @return CommonDocInfo这个对象的相关属性见CommonDocInfo的说明。
	 */
	public CommonDocInfo GetBookInfo() {
		// nativeGetBookInfo returns nothing, so this object is returned whether or not native code
		// filled it, and callers cannot detect failure here.
		CommonDocInfo docInfo = new CommonDocInfo();

		nativeGetBookInfo(docInfo);
		return docInfo;
	}
	
	private native float nativeGetPageUnit();
	public float GetPageUnit() {
		return nativeGetPageUnit();
	}

	private native int nativeSetLayoutZoom(float layoutZoom,boolean axialScale);
	/**
	 * 动态设置采样参数。
	 * @param fScale  相对于默认dpi的缩放比例.
	 * @param bAxial  如为true,则保持长宽比例,采用轴向放大或缩小.
	 */
	public int SetLayoutZoom(float fScale,boolean bAxial) {
		// fScale is relative to the default dpi, so 2.0 doubles it and 0.5 halves it.
		return nativeSetLayoutZoom(fScale, bAxial);
	}

	/**
	 * 设置自定义的前景色，自定义的前景色优先于框架自带css指定的前景色。
	 * @param wordColor
	 * @return 底层返回码
	 */
	public int UseCustomFrontColor(EbARGBColor wordColor) {
		return nativeUseCustomFrontColor(wordColor);
	}
	
	private native int nativeUseCustomFrontColor(EbARGBColor wordColor);
	
	private native int nativeUseCustomFonts(EbFontCharsets fonts);
	
	/**
	 * 设置一套字体。
	 * @param fonts
	 * @return 底层返回码
	 */
	public int UseCustomFonts(EbFontCharsets fonts) {
		return nativeUseCustomFonts(fonts);
	}
	
	private native int nativeSetLayoutScreen(int screenType, CommonRect horizontal, CommonRect vertical );
	
	/**
	 * 设置布局屏幕方向。
	 * @param screenType  屏幕方向，见EbLayoutParam.SCREEN_*。
	 * @param horizontal   横屏的屏幕矩形信息。
	 * @param vertical  竖屏的屏幕矩形信息。 
	 * @return 底层返回码
	 */
	public int SetLayoutScreen(int screenType, CommonRect horizontal, CommonRect vertical ) {
		return nativeSetLayoutScreen( screenType,  horizontal, vertical );
	}
	
	private native int nativeGetCover(CommonFileInfo fileInfo);
	/**
	 * 获取epub的封面图片，参数是创建的CommonFileInfo对象。
	 * @param fileInfo 传入一个空的CommonFileInfo对象,返回成功则其内的dataLength字段为有效值,即数据长度.
	 * @return 底层返回码
	 */
	public int GetCover(CommonFileInfo fileInfo) {
		// The caller creates and owns fileInfo; per the doc comment, dataLength is valid only
		// after success.
		return nativeGetCover(fileInfo);
	}
	
	public int GetChapterNumFromActionURL(String sPath ) {
		// A null path returns 0 without a native call; since GetChapter accepts only numbers from
		// 1 up, 0 is not a usable chapter number.
		if( sPath == null )
			return 0;
		return nativeGetChapterNumFromActionURL(sPath); 
	}
	private native int nativeGetChapterNumFromActionURL(String sPath ) ;
	
	private native void nativeClearAllChapters(boolean bForce);
	/**
	 * 清除所有的章.当不再使用该文档章时尽快调用本函数,当前的所有章会被自动回收
	 * @param bForce 是否已经不再使用这个文档？（推荐使用false,该值为true时,将可能会有隐念错误发生）
	 */
	public void ClearAllChapters(boolean bForce) {
		// Per the doc comment, pass false unless the document is no longer used.
		nativeClearAllChapters(bForce);
	}
	
	/**
	 * 获取目录树的对象。
	 * @return  EPUBOutlineWrapper
	 */
	public EPUBOutlineWrapper GetOutline() {
		EPUBOutlineWrapper outlineWrapper = null;

		long outline = nativeGetOutline();

		// A 0 handle means the book has no outline available, and null is returned.
		if (outline != 0) {
			outlineWrapper = new EPUBOutlineWrapper(outline);
		}

		return outlineWrapper;
	}

	public long getDoc() {
		return doc;
	}

}
