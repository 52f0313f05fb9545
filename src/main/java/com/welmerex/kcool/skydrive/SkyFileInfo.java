/*
 * Display-side tree node for a cloud-drive file or folder, with a name, date, extension, a
 * directory flag and an expanded flag for its action bar. Unlike SkyDriveFile, childs and parent
 * are not transient, so serializing one node also writes its subtree and its parent chain.
 */
package com.welmerex.kcool.skydrive;

import java.io.Serializable;
import java.util.List;

/**
 * 网盘文件（或文件夹）的显示信息
 */
public class SkyFileInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String name;
	private String date;
	private String fileExt;
	private boolean directory;
	//操作栏是否展开
	private boolean expansion;
	private List<SkyFileInfo> childs;
	private SkyFileInfo parent;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getFileExt() {
		return fileExt;
	}

	public void setFileExt(String fileExt) {
		this.fileExt = fileExt;
	}

	public boolean isDirectory() {
		return directory;
	}

	public void setDirectory(boolean directory) {
		this.directory = directory;
	}

	public boolean isExpansion() {
		return expansion;
	}

	public void setExpansion(boolean expansion) {
		this.expansion = expansion;
	}

	public List<SkyFileInfo> getChilds() {
		return childs;
	}

	/**
	 * 同时设置子文件的父文件夹
	 */
	public void setChilds(List<SkyFileInfo> childs) {
		this.childs = childs;
		if (childs != null) {
			for (SkyFileInfo child : childs) {
				// Each child points back to this folder, so walking up from any child works
				// without separate setParent calls.
				child.parent = this;
			}
		}
	}

	public SkyFileInfo getParent() {
		return parent;
	}

	public void setParent(SkyFileInfo parent) {
		this.parent = parent;
	}
}
