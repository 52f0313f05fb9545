/*
 * Parses a task-list XML reply into TaskInfo objects and, when a parent id has been set, into tree
 * Node entries that link each task to that parent. A caller sets Pid through setPid before
 * parserResponse runs, because each parsed task takes the value current at that moment. The raw
 * XML, total count and period are kept for later reads. Tasks whose ISXJ is Y also carry content,
 * grade, two extra text fields and an attached file list. getGroupCount works over the parsed list
 * afterwards and reads each task's created date.
 */
package com.welmerex.kcool.http.event;

import com.welmerex.kcool.model.FileInfo;
import com.welmerex.kcool.model.TaskInfo;
import com.welmerex.kcool.tree.Node;
import com.welmerex.kcool.tree.TreeNode;
import com.welmerex.kcool.util.xml.XmlNode;
import com.welmerex.kcool.util.xml.XmlNodeList;

import java.util.ArrayList;
import java.util.List;

public class RspGetTaskListEvent extends RspKCoolEvent {
	private String totalCount;
	private String mPeriod;
	/**
	 * Stays null until a reply with at least one TASKLIST child is parsed.
	 */
	private ArrayList<TaskInfo> mTaskInfoList;
	private int mGroupCount=0;
	private String mParTaskId;
	private String xmlMsg;
	private TreeNode node;
	private Node parenNode;
	/**
	 * Created on the first task parsed with a nonzero Pid, so it is null when Pid is 0 or no task
	 * was read.
	 */
	private List<Node> listNodes;
	/**
	 * Parent id given to every task in the next parse; 0 means top level, and then no Node entries
	 * are built.
	 */
	private int Pid=0;
	public RspGetTaskListEvent() {
		super(ReqKCoolEvent.REQ_GET_TASKLIST_EVENT);
	}

	@Override
	public boolean parserResponse(String obj) {
		// The raw reply is kept even when loading fails, so getXmlMsg can still return it.
		xmlMsg = obj;
		XmlNode xmlNode = new XmlNode();
		isValid = xmlNode.loadXml(obj);
		if (isValid) {
			totalCount = xmlNode.selectSingleNodeText("TOTALCOUNT"); 
			mPeriod = xmlNode.selectSingleNodeText("PERIOD"); 
			XmlNode node = xmlNode.selectSingleNode("TASKLIST");

			// A missing TASKLIST element and an empty one both leave mTaskInfoList null.
			XmlNodeList nodeList = node == null ? null : node.selectChildNodes();
			if (nodeList != null && nodeList.count() > 0) {
				mTaskInfoList = new ArrayList<TaskInfo>(nodeList.count());

				for (int i = 0; i < nodeList.count(); i++) {
					XmlNode node1 = nodeList.get(i);
					TaskInfo task = new TaskInfo();
					task.mTaskID = node1.selectSingleNodeText("TASKID");
					XmlNode nodetaskname=node1.selectSingleNode("TASKNAME");
					// CDATA whose trimmed text is the word null counts as absent and leaves
					// mTaskName unassigned; ASSIGNNAME below follows the same rule.
					if(nodetaskname!=null && nodetaskname.getCDATA()!=null && !nodetaskname.getCDATA().trim().equals("null")){
						task.mTaskName = nodetaskname.getCDATA();
					}
					task.mSubTaskCount = node1.selectSingleNodeText("SUBTASKNUM");
					task.mCommmentCount = node1.selectSingleNodeText("COMMMENTCOUNT");
					XmlNode commentCommentNode = node1.selectSingleNode("ASSIGNNAME");
					if(commentCommentNode!=null && commentCommentNode.getCDATA()!=null && !commentCommentNode.getCDATA().trim().equals("null")){
						task.mAssignname = commentCommentNode.getCDATA();
					}
					task.mDuedate = node1.selectSingleNodeText("DUEDATE");
					task.mStartdate = node1.selectSingleNodeText("STARTDATE");
					task.mLimit = node1.selectSingleNodeText("LIMIT");
					task.mIsComplete = node1.selectSingleNodeText("COMPLETE");
					task.hasXJ = node1.selectSingleNodeText("HASXJ");
					task.XJCount = node1.selectSingleNodeText("XJCOUNT");
					task.isXJ = node1.selectSingleNodeText("ISXJ");
					task.XJAUTH = node1.selectSingleNodeText("XJAUTH");
					task.XJNUM = node1.selectSingleNodeText("XJNUM");
					task.HASXJ = node1.selectSingleNodeText("HASXJ");
					
					
					
					// Only an exact, case-sensitive Y reads the extra fields; any other value or a
					// missing ISXJ skips them.
					if ("Y".equals(task.isXJ)) {
						task.mTaskContent = node1.selectSingleNode("COMMENTCONTENT").getCDATA();
						task.mGrade = node1.selectSingleNodeText("GRADE");
						task.mZDQS= node1.selectSingleNode("ZDQS").getCDATA();
						task.mLHPFBZ= node1.selectSingleNode("LHPFBZ").getCDATA();
						XmlNode nodeFileList = node1.selectSingleNode("FILELIST");
						// Without FILELIST, fileInfos is left unassigned rather than set to an
						// empty list.
						if (nodeFileList != null) {
							XmlNodeList nodeListFileList = nodeFileList.selectChildNodes();
							task.fileInfos = new ArrayList<FileInfo>(nodeListFileList.count());
							for (int in = 0; in < nodeListFileList.count(); in++) {
								XmlNode nodesp = nodeListFileList.get(in);
								FileInfo fileInfo = new FileInfo();
								fileInfo.mFileID =nodesp.selectSingleNodeText("FILEID");
								fileInfo.mFileName =nodesp.selectSingleNode("FILENAME").getCDATA();
								fileInfo.mFileExt = nodesp.selectSingleNodeText("FILEEXT");
								fileInfo.mFilePath = nodesp.selectSingleNodeText("FILEPATH");
								fileInfo.mFileCondensePath = nodesp.selectSingleNodeText("FILECONDENSEPATH");
								task.fileInfos.add(fileInfo);
							}
						}
					} 
					
					// TASKID must be a decimal integer, otherwise Integer.parseInt throws
					// NumberFormatException and the parse stops with that exception.
					task.setId( Integer.parseInt(task.mTaskID));
					task.setpId(Pid);
					if(Pid!=0){
						if(listNodes==null){
							listNodes=new ArrayList<Node>();
						}
						// The node label is empty; the TaskInfo is attached as the node object so
						// tree code can reach it.
						Node node2=new Node(Integer.parseInt(task.mTaskID), Pid, "");
						node2.setObj(task);
						listNodes.add(node2);
					}
					mTaskInfoList.add(task);
				}
			}
		}

		return isValid;
	}

