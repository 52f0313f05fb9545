/*
 * Centred error label that supplies its default prompt only when the layout gave no text. The page
 * attaches the retry click.
 */
package com.welmerex.kcool.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * 网络异常提示，点击重新加载（点击事件由页面设置）
 */
public class NetErrorView extends TextView {

	public NetErrorView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setGravity(Gravity.CENTER);
		if (getText().length() == 0) {
			setText("网络异常，点击重新加载");
		}
	}
}
