/*
 * Reads the reply after logging a mobile download and turns its RETURECODE text into the yes/no
 * result that isSuccess reports.
 */
package com.welmerex.kcool.http.event;

import com.welmerex.kcool.util.xml.XmlNode;

/**
 * 下载应用次数
 */
public class RspSaveMobileDownloadLogEvent extends RspKCoolEvent {
	private boolean mISuccess;

	public RspSaveMobileDownloadLogEvent() {
		super(ReqKCoolEvent.REQ_saveMobileDownloadLog_EVENT);
	}

	@Override
	public boolean parserResponse(String xml) {
		XmlNode xmlnode = new XmlNode();
		// When loadXml fails, mISuccess keeps its earlier value (false on a new instance) and the
		// method returns false.
		isValid = xmlnode.loadXml(xml);
		if (isValid) {
			mISuccess = "success".equalsIgnoreCase(xmlnode.selectSingleNodeText("RETURECODE"));
		}
		return isValid;
	}

	public boolean isSuccess() {
		return mISuccess;
	}

}