	public ArrayList<TaskInfo> getTaskListInfo() {
		return mTaskInfoList;
	}

	public List<Node> getListNodes() {
		return listNodes;
	}
	
	// 计算日程的分组数
	public int getGroupCount() {
		// Counts the places where a task's date differs from the one before it, comparing only the
		// text before the first space and ignoring case. The inner loop scans forward from i to
		// the first different date, bumps the count, and sets i to j - 1 so that the outer
		// increment resumes at that task. Example with dates A, A, B: i = 0 matches at j = 1 and
		// differs at j = 2, so the count becomes 1 and i resumes at 2, where the inner loop finds
		// nothing, so 1 is returned.
		mGroupCount = 0;
		if (mTaskInfoList != null && mTaskInfoList.size() > 0) {
			int count = mTaskInfoList.size();
			for (int i = 0; i < count; i++) {
				String tempCreateDate = mTaskInfoList.get(i).mCreatedDate.split(" ")[0];
				for (int j = i + 1; j < count; j++) {
					String temp = mTaskInfoList.get(j).mCreatedDate.split(" ")[0];
					if (tempCreateDate.equalsIgnoreCase(temp)) {
						continue;
					} else {
						// 同一天的分到一组
						i = j - 1;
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

	public String getParTaskId() {
		return mParTaskId;
	}

	/**
	 * Only stored for callers; parserResponse never reads it.
	 */
	public void setParTaskId(String mParTaskId) {
		this.mParTaskId = mParTaskId;
	}

	public String getXmlMsg() {
		return xmlMsg;
	}

	/**
	 * node and parenNode are only held for callers; parsing neither reads nor fills them.
	 */
	public TreeNode getNode() {
		return node;
	}

	public void setNode(TreeNode node) {
		this.node = node;
	}

	public void setPid(int pid) {
		this.Pid = pid;
	}

	public int getPid() {
		return Pid;
	}

	public Node getParenNode() {
		return parenNode;
	}

	public void setParenNode(Node parenNode) {
		this.parenNode = parenNode;
	}

}
