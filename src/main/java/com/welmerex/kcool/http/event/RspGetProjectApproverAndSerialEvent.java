/*
 * Parses a reply carrying a project serial number and the list of possible approvers. The
 * top-level RETURECODE, RETUREDESC and SERIALNUM become string fields. Each child of USERS becomes
 * a MemberInfo holding only the user ID and name.
 */
package com.welmerex.kcool.http.event;

import com.welmerex.kcool.model.MemberInfo;
import com.welmerex.kcool.util.xml.XmlNode;
import com.welmerex.kcool.util.xml.XmlNodeList;

import java.util.ArrayList;

/**
 * 	Description：获取项目流水号和审批人列表
 */
public class RspGetProjectApproverAndSerialEvent extends RspKCoolEvent {
	private String returnCode;
	private String returnDesc;
	/**
	 * Raw SERIALNUM text, stored without any format check.
	 */
	private String mSerialNum;
	private ArrayList<MemberInfo> memberInfos;

	public RspGetProjectApproverAndSerialEvent() {
		super(ReqKCoolEvent.REQ_getProjectApproverAndSerial_EVENT);
	}

	@Override
	public boolean parserResponse(String xml) {
		XmlNode xmlNode = new XmlNode();
		isValid = xmlNode.loadXml(xml);
		if(isValid){
			returnCode = xmlNode.selectSingleNodeText("RETURECODE");
			returnDesc = xmlNode.selectSingleNodeText("RETUREDESC");
			mSerialNum = xmlNode.selectSingleNodeText("SERIALNUM");
			XmlNode node = xmlNode.selectSingleNode("USERS");
			if(node!=null){
				XmlNodeList nodeList = node.selectChildNodes();
				if(nodeList!=null && nodeList.count()>0){
					// The count is read once and used for both the list capacity and the loop
					// bound. memberInfos is only assigned when USERS exists and has children.
					int nodeCount = nodeList.count();
					memberInfos = new ArrayList<MemberInfo>(nodeCount);
					for(int i=0;i<nodeCount;i++){
						XmlNode child = nodeList.get(i);
						MemberInfo memberInfo = new MemberInfo();
						memberInfo.mUserID = child.selectSingleNodeText("USERID");
						memberInfo.mUserName = child.selectSingleNodeText("USERNAME");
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

	public String getSerialNum(){
		return mSerialNum;
	}
	
	public ArrayList<MemberInfo> getMemberInfos() {
		return memberInfos;
	}
}
