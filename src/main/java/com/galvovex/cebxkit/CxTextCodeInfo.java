package com.galvovex.cebxkit;

import com.galvovex.commondef.CommonRect;

import java.io.Serializable;

public class CxTextCodeInfo implements Serializable {
	private static final long serialVersionUID = 4238035303484788161L;

	public double xpos;
	public double ypos;
	public String text;
	public boolean usechardistance;
	public double chardistance;
	public double charspace;
	public double wordspace;
	public boolean underline;
	public boolean deleteline;
	public CommonRect box;
	public double charmargins[];
	
	/**
	 * The length is cast to int, so it must fit in one.
	 */
	public void Newcharmargins(long length) {
		charmargins = new double[(int) length];
	}

	public void Newtext(char chars[]) {
		text = new String(chars);
	}

	public void Setbox(float left, float top, float right, float bottom) {
		box.SetRectValue(left, top, right, bottom);
	}

	public boolean hitTest(float x, float y) {
		return box.contains(x, y);
	}

	public int size() {
		return text == null ? 0 : text.length();
	}

	/**
	 * Valid only when text and charmargins both exist with exactly one margin per char.
	 */
	public boolean isValid() {
		return (text != null) && (charmargins != null)
				&& (text.length() == charmargins.length);
	}

	public CxTextCodeInfo() {
		xpos = 0.0D;
		ypos = 0.0D;
		text = null;
		usechardistance = false;
		chardistance = 0.0D;
		charspace = 0.0D;
		wordspace = 0.0D;
		underline = false;
		deleteline = false;
		box = new CommonRect();
		charmargins = null;
	}

	/**
	 * Returns false and leaves cxpos untouched when charIndex is outside charmargins.
	 */
	public boolean getCharCenterPos(int charIndex, CxPos cxpos) {
		if (charmargins == null || charIndex < 0 || charIndex >= charmargins.length)
			return false;
		
		cxpos.xpos = getCharCenterX(charIndex);
		cxpos.ypos = getCharCenterY(charIndex);
		return true;
	}

	/**
	 * A one-char run uses the box center. Otherwise the margin minus 1 is used, and charIndex must
	 * be in range, which only getCharCenterPos checks.
	 */
	public float getCharCenterX(int charIndex) {
		if ((charIndex == 0) && (size() == 1))
		{
			return box.getCenterX();
		}
		return ((float) charmargins[charIndex]) - 1;
	}

	/**
	 * charIndex is ignored: every char shares the box's vertical center.
	 */
	public float getCharCenterY(int charIndex) {
		return box.getCenterY();
	}

	/**
	 * Tops are truncated before subtracting, so 10.2 and 10.8 compare equal.
	 */
	public static int compareYPosition(CxTextCodeInfo lhs, CxTextCodeInfo rhs) {
		return (int)lhs.box.top - (int)rhs.box.top;
	}
}
