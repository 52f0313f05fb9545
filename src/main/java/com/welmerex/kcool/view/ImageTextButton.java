/*
 * Text view meant to sit on an icon background, with the text gravity at the bottom centre. Its
 * no-argument setLayoutParams overload replaces any existing params with wrap-content on both
 * axes.
 */
package com.welmerex.kcool.view;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * 图标（背景）加文字的按钮，文字在图标底部
 */
public class ImageTextButton extends TextView {

	public ImageTextButton(Context context) {
		super(context);
		setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
	}

	/**
	 * 按图标和文字的大小布局
	 */
	public void setLayoutParams() {
		setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
	}
}
