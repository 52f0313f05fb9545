/*
 * Reads RECSIZE, CHANCESIZE and COMMANDID from the reply to a REQ_SAVEUSERCOMMAND request.
 */
package com.welmerex.ebookdrift.event;

import com.welmerex.kcool.http.event.ReqKCoolEvent;
import com.welmerex.kcool.http.event.RspKCoolEvent;
import com.welmerex.kcool.util.xml.XmlNode;

public class RspSaveUserCommand extends RspKCoolEvent {
	// 收到的书数量
	private String RECSIZE;
	private String CHANCESIZE;
	private String COMMANDID;

	public RspSaveUserCommand() {
		super(ReqKCoolEvent.REQ_SAVEUSERCOMMAND);
	}

	@Override
	public boolean parserResponse(String responseContent) {

		XmlNode xmlnode = new XmlNode();
		isValid = xmlnode.loadXml(responseContent);

		// No RETURECODE is checked: all three values are read whenever the XML loads, and isValid
		// reports only that load. The values stay as the strings that were sent and are not
		// converted to numbers.
		if (isValid) {
			RECSIZE = xmlnode.selectSingleNodeText("RECSIZE");
			CHANCESIZE = xmlnode.selectSingleNodeText("CHANCESIZE");
			COMMANDID = xmlnode.selectSingleNodeText("COMMANDID");
		}
		return isValid;
	}

	public String getRECSIZE() {
		return RECSIZE;
	}

	public String getCHANCESIZE() {
		return CHANCESIZE;
	}

	public String getCOMMANDID() {
		return COMMANDID;
	}

}
