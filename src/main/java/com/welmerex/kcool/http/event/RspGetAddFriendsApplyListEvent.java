/*
 * Parses a reply that holds a return code, a description and a USERS element. It builds one
 * MemberInfo for each child of USERS, with the user's id, name, face, organization and status as
 * text. memberInfos is created only when USERS has at least one child. For a missing or empty
 * USERS, getMemberInfos returns null, or the list from an earlier parse.
 */
package com.welmerex.kcool.http.event;

import com.welmerex.kcool.model.MemberInfo;
import com.welmerex.kcool.util.xml.XmlNode;
import com.welmerex.kcool.util.xml.XmlNodeList;

import java.util.ArrayList;

public class RspGetAddFriendsApplyListEvent extends RspKCoolEvent
{
    public RspGetAddFriendsApplyListEvent()
    {
        super(ReqKCoolEvent.REQ_getAddFriendsApplyList_EVENT);
    }

    private String returnDesc;
    private String returnCode;
    private ArrayList<MemberInfo> memberInfos;
    public String getReturnCode()
    {
        return this.returnCode;
    }
    public String getReturnDesc()
    {
        return this.returnDesc;
    }
    public ArrayList<MemberInfo> getMemberInfos()
    {
        return this.memberInfos;
    }

    

    public boolean parserResponse(String responseStr)
    {
        XmlNode xmlNode = new XmlNode();
        isValid = xmlNode.loadXml(responseStr);
        if (isValid)
        {
            // The return code and description are read whether or not USERS is present. No success
            // flag is derived from them; callers compare getReturnCode themselves.
            this.returnCode = xmlNode.selectSingleNodeText("RETURECODE");
            this.returnDesc = xmlNode.selectSingleNodeText("RETUREDESC");
            
            XmlNode node = xmlNode.selectSingleNode("USERS");
            if (node != null)
            {
                XmlNodeList nodeList = node.selectChildNodes();
                if (nodeList != null&&nodeList.count()>0)
                {
                    int count  =  nodeList.count();
                    // The list is sized to the child count and replaces any earlier list, so
                    // unlike the other parsers a second non-empty parse does not append.
                    memberInfos = new ArrayList<MemberInfo>(count);
                    for(int i=0;i<count;i++)
                    {
                        XmlNode child = nodeList.get(i);
                        MemberInfo memberInfo = new MemberInfo();
                        memberInfo.mUserID = child.selectSingleNodeText("USERID");
                        memberInfo.mUserName = child.selectSingleNodeText("USERNAME");
                        memberInfo.mUserFace = child.selectSingleNodeText("USERFACE");
                        memberInfo.mOrgName = child.selectSingleNodeText("ORGNAME");
                        // The STATUS text is stored unchanged in mState.
                        memberInfo.mState = child.selectSingleNodeText("STATUS");
                        memberInfos.add(memberInfo);
                    }
                }
            }
        }
        return isValid;
    }
}
