/*
 * Parses the reply to saving or cancelling an ebook praise into a success flag read through
 * isSuccess.
 */
package com.welmerex.kcool.http.event;

import com.welmerex.kcool.util.xml.XmlNode;

public class RspSaveOrCancelEbookPraise extends RspKCoolEvent {

	private boolean mIsSuccess;
	
	public RspSaveOrCancelEbookPraise() {
		super(ReqKCoolEvent.REQ_saveOrCancelEbookPraise);
	}

	@Override
	public boolean parserResponse(String xml) {
		XmlNode xmlnode = new XmlNode();
		isValid = xmlnode.loadXml(xml);
		if (isValid) {
			// "success" in any letter case sets the flag; a null or other code leaves it false,
			// and this line only runs when the XML loaded.
			mIsSuccess = "success".equalsIgnoreCase(xmlnode.selectSingleNodeText("RETURECODE"));
		}
		return isValid;
	}
	
	public boolean isSuccess() {
		return mIsSuccess;
	}
}
