/*
 * Parses a task detail reply into a TaskInfo and a list of visible members. The TASK node supplies
 * the task fields. The top-level COMMENTCONTENT and ISXJ are then added to that TaskInfo, and when
 * ISXJ is "Y" the grading fields and the FILELIST attachments are read too. The USERS children
 * become members with selection flags. Parsing never sets the FriendMsgInfo field; it holds only
 * what setFriendMsgInfo stores.
 */
package com.welmerex.kcool.http.event;

import com.welmerex.kcool.model.FileInfo;
import com.welmerex.kcool.model.FriendMsgInfo;
import com.welmerex.kcool.model.MemberInfo;
import com.welmerex.kcool.model.TaskInfo;
import com.welmerex.kcool.util.Logger;
import com.welmerex.kcool.util.xml.XmlNode;
import com.welmerex.kcool.util.xml.XmlNodeList;

import java.util.ArrayList;

/**
 * 	Description：获取任务详情
 */
public class RspGetTaskDetailEvent extends RspKCoolEvent{
	private TaskInfo mTaskInfo;
	private FriendMsgInfo info;
	/**
	 * Holds the members from USERS with their selected and disabled flags, and is only assigned
	 * when USERS has children.
	 */
	private ArrayList<MemberInfo> mVisibleMembers;
	
	public RspGetTaskDetailEvent() {
		super(ReqKCoolEvent.REQ_GET_TASKDETIAL_EVENT);
	}

