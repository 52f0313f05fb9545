/*
 * Builds a BookmarkRecord for the current reading position, holding a page number, a paragraph and
 * element index, and a title. In fixed layout the page comes from the page view, and the flow
 * indices are looked up in the document's structure part. In flow layout the indices come from the
 * page view and are mapped back to a fixed page. Titles always come from the BaseReaderView given
 * to the constructor.
 */
package com.galvovex.apabikit.view.bookmark;

import com.galvovex.apabikit.def.PositionData;
import com.galvovex.apabikit.domain.BookmarkRecord;
import com.galvovex.apabikit.util.AppLog;
import com.galvovex.apabikit.view.BasePageView;
import com.galvovex.apabikit.view.BaseReaderView;
import com.galvovex.cebxkit.CEBXDocWrapper;
import com.galvovex.cebxkit.CEBXStructureDocWrapper;
import com.galvovex.cebxkit.CxFixedPosition;
import com.galvovex.cebxkit.CxFlowPosition;

public class BookmarkLocator
{
	/**
	 * Formats position titles; set once by the constructor.
	 */
	private BaseReaderView positionFormatter = null;
	
	public BookmarkLocator(BaseReaderView reader)
	{
		this.positionFormatter = reader;
	}
	
	/**
	 * The title depends only on the page number, narrowed to int; doc and pageview are not read.
	 */
	private String describePage(CEBXDocWrapper doc, long pageno, BasePageView pageview)
	{
    	String title = null;
    	
		PositionData posdata = new PositionData((int)pageno);
		title = positionFormatter.getPositionTitle(posdata);
	    
	    return title;
	}
	
	/**
	 * True only for a structure document that exists and is not empty; fixed-layout bookmarks get
	 * flow indices only in that case.
	 */
	private boolean hasStructure(CEBXDocWrapper doc)
	{
		CEBXStructureDocWrapper str = doc.GetStructureDoc();
		return (str != null && !str.IsEmpty());
	}
	
	/**
	 * Maps the top-left corner (0, 0) of the given page to a flow position written into fis_pos;
	 * the return value says whether the mapping worked.
	 */
	private boolean resolveFlowPosition(CEBXStructureDocWrapper strdoc, int pageno, CxFlowPosition fis_pos)
	{
		CxFixedPosition tmp_fix_pos = new CxFixedPosition(pageno, 0, 0);
		return strdoc.GetFlowPosition(tmp_fix_pos, fis_pos);
	}
	
	/**
	 * Returns null when doc or pageview is null, or in flow layout when there is no structure
	 * document. Otherwise a record is always built, with -1 indices, or page 0 and a null title,
	 * where a lookup fails.
	 */
	public BookmarkRecord recordBookmark(CEBXDocWrapper doc, BasePageView pageview, boolean fixedflow)
	{
		if (null == doc || null == pageview)
			return null;
		
		BookmarkRecord bookmarkRecord = null;
		
		CEBXStructureDocWrapper structure_doc = doc.GetStructureDoc();
		
		int pageno = 0;
		int paraIndex = -1;
		int elemIndex = -1;
		String title = null;
		
		boolean hasStreamBookmark = hasStructure(doc);
		if (fixedflow) {
	        //fixed position info
			pageno = (int) pageview.getCurrentPageNo();
			PositionData fis_pos = new PositionData(pageno);
			title = positionFormatter.getPositionTitle(fis_pos);
			
			if (hasStreamBookmark) {
				//have the flow info
		        CxFixedPosition fix_top_pos = new CxFixedPosition();
		        fix_top_pos.pagenum = pageview.getCurrentPageNo();
		        fix_top_pos.xpos = pageview.getScrollOffsetX();
		        fix_top_pos.ypos = pageview.getScrollOffsetY();
		        CxFlowPosition top_item = new CxFlowPosition();
		        // on the first page the neighbour lookups are not required
		        boolean isValid = 
		        		structure_doc.GetFlowPosition(fix_top_pos, top_item) ||
		                resolveFlowPosition(structure_doc, pageno + 1, top_item) ||                  
		                pageno <= 1 ||
		                resolveFlowPosition(structure_doc, pageno - 1, top_item);
		        // The chain stops at its first true term. It tries the point at the view's scroll
		        // offsets on the current page, then the top of pageno + 1, then the top of pageno
		        // - 1 only when pageno > 1. For pageno <= 1 isValid is true even if both lookups
		        // failed, and the indices are copied from top_item as those calls left it.
		        // Example: on page 5, pages 6 and 4 are tried in turn.
		        if (isValid)
		        {
		        	paraIndex = top_item.paraIndex;
		        	elemIndex = top_item.elemIndex;
		        }
			}
        }
        else //flow layout
        {
    		//stream info
    		paraIndex = pageview.getParaIndex();
			elemIndex = pageview.getElemIndex();

    		//formatted result
    		if (structure_doc == null) {
    			return bookmarkRecord;
    		}
			CxFlowPosition top_item = new CxFlowPosition();
			top_item.paraIndex = pageview.getParaIndex();
			top_item.elemIndex = pageview.getElemIndex();
    		
    		CxFixedPosition fix_top_pos = new CxFixedPosition();
    		// If the flow-to-fixed mapping fails, the record still gets the page view's flow
    		// indices, with page 0 and no title.
    		if (!structure_doc.GetFixedPosition(top_item, fix_top_pos))
    		{
    			AppLog.warn("Warning", "conversion failed, from reflow info to fixed info!");
            	pageno = 0;
            	title = null;
    		}
    		else
    		{
    			pageno = (int) fix_top_pos.pagenum;
    			title = describePage(doc, fix_top_pos.pagenum, pageview);
            }
        }
        
        bookmarkRecord = new BookmarkRecord(pageno, paraIndex, elemIndex, title);
        
        return bookmarkRecord;
	}
}
