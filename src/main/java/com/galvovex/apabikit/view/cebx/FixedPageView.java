/*
 * Shows one fixed-layout CEBX page by forwarding nearly all navigation, zoom, scroll and
 * coordinate calls to a PageView delegate built on a CebxPageRender, and layers reading-data
 * overlays and video posters onto the shared page bitmap. setBitmap gives this view and the
 * delegate the same Bitmap, and page turns pass the delegate's getBitmapCopy result to
 * setImageBitmap. Drawing depends on the renderer returned by BaseReaderView.getRenderer.
 * updateClipSize sizes a clip from the renderer's display and current page, onDraw centres the
 * view on that clip, and drawBuffer paints the renderer's buffer and then the page bitmap. When
 * the page-animation setting is 3, overlay drawing is shifted by the negative scroll offsets
 * through applyOffset.
 */
package com.galvovex.apabikit.view.cebx;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;

import com.galvovex.apabikit.def.FloatPoint;
import com.galvovex.apabikit.domain.BitmapRect;
import com.galvovex.apabikit.domain.doc.cebx.CebxPageRender;
import com.galvovex.apabikit.domain.settings.SettingsInfo;
import com.galvovex.apabikit.reading.AbstractReadingDataManager;
import com.galvovex.apabikit.view.BaseReaderView;
import com.galvovex.apabikit.view.MoveResult;
import com.galvovex.apabikit.view.Overlay;
import com.galvovex.apabikit.view.PageFlipListener;
import com.galvovex.apabikit.view.PageView;
import com.galvovex.apabikit.view.area.OffsetPair;
import com.galvovex.apabikit.view.area.SwitchState;
import com.galvovex.apabikit.view.fixedflow.FixedFlowReadingDataUIMgr;
import com.galvovex.apabikit.view.pagerender.PageController;
import com.galvovex.apabikit.view.volume.VolumeView;
import com.galvovex.cebxkit.CEBXDocWrapper;
import com.galvovex.commondef.CommonRect;

import java.util.ArrayList;

/**
 * PageViewBase's constructor already builds its own FixedTypePageView delegate and overlay
 * manager. The overrides here use the second PageView delegate and overlay manager created in this
 * constructor instead.
 */
public class FixedPageView extends PageViewBase implements PageInteraction
{
	/**
	 * Overlay manager bound to this view. drawOverlay draws it on screen, redrawBuffer draws it
	 * into the page bitmap, and setCurrentPageNo refreshes its data.
	 */
	private FixedFlowReadingDataUIMgr overlayPainter2 = null;
	/**
	 * Delegate that owns page layout, navigation, zoom, scroll offsets and coordinate mapping;
	 * most methods here only forward to it.
	 */
	private PageView pageDelegate2 = null;
	/**
	 * Clip extents written by updateClipSize, both -1 until it first runs. By the code, clipHeight
	 * is bounded by pageWidth and used as the horizontal extent, and clipWidth is bounded by
	 * pageHeight and used as the vertical one.
	 */
	private int clipWidth = -1, clipHeight = -1;

	public FixedPageView(final Context ctx, CEBXDocWrapper doc, final long timeStamp, VolumeView volumeView, final int width, final int height,
			PageFlipListener animtor)
	{
		super(ctx, doc, timeStamp, width, height, animtor);
		overlayPainter2 = new FixedFlowReadingDataUIMgr(ctx, this);
		// The delegate gets its own CebxPageRender over the same document, sized to this view's
		// width and height.
		pageDelegate2 = new PageView(ctx, new CebxPageRender(doc), timeStamp, width, height, animtor, false);
		this.volumeView = volumeView;
	}

	@Override
	public Bitmap getBitmap()
	{
		return bitmap;
	}

	@Override
	public int getScaledPageWidth()
	{
		return pageDelegate2.getScaledPageWidth();
	}

