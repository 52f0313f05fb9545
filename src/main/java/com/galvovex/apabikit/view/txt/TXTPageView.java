/*
 * Shows one page of a text document through a native document wrapper. Each layout or page turn
 * gets a page object from the wrapper, records its start and end positions, draws it into the
 * view's bitmap, rebuilds the selection helper and caches a short text excerpt.
 * TxtReader.pageNumberMode decides whether turns look pages up by number or step relative to the
 * current page. Zoom is kept in scale2, clamped to scaleSteps and sent to the wrapper by
 * applyScaler. Native calls hold a lock shared by all instances, and refreshLayout wakes
 * TXTSearchHighlighter when a layout ends.
 */
package com.galvovex.apabikit.view.txt;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;

import com.welmerex.kcool.R;
import com.galvovex.apabikit.def.FloatPoint;
import com.galvovex.apabikit.domain.Point2;
import com.galvovex.apabikit.selection2.ContentSelector;
import com.galvovex.apabikit.util.AppLog;
import com.galvovex.apabikit.view.BasePageView;
import com.galvovex.apabikit.view.area.OffsetPair;
import com.galvovex.apabikit.view.toast.ToastHelper;
import com.galvovex.commondef.CommonRect;
import com.galvovex.commondef.CommonString;
import com.galvovex.txtkit.TPKDocInfo;
import com.galvovex.txtkit.TPKFont;
import com.galvovex.txtkit.TPKRenderInfo;
import com.galvovex.txtkit.TXTDocWrapper;
import com.galvovex.txtkit.TXTPageWrapper;

public class TXTPageView extends BasePageView {

	private String logTag = "TXTPageViewParent";
	public static int defaultPageSize = 16;

	/**
	 * Copies defaultPageSize when the view is built, so changing the static later affects only new
	 * views.
	 */
	protected int pageLimit = defaultPageSize;
	protected String pageText;

	protected TPKFont font;
	protected long startPos;
	protected long endPos;
	protected ContentSelector renderer = null;
	public String label = "";

	private TXTDocWrapper docWrapper = null;

	/**
	 * Chooses the smooth tag: 14 when true, 0 when false.
	 */
	protected boolean smoothing = true;

	/**
	 * Starts at 2.0, above the largest step 1.95. From there stepZoomOut moves to 1.95.
	 */
	protected float scale2 = 2.0f;
	/**
	 * Zoom steps in ascending order. The first and last entries are the bounds used by applyScale,
	 * stepZoomIn and stepZoomOut, and the stepping loops depend on this order.
	 */
	protected float[] scaleSteps = { 0.4f, 0.5f, 0.6f, 0.7f, 0.8f, 1.0f, 1.25f, 1.5f, 1.75f, 1.95f };
	long smoothTag = getSmoothTag();
	/**
	 * Static, so native calls from every TXTPageView instance are serialized against each other.
	 */
	protected final static Object lock = new Object();
	public TPKDocInfo docInfo;
	protected TXTPageWrapper pageWrapper;

	public TXTPageView(Context context, TXTDocWrapper docWrapper, TPKDocInfo docInfo, TPKFont font, int width, int height) {
		super(context, 100L, width, height);

		this.docWrapper = docWrapper;
		this.docInfo = docInfo;
		this.font = font;
		pageWrapper = new TXTPageWrapper();
		// For example, width 1080 with left and right margins of 40 gives a contentWidth of 1000.
		contentWidth = width - (marginLeft + marginRight);
		contentHeight = height - (marginTop + marginBottom);
	}

	@Override
	public ContentSelector getPageLayout() {
		return renderer;
	}

	/**
	 * Text pages do no coordinate mapping: this method and the two after it return null.
	 */
	@Override
	public Point toScreenPoint(FloatPoint pagePoint) {
		return null;
	}

	@Override
	public Rect toScreenRect(CommonRect pageRect) {
		return null;
	}

