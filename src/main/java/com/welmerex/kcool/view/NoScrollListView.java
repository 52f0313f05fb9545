/*
 * Subclass of MyListView with no changes, so it keeps the full-height measuring and both
 * constructors.
 */
package com.welmerex.kcool.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 同 MyListView：按全部内容撑开高度
 */
public class NoScrollListView extends MyListView {

	public NoScrollListView(Context context) {
		super(context);
	}

	public NoScrollListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
