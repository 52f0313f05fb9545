/*
 * Parses a single-discussion detail response into three results: the discussion itself, its member
 * list and its attachments. parserResponse finds DISCUSSIONINFO and reads its DISCUSSION, USERS
 * and FILELIST children independently, so a missing section leaves only that result untouched. The
 * getters return the same objects the parser fills.
 */
package com.welmerex.kcool.http.event;

import com.welmerex.kcool.model.DisInfo;
import com.welmerex.kcool.model.FileInfo;
import com.welmerex.kcool.model.MemberInfo;
import com.welmerex.kcool.util.xml.XmlNode;
import com.welmerex.kcool.util.xml.XmlNodeList;

import java.util.ArrayList;

public class RspGetDisDetailEvent extends RspKCoolEvent {
	private DisInfo mDisInfo = new DisInfo();
	private ArrayList<MemberInfo> mUserList = new ArrayList<MemberInfo>();
	/**
	 * Stays null until a response with at least one file is parsed.
	 */
	private ArrayList<FileInfo> mFileList;

	public RspGetDisDetailEvent() {
		super(ReqKCoolEvent.REQ_GETDISDETAIL_EVENT);
	}

	public DisInfo getDisInfo() {
		return mDisInfo;
	}

	public ArrayList<MemberInfo> getUserInfo() {
		return mUserList;
	}

	public ArrayList<FileInfo> getFileInfo() {
		return mFileList;
	}

	@Override
	public boolean parserResponse(String xml) {
		XmlNode root = new XmlNode();
		isValid = root.loadXml(xml);
		if (isValid) {
			XmlNode node = root.selectSingleNode("DISCUSSIONINFO");
			if (node != null) {
				// All three sections are looked up before any of them is parsed, and each one is
				// optional.
				XmlNode discusion = node.selectSingleNode("DISCUSSION");
				XmlNode user = node.selectSingleNode("USERS");
				XmlNode file = node.selectSingleNode("FILELIST");

				if (discusion != null) {
					mDisInfo.mID = discusion.selectSingleNodeText("DISID");
					XmlNode cdata = discusion.selectSingleNode("DISSUBJECT");
					// The subject is taken only when its CDATA is present and is not the literal
					// text null after trimming. Otherwise mName keeps its prior value.
					if (cdata != null && cdata.getCDATA() != null && !cdata.getCDATA().trim().equals("null")) {
						mDisInfo.mName = cdata.getCDATA();
					}
					mDisInfo.mUserFace = discusion.selectSingleNodeText("USERFACE");
					// The plain text is stored first as a fallback and is overwritten below by the
					// CDATA when that holds a real value.
					mDisInfo.mCreatedBy = discusion.selectSingleNodeText("CREATEDBY");
					cdata = discusion.selectSingleNode("CREATEDBY");
					if (cdata != null && cdata.getCDATA() != null && !cdata.getCDATA().trim().equals("null")) {
						mDisInfo.mCreatedBy = cdata.getCDATA();
					}
					mDisInfo.mCreatedDate = discusion.selectSingleNodeText("CREATEDDATE");
					mDisInfo.mCommmentCount = discusion.selectSingleNodeText("COMMMENTCOUNT");
					mDisInfo.mLimit = discusion.selectSingleNodeText("LIMIT");
					cdata = discusion.selectSingleNode("DISCONTENT");
					if (cdata != null) {
						mDisInfo.mCommentContent = cdata.getCDATA();
					}
				}
				if (user != null) {
					XmlNodeList users = user.selectChildNodes();
					if (users != null && users.count() > 0) {
						int cout = users.count();
						// Replaces the initial empty list with one sized to the child count, so
						// three children give a capacity of three.
						mUserList = new ArrayList<MemberInfo>(cout);
						for (int i = 0; i < cout; i++) {
							MemberInfo info = new MemberInfo();
							XmlNode child = users.get(i);
							info.mUserID = child.selectSingleNodeText("USERID");
							info.mUserName = child.selectSingleNodeText("USERNAME");
							// Only the text true, in any case, selects a member. A missing or
							// different value gives false.
							info.mIsSelected = "true".equalsIgnoreCase(child.selectSingleNodeText("SECLECTED"));
							mUserList.add(info);
						}
					}
				}
				if (file != null) {
					XmlNodeList files = file.selectChildNodes();
					if (files != null && files.count() > 0) {
						int cout = files.count();
						mFileList = new ArrayList<FileInfo>(cout);
						for (int i = 0; i < cout; i++) {
							FileInfo info = new FileInfo();
							XmlNode child = files.get(i);
							info.mFileID = child.selectSingleNodeText("FILEID");
							XmlNode data = child.selectSingleNode("FILENAME");
							// Uses the same null checks as the subject, so a missing or literal
							// null file name is not assigned to mFileName.
							if (data != null && data.getCDATA() != null
									&& !data.getCDATA().trim().equals("null")) {
								info.mFileName = data.getCDATA();
							}
							info.mFileExt = child.selectSingleNodeText("FILEEXT");
							info.mFilePath = child.selectSingleNodeText("FILEPATH");
							info.mFileCondensePath = child.selectSingleNodeText("FILECONDENSEPATH");
							info.mCreatedDate = child.selectSingleNodeText("CREATEDDATE");
							info.mLimit = child.selectSingleNodeText("LIMIT");
							mFileList.add(info);
						}
					}
				}
			}
		}

		return isValid;
	}
}
