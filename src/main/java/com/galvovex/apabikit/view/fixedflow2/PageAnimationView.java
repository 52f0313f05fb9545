/*
 * A PDF page view that draws itself from the page controller returned by
 * BaseReaderView.getRenderer() and hands nearly every paging, zoom, scroll and coordinate call to
 * an inner PageView built with PdfPageRender. onDraw first runs updateViewSize, which applies the
 * controller's current page scale and clamps a clip area to the display size. It then centres that
 * area within the page dimensions and paints the controller's buffer bitmap and this view's bitmap
 * into it. drawOverlay paints the inner view's overlay and then the reading-data manager's render
 * view, shifting each by negative scroll offsets when page animation setting 3 is active. The
 * manager is created once in the constructor and is bound to the inner view again on every
 * getSelection call.
 */
package com.galvovex.apabikit.view.fixedflow2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;

import com.galvovex.apabikit.def.FloatPoint;
import com.galvovex.apabikit.domain.doc.DocRenderer;
import com.galvovex.apabikit.domain.doc.pdf.PdfPageRender;
import com.galvovex.apabikit.domain.settings.SettingsInfo;
import com.galvovex.apabikit.reading.AbstractReadingDataManager;
import com.galvovex.apabikit.view.BaseReaderView;
import com.galvovex.apabikit.view.MoveResult;
import com.galvovex.apabikit.view.Overlay;
import com.galvovex.apabikit.view.PageFlipListener;
import com.galvovex.apabikit.view.PageRenderer;
import com.galvovex.apabikit.view.PageView;
import com.galvovex.apabikit.view.area.OffsetPair;
import com.galvovex.apabikit.view.area.SwitchState;
import com.galvovex.apabikit.view.cebx.PageInteraction;
import com.galvovex.apabikit.view.fixedflow.annotation.FixedFlowReadingDataManager;
import com.galvovex.apabikit.view.pagerender.PageController;
import com.galvovex.apabikit.view.volume.VolumeView;
import com.galvovex.cebxkit.CEBXDocWrapper;
import com.galvovex.commondef.CommonRect;
import com.galvovex.pdfkit.PDFDocWrapper;

/**
 * 带翻页动画的页面视图.
 * 
 * 
 */
public class PageAnimationView extends PdfBasePageView implements PageInteraction {

	/**
	 * Both are recomputed by updateViewSize before each draw. viewWidth comes from pageHeight and
	 * the display height, and viewHeight from pageWidth and the display width, and onDraw uses
	 * them in that same crossed order, so changing the pairing at one site alone misplaces the
	 * clip.
	 */
	int viewWidth = 0;
	int viewHeight = 0;
	/**
	 * Receives almost every overridden call. setBitmap keeps its bitmap the same as this view's.
	 */
	private PageView pageView = null;
	/**
	 * Built around this view. It is drawn by drawOverlay and is returned by getSelection only
	 * after it accepts the inner view.
	 */
	private FixedFlowReadingDataManager animator = null;

	/**
	 * 构造函数.
	 * 
	 * @param context
	 *            上下文对象
	 * @param doc
	 *            文档对象
	 * @param pageNum
	 *            页码
	 * @param volumeView
	 *            仿真管理视图
	 * @param viewWidth
	 *            视图宽度
	 * @param viewHeight
	 *            视图高度
	 * @param onPageListener
	 *            页面监听器
	 */
	public PageAnimationView(Context context, PDFDocWrapper doc, long pageNum, VolumeView volumeView, int viewWidth,
			int viewHeight, PageFlipListener onPageListener) {
		super(context, doc, pageNum, viewWidth, viewHeight, onPageListener);
		// The inner view gets its own PdfPageRender over the same document and the same flip
		// listener. The trailing true is passed as written.
		pageView = new PageView(context, new PdfPageRender(doc), pageNum, viewWidth, viewHeight, onPageListener, true);
		this.volumeView = volumeView;
		// Created after pageView is assigned, but it is only bound to pageView later, through
		// setView in getSelection.
		animator = new FixedFlowReadingDataManager(context, this);
	}

