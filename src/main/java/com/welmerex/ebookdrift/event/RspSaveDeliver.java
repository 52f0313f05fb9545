/*
 * Reads the reply to a REQ_SAVEDELIVER request: the book name and photo, plus a success flag kept
 * separate from isValid.
 */
package com.welmerex.ebookdrift.event;

import com.welmerex.kcool.http.event.ReqKCoolEvent;
import com.welmerex.kcool.http.event.RspKCoolEvent;
import com.welmerex.kcool.util.xml.XmlNode;

public class RspSaveDeliver extends RspKCoolEvent {

	/**
	 * Starts true and can only be cleared, so it reads true unless a loaded reply carries a
	 * RETURECODE other than success.
	 */
	private boolean isSuccess = true;
	private String BOOKNAME;
	private String BOOKPHOTO;
	
	public RspSaveDeliver() {
		super(ReqKCoolEvent.REQ_SAVEDELIVER);
	}
		
	@Override
	public boolean parserResponse(String responseContent) {
		
		XmlNode xmlnode = new XmlNode();
		isValid = xmlnode.loadXml(responseContent);		
		// A non-success code leaves isValid true and still reads BOOKNAME and BOOKPHOTO, so
		// callers need to check isSuccess as well as the return value.
		if (isValid) {
			String RETURECODE = xmlnode.selectSingleNodeText("RETURECODE");
			if(!RETURECODE.equals("success")){
				isSuccess = false;
			}
			BOOKNAME = xmlnode.selectSingleNodeText("BOOKNAME");	
			BOOKPHOTO = xmlnode.selectSingleNodeText("BOOKPHOTO");	
		}	
		return isValid;
	}

	public boolean isSuccess() {
		return isSuccess;
	}

	public String getBOOKNAME() {
		return BOOKNAME;
	}

	public String getBOOKPHOTO() {
		return BOOKPHOTO;
	}
	
	
}
