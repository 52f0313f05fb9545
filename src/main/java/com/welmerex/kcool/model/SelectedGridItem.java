/*
 * Holds one selectable grid entry: the name and id are fixed at construction, and only the
 * selected flag can change afterwards, through setSelected.
 */
package com.welmerex.kcool.model;

/**
 * 可选中的表格项
 */
public class SelectedGridItem {
	private String name;
	private String id;
	private boolean selected;

	public SelectedGridItem(String name, String id, boolean selected) {
		this.name = name;
		this.id = id;
		this.selected = selected;
	}

	public String getName() {
		return name;
	}

	public String getId() {
		return id;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
