/*
 * Parses the reply to a REQ_SAVEGIVECOM request into a CommentInfo and carries two values set by
 * the caller: a child-comment flag and a type code. parserResponse makes the reply invalid on a
 * non-success RETURECODE. Otherwise it builds the comment from the COMMENT node, always marked
 * unliked. getTypeStr turns the type code set through setTypeName into a label.
 */
package com.welmerex.ebookdrift.event;

import com.welmerex.kcool.http.event.ReqKCoolEvent;
import com.welmerex.kcool.http.event.RspKCoolEvent;
import com.welmerex.kcool.model.CommentInfo;
import com.welmerex.kcool.util.xml.XmlNode;

/**
 * 点赞和异常
 */
public class RspSaveGiveCom extends RspKCoolEvent {
	private CommentInfo commentInfo;	
	private int isChildComm;
	private String typeName;

	public RspSaveGiveCom(){
		super(ReqKCoolEvent.REQ_SAVEGIVECOM);
	}

	@Override
	public boolean parserResponse(String responseContent) {
		XmlNode xmlnode = new XmlNode();
		isValid = xmlnode.loadXml(responseContent);
		if (isValid) {
			String RETURECODE = xmlnode.selectSingleNodeText("RETURECODE");
			if (!RETURECODE.equals("success")) {
				isValid = false;
				return isValid;
			}

			XmlNode comment = xmlnode.selectSingleNode("COMMENT");
			// A success response with no COMMENT stays valid, but commentInfo is not built and
			// getCommentInfo can return null.
			if (comment == null)
				return isValid;

			commentInfo = new CommentInfo();
			commentInfo.mUserId = comment.selectSingleNodeText("CREATEUSER");
			commentInfo.USERNAME = comment.selectNodeCDATA("CREATEUSERNAME");
			commentInfo.mCommentID = comment.selectSingleNodeText("COMMENTID");

			commentInfo.USERFACEPATH = comment.selectSingleNodeText("USERFACEPATH");
			commentInfo.COMMENTDATE = comment.selectSingleNodeText("COMMENTDATE");
			commentInfo.CONTENT = comment.selectNodeCDATA("COMMENTCOMTEXT");
			// mCommentContent mirrors CONTENT, built the same way as in RspSavaBookComment.
			commentInfo.mCommentContent =commentInfo.CONTENT;
			commentInfo.PRAISEDCOUNT = comment.selectSingleNodeText("GIVESIZE");
			// The returned comment is always marked unliked, whatever the reply says.
			commentInfo.PRAISED = "N";
		}
		return isValid;
	}
	
	public CommentInfo getCommentInfo() {
		return commentInfo;
	}
	
	/**
	 * Stored and returned by isChildComm; parserResponse never reads it.
	 */
	public void setChildComm(int falg){
		this.isChildComm=falg;
	}
	
	public int isChildComm() {
		return isChildComm;
	}
	
	public void setTypeName(String typeName){
		this.typeName=typeName;
	}
	/**
	 * typeName must be set before this is called. A value of 2 or 3 picks one of two fixed labels,
	 * and any other value, for example 1, gives an empty string.
	 */
	public String getTypeStr() {
		String type="";
		if (typeName.equals("2")) {
			type="点赞异常";
		}else if (typeName.equals("3")) {
			type="鄙视异常";
		}
		return type;
	}
	
	public String getTypeName() {
		return typeName;
	}

}
