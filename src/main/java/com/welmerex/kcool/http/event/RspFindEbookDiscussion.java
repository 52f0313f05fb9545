/*
 * Parses a discussion-list XML response into FriendMsgInfo records, each carrying its praisers and
 * its replies. parserResponse keeps the raw XML for getMsgXml, sets the inherited isValid from
 * loading it, and walks every child of "list". For each child it copies the scalar fields, builds
 * a comma-joined praiser name string with a parallel id list, derives the praise flag from
 * operateType, and builds a CommentInfo list from "replys". msgList is created only when "list"
 * has children. success is never set by parsing and changes only through setSuccess.
 */
package com.welmerex.kcool.http.event;

import com.welmerex.kcool.model.CommentInfo;
import com.welmerex.kcool.model.FriendMsgInfo;
import com.welmerex.kcool.util.xml.XmlNode;
import com.welmerex.kcool.util.xml.XmlNodeList;

import java.util.ArrayList;

//知识讨论查询
public class RspFindEbookDiscussion extends RspKCoolEvent {

	private ArrayList<FriendMsgInfo> msgList;
	private String msgXml;
	/**
	 * Stays false unless a caller uses setSuccess.
	 */
	boolean success = false;

	public RspFindEbookDiscussion() {
		super(ReqKCoolEvent.REQ_findEbookDiscussion);
	}

	public boolean parserResponse(String xml) {
		// Stored before loading, so getMsgXml returns the text even when the XML fails to load.
		msgXml = xml;
		XmlNode xmlNode = new XmlNode();
		isValid = xmlNode.loadXml(xml);
		if (isValid) {
			XmlNode listXML = xmlNode.selectSingleNode("list");
			XmlNodeList nodeList = listXML.selectChildNodes();
			if (nodeList != null && nodeList.count() > 0) {
				msgList = new ArrayList<FriendMsgInfo>(nodeList.count());
				for (int i = 0; i < nodeList.count(); i++) {
					XmlNode child = nodeList.get(i);
					FriendMsgInfo info = new FriendMsgInfo();
					info.mDISCUSSIONID = child.selectSingleNodeText("disId");
					info.mUSERFACE = child.selectSingleNodeText("facePath");
					info.mUSERNAME = child.selectCurrentSingleNode("userName",
							child);
					info.mdisNum = child.selectSingleNodeText("disNum");
					info.mTIME = child.selectSingleNodeText("createDate");
					child.selectSingleNode("praise");

					info.mDISCUSSIONCONTENT = child.selectSingleNode(
							"disContent").getCDATA();
					info.USERID = child.selectSingleNodeText("userId");
					XmlNode userNamesNode = child.selectSingleNode("userNames");
					if (userNamesNode != null) {
						XmlNodeList userList = userNamesNode.selectChildNodes("e");
						if (userList != null) {
							// 点赞人员列表
							info.mPRAISEDNAMES = "";
							info.PRAISEDNAMESIDLIST = new ArrayList<String>();
							for (int k = 0; k < userList.count(); k++) {
								XmlNode userNode = userList.get(k);
								if (k == userList.count() - 1) {
									info.mPRAISEDNAMES += userNode
											.selectSingleNodeText("name");
								} else {
									info.mPRAISEDNAMES += userNode
											.selectSingleNodeText("name") + "，";
								}
								String id = userNode.selectSingleNodeText("id");
								info.PRAISEDNAMESIDLIST.add(id);
							}
						}
					}
					// "plus" in any letter case gives "N"; any other value, or a missing one,
					// gives "Y".
					if ("plus".equalsIgnoreCase(child
							.selectSingleNodeText("operateType"))) {
						info.mPRAISED = "N";
					} else {
						info.mPRAISED = "Y";
					}

					info.mPRAISEDCOUNT = child.selectSingleNodeText("praiseCount");
					info.mSHARESOUREID = child.selectSingleNodeText("bookId");
					info.types = child.selectSingleNodeText("type");
					info.mSHARETITLE = child.selectSingleNode("bookTitle")
							.getCDATA();
					info.mSHAREINFO = child.selectSingleNodeText("mobileImgPath");
					info.MSG_ID = child.selectSingleNodeText("metaid");
					//评论列表
					XmlNode replysNode = child.selectSingleNode("replys");
					XmlNodeList replyList = replysNode != null ? replysNode
							.selectChildNodes() : null;
					// The count is stored as a string; three reply nodes give "3", and a missing
					// "replys" node gives "0".
					info.mCOMMENTCOUNT = (replyList != null ? replyList.count() : 0)+"";
					if (replyList != null && replyList.count() > 0) {
						ArrayList<CommentInfo> commentInfoList = new ArrayList<CommentInfo>();
						for (int j = 0; j < replyList.count(); j++) {
							XmlNode replyNode = replyList.get(j);
							CommentInfo commentInfo = new CommentInfo();
							commentInfo.mCommentID = replyNode
									.selectSingleNodeText("commentId");
							commentInfo.mCreatedBy = replyNode
									.selectSingleNodeText("userName");
							commentInfo.mUserId = replyNode
									.selectSingleNodeText("userId");
							XmlNode cdata = replyNode
									.selectSingleNode("comentContent");
							// Content is set only when CDATA exists and its trimmed text is not
							// the literal "null"; otherwise mCommentContent keeps its default.
							if (cdata != null && cdata.getCDATA() != null&&!cdata.getCDATA().trim().equals("null")) {
								commentInfo.mCommentContent = replyNode
										.selectSingleNode("comentContent")
										.getCDATA();
							}
							commentInfo.mUserId = replyNode
									.selectSingleNodeText("userId");
							commentInfo.RUSERID = replyNode
									.selectSingleNodeText("ruserId");
							commentInfo.RUSERNAME = replyNode
									.selectSingleNodeText("ruserName");
							// A reply whose author is also its target has both target fields
							// cleared, so it reads as a reply with no one addressed.
							if(commentInfo.mUserId.equals(commentInfo.RUSERID)){
								commentInfo.RUSERNAME=null;
								commentInfo.RUSERID=null;
							}
							commentInfoList.add(commentInfo);
						}
						info.mCOMMENTLIST = commentInfoList;
					}

					// Each record is added only after its praisers and replies are filled in.
					msgList.add(info);
				}
			}
		}

		return isValid;
	}

	public ArrayList<FriendMsgInfo> getMsgList() {
		return msgList;
	}

	public void setMsgList(ArrayList<FriendMsgInfo> msgList) {
		this.msgList = msgList;
	}

	public String getMsgXml() {
		return msgXml;
	}

	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

}
