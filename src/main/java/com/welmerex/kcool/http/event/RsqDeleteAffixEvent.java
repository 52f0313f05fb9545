/*
 * Parses a delete-attachment response. The public mIsSuccess is true only when RETURECODE equals
 * "success" ignoring case, and it stays false if the XML fails to load.
 */
package com.welmerex.kcool.http.event;

import com.welmerex.kcool.util.xml.XmlNode;

public class RsqDeleteAffixEvent extends RspKCoolEvent {

	public boolean mIsSuccess;

	public RsqDeleteAffixEvent() {
		super(ReqKCoolEvent.REQ_DELETEAFFIX_EVENT);
	}

	@Override
	public boolean parserResponse(String xml) {
		XmlNode root = new XmlNode();
		isValid = root.loadXml(xml);
		if(isValid){
			String result=root.selectSingleNodeText("RETURECODE");
			mIsSuccess="success".equalsIgnoreCase(result);
		}
		return isValid;
	}

}
