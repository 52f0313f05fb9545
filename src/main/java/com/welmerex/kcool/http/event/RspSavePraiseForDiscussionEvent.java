/*
 * Parses the reply to saving a praise on a discussion and exposes the outcome as a boolean through
 * isSuccess.
 */
package com.welmerex.kcool.http.event;

import com.welmerex.kcool.util.xml.XmlNode;

public class RspSavePraiseForDiscussionEvent extends RspKCoolEvent {

	private boolean mIsSuccess;
	
	public RspSavePraiseForDiscussionEvent() {
		super(ReqKCoolEvent.REQ_savePraiseForDiscussion_EVENT);
	}

	@Override
	public boolean parserResponse(String xml) {
		XmlNode xmlnode = new XmlNode();
		isValid = xmlnode.loadXml(xml);
		if (isValid) {
			// Written only when the XML loads, so a failed load leaves the flag false on a new
			// instance.
			mIsSuccess = "success".equalsIgnoreCase(xmlnode.selectSingleNodeText("RETURECODE"));
		}
		return isValid;
	}
	
	public boolean isSuccess() {
		return mIsSuccess;
	}
}