	@Override
	public int getScaledPageHeight()
	{
		return pageDelegate2.getScaledPageHeight();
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
	public int getOffsetX()
	{
		return BaseReaderView.getRenderer().currentPage.getScaledPageHeight();
	}

	@Override
	public int getOffsetY()
	{
		return BaseReaderView.getRenderer().currentPage.getScaledPageWidth();
	}

	/**
	 * Horizontal scale that fits the bitmap into the rectangle: rect width over bitmap width, for
	 * example 300 / 150 = 2.0. The division is done in float, so a zero-width bitmap yields
	 * Infinity rather than an exception.
	 */
	public float scaleXFor(Bitmap bmp, Rect rect)
	{
		return (float) (rect.right - rect.left) / bmp.getWidth();
	}

	@Override
	public Point toScreenPoint(FloatPoint location)
	{
		return pageDelegate2.toScreenPoint(location);
	}

	@Override
	public Rect toScreenRect(CommonRect rect)
	{
		return pageDelegate2.toScreenRect(rect);
	}

	@Override
	public FloatPoint toPagePoint(Point location)
	{
		return pageDelegate2.toPagePoint(location);
	}

	@Override
	public MoveResult checkMoveAllowed(int dx, int dy)
	{
		return pageDelegate2.checkMoveAllowed(dx, dy);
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

	}

	@Override
	public void setViewModeAndApply(int mode, SwitchState state)
	{

		pageDelegate2.setViewModeAndApply(mode, state);
	}

	@Override
	public void setViewMode(int mode, boolean apply)
	{

		pageDelegate2.setViewMode(mode, apply);
	}

	@Override
	public void setCurrentPageNo(long pageNo)
	{

		pageDelegate2.setCurrentPageNo(pageNo);
		// Runs after the delegate takes the new page number so the overlay data reflects it.
		overlayPainter2.refreshData();
	}

	@Override
	public void setBitmap(Bitmap bitmap)
	{
		// The same Bitmap object goes to the delegate, so the delegate's rendering, getBitmap,
		// drawBuffer and onLayoutChanged all work on one buffer.
		this.bitmap = bitmap;
		pageDelegate2.setBitmap(bitmap);
	}

	@Override
	public void drawOverlay(Canvas canvas)
	{
		canvas.save();
		// Only page-animation value 3 shifts the overlays by the negative scroll offsets; any
		// other value draws them unshifted.
		boolean isRotated = SettingsInfo.getInstance().getCommonSettings()
				.getPageAnimation() == 3;
		if (isRotated)
		{
			applyOffset(canvas);
		}
		// The delegate's own overlay is drawn first, inside its own save and restore, so its
		// translation does not carry into the second pass.
		pageDelegate2.drawOverlay(canvas);
		canvas.restore();
		
		if (overlayPainter2 != null)
		{
			// The clip size is recomputed before the overlay manager draws, which also rescales
			// the delegate to the current page's scale.
			updateClipSize();
			
			canvas.save();
			if (SettingsInfo.getInstance().getCommonSettings().getPageAnimation() == 3)
			{
				applyOffset(canvas);
			}
		}
		overlayPainter2.drawRenderView(canvas, this);
		canvas.restore();
	}

	@Override
	public void setListener(Overlay listener)
	{

		pageDelegate2.setListener(listener);
	}

	@Override
	public void goToPrevPage(boolean highlighted)
	{

		pageDelegate2.goToPrevPage(highlighted);
		// Shows the delegate's re-rendered bitmap after the page turn.
		setImageBitmap(pageDelegate2.getBitmapCopy());
	}

	@Override
	public boolean scaleBy(float scale)
	{

		return pageDelegate2.scaleBy(scale);
	}

	@Override
	public boolean scrollToPoint(Point prev, boolean force)
	{

		return pageDelegate2.scrollToPoint(prev, force);
	}

	@Override
	public boolean fillScrollOffset(OffsetPair motion)
	{

		return pageDelegate2.fillScrollOffset(motion);
	}

	@Override
	public boolean onGesture(SwitchState dir)
	{

		return pageDelegate2.onGesture(dir);
	}

	@Override
	public boolean refreshLayout(boolean layoutOnly, boolean only2, boolean gotoELement)
	{

		return pageDelegate2.refreshLayout(layoutOnly, only2, gotoELement);
	}

	// Draws each poster bitmap scaled into its rectangle on the page bitmap.
	@Override
	public void onLayoutChanged()
	{
		// A new loader collects the posters for this document and the current page each time the
		// layout changes.
		VideoPosterLoader loader = new VideoPosterLoader(getContext());
		loader.collectPosters(getDocument2(), getPageNumber());

		ArrayList<BitmapRect> brs = loader.getPosters();
		if (brs.size() > 0)
		{
			for (int i = 0; i < brs.size(); ++i)
			{
				BitmapRect br = brs.get(i);
				CommonRect cr = br.getRect();
				// A poster without a rectangle ends the method, so posters after it in the list
				// are not drawn.
				if (null == cr)
					return;

				Rect r = toRect(cr);

				Bitmap bmp = br.getBitmap();
				// Each poster gets a new Canvas, so its translate and scale start from the
				// identity instead of stacking on the previous poster's.
				Canvas canvas = new Canvas(getBitmap());

				// Example: a 100x50 poster bound for a 300x200 rectangle at (40, 60) is translated
				// to (40, 60) and scaled by 3.0 and 4.0, so it exactly fills the rectangle.
				float x = scaleXFor(bmp, r);
				float y = scaleYFor(bmp, r);

				canvas.translate(r.left, r.top);
				canvas.scale(x, y);
				canvas.drawBitmap(bmp, 0, 0, new Paint());
			}

		}
	}
	
	/**
	 * Vertical counterpart of scaleXFor: rect height over bitmap height, for example 200 / 50 =
	 * 4.0.
	 */
	public float scaleYFor(Bitmap bmp, Rect rect)
	{
		return (float) (rect.bottom - rect.top) / bmp.getHeight();
	}

	@Override
	public Point toViewPoint(FloatPoint location)
	{

		return pageDelegate2.toViewPoint(location);
	}

	public Rect toRect(CommonRect rect)
	{

		return pageDelegate2.toRect(rect);
	}

	@Override
	public void setScrollOffsetX(float offsetX)
	{

		pageDelegate2.setScrollOffsetX(offsetX);
	}

	@Override
	public void goToPage(long pageNo)
	{

		// The page number is recorded in the inherited timeStamp field before the delegate moves.
		this.timeStamp = pageNo;
		pageDelegate2.goToPage(pageNo);
		// This runs after the delegate has moved, so the overlay painted into the bitmap belongs
		// to the new page.
		redrawBuffer();
	}

	private void redrawBuffer()
	{
		// A missing or recycled buffer leaves the method without drawing anything.
		if (getBitmap() == null || getBitmap().isRecycled())
		{
			return;
		}
		Canvas canvas = new Canvas(getBitmap());
		canvas.save();
		applyOffset(canvas);
		if (overlayPainter2 != null)
		{
			overlayPainter2.draw(canvas, this);
		}
		canvas.restore();
	}
	
	public void applyOffset(Canvas canvas)
	{
		// Only negative offsets shift the canvas; positive ones become 0. The int cast truncates
		// toward zero, so offsets (-35.7, 12.0) translate by (-35, 0).
		canvas.translate(getScrollOffsetX() < 0 ? (int) getScrollOffsetX() : 0, getScrollOffsetY() < 0 ? (int) getScrollOffsetY() : 0);
	}

	@Override
	public void goToNextPage(boolean fullscreen)
	{
		pageDelegate2.goToNextPage(fullscreen);
		setImageBitmap(pageDelegate2.getBitmapCopy());
	}

	@Override
	public boolean isTransforming()
	{

		return pageDelegate2.isTransforming();
	}

	@Override
	public boolean scrollContentBy(int x, int y)
	{

		return pageDelegate2.scrollContentBy(x, y);
	}

	@Override
	public boolean moveByDirection(int direction, boolean backward)
	{

		return pageDelegate2.moveByDirection(direction, backward);
	}

	@Override
	public boolean computeBounds(Rect gapb)
	{
		return pageDelegate2.computeBounds(gapb);
	}

	@Override
	public Point toScrollPoint(FloatPoint fp)
	{

		// Uses the same delegate mapping as toScreenPoint.
		return pageDelegate2.toScreenPoint(fp);
	}

	@Override
	public void beginTransform()
	{

		pageDelegate2.beginTransform();
	}

	@Override
	public void setScrollOffsetY(float offsetY)
	{

		pageDelegate2.setScrollOffsetY(offsetY);
	}

	@Override
	public void setScaledPageHeight(int height)
	{

		pageDelegate2.setScaledPageHeight(height);
	}

	@Override
	public void setMarginLeft(int margin, boolean apply)
	{
	}

	@Override
	public void setContentBoxMode(boolean contentBoxMode)
	{

		pageDelegate2.setContentBoxMode(contentBoxMode);
	}

	@Override
	public void endTransform()
	{

		pageDelegate2.endTransform();
	}

	@Override
	public void setScaledPageWidth(int width)
	{

		pageDelegate2.setScaledPageWidth(width);
	}

	@Override
	public void setMarginRight(int right, boolean apply)
	{
	}

	@Override
	public void setLocked(boolean locked)
	{

		pageDelegate2.setLocked(locked);
	}

	@Override
	public boolean isInsideContent(FloatPoint r)
	{
		// Fills r with the right and bottom edges of the current page's rectangle of kind 2, as
		// loaded by the delegate. If loading fails, r is left unchanged and the result is false.
		CommonRect cr = new CommonRect();
		boolean ret = pageDelegate2.loadRect(getCurrentPageNo(), 2, cr);
		if (!ret)
			return false;
		r.x = cr.right;
		r.y = cr.bottom;
		return true;
	}

	@Override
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
		// Uses the same rectangle as isInsideContent, but r receives its left and top edges.
		CommonRect cr = new CommonRect();
		boolean ret = pageDelegate2.loadRect(getCurrentPageNo(), 2, cr);
		if (!ret)
			return false;
		r.x = cr.left;
		r.y = cr.top;
		return true;
	}

