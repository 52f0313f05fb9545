/*
 * Horizontal menu. After inflation it gives each child a click listener that knows its index.
 * Child 0 opens or closes the menu by showing or hiding the other children, and a click on any
 * other child closes the menu and reports the child with an index counted from 0. The menu starts
 * closed.
 */
package com.welmerex.kcool.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * 排成一行的展开菜单：第一个子 View 是菜单按钮，点击展开或收起其余的菜单项；
 * 点击菜单项时收起菜单并回调 onClick(菜单项, 菜单项序号)
 */
public class LineMenu extends LinearLayout {

	private OnMenuItemClickListener mOnMenuItemClickListener;
	private boolean mOpen = false;

	public LineMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		for (int i = 0; i < getChildCount(); i++) {
			// Shifted by one, so child 0 gets -1 and acts as the toggle, and child 1 reports 0.
			// Only children present at inflation get listeners.
			final int pos = i - 1;
			getChildAt(i).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (pos < 0) {
						setOpen(!mOpen);
						return;
					}
					// Closes before the callback, so the listener sees the menu already collapsed.
					close();
					if (mOnMenuItemClickListener != null) {
						mOnMenuItemClickListener.onClick(view, pos);
					}
				}
			});
		}
		setOpen(false);
	}

	private void setOpen(boolean open) {
		mOpen = open;
		// Starts at 1, so the toggle child is never hidden.
		for (int i = 1; i < getChildCount(); i++) {
			getChildAt(i).setVisibility(open ? View.VISIBLE : View.GONE);
		}
	}

	public void close() {
		setOpen(false);
	}

	public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
		mOnMenuItemClickListener = listener;
	}

	public interface OnMenuItemClickListener {
		public void onClick(View view, int pos);
	}
}
