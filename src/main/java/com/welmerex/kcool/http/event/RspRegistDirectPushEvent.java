/*
 * Registers for direct push and reports success when either RETURECODE or the loaded node's own
 * text equals "success", ignoring case.
 */
package com.welmerex.kcool.http.event;

import com.welmerex.kcool.util.xml.XmlNode;

/** 注册直接推送权限 */
public class RspRegistDirectPushEvent extends RspKCoolEvent {

	public boolean mISuccess = false;

	public RspRegistDirectPushEvent() {
		// Uses this class's own RSP_REGISTDIRECTPUSH_EVENT code instead of a ReqKCoolEvent request
		// code.
		super(RSP_REGISTDIRECTPUSH_EVENT);
	}

	@Override
	public boolean parserResponse(String xml) {
		XmlNode xmlnode = new XmlNode();
		isValid = xmlnode.loadXml(xml);
		if (isValid) {
			// Two forms are accepted: a RETURECODE child, or a response whose own text is the
			// word.
			mISuccess = "success".equalsIgnoreCase(xmlnode.selectSingleNodeText("RETURECODE"))
					|| "success".equalsIgnoreCase(xmlnode.getText());
		}
		return isValid;
	}
}
