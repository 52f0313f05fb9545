/*
 * Fixed-layout CEBX page view that forwards navigation, zoom, scrolling, view mode and coordinate
 * mapping to a FixedTypePageView delegate rendering through a CebxPageRender on the same document.
 * Page turns, goToPage, scrollContentBy and the zoom steps invalidate the view after the delegate
 * acts, so it repaints, while plain setters only forward. A FixedFlowReadingDataUIMgr tied to this
 * view supplies reading data: it is refreshed after each page-number change and bound to the
 * delegate when getReadingManager asks for it. The per-side margin setters do nothing, the margin
 * getters return 0, and refreshLayout reports success without laying anything out.
 */
package com.galvovex.apabikit.view.cebx;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;

import com.galvovex.apabikit.def.FloatPoint;
import com.galvovex.apabikit.domain.doc.cebx.CebxPageRender;
import com.galvovex.apabikit.reading.AbstractReadingDataManager;
import com.galvovex.apabikit.view.MoveResult;
import com.galvovex.apabikit.view.Overlay;
import com.galvovex.apabikit.view.PageFlipListener;
import com.galvovex.apabikit.view.area.OffsetPair;
import com.galvovex.apabikit.view.area.SwitchState;
import com.galvovex.apabikit.view.FixedTypePageView;
import com.galvovex.apabikit.view.fixedflow.FixedFlowReadingDataUIMgr;
import com.galvovex.cebxkit.CEBXDocWrapper;
import com.galvovex.commondef.CommonRect;

public class PageViewBase extends DocPageView implements PageInteraction
{
	/**
	 * Protected so subclasses can reach it; FixedPageView keeps a separate manager of its own.
	 */
	protected FixedFlowReadingDataUIMgr overlayPainter = null;
	/**
	 * Holds the page state: page number, zoom and scroll queries all read from it, and this view
	 * keeps no copy.
	 */
	protected FixedTypePageView pageDelegate = null;

	public PageViewBase(final Context ctx, CEBXDocWrapper doc, final long timeStamp, final int width, final int height,
			PageFlipListener animtor)
	{
		super(ctx, doc, timeStamp, width, height);
		overlayPainter = new FixedFlowReadingDataUIMgr(ctx, this);
		// Built with the same size and flip listener as this view, so its page geometry matches
		// the view.
		pageDelegate = new FixedTypePageView(ctx, new CebxPageRender(doc), timeStamp, width, height, animtor);
	}

	@Override
	public int getMarginLeft()
	{
		return 0;
	}

	@Override
	public int getMarginTop()
	{
		return 0;
	}

	@Override
	public Point toScreenPoint(FloatPoint location)
	{
		return pageDelegate.toScreenPoint(location);
	}

	@Override
	public Rect toScreenRect(CommonRect rect)
	{
		return pageDelegate.toScreenRect(rect);
	}

	@Override
	public FloatPoint toPagePoint(Point location)
	{
		return pageDelegate.toPagePoint(location);
	}

	@Override
	public MoveResult checkMoveAllowed(int dx, int dy)
	{
		return pageDelegate.checkMoveAllowed(dx, dy);
	}

	@Override
	public void setViewMode(int viewMode)
	{

		// Stores the view mode without applying it.
		setViewMode(viewMode, false);
	}

	@Override
	public void setMargins(int left, int top, int right, int bottom)
	{
		// Unlike the per-side setters below, which ignore their input, this method passes the
		// margins on to the base view.
		super.setMargins(left, top, right, bottom);

	}

	public void setViewModeAndApply(int mode, SwitchState state)
	{

		pageDelegate.setViewModeAndApply(mode, state);
	}

	public void setViewMode(int mode, boolean apply)
	{

		pageDelegate.setViewMode(mode, apply);
	}

	@Override
	public void setCurrentPageNo(long pageNo)
	{

		pageDelegate.setCurrentPageNo(pageNo);
		// Runs after the delegate takes the new page number so the overlay reads the updated state.
		overlayPainter.refreshData();
	}

	@Override
	public void setListener(Overlay listener)
	{

		pageDelegate.setListener(listener);
	}

	@Override
	public void goToPrevPage(boolean highlighted)
	{

		pageDelegate.goToPrevPage(highlighted);
		// Without this repaint, the old page stays on screen until something else invalidates the
		// view.
		invalidate();
	}

	@Override
	public boolean scaleBy(float scale)
	{

		return pageDelegate.scaleBy(scale);
	}

	@Override
	public boolean scrollToPoint(Point prev, boolean force)
	{

		return pageDelegate.scrollToPoint(prev, force);
	}

	@Override
	public boolean fillScrollOffset(OffsetPair motion)
	{

		return pageDelegate.fillScrollOffset(motion);
	}

	@Override
	public boolean onGesture(SwitchState dir)
	{

		return pageDelegate.onGesture(dir);
	}

	@Override
	public boolean refreshLayout(boolean layoutOnly, boolean only2, boolean gotoELement)
	{
		// Reports success without asking the delegate to do any layout.
		return true;
	}

	@Override
	public Point toViewPoint(FloatPoint location)
	{

		return pageDelegate.toViewPoint(location);
	}

