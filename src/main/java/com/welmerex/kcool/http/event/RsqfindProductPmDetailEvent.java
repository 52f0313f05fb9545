/*
 * Parses a product detail response. It keeps the raw text and, on success, copies the CDATA of
 * PMNAME and PMCONTENT, each left null when its node is absent.
 */
package com.welmerex.kcool.http.event;

import com.welmerex.kcool.util.xml.XmlNode;

public class RsqfindProductPmDetailEvent extends RspKCoolEvent {

	private String PMNAME;
	private String PMCONTENT;
	private String xmlMsg;
	public RsqfindProductPmDetailEvent() {super(ReqKCoolEvent.REQ_FINDPRODUCTPMDETAIL_EVENT);}

	@Override
	public boolean parserResponse(String responseString) {
		this.xmlMsg=responseString;
		XmlNode root=new XmlNode();
		isValid=root.loadXml(responseString);
		if(isValid){
			XmlNode titleNode = root.selectSingleNode("PMNAME");
			if(titleNode != null){
				this.PMNAME = titleNode.getCDATA();
			}

			// The same variable is reused for the second lookup, so each null check refers to the
			// node just selected.
			titleNode = root.selectSingleNode("PMCONTENT");
			if (titleNode != null) {
				this.PMCONTENT = titleNode.getCDATA();
			}
		}
		return isValid;
	}

	public String getPMNAME() {
		return PMNAME;
	}

	public String getPMCONTENT() {
		return PMCONTENT;
	}

	public String getXmlMsg() {
		return xmlMsg;
	}

}
