/*
 * Plain holder for one selection range: an index (-1 unset), start and end flow elements, an index
 * range and rectangles.
 */
package com.galvovex.apabikit.selection;

import com.galvovex.apabikit.device.IndexRange;
import com.galvovex.cebxkit.CxFlowElemInfo;

import java.util.ArrayList;

public class SelectionRange {
	public int index = -1;
	public CxFlowElemInfo startElem = null;
	public CxFlowElemInfo endElem = null;
	//index range
	public IndexRange position = new IndexRange();
	
	public ArrayList rects = null;
	
}
