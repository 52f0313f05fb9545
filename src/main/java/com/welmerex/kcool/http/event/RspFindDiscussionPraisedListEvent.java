/*
 * Parses an XML response listing the users who praised a discussion into PraisedInfo records.
 * parserResponse loads the XML, stores the load result in the inherited isValid flag, and turns
 * each child of PRAISEDLIST into one PraisedInfo, copying six text fields. getMsgList returns null
 * until a parse finds at least one entry.
 */
package com.welmerex.kcool.http.event;

import com.welmerex.kcool.model.PraisedInfo;
import com.welmerex.kcool.util.xml.XmlNode;
import com.welmerex.kcool.util.xml.XmlNodeList;

import java.util.ArrayList;

//查询点赞人列表 
public class RspFindDiscussionPraisedListEvent extends  RspKCoolEvent{
	private ArrayList<PraisedInfo> msgList;

	public RspFindDiscussionPraisedListEvent() {
		super(62);
	}
	public boolean parserResponse(String xml) {
		XmlNode xmlNode = new XmlNode();
		isValid = xmlNode.loadXml(xml);
		if(isValid) {
			XmlNode objectXml = xmlNode.selectSingleNode("PRAISEDLIST");
			XmlNodeList nodeList = objectXml.selectChildNodes();
			if (nodeList != null && nodeList.count() > 0) {
				// The list is sized to the child count and is given to msgList only after every
				// entry is read, so a parse with no children leaves msgList as it was.
				ArrayList<PraisedInfo> commentInfoList = new ArrayList<PraisedInfo>(
						nodeList.count());
				for(int j = 0; j < nodeList.count(); j++){
					XmlNode subChild3 = nodeList.get(j);
					PraisedInfo commentInfo= new PraisedInfo();
					commentInfo.mPraiseId = subChild3.selectSingleNodeText("PRAISEID");
					commentInfo.mUserID = subChild3.selectSingleNodeText("USERID");
					commentInfo.mUserName= subChild3.selectSingleNodeText("USERNAME");
					commentInfo.mUserFace= subChild3.selectSingleNodeText("USERFACE");
					commentInfo.mOrgName= subChild3.selectSingleNodeText("ORGNAME");
					commentInfo.mTime= subChild3.selectSingleNodeText("TIME");
					commentInfoList.add(commentInfo);
				}
				msgList=commentInfoList;
			}
		}
		return isValid;
	}
	public ArrayList<PraisedInfo> getMsgList() {
		return msgList;
	}
}
