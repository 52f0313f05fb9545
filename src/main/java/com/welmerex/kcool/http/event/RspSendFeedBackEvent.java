/*
 * Parses the reply to sending feedback into a success flag read through isSuccess.
 */
package com.welmerex.kcool.http.event;

import com.welmerex.kcool.util.xml.XmlNode;

public class RspSendFeedBackEvent extends RspKCoolEvent {

	private boolean mISuccess;

	public RspSendFeedBackEvent() {
		super(ReqKCoolEvent.REQ_SEND_FEEDBACK_EVENT);
	}

	@Override
	public boolean parserResponse(String xml) {
		XmlNode xmlnode = new XmlNode();
		isValid = xmlnode.loadXml(xml);
		if (isValid) {
			// "success" in any case gives true, and a null or other code gives false; the flag is
			// unchanged on a load failure.
			mISuccess = "success".equalsIgnoreCase(xmlnode
					.selectSingleNodeText("RETURECODE"));
		}
		return isValid;
	}

	public boolean isSuccess() {
		return mISuccess;
	}

}
