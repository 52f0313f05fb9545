/*
 * Parses a zone-list reply into KnoPortal objects and, for sub-zone requests, into tree Node
 * entries under a given parent. The caller sets the parent id and the sub-zone flag before
 * parserResponse, because the loop uses them to decide each zone's parent link and whether to
 * build a Node. Zone ids are read as integers for both the portal and node ids, and the raw reply
 * is kept in msgXml.
 */
package com.welmerex.kcool.http.event;

import com.welmerex.kcool.model.KnoPortal;
import com.welmerex.kcool.tree.Node;
import com.welmerex.kcool.util.Logger;
import com.welmerex.kcool.util.xml.XmlNode;
import com.welmerex.kcool.util.xml.XmlNodeList;

import java.util.ArrayList;
import java.util.List;

/**
 * <功能描述> 专区列表响应结果
 * 
 */

public class RspGetZoneListByParentIdEvent extends RspKCoolEvent {
	private String returnCode;
	private String returnDesc;
	/**
	 * Created with the object and appended to on each parse, so it is never null and grows across
	 * repeated calls.
	 */
	private List<KnoPortal> knoPortalList = new ArrayList<KnoPortal>();
	private String msgXml;
	private String mParentId;
	private boolean isReqSUBZONE;
	/**
	 * Filled only when isReqSUBZONE is true; otherwise it stays empty.
	 */
	private List<Node> listNodes=new ArrayList<Node>();
	public RspGetZoneListByParentIdEvent() {
		super(ReqKCoolEvent.REQ_getZoneListByParentId_EVENT);
	}

	@Override
	public boolean parserResponse(String obj) {
		msgXml = obj;
		XmlNode xmlNode = new XmlNode();
		isValid = xmlNode.loadXml(obj);
		if (isValid) {
			returnCode = xmlNode.selectSingleNodeText("RETURECODE");
			returnDesc = xmlNode.selectSingleNodeText("RETUREDESC");
			// zone
			XmlNode zonesNode = xmlNode.selectSingleNode("ZONELIST");

			if (zonesNode != null) {
				XmlNodeList zonesXml = zonesNode.selectChildNodes();
				if (zonesXml != null) {
					if (zonesXml.count() > 0) {
						for (int i = 0; i < zonesXml.count(); i++) {
							XmlNode node_child = zonesXml.get(i);
							String zoneID = node_child.selectSingleNodeText("ZONEID");
							XmlNode cdata=node_child.selectSingleNode("ZONENAME");
							// Defaults to an empty string when ZONENAME is missing, has no CDATA,
							// or its trimmed text is the word null.
							String zoneName="";
							if(cdata!=null && cdata.getCDATA()!=null && !cdata.getCDATA().trim().equals("null")){
								zoneName= cdata.getCDATA();
							}
							String mobileName = node_child.selectSingleNodeText("MOBILENAME");
							String color = node_child.selectSingleNodeText("COLOR");
							String SUBZONE = node_child.selectSingleNodeText("SUBZONE");
							KnoPortal knoPortal = new KnoPortal(zoneID, zoneName,mobileName, color);
							// Only an exact Y marks the zone as having sub-zones; any other text
							// sets false.
							if(SUBZONE.equals("Y")){
								knoPortal.setSUBZONE(true);
							}else{
								knoPortal.setSUBZONE(false);
							}
							// ZONEID must parse as an integer, otherwise NumberFormatException
							// ends the parse.
							knoPortal.setId(Integer.parseInt(zoneID));
							knoPortal.setLabel(mobileName);
							// In sub-zone mode mParentId must hold an integer string. For example,
							// parent 5 and zone 12 give a Node with id 12, parent 5 and the mobile
							// name as its label. Otherwise the portal is top level with pId 0 and
							// no Node is built.
							if(isReqSUBZONE){
								knoPortal.setpId(Integer.parseInt(mParentId));
								knoPortal.setSubZoneKm(true);
								Node n=new Node(Integer.parseInt(zoneID), Integer.parseInt(mParentId), mobileName);
								n.setObj(knoPortal);
								listNodes.add(n);
							}else{
								knoPortal.setSubZoneKm(false);
								knoPortal.setpId(0);
							}
							knoPortalList.add(knoPortal);
						}
					}
				}
			}
		} else {
			// Logs the unparsable reply text at debug level; lists and fields from any earlier
			// call are left as they were.
			Logger.debugMessage("RspGetKnoPortalListEvent.parserResponse(): load XML error == " + obj);
		}
		return isValid;
	}

	public String getReturnCode() {
		return returnCode;
	}

	public String getReturnDesc() {
		return returnDesc;
	}

	public List<KnoPortal> getKnoPortalList() {
		return knoPortalList;
	}

	public String getMsgXml() {
		return msgXml;
	}

	public void setMsgXml(String msgXml) {
		this.msgXml = msgXml;
	}

	public String getParentId() {
		return mParentId;
	}

	public void setParentId(String mParentId) {
		this.mParentId = mParentId;
	}

	public boolean isReqSUBZONE() {
		return isReqSUBZONE;
	}

	public void setReqSUBZONE(boolean isSUBZONE) {
		this.isReqSUBZONE = isSUBZONE;
	}

	public List<Node> getListNodes() {
		return listNodes;
	}
	
}
