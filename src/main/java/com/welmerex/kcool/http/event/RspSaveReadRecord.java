/*
 * Keeps the reply to saving a read record as raw text and only checks that it loads as XML.
 */
package com.welmerex.kcool.http.event;

import com.welmerex.kcool.util.xml.XmlNode;

public class RspSaveReadRecord extends RspKCoolEvent {

	public RspSaveReadRecord() {
		super(ReqKCoolEvent.REQ_saveReadRecord);
	}

	private String mXml;
	
	public String getmXml() {
		return mXml;
	}

	@Override
	public boolean parserResponse(String xml) {
		// Stored before loading, so getmXml returns the text even when parsing fails.
		this.mXml = xml;
		XmlNode xmlNode = new XmlNode();
		isValid = xmlNode.loadXml(xml);
		return isValid;
	}

}
