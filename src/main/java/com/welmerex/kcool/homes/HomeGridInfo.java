/*
 * Data for one home menu cell: its HOME_GRID_TYPE, the text shown in it, and the resource id that
 * HomeGridMenuAdapter sets on the cell's icon.
 */
package com.welmerex.kcool.homes;

/**
 * 首页菜单表格中的一项
 */
public class HomeGridInfo {

	public enum HOME_GRID_TYPE {
		home_grid_recommend, home_grid_interlocution, home_grid_files, home_grid_message,
		home_grid_comment, home_grid_kno, home_grid_knomaps, home_grid_book_drift,
		home_grid_collaboration
	}

	private HOME_GRID_TYPE type;
	private String name;
	//图标
	private int resId;

	public HOME_GRID_TYPE getType() {
		return type;
	}

	public void setType(HOME_GRID_TYPE type) {
		this.type = type;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getResId() {
		return resId;
	}

	public void setResId(int resId) {
		this.resId = resId;
	}
}
