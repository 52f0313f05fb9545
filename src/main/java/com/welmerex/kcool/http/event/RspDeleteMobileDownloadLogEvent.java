/*
 * Parses the deleteMobileDownloadLog reply and keeps two outcomes apart. parserResponse returns
 * whether the XML loaded, while isSuccess reports whether RETURECODE equals success ignoring case.
 * isSuccess stays false when loading fails.
 */
package com.welmerex.kcool.http.event;

import com.welmerex.kcool.util.xml.XmlNode;

public class RspDeleteMobileDownloadLogEvent extends RspKCoolEvent{
	public RspDeleteMobileDownloadLogEvent() {
		super(ReqKCoolEvent.REQ_deleteMobileDownloadLog_EVENT);
	}

	private boolean mISuccess;

	@Override
	public boolean parserResponse(String xml) {
		XmlNode xmlnode = new XmlNode();
		isValid = xmlnode.loadXml(xml);
		if (isValid) {
			mISuccess = "success".equalsIgnoreCase(xmlnode.selectSingleNodeText("RETURECODE"));
		}
		return isValid;
		
	}

	public boolean isSuccess() {
		return this.mISuccess;
	}

}
