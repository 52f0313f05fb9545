/*
 * Parses a user list reply, using TaskInfo as a holder. For each USERLIST child, USERID goes into
 * mTaskID and the USERNAME CDATA goes into mTaskName. The raw XML is kept before loading, and the
 * list stays null until a reply with at least one user parses.
 */
package com.welmerex.kcool.http.event;

import com.welmerex.kcool.model.TaskInfo;
import com.welmerex.kcool.util.xml.XmlNode;
import com.welmerex.kcool.util.xml.XmlNodeList;

import java.util.ArrayList;

public class RspFindCommentUsers extends RspKCoolEvent
{
	private ArrayList<TaskInfo>   commentInfo;
	private String xml;

	public RspFindCommentUsers()
	{		
		super(ReqKCoolEvent.REQ_findCommentUsers_EVENT);
	}

	@Override
	public boolean parserResponse(String xml) {
		// Stored before loadXml, so getXml returns the text even when loading fails.
		this.xml = xml;
		XmlNode xmlNode = new XmlNode();
        isValid = xmlNode.loadXml(xml);
        if (isValid)
		{
			XmlNode node = xmlNode.selectSingleNode("USERLIST");
			
			XmlNodeList nodeList = node.selectChildNodes();
			if (nodeList != null && nodeList.count() > 0)
			{
				ArrayList<TaskInfo> commentInfoList = new ArrayList<TaskInfo>(nodeList.count());
				
				for (int i = 0; i < nodeList.count(); i++)
				{
					XmlNode subChild = nodeList.get(i);
					TaskInfo commentInfo = new TaskInfo();
					// Here mTaskID and mTaskName carry a user id and user name, not task data, and
					// readers of getMsgList must take them that way.
					commentInfo.mTaskID = subChild.selectSingleNodeText("USERID");
					commentInfo.mTaskName = subChild.selectSingleNode("USERNAME").getCDATA();
					commentInfoList.add(commentInfo);
				}
				this.commentInfo = commentInfoList;
			}
		}
		return isValid;
	}

	public ArrayList<TaskInfo> getMsgList() {
		return commentInfo;
	}

	public String getXml() {
		return xml;
	}
	
}
