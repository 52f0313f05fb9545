/*
 * Parses the reply to saving an XjHgl record into the public mIsSuccess flag, which has no getter
 * and is read directly.
 */
package com.welmerex.kcool.http.event;

import com.welmerex.kcool.util.xml.XmlNode;

public class RspSaveXjHglEvent extends RspKCoolEvent {

	public boolean mIsSuccess;

	public RspSaveXjHglEvent() {
		super(ReqKCoolEvent.REQ_SAVEXJHGL_EVENT);
	}

	@Override
	public boolean parserResponse(String xml) {
		XmlNode xmlnode = new XmlNode();
		isValid = xmlnode.loadXml(xml);
		if (isValid) {
			// Only set when the XML loads; letter case is ignored.
			mIsSuccess = "success".equalsIgnoreCase(xmlnode
					.selectSingleNodeText("RETURECODE"));
		}

		return isValid;
	}

}
