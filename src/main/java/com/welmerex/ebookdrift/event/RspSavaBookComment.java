/*
 * Parses the reply to saving a comment on a drift book into a CommentInfo ready for display.
 * Before the reply arrives, the caller stores the reply target with setToUserId and setToUserName
 * and the child-comment flag with setisChildComm. parserResponse copies that target into the new
 * comment and reads the remaining fields from the COMMENT node. A non-success RETURECODE makes the
 * reply invalid, while a success reply without COMMENT stays valid and getMember returns null.
 */
package com.welmerex.ebookdrift.event;

import android.text.TextUtils;

import com.welmerex.kcool.http.event.ReqKCoolEvent;
import com.welmerex.kcool.http.event.RspKCoolEvent;
import com.welmerex.kcool.model.CommentInfo;
import com.welmerex.kcool.util.xml.XmlNode;

/**保存漂流书评论
 */

public class RspSavaBookComment extends RspKCoolEvent {
	private CommentInfo member;
	/**
	 * Stored for the caller and returned unchanged by getIsChildComm; parserResponse never reads
	 * it.
	 */
	private int isChildComm;
	/**
	 * The reply target comes from the caller, not from the server reply, and empty values are
	 * skipped when the comment is built.
	 */
	private String toUser;
	private String toUserName;
	public RspSavaBookComment() {
		super(ReqKCoolEvent.REQ_SAVABOOKCOMMENT);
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
			if (comment == null)
				return isValid;

			member = new CommentInfo();
			member.mUserId = comment.selectSingleNodeText("CREATEUSER");
			member.USERNAME = comment.selectNodeCDATA("CREATEUSERNAME");

			if (!TextUtils.isEmpty(toUser))
				member.RUSERID = toUser;
			if (!TextUtils.isEmpty(toUserName))
				member.RUSERNAME = toUserName;

			// 回复对象就是评论人本身时不记录回复对象
			if (member.mUserId.equals(member.RUSERID)) {
				member.RUSERNAME = null;
				member.RUSERID = null;
			}

			member.mCommentID = comment.selectSingleNodeText("COMMENTID");
			member.USERFACEPATH = comment.selectSingleNodeText("USERFACEPATH");
			member.COMMENTDATE = comment.selectSingleNodeText("COMMENTDATE");
			member.CONTENT = comment.selectNodeCDATA("COMMENTCOMTEXT");
			// mCommentContent mirrors CONTENT, so code that reads either field sees the same text.
			member.mCommentContent = member.CONTENT;
			member.PRAISEDCOUNT = comment.selectSingleNodeText("GIVESIZE");
			// A newly saved comment always starts unliked.
			member.PRAISED = "N";
		}
		return isValid;
	}

	public CommentInfo getMember() {
		return member;
	}

	public void setisChildComm(int flag) {
		this.isChildComm = flag;
	}
	
	public int getIsChildComm() {
		return isChildComm;
	}
	
	public void setToUserId(String touser){
		this.toUser=touser;
	}
	
	public void setToUserName(String toUserName){
		this.toUserName=toUserName;
	}

}