	@Override
	public void setScrollOffsetX(float offsetX)
	{

		pageDelegate.setScrollOffsetX(offsetX);
	}

	@Override
	public void goToPage(long pageNo)
	{

		pageDelegate.goToPage(pageNo);
		invalidate();
	}

	@Override
	public void goToNextPage(boolean fullscreen)
	{
		pageDelegate.goToNextPage(fullscreen);
		invalidate();
	}

	@Override
	public boolean isTransforming()
	{

		return pageDelegate.isTransforming();
	}

	@Override
	public boolean scrollContentBy(int x, int y)
	{

		boolean ret = pageDelegate.scrollContentBy(x, y);
		// Invalidates after every scroll, so each one triggers a redraw.
		invalidate();
		return ret;
	}

	@Override
	public boolean moveByDirection(int direction, boolean backward)
	{

		// The interface's moveByDirection maps onto the delegate's moveByStep with the same
		// arguments.
		return pageDelegate.moveByStep(direction, backward);
	}

	@Override
	public Point toScrollPoint(FloatPoint fp)
	{

		return pageDelegate.toScreenPoint(fp);
	}

	@Override
	public void beginTransform()
	{

		pageDelegate.beginTransform();
	}

	@Override
	public void setScrollOffsetY(float offsetY)
	{

		pageDelegate.setScrollOffsetY(offsetY);
	}

	@Override
	public void setMarginLeft(int margin, boolean apply)
	{
	}

	@Override
	public void setContentBoxMode(boolean contentBoxMode)
	{

		pageDelegate.setContentBoxMode(contentBoxMode);
	}

	@Override
	public void endTransform()
	{

		pageDelegate.endTransform();
	}

	@Override
	public void setMarginRight(int right, boolean apply)
	{
	}

	@Override
	public boolean isInsideContent(FloatPoint r)
	{
		CommonRect cr = new CommonRect();
		// Reads rectangle kind 2 of the current page through getPageRect and puts its bottom-right
		// corner into r. On failure r is untouched and the result is false.
		boolean ret = pageDelegate.getPageRect(getCurrentPageNo(), 2, cr);
		if (!ret)
			return false;
		r.x = cr.right;
		r.y = cr.bottom;
		return true;
	}

	public int getViewCount()
	{
		return 1;
	}

	@Override
	public void setMarginTop(int top, boolean apply)
	{
	}

	@Override
	public boolean isInsideMargin(FloatPoint r)
	{
		CommonRect cr = new CommonRect();
		// Same rectangle as isInsideContent; here r gets the top-left corner.
		boolean ret = pageDelegate.getPageRect(getCurrentPageNo(), 2, cr);
		if (!ret)
			return false;
		r.x = cr.left;
		r.y = cr.top;
		return true;
	}

	@Override
	public long getCurrentPageNo()
	{

		return pageDelegate.getCurrentPageNo();
	}

	@Override
	public void setMarginBottom(int bottom, boolean apply)
	{
	}

	@Override
	public float getScale()
	{

		return pageDelegate.getScale();
	}

	@Override
	public float getMaxZoom()
	{

		return pageDelegate.getMaxZoom();
	}

	@Override
	public float getMinZoom()
	{

		return pageDelegate.getMinZoom();
	}

	@Override
	public int getViewMode()
	{

		return pageDelegate.getViewMode();
	}

	@Override
	public float getScrollOffsetX()
	{

		return pageDelegate.getScrollOffsetX();
	}

	@Override
	public float getScrollOffsetY()
	{

		return pageDelegate.getScrollOffsetY();
	}

	@Override
	public boolean isFirstPage()
	{
		return pageDelegate.isFirstPage();
	}

	@Override
	public boolean isLastPage()
	{
		return pageDelegate.isLastPage();
	}

	@Override
	public void stepZoomOut()
	{
		pageDelegate.stepZoomOut();
		// The zoom steps invalidate the view, but scaleBy does not.
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		// Only the base view draws here; the delegate is not asked to draw.
		super.onDraw(canvas);
	}

	@Override
	public void stepZoomIn()
	{
		pageDelegate.stepZoomIn();
		invalidate();
	}

	@Override
	public void markViewportDirty()
	{
		pageDelegate.markViewportDirty();
	}

	@Override
	public boolean isPageReady()
	{
		return pageDelegate.isPageReady();
	}

	@Override
	public boolean isContentBoxMode()
	{

		return pageDelegate.isContentBoxMode();
	}

	@Override
	public boolean isPageTurnable()
	{

		return pageDelegate.isPageTurnable();
	}

	@Override
	public CEBXDocWrapper getDocument2()
	{
		return docWrapper;
	}

	@Override
	public int getPageNumber()
	{

		// Narrows the long page number to int; values outside int range wrap.
		return (int) pageDelegate.getCurrentPageNo();
	}

	public boolean isReflow()
	{

		return false;
	}

	@Override
	public AbstractReadingDataManager getReadingManager()
	{

		// Binds on every call, and returns null rather than an unbound manager when binding fails.
		if (!overlayPainter.bindView(this, pageDelegate))
			return null;
		return overlayPainter;
	}

	@Override
	public float getZoomLevel()
	{
		return pageDelegate.getZoom();
	}

}
