/*
 * Renders one EPUB reflow page into the view's bitmap and tracks the chapter, page, paragraph and
 * element currently shown. Navigation calls such as jumpToPage and gotoPosition only record a
 * target in layoutResult and pick a render option. A later refreshLayout reads that option,
 * fetches the page from the chapter wrapper, copies back the position it resolved and draws the
 * page. The position can be saved and restored as a RenderPosition through getRenderResult and
 * setRenderResult. The zoom steps walk the zoomLevels array and lay the chapter out again, and
 * drawOverlay paints the listener and then the range selection above the page.
 */
package com.galvovex.apabikit.view.epub;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.widget.ImageView;

import com.welmerex.kcool.R;
import com.galvovex.apabikit.util.AppLog;
import com.galvovex.apabikit.view.selection.RangeSelection;
import com.galvovex.apabikit.view.toast.ToastHelper;
import com.galvovex.apabikit.view.volume.VolumeView;
import com.galvovex.cebxkit.CxFlowRenderResult;
import com.galvovex.commondef.CommonBitmapInfoDev;
import com.galvovex.commondef.CommonRect;
import com.galvovex.commondef.CommonReflowPosition;
import com.galvovex.epubkit.EPUBChapterWrapper;
import com.galvovex.epubkit.EPUBDocWrapper;
import com.galvovex.epubkit.EPUBPageWrapper;
import com.galvovex.epubkit.EbParseLayoutResult;

public class EpubPageView extends EpubReflowView 
{
	/**
	 * Range selection painted above every page by drawOverlay; it is used without a null check, so
	 * it must be set.
	 */
	private RangeSelection decorator = null;
	
	/**
	 * volumeView is an inherited field, assigned after the base constructor has set up the
	 * document and page size.
	 */
	public EpubPageView(Context context, EPUBDocWrapper set_docWrapper, int set_currentChapter, VolumeView view, RangeSelection decorator, int mPageWidth, int mPageHeight) 
	{
		super(context, set_docWrapper, set_currentChapter, mPageWidth,mPageHeight);		
		
		this.decorator = decorator;
		volumeView = view;
	}
	
	@Override
	public CxFlowRenderResult getRenderResult() {
		RenderPosition renderPosition = new RenderPosition();
		renderPosition.reflowScale = layoutResult == null ? 0.0f : layoutResult.percent;
		renderPosition.zoom = getScale();
		renderPosition.chapterNo=getChapterNo();
		renderPosition.pageNo=getPageNo();
		renderPosition.elemIndex=getElemIndex();
		renderPosition.paraIndex = getParaIndex();
		
		return renderPosition;
	}
	
	@Override
	public void setMargins(int left, int top, int right, int bottom) {
		super.setMargins(left, top, right, bottom);
		
		setScaleType(ImageView.ScaleType.MATRIX);
	}
	
	@Override
	public void gotoPosition(int chapterNo_, CommonReflowPosition position) 
	{	
		chapterNo = chapterNo_;
		layoutResult.paraIndex=position.paraIndex;
		layoutResult.elemIndex=position.elemIndex;		
		// render by reading position
		layoutResult.setRenderOption(2);
	}

	@Override
	public void drawOverlay(Canvas canvas) {
		if(this.listener != null)
		{
			listener.draw(canvas);
		}
		decorator.draw(canvas,this);
	}
	@Override
	public void setRenderResult(CxFlowRenderResult renderResult) {
		if (renderResult instanceof RenderPosition) 
		{			
			RenderPosition renderPosition = (RenderPosition) renderResult;
			
			chapterNo=renderPosition.chapterNo;
			pageNo=renderPosition.pageNo;
			paraIndex=renderPosition.paraIndex;
			elemIndex=renderPosition.elemIndex;			
			
		}
	}	
	
