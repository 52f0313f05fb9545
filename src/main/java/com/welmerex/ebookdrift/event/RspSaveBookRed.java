/*
 * Checks the reply to a REQ_SAVEBOOKRED request and carries a DriftMenuItem that the caller
 * attached, which getItem returns alongside the result.
 */
package com.welmerex.ebookdrift.event;

import com.welmerex.ebookdrift.DriftMenuItem;
import com.welmerex.kcool.http.event.ReqKCoolEvent;
import com.welmerex.kcool.http.event.RspKCoolEvent;
import com.welmerex.kcool.util.xml.XmlNode;

public class RspSaveBookRed extends RspKCoolEvent {
	private DriftMenuItem item;
	public RspSaveBookRed() {
		super(ReqKCoolEvent.REQ_SAVEBOOKRED);
	}
	
	@Override
	public boolean parserResponse(String responseContent) {
		
		XmlNode xmlnode = new XmlNode();
		isValid = xmlnode.loadXml(responseContent);	
		// isValid ends true only when the XML loads and RETURECODE is success; no other data is
		// read from the reply.
		if (isValid) {
			String RETURECODE = xmlnode.selectSingleNodeText("RETURECODE");
			if(!RETURECODE.equals("success")){
				isValid = false;
				return isValid;
			}
		}
		return isValid;
	}

	public void setMenuitem(DriftMenuItem item){
		this.item=item;
	}
	public DriftMenuItem getItem() {
		return item;
	}
}