	/**
	 * The controller's buffer bitmap is drawn first with drawMatrix, then this view's own bitmap
	 * on top with scrollMatrix. A recycled bitmap is skipped because Canvas throws when asked to
	 * draw one. Without a renderer nothing is drawn.
	 */
	private void drawPageContent(Canvas canvas) {
		// The controller comes from a static accessor rather than a field, so drawing depends on
		// whatever controller BaseReaderView holds at the time.
		PageController renderer = BaseReaderView.getRenderer();
		if (renderer == null) {
			return;
		}
		if (renderer.bufferBitmap != null) {
			canvas.drawBitmap(renderer.bufferBitmap, renderer.drawMatrix, null);
		}
		if (getBitmap() != null && !getBitmap().isRecycled()) {
			canvas.drawBitmap(getBitmap(), renderer.scrollMatrix, null);
		}
	}

	/**
	 * Returns the field that setBitmap assigns. drawPageContent reads the bitmap through this
	 * method.
	 */
	@Override
	public Bitmap getBitmap() {
		return bitmap;
	}

	@Override
	public boolean promptIfFirstPage() {
		return pageView.promptIfFirstPage();
	}

	@Override
	public boolean promptIfLastPage() {
		return pageView.promptIfLastPage();
	}

	@Override
	public MoveResult checkMoveAllowed(int x, int y) {
		return pageView.checkMoveAllowed(x, y);
	}

	/**
	 * Goes through the two-argument overload with apply false, which ends at the inner view.
	 */
	@Override
	public void setViewMode(int viewMode) {
		setViewMode(viewMode, false);
	}

	@Override
	public DocRenderer getDocument() {
		return pageView.getDocument();
	}

	@Override
	public boolean computeBounds(Rect rect) {
		return pageView.computeBounds(rect);
	}

	@Override
	public void setViewMode(int mode, boolean apply) {
		pageView.setViewMode(mode, apply);
	}

	/**
	 * Scales the inner view to the controller's current page scale, then clamps each side to the
	 * display. Example: pageHeight 2000 with display height 1800 gives viewWidth 1800, and
	 * pageWidth 1000 with display width 1080 gives viewHeight 1000. If there is no controller, the
	 * scale step and the clamp are both skipped and the old sizes stay.
	 */
	private void updateViewSize() {
		PageController renderer = BaseReaderView.getRenderer();
		if (renderer != null && renderer.currentPage != null) {
			// Runs on every onDraw and on every drawOverlay that reaches the manager, so the inner
			// view's scale is pushed again each time.
			this.scaleBy( renderer.currentPage.getScale());
		}
		if (renderer == null) {
			return;
		}
		if (pageHeight > renderer.getDisplayHeight()) {
			viewWidth = renderer.getDisplayHeight();
		} else {
			viewWidth = pageHeight;
		}
		if (pageWidth > renderer.getDisplayWidth()) {
			viewHeight = renderer.getDisplayWidth();
		} else {
			viewHeight = pageWidth;
		}
	}

	@Override
	public boolean scrollContentBy(int x, int y) {
		return pageView.scrollContentBy(x, y);
	}

	@Override
	public void setCurrentPageNo(long pageNo) {
		pageView.setCurrentPageNo(pageNo);
	}

	@Override
	public boolean isPageTurnable() {
		return pageView.isPageTurnable();
	}

	@Override
	public void stepZoomIn() {
		pageView.stepZoomIn();
	}

	@Override
	public void stepZoomOut() {
		pageView.stepZoomOut();
	}

	@Override
	public void setScaledPageHeight(int height) {
		pageView.setScaledPageHeight(height);
	}

	@Override
	public Point toScreenPoint(FloatPoint pt) {
		return pageView.toScreenPoint(pt);

	}

	@Override
	public boolean isContentBoxMode() {
		return pageView.isContentBoxMode();
	}

