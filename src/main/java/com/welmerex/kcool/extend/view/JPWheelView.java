/*
 * A WheelView that takes its items as a list of strings, wraps them in a StrericWheelAdapter, and
 * exposes the current item's index and text.
 */
package com.welmerex.kcool.extend.view;

import android.content.Context;
import android.util.AttributeSet;

import com.welmerex.kcool.view.wheel.widget.StrericWheelAdapter;
import com.welmerex.kcool.view.wheel.widget.WheelView;

import java.util.ArrayList;

/**
 * 字符串列表的滚轮选择器
 */
public class JPWheelView extends WheelView {

	public JPWheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setData(ArrayList<String> data) {
		// The list is copied into an array, so later edits to the list do not reach the wheel
		// until setData is called again.
		setAdapter(new StrericWheelAdapter(data.toArray(new String[data.size()])));
	}

	/**
	 * 默认选中第 index 项
	 */
	public void setDefault(int index) {
		setCurrentItem(index);
	}

	public int getSelected() {
		return getCurrentItem();
	}

	public String getSelectedText() {
		return getCurrentItemValue();
	}
}
