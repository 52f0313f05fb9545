/*
 * Highlight annotation over a span of text, identified by its ID. Its data is the color and author
 * plus a RefContent span, and the span's segment reference answers every page, position,
 * intersection and validity query. In XML the color is an attribute and the span is the single sub
 * node, so the text callbacks stay empty.
 */
package com.galvovex.apabikit.def;

import com.galvovex.apabikit.util.AppLog;
import com.galvovex.cebxkit.CxFlowPosition;

import java.io.IOException;

import org.xmlpull.v1.XmlSerializer;

public class Highlight extends BaseData {
	private static final long serialVersionUID = 6109503817985214694L;
	public RefContent refContent = new RefContent();

	Highlight(int id) {
		super.setID(id);
	}

	/**
	 * Copies the author, color and span but not the ID; copyWhollyTo adds the ID.
	 */
	private void copyTo(Highlight other) {
		other.author = this.author;
		other.color = this.color;
		this.refContent.copyTo(other.refContent);
	}

	/**
	 * 返回批注是否是单页的
	 * @return true/false
	 */
	public boolean containSinglePage() {
		// Compares page numbers only, so a span that starts and ends on page 4 counts as
		// single-page.
		return this.refContent.segRef.getStartPageNo() == this.refContent.segRef
				.getEndPageNo();
	}

	public void copyWhollyTo(Highlight other) {
		copyTo(other);
		// An ID of -1 is logged, yet the copy continues and the target gets -1.
		if (getID() == -1) {
			AppLog.log("Highlight",
					"copy wholly , id is -1, call copyTo instead");
		}
		other.setID(getID());
	}

	@Override
	public boolean equals(Object o) {

		if (!(o instanceof Highlight)) {
			return false;
		}
		return super.isTheSameObject((Highlight) o);

	}

	@Override
	public int getDataStyle() {
		return 2;
	}

	public int getEndPageNo() {
		return this.refContent.segRef.getEndPageNo();
	}

	public RefPos getEndRefPos() {
		return this.refContent.segRef.endRefPos;
	}

	public boolean getIntersected(int paraIndex1, int elemIndex1,
			int paraIndex2, int elemIndex2, CxFlowPosition retStart,
			CxFlowPosition retEnd) {
		return this.refContent.segRef.getIntersected(paraIndex1, elemIndex1,
				paraIndex2, elemIndex2, retStart, retEnd);
	}

	/**
	 * Unpacks both flow positions into paragraph and element indexes and defers to the index
	 * overload.
	 */
	public boolean getIntersected(CxFlowPosition start, CxFlowPosition end,
			CxFlowPosition retStart, CxFlowPosition retEnd) {
		return getIntersected(start.paraIndex, start.elemIndex, end.paraIndex,
				end.elemIndex, retStart, retEnd);
	}

	/**
	 * Like getStartPageNo, the annotation's page is the page its span begins on.
	 */
	@Override
	public int getPageNo() {
		return this.refContent.segRef.getStartPageNo();
	}

	public int getStartPageNo() {
		return this.refContent.segRef.getStartPageNo();
	}

	public RefPos getStartRefPos() {
		return this.refContent.segRef.startRefPos;
	}

	/**
	 * Only index 0 maps to the span; any other index returns null.
	 */
	@Override
	public XmlAccessor getSubNodeAccessor(int subnodeIndex) {
		XmlAccessor accessor = null;
		switch (subnodeIndex) {
		case 0:
			accessor = this.refContent;
			break;
		}
		return accessor;
	}

	@Override
	public int getSubNodeCount() {
		return 1;
	}

	@Override
	public String getType() {
		return "Highlight";
	}

	@Override
	public int hashCode() {
		return this.mID;
	}

	public boolean intersects(int paraIndex1, int objectIndex1, int paraIndex2,
			int objectIndex2) {
		return this.refContent.segRef.intersects(paraIndex1, objectIndex1,
				paraIndex2, objectIndex2);
	}

	public boolean intersects(CxFlowPosition start, CxFlowPosition end) {
		return intersects(start.paraIndex, start.elemIndex, end.paraIndex,
				end.elemIndex);
	}

	public boolean isBothflowInfoValid() {
		return this.refContent.segRef.isBothflowInfoValid();
	}

	/**
	 * Inclusive page range test: a span from page 3 to 5 matches pages 3, 4 and 5 but not 6.
	 */
	public boolean isIntersected(int pageNo) {
		return (this.refContent.segRef.getStartPageNo() <= pageNo)
				&& (pageNo <= this.refContent.segRef.getEndPageNo());
	}

	public boolean isValidFixedflowInfo() {
		return this.refContent.segRef.isValidFixedflowInfo();
	}

	public boolean isValidReflowInfo() {
		return this.refContent.segRef.isValidReflowInfo();
	}

	/**
	 * Without a Color attribute the current color is kept; with one, fewer than three numbers
	 * yield the fallback color.
	 */
	@Override
	public void onAttributesLoaded(AttributeTempStore attributes) {
		super.onAttributesLoaded(attributes);

		String strColor = attributes.getAsString("Color");
		if (strColor != null)
			this.color = Converter.stringToColor(strColor, -16776961);
	}

	@Override
	public void onTextLoaded(String text) {
	}

	@Override
	public void saveAttributes(XmlSerializer serializer) throws IOException {
		super.saveAttributes(serializer);
		super.saveColorAttribute(serializer, "Color", this.color);
	}

	@Override
	public void saveText(XmlSerializer serializer) {
	}

	/**
	 * Shows only the span, not the ID or color.
	 */
	@Override
	public String toString() {
		return this.refContent.toString();
	}
}