	@Override
	public FloatPoint toPagePoint(Point screenPoint) {
		return null;
	}

	// 截取第一个回车之前的文本，并去掉首尾空白字符
	private String extractLine(String sText) {
		if (sText == null || sText.length() == 0) {
			return sText;
		}
		// nFirst stays 0 when no non-whitespace character exists, and nLast stays -1 when no '\r'
		// follows.
		int nLen = sText.length(), i, nFirst = 0, nLast = -1;
		for (i = 0; i < nLen; i++) {
			if (isWhitespace(sText.charAt(i))) {
				;
			} else {
				nFirst = i;
				break;
			}
		}
		for (i = nFirst; i < nLen; i++) {
			char ch = sText.charAt(i);
			if (ch == '\r') {
				nLast = i;
				break;
			}
		}
		// Only '\r' ends the line, and trailing blanks before it are kept. So "  ab \r\ncd" gives
		// "ab ", while "ab\ncd" with no '\r' is only trimmed. The result is written back into
		// pageText.
		if (nLast != -1) {
			if (nFirst < nLast)
				setText(sText.substring(nFirst, nLast));
			else
				setText("");
		} else {
			// When every character is whitespace, nLastNon keeps nLen-1 and the text is stored
			// unchanged.
			int nLastNon = nLen - 1;
			for (i = nLen - 1; i >= nFirst; i--) {
				if (!isWhitespace(sText.charAt(i))) {
					nLastNon = i;
					break;
				}
			}
			if (nFirst <= nLastNon) {
				setText(sText.substring(nFirst, nLastNon + 1));
			} else {
				setText("");
			}
		}
		return pageText;
	}

	public void setText(String text) {
		pageText = text;
	}

	public String getText() {
		// Because extractLine overwrites pageText, each call cuts the cached text down to its
		// first line for good.
		return (pageText == null) ? "" : extractLine(pageText);
	}

	/**
	 * Counts codes 9 through 13 and the space as whitespace. Other Unicode spaces don't count.
	 */
	boolean isWhitespace(char ch) {
		boolean bCheck = false;

		if (ch >= '\t' && ch <= '\r') {
			bCheck = true;
		} else if (ch == ' ') {
			bCheck = true;
		} else if (ch == '\t') {
			bCheck = true;
		} else {
			bCheck = false;
		}

		return bCheck;
	}

	public void setStartPos(long position) {
		startPos = position;
	}

	public long getStartPos() {
		return startPos;
	}

	/**
	 * Sets scale2 only and returns whether the request was within range. From 1.0, a request of
	 * 1.2 sets 1.2 and returns true, while 3.0 clamps to 1.95 and returns false. A value equal to
	 * the current scale returns true.
	 */
	public boolean applyScale(float newScale) {
		boolean forceRefresh = Math.abs(newScale - scale2) < 0.001f;
		if (!forceRefresh) {
			boolean isLimit = false;
			if (newScale < scaleSteps[0]) {
				scale2 = scaleSteps[0];
				isLimit = true;
			} else if (newScale > scaleSteps[scaleSteps.length - 1]) {
				scale2 = scaleSteps[scaleSteps.length - 1];
				isLimit = true;
			} else {
				scale2 = newScale;
			}
			forceRefresh = isLimit ? false : true;
		}
		return forceRefresh;
	}

	/**
	 * Replaces any earlier selection helper with one sized to the content area and offset by the
	 * top and left margins. It always returns true.
	 */
	public boolean createRenderer(Point2 widthHeight) {
		renderer = null;
		renderer = new ContentSelector(widthHeight, marginTop, marginLeft, pageWrapper, docWrapper);
		renderer.clearSelection();
		return true;
	}

	@Override
	public boolean fillScrollOffset(OffsetPair pairToFill) {
		pairToFill.xOffset = getMarginLeft();
		pairToFill.yOffset = getMarginTop();
		return true;
	}

