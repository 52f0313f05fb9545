/*
 * Holds a line width and a line color, starting at 5 and 1, with plain getters and setters that
 * accept any value.
 */
package com.galvovex.apabikit.domain.settings;

public class CEBXFixed extends SettingsBaseInfo {
	private int mFixedLineWidth = 5;

	private int mFixedLineColor = 1;

	public int getLineColor() {
		return this.mFixedLineColor;
	}

	public int getLineWidth() {
		return this.mFixedLineWidth;
	}

	public void setLineColor(int lineColor) {
		this.mFixedLineColor = lineColor;
	}

	public void setLineWidth(int lineWidth) {
		this.mFixedLineWidth = lineWidth;
	}
}
