/*
 * Parses the reply to saving a PmUserLeaveTime record into a success flag read through isSuccess.
 */
package com.welmerex.kcool.http.event;

import com.welmerex.kcool.util.xml.XmlNode;

public class RspSavePmUserLeaveTime  extends RspKCoolEvent{
	
	private boolean mISuccess;
	
	public RspSavePmUserLeaveTime() {
		super(ReqKCoolEvent.REQ_savePmUserLeaveTime);
	}

	@Override
	public boolean parserResponse(String xml) {
		XmlNode xmlnode = new XmlNode();
		isValid = xmlnode.loadXml(xml);
		if (isValid) {
			// Any case of "success" sets true; a null or other code gives false.
			mISuccess = "success".equalsIgnoreCase(xmlnode.selectSingleNodeText("RETURECODE"));
		}
		return isValid;
	}

	public boolean isSuccess() {
		return mISuccess;
	}

}
