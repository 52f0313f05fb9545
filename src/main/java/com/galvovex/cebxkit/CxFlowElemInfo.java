/*
 * Describes one flow element: its type, visibility, text, baseline point, ids and bounding box.
 */
package com.galvovex.cebxkit;

import com.galvovex.commondef.CommonRect;

import java.io.Serializable;

public class CxFlowElemInfo implements Serializable {
    public static final transient int DK_FLOWELEMTYPE_TEXT = 0x1;
    public static final transient int DK_FLOWELEMTYPE_IMAGE = 0x2;
    public static final transient int DK_FLOWELEMTYPE_UNKNOWN = 0x0;

	private static final long serialVersionUID = 3694308697939604737L;	
	public int elemtype;
	public boolean visible;
	public String chtext;
	/**
	 * Created by the constructor; Setbaselinepos writes into it and does not replace it.
	 */
	public CxPos baselinepos;
	public long pageid;
	public long grefid;
	public CommonRect boundary;

	public void Newchtext(char chars[]) {
		chtext = new String(chars);
	}

	public void Setbaselinepos(double x, double y) {
		baselinepos.xpos = x;
		baselinepos.ypos = y;
	}

	public void Setboundary(float left, float top, float right, float bottom) {
		boundary.SetRectValue(left, top, right, bottom);
	}

	/**
	 * Narrows the stored double to float, so very precise coordinates lose digits.
	 */
	public float getPosX() {
		return (float) baselinepos.xpos;
	}

	public float getPosY() {
		return (float) baselinepos.ypos;
	}

	/**
	 * Returns the first character, or a space when chtext is empty; chtext is null until Newchtext
	 * runs, and calling this before then throws NullPointerException.
	 */
	public char getText() {
		return (chtext.length() >= 1) ? chtext.charAt(0) : ' ';
	}
	
	public boolean isTypeOfText() {
        return elemtype == DK_FLOWELEMTYPE_TEXT;
	}
	
	/**
	 * The default elemtype 0 equals DK_FLOWELEMTYPE_UNKNOWN, so isTypeOfText is false until the
	 * type is set.
	 */
	public CxFlowElemInfo() {
		elemtype = 0;
		visible = true;
		chtext = null;
		baselinepos = new CxPos();
		pageid = 0L;
		grefid = 0L;
		boundary = new CommonRect();
	}
}
