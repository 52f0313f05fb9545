/*
 * Parses a conversation-list reply. It reads the return code and description, then builds one
 * ConversationInfo per GROUPLIST child holding group id, name, type, face, message count, latest
 * message and time. The list starts as an empty ArrayList and is replaced only when GROUPLIST has
 * children, so getmConversationInfos never returns null.
 */
package com.welmerex.kcool.http.event;

import com.welmerex.kcool.model.ConversationInfo;
import com.welmerex.kcool.util.xml.XmlNode;
import com.welmerex.kcool.util.xml.XmlNodeList;

import java.util.ArrayList;
import java.util.List;

public class RspFindIMConversationListEvent extends RspKCoolEvent {

	private String returnCode;
	private String returnDesc;
	private List<ConversationInfo> mConversationInfos = new ArrayList<ConversationInfo>();

	public RspFindIMConversationListEvent() {
		super(54);
	}
	
	public List<ConversationInfo> getmConversationInfos(){
		return mConversationInfos;
	}

	@Override
	public boolean parserResponse(String xml) {
		XmlNode xmlNode=new XmlNode();
		isValid=xmlNode.loadXml(xml);
		if(isValid){
			// Tags are read exactly as RETURECODE and RETUREDESC, whenever the XML loads, even if
			// no groups follow.
			returnCode = xmlNode.selectSingleNodeText("RETURECODE");
			returnDesc = xmlNode.selectSingleNodeText("RETUREDESC");
			XmlNode node=xmlNode.selectSingleNode("GROUPLIST");
			if(node!=null){
				XmlNodeList nodeList=node.selectChildNodes();
				if(nodeList!=null&&nodeList.count()>0){
					int count = nodeList.count();
					// A new list sized to the count replaces the earlier one, so a second parse
					// drops the first reply's groups.
					mConversationInfos = new ArrayList<ConversationInfo>(count);
					for(int i=0;i<count;i++){
						XmlNode child=nodeList.get(i);
						ConversationInfo knoInfo=new ConversationInfo();
						knoInfo.mGroupID = child.selectSingleNodeText("GROUPID");
						// NAME and MESSAGE must be present in each group: their nodes are
						// dereferenced directly, and a missing one throws NullPointerException.
						// NUM is kept as text.
						knoInfo.mGroupName = child.selectSingleNode("NAME").getCDATA();
						knoInfo.mGroupType = child.selectSingleNodeText("GROUPTYPE");
						knoInfo.mGroupFace = child.selectSingleNodeText("GROUPFACE");
						knoInfo.mMsgCount = child.selectSingleNodeText("NUM");
						knoInfo.mMsgContent = child.selectSingleNode("MESSAGE").getCDATA();
						knoInfo.mMsgTime = child.selectSingleNodeText("MSGTIME");
						mConversationInfos.add(knoInfo);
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

}
