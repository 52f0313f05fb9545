/*
 * Serializable holder pairing a zone's id, name and type with its knowledge list. mKnoInfoList
 * starts as an empty list, so getmKnoInfoList returns null only if the public field has been
 * reassigned.
 */
package com.welmerex.kcool.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 协作区及其下的知识列表
 */
public class ZoneKnoInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	public String mZoneId;
	public String mZoneName;
	public String mZoneType;
	public ArrayList<KnoInfo> mKnoInfoList = new ArrayList<KnoInfo>();

	public String getmZoneId() {
		return mZoneId;
	}

	public String getmZoneName() {
		return mZoneName;
	}

	public ArrayList<KnoInfo> getmKnoInfoList() {
		return mKnoInfoList;
	}
}