	@Override
	public long getCurrentPageNo()
	{

		return pageDelegate2.getCurrentPageNo();
	}

	@Override
	public void setMarginBottom(int bottom, boolean apply)
	{
	}

	@Override
	public float getScale()
	{
		
		return pageDelegate2.getScale();
	}

	@Override
	public float getMaxZoom()
	{
		
		return pageDelegate2.getMaxZoom();
	}

	@Override
	public float getMinZoom()
	{
		
		return pageDelegate2.getMinZoom();
	}

	@Override
	public int getViewMode()
	{
		
		return pageDelegate2.getViewMode();
	}

	@Override
	public float getScrollOffsetX()
	{
		
		return pageDelegate2.getScrollOffsetX();
	}

	@Override
	public float getScrollOffsetY()
	{
		
		return pageDelegate2.getScrollOffsetY();
	}
	
	@Override
	public boolean isFirstPage() {
		return pageDelegate2.isFirstPage();
	}
	
	@Override
	public boolean isLastPage() {
		return pageDelegate2.isLastPage();
	}

	@Override
	public void stepZoomOut()
	{
		pageDelegate2.stepZoomOut();
	}

	// Centers the page bitmap inside the view and clips it to the computed size.
	@Override
	protected void onDraw(Canvas canvas)
	{
		canvas.save();
		updateClipSize();
		
		// Half the spare room on each axis. For example, pageWidth 1200 with clipHeight 1080 gives
		// dx 60; when the clip equals the page size, dx and dy are 0.
		int dx = (pageWidth - clipHeight) / 2;
		int dy = (pageHeight - clipWidth) / 2;
		
		canvas.translate(dx, dy);
		// The clip starts at the translated origin, so anything drawBuffer paints beyond the clip
		// extents is cut off.
		canvas.clipRect(0, 0, clipHeight, clipWidth);
		drawBuffer(canvas);
		
		canvas.restore();
	}
	
