/*
 * Stores annotation drawing settings: a line width and the highlight, delete-line and underline
 * colors as int values. The getters and setters are plain, and the setters do no range checks.
 */
package com.galvovex.apabikit.domain.settings;

public class Annotations extends SettingsBaseInfo {
	private int mLineWidth = 1;
	private int mHighLightColor = -4239;
	/**
	 * Delete-line and underline colors start from the same value and are kept separately
	 * afterwards.
	 */
	private int mDeleteLineColor = -65536;
	private int mUnderLineColor = -65536;

	public int getDeleteLineColor() {
		return this.mDeleteLineColor;
	}

	public int getHighLightColor() {
		return this.mHighLightColor;
	}

	public int getLineWidth() {
		return this.mLineWidth;
	}

	public int getUnderLineColor() {
		return this.mUnderLineColor;
	}

	public void setDeleteLineColor(int deleteLineColor) {
		this.mDeleteLineColor = deleteLineColor;
	}

	public void setHighLightColor(int highLightColor) {
		this.mHighLightColor = highLightColor;
	}

	public void setLineWidth(int lineWidth) {
		this.mLineWidth = lineWidth;
	}

	public void setUnderLineColor(int underLineColor) {
		this.mUnderLineColor = underLineColor;
	}
}
