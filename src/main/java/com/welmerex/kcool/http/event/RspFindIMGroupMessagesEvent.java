/*
 * Parses a group-message reply into MsgInfo records, one per MESSAGELIST child, along with the
 * return code, the description and the ASSIGNCOUNT text. The flag passed to the constructor is
 * only stored and returned by getFlag; parsing does not read it. Unlike the conversation-list
 * reply, the message list here stays null unless MESSAGELIST has children.
 */
package com.welmerex.kcool.http.event;

import com.welmerex.kcool.model.MsgInfo;
import com.welmerex.kcool.util.xml.XmlNode;
import com.welmerex.kcool.util.xml.XmlNodeList;

import java.util.ArrayList;
import java.util.List;

public class RspFindIMGroupMessagesEvent extends RspKCoolEvent {

	/**
	 * The only constructor always assigns flag, so a caller sees the value it passed in.
	 */
	private String flag = "O";
	/**
	 * Left null when the XML fails to load or MESSAGELIST is absent or empty; callers must check
	 * before iterating.
	 */
	private List<MsgInfo> mConversationInfos;
	private String returnCode;
	private String returnDesc;
	private String ASSIGNCOUNT;

	public RspFindIMGroupMessagesEvent(String flag) {
		super(54);
		this.flag = flag;
	}

	public String getFlag() {
		return flag;
	}

	public List<MsgInfo> getmConversationInfos() {
		return mConversationInfos;
	}

	@Override
	public boolean parserResponse(String xml) {
		XmlNode xmlNode=new XmlNode();
		isValid=xmlNode.loadXml(xml);
		if(isValid){
			returnCode = xmlNode.selectSingleNodeText("RETURECODE");
			returnDesc = xmlNode.selectSingleNodeText("RETUREDESC");
			ASSIGNCOUNT = xmlNode.selectSingleNodeText("ASSIGNCOUNT");
			XmlNode node=xmlNode.selectSingleNode("MESSAGELIST");
			if(node!=null){
				XmlNodeList nodeList=node.selectChildNodes();
				if(nodeList!=null&&nodeList.count()>0){
					int count = nodeList.count();
					// A fresh list per parse, so a second reply replaces the first.
					mConversationInfos = new ArrayList<MsgInfo>(count);
					for(int i=0;i<count;i++){
						XmlNode child=nodeList.get(i);
						MsgInfo knoInfo=new MsgInfo();
						knoInfo.mUserID = child.selectSingleNodeText("USERID");
						knoInfo.mUserName = child.selectSingleNodeText("USERNAME");
						knoInfo.mUserFace = child.selectSingleNodeText("USERFACE");
						knoInfo.mOriginalUserFace = child.selectSingleNodeText("ORIGINALUSERFACE");
						knoInfo.mMsgID = child.selectSingleNodeText("ID");
						knoInfo.mMsgTime = child.selectSingleNodeText("TIME");
						// CONTENT is required in every message: its node is dereferenced directly,
						// and a missing one throws NullPointerException. ISMEDIA stays text, and
						// the two media URLs are copied whatever it says.
						knoInfo.mMsgContent = child.selectSingleNode("CONTENT").getCDATA();
						knoInfo.mIsMedia = child.selectSingleNodeText("ISMEDIA");
						knoInfo.mMediaUrl = child.selectSingleNodeText("MEDIAURL");
						knoInfo.mBackupMediaUrl = child.selectSingleNodeText("BACKUPMEDIAURL");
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

	public String getASSIGNCOUNT() {
		return ASSIGNCOUNT;
	}

}
