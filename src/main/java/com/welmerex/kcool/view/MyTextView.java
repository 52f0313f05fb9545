/*
 * Label whose rounded border and text share one colour set by setColor, replacing any background.
 */
package com.welmerex.kcool.view;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 带圆角边框的标签文字，边框和文字用同一种颜色
 */
public class MyTextView extends TextView {

	public MyTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setColor(int color) {
		float density = getResources().getDisplayMetrics().density;
		GradientDrawable border = new GradientDrawable();
		border.setCornerRadius(4 * density);
		// At least 1 px, truncated, e.g. 1 px at density 1.5 and 3 px at density 3. The corners
		// use a 4 dp radius.
		border.setStroke((int) Math.max(1, density), color);
		setBackgroundDrawable(border);
		setTextColor(color);
	}
}
