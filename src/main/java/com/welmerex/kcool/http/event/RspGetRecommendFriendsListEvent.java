/*
 * Parses a recommended-friends reply. The return code and description come from the top level.
 * Each child of USERS becomes a MemberInfo with its ID, name, face, organisation and status. The
 * list is built fresh on each successful parse and is only assigned when USERS has children.
 */
package com.welmerex.kcool.http.event;

import com.welmerex.kcool.model.MemberInfo;
import com.welmerex.kcool.util.xml.XmlNode;
import com.welmerex.kcool.util.xml.XmlNodeList;

import java.util.ArrayList;

/**
 * 	Description：获取某人潜在好友列表
 */
public class RspGetRecommendFriendsListEvent extends RspKCoolEvent{
	
	private String returnCode;
	private String returnDesc;
	private ArrayList<MemberInfo> memberInfos;
	
	public RspGetRecommendFriendsListEvent() {
		super(ReqKCoolEvent.REQ_getRecommendFriendsList_EVENT);
	}

	@Override
	public boolean parserResponse(String xml) {
		XmlNode xmlNode = new XmlNode();
		isValid = xmlNode.loadXml(xml);
		if(isValid){
			returnCode = xmlNode.selectSingleNodeText("RETURECODE");
			returnDesc = xmlNode.selectSingleNodeText("RETUREDESC");
			XmlNode node = xmlNode.selectSingleNode("USERS");
			if(node!=null){
				XmlNodeList nodeList = node.selectChildNodes();
				if(nodeList!=null && nodeList.count()>0){
					int nodeCount = nodeList.count();
					// The capacity equals the child count, because every child is added.
					memberInfos = new ArrayList<MemberInfo>(nodeCount);
					for(int i=0;i<nodeCount;i++){
						XmlNode child = nodeList.get(i);
						MemberInfo memberInfo = new MemberInfo();
						memberInfo.mUserID = child.selectSingleNodeText("USERID");
						memberInfo.mUserName = child.selectSingleNodeText("USERNAME");
						memberInfo.mUserFace = child.selectSingleNodeText("USERFACE");
						memberInfo.mOrgName = child.selectSingleNodeText("ORGNAME");
						// The STATUS element goes into mState, the one field here whose element
						// name differs from the field name.
						memberInfo.mState = child.selectSingleNodeText("STATUS");
						memberInfos.add(memberInfo);
					}
				}
			}
		}
		return isValid;
	}

	public String getReturnCode() {
		return returnCode;
	}

	public String getReturnDesc() {
		return returnDesc;
	}

	public ArrayList<MemberInfo> getMemberInfos() {
		return memberInfos;
	}

}
