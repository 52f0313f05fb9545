/*
 * Describes one menu entry by background, width, title, title size and colour, and builds a
 * centred TextView from them when a row is created.
 */
package com.welmerex.kcool.view.swipelistview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

/**
 * 侧滑菜单中的一项
 */
public class SwipeMenuItem {

	private Context mContext;
	private Drawable mBackground;
	/**
	 * The width is in pixels and is used as the item's layout width; if it is never set it is 0.
	 */
	private int mWidth;
	private String mTitle;
	private int mTitleSize;
	private int mTitleColor;

	public SwipeMenuItem(Context context) {
		mContext = context;
	}

	public void setBackground(Drawable background) {
		mBackground = background;
	}

	public void setWidth(int width) {
		mWidth = width;
	}

	public void setTitle(String title) {
		mTitle = title;
	}

	/**
	 * @param titleSize 文字大小（sp）
	 */
	public void setTitleSize(int titleSize) {
		mTitleSize = titleSize;
	}

	public void setTitleColor(int titleColor) {
		mTitleColor = titleColor;
	}

	int getWidth() {
		return mWidth;
	}

	TextView createView() {
		TextView view = new TextView(mContext);
		view.setGravity(Gravity.CENTER);
		view.setBackgroundDrawable(mBackground);
		view.setText(mTitle);
		// If it is never set the title colour is 0, which is fully transparent.
		view.setTextColor(mTitleColor);
		// A size of 0 or less keeps the TextView's default text size.
		if (mTitleSize > 0) {
			view.setTextSize(TypedValue.COMPLEX_UNIT_SP, mTitleSize);
		}
		return view;
	}
}