	@Override
	public float getScale() {
		return pageView.getScale();
	}

	@Override
	public Point toViewPoint(FloatPoint p) {
		return pageView.toViewPoint(p);
	}

	@Override
	public float getMaxZoom() {
		return pageView.getMaxZoom();
	}

	@Override
	public void setScrollOffsetX(float offsetX) {
		pageView.setScrollOffsetX(offsetX);
	}

	/**
	 * Reports the height, not the width, of the inner view's page rect after toRect converts it.
	 * Returns 0 while the inner view has no page rect.
	 */
	@Override
	public int getOffsetX() {
		CommonRect rect = pageView.getPageRect();
		if (rect == null)
			return 0;
		Rect rect1 = pageView.toRect(rect);
		return rect1.height();
	}

	/**
	 * Unlike PdfBasePageView.goToPage, this does not call invalidate.
	 */
	@Override
	public void goToPage(long pageNo) {
		// The page number is stored in timeStamp here as well as passed to the inner view.
		timeStamp = pageNo;
		pageView.goToPage(timeStamp);
	}

	@Override
	public boolean fillScrollOffset(OffsetPair position) {
		return pageView.fillScrollOffset(position);
	}

	/**
	 * 位移Offset给canvas.
	 * 
	 * @param canvas
	 *            画布对象
	 */
	public void applyAnimationTranslate(Canvas canvas) {
		// Only negative offsets shift the canvas, and positive ones count as 0. Example: offsets
		// (-40, 25) translate by (-40, 0).
		float left = this.getScrollOffsetX() < 0.0F ? this.getScrollOffsetX() : 0.0F;
		float top = this.getScrollOffsetY() < 0.0F ? this.getScrollOffsetY() : 0.0F;
		canvas.translate(left, top);
	}

	/**
	 * The inner view changes the page, and this view then schedules its own redraw.
	 */
	@Override
	public void goToNextPage(boolean display) {
		pageView.goToNextPage(display);
		invalidate();
	}

	/**
	 * 是否处于动画中.
	 * 
	 * @return true为动画中
	 */
	@Override
	public boolean isTransforming() {
		return pageView.isTransforming();
	}

	@Override
	public boolean moveByStep(int direction, boolean backward) {
		return pageView.moveByDirection(direction, backward);
	}

	/**
	 * Always false here.
	 */
	@Override
	public boolean isPageReady() {
		return false;
	}

