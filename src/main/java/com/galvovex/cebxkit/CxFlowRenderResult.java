/*
 * Result of a render pass: the number of rows, the start and end positions drawn, and page, begin
 * and end flags. Copies can share or duplicate the position objects, and equality looks only at
 * rowcount and the two positions.
 */
package com.galvovex.cebxkit;

public class CxFlowRenderResult {
	public int rowcount;	
	public CxFlowPosition posstart;	
	public CxFlowPosition posend;	
	public boolean pagebreak;	
	public boolean docbegin;	
	public boolean docend;

	//拷贝
	public void getData(CxFlowRenderResult cxflowrenderresult, boolean deepCopy) {		
		// With deepCopy, the target gets new CxFlowPosition objects, which requires posstart and
		// posend to be non-null; without it, both results share the same position objects, so
		// changing one changes the other.
		cxflowrenderresult.rowcount = rowcount;
		if (deepCopy) {
			cxflowrenderresult.posstart = new CxFlowPosition(posstart);
			cxflowrenderresult.posend = new CxFlowPosition(posend);
		} else {
			cxflowrenderresult.posstart = posstart;			
			cxflowrenderresult.posend = posend;
		}
		cxflowrenderresult.pagebreak = pagebreak;
		cxflowrenderresult.docbegin = docbegin;		
		cxflowrenderresult.docend = docend;	
	}

	public CxFlowRenderResult() {
		rowcount = 0;
		posstart = new CxFlowPosition();
		posend = new CxFlowPosition();
		pagebreak = false;
		docbegin = false;
		docend = false;
	}

	//浅拷贝
	public CxFlowRenderResult(CxFlowRenderResult cxflowrenderresult) {		
		rowcount = cxflowrenderresult.rowcount;		
		posstart = cxflowrenderresult.posstart;		
		posend = cxflowrenderresult.posend;		
		pagebreak = cxflowrenderresult.pagebreak;		
		docbegin = cxflowrenderresult.docbegin;		
		docend = cxflowrenderresult.docend;	
	}

	/**
	 * True when the start-to-end range lies within posstart..posend; for example, with posstart
	 * (1,0) and posend (3,4), the range (2,0)-(3,4) passes. If posend is (-1,-1), the second check
	 * always passes.
	 */
	public boolean contains(CxFlowPosition cxflowpositionStart,
			CxFlowPosition cxflowpositionEnd) {
		return CxFlowPosition.isEqualOrBefore(posstart, cxflowpositionStart)
				&& CxFlowPosition.isEqualOrBefore(cxflowpositionEnd, posend);
	}

	public boolean isValid() {		
		return (posstart != null && posend != null);
	}

	@Override
	public boolean equals(Object obj) {
		boolean result = false;
		if (obj instanceof CxFlowRenderResult) {
			CxFlowRenderResult otherResult = (CxFlowRenderResult) obj;
			// The pagebreak, docbegin and docend flags are ignored here, so results that differ
			// only in those flags count as equal.
			if (otherResult.rowcount == rowcount && posstart != null && posend != null
					&& otherResult.posstart != null && otherResult.posend != null 
					&& posstart.equals(otherResult.posstart) && posend.equals(otherResult.posend))
				result = true;
		}
		return result;
	}
	
	/**
	 * Based on posstart.paraIndex, which matches equals because equal results have equal posstart
	 * positions.
	 */
	@Override
	public int hashCode() {
		if (posstart == null)		
			return 0;		
		return posstart.paraIndex;	
	}

}
