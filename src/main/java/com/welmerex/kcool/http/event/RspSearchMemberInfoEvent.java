/*
 * Builds a list of matching members from a search reply. parserResponse loads the XML, finds the
 * USERS node and turns each child into a MemberInfo with user id, user name and org name.
 * getmSearchMemberInfoList then returns that list, or null when nothing was found.
 */
package com.welmerex.kcool.http.event;

import com.welmerex.kcool.model.MemberInfo;
import com.welmerex.kcool.util.xml.XmlNode;
import com.welmerex.kcool.util.xml.XmlNodeList;

import java.util.ArrayList;

/**
 * 根据搜索结果，获取浮动的人员列表
 */
public class RspSearchMemberInfoEvent extends RspKCoolEvent {

	/**
	 * Stays null, not empty, when the reply has no USERS node or that node has no children.
	 */
	private ArrayList<MemberInfo> mSearchMemberInfoList = null;

	public RspSearchMemberInfoEvent() {
		super(ReqKCoolEvent.REQ_SEARCH_MEMBERINFO_EVENT);
	}

	@Override
	public boolean parserResponse(String xml) {
		XmlNode xmlnode = new XmlNode();
		isValid = xmlnode.loadXml(xml);
		if (isValid) {

			XmlNode usersNode = xmlnode.selectSingleNode("USERS");
			// Checks for a missing USERS node so selectChildNodes is never called on null.
			XmlNodeList childNodeList = usersNode != null ? usersNode.selectChildNodes() : null;
			if (childNodeList != null && childNodeList.count() > 0) {
				// Sized to the child count; for example, three children give a list of three
				// members in document order.
				mSearchMemberInfoList = new ArrayList<MemberInfo>(
						childNodeList.count());
				for (int i = 0; i < childNodeList.count(); i++) {
					XmlNode childnode = childNodeList.get(i);
					MemberInfo member = new MemberInfo();
					member.mUserID = childnode.selectSingleNodeText("USERID");
					member.mUserName = childnode.selectSingleNodeText("USERNAME");
					member.mUserOrg = childnode.selectSingleNodeText("ORGNAME");
					// Every search result starts unselected.
					member.mIsSelected = false;

					mSearchMemberInfoList.add(member);
				}
			}
		}
		return isValid;
	}

	public ArrayList<MemberInfo> getmSearchMemberInfoList() {
		return mSearchMemberInfoList;
	}

	public void setmSearchMemberInfoList(
			ArrayList<MemberInfo> mSearchMemberInfoList) {
		this.mSearchMemberInfoList = mSearchMemberInfoList;
	}

}
