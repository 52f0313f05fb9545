/*
 * Adds nothing to FinderView except the two-argument constructor needed to inflate it from XML.
 */
package com.welmerex.ebookdrift;

import android.content.Context;
import android.util.AttributeSet;

import com.welmerex.kcool.view.FinderView;

/**
 * 扫码取景框，同 FinderView
 */
public class ViewfinderView extends FinderView {

	public ViewfinderView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
