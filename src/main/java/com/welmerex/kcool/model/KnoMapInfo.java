/*
 * Holds one map entry as public Strings: its id, name, file path, thumbnail path, creator id and
 * creation date.
 */
package com.welmerex.kcool.model;

import java.io.Serializable;

public class KnoMapInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	public String mMapID;
	//xxx流程图
	public String mMapName;
	//文件路径  c3aa××q45f84
	public String mMapFilePath;
	//缩略图路径
	public String mMapFileCondensePath;
	//创建人id
	public String mCreatedBy;
	//创建日期
	public String mCreatedDate;
}
