package com.galvovex.apabikit.view.epub;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;

import com.welmerex.kcool.R;
import com.galvovex.apabikit.def.FloatPoint;
import com.galvovex.apabikit.domain.settings.SettingsInfo;
import com.galvovex.apabikit.util.AppLog;
import com.galvovex.apabikit.util.DensityUtil;
import com.galvovex.apabikit.util.FileUtil;
import com.galvovex.apabikit.view.BasePageView;
import com.galvovex.apabikit.view.area.OffsetPair;
import com.galvovex.apabikit.view.toast.ToastHelper;
import com.galvovex.cebxkit.CEBXFileWrapper;
import com.galvovex.commondef.CommonBox;
import com.galvovex.commondef.CommonMargin;
import com.galvovex.commondef.CommonRect;
import com.galvovex.commondef.CommonReflowPosition;
import com.galvovex.epubkit.EPUBChapterWrapper;
import com.galvovex.epubkit.EPUBDocWrapper;
import com.galvovex.epubkit.EPUBPageWrapper;
import com.galvovex.epubkit.EbFontCharsets;
import com.galvovex.epubkit.EbLayoutParam;
import com.galvovex.epubkit.EbParseLayoutResult;

import java.util.ArrayList;

public class EpubReflowView extends BasePageView {

	protected EPUBDocWrapper docWrapper;
	protected EbParseLayoutResult layoutResult; // 存放当前页码和页内偏移位置

	/**
	 * The lock is static, so every instance shares one monitor for chapter and page access.
	 */
	public static final Object lock = new Object();

	private float min(float a, float b) {
		return a > b ? b : a;
	}

	private float max(float a, float b) {
		return a < b ? b : a;
	}

	private boolean rectsOverlap(CommonRect rc1, CommonRect rc2) {
		// Edges are inclusive, so rectangles that only touch count as overlapping and yield a
		// zero-width or zero-height intersection.
		return rc1.left <= rc2.right && rc1.right >= rc2.left
				&& rc1.top <= rc2.bottom && rc1.bottom >= rc2.top;
	}

	private CommonRect intersect(CommonRect rc1, CommonRect rc2) {
		// When the rectangles do not overlap, a default-constructed CommonRect is returned.
		CommonRect result = new CommonRect();
		if (rectsOverlap(rc1, rc2)) {
			result.SetRectValue(max(rc1.left, rc2.left),
					max(rc1.top, rc2.top), min(rc1.right, rc2.right),
					min(rc1.bottom, rc2.bottom));
		}
		return result;
	}

	// returns true only when both values are given and the registration fails
	private boolean registerFont(String fontName, String filePath) {
		CEBXFileWrapper cebxWrapper = new CEBXFileWrapper();

		if (filePath == null || filePath.length() == 0)
			return false;

		if (fontName == null || fontName.length() == 0)
			return false;

		if (cebxWrapper.RegisterFontFaceName(fontName, filePath))
			return false;

		return true;
	}

	private void backOnePage() {
		synchronized (lock) {
			EPUBChapterWrapper chapterWrapper = getChapter(chapterNo);
			if (chapterNo <= 1 && (pageNo == 1 || pageNo == 0))
				return;
			// && binds tighter than ||, so in chapter 1 or earlier the page number is always
			// decremented (page 1 returns above); elsewhere it is decremented only when the chapter
			// exists and the page is past 1.
			if (chapterWrapper != null && pageNo != 1 && pageNo != 0 || chapterNo <= 1) {
				pageNo--;
				layoutResult.pageNo = pageNo;
				layoutResult.setRenderOption(1);
				AppLog.debug("EPUBPageViewParent-backOnePage",
						"mCurChapterNo:" + chapterNo + " mCurPageNo:"
								+ pageNo + " mParamIndex:"
								+ getParaIndex()
								+ "mElementIndex:"
								+ getElemIndex());
			} else {
				AppLog.debug("EPUBPageViewParent-backOnePage", "chapterWrapper = " + chapterWrapper +
				" mCurPageNo:" + pageNo);
				chapterNo--;
				// Stepping back into the previous chapter passes -1 as the page number rather than
				// a counted page.
				pageNo = -1;
				layoutResult.pageNo = pageNo;
				layoutResult.setRenderOption(1);
			}
		}
	}

