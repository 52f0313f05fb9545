/*
 * Parses the reply to uploading a user face image into a success flag and the USERFACE and
 * ORIGINALUSERFACE texts, all held in public fields.
 */
package com.welmerex.kcool.http.event;

import com.welmerex.kcool.util.xml.XmlNode;

public class RspUploadUserFaceEvent extends RspKCoolEvent {

	public String mUserFace;
	public String mOriginalUserFace; //原图片路径
	public String getmUserFace() {
		return mUserFace;
	}

	public void setmUserFace(String mUserFace) {
		this.mUserFace = mUserFace;
	}

	public boolean mIsSuccess;

	public RspUploadUserFaceEvent() {
		super(ReqKCoolEvent.REQ_uploadUserFace_EVENT);
	}

	@Override
	public boolean parserResponse(String xml) {
		XmlNode xmlnode = new XmlNode();
		isValid = xmlnode.loadXml(xml);
		if (isValid) {
			mIsSuccess = "success".equalsIgnoreCase(xmlnode.selectSingleNodeText("RETURECODE"));
			// Both image texts are read whatever the code, and setmUserFace can overwrite
			// mUserFace after parsing.
			mUserFace = xmlnode.selectSingleNodeText("USERFACE");	
			mOriginalUserFace = xmlnode.selectSingleNodeText("ORIGINALUSERFACE");	
		}
		return isValid;
	}
}
