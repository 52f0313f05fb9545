/*
 * Parses the response to posting a discussion into a success flag and the DISID that was returned,
 * once the XML loads.
 */
package com.welmerex.kcool.http.event;

import com.welmerex.kcool.util.xml.XmlNode;

public class RspPostDisEvent extends RspKCoolEvent {

	private boolean mIsSuccess;
	private String mDisID;

	public RspPostDisEvent() {
		super(ReqKCoolEvent.REQ_POSTDIS_EVENT);
	}

	@Override
	public boolean parserResponse(String xml) {
		XmlNode xmlnode = new XmlNode();
		isValid = xmlnode.loadXml(xml);
		if (isValid) {
			// The literal comes first, so a missing RETURECODE yields false rather than an
			// exception.
			mIsSuccess = "success".equalsIgnoreCase(xmlnode.selectSingleNodeText("RETURECODE"));
			mDisID = xmlnode.selectSingleNodeText("DISID");
		}
		return isValid;
	}

	public String getDisId() {
		return mDisID;
	}

	public boolean isSuccess() {
		return mIsSuccess;
	}

}