	private void drawBuffer(Canvas canvas)
	{
		PageController pc = BaseReaderView.getRenderer();
		// Nothing is drawn without a page bitmap or a renderer. The renderer's buffer goes first under
		// drawMatrix, then the page bitmap on top under scrollMatrix.
		if (getBitmap() != null && pc != null)
		{
			if (pc.bufferBitmap != null)
			{
				canvas.drawBitmap(pc.bufferBitmap, pc.drawMatrix, null);
			}
			canvas.drawBitmap(getBitmap(), pc.scrollMatrix, null);
		}
	}

	// Limits the clip size to the renderer's display size, or to the current page's size when that is unknown.
	private void updateClipSize()
	{
		PageController pc = BaseReaderView.getRenderer();
		if (pc != null && pc.currentPage != null)
		{
			// Every clip update, and so every onDraw and drawOverlay, rescales the delegate to the
			// renderer's current page scale.
			scaleBy(pc.currentPage.getScale());
			// In animation mode 3 the clip takes the full page size, but only once a clip extent
			// is positive. The first call, with both still -1, goes through the display-bounded
			// branch below.
			if (SettingsInfo.getInstance().getCommonSettings().getPageAnimation() == 3
					&& (clipWidth > 0 || clipHeight > 0))
			{
				clipWidth = pageHeight;
				clipHeight = pageWidth;
			}
			else
			{
				// Each extent is capped at the display size. For example, pageWidth 1200 with
				// display width 1080 gives clipHeight 1080, while pageWidth 900 keeps 900.
				if (pageHeight > pc.getDisplayHeight())
				{
					clipWidth = pc.getDisplayHeight();
				}
				else
				{
					clipWidth = pageHeight;
				}
				if (pageWidth > pc.getDisplayWidth())
				{
					clipHeight = pc.getDisplayWidth();
				}
				else
				{
					clipHeight = pageWidth;
				}
				// A non-positive display size falls back to the current page's scaled size. For
				// example, pageHeight 2000 with display height 1800 gives 1800; with display
				// height 0 and scaled height 1500 it gives 1500.
				if (pc.getDisplayHeight() <= 0)
				{
					if (pageHeight > pc.currentPage.getScaledPageHeight())
					{
						clipWidth = pc.currentPage.getScaledPageHeight();
					}
					else
					{
						clipWidth = pageHeight;
					}
				}
				if (pc.getDisplayWidth() <= 0)
				{
					if (pageWidth > pc.currentPage.getScaledPageWidth())
					{
						clipHeight = pc.currentPage.getScaledPageWidth();
					}
					else
					{
						clipHeight = pageWidth;
					}
				}
			}
		}
		else
		{
			// With no renderer or no current page, the clip is the full page size.
			clipWidth = pageHeight;
			clipHeight = pageWidth;
		}
	}
	
	@Override
	public void stepZoomIn()
	{
		pageDelegate2.stepZoomIn();
	}

	@Override
	public void markViewportDirty()
	{
		pageDelegate2.markViewportDirty();
	}

	@Override
	public boolean isReflow()
	{

		return false;
	}

	@Override
	public boolean isContentBoxMode()
	{

		return pageDelegate2.isContentBoxMode();
	}

	@Override
	public boolean isPageTurnable()
	{

		return pageDelegate2.isPageTurnable();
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
		return (int) pageDelegate2.getCurrentPageNo();
	}

	@Override
	public AbstractReadingDataManager getReadingManager()
	{

		// The overlay manager is bound again to this view and the delegate on every call. A failed
		// bind returns null, so callers must handle a missing manager.
		if (!overlayPainter2.bindView(this, pageDelegate2))
			return null;
		return overlayPainter2;
	}

	@Override
	public float getZoomLevel()
	{
		// Zoom comes from the delegate's getCurrentZoom, which is separate from the getScale
		// query.
		return pageDelegate2.getCurrentZoom();
	}

}