	private void forwardOnePage() {
		synchronized (lock) {
			EPUBChapterWrapper chapterWrapper = getChapter(chapterNo);
			if (chapterWrapper == null) {
				chapterNo++;
				pageNo = 1;
				layoutResult.pageNo = pageNo;
				layoutResult.setRenderOption(1);
			} else {
				pageNo++;
				EbParseLayoutResult parseResult = new EbParseLayoutResult();
				// The next page is probed by laying it out; a null page or a nonzero ret means the
				// chapter has no more pages, so the view moves to page 1 of the next chapter.
				EPUBPageWrapper pageWrapper = chapterWrapper.GetPage(pageNo,
						parseResult);
				if (pageWrapper == null || parseResult.ret != 0) {
					chapterNo++;
					pageNo = 1;
				}
				layoutResult.pageNo = pageNo;
				layoutResult.setRenderOption(1);
			}
		}
	}

	public EpubReflowView(Context context, EPUBDocWrapper docWrapper,
			int pageIndex, int width, int height) {
		super(context, pageIndex, width, height);
		this.docWrapper = docWrapper;
		contentWidth = width - (marginLeft + marginRight); // get the width of
															// the content
															// region
		contentHeight = height - (marginTop + marginBottom); // get the height
																// of the
																// content
																// region
		layoutResult = new EbParseLayoutResult(); 
	}

	private void applyLayoutParams() {
		EbLayoutParam layoutParam = new EbLayoutParam();
		int dpi = getDensityDpi();
		layoutParam.dpi = dpi; // dpi

		EbFontCharsets charSets = buildFontCharsets();
		layoutParam.fontCharsets = charSets; // font charset

		// Page size and margins are given in pixels and converted to layout units with the screen
		// dpi.
		float width = DensityUtil.pixelsToPoints(pageWidth, dpi);
		float height = DensityUtil.pixelsToPoints(pageHeight, dpi);
		CommonBox box0 = new CommonBox(0.0f, 0.0f, width, height);
		layoutParam.boxVertical = box0; // 页面非左右翻时，会使用此页面尺寸来排版

		layoutParam.fontSize = 10.0f; // font size

		layoutParam.maxFontSize = 0.0f;

		layoutParam.marginOption = 1; // margin option

		layoutParam.screenDirection = 0; // screen direction

		// 页面左右翻的情形
		CommonBox box1 = new CommonBox(0, 0, 0, 0);
		layoutParam.boxHorizontal = box1;// 书页左右翻时，会使用此页面尺寸来排版。

		width = DensityUtil.pixelsToPoints(marginLeft, dpi);
		float right = DensityUtil.pixelsToPoints(marginRight, dpi);
		float top = DensityUtil.pixelsToPoints(marginTop, dpi);
		float bottom = DensityUtil.pixelsToPoints(marginBottom, dpi);
		// CommonMargin takes top, bottom, left, right; the width variable holds the left margin at
		// this point.
		CommonMargin margin = new CommonMargin(top, bottom, width, right);
		layoutParam.marginVertical = margin;

		CommonMargin margin1 = new CommonMargin(0, 0, 0, 0);
		layoutParam.marginHorizontal = margin1;// 新的书页左右翻时，会使用此页面边距尺寸来排版

		layoutParam.zoom = zoom;

		// 设置语言
		int language = SettingsInfo.getInstance().getCommonSettings()
				.getHyphen().getLanguage();
		layoutParam.language = language;
		docWrapper.SetDefaultLayoutParam(layoutParam);
	}

	protected ArrayList chapterPercents = null;

	@Override
	public boolean refreshLayout(boolean divPage, boolean layout, boolean repaint) {
		return super.refreshLayout(divPage, layout, repaint);
	}
	
	protected int getBaseLineOffset() {
		if (idle) {
			return 14;
		} else {
			return 0;
		}
	}

	public void jumpToPage(int chapterNo, int pageNo) {
		this.chapterNo = chapterNo;
		// Only the layout result's page number changes here; the pageNo field keeps its old value.
		this.layoutResult.pageNo = pageNo;
		layoutResult.setRenderOption(1);
		refreshLayout(false, false, false);
	}

	@Override
	public int getParaIndex() {
		return paraIndex;
	}

	@Override
	public int getElemIndex() {
		return elemIndex;
	}

