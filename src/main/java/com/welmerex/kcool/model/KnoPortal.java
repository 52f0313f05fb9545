/*
 * Holds a zone's id and name, an optional mobile display name and color, and selection and
 * sub-zone flags. The annotated id, pId and label fields are filled separately through setters,
 * and none of them has a getter.
 */
package com.welmerex.kcool.model;

import com.welmerex.kcool.tree.TreeNodeId;
import com.welmerex.kcool.tree.TreeNodeLabel;
import com.welmerex.kcool.tree.TreeNodePid;

import java.io.Serializable;

/**
 * 知识库门户（知识库所在的协作区），也作为知识库树的节点数据
 */
public class KnoPortal implements Serializable {

	private static final long serialVersionUID = 1L;

	@TreeNodeId
	private int id;
	@TreeNodePid
	private int pId;
	@TreeNodeLabel
	private String label;

	private String zoneID;
	private String zoneName;
	//手机端显示名称
	private String mobileName;
	private String color;
	/**
	 * checked, SUBZONE and subZoneKm all start false until their setters are called.
	 */
	private boolean checked;
	//是否有子协作区
	private boolean SUBZONE;
	//是否为子协作区的知识库
	private boolean subZoneKm;

	/**
	 * zoneID and zoneName are fixed here and have no setters. The four-argument constructor chains
	 * here and adds mobileName and color, which stay null otherwise.
	 */
	public KnoPortal(String zoneID, String zoneName) {
		this.zoneID = zoneID;
		this.zoneName = zoneName;
	}

	public KnoPortal(String zoneID, String zoneName, String mobileName, String color) {
		this(zoneID, zoneName);
		this.mobileName = mobileName;
		this.color = color;
	}

	public String getZoneID() {
		return zoneID;
	}

	public String getZoneName() {
		return zoneName;
	}

	public String getMobileName() {
		return mobileName;
	}

	public String getColor() {
		return color;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}

	public boolean isSUBZONE() {
		return SUBZONE;
	}

	public void setSUBZONE(boolean SUBZONE) {
		this.SUBZONE = SUBZONE;
	}

	public boolean isSubZoneKm() {
		return subZoneKm;
	}

	public void setSubZoneKm(boolean subZoneKm) {
		this.subZoneKm = subZoneKm;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setpId(int pId) {
		this.pId = pId;
	}

	public void setLabel(String label) {
		this.label = label;
	}
}
