/*
 * Parses the server's reply to saving a KnoUserReadingLength record into a success flag that
 * ismISuccess returns; the flag is written only when the XML loads.
 */
package com.welmerex.kcool.http.event;

import com.welmerex.kcool.util.xml.XmlNode;

public class RspSaveKnoUserReadingLength  extends RspKCoolEvent{
	
	private boolean mISuccess;
	
	public RspSaveKnoUserReadingLength() {
		super(ReqKCoolEvent.REQ_saveKnoUserReadingLength);
	}

	@Override
	public boolean parserResponse(String xml) {
		XmlNode xmlNode = new XmlNode();
		isValid = xmlNode.loadXml(xml);
		if (isValid) {
			// The match ignores case, so "SUCCESS" also counts; a null or any other RETURECODE
			// text gives false.
			mISuccess = "success".equalsIgnoreCase(xmlNode.selectSingleNodeText("RETURECODE"));
		}
		return isValid;
	}
	
	public boolean ismISuccess() {
		return mISuccess;
	}
}
