/*
 * Converts a discussion-comment XML response into a list of CommentInfo, each with its own replies
 * and attachments. parserResponse walks the children of COMMENTINFO and fills the top-level
 * fields. It then reads one level of SUBCOMMENTLIST children into subCommentList, and both levels
 * pass their FILELIST node to getFileList. Results accumulate in commentList, which
 * getCommentInfos returns directly, and a failed load is only logged.
 */
package com.welmerex.kcool.http.event;

import com.welmerex.kcool.model.CommentInfo;
import com.welmerex.kcool.model.FileInfo;
import com.welmerex.kcool.util.Logger;
import com.welmerex.kcool.util.xml.XmlNode;
import com.welmerex.kcool.util.xml.XmlNodeList;

import java.util.ArrayList;

public class RspGetDisCommentEvent extends RspKCoolEvent {

	/**
	 * Filled by parserResponse and never cleared, so repeated parses append to it.
	 */
	private ArrayList<CommentInfo> commentList = new ArrayList<CommentInfo>();

	public RspGetDisCommentEvent() {
		super(ReqKCoolEvent.REQ_GETDISCOMMENT_EVENT);
	}

	public ArrayList<CommentInfo> getCommentInfos() {
		return commentList;
	}

	@Override
	public boolean parserResponse(String xml) {
		XmlNode root = new XmlNode();
		isValid = root.loadXml(xml);
		if (isValid) {
			XmlNode commentnodes = root.selectSingleNode("COMMENTINFO");
			if (commentnodes != null) {
				XmlNodeList commentlist = commentnodes.selectChildNodes();
				if (commentlist != null && commentlist.count() > 0) {
					// Every child is treated as a comment, and its tag name is not checked.
					for (int i = 0; i < commentlist.count(); i++) {
						CommentInfo info1 = new CommentInfo();
						XmlNode child1 = commentlist.get(i);

						info1.mCommentID = child1.selectSingleNodeText("COMMENTID");
						info1.mCommentDate = child1.selectSingleNodeText("COMMENTDATE");
						// Content and author come from CDATA sections, while ids, dates and flags
						// are read as plain node text.
						XmlNode data = child1.selectSingleNode("COMMENTCONTENT");
						if (data != null) {
							info1.mCommentContent = data.getCDATA();
						}

						data = child1.selectSingleNode("CREATEDBY");
						if (data != null) {
							info1.mCreatedBy = data.getCDATA();
						}

						info1.mUserFace = child1.selectSingleNodeText("USERFACE");
						info1.mLimit = child1.selectSingleNodeText("LIMIT");

						info1.xjGrade = child1.selectSingleNodeText("XJGRADE");
						info1.ISADMIN = child1.selectSingleNodeText("ISADMIN");
						info1.ASSIGNUSERIDSS = child1.selectSingleNodeText("ASSIGNUSERIDSS");
						data = child1.selectSingleNode("ASSIGNUSERNAMES");
						if (data != null) {
							info1.ASSIGNUSERNAMES = data.getCDATA();
						}

						info1.zgState = child1.selectSingleNodeText("ZGSTATE");
						info1.PRAISED = child1.selectSingleNodeText("PRAISED");
						info1.PRAISEDCOUNT = child1.selectSingleNodeText("PRAISEDCOUNT");
						info1.IMPLEVEL = child1.selectSingleNodeText("IMPLEVEL");
						info1.ISPROBLEM = child1.selectSingleNodeText("ISPROBLEM");
						info1.HASRATECHECK = child1.selectSingleNodeText("HASRATECHECK");

						// This is null, not an empty list, when the comment has no attachments,
						// because getFileList returns null in that case.
						info1.mFileList = getFileList(child1.selectSingleNode("FILELIST"));
						XmlNode subCommentInfo = child1.selectSingleNode("SUBCOMMENTLIST");
						if (subCommentInfo != null) {
							XmlNodeList subConmentList = subCommentInfo.selectChildNodes();
							if (subConmentList != null) {
								// Created whenever the child node list exists, even with zero
								// entries, so a present but empty SUBCOMMENTLIST gives an empty
								// list.
								info1.subCommentList = new ArrayList<CommentInfo>();
								for (int m = 0; m < subConmentList.count(); m++) {
									CommentInfo info2 = new CommentInfo();
									XmlNode child2 = subConmentList.get(m);
									// Replies use SUB-prefixed tag names, except USERFACE and
									// FILELIST, which share the top-level names.
									info2.mCommentID = child2.selectSingleNodeText("SUBCOMMENTID");
									info2.mCommentDate = child2.selectSingleNodeText("SUBCOMMENTDATE");
									// data is reused from the parent level, and each lookup
									// overwrites it before use.
									data = child2.selectSingleNode("SUBCOMMENTCONTENT");
									if (data != null) {
										info2.mCommentContent = data.getCDATA();
									}

									data = child2.selectSingleNode("SUBCREATEDBY");
									if (data != null) {
										info2.mCreatedBy = data.getCDATA();
									}

									info2.mUserFace = child2.selectSingleNodeText("USERFACE");
									info2.mFileList = getFileList(child2.selectSingleNode("FILELIST"));
									info2.SUBLIMIT = child2.selectSingleNodeText("SUBLIMIT");
									info1.subCommentList.add(info2);
								}
							}
						}

						commentList.add(info1);
					}
				}
			}
		}
		else {
			Logger.debugMessage("RspGetDisCommentEvent.parserResponse(): load XML error == " + xml);
		}

		return isValid;
	}

	/**
	 * Builds FileInfo entries from the children of a FILELIST node, one per child in document
	 * order. It returns null when the node is null or has no children, so callers must check
	 * before iterating.
	 */
	private ArrayList<FileInfo> getFileList(XmlNode fileNodes) {
		if (fileNodes != null) {
			XmlNodeList fileList = fileNodes.selectChildNodes();
			if (fileList != null && fileList.count() > 0) {
				ArrayList<FileInfo> list = new ArrayList<FileInfo>();
				for (int i = 0; i < fileList.count(); i++) {
					XmlNode filenode = fileList.get(i);
					FileInfo fileInfo = new FileInfo();
					fileInfo.mFileID = filenode.selectSingleNodeText("FILEID");
					XmlNode cdata = filenode.selectSingleNode("FILENAME");
					if (cdata != null) {
						fileInfo.mFileName = cdata.getCDATA();
					}
					fileInfo.mFileExt = filenode.selectSingleNodeText("FILEEXT");
					fileInfo.mFilePath = filenode.selectSingleNodeText("FILEPATH");
					fileInfo.mFileCondensePath = filenode.selectSingleNodeText("FILECONDENSEPATH");
					list.add(fileInfo);
				}
				return list;
			}
		}
		return null;
	}
}
