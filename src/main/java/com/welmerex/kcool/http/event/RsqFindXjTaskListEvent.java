/*
 * Parses a nested task tree into a flat list of TaskInfo in pre-order, linking children to parents
 * through numeric ids. parserResponse keeps the raw XML and reads the three totals. It then hands
 * the children of TASKLIST to findList with parent id 0. findList numbers each task from the
 * shared counter mIndex and adds it before recursing into its SUBTASKLIST, so each parent comes
 * before its descendants. isLoadSavePmUserLeaveTime is only set and read through its accessors;
 * parsing never touches it.
 */
package com.welmerex.kcool.http.event;

import com.welmerex.kcool.model.TaskInfo;
import com.welmerex.kcool.util.xml.XmlNode;
import com.welmerex.kcool.util.xml.XmlNodeList;

import java.util.ArrayList;

public class RsqFindXjTaskListEvent extends RspKCoolEvent {

	private String ZDQSTOTAL;
	private String xmlMsg;
	private ArrayList<TaskInfo> mTaskInfoList;
	private String totalCount;
	private String mPeriod;
	
	/**
	 * This holds the last id handed out and is never reset, so a second parse continues numbering
	 * instead of restarting.
	 */
	private int mIndex = 0;
	
	private boolean  isLoadSavePmUserLeaveTime=false;

	public boolean isLoadSavePmUserLeaveTime() {
		return isLoadSavePmUserLeaveTime;
	}

	public void setLoadSavePmUserLeaveTime(boolean isLoadSavePmUserLeaveTime) {
		this.isLoadSavePmUserLeaveTime = isLoadSavePmUserLeaveTime;
	}

	public RsqFindXjTaskListEvent() {
		super(ReqKCoolEvent.REQ_FINDXJTASkLIST_EVENT);
		// The list is created here, so getTaskInfoList is non-null even when parsing fails.
		mTaskInfoList = new ArrayList<TaskInfo>();
	}

	@Override
	public boolean parserResponse(String xml) {
		this.xmlMsg=xml;
		XmlNode root = new XmlNode();
		isValid = root.loadXml(xml);
		if(isValid){
			this.totalCount = root.selectSingleNodeText("TOTALCOUNT");
			this.mPeriod = root.selectSingleNodeText("PERIOD");
			this.ZDQSTOTAL=root.selectSingleNodeText("ZDQSTOTAL");
			XmlNode TASKLISTNode2 = root.selectSingleNode("TASKLIST");
			// A missing TASKLIST becomes an empty list, so findList loops zero times.
			XmlNodeList list = TASKLISTNode2 != null ? TASKLISTNode2.selectChildNodes() : new XmlNodeList();
			findList(list,0);
		}
		return isValid;
	}

	/**
	 * Example: A (children A1, A2) followed by B gives A id1 pid0, A1 id2 pid1, A2 id3 pid1, B id4
	 * pid0.
	 */
	public void findList(XmlNodeList items, int pid) {
		int count=items.count();
		for (int i = 0; i < count; i++) {
			XmlNode ITEMNode = items.get(i);
			TaskInfo taskInfo = new TaskInfo();
			taskInfo.mTaskID = ITEMNode.selectSingleNodeText("TASKID");
			XmlNode taskName = ITEMNode.selectSingleNode("TASKNAME");
			if (taskName != null && taskName.getCDATA() != null && !taskName.getCDATA().trim().equals("null"))
				taskInfo.mTaskName =  taskName.getCDATA();
			taskInfo.mSubTaskCount = ITEMNode.selectSingleNodeText("SUBTASKNUM");
			taskInfo.mIsComplete =  ITEMNode.selectSingleNodeText("COMPLETE");
			taskInfo.mGrade =  ITEMNode.selectSingleNodeText("GRADE");
			taskInfo.hasXJ =  ITEMNode.selectSingleNodeText("HASXJ");
			taskInfo.XJCount =  ITEMNode.selectSingleNodeText("XJCOUNT");
			taskInfo.XJNUM =  ITEMNode.selectSingleNodeText("XJNUM");
			taskInfo.XJAUTH =  ITEMNode.selectSingleNodeText("XJAUTH");
			taskInfo.ISADMIN =  ITEMNode.selectSingleNodeText("ISADMIN");
			taskInfo.HGL = ITEMNode.selectSingleNodeText("HGL");
			taskInfo.ZDQS=ITEMNode.selectSingleNodeText("ZDQS");
			taskInfo.ISACHIEVE = ITEMNode.selectSingleNodeText("ISACHIEVE");
			taskInfo.BANKPMID=ITEMNode.selectSingleNodeText("BANKPMID");
			taskInfo.ISPMBANK=ITEMNode.selectSingleNodeText("ISPMBANK");
			taskInfo.BANKWPID=ITEMNode.selectSingleNodeText("BANKWPID");
			taskInfo.HASRATECHECK = ITEMNode.selectSingleNodeText("HASRATECHECK");
			XmlNode SUBTASKLISTNode2 = ITEMNode.selectSingleNode("SUBTASKLIST");
			// Pre-increment makes the first id 1, keeping 0 free as the parent id of top-level
			// tasks.
			taskInfo.setId(++mIndex);
			taskInfo.setpId(pid);
			mTaskInfoList.add(taskInfo);
			// hasChild is set only when SUBTASKLIST exists, and a non-empty one also overwrites
			// SUBTASK with the child count, e.g. "2".
			if(SUBTASKLISTNode2!=null){
				XmlNodeList list = SUBTASKLISTNode2.selectChildNodes();
				if(list!=null&&list.count()>0){
					taskInfo.SUBTASK=""+list.count();
					taskInfo.hasChild=true;
					// Recursing before the next sibling places the children directly after their
					// parent in the list.
					findList(list,taskInfo.getId());
				}else{
					taskInfo.hasChild=false;
				}
			}
		}
	}

	public String getXmlMsg() {
		return xmlMsg;
	}

	public ArrayList<TaskInfo> getTaskInfoList() {
		return mTaskInfoList;
	}

	public String getTotalCount() {
		return totalCount;
	}

	public String getPeriod() {
		return mPeriod;
	}

	public String getZDQSTOTAL() {
		return ZDQSTOTAL;
	}

}