	@Override
	public boolean parserResponse(String xml) {
		XmlNode xmlNode = new XmlNode();
		isValid = xmlNode.loadXml(xml);
		if(isValid){
	//	获取任务的详细信息
			XmlNode child = xmlNode.selectSingleNode("TASK");
			if(child != null){
				mTaskInfo = new TaskInfo();
				mTaskInfo.mTaskID = child.selectSingleNodeText("TASKID");
				XmlNode data = child.selectSingleNode("TASKNAME");
				// A name whose CDATA is the word "null", even padded with spaces, counts as
				// missing, so mTaskName stays unset.
				if (data != null && data.getCDATA() != null && !data.getCDATA().trim().equals("null")) {
					mTaskInfo.mTaskName = data.getCDATA();
				}
				mTaskInfo.HGL = child.selectSingleNodeText("HGL");
				mTaskInfo.ZDQS = child.selectSingleNodeText("ZDQS");
				mTaskInfo.mUserFace = child.selectSingleNodeText("USERFACE");
				mTaskInfo.mCreatedDate = child.selectSingleNodeText("CREATEDDATE");
				// data is reused for CREATEDBY here; the ISADMIN read in between does not touch
				// it, so the check below still tests CREATEDBY.
				data = child.selectSingleNode("CREATEDBY");
				mTaskInfo.ISADMIN = child.selectSingleNodeText("ISADMIN");
				if (data != null && data.getCDATA() != null && !data.getCDATA().trim().equals("null")) {
					mTaskInfo.mCreatedBy = data.getCDATA();
				}
				// The ".icache" suffix is always appended to whatever text the ORIGINALUSERFACE
				// lookup returns.
				mTaskInfo.mOriginalUserface = child
						.selectSingleNodeText("ORIGINALUSERFACE")
						+ ".icache";
				mTaskInfo.mCommmentCount =  child.selectSingleNodeText("COMMMENTCOUNT");
				mTaskInfo.mAssignID =  child.selectSingleNodeText("ASSIGNID");
				data = child.selectSingleNode("ASSIGNNAME");
				if (data != null && data.getCDATA() != null && !data.getCDATA().trim().equals("null")) {
					mTaskInfo.mAssignname = data.getCDATA();
				}
				
				mTaskInfo.mStartdate =  child.selectSingleNodeText("STARTDATE");
				mTaskInfo.mDuedate =  child.selectSingleNodeText("DUEDATE");
				mTaskInfo.mFinishpercent = child.selectSingleNodeText("FINISHPERCENT");
				mTaskInfo.mOperatetype = child.selectSingleNodeText("OPERATETYPE");
				mTaskInfo.mPraiseCount = child.selectSingleNodeText("PRAISECOUNT");
				mTaskInfo.ISPMBANK = child.selectSingleNodeText("ISPMBANK");
				mTaskInfo.XJLX = child.selectSingleNodeText("XJLX");
			} else {
				// Without TASK there is no task to show, so the reply counts as failed.
				isValid = false;
			}
			// This check is needed because mTaskInfo is null when no TASK has been parsed.
			if(mTaskInfo != null){
			// The COMMENTCONTENT CDATA is read for every task; in the "Y" branch it is read again
			// straight from the node.
			mTaskInfo.mTaskContent = xmlNode.selectNodeCDATA("COMMENTCONTENT");
			mTaskInfo.isXJ = xmlNode.selectSingleNodeText("ISXJ");
			//判断是否是评分
			if("Y".equals(mTaskInfo.isXJ)){
				mTaskInfo.mTaskContent = xmlNode.selectSingleNode("COMMENTCONTENT").getCDATA();
				mTaskInfo.mGrade = xmlNode.selectSingleNodeText("GRADE");
				// ZDQS was already read as text into mTaskInfo.ZDQS; here its CDATA goes into the
				// separate mZDQS field.
				mTaskInfo.mZDQS = child.selectSingleNode("ZDQS").getCDATA();
				mTaskInfo.mLHPFBZ = child.selectSingleNode("LHPFBZ").getCDATA();
				mTaskInfo.DF = child.selectSingleNodeText("DF");
				mTaskInfo.ZDQSX = child.selectSingleNodeText("ZDQSX");
				XmlNode fileNode = xmlNode.selectSingleNode("FILELIST");
				if(fileNode != null){	
					XmlNodeList nodeFiles = fileNode.selectChildNodes();
					
					mTaskInfo.fileInfos = new ArrayList<FileInfo>(nodeFiles.count());
					
					for(int j=0;j<nodeFiles.count();j++){
						XmlNode child2 = nodeFiles.get(j);
						FileInfo fileInfo = new FileInfo();
						fileInfo.mFileID = child2.selectSingleNodeText("FILEID");
						fileInfo.mFileName = child2.selectSingleNode("FILENAME").getCDATA();
						fileInfo.mFileExt = child2.selectSingleNodeText("FILEEXT");
						fileInfo.mFilePath = child2.selectSingleNodeText("FILEPATH");
						fileInfo.mFileCondensePath = child2.selectSingleNodeText("FILECONDENSEPATH");
						mTaskInfo.fileInfos.add(fileInfo);
					}
				}
			}
			}
			// USERS is parsed even when TASK was missing and isValid was set false, so visible
			// members can exist alongside a false result.
			XmlNode users = xmlNode.selectSingleNode("USERS");
			XmlNodeList userList = null;
			if(users != null){
				userList = users.selectChildNodes();
				if(userList != null && userList.count() > 0){
					mVisibleMembers = new ArrayList<MemberInfo>();
					for(int i=0;i<userList.count();i++){
						XmlNode user = userList.get(i);
						MemberInfo member = new MemberInfo();
						member.mUserID = user.selectSingleNodeText("USERID");
						member.mUserName = user.selectSingleNodeText("USERNAME");
						// SECLECTED is spelled as the server sends it. Only "true", in any case,
						// marks the member selected, and CHECKDISABLED sets mIsCheckdAbled the
						// same way.
						member.mIsSelected = "true".equalsIgnoreCase(user.selectSingleNodeText("SECLECTED"));
						member.mIsCheckdAbled = "true".equalsIgnoreCase(user.selectSingleNodeText("CHECKDISABLED"));
						mVisibleMembers.add(member);
					}
				}
			}
		}else{
			// On a load failure the whole raw reply is logged and false is returned, with no
			// fields changed.
			Logger.debugMessage("RspGetTaskDetailEvent.parserResponse(): load XML error == " + xml);
		}
		return isValid;
	}

	public TaskInfo getTaskInfo() {
		return mTaskInfo;
	}

	public FriendMsgInfo getFriendMsgInfo() {
		return info;
	}

	public void setFriendMsgInfo(FriendMsgInfo info) {
		this.info = info;
	}

	public ArrayList<MemberInfo> getVisibleMember() {
		return mVisibleMembers;
	}
	
}
