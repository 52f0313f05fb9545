/*
 * Parses the reply to saving the user's phone contacts into a success flag read through isSuccess.
 */
package com.welmerex.kcool.http.event;

import com.welmerex.kcool.util.xml.XmlNode;

// 保存用户手机联系人

public class RspSaveUserContantInfoEvent extends RspKCoolEvent {

	private boolean mISuccess;

	public RspSaveUserContantInfoEvent() {
		super(ReqKCoolEvent.REQ_saveUserContantInfo_EVENT);
	}

	@Override
	public boolean parserResponse(String xml) {
		XmlNode xmlnode = new XmlNode();
		isValid = xmlnode.loadXml(xml);
		if (isValid) {
			// Set only after a good load; "success" in any letter case gives true, while a null or
			// other code gives false.
			mISuccess = "success".equalsIgnoreCase(xmlnode
					.selectSingleNodeText("RETURECODE"));
		}
		return isValid;
	}

	public boolean isSuccess() {
		return mISuccess;
	}

}
