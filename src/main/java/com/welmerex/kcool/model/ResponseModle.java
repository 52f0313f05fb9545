/*
 * One home section with a type, a title and two lists of MainDataListShowBean, one for grid
 * display and one for list display; it has getters only.
 */
package com.welmerex.kcool.model;

import java.util.List;

/**
 * 首页的一个分区：0 表格，1 列表
 */
public class ResponseModle {
	private int type;
	private String title;
	private List<MainDataListShowBean> dataGridShowBeans;
	private List<MainDataListShowBean> dataListShowBeans;

	public int getType() {
		return type;
	}

	public String getTitle() {
		return title;
	}

	public List<MainDataListShowBean> getDataGridShowBeans() {
		return dataGridShowBeans;
	}

	public List<MainDataListShowBean> getDataListShowBeans() {
		return dataListShowBeans;
	}
}
