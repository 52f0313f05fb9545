/*
 * Freehand annotation: a stroke on one page, stored as a page number, color, width and point list.
 * Page number, color and width are XML attributes. The points are the single sub node, a Points
 * object, so the text callbacks do nothing. Its page is the stored page number, not one derived
 * from a text span.
 */
package com.galvovex.apabikit.def;

import java.io.IOException;
import java.util.List;

import org.xmlpull.v1.XmlSerializer;

public class FreeLine extends BaseData {
	private static final long serialVersionUID = 4394182742192706971L;
	public int color = -16776961;
	public int pageNum = 0;
	public Points points = new Points();
	public float width = 3.0F;

	@Override
	public int getDataStyle() {
		return 6;
	}

	@Override
	public int getPageNo() {
		return this.pageNum;
	}

	public List getPoints() {
		return this.points.getPoints();
	}

	/**
	 * Only index 0 is valid; any other index returns null.
	 */
	@Override
	public XmlAccessor getSubNodeAccessor(int subnodeIndex) {
		XmlAccessor accessor = null;
		switch (subnodeIndex) {
		case 0:
			accessor = this.points;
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
		return "FreeHand";
	}

	/**
	 * Missing PageNum and Width fall back to 0 and 3.0, and Width is taken as read with no range
	 * check. Color changes only when the attribute is present.
	 */
	@Override
	public void onAttributesLoaded(AttributeTempStore attributes) {
		super.onAttributesLoaded(attributes);
		this.pageNum = attributes.getAsInt("PageNum", 0);
		String strColor = attributes.getAsString("Color");
		if (strColor != null) {
			this.color = Converter.stringToColor(strColor, -16776961);
		}
		this.width = attributes.getAsFloat("Width", 3.0F);
	}

	@Override
	public void onTextLoaded(String text) {
	}

	@Override
	public void saveAttributes(XmlSerializer serializer) throws IOException {
		super.saveAttributes(serializer);
		saveIntAttribute(serializer, "PageNum", this.pageNum);
		saveColorAttribute(serializer, "Color", this.color);
		saveFloatAttribute(serializer, "Width", this.width);
	}

	@Override
	public void saveText(XmlSerializer serializer) {
	}

	public void setPoints(List points) {
		this.points.setPoints(points);
	}

	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer(1024);
		sb.append(super.toString());
		sb.append(" PageNum:").append(this.pageNum);
		sb.append(" Color:").append(this.color);
		sb.append(" Width:").append(this.width);
		sb.append(" Points:").append(this.points.toString());
		return sb.toString();
	}
}
