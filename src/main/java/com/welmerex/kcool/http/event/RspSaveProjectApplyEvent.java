/*
 * Parses the reply to saving or changing a project application. parserResponse keeps the raw
 * RETURECODE and RETUREDESC, derives a success flag from the same code and reads the PMID node;
 * the getters return these values after parsing.
 */
package com.welmerex.kcool.http.event;

import com.welmerex.kcool.util.xml.XmlNode;

// 修改或者保存申报项目申请  RETURECODE success failed
// 错误情况 RETUREDESC
public class RspSaveProjectApplyEvent extends RspKCoolEvent {

	private String returnCode;
	private String returnDesc;

	public String getReturnCode() {
		return returnCode;
	}

	public String getReturnDesc() {
		return returnDesc;
	}
	
	private boolean isSuccess;
	private String mPmId;

	public String getPmId() {
		return mPmId;
	}

	public boolean isSuccess() {
		return isSuccess;
	}

	public RspSaveProjectApplyEvent() {
		super(ReqKCoolEvent.REQ_saveProjectApply_EVENT);
	}

	@Override
	public boolean parserResponse(String xml) {
		XmlNode xmlNode = new XmlNode();
		isValid = xmlNode.loadXml(xml);
		if (isValid) {
			returnCode = xmlNode.selectSingleNodeText("RETURECODE");
			returnDesc = xmlNode.selectSingleNodeText("RETUREDESC");
			
			// Reads RETURECODE a second time; "success" in any case gives true, so a returnCode of
			// "SUCCESS" goes with isSuccess() true.
			isSuccess ="success".equalsIgnoreCase(xmlNode.selectSingleNodeText("RETURECODE"));
			// mPmId is read whether or not the code was success.
			mPmId = xmlNode.selectSingleNodeText("PMID");
		}
		return isValid;
	}

}
