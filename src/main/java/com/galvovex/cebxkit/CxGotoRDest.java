/*
 * Holds a link destination: target file, anchor, page, fit type, rectangle and zoom.
 */
package com.galvovex.cebxkit;

public class CxGotoRDest {
	public boolean newwindow;
	public String file;
	public String anchorname;
	public long pagenum;
	/**
	 * The default 0 matches none of the DK_ACTION_DEST constants, which run from 1 to 5.
	 */
	public int desttype;
	public float left;
	public float right;
	public float top;
	public float bottom;
	public float zoom;
	public static final int DK_ACTION_DEST_XYZ = 0x1;
	public static final int DK_ACTION_DEST_FIT = 0x2;
	public static final int DK_ACTION_DEST_FITH = 0x3;
	public static final int DK_ACTION_DEST_FITV = 0x4;
	public static final int DK_ACTION_DEST_FITR = 0x5;

	public void Newanchorname(char chars[]) {
		anchorname = new String(chars);
	}

	public void Newfile(char chars[]) {
		file = new String(chars);
	}

	/**
	 * pagenum starts at -1, and file and anchorname stay null until Newfile and Newanchorname run.
	 */
	public CxGotoRDest() {
		newwindow = false;
		file = null;
		anchorname = null;
		pagenum = -1L;
		desttype = 0;
		left = 0.0F;
		right = 0.0F;
		top = 0.0F;
		bottom = 0.0F;
		zoom = 0.0F;
	}
}
