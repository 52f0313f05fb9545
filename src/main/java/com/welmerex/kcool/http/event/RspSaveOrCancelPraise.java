/*
 * Parses the reply to a save-or-cancel praise request; isSuccess only has meaning after
 * parserResponse has run.
 */
package com.welmerex.kcool.http.event;

import com.welmerex.kcool.util.xml.XmlNode;

public class RspSaveOrCancelPraise extends RspKCoolEvent {

	private boolean mIsSuccess;
	
	public RspSaveOrCancelPraise() {
		super(ReqKCoolEvent.REQ_saveOrCancelPraise);
	}

	@Override
	public boolean parserResponse(String xml) {
		XmlNode xmlnode = new XmlNode();
		isValid = xmlnode.loadXml(xml);
		if (isValid) {
			// Any letter case of "success" counts; a null or other code makes the flag false.
			mIsSuccess = "success".equalsIgnoreCase(xmlnode.selectSingleNodeText("RETURECODE"));
		}
		return isValid;
	}
	
	public boolean isSuccess() {
		return mIsSuccess;
	}
}
