/*
 * Subclass of MyGridView with no changes, so it measures full content height the same way.
 */
package com.welmerex.kcool.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 同 MyGridView：按全部内容撑开高度
 */
public class NoScrollGridView extends MyGridView {

	public NoScrollGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
