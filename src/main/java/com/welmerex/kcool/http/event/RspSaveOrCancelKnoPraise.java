/*
 * Parses the reply to saving or cancelling a Kno praise; parserResponse fills the flag that
 * isSuccess later returns.
 */
package com.welmerex.kcool.http.event;

import com.welmerex.kcool.util.xml.XmlNode;

public class RspSaveOrCancelKnoPraise extends RspKCoolEvent {

	private boolean mIsSuccess;
	
	public RspSaveOrCancelKnoPraise() {
		super(ReqKCoolEvent.REQ_saveOrCancelKnoPraise);
	}

	@Override
	public boolean parserResponse(String xml) {
		XmlNode xmlnode = new XmlNode();
		isValid = xmlnode.loadXml(xml);
		if (isValid) {
			// Compared ignoring case, so "Success" passes; a null text or any other code reads as
			// false.
			mIsSuccess = "success".equalsIgnoreCase(xmlnode.selectSingleNodeText("RETURECODE"));
		}
		return isValid;
	}
	
	public boolean isSuccess() {
		return mIsSuccess;
	}
}
