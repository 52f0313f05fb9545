/*
 * Bookmark record that locates a position by page number, paragraph index and element index. These
 * are saved as the PageNum, ParaIndex and ElemIndex XML attributes, after the base Author and
 * CreateTime. Its content is the only sub-node, returned for index 0. Equality compares only the
 * three indices.
 */
package com.galvovex.apabikit.def;

import android.util.Log;

import java.io.IOException;

import org.xmlpull.v1.XmlSerializer;

/*
 * structure to hold bookmark data
 */
public class Bookmark extends BaseData {
	private static final long serialVersionUID = -729167583747516994L;

	private int mPageNum = 0;
	private int mParaIndex = -1;
	private int mElemIndex = -1;
	/**
	 * This field hides BaseData.mContent, so getContent and setContent here read and write a
	 * different Content object from the one the base class uses.
	 */
	private Content mContent = new Content();

	@Override
	public boolean equals(Object o) {
		if (o != null && o instanceof Bookmark) {
			Bookmark mark = (Bookmark) o;
			if (mark.mElemIndex == mElemIndex
					&& mark.mParaIndex == mParaIndex
					&& mark.mPageNum == mPageNum)
				return true;
		}
		return false;
	}

	@Override
	public String getContent() {
		return mContent.getContent();
	}

	@Override
	public int getDataStyle() {
		return BOOKMARK;
	}

	public int getElemIndex() {
		return mElemIndex;
	}

	@Override
	public int getPageNo() {
		return mPageNum;
	}

	public int getParaIndex() {
		return mParaIndex;
	}

	@Override
	public XmlAccessor getSubNodeAccessor(int idx) {
		if (idx == 0)
			return mContent;
		return null;
	}

	@Override
	public int getSubNodeCount() {
		return 1;
	}
	
	@Override
	public String getType() {
		return "Bookmark";
	}

	@Override
	public int hashCode() {
		// Hashes to the page number when it is positive and to the paragraph index otherwise; for
		// example, page 0 with paragraph 7 hashes to 7. Bookmarks that are equal by their indices
		// always share a hash.
		return (mPageNum > 0) ? mPageNum : mParaIndex;
	}

	@Override
	public void onAttributesLoaded(AttributeTempStore store) {
		super.onAttributesLoaded(store);
		// The defaults match the field initialisers, so missing attributes give page 0 and indices
		// of -1.
		setPageNo(store.getAsInt("PageNum", 0));
		setParaIndex(store.getAsInt("ParaIndex", -1));
		setElemIndex(store.getAsInt("ElemIndex", -1));
	}

	@Override
	public void onTextLoaded(String text) {
		
	}

	@Override
	public void saveAttributes(XmlSerializer serializer) throws IOException {
		super.saveAttributes(serializer);
		// A page number of 0 is only logged; it is still written out.
		if (getPageNo() == 0) {
			Log.e("Bookmark", "invalid value");
		}
		super.saveIntAttribute(serializer, "PageNum", getPageNo());
		super.saveIntAttribute(serializer, "ParaIndex", getParaIndex());
		super.saveIntAttribute(serializer, "ElemIndex", getElemIndex());
	}
	
	@Override
	public void saveText(XmlSerializer serializer) {
		
	}

	@Override
	public void setContent(String content) {
		mContent.setContent(content);
	}

	public void setElemIndex(int mElemIndex) {
		this.mElemIndex = mElemIndex;
	}

	public void setPageNo(int mPageNo) {
		this.mPageNum = mPageNo;
	}

	public void setParaIndex(int mParaIndex) {
		this.mParaIndex = mParaIndex;
	}

	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer(256);
		sb.append("PageNum:").append(mPageNum).append(" ParaIndex:").append(
				mParaIndex).append(" ElemIndex:").append(mElemIndex).append(
				" Content:").append(mContent.getContent());
		return sb.toString();
	}
}
