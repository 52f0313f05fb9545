/*
 * Reads whether an invite succeeded, from RETURECODE, and the PMID returned with it, after
 * checking that the XML loads.
 */
package com.welmerex.kcool.http.event;

import com.welmerex.kcool.util.xml.XmlNode;

public class RspInviteMemberEvent extends RspKCoolEvent {

	private String mPmID;
	private boolean mIsInvteOK = false;
	
	public RspInviteMemberEvent(){
		super(ReqKCoolEvent.REQ_INVITE_MEMBER_EVENT);
	}
	
	@Override
	public boolean parserResponse(String xml) {
		XmlNode node = new XmlNode();
		isValid = node.loadXml(xml);
		if(isValid){
			// The literal comes first, so a missing RETURECODE gives false; the match ignores
			// case, so "SUCCESS" also counts.
			mIsInvteOK = "success".equalsIgnoreCase(node.selectSingleNodeText("RETURECODE"));
			mPmID = node.selectSingleNodeText("PMID");
		}
		return isValid;
	}

	public boolean isInvteOK(){
		return mIsInvteOK;
	}
	
	public String getPmID(){
		return mPmID;
	}
	
}
