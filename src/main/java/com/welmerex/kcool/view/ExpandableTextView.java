/*
 * Text view that starts folded to four lines with an end ellipsis and switches between that and
 * unlimited lines on each click. Calling setOnClickListener later replaces this toggle.
 */
package com.welmerex.kcool.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

/**
 * 默认只显示前几行，点击展开全文，再点击收起
 */
public class ExpandableTextView extends TextView {

	private static final int COLLAPSED_LINES = 4;
	private boolean mExpanded = false;

	public ExpandableTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setMaxLines(COLLAPSED_LINES);
		setEllipsize(TextUtils.TruncateAt.END);
		setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mExpanded = !mExpanded;
				// Integer.MAX_VALUE means no line limit; the ellipsis has no effect once
				// everything fits.
				setMaxLines(mExpanded ? Integer.MAX_VALUE : COLLAPSED_LINES);
			}
		});
	}
}
