/*
 * Parses a COMMENTINFO response into CommentInfo entries, each with an optional list of attachment
 * FileInfo objects taken from its own FILELIST child. parserResponse walks the comments in
 * document order and, inside each one, walks its attachments, so files stay grouped under the
 * comment they belong to. mCommentInfos is created only when the response has at least one
 * comment, so on a new event with none it is null.
 */
package com.welmerex.kcool.http.event;

import com.welmerex.kcool.model.CommentInfo;
import com.welmerex.kcool.model.FileInfo;
import com.welmerex.kcool.util.Logger;
import com.welmerex.kcool.util.xml.XmlNode;
import com.welmerex.kcool.util.xml.XmlNodeList;

import java.util.ArrayList;

public class RspGetFileReplyEvent extends RspKCoolEvent {
	private ArrayList<CommentInfo> mCommentInfos;

	public RspGetFileReplyEvent() {
		super(ReqKCoolEvent.REQ_GET_FILEREPLY_EVENT);
	}

	public ArrayList<CommentInfo> getCommentInfos() {
		return mCommentInfos;
	}

	@Override
	public boolean parserResponse(String rspString) {
		XmlNode xmlTree = new XmlNode();
		isValid = xmlTree.loadXml(rspString);
		if (isValid) {
			XmlNode commentInfo = xmlTree.selectSingleNode("COMMENTINFO");
			if (commentInfo != null) {
				XmlNodeList comment = commentInfo.selectChildNodes();
				if (comment != null && comment.count() > 0) {
					// A new list for each non-empty parse, so entries from earlier calls are
					// dropped.
					mCommentInfos = new ArrayList<CommentInfo>();
					for (int i = 0; i < comment.count(); i++) {
						CommentInfo cInfo = new CommentInfo();
						XmlNode child = comment.get(i);
						cInfo.mUserFace = child.selectSingleNodeText("USERFACE");
						cInfo.mLimit = child.selectSingleNodeText("LIMIT");
						cInfo.mCommentID = child.selectSingleNodeText("COMMENTID");
						cInfo.mCommentDate = child.selectSingleNodeText("COMMENTDATE");
						cInfo.mUserFace = child.selectSingleNodeText("USERFACE");

						XmlNode temp = null;

						temp = child.selectSingleNode("CREATEDBY");
						// Creator and content come from CDATA and are skipped when absent or when
						// they trim to "null", leaving those fields at their defaults.
						if (temp != null && temp.getCDATA() != null
								&& !temp.getCDATA().trim().equals("null")) {
							cInfo.mCreatedBy = temp.getCDATA();
						}

						temp = child.selectSingleNode("COMMENTCONTENT");
						if (temp != null && temp.getCDATA() != null
								&& !temp.getCDATA().trim().equals("null")) {
							cInfo.mCommentContent = temp.getCDATA();
						}

						// 附件
						XmlNode tempNode = child.selectSingleNode("FILELIST");
						if (tempNode != null) {
							XmlNodeList tmpnl = tempNode.selectChildNodes();
							if (tmpnl != null && tmpnl.count() > 0) {
								// The count is read once and used both to presize the list and to
								// bound the loop.
								int mFileCount = tmpnl.count();
								// mFileList is set only when the comment has at least one
								// attachment; comments without any leave it unset.
								cInfo.mFileList = new ArrayList<FileInfo>(mFileCount);
								for (int j = 0; j < mFileCount; j++) {
									XmlNode fnl = tmpnl.get(j);

									FileInfo fileInfo = new FileInfo();
									fileInfo.mFileID = fnl.selectSingleNodeText("FILEID");
									// Preset to the empty string, so an attachment whose FILENAME
									// is missing or "null" holds "" rather than the FileInfo
									// default.
									fileInfo.mFileName = "";
									temp = fnl.selectSingleNode("FILENAME");
									if (temp != null && temp.getCDATA() != null
											&& !temp.getCDATA().trim().equals("null")) {
										fileInfo.mFileName = temp.getCDATA();
									}
									fileInfo.mFileExt = fnl.selectSingleNodeText("FILEEXT");
									fileInfo.mFilePath = fnl.selectSingleNodeText("FILEPATH");
									fileInfo.mFileCondensePath = fnl
											.selectSingleNodeText("FILECONDENSEPATH");

									cInfo.mFileList.add(fileInfo);
								}
							}
						}
						// Added only after its attachments are parsed, so each stored comment is
						// complete.
						mCommentInfos.add(cInfo);
					}
				}
			}
		} else {
			Logger.debugMessage("RspGetFileReplyEvent.parserResponse(): load XML error == "
					+ rspString);
		}
		return isValid;
	}

}
