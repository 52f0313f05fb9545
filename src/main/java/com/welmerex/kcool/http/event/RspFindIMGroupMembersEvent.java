/*
 * Parses a group-member reply: the LIMIT text and one MemberInfo per USERLIST child, holding user
 * id, name, face and original face. Members are appended to a list that starts empty and is never
 * replaced by parsing, so results from repeated parses accumulate.
 */
package com.welmerex.kcool.http.event;

import com.welmerex.kcool.model.MemberInfo;
import com.welmerex.kcool.util.xml.XmlNode;
import com.welmerex.kcool.util.xml.XmlNodeList;

import java.util.ArrayList;

public class RspFindIMGroupMembersEvent extends RspKCoolEvent {

    private ArrayList<MemberInfo> zoneMemberList = new ArrayList<MemberInfo>();
    /**
     * Overwritten by every successful parse, so a value set through setLimit before parserResponse
     * is lost.
     */
    private String limit;

    public RspFindIMGroupMembersEvent() {
        super(ReqKCoolEvent.REQ_findIMGroupMembers_EVENT);
    }

    
    
    public String getLimit() {
        return limit;
    }



    public void setLimit(String limit) {
        this.limit = limit;
    }



    @Override
    public boolean parserResponse(String xml) {
	    	XmlNode node = new XmlNode();
	    	isValid = node.loadXml(xml);
	    	if (isValid)
	    	{
	    		// A loaded response without USERLIST leaves the member list empty.
	    		XmlNode usersNode = node.selectSingleNode("USERLIST");
	    		XmlNodeList nodeList = usersNode != null ? usersNode.selectChildNodes() : null;
	    		// Read whenever the XML loads, even when USERLIST is missing.
	    		limit=node.selectSingleNodeText("LIMIT");
		    	if (nodeList != null && nodeList.count() > 0)
		    	{

		    		// count() is re-read on every pass; entries are appended in document order.
		    		for (int i = 0; i < nodeList.count(); i++)
		    		{
		    			XmlNode node_child = nodeList.get(i);
		    			MemberInfo zMInfo = new MemberInfo();
		    			zMInfo.mUserID = node_child.selectSingleNodeText("USERID");
		    			zMInfo.mUserName = node_child.selectSingleNodeText("USERNAME");
		    			zMInfo.mUserFace = node_child.selectSingleNodeText("USERFACE");
		    			zMInfo.mOriginaluserFace = node_child.selectSingleNodeText("ORIGINALUSERFACE");
		    			zoneMemberList.add(zMInfo);
		    		}
		    	}
	    	}
        
        return isValid;
    }


    public ArrayList<MemberInfo> getZoneMemberList() {
        return zoneMemberList;
    }

    /**
     * A later parserResponse appends to the list set here rather than to the original one.
     */
    public void setZoneMemberList(ArrayList<MemberInfo> zoneMemberList) {
        this.zoneMemberList = zoneMemberList;
    }


}
