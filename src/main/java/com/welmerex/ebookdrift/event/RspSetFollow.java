/*
 * Reports whether a REQ_SETFOLLOW request succeeded and hands back the follow state and book id
 * given at construction.
 */
package com.welmerex.ebookdrift.event;

import com.welmerex.kcool.http.event.ReqKCoolEvent;
import com.welmerex.kcool.http.event.RspKCoolEvent;
import com.welmerex.kcool.util.xml.XmlNode;

public class RspSetFollow extends RspKCoolEvent {

	private boolean isSuccess=false;
	private String followState;
	private String bookId;

	/**
	 * The state and book id come from the caller and are only returned through the getters; the
	 * reply never changes them.
	 */
	public RspSetFollow(String followState,String bookid) {
		super(ReqKCoolEvent.REQ_SETFOLLOW);
		this.followState=followState;
		this.bookId=bookid;
	}
	
	@Override
	public boolean parserResponse(String responseContent) {
		
		XmlNode xmlnode = new XmlNode();
		isValid = xmlnode.loadXml(responseContent);		
		// isValid reflects only the XML load. isSuccess starts false and becomes true only for a
		// success code.
		if (isValid) {
			String RETURECODE = xmlnode.selectSingleNodeText("RETURECODE");
			if(RETURECODE.equals("success")){
				isSuccess = true;
			}
		}	
		return isValid;
	}


	public boolean isSuccess() {
		return isSuccess;
	}


	public String getFollowState() {
		return followState;
	}
	
	public String getBookId() {
		return bookId;
	}
}