	/**
	 * Both this view and the inner view hold the same bitmap reference afterward.
	 */
	@Override
	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
		pageView.setBitmap(bitmap);
	}

	@Override
	public void drawOverlay(Canvas canvas) {
		// The inner overlay is drawn inside its own save/restore so the crop translation does not
		// stay on the canvas. Value 3 is the page-animation setting that
		// PdfReaderView.buildPageViews pairs with VolumeView.
		canvas.save();
		if (SettingsInfo.getInstance().getCommonSettings().getPageAnimation() == 3) {
			applyAnimationTranslate(canvas);
		}
		pageView.drawOverlay(canvas);
		canvas.restore();
		if (animator != null) {
			// Refreshes the view size and inner scale just before the manager draws with this view
			// as its target.
			updateViewSize();
			canvas.save();
			if (SettingsInfo.getInstance().getCommonSettings().getPageAnimation() == 3) {
				applyAnimationTranslate(canvas);
			}
		}
		animator.drawRenderView(canvas, this);
		canvas.restore();
	}

	@Override
	public void setLocked(boolean access) {
		pageView.setLocked(access);
	}

	@Override
	public void setListener(Overlay pager) {
		pageView.setListener(pager);
	}

	@Override
	public void beginTransform() {
		pageView.beginTransform();
	}

	/**
	 * Always false, as is isInsideMargin.
	 */
	@Override
	public boolean isInsideContent(FloatPoint pt) {
		return false;
	}

	@Override
	public int getLayoutMode() {
		return 1;
	}

	@Override
	public void goToPrevPage(boolean selected) {
		pageView.goToPrevPage(selected);
		invalidate();
	}

	@Override
	public boolean scaleBy(float ratio) {
		return pageView.scaleBy(ratio);
	}

	/**
	 * Mirrors getOffsetX, but returns the width of the converted page rect, or 0 without one.
	 */
	@Override
	public int getOffsetY() {
		CommonRect rect = pageView.getPageRect();
		if (rect == null)
			return 0;
		Rect rect1 = pageView.toRect(rect);
		return rect1.width();
	}

	@Override
	public boolean isInsideMargin(FloatPoint pt) {
		return false;
	}

	@Override
	public boolean scrollToPoint(Point position, boolean adjust) {
		return pageView.scrollToPoint(position, adjust);
	}

	@Override
	public long getCurrentPageNo() {
		return pageView.getCurrentPageNo();
	}

	@Override
	public void setScrollOffsetY(float offsetY) {
		pageView.setScrollOffsetY(offsetY);
	}

	@Override
	public float getMinZoom() {
		return pageView.getMinZoom();
	}

	@Override
	public boolean onGesture(SwitchState state) {
		return pageView.onGesture(state);
	}

	@Override
	public int getScaledPageWidth() {
		return pageView.getScaledPageWidth();
	}

	@Override
	public int getScaledPageHeight() {
		return pageView.getScaledPageHeight();
	}

	@Override
	public boolean refreshLayout(boolean doubleLayout, boolean reparse, boolean hasScale) {
		return pageView.refreshLayout(doubleLayout, reparse, hasScale);

	}

	@Override
	public int getViewMode() {
		return pageView.getViewMode();
	}

	@Override
	public float getScrollOffsetX() {
		return pageView.getScrollOffsetX();
	}

	@Override
	public float getScrollOffsetY() {
		return pageView.getScrollOffsetY();
	}

	@Override
	public void setContentBoxMode(boolean contentBoxMode) {
		pageView.setContentBoxMode(contentBoxMode);
	}

	/**
	 * Example: pageWidth 1080 and pageHeight 2000 on a 1080x1800 display give viewHeight 1080 and
	 * viewWidth 1800. The canvas then moves by ((1080-1080)/2, (2000-1800)/2) = (0, 100) and clips
	 * to 1080x1800. Integer division drops half a pixel on odd differences. super.onDraw is not
	 * called, so only drawPageContent paints the page.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		updateViewSize();
		canvas.save();
		canvas.translate((pageWidth - viewHeight) / 2, (pageHeight - viewWidth) / 2);
		canvas.clipRect(0, 0, viewHeight, viewWidth);
		drawPageContent(canvas);
		canvas.restore();
	}

	@Override
	public void setScaledPageWidth(int width) {
		pageView.setScaledPageWidth(width);
	}

	@Override
	public void endTransform() {
		pageView.endTransform();
	}

	/**
	 * 获取阅读数据管理器, 管理器不可用于当前页面时返回null.
	 * 
	 * @return 阅读数据管理器
	 */
	public AbstractReadingDataManager getSelection() {
		return !animator.setView((PageInteraction) this, (PageRenderer) pageView) ? null : animator;
	}

	/**
	 * This view has no CEBX document, so this is always null.
	 */
	@Override
	public CEBXDocWrapper getDocument2() {
		return null;
	}

	@Override
	public Rect toScreenRect(CommonRect rect) {
		return pageView.toScreenRect(rect);
	}

	@Override
	public FloatPoint toPagePoint(Point touchPoint) {
		return pageView.toPagePoint(touchPoint);
	}

	@Override
	public int getPageNumber() {
		// The page number is narrowed to int, so values outside the int range wrap.
		return (int) this.getCurrentPageNo();
	}

	/**
	 * Same value as getScale, which comes from the inner view.
	 */
	@Override
	public float getZoomLevel() {
		return getScale();
	}

}
