/*
 * Paints the current text selection and its handles. draw needs a ready SelectionTool: it fills
 * each selection rect, mapped to the screen by the page view, with highlightColor, then has the
 * front and tail handles draw themselves. When the page-animation setting is -1 and the overlay is
 * enabled, it also draws a page effect. For that, updateHandles copies page pixels into
 * pixelBuffer, passes them to pageEffect, and moves the effect between points computed from the
 * dragged handle. The controller and page renderer must be set through bind or the setters first.
 */
package com.galvovex.apabikit.markrender;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;

import com.galvovex.apabikit.selection3.DragTarget;
import com.galvovex.apabikit.domain.settings.SettingsInfo;
import com.galvovex.apabikit.reading.SelectionTool;
import com.galvovex.apabikit.selection.HandleBase;
import com.galvovex.apabikit.selection.TextRects;
import com.galvovex.apabikit.util.PageEffect;
import com.galvovex.apabikit.view.BasePageView;
import com.galvovex.apabikit.view.PageRenderer;
import com.galvovex.apabikit.view.PixelBuffer;
import com.galvovex.apabikit.view.area.HighlightColors;
import com.galvovex.apabikit.view.area.OffsetPair;
import com.galvovex.commondef.CommonRect;

import java.util.ArrayList;

public class SelectionOverlay {
	private SelectionTool controller = null;
	public int highlightColor = HighlightColors.HIGHLIGHT_FILL_COLOR;
	public int handleColor = HighlightColors.HIGHLIGHT_BORDER_COLOR;
	private boolean enabled = true;
	private PageEffect pageEffect = new PageEffect();
	/**
	 * Page renderer used for pixel copies, point mapping and the effect's bitmap; this is not the
	 * BasePageView passed to draw.
	 */
	private PageRenderer pageView = null;
	private PixelBuffer pixelBuffer = new PixelBuffer();
	/**
	 * Reused output points: endPoint becomes the effect's position and startPoint its move target.
	 */
	private Point startPoint = new Point();
	private Point endPoint = new Point();
	
	/**
	 * Uses the front handle for eFrontHandle and the tail handle for any other target, at its
	 * anchor x and vertical middle. When the page is ready, both points are that scroll point.
	 * Otherwise endPoint is the point the page view maps it to, and startPoint is that point minus
	 * the scroll offset.
	 */
	private boolean computeHandlePoints(DragTarget target, Point startPoint,
			Point endPoint) {
		HandleBase handle = null;
		if (target == DragTarget.eFrontHandle) {
			handle = controller.getFrontHandle();
		} else {
			handle = controller.getTailHandle();
		}
		if (handle == null) {
			return false;
		}

		int scrollX = handle.getAnchorX();
		// Vertical middle of the handle: top 100 and bottom 140 give 120.
		int scrollY = (handle.getTop() + handle.getBottom()) >> 1;
		if (pageView.isPageReady()) {
			startPoint.x = scrollX;
			startPoint.y = scrollY;
			endPoint.x = scrollX;
			endPoint.y = scrollY;
			return true;
		}

		if (!pageView.mapPoint(scrollX, scrollY, startPoint)) {
			return false;
		}

		endPoint.x = startPoint.x;
		endPoint.y = startPoint.y;

		OffsetPair offset = new OffsetPair();
		if (!pageView.fillScrollOffset(offset)) {
			return false;
		}
		startPoint.x -= offset.xOffset;
		startPoint.y -= offset.yOffset;
		return true;
	}

	/**
	 * True only for a controller that has content; guards every read of the selection content.
	 */
	private boolean hasController() {
		return this.controller != null && this.controller.hasContent();
	}

	private TextRects getSelectionInfo() {
		return this.controller == null ? null : this.controller.getContent();
	}
	
	/**
	 * The steps run in order and any false stops the chain, so no effect is drawn. The controller
	 * must report a handle as the current drag target; then the page pixels are copied, the effect
	 * accepts them and the handle points are computed. Returns the result of moveTo.
	 */
	private boolean updateHandles() {
		if (pageView == null || pageEffect == null) {
			return false;
		}

		if (!this.hasController()) {
			return false;
		}

		DragTarget currentTarget = controller.updateHandles();
		if (currentTarget == null || !currentTarget.isHandle()) {
			return false;
		}

		if (!pageView.fillPixelBuffer(pixelBuffer)) {
			return false;
		}

		if (!pageEffect.setPixels(pixelBuffer.pixels, pixelBuffer.width,
				pixelBuffer.height)) {
			return false;
		}

		if (!computeHandlePoints(currentTarget, startPoint, endPoint)) {
			return false;
		}

		// The effect is placed at endPoint first, then moved to startPoint.
		pageEffect.setPosition(endPoint.x, endPoint.y);
		return pageEffect.moveTo(startPoint.x, startPoint.y, false);
	}

	protected void drawHandles(Canvas canvas) {
		if (pageEffect == null) {
			return;
		}
		if (updateHandles()) {
			pageEffect.drawEffect(canvas);
		}
	}

	public void draw(Canvas canvas, BasePageView pageView) {
		if (!isReady()) {
			return;
		}

		this.drawSelectionRects(canvas, pageView);

		// The handles are used without null checks, so a ready controller must supply both.
		HandleBase fronthandle = controller.getFrontHandle();
		fronthandle.drawHandle(canvas, pageView, null);

		HandleBase backhandle = controller.getTailHandle();
		backhandle.drawHandle(canvas, pageView, null);

		// Only the page-animation value -1 enables the handle effect.
		if (-1 == SettingsInfo.getInstance().getCommonSettings()
				.getPageAnimation() && enabled) {
			drawHandles(canvas);
		}
	}

	public void setController(SelectionTool controller) {
		this.controller = controller;
	}
	
	public void bind(SelectionTool controller, PageRenderer pageView) {
		setController(controller);
		setPageView(pageView);
	}
	
	public void setPageView(PageRenderer pageView) {
		this.pageView = pageView;
		// The effect takes its bitmap from the first renderer set; later renderers do not replace
		// it.
		if (this.pageView != null && !pageEffect.hasBitmap()) {
			pageEffect.setBitmap(this.pageView.getMagnifierBitmap());
		}
	}
	
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}
	 
	public boolean isReady() {
		return this.controller != null && controller.isReady();
	}
	
	protected void drawSelectionRects(Canvas canvas, BasePageView pageView) {
		if (!this.hasController()) {
			return;
		}

		TextRects info = getSelectionInfo();
		ArrayList rects = info.rects;
		if (rects == null) {
			return;
		}

		Paint paint = new Paint();
		paint.setColor(highlightColor);
		for (Object obj : rects) {
			CommonRect commonRect = (CommonRect) obj;
			// Rects the page view maps to null are skipped.
			Rect screenRect = pageView.toScreenRect(commonRect);
			if (screenRect != null) {
				canvas.drawRect(screenRect, paint);
			}
		}
	}
}
