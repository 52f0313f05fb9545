/*
 * Turns a group member reply into a MemberInfo list plus an admin flag. The constructor fixes
 * whether the request is for a meeting. parserResponse then loads the XML, reads the children of
 * USERS and fills the list and the flag that the getters expose.
 */
package com.welmerex.kcool.http.event;

import com.welmerex.kcool.model.MemberInfo;
import com.welmerex.kcool.util.xml.XmlNode;
import com.welmerex.kcool.util.xml.XmlNodeList;

import java.util.ArrayList;

/**
 * 	Description：获取当前群组成员信息
 */
public class RspGetMemberInfoEvent extends RspKCoolEvent{
	/**
	 * Stays null until a reply with at least one USERS child is parsed.
	 */
	private ArrayList<MemberInfo> mMemberInfoList;
	/**
	 * When true, members whose ISMANAGER text equals "true", ignoring case, are left out of the
	 * list.
	 */
	private boolean isMeeting;
	private boolean mIsAdmin;
	
	public RspGetMemberInfoEvent(boolean isMeeting) {
		super(ReqKCoolEvent.REQ_GET_MEMBERINFO_EVENT);
		this.isMeeting = isMeeting;
	}

	@Override
	public boolean parserResponse(String xml) {
		XmlNode xmlNode = new XmlNode();
		isValid = xmlNode.loadXml(xml);
		if(isValid){
			XmlNode usersNode = xmlNode.selectSingleNode("USERS");
			XmlNodeList userslist = usersNode != null ? usersNode.selectChildNodes() : null;
			
			if(userslist!=null && userslist.count()>0){
				// The capacity also counts the flag child, so a USERS node holding only that child
				// gives an empty list rather than null.
				mMemberInfoList = new ArrayList<MemberInfo>(userslist.count());
				// 第一个子节点是管理员标记，成员从第二个开始
				for(int i=1;i<userslist.count();i++){
					XmlNode xmlNode2 = userslist.get(i);
					MemberInfo memberInfo = new MemberInfo();
					memberInfo.mUserID = xmlNode2.selectSingleNodeText("USERID");
					memberInfo.mUserName = xmlNode2.selectSingleNodeText("USERNAME");
					memberInfo.mOrgName = xmlNode2.selectSingleNodeText("ORGNAME");
					memberInfo.mUserFace = xmlNode2.selectSingleNodeText("USERFACE");
					memberInfo.ISMANAGER = xmlNode2.selectSingleNodeText("ISMANAGER");
					memberInfo.mActiveDate = xmlNode2.selectSingleNodeText("ACTIVEDATE");
					if(isMeeting){
						if(!"true".equalsIgnoreCase(memberInfo.ISMANAGER)){
							mMemberInfoList.add(memberInfo);
						}
					}else{
						mMemberInfoList.add(memberInfo);
					}
				}
				XmlNode LimitNode = userslist.get(0);
				if(LimitNode != null){
					// Only "true", in any case, sets the flag; any other text, or a null CDATA,
					// leaves it false.
					mIsAdmin = "true".equalsIgnoreCase(LimitNode.getCDATA());
				}
			}
		}
		return isValid;
	}

	public ArrayList<MemberInfo> getmMemberInfoList() {
		return mMemberInfoList;
	}

	public void setmMemberInfoList(ArrayList<MemberInfo> mMemberInfoList) {
		this.mMemberInfoList = mMemberInfoList;
	}
	
	public boolean isAdmin(){
		return mIsAdmin;
	}
	
}
