/*
 * Parses a friends-list reply. The top level gives the return code, the description and the apply
 * count. Each child of USERS becomes a MemberInfo with its USERID, PYNAME, ORGNAME, USERNAME and
 * USERFACE values. The getters return whatever the last successful parserResponse call set.
 */
package com.welmerex.kcool.http.event;

import com.welmerex.kcool.model.MemberInfo;
import com.welmerex.kcool.util.xml.XmlNode;
import com.welmerex.kcool.util.xml.XmlNodeList;

import java.util.ArrayList;
import java.util.List;

/**
 * 	Description：获取我的朋友列表
 */
public class RspGetMyFriendsListEvent extends RspKCoolEvent{
	
	private String returnCode;
	private String returnDesc;
	/**
	 * Kept as the raw text of APPLYCOUNT; callers that need a number must convert it themselves.
	 */
	private String applyCount;
	private List<MemberInfo> userList;
	
	public String getApplyCount() {
		return applyCount;
	}

	public RspGetMyFriendsListEvent() {
		super(ReqKCoolEvent.REQ_getMyFriendsList_EVENT);
	}

	@Override
	public boolean parserResponse(String xml) {
		XmlNode xmlNode = new XmlNode();
		isValid = xmlNode.loadXml(xml);
		if(isValid){
			returnCode = xmlNode.selectSingleNodeText("RETURECODE");
			returnDesc = xmlNode.selectSingleNodeText("RETUREDESC");
			applyCount = xmlNode.selectSingleNodeText("APPLYCOUNT");
			XmlNode usersNode = xmlNode.selectSingleNode("USERS");
			if(usersNode!=null){
				XmlNodeList users = usersNode.selectChildNodes();
				if(users!=null && users.count()>0){
					// Every child of USERS becomes a member, whatever its tag name. userList is
					// only assigned when USERS exists and has children.
					userList = new ArrayList<MemberInfo>();
					for (int i = 0; i < users.count(); i++) {
						XmlNode child = users.get(i);
						MemberInfo memberInfo = new MemberInfo();
						memberInfo.mUserID = child.selectSingleNodeText("USERID");
						memberInfo.mPyName = child.selectSingleNodeText("PYNAME");
						memberInfo.mOrgName = child.selectSingleNodeText("ORGNAME");
						memberInfo.mUserName = child.selectSingleNodeText("USERNAME");
						memberInfo.mUserFace = child.selectSingleNodeText("USERFACE");
						userList.add(memberInfo);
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

	public List<MemberInfo> getUserList() {
		return userList;
	}

}
