/*
 * Parses a single user's profile reply by reading each field of a new UserInfo from a top-level
 * element. The return code sets a separate success flag, and the raw text is kept for getMsgXml.
 */
package com.welmerex.kcool.http.event;

import com.welmerex.kcool.model.UserInfo;
import com.welmerex.kcool.util.xml.XmlNode;

public class RspFindUserInfoEvent extends RspKCoolEvent
{
    private boolean mISuccess;
    private UserInfo userInfo;
    private String msgXml;
    public RspFindUserInfoEvent()
    {
        super(ReqKCoolEvent.REQ_findUserInfo_EVENT);
    }

    public boolean parserResponse(String str)
    {
        // Kept before loading, so getMsgXml works even when the XML fails to load.
        msgXml=str;
        XmlNode xmlnode = new XmlNode();
        isValid = xmlnode.loadXml(str);
        if (isValid)
        {
        	// The UserInfo is only created after a good load, so if the first parse fails,
        	// getUserInfo returns null.
        	userInfo = new UserInfo();
        	// Load validity and success are separate. A well-formed error reply gives isValid true
        	// but isSuccess false, because success needs RETURECODE to equal "success", ignoring
        	// case.
        	mISuccess = "success".equalsIgnoreCase(xmlnode.selectSingleNodeText("RETURECODE"));
        	userInfo.username = xmlnode.selectSingleNodeText("USERNAME");
        	userInfo.facepath = xmlnode.selectSingleNodeText("FACEPATH");
        	userInfo.fullFacePath = xmlnode.selectSingleNodeText("FULLFACEPATH");
        	userInfo.position = xmlnode.selectSingleNodeText("POSITION");
        	userInfo.orgname = xmlnode.selectSingleNodeText("ORGNAME");
        	userInfo.email = xmlnode.selectSingleNodeText("EMAIL");
        	userInfo.phone = xmlnode.selectSingleNodeText("PHONE");
        	userInfo.address = xmlnode.selectSingleNodeText("ADDRESS");
        	userInfo.isFriend = xmlnode.selectSingleNodeText("ISFRIEND");
        }
        return isValid;
    }
    
    public boolean isSuccess(){
    	return this.mISuccess;
    }
    public UserInfo getUserInfo(){
    	return this.userInfo;
    }
    public String getMsgXml(){
    	return this.msgXml;
    }

}
