/*
 * Reads RECSIZE from a save reply and marks the reply invalid when RETURECODE is not success.
 */
package com.welmerex.ebookdrift.event;

import com.welmerex.kcool.http.event.RspKCoolEvent;
import com.welmerex.kcool.util.xml.XmlNode;

public class RspSaveSendBook extends RspKCoolEvent {
	private String RECSIZE;
	public RspSaveSendBook() {
		super(1142);
	}
	
	@Override
	public boolean parserResponse(String responseContent) {
		
		XmlNode xmlnode = new XmlNode();
		isValid = xmlnode.loadXml(responseContent);			
		
		if (isValid) {
			// RECSIZE is read before the code check, so getRECSIZE still returns the server value
			// after the reply has been marked invalid.
			RECSIZE = xmlnode.selectSingleNodeText("RECSIZE");
			String RETURECODE = xmlnode.selectSingleNodeText("RETURECODE");
			if(!RETURECODE.equals("success")){
				isValid = false;
				return isValid;
			}
		}	
		return isValid;
	}
	public String getRECSIZE() {
		return RECSIZE;
	}
	
	

}
