/*
 * Parses the reply to deleting a task into a success flag read through isSuccess.
 */
package com.welmerex.kcool.http.event;

import com.welmerex.kcool.util.xml.XmlNode;

public class RspTaskDeleteEvent extends RspKCoolEvent {

	private boolean mIsSuccess;

	public RspTaskDeleteEvent() {
		super(ReqKCoolEvent.REQ_TASKDELETE_EVENT);
	}

	@Override
	public boolean parserResponse(String xml) {
		XmlNode xmlnode = new XmlNode();
		isValid = xmlnode.loadXml(xml);
		if (isValid) {
			// Letter case is ignored; a null or other code gives false, and a failed load leaves
			// the flag unchanged.
			mIsSuccess = "success".equalsIgnoreCase(xmlnode
					.selectSingleNodeText("RETURECODE"));
		}
		return isValid;
	}

	public boolean isSuccess() {
		return mIsSuccess;
	}

}