	private EbFontCharsets buildFontCharsets() {
		// Null is returned unless both font paths and both derived names are non-empty; the layout
		// parameter then gets no charsets.
		EbFontCharsets charSets = null;
		String enFontName, cnFontName, enFontPath, cnFontPath;
		// 获取阅读界面设置的字体路径
		enFontPath = SettingsInfo.getInstance().getEPUBSettings()
				.getEnCurFontFullPath();
		cnFontPath = SettingsInfo.getInstance().getEPUBSettings()
				.getCnCurFontFullPath();
		if (enFontPath == null || enFontPath.length() == 0 || cnFontPath == null
				|| cnFontPath.length() == 0) {
			return charSets;
		}
		// 获取字体名称
		enFontName = FileUtil.getFileNameByPath(enFontPath);
		cnFontName = FileUtil.getFileNameByPath(cnFontPath);

		if (enFontName == null || enFontName.length() == 0 || cnFontName == null
				|| cnFontName.length() == 0) {
			return charSets;
		}
		registerFont(enFontName, enFontPath);
		registerFont(cnFontName, cnFontPath);

		charSets = new EbFontCharsets();
		charSets.SetChineseFont(cnFontName);
		charSets.SetEnglishFont(enFontName);

		return charSets;
	}

	@Override
	public boolean promptIfFirstPage() {
		if(isAtDocBegin()){
			ToastHelper.getInstance().showResource(getContext(),
					R.string.prompt_reflow_prevPage,false);
			return true;
		}else{
			return false;
		}
	}

	@Override
	public boolean promptIfLastPage() {
		if(isAtDocEnd()){
			ToastHelper.getInstance().showResource(getContext(),
					R.string.prompt_reflow_nextPage,false);
			return true;
		}else{
			return false;
		}
	}

	@Override
	public boolean isAtDocBegin() {
		synchronized (lock) {
			// This is true only on the first page of the first chapter, where promptIfFirstPage shows
			// its prompt.
			return chapterNo == 1 && pageNo == 1;
		}
	}

	@Override
	public boolean isAtDocEnd() {
		// Any chapter before the last returns false at once; only the last chapter probes for a
		// following page.
		if (chapterNo < docWrapper.GetChapterCount()) {
			return false;
		}

		EPUBChapterWrapper chapterWrapper = getChapter(chapterNo);
		if (chapterWrapper == null) {
			return true;
		}
		synchronized (lock) {
			EbParseLayoutResult parseResult = new EbParseLayoutResult();
			EPUBPageWrapper pageWrapper = chapterWrapper.GetPage(pageNo + 1,
					parseResult);
			if (pageWrapper != null && parseResult.ret == 0) {
				return false;
			}
		}
		return true;
	}

	@Override
	public Point toScreenPoint(FloatPoint point) {
		Point screenPoint = new Point();
		// Adding 0.5 before the cast rounds non-negative values to the nearest pixel. For example,
		// 3.5 with a left margin of 20 gives 24.
		screenPoint.x = (int) (point.x + marginLeft + 0.5f);
		screenPoint.y = (int) (point.y + marginTop + 0.5f);

		return screenPoint;
	}

	@Override
	public Rect toScreenRect(CommonRect pageRect) {
		Rect screenRect = new Rect();
		int dpi = getDensityDpi();
		// Page rect coordinates are divided by 10 before the unit-to-pixel conversion. No margin
		// offset is added here, unlike toScreenPoint.
		float left = pageRect.left / 10.0f;
		float top = pageRect.top / 10.0f;
		float right = pageRect.right / 10.0f;
		float bottom = pageRect.bottom / 10.0f;

		screenRect.left = (int) DensityUtil.unitsToPixels(left, dpi);
		screenRect.top = (int) DensityUtil.unitsToPixels(top, dpi);
		screenRect.right = (int) DensityUtil.unitsToPixels(right, dpi);
		screenRect.bottom = (int) DensityUtil.unitsToPixels(bottom, dpi);

		return screenRect;
	}

	@Override
	public FloatPoint toPagePoint(Point point) {
		FloatPoint pagePoint = new FloatPoint();
		// This is the inverse of toScreenPoint, without rounding.
		pagePoint.x = point.x - marginLeft;
		pagePoint.y = point.y - marginTop;

		return pagePoint;
	}

	protected CommonRect getPageRect(EPUBPageWrapper pageWrapper) {
		return intersect(pageWrapper.GetPageBox(EPUBPageWrapper.XEK_PAGEBOX_APPLICATIONBOX), pageWrapper.GetPageBox(EPUBPageWrapper.XEK_PAGEBOX_PHYSICALBOX));
	}

	public int getChapterNo() {
		return chapterNo;
	}

	public int getPageNo() {
		return pageNo;
	}

	public EPUBDocWrapper getDocWrapper() {
		return docWrapper;
	}

