/*
 * Parses a task-list response into TaskInfo objects and can count date changes across them.
 * parserResponse stores the raw XML before loading it, so getMsgXml returns the text even when
 * loading fails. The list stays null when loading fails or TASKLIST is missing or empty. The
 * TreeNode given to the second constructor is only held and handed back by getNode.
 */
package com.welmerex.kcool.http.event;

import com.welmerex.kcool.model.TaskInfo;
import com.welmerex.kcool.tree.TreeNode;
import com.welmerex.kcool.util.xml.XmlNode;
import com.welmerex.kcool.util.xml.XmlNodeList;

import java.util.ArrayList;

public class RspfindXjSimpleTaskList extends RspKCoolEvent {

	private ArrayList<TaskInfo> mTaskInfoList;
	private TreeNode node;

	private String mPeriod;
	private String totalCount;
	private String msgXml;
	private int mGroupCount = 0;

	public RspfindXjSimpleTaskList() {
		super(ReqKCoolEvent.REQ_findXjSimpleTaskList);
	}

	public RspfindXjSimpleTaskList(TreeNode node) {
		super(ReqKCoolEvent.REQ_findXjSimpleTaskList);
		this.node=node;
	}

	public TreeNode getNode() {
		return node;
	}

	@Override
	public boolean parserResponse(String xml) {
		this.msgXml=xml;
		XmlNode root = new XmlNode();
		isValid = root.loadXml(xml);
		if(isValid){
			XmlNode TASKLISTNode = root.selectSingleNode("TASKLIST");
			XmlNodeList items = TASKLISTNode == null ? null : TASKLISTNode.selectChildNodes();
			if (items != null && items.count() > 0) {
				// The capacity is sized to the item count, since every child is added.
				mTaskInfoList = new ArrayList<TaskInfo>(items.count());
				for (int i = 0; i < items.count(); i++) {
					XmlNode ITEMNode = items.get(i);
					TaskInfo taskInfo = new TaskInfo();
					taskInfo.mTaskID = ITEMNode.selectSingleNodeText("TASKID");
					XmlNode taskName = ITEMNode.selectSingleNode("TASKNAME");
					// The name is kept only when its CDATA exists and is not the literal text
					// "null" after trimming; otherwise mTaskName keeps whatever TaskInfo starts
					// with.
					if (taskName != null && taskName.getCDATA() != null && !taskName.getCDATA().trim().equals("null"))
						taskInfo.mTaskName =  taskName.getCDATA();
					taskInfo.SUBTASK =  ITEMNode.selectSingleNodeText("SUBTASK");
					mTaskInfoList.add(taskInfo);
				}
			}
		}
		return isValid;
	}

	public ArrayList<TaskInfo> getTaskListInfo() {
		return mTaskInfoList;
	}

	/**
	 * Counts the places where the date part (the text before the first space of mCreatedDate)
	 * changes between neighbours, comparing case-insensitively and restarting from zero on each
	 * call. For dates d1,d1,d2,d2,d3 it returns 2.
	 */
	public int getGroupCount(){
		mGroupCount = 0;
		if(mTaskInfoList!=null&&mTaskInfoList.size()>0){
			int size=mTaskInfoList.size();
			for (int i = 0; i < size; i++) {
				String groupDate=mTaskInfoList.get(i).mCreatedDate.split(" ")[0];
				for (int j = i+1; j < size; j++) {
					String nextDate=mTaskInfoList.get(j).mCreatedDate.split(" ")[0];
					if(!groupDate.equalsIgnoreCase(nextDate)){
						// Setting i to j-1 lets the outer i++ land on j, the first index of the
						// new date run.
						i=j-1;
						mGroupCount++;
						break;
					}
				}
			}
		}
		return mGroupCount;
	}

	public String getPeriod() {
		return mPeriod;
	}

	public String getTotalCount() {
		return totalCount;
	}

	public String getMsgXml() {
		return msgXml;
	}

}
