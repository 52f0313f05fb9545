/*
 * Parses an add-friends search reply into two MemberInfo lists: friends from the FRIENDS children
 * and other users from the OTHERS children. Each entry carries id, name, face, organisation name
 * and status. After the XML is read, allMemberInfos receives the friends followed by the others.
 * All three lists are created empty with the object and are only appended to, so they are never
 * null and each further parse adds to what they already hold.
 */
package com.welmerex.kcool.http.event;

import com.welmerex.kcool.model.MemberInfo;
import com.welmerex.kcool.util.xml.XmlNode;
import com.welmerex.kcool.util.xml.XmlNodeList;

import java.util.ArrayList;

public class RspGetUserListForAddFriendsEvent extends RspKCoolEvent {
	private String returnCode;
	private String returnDesc;

	private ArrayList<MemberInfo> memberInfos=new ArrayList<MemberInfo>();
	private ArrayList<MemberInfo> LocalmemberInfos=new ArrayList<MemberInfo>();
	private ArrayList<MemberInfo> allMemberInfos=new ArrayList<MemberInfo>();
	public RspGetUserListForAddFriendsEvent() {

		super(ReqKCoolEvent.REQ_getUserListForAddFriends_EVENT);
	}

	@Override
	public boolean parserResponse(String obj) {
		XmlNode xmlNode = new XmlNode();
		isValid = xmlNode.loadXml(obj);
		if (isValid) {
			returnCode = xmlNode.selectSingleNodeText("RETURECODE");
			returnDesc = xmlNode.selectSingleNodeText("RETUREDESC");
			XmlNode FriendsNodeXml=xmlNode.selectSingleNode("FRIENDS");

			if(FriendsNodeXml!=null){
				XmlNodeList FriendXml=	FriendsNodeXml.selectChildNodes();
				if (FriendXml.count() > 0) {
					int count = FriendXml.count();

					for (int i = 0; i < count; i++) {
						XmlNode FriendTempNode = FriendXml.get(i);
						MemberInfo memberInfo = new MemberInfo();
						memberInfo.mUserID = FriendTempNode.selectSingleNodeText("USERID");
						memberInfo.mUserName = FriendTempNode.selectSingleNodeText("USERNAME");
						memberInfo.mUserFace = FriendTempNode.selectSingleNodeText("USERFACE");
						memberInfo.mOrgName = FriendTempNode.selectSingleNodeText("ORGNAME");
						memberInfo.mState=FriendTempNode.selectSingleNodeText("STATUS");
						// Friends go to LocalmemberInfos, kept apart from the OTHERS entries in
						// memberInfos.
						LocalmemberInfos.add(memberInfo);
					}
				}
			}
			XmlNode OthersNodeXml = xmlNode.selectSingleNode("OTHERS");

			if (OthersNodeXml != null) {
				XmlNodeList memberXml = OthersNodeXml.selectChildNodes();
				if (memberXml != null) {
					if (memberXml.count() > 0) {
						int count = memberXml.count();
						for (int i = 0; i < count; i++) {
							XmlNode memberTempNode = memberXml.get(i);
							MemberInfo memberInfo = new MemberInfo();
							memberInfo.mUserID = memberTempNode.selectSingleNodeText("USERID");
							memberInfo.mUserName = memberTempNode.selectSingleNodeText("USERNAME");
							memberInfo.mUserFace = memberTempNode.selectSingleNodeText("USERFACE");
							memberInfo.mOrgName = memberTempNode.selectSingleNodeText("ORGNAME");
							memberInfo.mState=memberTempNode.selectSingleNodeText("STATUS");
							memberInfos.add(memberInfo);
						}
					}
				}
			}


		}

		// Runs whether or not loading succeeded; after a failed first parse both sources are
		// empty, and so is the combined list. Example: two friends and three others give five
		// entries, with the friends first.
		allMemberInfos.addAll(LocalmemberInfos);
		allMemberInfos.addAll(memberInfos);

		return isValid;
	}

	public String getReturnCode() {return returnCode;}
	public String getReturnDesc() {return returnDesc;}
	public ArrayList<MemberInfo> getMemberInfos() {return memberInfos;}
	public ArrayList<MemberInfo> getLocalmemberInfos() {return LocalmemberInfos;}
	/**
	 * Swaps only the others list; allMemberInfos keeps the entries added during parsing.
	 */
	public void setMemberInfos(ArrayList<MemberInfo> memberInfos) {
		this.memberInfos = memberInfos;
	}
	public ArrayList<MemberInfo> getAllMemberInfos() {
		return allMemberInfos;
	}
}
