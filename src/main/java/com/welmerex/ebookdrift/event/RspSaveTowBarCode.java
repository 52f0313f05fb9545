/*
 * Reads a URL from a save reply and keeps it only when RETURECODE is success.
 */
package com.welmerex.ebookdrift.event;

import com.welmerex.kcool.http.event.RspKCoolEvent;
import com.welmerex.kcool.util.xml.XmlNode;

public class RspSaveTowBarCode extends RspKCoolEvent {
private String URL;
	public RspSaveTowBarCode() {
		super(1142);
	}
		
	@Override
	public boolean parserResponse(String responseContent) {
		
		XmlNode xmlnode = new XmlNode();
		isValid = xmlnode.loadXml(responseContent);			
		
		if (isValid) {
			String RETURECODE = xmlnode.selectSingleNodeText("RETURECODE");
			if(!RETURECODE.equals("success")){
				isValid = false;
				return isValid;
			}else {
				URL = xmlnode.selectSingleNodeText("URL");
			}
		}	
		return isValid;
	}
	public String getURL() {
		return URL;
	}
	
	

}
