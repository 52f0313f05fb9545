/*
 * Parses a response whose USERS element lists members, turning each child into a MemberInfo with a
 * user id and name. When the XML fails to load, or USERS is missing or empty, the list keeps its
 * previous contents and only isValid reflects the load result.
 */
package com.welmerex.kcool.http.event;

import com.welmerex.kcool.model.MemberInfo;
import com.welmerex.kcool.util.xml.XmlNode;
import com.welmerex.kcool.util.xml.XmlNodeList;

import java.util.ArrayList;

public class RspGetZoneMemberListEvent extends RspKCoolEvent {

	/**
	 * Appended to by parserResponse and never cleared, so repeated parses on one instance
	 * accumulate members.
	 */
	private ArrayList<MemberInfo> zoneMemberList = new ArrayList<MemberInfo>();
	
	public RspGetZoneMemberListEvent() {
		super(ReqKCoolEvent.REQ_GETZONEMEMBERLIST_EVENT);
	}
	
	@Override
	public boolean parserResponse(String xml){
		XmlNode xmlNode = new XmlNode();
		isValid = xmlNode.loadXml(xml);
		if(isValid){
			XmlNode usersNode = xmlNode.selectSingleNode("USERS");
			// The null check lets a response without USERS return valid with no members added.
			XmlNodeList nodeList = usersNode != null ? usersNode.selectChildNodes() : null;
			if(nodeList != null && nodeList.count() > 0){
				for(int i=0; i<nodeList.count(); i++){
					XmlNode node_child = nodeList.get(i);
					MemberInfo memberInfo = new MemberInfo();
					memberInfo.mUserID = node_child.selectSingleNodeText("USERID");
					memberInfo.mUserName = node_child.selectSingleNodeText("USERNAME");
					// Each child of USERS yields one entry, in document order.
					zoneMemberList.add(memberInfo);
				}
			}
		}
		return isValid;
	}

	public ArrayList<MemberInfo> getZoneMemberList() {
		return zoneMemberList;
	}

	public void setZoneMemberList(ArrayList<MemberInfo> zoneMemberList) {
		this.zoneMemberList = zoneMemberList;
	}

	
}
