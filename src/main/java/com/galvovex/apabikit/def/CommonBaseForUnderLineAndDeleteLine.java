/*
 * Shared model for line annotations drawn over a span of text. It holds the line width, style and
 * color, plus a RefContent whose segment reference gives the span's start and end positions and
 * pages. Page, intersection and validity queries all delegate to that segment reference. In XML,
 * width, color and style are attributes, while the span is the single sub node returned by
 * getSubNodeAccessor, so the text callbacks stay empty.
 */
package com.galvovex.apabikit.def;

import android.util.Log;

import com.galvovex.cebxkit.CxFlowPosition;

import java.io.IOException;

import org.xmlpull.v1.XmlSerializer;

public abstract class CommonBaseForUnderLineAndDeleteLine extends BaseData {
	private static final long serialVersionUID = 5097705544488641209L;
	public float lineWidth = DefaultValues.DEFAULT_WIDTH;
	public int lineStyle = DefaultValues.DEFAULT_LINESTYLE;
	/**
	 * Owned by this object; copyTo writes into the target's own instance rather than handing this
	 * one over.
	 */
	private RefContent mRefContent = new RefContent();

	/**
	 * Copies the base fields, the style fields and the span, but not the ID; copyWhollyTo adds the
	 * ID.
	 */
	private void copyTo(CommonBaseForUnderLineAndDeleteLine target) {
		super.copyTo(target);
		target.color = color;
		target.lineWidth = lineWidth;
		target.lineStyle = lineStyle;
		mRefContent.copyTo(target.mRefContent);
	}

	/**
	 * 返回批注是否是单页的
	 * 
	 * @return true/false
	 */
	public boolean containSinglePage() {

		return mRefContent.segRef.isOnOnePage();
	}

	/**
	 * An ID of -1 is only logged as an error; the copy still completes and the target receives -1.
	 */
	public void copyWhollyTo(CommonBaseForUnderLineAndDeleteLine target) {
		copyTo(target);
		if (getID() == -1) {
			Log.e("CommonBaseForUnderAndDeleteLine",
					"copy wholly , id is -1, call copyTo instead");
		}
		target.setID(getID());
	}

	public int getColor() {
		return color;
	}

	public RefPos getEndRefPos() {
		return mRefContent.segRef.endRefPos;
	}

	public boolean getIntersected(int paraIndex1, int elemIndex1,
			int paraIndex2, int elemIndex2, CxFlowPosition retStart,
			CxFlowPosition retEnd) {

		return mRefContent.segRef.getIntersected(paraIndex1, elemIndex1,
				paraIndex2, elemIndex2, retStart, retEnd);
	}

	public boolean getIntersected(CxFlowPosition start, CxFlowPosition end,
			CxFlowPosition retStart, CxFlowPosition retEnd) {
		return getIntersected(start.paraIndex, start.elemIndex, end.paraIndex,
				end.elemIndex, retStart, retEnd);
	}

	public int getLineStyle() {
		return lineStyle;
	}

	/**
	 * The annotation's page is the page its span starts on.
	 */
	@Override
	public int getPageNo() {
		return getStartPageNo();
	}

	public RefContent getRefContent() {
		return mRefContent;
	}

	public int getStartPageNo() {
		return mRefContent.segRef.getStartPageNo();
	}

	public RefPos getStartRefPos() {
		return mRefContent.segRef.startRefPos;
	}

	/**
	 * The index is ignored because there is exactly one sub node, the span.
	 */
	@Override
	public XmlAccessor getSubNodeAccessor(int index) {
		return mRefContent;
	}

	@Override
	public int getSubNodeCount() {
		return 1;
	}

	/**
	 * Concrete subclasses such as DeleteLine return their own element name here.
	 */
	@Override
	public String getType() {
		return null;
	}

	public float getWidth() {
		return lineWidth;
	}

	public boolean intersects(int paraIndex1, int objectIndex1, int paraIndex2,
			int objectIndex2) {
		return mRefContent.segRef.intersects(paraIndex1, objectIndex1,
				paraIndex2, objectIndex2);
	}

	public boolean intersects(CxFlowPosition start, CxFlowPosition end) {
		return intersects(start.paraIndex, start.elemIndex, end.paraIndex,
				end.elemIndex);
	}

	public boolean isValidFixedflowInfo() {
		return mRefContent.segRef.isValidFixedflowInfo();
	}

	public boolean isValidReflowInfo() {
		return mRefContent.segRef.isValidReflowInfo();
	}

	/**
	 * Width goes through setWidth, so a missing attribute gives DEFAULT_WIDTH and small values are
	 * raised to MIN_WIDTH. A missing Color keeps the current color, and a missing or unknown Style
	 * falls back to solid (1).
	 */
	@Override
	public void onAttributesLoaded(AttributeTempStore attributes) {
		super.onAttributesLoaded(attributes);
		setWidth(attributes.getAsFloat("Width", DefaultValues.DEFAULT_WIDTH));

		String strColor = attributes.getAsString("Color");
		if (null != strColor) {
			setColor(Converter.stringToColor(strColor, getDefaultColor()));
		}

		setLineStyle(Converter.convertLineStyle(attributes
				.getAsString("Style")));
	}

	@Override
	public void onTextLoaded(String text) {
		// DO NOTHING
		// DO NOT LOAD REFCONTENT DATA , JUST OVERRIDED BY subnodeaccessor
	}

	@Override
	public void saveAttributes(XmlSerializer serializer) throws IOException {
		super.saveAttributes(serializer);
		if (0 != getWidth()) {
			saveAttribute(serializer, "Width", String.valueOf(getWidth()));
		}

		saveColorAttribute(serializer, "Color", getColor());
		saveAttribute(serializer, "Style",
				Converter.lineStyleToString(getLineStyle()));
	}

	@Override
	public void saveText(XmlSerializer serializer) {
		// DO NOTHING
		// DO NOT save REFCONTENT DATA , JUST OVERRIDED BY subnodeaccessor

	}

	public void setColor(int color) {
		this.color = color;
	}

	public void setLineStyle(int style) {
		lineStyle = style;
	}

	/**
	 * @return true only if the width lies within the allowed range
	 */
	public boolean setWidth(float width) {
		// Example: 0.2 is stored as MIN_WIDTH (0.5) and returns false, while 3.0 is stored
		// unchanged and returns true.
		boolean result = false;
		if (width > DefaultValues.MAX_WIDTH) {
			lineWidth = width;
		} else if (width < DefaultValues.MIN_WIDTH) {
			lineWidth = DefaultValues.MIN_WIDTH;
		} else {
			lineWidth = width;
			result = true;
		}
		return result;
	}

	@Override
	public String toString() {
		// Prints the ID, then " , ", then the span's own text.
		return new StringBuilder(String.valueOf(Integer.toString(this.mID)))
				.append(" , ").append(this.mRefContent.toString()).toString();
	}
}