	protected EPUBChapterWrapper getChapter(int chapterNo) {
		EPUBChapterWrapper chapterWrapper = docWrapper.GetChapter(chapterNo);
		if (chapterWrapper == null) {
			return null;
		}
		return chapterWrapper;
	}

	private ArrayList loadChapterPercents(int chapterCount) {
		// The list is built only once, so a later change in chapter count is not reflected. Index
		// i - 1 holds chapter i, because chapters count from 1.
		if (chapterPercents == null) {
			chapterPercents = new ArrayList();
			for (int chapterNo = 1; chapterNo <= chapterCount; chapterNo++) {
				float percent = getChapterPercent(chapterNo);
				chapterPercents.add(percent);
			}
		}
		return chapterPercents;
	}

	private float getChapterPercent(int chapterNo) {
		synchronized (lock) {
			EPUBChapterWrapper chapterWrapper = getChapter(chapterNo);

			if (chapterWrapper == null)
				return 0f;
			else {
				return chapterWrapper.GetChapterInfo().sizePercent;
			}
		}
	}

	@Override
	public float getScale() {
		return zoom;
	}

	@Override
	public float getMaxZoom() {
		return zoomLevels[zoomLevels.length - 1];
	}

	@Override
	public float getMinZoom() {
		return zoomLevels[0];
	}

	public void gotoPosition(int chapterIndex, CommonReflowPosition position) {
		this.chapterNo = chapterIndex;
		this.layoutResult.paraIndex = position.paraIndex;
		this.layoutResult.elemIndex = position.elemIndex;
		this.layoutResult.setRenderOption(2);
		refreshLayout(false, true, true);
	}

	@Override
	public void goToPrevPage(boolean highlighted) {
		backOnePage();
		refreshLayout(false, true, true);
	}

	public void setPageNo(int pageNo) {
		this.pageNo = pageNo;
	}

	public void setChapterNo(int chapterNo) {
		this.chapterNo = chapterNo;
	}

	public void applyRenderOption(int renderOption) {
		// The layout result is recreated if absent, and then takes the current pageNo.
		if (layoutResult == null)
			layoutResult = new EbParseLayoutResult();

		layoutResult.pageNo = this.pageNo;
		layoutResult.setRenderOption(renderOption);
	}

	protected int chapterNo = 1; // 存放当前章节号，从1开始
	protected int pageNo = 1; // 存放当前页码，从1开始
	protected float[] zoomLevels = { 0.5f, 0.6f, 0.7f, 0.8f, 1.0f, 1.25f, 1.5f,
			2.0f, 2.5f };
	protected float zoom = 2.5f; // 存放当前页面缩放倍数
	protected int paraIndex = 0;
	protected int elemIndex = 0;

	protected float zoomOffset = 0;
	protected boolean animating = true;
	protected boolean idle = true;

	// steps down to the next smaller zoom level
	@Override
	public void stepZoomOut() {
		if (Math.abs(zoom - zoomLevels[0]) < 0.001f) {
			ToastHelper.getInstance().showResource(getContext(),
					R.string.error_zoomout,false);
			return;
		}

		float z = zoom;
		// Scanning from the top picks the largest level below the current zoom. For example, 1.1
		// becomes 1.0 and 2.5 becomes 2.0.
		for (int i = zoomLevels.length - 1; i >= 0; i--) {
			if (zoomLevels[i] < z) {
				z = zoomLevels[i];
				break;
			}
		}
		zoom = z;
		relayoutCurrentChapter();
		refreshLayout(false, true, true);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

	}

	@Override
	public boolean scaleBy(float ratio) {
		boolean isScaleChanged = setZoomValue(ratio);
		setZoomValue(ratio);
		relayoutCurrentChapter();
		return isScaleChanged;
	}

	// returns false only when the value had to be clamped to the zoom range
	public boolean setZoomValue(float value) { 
		boolean isScaleChanged = true;
		// A value within 0.001 of the current zoom changes nothing and returns true. Outside the
		// range it clamps: 3.0 sets 2.5 and returns false.
		if (!(Math.abs(value - zoom) < 0.001f)) {
			boolean over = false;
			if (value < zoomLevels[0]) {
				zoom = zoomLevels[0];
				over = true;
			} else if (value > zoomLevels[zoomLevels.length - 1]) {
				zoom = zoomLevels[zoomLevels.length - 1];
				over = true;
			} else {
				zoom = value;
			}
			if (!over) {
				isScaleChanged = true;
			} else {
				isScaleChanged = false;
			}
		}
		return isScaleChanged;
	}

