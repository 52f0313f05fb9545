/*
 * Parses an XML reply into a total count string and a list of TaskInfo records, one per child of
 * TASKLIST. parserResponse sets the inherited isValid flag from loadXml, fills the fields and
 * returns that flag. getTaskListInfo and getTotalCount only show results after parserResponse has
 * run.
 */
package com.welmerex.kcool.http.event;

import com.welmerex.kcool.model.TaskInfo;
import com.welmerex.kcool.util.xml.XmlNode;
import com.welmerex.kcool.util.xml.XmlNodeList;

import java.util.ArrayList;

public class RspFindAssignTaskEvent extends RspKCoolEvent {
	/**
	 * Stays null unless TASKLIST exists and has at least one child, so callers of getTaskListInfo
	 * must handle null.
	 */
	private ArrayList<TaskInfo> 	mTaskInfoList;
	private String totalCount;
	
	public RspFindAssignTaskEvent(){
		super(ReqKCoolEvent.REQ_FINDASSIGNTASKBYPMID_EVENT);
	}

	@Override
	public boolean parserResponse(String xml) {
		XmlNode xmlNode = new XmlNode();
        isValid = xmlNode.loadXml(xml);
        if (isValid)
		{
			// Read before the TASKLIST checks, so the total is set even when the list is missing
			// or empty.
			totalCount = xmlNode.selectSingleNodeText("TOTALCOUNT");
			XmlNode node = xmlNode.selectSingleNode("TASKLIST");
			if (node == null)
				return isValid;
			
			XmlNodeList nodeList = node.selectChildNodes();
			if (nodeList == null || nodeList.count() <= 0)
				return isValid;
			
			mTaskInfoList = new ArrayList<TaskInfo>(nodeList.count());
			
			for (int i = 0; i < nodeList.count(); i++)
			{
				node = nodeList.get(i);
				TaskInfo info = new TaskInfo();
				info.mTaskID = node.selectSingleNodeText("TASKID");
				XmlNode data = node.selectSingleNode("TASKNAME");
				// The name comes from CDATA and is left unset when the node is absent or its
				// trimmed text is the literal "null". ASSIGNNAME below follows the same rule.
				if ((data != null) && (data.getCDATA() != null) && !data.getCDATA().trim().equals("null"))
				{
					info.mTaskName = data.getCDATA();
				}
				// The remaining fields are copied as plain text, whatever selectSingleNodeText
				// yields for a missing tag.
				info.mSubTaskCount = node.selectSingleNodeText("SUBTASKNUM");		
				info.mCommmentCount = node.selectSingleNodeText("COMMMENTCOUNT");
				data = node.selectSingleNode("ASSIGNNAME");
				if ((data != null) && (data.getCDATA() != null) && !data.getCDATA().trim().equals("null"))
				{
					info.mAssignname = data.getCDATA();
				}
				info.mDuedate = node.selectSingleNodeText("DUEDATE");
				info.mStartdate = node.selectSingleNodeText("STARTDATE");
				info.mLimit = node.selectSingleNodeText("LIMIT");
				info.mIsComplete = node.selectSingleNodeText("COMPLETE");
				info.hasXJ = node.selectSingleNodeText("HASXJ");
				info.XJCount = node.selectSingleNodeText("XJCOUNT");
				mTaskInfoList.add(info);
			}
		}
		
		// Returns only the load result, so a reply with no TASKLIST still counts as valid.
		return isValid;
	}
	
	public ArrayList<TaskInfo> getTaskListInfo() {
		return mTaskInfoList;
	}

	public String getTotalCount() {
		return totalCount;
	}
	
}