	/**
	 * Paints the background, has the wrapper draw into the bitmap, rebuilds the selection helper,
	 * then reads the 20 positions from startPos as the excerpt that getText trims. It always
	 * returns false.
	 */
	protected boolean renderPage(TPKRenderInfo renderInfo, TXTPageWrapper pageInfo) {
		paintBackground();
		docWrapper.nativeRenderPage(renderInfo, bitmap, pageInfo);
		createRenderer(new Point2(contentWidth, contentHeight));
		CommonString text = new CommonString();
		docWrapper.nativeGetText(startPos, startPos + 20, text);
		this.setText(text.result);
		return false;
	}

	@Override
	public boolean refreshLayout(boolean complete, boolean fromMemo, boolean enforceScrollInfo) {

		super.refreshLayout(complete, fromMemo, enforceScrollInfo);

		synchronized (lock) {
			// Finds the page containing startPos, narrowed to int. A page value of 0 means no page
			// was found, and the method returns before the searchLock notify below.
			docWrapper.nativeGetPageByPos(pageWrapper, (int) startPos);
			if (pageWrapper.page == 0) {
				AppLog.w(logTag, "Get page faild ! pageObj.page = " + pageWrapper.page);
				return false;
			}

			// Snaps startPos to the page's real start. A start of 1000 with a data size of 2500
			// gives an endPos of 3500.
			startPos = pageWrapper.nativeGetStartPos();
			endPos = startPos + pageWrapper.nativeGetDataSize();
			TPKRenderInfo renderInfo = new TPKRenderInfo();
			applyRenderInfo(renderInfo);
			renderPage(renderInfo, pageWrapper);
		}
		// Wakes one thread waiting in TXTSearchHighlighter.highlight once this layout is drawn.
		synchronized (TXTSearchHighlighter.searchLock) {
			TXTSearchHighlighter.layoutDone = true;
			TXTSearchHighlighter.searchLock.notify();
		}
		return true;
	}

	void applyRenderInfo(TPKRenderInfo ri) {
		ri.dpi = getDensityDpi();
		ri.smoothTag = getSmoothTag();
	}

	protected int getSmoothTag() {
		return smoothing ? 14 : 0;
	}

	public void setEndPos(long position) {
		endPos = position;
	}

	public long getEndPos() {
		return endPos;
	}

