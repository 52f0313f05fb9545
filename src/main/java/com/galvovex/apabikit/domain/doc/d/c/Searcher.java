/*
 * Base class for byte searchers over a shared data array and a [start, end) range. Subclasses
 * implement findNext.
 */
package com.galvovex.apabikit.domain.doc.d.c;

public abstract class Searcher {
	protected byte[] data = null;
	protected int pageWidth;
	private int start;
	protected int end;
	
	/**
	 * The range starts as -1, so hasData stays false until setData or setRange gives a valid
	 * range.
	 */
	protected Searcher() {
		data = null;
		start = -1;
		end = -1;
	}
	
	private boolean isInRange(int index) {
		return (data != null && index >= 0 && index < data.length);
    }
	
	public void setPageWidth(int pageWidth) {
		this.pageWidth = pageWidth;
	}
	
	public void setRange(int start, int end) {
		this.start = start;
		this.end = end;
	}
	
	/**
	 * Both the first byte and the last byte (end-1) must lie inside the array.
	 */
	public boolean hasData() {
		return (data != null && isInRange(start) && isInRange(end-1));
	}
	
	/**
	 * With keepRange false, the range is reset to the whole array.
	 */
	public boolean setData(byte[] data, boolean keepRange) {
		this.data = data;
		if (keepRange == false) {
			start = 0;
			end = data.length;
		}
		return hasData();
	}
	
	public abstract int findNext(int start);
}
