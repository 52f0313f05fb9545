package com.galvovex.apabikit.view.fixedflow3;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;

import com.galvovex.apabikit.def.FloatPoint;
import com.galvovex.apabikit.domain.doc.DocRenderer;
import com.galvovex.apabikit.util.AppLog;
import com.galvovex.apabikit.view.BasePageView;
import com.galvovex.apabikit.view.Overlay;
import com.galvovex.apabikit.view.area.HighlightColors;
import com.galvovex.apabikit.view.area.SwitchState;
import com.galvovex.apabikit.view.pagerender.PageController;
import com.galvovex.commondef.CommonRect;
import com.galvovex.commondef.CommonSearchResult;

import java.util.ArrayList;

/**
 * Overlay that draws search hits on a page view, and can save and restore the view's state around
 * a search.
 */
public class FixedflowSearchResultHighlighter implements Overlay {
	private BasePageView   fixedView = null ; 
	
	private PageController reader  = null;
	private ArrayList highlights = null ;  // list of Rect instances showing the search result

	private float savedScale = 0.0f ;
	private long  savedPosition = 0L ;
	private int savedViewMode = 0 ;
	private int savedOffsetX = 0 ;
	private int savedOffsetY = 0 ;
	private boolean restorable = false ;
	
	public FixedflowSearchResultHighlighter(PageController ctrl, BasePageView fview)
	{
		reader = ctrl ;
		fixedView = fview  ;
		
		// Without a view, highlight and detachFromView only log, and saveState leaves nothing to
		// restore.
		if (fixedView == null)
		{
			AppLog.error("FixedflowSearchResultHighlighter", "no fixed view to decorate, null pointer!") ;
		}
		else
		{
			// 设置自己为Overlay
			fixedView.setListener(this);
		}
	}
		
	/**
	 * Copies each rect so that fetchPageRect is given the copies, never the result's own rects.
	 */
	private ArrayList copyRects(ArrayList rects) 
	{
		ArrayList copies = new ArrayList();
		int count = rects.size();
		for (int i = 0; i < count; i++) {
			CommonRect rect = (CommonRect) rects.get(i);
			copies.add(new CommonRect(rect));
		}

		return copies;
	}

	private void logNullPointer()
	{
		AppLog.error("FixedflowSearchResultHighlighter", "Null Pointer !!!") ;
	}
	
	/**
	 * save the states of the pointed PageView, so that
	 * restoring is available through {@link #restoreState()} <br>
	 */
	public void saveState()
	{
		// Cleared first so that a missing view leaves nothing to restore.
		restorable = false ;
		
		if (fixedView == null)
		{
			;
			// nothing to do
		}
		else
		{
			savedPosition = fixedView.getCurrentPageNo();
			savedScale = fixedView.getScale() ;
			savedViewMode = fixedView.getViewMode() ;
			savedOffsetX = (int)fixedView.getScrollOffsetX() ;
			savedOffsetY = (int)fixedView.getScrollOffsetY() ;
			
			fixedView.onGesture((SwitchState)null) ;
			
			restorable = true ;
		}
	}
	
	/**
	 * Highlights a search result on the given page and scrolls the view to it.
	 *   
	 * @param pageNo
	 * @param result
	 *        A search result, must not be null. <br> 
	 */
	public void highlight(int pageNo, CommonSearchResult result)
	{
		// Old highlights are dropped before the input is checked, so a rejected result also clears
		// what was drawn.
		if (highlights == null)
			highlights = new ArrayList() ;
		else
			highlights.clear() ;

		// result itself must not be null. The rects.get(0) below relies on this emptiness check.
		if ( (result.rects.isEmpty()) || (fixedView == null) )
		{
			AppLog.error("FixedflowSearchResultHighlighter", "null or empty rects, or view not set!") ;
		}
		else
		{
			// now result is valid
			reader.setPageNumber(pageNo);

			ArrayList rects = copyRects(result.rects) ;
			
			// 先由文档求得rect的值
			DocRenderer doc = fixedView.getDocument();
			// Without a valid document, the rects keep their original coordinates.
			if ((doc != null) && doc.isValid())
			{  
				int offset = pageNo ;
				for (int i = 0; i < rects.size(); i++) {
					CommonRect rect = (CommonRect) rects.get(i);
					doc.fetchPageRect(rect, offset);
				}
			}
			// 建立一个点
			CommonRect headRect = (CommonRect) rects.get(0);
			FloatPoint docPoint = new FloatPoint(headRect.left, headRect.top);

			Point rawPoint = fixedView.toViewPoint(docPoint);
			
			reader.reloadPage();
			// 同时移动关联的Pageview至指定位置
			fixedView.scrollToPoint(rawPoint, false);

			// Screen rects are computed after scrolling, so they match the new scroll position.
			for (int i = 0; i < rects.size(); i++) {
				CommonRect rect = (CommonRect) rects.get(i);
				Rect screenRect = fixedView.toScreenRect(rect);    // convert to screen coordinate
				highlights.add(screenRect) ;
			}

			// Redraws again so the new highlights are painted.
			reader.reloadPage() ;
		}		
	}
	
	public void setSavedPosition(long stamp)
	{
		savedPosition = stamp ;
	}


	/**
	 * This method will draw the highlights with color.
	 */
	@Override
	public void draw(Canvas c) {
		if ( (highlights == null) || (highlights.isEmpty()) )
		{
			// nothing to do
		}
		else
		{
			Paint p = new Paint();
			p.setColor(HighlightColors.HIGHLIGHT_FILL_COLOR);
	
			// Every element must be an android Rect; only toScreenRect results are ever added.
			for (Rect r : (ArrayList<Rect>) highlights) {
				c.drawRect(r, p);
			}
		}
		
	}

	public void setRestorable(boolean canRestore)
	{
		restorable = canRestore ;
	}
	
	/**
	 * restore the previously stored params, if any were saved
	 */
	public void restoreState()
	{
		// Only a successful saveState or setRestorable(true) enables restoring.
		if (!restorable || (fixedView == null))
		{
			AppLog.info("FixedflowSearchResultHighlighter", "not ready to restore !") ;
			return ;
		}
		else 
		{
			reader.setPageNumber(savedPosition);
			
			fixedView.scaleBy(savedScale);
			fixedView.setViewMode(savedViewMode) ;
			fixedView.setScrollOffsetX((float)savedOffsetX) ;
			fixedView.setScrollOffsetY((float)savedOffsetY) ;
			
			return ;
		}
	}	

	/**
	 * Removes this overlay from the page view and redraws the page.
	 * @param restore
	 *        not used
	 */
	public void detachFromView(boolean restore)
	{
		if (fixedView == null)
		{
			logNullPointer() ;
		}
		else 
		{
			// Once the overlay is unregistered, the reload redraws the page without highlights.
			fixedView.setListener((Overlay)null);

			reader.reloadPage();
		}
	}

	public long getSavedPosition()
	{
		return savedPosition ;
	}
	
	public void clearHighlights()
	{
		if (highlights != null)
			highlights.clear() ;
		// The redraw is skipped when there is no view.
		if (fixedView != null)
			reader.reloadPage();
	}

}
