/*
 * Parses a discussion-detail response that also carries a return code and description.
 * parserResponse reads RETURECODE and RETUREDESC from the root as soon as the XML loads. It then
 * fills the discussion, member list and attachment list from DISCUSSIONINFO, and each of those
 * sections is optional. Beyond the fields the plain detail parser reads, it records edit, praise,
 * read, reply and web-link fields, and it defaults the content to an empty string.
 */
package com.welmerex.kcool.http.event;

import com.welmerex.kcool.model.DisInfo;
import com.welmerex.kcool.model.FileInfo;
import com.welmerex.kcool.model.MemberInfo;
import com.welmerex.kcool.util.xml.XmlNode;
import com.welmerex.kcool.util.xml.XmlNodeList;

import java.util.ArrayList;

public class RspGetDisDetailWithHtmlEvent extends RspKCoolEvent {
	private DisInfo mDisInfo = new DisInfo();
	private ArrayList<MemberInfo> mUserList = new ArrayList<MemberInfo>();
	/**
	 * Null until a parsed response lists at least one file, so callers must check before
	 * iterating.
	 */
	private ArrayList<FileInfo> mFileList;
	private String returnCode;
	private String returnDesc;

	public RspGetDisDetailWithHtmlEvent() {
		super(ReqKCoolEvent.REQ_findDiscussionWithHtmlById_EVENT);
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

	public String getReturnCode() {
		return returnCode;
	}

	public String getReturnDesc() {
		return returnDesc;
	}

	@Override
	public boolean parserResponse(String xml) {
		XmlNode root = new XmlNode();
		isValid = root.loadXml(xml);
		if (isValid) {

			// Read before DISCUSSIONINFO is checked, so the status is available even when that
			// section is absent.
			returnCode = root.selectSingleNodeText("RETURECODE");
			returnDesc = root.selectSingleNodeText("RETUREDESC");
			XmlNode node = root.selectSingleNode("DISCUSSIONINFO");
			if (node != null) {
				XmlNode discusion = node.selectSingleNode("DISCUSSION");
				XmlNode user = node.selectSingleNode("USERS");
				XmlNode file = node.selectSingleNode("FILELIST");

				if (discusion != null) {

					mDisInfo.mID = discusion.selectSingleNodeText("DISID");
					XmlNode cdata = discusion.selectSingleNode("DISSUBJECT");
					// DISSUBJECT CDATA is ignored when it is missing or equals the text null after
					// trimming, and mName then stays as it was.
					if (cdata != null && cdata.getCDATA() != null && !cdata.getCDATA().trim().equals("null")) {
						mDisInfo.mName = cdata.getCDATA();
					}
					mDisInfo.mUserFace = discusion.selectSingleNodeText("USERFACE");
					// The text value is a fallback, replaced by the CDATA when that is non-null
					// and not the word null.
					mDisInfo.mCreatedBy = discusion.selectSingleNodeText("CREATEDBY");
					cdata = discusion.selectSingleNode("CREATEDBY");
					if (cdata != null && cdata.getCDATA() != null && !cdata.getCDATA().trim().equals("null")) {
						mDisInfo.mCreatedBy = cdata.getCDATA();
					}
					mDisInfo.mCreatedDate = discusion.selectSingleNodeText("CREATEDDATE");
					mDisInfo.ISEDIT = discusion.selectSingleNodeText("ISEDIT");
					mDisInfo.mCommmentCount = discusion.selectSingleNodeText("COMMMENTCOUNT");
					mDisInfo.mLimit = discusion.selectSingleNodeText("LIMIT");

					XmlNode content = discusion.selectSingleNode("DISCONTENT");
					// Unlike the subject, the content has no null-word check: it defaults to an
					// empty string only when DISCONTENT is absent, and otherwise whatever getCDATA
					// returns is stored.
					mDisInfo.mCommentContent = content != null ? content.getCDATA() : "";
					mDisInfo.mPraiseCount = discusion.selectSingleNodeText("PRAISECOUNT");
					mDisInfo.mOperateType = discusion.selectSingleNodeText("OPERATETYPE");
					mDisInfo.mReadCount = discusion.selectSingleNodeText("READCOUNT");
					mDisInfo.mReplyType = discusion.selectSingleNodeText("REPLYTYPE");
					mDisInfo.mPraiseNames = discusion.selectSingleNodeText("PRIUSERNAMES");

					mDisInfo.mContentURL = discusion.selectSingleNodeText("CONTENTURL");
					mDisInfo.ISWEBPAGEHREF = discusion.selectSingleNodeText("ISWEBPAGEHREF");
					// The web link is read from CDATA, and only when WEBPAGEHREF exists. The
					// ISWEBPAGEHREF flag above is stored as raw text.
					XmlNode data1 = discusion.selectSingleNode("WEBPAGEHREF");
					if (data1 != null) {
						mDisInfo.WEBPAGEHREF = data1.getCDATA();
					}

				}
				if (user != null) {
					XmlNodeList users = user.selectChildNodes();
					if (users != null && users.count() > 0) {
						int cout = users.count();
						// Replaces the initial list with one sized to the child count. With no
						// USERS children, the empty list from the field initializer stays.
						mUserList = new ArrayList<MemberInfo>(cout);
						for (int i = 0; i < cout; i++) {
							MemberInfo info = new MemberInfo();
							XmlNode child = users.get(i);
							info.mUserID = child.selectSingleNodeText("USERID");
							info.mUserName = child.selectSingleNodeText("USERNAME");
							// SECLECTED must read true, ignoring case. Anything else, including a
							// missing node, gives false.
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
							// A missing or literal null file name leaves mFileName unassigned,
							// while the other file fields are still read.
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
