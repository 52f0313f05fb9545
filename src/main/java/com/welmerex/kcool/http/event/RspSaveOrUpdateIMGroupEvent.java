/*
 * Holds the reply to saving or updating an IM group. parserResponse stores the raw RETURECODE,
 * RETUREDESC and GROUPID texts without judging success, and the getters hand them back, so callers
 * decide success from getReturnCode themselves.
 */
package com.welmerex.kcool.http.event;

import com.welmerex.kcool.util.xml.XmlNode;

// 返回 RETURECODE、RETUREDESC
// 返回 GROUPID 组ID

public class RspSaveOrUpdateIMGroupEvent extends RspKCoolEvent {
	public boolean hasName = false;

	private String returnCode;
	private String returnDesc;
	private String mGroupID;

	/**
	 * Returns the GROUPID node text, which is held in mGroupID.
	 */
	public String getmGroupID() {
		return mGroupID;
	}

	/**
	 * The hasname argument is only stored in the public hasName field.
	 */
	public RspSaveOrUpdateIMGroupEvent(boolean hasname) {
		super(ReqKCoolEvent.REQ_saveOrUpdateIMGroup_EVENT);
		this.hasName = hasname;
	}

	@Override
	public boolean parserResponse(String xml) {
		XmlNode xmlNode = new XmlNode();
		isValid = xmlNode.loadXml(xml);
		// All three values keep their earlier values, null on a new instance, unless the XML
		// loads.
		if (isValid) {
			returnCode = xmlNode.selectSingleNodeText("RETURECODE");
			returnDesc = xmlNode.selectSingleNodeText("RETUREDESC");
			mGroupID = xmlNode.selectSingleNodeText("GROUPID");
		}
		return isValid;
	}

	public String getReturnCode() {
		return returnCode;
	}

	public String getReturnDesc() {
		return returnDesc;
	}

}
