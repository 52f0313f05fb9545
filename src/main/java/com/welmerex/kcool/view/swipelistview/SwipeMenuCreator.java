/*
 * Callback that fills one row's menu; it is called once when that row's view is first built.
 */
package com.welmerex.kcool.view.swipelistview;

/**
 * 按行的类型（SwipeMenu.getViewType）往侧滑菜单里添加菜单项
 */
public interface SwipeMenuCreator {

	public void create(SwipeMenu menu);
}
