package com.galvovex.apabikit.domain;

import android.content.Context;

import com.welmerex.kcool.reading.util.UIUtils;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;

/**
 * book mark bean class of book
 * 
 */
public class BookmarkRecord implements Serializable {
	/**
	 * bookmark title
	 */
	private String bookmarkTitle = null;

	/**
	 * record time as format showing
	 */
	private String recordTime4Show = null;

	/** record time as Date format **/
	private Date recordTime = null;

	/**
	 * Leaves title, both times null and indexes and percent at zero.
	 */
	public BookmarkRecord() {
	}

	/**
	 * constructor of BookmarkRecord
	 */
    public BookmarkRecord(int nIndex, int nParaIndex, int nElemIndex, String sTitle)
    {
    	// Also stamps the record with the current time, through init.
    	init(nIndex, nParaIndex, nElemIndex, sTitle);
    }
    
	public BookmarkRecord(BookmarkRecord bm) {
		this.bookmarkTitle = bm.bookmarkTitle;
		this.recordTime4Show = bm.recordTime4Show;
		this.recordTime = bm.recordTime;
		this.index = bm.index;
		this.paraIndex = bm.paraIndex;
		this.elemIndex = bm.elemIndex;
		this.percent = bm.percent;
	}

	/**
	 * constructor of BookmarkRecord
	 * 
	 * @param title
	 * @param time
	 */
	public BookmarkRecord(String title, String time) {
		// recordTime stays null, so getRecordTime4Show returns this string as given.
		this.bookmarkTitle = title;
		this.recordTime4Show = time;
	}

	/**
	 * add time from system clock into to Bookmark
	 * 
	 */
	protected void addNowTime2BookmarkRecord() {
		// Both the display string and the Date are refreshed here; getRecordTime4Show later
		// re-formats from the Date.
		recordTime4Show=UIUtils.getTimeForShow(null);
		recordTime = Calendar.getInstance().getTime();
	}

	@Override
	public BookmarkRecord clone()
	{
		return new BookmarkRecord(this);
	}

	/**
	 * 
	 * Gets the bookmark title
	 * 
	 * @return the bookmark title
	 */
	public String getBookmarkTitle() {
		return bookmarkTitle;
	}

	
	public int getElemIndex() {
		return elemIndex;
	}

	public int getIndex() {
		return index;
	}

	
	public int getParaIndex() {
		return paraIndex;
	}

	public float getPercent() {
		return percent;
	}

	/**
	 * get the position string used for display; always empty here
	 * @param context
	 * @return 
	 */
	public String getPositionForShowing(Context context) {
		return "";
	}

	/**
	 * get added time of book mark, as Date
	 * 
	 * @return
	 */
	public Date getRecordTime() 
	{
		return recordTime;
	}
	
	/**
	 * get added time of book mark, as String format
	 * 
	 * @return
	 */
	public String getRecordTime4Show() {
		// Whenever a Date is set it wins: a string set through setRecordTime4Show is overwritten
		// on the next read.
		if (recordTime != null)
			recordTime4Show = UIUtils.getTimeForShow(recordTime);
		return recordTime4Show;
	}

	
	public String getTitle() {
		return bookmarkTitle;
	}
	
	/**
	 * Can be called again on an existing record; each call stamps a fresh time.
	 */
	public void init(int nIndex, int nParaIndex, int nElemIndex, String sTitle)
	{
		index = nIndex;
		paraIndex = nParaIndex;
		elemIndex = nElemIndex;
		bookmarkTitle = sTitle;
        
		// Runs after the fields are set, so the record is complete before it is timed.
		addNowTime2BookmarkRecord();
	}
	
	/**
	 * Null and zero length count as empty; a title of only spaces does not.
	 */
	public boolean isEmptyTitle()
    {
    	return bookmarkTitle == null || bookmarkTitle.length() == 0;
    }
	
	
	public void setBookmarkTitle(String bookmarkTitle) {
		this.bookmarkTitle = bookmarkTitle;
	}

	
	public void setElemIndex(int elemIndex) {
		this.elemIndex = elemIndex;
	}

	
	public void setIndex(int index) {
		this.index = index;
	}

	
	public void setParaIndex(int paraIndex) {
		this.paraIndex = paraIndex;
	}

	public void setPercent(float percent) {
		this.percent = percent;
	}

	/**
	 * set book mark added time
	 * 
	 * @param date
	 */
	public void setRecordTime(Date date) {
		this.recordTime = date;
	}

	/**
	 * set book mark added time
	 * 
	 * @param time
	 */
	public void setRecordTime4Show(String time) {
		this.recordTime4Show = time;
	}

	/**
	 * 
	 * set bookmark title
	 * 
	 * @param title
	 */
	public void setTitle(String title) {
		this.bookmarkTitle = title;
	}
	
	private static final long serialVersionUID = -2082608663987582242L;
	
	
	private int index;
	
	
	private int paraIndex;
	
	
	private int elemIndex;
	
	
	private float percent;
}