	// steps up to the next larger zoom level
	@Override
	public void stepZoomIn() {
		if (Math.abs(zoom - zoomLevels[zoomLevels.length - 1]) < 0.001f) {
			ToastHelper.getInstance().showResource(getContext(),
					R.string.error_zoomin,false);
			return;
		}
		float z = zoom;
		// Scanning from the bottom picks the smallest level above the current zoom. For example,
		// 1.1 becomes 1.25.
		for (int i = 0; i < zoomLevels.length; i++) {
			if (zoomLevels[i] > z) {
				z = zoomLevels[i];
				break;
			}
		}
		zoom = z;
		relayoutCurrentChapter();
		refreshLayout(false, true, true);
	}

	public void clearOtherChapters() {
		synchronized (lock) {
			for (int i = 1; i <= docWrapper.GetChapterCount(); i++) {
				if (i == chapterNo)
					continue;

				// Every chapter index other than the current one must resolve to a wrapper here.
				docWrapper.GetChapter(i).Clear(false);
			}
		}
	}

	@Override
	public boolean isTransforming() {
		return !idle;
	}

	public float getProgress() {
		synchronized (lock) {
			int chapterCount = docWrapper.GetChapterCount();
			if (chapterCount == 0)
				return 0f;

			ensureChapterPercents();

			float total = 0f;
			for (int i = 1; i < chapterNo && i <= chapterPercents.size(); i++) {
				total += (Float) chapterPercents.get(i - 1);
			}

			if (this.chapterNo - 1 < 0)
				return 0f;
			else if (this.chapterNo > chapterPercents.size())
				return total;
			else {
				// Progress is the sum of the earlier chapters' size shares plus the current
				// chapter's share weighted by its in-chapter percent. With shares 0.2, 0.3, 0.5
				// and chapter 2 at 0.5, the result is 0.2 + 0.15 = 0.35.
				float chapTotal = ((Float) chapterPercents.get(chapterNo - 1)) * (layoutResult.percent);
				total += chapTotal;
				// Each progress query also drops the cached layouts of every chapter except the
				// current one.
				clearOtherChapters();
				return total;
			}
		}
	}

	public void ensureChapterPercents() {
		int chapterCount = docWrapper.GetChapterCount();
		// With no chapters, no percent list is built; getProgress returns 0 before reading it.
		if (chapterCount == 0)
			return;
		loadChapterPercents(chapterCount);
	}

	@Override
	public void beginTransform() {
		idle = false;
	}

	@Override
	public void setParaIndex(int paraIndex) {
		this.paraIndex = paraIndex;
	}

	@Override
	public void setElemIndex(int elemIndex) {
		this.elemIndex = elemIndex;
	}

	@Override
	public void endTransform() {
		idle = true;
	}

	@Override
	public boolean isPageReady() {
		return true;
	}

	public void reload() {
		relayoutCurrentChapter();
	}

	/**
	 * Order matters here. The layouts are cleared, then the new parameters are applied. Render
	 * option 2 then carries the saved paragraph and element indices, so the next layout starts
	 * from that reading position rather than a page number.
	 */
	protected void relayoutCurrentChapter() {
		synchronized (lock) {
			EPUBChapterWrapper chapterWrapper = getChapter(chapterNo);
			if (chapterWrapper == null)
				return;
			clearChapters(chapterNo);
			applyLayoutParams();
			layoutResult.setRenderOption(2);
			layoutResult.paraIndex = paraIndex;
			layoutResult.elemIndex = elemIndex;
		}
	}

	@Override
	public void goToNextPage(boolean fullScreenMode) {
		forwardOnePage();
		refreshLayout(false, true, true);
	}
	
	@Override
	public boolean fillScrollOffset(OffsetPair offset){
		offset.xOffset = getMarginLeft();
		offset.yOffset = getMarginTop();
		return true;
	}

	/**
	 * The chapter must exist, since its wrapper is used without a check. It is cleared with true
	 * first, then every chapter, itself included, is cleared with false.
	 */
	private void clearChapters(int chapterNO) {
		EPUBChapterWrapper chapter = getChapter(chapterNO);
		chapter.Clear(true);

		int chapterCount = docWrapper.GetChapterCount();
		for (int i = 1; i <= chapterCount; i++) {
			EPUBChapterWrapper chap = getChapter(i);
			if (chap != null)
				chap.Clear(false);
		}
	}

}
