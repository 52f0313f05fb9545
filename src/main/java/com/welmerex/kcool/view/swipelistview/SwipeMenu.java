/*
 * Holds the menu items for one list row together with the row's adapter view type, so a
 * SwipeMenuCreator can choose items by type.
 */
package com.welmerex.kcool.view.swipelistview;

import java.util.ArrayList;
import java.util.List;

/**
 * 一行的侧滑菜单
 */
public class SwipeMenu {

	private List<SwipeMenuItem> mMenuItems = new ArrayList<SwipeMenuItem>();
	private int mViewType;

	/**
	 * Package-private, so only code in this package creates menus.
	 */
	SwipeMenu(int viewType) {
		mViewType = viewType;
	}

	public void addMenuItem(SwipeMenuItem item) {
		mMenuItems.add(item);
	}

	List<SwipeMenuItem> getMenuItems() {
		return mMenuItems;
	}

	/**
	 * 该行在适配器中的类型（getItemViewType）
	 */
	public int getViewType() {
		return mViewType;
	}
}
