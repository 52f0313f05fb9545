/*
 * Serves a fixed string array to a wheel: the count, items by index, and the longest item length
 * that the wheel uses for its width.
 */
package com.welmerex.kcool.view.wheel.widget;

/**
 * 字符串数组的滚轮适配器
 */
public class StrericWheelAdapter implements WheelAdapter {

	private String[] mStrContents;

	public StrericWheelAdapter(String[] strContents) {
		mStrContents = strContents;
	}

	@Override
	public int getItemsCount() {
		return mStrContents.length;
	}

	@Override
	public String getItem(int index) {
		// An index outside the array gives null rather than throwing.
		return index >= 0 && index < mStrContents.length ? mStrContents[index] : null;
	}

	@Override
	public int getMaximumLength() {
		int max = 0;
		for (String str : mStrContents) {
			// A null entry counts as length 0, and an empty array gives 0.
			max = Math.max(max, str == null ? 0 : str.length());
		}
		return max;
	}
}
