/*
 * Reads the reply to a REQ_SAVEMYREC request into a success flag and the server's RETUREDESC text.
 */
package com.welmerex.ebookdrift.event;

import com.welmerex.kcool.http.event.ReqKCoolEvent;
import com.welmerex.kcool.http.event.RspKCoolEvent;
import com.welmerex.kcool.util.xml.XmlNode;

public class RspSaveMyRec extends RspKCoolEvent {
	private boolean isSuccess;
	private String RETUREDESC;

	public RspSaveMyRec() {
		super(ReqKCoolEvent.REQ_SAVEMYREC);
	}

	@Override
	public boolean parserResponse(String responseContent) {

		XmlNode xmlnode = new XmlNode();
		isValid = xmlnode.loadXml(responseContent);
		// isValid reflects only the XML load. RETUREDESC is read before the code check, so the
		// description is kept on failure too, and isSuccess becomes true only when RETURECODE is
		// exactly success.
		if (isValid) {
			String RETURECODE = xmlnode.selectSingleNodeText("RETURECODE");
			RETUREDESC = xmlnode.selectSingleNodeText("RETUREDESC");
			if (RETURECODE.equals("success")) {
				isSuccess = true;
			} else {
				isSuccess = false;
			}
		}
		return isValid;
	}

	public boolean getIsSuccess() {
		return isSuccess;
	}

	public String getRETUREDESC() {
		return RETUREDESC;
	}

}
