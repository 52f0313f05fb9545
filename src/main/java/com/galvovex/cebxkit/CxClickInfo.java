/*
 * Describes a clickable item: its object and action type codes, the click event and a bounding
 * box.
 */
package com.galvovex.cebxkit;

import com.galvovex.commondef.CommonRect;

import java.io.Serializable;

public class CxClickInfo implements Serializable {

	private static final long serialVersionUID = -333983530473986212L;
	public int actiontype;
	public int objtype;
	public static final int XEK_CLICKABLE_ANNOT = 0;
	public static final int XEK_CLICKABLE_ACTION = 1;
	public static final int XEK_UNKNOWN_ACTION = 0x0;
	public static final int XEK_GOTO_ACTION = 0x1;
	public static final int XEK_GOTOR_ACTION = 0x2;
	public static final int XEK_LAUNCH_ACTION = 0x3;
	public static final int XEK_URI_ACTION = 0x4;
	public static final int XEK_SOUND_ACTION = 0x5;
	public static final int XEK_MOVIE_ACTION = 0x6;
	public static final int XEK_SUBMIT_ACTION = 0x7;
	public static final int XEK_RESET_ACTION = 0x8;
	public static final int XEK_RUNSCRIPT_ACTION = 0x9;
	/**
	 * Both objects are created by the constructor; the setters write into them, so setting either
	 * public field to null makes a later setter call throw NullPointerException.
	 */
	public CxClickEventType clickeventtype;
	public CommonRect box;

	public void SetClickEvent(int clickEvent) {
		clickeventtype.clickevent = clickEvent;
	}

	public void Setbox(float left, float top, float right, float bottom) {
		box.SetRectValue(left, top, right, bottom);
	}

	/**
	 * The zero defaults for objtype and actiontype equal XEK_CLICKABLE_ANNOT and
	 * XEK_UNKNOWN_ACTION.
	 */
	public CxClickInfo() {
		actiontype = 0;
		objtype = 0;
		clickeventtype = new CxClickEventType();
		box = new CommonRect();
	}
}
