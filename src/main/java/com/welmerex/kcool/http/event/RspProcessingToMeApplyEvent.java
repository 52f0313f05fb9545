/*
 * Reads the raw RETURECODE and RETUREDESC strings from a response, leaving callers to interpret
 * them.
 */
package com.welmerex.kcool.http.event;

import com.welmerex.kcool.util.xml.XmlNode;

public class RspProcessingToMeApplyEvent extends RspKCoolEvent {

	private String returnCode; // 返回代码
	private String returnDesc; // 描述

	public RspProcessingToMeApplyEvent() {
		super(ReqKCoolEvent.REQ_processingToMeApply_EVENT);
	}

	@Override
	public boolean parserResponse(String xml) {
		XmlNode xmlNode = new XmlNode();
		isValid = xmlNode.loadXml(xml);
		if (isValid) {
			// Kept as text rather than turned into a flag; both values stay null if the XML fails
			// to load.
			returnCode = xmlNode.selectSingleNodeText("RETURECODE");
			returnDesc = xmlNode.selectSingleNodeText("RETUREDESC");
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
