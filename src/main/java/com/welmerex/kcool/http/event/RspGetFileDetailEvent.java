/*
 * Parses a file-detail response into a FileInfo from the FILE node and a list of MemberInfo from
 * the USERS node. The two nodes are read independently, so either getter can return null while the
 * other holds data. On a new event, both stay null when their node is absent or, for USERS, empty.
 */
package com.welmerex.kcool.http.event;

import com.welmerex.kcool.model.FileInfo;
import com.welmerex.kcool.model.MemberInfo;
import com.welmerex.kcool.util.xml.XmlNode;
import com.welmerex.kcool.util.xml.XmlNodeList;

import java.util.ArrayList;

public class RspGetFileDetailEvent extends RspKCoolEvent {
	public static int i = 0;

	private FileInfo mFileInfo;

	private ArrayList<MemberInfo> mVisibleMembers;

	public RspGetFileDetailEvent() {
		super(ReqKCoolEvent.REQ_GET_FILEDETAIL_EVENT);
	}

	public boolean parserResponse(String rspString) {

		XmlNode xmlTree = new XmlNode();
		isValid = xmlTree.loadXml(rspString);
		if (isValid) {
			XmlNode n = xmlTree.selectSingleNode("FILE");
			if (n != null) {
				XmlNode temp = null;
				// Replaced on each parse that finds FILE; otherwise the earlier value stays.
				mFileInfo = new FileInfo();
				mFileInfo.mFileID = n.selectSingleNodeText("FILEID");

				temp = n.selectSingleNode("FILENAME");
				if (temp != null && temp.getCDATA() != null
						&& !temp.getCDATA().trim().equals("null")) {
					mFileInfo.mFileName = temp.getCDATA();
				}
				mFileInfo.mFileExt = n.selectSingleNodeText("FILEEXT");

				mFileInfo.mFilePath = n.selectSingleNodeText("FILEPATH");

				mFileInfo.mFileCondensePath = n.selectSingleNodeText("FILECONDENSEPATH");

				mFileInfo.mUserFace = n.selectSingleNodeText("USERFACE");
				mFileInfo.mCreatedDate = n.selectSingleNodeText("CREATEDDATE");
				mFileInfo.mLimit = n.selectSingleNodeText("LIMIT");
				mFileInfo.mCommmentCount = n.selectSingleNodeText("COMMMENTCOUNT");

				temp = n.selectSingleNode("CREATEDBY");
				if (temp != null && temp.getCDATA() != null
						&& !temp.getCDATA().trim().equals("null")) {
					mFileInfo.mCreatedBy = temp.getCDATA();
				}
			}

			XmlNode userNodes = xmlTree.selectSingleNode("USERS");
			if (userNodes != null) {
				XmlNodeList userList = userNodes.selectChildNodes();
				if (userList != null && userList.count() > 0) {
					// A fresh list on each parse that finds at least one user, so members from
					// earlier calls are dropped.
					mVisibleMembers = new ArrayList<MemberInfo>();
					for (int i = 0; i < userList.count(); i++) {
						XmlNode userNode = userList.get(i);
						MemberInfo memberInfo = new MemberInfo();
						memberInfo.mUserID = userNode.selectSingleNodeText("USERID");
						memberInfo.mUserName = userNode.selectSingleNodeText("USERNAME");
						// Only a SECLECTED value of "true", in any case, selects the member; other
						// text or a missing value gives false.
						memberInfo.mIsSelected = "true".equalsIgnoreCase(userNode
								.selectSingleNodeText("SECLECTED"));
						mVisibleMembers.add(memberInfo);
					}
				}
			}
		}

		return isValid;
	}

	public FileInfo getFileInfo() {
		return mFileInfo;
	}

	public ArrayList<MemberInfo> getVisibleMembers() {
		return mVisibleMembers;
	}

}
