/*
 * Plain holder that outline queries fill with an item's title, open flag, child flag and index.
 */
package com.galvovex.pdfkit;

public class PDFOutlineItemInfo {

	public String title;
	public boolean isopen;
	public boolean haschild;
	public int index;

	public PDFOutlineItemInfo() {

	}

	/**
	 * Builds the title from the whole char array. A null array throws.
	 */
	public void NewTitle(char[] titlechar) {
		title = new String(titlechar);
	}

}
