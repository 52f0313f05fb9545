/*
 * Draws search-hit highlights over a text page as an overlay. highlight moves the host to the
 * first hit and waits on the static searchLock until TXTPageView.refreshLayout sets layoutDone. It
 * then turns each hit inside the given page's text range into rectangles shifted by the page
 * margins. draw fills the newest rectangle groups, cancel clears them and detaches the overlay,
 * and saveState and restore return to a remembered page start.
 */
package com.galvovex.apabikit.view.txt;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.Log;

import com.galvovex.apabikit.domain.doc.d.c.TxtDocument;
import com.galvovex.apabikit.util.AppLog;
import com.galvovex.apabikit.view.Overlay;
import com.galvovex.apabikit.view.area.HighlightColors;
import com.galvovex.apabikit.view.pagerender.PageController;
import com.galvovex.commondef.CommonBox;
import com.galvovex.txtkit.TPKSearchResult;
import com.galvovex.txtkit.TPKTextRect;
import com.galvovex.txtkit.TXTDocWrapper;
import com.galvovex.txtkit.TXTPageWrapper;

import java.util.ArrayList;
import java.util.List;

public class TXTSearchHighlighter implements Overlay {

	private TXTPageView pageView = null;
	private PageController viewHost = null;
	/**
	 * Holds one list of Rect per hit. highlight replaces the whole list at once, and cancel sets
	 * it to null.
	 */
	private volatile ArrayList rects = new ArrayList();
	private long searchPos = 0;
	private float fontSize = 12;
	private boolean ready = false;
	private String keyword = null;
	public static Object searchLock = new Object();
	static volatile boolean layoutDone = false;
	private TxtDocument pendingTask = null;
	private TxtDocument backgroundTask = null;
	private byte[] buffer = null;
	private int resultCount = 0;
	public TXTDocWrapper docWrapper = null;

	public TXTSearchHighlighter(PageController viewHost, TXTPageView pageView,
			TXTDocWrapper docWrapper) {
		this.viewHost = viewHost;
		this.pageView = pageView;
		this.docWrapper = docWrapper;
	}

	/**
	 * Turns content coordinates into view coordinates. A left of 10 with a left margin of 24
	 * becomes 34.
	 */
	private void offsetRect(Rect rect) {  
		rect.left += pageView.getMarginLeft();
		rect.right += pageView.getMarginLeft();
		rect.top += pageView.getMarginTop();
		rect.bottom += pageView.getMarginTop();
	}

	private void offsetRects(List rectList) {
		for (Rect rect : (List<Rect>) rectList)
			offsetRect(rect);
	}

	public void setSearchPos(long value) {
		searchPos = value;
	}

