/*
 * Response for the book-type update request; it is valid only when the reply loads as XML and its
 * RETURECODE node reads exactly "success".
 */
package com.welmerex.ebookdrift.event;

import com.welmerex.kcool.http.event.ReqKCoolEvent;
import com.welmerex.kcool.http.event.RspKCoolEvent;
import com.welmerex.kcool.util.xml.XmlNode;

public class RspUpdatwBookType extends RspKCoolEvent {

	public RspUpdatwBookType() {
		super(ReqKCoolEvent.REQ_UPDATEBOOKTYPE);
	}

	@Override
	public boolean parserResponse(String data) {
		XmlNode niu = new XmlNode();
		isValid = niu.loadXml(data);
		if (isValid) {
			String mRETURECODE = niu.selectSingleNodeText("RETURECODE");
			// Any other code, including a different letter case, marks the response invalid.
			if (!mRETURECODE.equals("success")) {
				isValid = false;
			}
		}

		return isValid;
	}
}
