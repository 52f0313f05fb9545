/*
 * Parses the reply to saving a comment or reply on a knowledge-base discussion point. It reads the
 * new comment, including the replied-to user (RUSERNAME, RUSERID), from the REPLYSCOMMENT node
 * into one CommentInfo. Success comes from RETURECODE. parserResponse also returns false when
 * REPLYSCOMMENT is absent, even though the XML loaded. isComment is a flag carried with the reply
 * that parsing never reads or changes.
 */
package com.welmerex.kcool.http.event;

import com.welmerex.kcool.model.CommentInfo;
import com.welmerex.kcool.util.xml.XmlNode;

/**
 * 功能描述：保存功能点评论
 */
public class RspSaveKnoDiscussionComment extends RspKCoolEvent {
	private boolean mIsSuccess;
	private CommentInfo commentInfo = new CommentInfo();
	/**
	 * Defaults to true; only setComment changes it.
	 */
	private boolean isComment = true;

	public RspSaveKnoDiscussionComment() {
		super(ReqKCoolEvent.REQ_saveKnoDiscussionComment);
	}

	@Override
	public boolean parserResponse(String xml) {
		XmlNode xmlNode = new XmlNode();
		isValid = xmlNode.loadXml(xml);
		if (isValid) {
			String RETURECODE = xmlNode.selectSingleNodeText("RETURECODE");
			// Set before REPLYSCOMMENT is checked, so it can be true even when parsing then
			// reports false.
			if ("success".equalsIgnoreCase(RETURECODE)) {
				mIsSuccess = true;
			}
			XmlNode REPLYSCOMMENT = xmlNode.selectSingleNode("REPLYSCOMMENT");
			if (REPLYSCOMMENT != null) {
			commentInfo.mCommentID = REPLYSCOMMENT
					.selectSingleNodeText("COMMENTID");
			commentInfo.mCreatedBy = REPLYSCOMMENT
					.selectSingleNodeText("USERNAME");
			commentInfo.mUserId = REPLYSCOMMENT.selectSingleNodeText("USERID");
			XmlNode COMENTCONTENT = REPLYSCOMMENT.selectSingleNode("COMENTCONTENT");
			// Content comes from CDATA only when COMENTCONTENT exists; otherwise mCommentContent
			// keeps its default.
			if (COMENTCONTENT != null) {
				commentInfo.mCommentContent = COMENTCONTENT.getCDATA();
			}
			commentInfo.RUSERNAME = REPLYSCOMMENT.selectSingleNodeText("RUSERNAME");
			commentInfo.RUSERID = REPLYSCOMMENT.selectSingleNodeText("RUSERID");
			} else {
				// No reply comment to show (a failure reply), so the result counts as failed.
				isValid = false;
			}
		}
		// False either because the XML did not load or because REPLYSCOMMENT was missing.
		return isValid;
	}

	public CommentInfo getCommentInfo() {
		return commentInfo;
	}

	public boolean isSuccess() {
		return mIsSuccess;
	}

	public boolean isComment() {
		return isComment;
	}

	public void setComment(boolean isComment) {
		this.isComment = isComment;
	}
}