	@Override
	public void draw(Canvas canvas) {
		// Reads the volatile field once, so a swap during drawing can't mix an old set with a new
		// one.
		ArrayList rects = this.rects;
		if (rects != null) {
			// 画背景
			Paint paint = new Paint();
			paint.setColor(HighlightColors.HIGHLIGHT_FILL_COLOR); // 设置矩形框背景颜色

			int count, j;
			count = rects.size();

			for (int i = 0; i < count; i++) {
				ArrayList rectBox = (ArrayList) rects.get(i);// 获取搜索结果
				if (rectBox == null) {
					Log.w("TXTViewSearchHighlighter", "no rects for result");
					continue;
				}
				for (j = 0; j < rectBox.size(); j++) {
					canvas.drawRect((Rect) rectBox.get(j), paint);// 绘制矩形框，参数为矩形坐标及矩形框画笔对象（Paint）
				}
			}
		}
	}

	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}

	public void highlight(List searchResult, TXTPageWrapper pagePos,
			String keyword) {

		// An empty result leaves the current highlights in place.
		if (searchResult.isEmpty())
			return;

		if (!this.isReady()) {
			Log.e("TXTViewSearchHighlighter", "data not ready");
			return;
		}

		if (null == searchResult || searchResult.size() <= 0) {
			AppLog.w("serch", "Have no serach result!");
			return;
		}

		int pagePosition;
		AppLog.d("TXTViewSearchHighlighter",
				"resultList.get(0).offset"
						+ ((TPKSearchResult) searchResult.get(0)).textPos);

		// Navigates to the first hit, then blocks on searchLock until TXTPageView.refreshLayout
		// sets layoutDone and notifies. Run on the thread doing that layout, it would wait forever.
		// An interrupt is printed and highlighting goes on.
		layoutDone = false;
		if (TxtReader.pageNumberMode == true) {// 通过页码跳转，显示对应页码的搜索结果

			// Page mode jumps by the page number holding the first hit. Otherwise the host seeks
			// straight to its text offset.
			pagePosition = docWrapper
					.getPageNumByPos(((TPKSearchResult) searchResult.get(0)).textPos);
			viewHost.jumpToPage(pagePosition);
		} else {
			viewHost.seekOffset(((TPKSearchResult) searchResult.get(0)).textPos);

		}

		synchronized (searchLock) {
			// 等待拖动完毕，数据更新成功才进行下面的绘制画线操作
			try {
				while (!layoutDone)
					searchLock.wait();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		// 清空之前的高亮矩形
		ArrayList found = new ArrayList();

		// pagePos decides which hits count as on the page. Hits before pageStartPos are skipped,
		// and the first hit past pageEndPos ends the scan.
		long pageStartPos = pagePos.nativeGetStartPos();
		long pageEndPos = pageStartPos + pagePos.nativeGetDataSize();

		// The break assumes hits are sorted by ascending textPos. Any hit listed after one past
		// pageEndPos is dropped.
		for (TPKSearchResult resultObj : (List<TPKSearchResult>) searchResult) {

			// 先判断结果是否在当前页面
			if (resultObj.textPos >= pageStartPos) {
				if (resultObj.textPos <= pageEndPos) {
					TPKTextRect textRect = new TPKTextRect();
					String str = keyword;
					// The end position is inclusive: a hit at 500 for "cat" covers 500 through
					// 502.
					pagePos.nativeGetTextRects(resultObj.textPos, resultObj.textPos + str.length() - 1L, textRect);

					Rect rect;
					CommonBox rc;
					ArrayList<Rect> dstRc = new ArrayList<Rect>();
					for (int j = 0; j < textRect.rects.size(); j++) {
						rect = new Rect();
						rc = (CommonBox) textRect.rects.get(j);
						// The int casts drop fractions, so 12.7 becomes 12.
						rect.top = (int) rc.top;
						rect.bottom = (int) rc.bottom;
						rect.left = (int) rc.left;
						rect.right = (int) rc.right;
						dstRc.add(rect);
					}
					this.offsetRects(dstRc);
					found.add(dstRc);
				} else
					break;
			}
		}
		// Published only after the loop, so draw sees either the old set or the complete new one.
		rects = found;
	}

	public void setReady(boolean Ready_) {
		ready = Ready_;
	}

	boolean isReady() {
		return true;
	}

	public boolean saveState() {

		// Without a page view it clears ready and returns false. Otherwise it records the page
		// start and scale.
		if (pageView == null) {
			ready = false;
		} else {
			searchPos = pageView.getStartPos();
			fontSize = pageView.getScale();
			ready = true;
			return true;
		}
		return false;
	}

	public void restore() {
		// Needs ready, from saveState or setReady, and a page view. Otherwise it only logs.
		if (ready && pageView != null) {
			if (TxtReader.pageNumberMode == true) {// 通过页码跳转，显示对应页码的搜索结果
				int pagePosition = docWrapper.getPageNumByPos(searchPos);
				viewHost.jumpToPage(pagePosition);
			} else {
				viewHost.seekOffset(searchPos);
			}
		} else {
			Log.w("TXTViewSearchHighlighter", "not ready to restore!");
		}
	}

	public long getSearchPos() {
		return searchPos;
	}

	public boolean init(PageController viewHost_, TXTPageView view_,
			String keyword_) {
		// A null view_ clears ready and returns false. Otherwise fontSize is refreshed from the
		// pageView field.
		if (view_ == null) {
			ready = false;
		} else {
			fontSize = pageView.getScale();
			return true;
		}
		return false;
	}

	public void cancel() {
		// With rects null, draw paints nothing.
		rects = null;
		if (pageView == null)
			Log.w("TXTViewSearchHighlighter", "no view to cancel!");
		else {
			pageView.setListener((Overlay) null);
		}
	}

	public void release() {
		// Closes each task that is set and leaves the fields as they are.
		if (pendingTask != null) {
			pendingTask.close();
		}
		if (backgroundTask != null) {
			backgroundTask.close();
		}
	}

	public void refresh() {
		viewHost.reloadPage();
	}

}
