/*
 * A HorizontalScrollView subclass that adds nothing beyond the two-argument constructor used when
 * inflating from layout XML.
 */
package com.welmerex.kcool.extend.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/**
 * 横向滚动容器
 */
public class ExtHorizontalScrollView extends HorizontalScrollView {

	public ExtHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