	@Override
	public boolean refreshLayout(boolean withNewRenderThread, boolean needShowWaitText, boolean showErrorToast) {
    	// Holding lock serializes bitmap drawing with other users of the same lock.
    	synchronized (lock) 
    	{    		
			// With no bitmap there is nothing to draw into, so the call reports failure before any
			// layout work.
			if (bitmap == null)
			{
				return false;
			}
    		
    		super.refreshLayout(withNewRenderThread, needShowWaitText, showErrorToast);
    		
    		EPUBChapterWrapper chapterWrapper = getChapter(chapterNo);
    		
    		if(chapterWrapper == null)
    		{    
    			
    			AppLog.debug("EPUBPageView4Volume-drawCurPage", "render drawing chapterWrapper == null" + chapterNo);
    			
    			// Invalidate only when the caller asked for the wait text, so the view can redraw
    			// while the chapter is not available.
    			if(needShowWaitText) { invalidate(); }
    				
    			return false;
    		}
    		
			if (layoutResult == null)
			{
				// Created lazily with default fields; the switch below then works on whatever
				// render option it holds.
				layoutResult = new EbParseLayoutResult();
			}
    		
    		// Stays null if the render option is outside 1 to 4, which leads to the false return
    		// below.
    		EPUBPageWrapper pageWrapper=null;
    		
    		// render options: 1 page number, 2 reading position, 3 percent, 4 chapter tag
    		switch (layoutResult.getRenderOption()) 
    		{
				case 1:
					pageWrapper=chapterWrapper. GetPage(layoutResult.pageNo, layoutResult);
					break;
				case 2:	
					pageWrapper=chapterWrapper.GetPage(layoutResult.paraIndex, layoutResult.elemIndex, layoutResult);					
					break;
				case 3:					
					pageWrapper=chapterWrapper.GetPage(layoutResult.percent, layoutResult);
					break;
				case 4:
					pageWrapper=chapterWrapper.GetPage(layoutResult.tag, layoutResult);			
					break;
			}
    		
    		if(pageWrapper == null)
    		{    			
    			AppLog.debug("EPUBPageView4Volume-drawCurPage", "render drawing pageWrapper == null");    			
    			if(needShowWaitText) { invalidate(); }    				
    			return false;
    		}
    		
    		// GetPage fills in layoutResult, so the position copied here is the one actually
    		// resolved, not just the requested target.
    		pageNo = layoutResult.pageNo;
    		paraIndex = layoutResult.paraIndex;
    		elemIndex = layoutResult.elemIndex;
    		int dpi = getDensityDpi();
    		CommonRect boxRect = getPageRect(pageWrapper);
    		// The base-line offset, not the zoom field, is what goes into the last render
    		// argument.
    		long zoom=getBaseLineOffset();
    		CommonBitmapInfoDev bitmapInfo= new CommonBitmapInfoDev();
    		bitmapInfo.biWidth = pageWidth;
    		bitmapInfo.biHeight = pageHeight;
    		bitmapInfo.biPixelFormat = 2; 
    		bitmapInfo.biStride = pageWidth * 4;
    		bitmapInfo.biDPI = getDensityDpi();
    		
    		try 
    		{
	    		// Clearing to transparent before painting the background keeps pixels from the
	    		// previous page from showing through.
	    		bitmap.eraseColor(Color.TRANSPARENT);
	    		this.paintBackground();
	    		 
	    		AppLog.debug("EPUBPageView4Volume-drawCurPage", "render drawing");
	    		
	    		boolean hasRendered=pageWrapper.RenderPageOnBitmap(bitmap, pageNo, dpi, boxRect, 1, 1, 0.0, zoom);
	    		if(hasRendered)
	    		{
	    			// Success marks the view as animating and skips the error toast.
	    			animating = true;
		    		return true;
	    		}    					
					
				 // Reached when the render call returns false; the toast is optional and the
				 // method then falls through to return false.
				 if(showErrorToast)
				{
					ToastHelper.getInstance().showResource(getContext(), R.string.error_render_page, false);
				}				 				
			} 
    		catch (OutOfMemoryError e) 
    		{
        	 // An OutOfMemoryError from rendering is caught and only reported with a toast, so the
        	 // caller sees a plain false.
        	 if(showErrorToast)
             {
        		 ToastHelper.getInstance().showResource(getContext(), R.string.error_memory_exhausted, false);
             }
			} catch (Throwable e)
			{
				// Any other failure is printed and also ends in false.
				e.printStackTrace();
			}
    		
    		return false;
    	}
	}

	@Override
	public void jumpToPage(int chapterNo, int pageNo) {
		this.chapterNo=chapterNo;
		layoutResult.pageNo=pageNo;
		// render by page number
		layoutResult.setRenderOption(1);
	}

	@Override
	public void stepZoomOut() 
	{
		// zoomLevels is treated as ascending, with index 0 as the smallest. A 0.001 tolerance
		// absorbs float error when the view is already at the minimum, and finished=false tells
		// the caller nothing changed.
		if (Math.abs(zoom -zoomLevels[0]) < 0.001f) 
		{
			ToastHelper.getInstance().showResource(getContext(), R.string.error_zoomout, false);
			finished = false;
			return;
		}
		finished = true;
		float oldZoom = zoom;
		// Scanning down picks the largest level below the current zoom; for levels {1.0, 1.5, 2.0}
		// and a zoom of 1.7 the result is 1.5.
		for (int i = zoomLevels.length - 1;i >= 0; --i) {
			if (zoomLevels[i] < oldZoom) {
				zoom = zoomLevels[i];
				break;
			}
		}
		// The chapter must be laid out again because the zoom changes pagination.
		relayoutCurrentChapter();
	}	

	@Override
	public void stepZoomIn() {
		// Mirror of stepZoomOut: at the last (largest) level it only shows a toast and sets
		// finished=false.
		if (Math.abs(zoom - zoomLevels[zoomLevels.length - 1]) < 0.001f) 
		{
			ToastHelper.getInstance().showResource(getContext(), R.string.error_zoomin, false);
			finished = false;
			return;
		}
				
		finished = true;
		float oldZoom = zoom;
		// Scanning up picks the smallest level above the current zoom; for {1.0, 1.5, 2.0} and a
		// zoom of 1.2 the result is 1.5.
		for (int i = 0;i < zoomLevels.length; ++i) {
			if (zoomLevels[i] > oldZoom) {
				zoom = zoomLevels[i];
				break;
			}
		}
		relayoutCurrentChapter();
		
		AppLog.debug("EPUBPageView4Volume-onPageZoomIn", "click zoomin");
	}


}
