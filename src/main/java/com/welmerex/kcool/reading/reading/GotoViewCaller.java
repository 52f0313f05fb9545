/*
 * Host side of GotoView: it supplies context, page count and titles, and handles navigation and
 * the start or cancel of page division.
 */
package com.welmerex.kcool.reading.reading;

import android.content.Context;
import android.view.LayoutInflater;

public interface GotoViewCaller {
	
	Context getContext();
	
	LayoutInflater getLayoutInflater();
	
	int getPageCount();
	
	String getTitleForPageNo(int pageNo);
	
	void gotoPage(int page);
	
	void dividePage();
	
	int cancleDividePage();
}