	@Override
	public void goToNextPage(boolean fullScreen) {
		synchronized (lock) {
			// Uses a fresh wrapper so the current page stays intact if the lookup fails. In
			// page-number mode the target is timeStamp, so setCurrentPageNo must run first.
			TXTPageWrapper pageWrapper = new TXTPageWrapper();
			if (TxtReader.pageNumberMode)
				docWrapper.getPage(pageWrapper, timeStamp);
			else
				docWrapper.nativeGetNextPage(pageWrapper, this.pageWrapper);
			if (pageWrapper.page == 0) {
				AppLog.w(logTag, "Get page faild ! pageObj.page = " + pageWrapper.page);
				return;
			}
			startPos = pageWrapper.nativeGetStartPos();
			endPos = startPos + pageWrapper.nativeGetDataSize();
			this.pageWrapper = pageWrapper;
			TPKRenderInfo renderInfo = new TPKRenderInfo();
			applyRenderInfo(renderInfo);
			renderPage(renderInfo, pageWrapper);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

	}

	@Override
	public void stepZoomIn() {

		// Moves to the first step strictly above scale2, so 1.1 becomes 1.25. At the top step it
		// shows a toast and clears finished.
		if (!(Math.abs(scale2 - scaleSteps[scaleSteps.length - 1]) < 0.001f)) {
			finished = true;

			float newScale = scale2;
			for (int i = 0; i < scaleSteps.length; ++i) {
				if (scaleSteps[i] > newScale) {
					newScale = scaleSteps[i];
					break;
				}
			}
			scale2 = newScale;
			applyScaler();
		} else {
			ToastHelper.getInstance().showResource(getContext(), R.string.error_zoomin, false);
			finished = false;
		}
	}

	@Override
	public void stepZoomOut() {

		// Moves to the last step strictly below scale2, so 1.1 becomes 1.0. At the bottom step it
		// shows a toast.
		if (!(Math.abs(scale2 - scaleSteps[0]) < 0.001f)) {
			finished = true;
			float newScale = scale2;

			for (int i = scaleSteps.length - 1; i >= 0; --i) {
				if (scaleSteps[i] < newScale) {
					newScale = scaleSteps[i];
					break;
				}
			}
			scale2 = newScale;
			applyScaler();
		} else {
			ToastHelper.getInstance().showResource(getContext(), R.string.error_zoomout, false);
			finished = false;
		}
	}

	@Override
	public boolean isFirstPage() {
		if (startPos == 0) {
			return true;
		}
		return false;
	}

	@Override
	public boolean isLastPage() {
		// In page mode the end is timeStamp reaching TxtReader.totalPages. Otherwise endPos must
		// reach docSize - 1, so a size of 5000 makes endPos 4999 the last page.
		if (TxtReader.pageNumberMode == true) {
			if (timeStamp >= TxtReader.totalPages) {
				return true;
			}
		} else {
			if (endPos >= docInfo.docSize - 1) {
				return true;
			}
		}
		return false;
	}

	@Override
	public void setCurrentPageNo(long pageNo) {
		this.timeStamp = pageNo;
	}

	@Override
	public boolean isPageReady() {
		return true;
	}

	public void seekToPage(long pageNumber) {
		synchronized (lock) {
			// Only moves startPos, and nothing is drawn until refreshLayout runs.
			startPos = docWrapper.getPosByPageNum(pageNumber);
		}
	}

	public int getPosByPage(long pageNumber) {
		synchronized (lock) {
			return docWrapper.getPosByPageNum(pageNumber);
		}
	}

	public void applyScaler() {
		synchronized (lock) {
			// The new scale shows only after the next page render.
			docWrapper.nativeSetScaler(scale2);
		}
	}

	@Override
	public float getScale() {
		return scale2;
	}

	@Override
	public float getMaxZoom() {
		return scaleSteps[scaleSteps.length - 1];
	}

	@Override
	public float getMinZoom() {
		return scaleSteps[0];
	}

	public void setPosition(long position) {
		// Negative positions are clamped to 0 only when docInfo is set. Both ends are set to the
		// same value, so the page has no range until refreshLayout.
		if (docInfo != null && position < 0) {
			position = 0;
		}
		startPos = position;
		endPos = position;
	}

	@Override
	public void goToPrevPage(boolean pageSelected) {
		synchronized (lock) {

			// Works like goToNextPage with the previous-page lookup. On failure the current page
			// is kept.
			TXTPageWrapper pageWrapper = new TXTPageWrapper();
			if (TxtReader.pageNumberMode)
				docWrapper.getPage(pageWrapper, timeStamp);
			else
				docWrapper.nativeGetPrevPage(pageWrapper, this.pageWrapper);
			if (pageWrapper.page == 0) {
				AppLog.w(logTag, "Get page faild ! pageObj.page = " + pageWrapper.page);
				return;
			}

			startPos = pageWrapper.nativeGetStartPos();
			endPos = startPos + pageWrapper.nativeGetDataSize();
			this.pageWrapper = pageWrapper;
			TPKRenderInfo renderInfo = new TPKRenderInfo();
			applyRenderInfo(renderInfo);
			renderPage(renderInfo, pageWrapper);
		}
	}

	@Override
	public boolean scaleBy(float ratio) {
		// The ratio is used as the absolute target scale, not multiplied with scale2.
		return applyScale(ratio);
	}

	@Override
	public int getSelectionStart()

	{
		// Returns pageLimit, which is 16 unless defaultPageSize changed before construction.
		return pageLimit;
	}
}
