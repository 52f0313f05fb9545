/*
 * Maps highlight and line marks to rectangle lists, by current-page flag or by page view, and
 * gives the scale MarkRenderer applies to line widths; renderers skip null lists.
 */
package com.galvovex.apabikit.selection;

import com.galvovex.apabikit.def.CommonBaseForUnderLineAndDeleteLine;
import com.galvovex.apabikit.def.Highlight;
import com.galvovex.apabikit.view.BasePageView;

import java.util.ArrayList;

public interface MarkRectProvider {	
	public ArrayList getRects(Highlight mark, boolean currentPage);
	public ArrayList getRects(Highlight mark, BasePageView pageView);
	public ArrayList getRects(CommonBaseForUnderLineAndDeleteLine mark, boolean currentPage);
	public ArrayList getRects(CommonBaseForUnderLineAndDeleteLine mark, BasePageView pageView);
	public float getScale();
}
