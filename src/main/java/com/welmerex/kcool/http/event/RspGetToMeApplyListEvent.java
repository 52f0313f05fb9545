/*
 * Parses an XML reply that lists users into MemberInfo objects. The return code and description
 * come from the root, and each child of USERS gives one entry with id, name, face and organisation
 * name. getMemberInfos stays null unless USERS exists and has at least one child.
 */
package com.welmerex.kcool.http.event;

import com.welmerex.kcool.model.MemberInfo;
import com.welmerex.kcool.util.xml.XmlNode;
import com.welmerex.kcool.util.xml.XmlNodeList;

import java.util.ArrayList;

public class RspGetToMeApplyListEvent extends RspKCoolEvent {
	private String returnCode;
	private String returnDesc;

	private ArrayList<MemberInfo> memberInfos;

	public RspGetToMeApplyListEvent() {
		super(ReqKCoolEvent.REQ_getToMeApplyList_EVENT);
	}

	@Override
	public boolean parserResponse(String obj) {
		XmlNode xmlNode = new XmlNode();
		// The inherited validity flag takes the load result, so a failed load skips every field
		// and returns false.
		isValid = xmlNode.loadXml(obj);
		if (isValid) {
			returnCode = xmlNode.selectSingleNodeText("RETURECODE");
			returnDesc = xmlNode.selectSingleNodeText("RETUREDESC");

			XmlNode userXml = xmlNode.selectSingleNode("USERS");
			if (userXml != null) {
				XmlNodeList memberXml = userXml.selectChildNodes();
				if (memberXml != null) {
					if (memberXml.count() > 0) {
						int count = memberXml.count();
						// Sized to the child count, since exactly one MemberInfo is added per
						// child.
						memberInfos = new ArrayList<MemberInfo>(count);

						for (int i = 0; i < count; i++) {
							XmlNode memberTempNode = memberXml.get(i);
							MemberInfo memberInfo = new MemberInfo();
							memberInfo.mUserID = memberTempNode.selectSingleNodeText("USERID");
							memberInfo.mUserName = memberTempNode.selectSingleNodeText("USERNAME");
							memberInfo.mUserFace = memberTempNode.selectSingleNodeText("USERFACE");
							memberInfo.mOrgName = memberTempNode.selectSingleNodeText("ORGNAME");
							memberInfos.add(memberInfo);
						}
					}
				}
			}
		}
		return isValid;
	}

	public String getReturnCode() {return returnCode;}
	public String getReturnDesc() {return returnDesc;}
	public ArrayList<MemberInfo> getMemberInfos() {return memberInfos;}

}
