/*
 * Integer direction codes for a motion, plus two tests that sort a code as horizontal or vertical;
 * UNKNOWN, which is -1, and any other value fail both.
 */
package com.welmerex.kcool.reading.view;

public class MotionDirection {

	public final static int UNKNOWN = -1;

	public final static int LEFTWARD = 1;

	public final static int UPWARD = 2;

	public final static int RIGHTWARD = 3;

	public final static int DOWNWARD = 4;

	public static boolean isHorizontal(int dec) {
		if (dec == LEFTWARD || dec == RIGHTWARD) {
			return true;
		}
		return false;
	}

	public static boolean isVertical(int dec) {
		if (dec == UPWARD || dec == DOWNWARD) {
			return true;
		}
		return false;
	}
}
