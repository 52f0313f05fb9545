/*
 * Base for records such as Bookmark that are read from and written to XML through XmlAccessLogic
 * and indexed by page. Each subclass reports its kind through getDataStyle, using the integer
 * constants declared here. Bookmark extends onAttributesLoaded and saveAttributes by calling super
 * first, so Author and CreateTime are handled here. Dates pass through Converter in both
 * directions, so loading and saving use the same format.
 */
package com.galvovex.apabikit.def;

import android.util.Log;

import java.io.IOException;
import java.io.Serializable;
import java.util.Date;

import org.xmlpull.v1.XmlSerializer;

/*
 * General data structure, used as base class of comment, note, highlight, etc
 */
public abstract class BaseData extends XmlAccessLogic implements
		PageIndexed, Serializable {
	// data style
	public static final int NOTE = 1;          // note
	public static final int HIGHLIGHT = 2;     // highlight
	public static final int CROSSOUT = 3;      // strike out bar
	public static final int UNDERLINE = 4;     // underline
	public static final int BOOKMARK = 5; 	   // bookmark
	public static final int FREELINE = 6;      // free line
	private static final long serialVersionUID = -824371933375709047L;
	
	public Content mContent = new Content();

	public int color = android.graphics.Color.RED;

	public String author;
	public Date creationTime;
	public int mID = -1;

	public String getContent()
	{
		return mContent == null ? null : mContent.getContent();
	}
	
	abstract public int getDataStyle();
	
	public int getDefaultColor()
	{
		return android.graphics.Color.BLUE;
	}
	
	public int getID()
	{
		return mID;
	}
	
	/**
	 * Two records match only when both have an assigned ID; the default of -1 never matches, not
	 * even another -1.
	 */
	public boolean isTheSameObject(BaseData other)
	{
		return mID != -1 && other.mID != -1
			&& mID == other.mID;
	}

	@Override
	public void onAttributesLoaded(AttributeTempStore store) {
		author = store.getAsString("Author");
		
		String strDate = store.getAsString("CreateTime");
		// A missing CreateTime is logged and leaves creationTime unchanged, so saveAttributes
		// skips it if it is still null.
		if (strDate == null) {
			Log.e("BaseData","create time null");
		} else {
			creationTime = stringToDate(strDate);
		}
	}

	@Override
	public void saveAttributes(XmlSerializer serializer) throws IOException {
		if (author != null)
			saveAttribute(serializer, "Author", author);
		if (creationTime != null)
			saveAttribute(serializer, "CreateTime", dateToString(creationTime));
	}

	public void setContent(String content){
		if(mContent != null){
			mContent.setContent(content);
		}
	}
	
	public void setID(int id)
	{
		mID = id;
	}
	
	@Override
	public String toString()
	{
		return author != null && creationTime != null ? author + " "
				+ dateToString(creationTime) : "invalid";
	}

	/**
	 * Copies only author and creationTime; the destination keeps its own content, color and ID.
	 */
	void copyTo(BaseData dest) {
		dest.author = this.author;
		dest.creationTime = this.creationTime;
	}

	static String dateToString(Date date) {
		return Converter.dateToString(date);
	}

	static Date stringToDate(String str) {
		return Converter.stringToDate(str);
	}
}
