/*
 * Parses a book detail reply in three parts. Fields under bookbasicdetail go into a KnoInfo, and
 * the read count and discussion total come from elsewhere in the document. Each child of
 * bookDiscussion/list becomes a FriendMsgInfo holding praise state, the names and ids of praising
 * users, and its replies as CommentInfo. The raw XML is kept before loading. Getters expose what
 * parserResponse filled in, and setters let callers replace it.
 */
package com.welmerex.kcool.http.event;

import com.welmerex.kcool.model.CommentInfo;
import com.welmerex.kcool.model.FriendMsgInfo;
import com.welmerex.kcool.model.KnoInfo;
import com.welmerex.kcool.util.xml.XmlNode;
import com.welmerex.kcool.util.xml.XmlNodeList;

import java.util.ArrayList;

public class RspFindBookDetail extends RspKCoolEvent {

	/**
	 * Created eagerly and filled in place, so getBookDetail is never null, even before parsing.
	 */
	KnoInfo bookDetail = new KnoInfo();
	private String mXml;
	private ArrayList<FriendMsgInfo> msgList;
	/**
	 * Starts as "0" but is replaced by the bookdisTotal text once the XML loads.
	 */
	private String totolCount = "0";
	
	public RspFindBookDetail() {
		super(ReqKCoolEvent.REQ_findBookDetail);
		
	}

	@Override
	public boolean parserResponse(String xml) {
		// Stored before loading, so getmXml returns the text even for a reply that fails to load.
		mXml = xml;
		XmlNode xmlNode = new XmlNode();
		isValid = xmlNode.loadXml(xml);
		if (isValid){
			XmlNode IMGLISTXml = xmlNode.selectSingleNode("bookbasicdetail");
			// bookreadtotal and bookdisTotal are searched from the root node, while the fields
			// below are read from bookbasicdetail.
			bookDetail.bookreadtotal = xmlNode.selectSingleNodeText("bookreadtotal");
			totolCount =  xmlNode.selectSingleNodeText("bookdisTotal");
			bookDetail.mKnoCreaters =  IMGLISTXml.selectSingleNodeText("creator");
			bookDetail.mKnoId = IMGLISTXml.selectSingleNodeText("id");
			bookDetail.mknoImgPath = IMGLISTXml.selectSingleNodeText("mobileImgPath");
			bookDetail.METAID = IMGLISTXml.selectSingleNodeText("metaid");
			bookDetail.mKnoTitle = IMGLISTXml.selectSingleNodeText("title");
			bookDetail.mCreatedate = IMGLISTXml.selectSingleNodeText("resinserttime");
			
			bookDetail.mPublisher = IMGLISTXml.selectSingleNodeText("publisher");
			bookDetail.subject = IMGLISTXml.selectSingleNodeText("abstract");
			
			bookDetail.selfControl = IMGLISTXml.selectSingleNodeText("selfControl");
			bookDetail.ebookAffixid = IMGLISTXml.selectSingleNodeText("ebookAffixid");
			bookDetail.affixUrl = IMGLISTXml.selectSingleNodeText("affixUrl");
			
			XmlNode bookDiscussionXML = xmlNode.selectSingleNode("bookDiscussion");
			if (bookDiscussionXML != null){
				XmlNode node = bookDiscussionXML.selectSingleNode("list");
				if (node != null){
					XmlNodeList nodeList = node.selectChildNodes();
					if (nodeList != null && nodeList.count() > 0) {
						FriendMsgInfo info;
						// msgList stays null unless the list node has at least one child.
						msgList = new ArrayList<FriendMsgInfo>(nodeList.count());
						for (int i = 0; i < nodeList.count(); i++) {
							XmlNode child = nodeList.get(i);
							info = new FriendMsgInfo();
							info.mDISCUSSIONID = child.selectSingleNodeText("disId");
							info.mUSERFACE = child.selectSingleNodeText("facePath");
							info.mUSERNAME = child.selectCurrentSingleNode("userName", child);
							String mUSERNAME = info.mUSERNAME;
							info.mTIME = child.selectSingleNodeText("createDate");
							info.mdisNum = child.selectSingleNodeText("disNum");
							XmlNode cdata = child.selectSingleNode("disContent");
							info.mDISCUSSIONCONTENT = cdata.getCDATA();
							// This plain-text value is replaced below whenever userNames has a
							// list of e children.
							info.mPRAISEDNAMES =  child.selectSingleNodeText("userNames");
							XmlNode USERNAMES = child.selectSingleNode("userNames");
							if (USERNAMES != null) {
								XmlNodeList USERList = USERNAMES
										.selectChildNodes("e");
								if (USERList != null) {
									// Reset to empty, then each name is appended with "，" after
									// every name but the last. For names A, B and C the result is
									// "A，B，C", and their ids go into PRAISEDNAMESIDLIST in the
									// same order.
									info.mPRAISEDNAMES = "";
									info.PRAISEDNAMESIDLIST = new ArrayList<String>();

									for (int k = 0; k < USERList.count(); k++) {
										XmlNode USER = USERList.get(k);
										if (k == USERList.count() - 1) {
											String mPRAISEDNAMES = info.mPRAISEDNAMES;
											info.mPRAISEDNAMES = mPRAISEDNAMES
													+ USER.selectSingleNodeText("name");
										} else {
											String mPRAISEDNAMES = info.mPRAISEDNAMES;
											info.mPRAISEDNAMES = mPRAISEDNAMES
													+ USER.selectSingleNodeText("name")
													+ "，";
										}
										String id = USER
												.selectSingleNodeText("id");
										info.PRAISEDNAMESIDLIST.add(id);
									}
								}
							}
							// "plus" in any letter case maps to "N". Any other value, including a
							// missing one, maps to "Y".
							if("plus".equalsIgnoreCase(child.selectSingleNodeText("operateType"))){
								info.mPRAISED = "N";
							}else{
								info.mPRAISED =  "Y";
							}
							info.mPRAISEDCOUNT = child.selectSingleNodeText("praiseCount");
							info.mSHARESOUREID = child.selectSingleNodeText("bookId");
							info.mSHARETITLE = child.selectSingleNode("bookTitle").getCDATA();
							info.mSHAREINFO = child.selectSingleNodeText("metaid");
							XmlNode subNode = child.selectSingleNode("replys");
		
							XmlNodeList subNodeList3 = subNode != null ? subNode.selectChildNodes() : null;
							// The reply count is the number of replys children as a string, and
							// "0" when replys is missing or empty. For example, three replies give
							// "3".
							info.mCOMMENTCOUNT = (subNodeList3 != null ? subNodeList3.count() : 0)+"";
							
							if (subNodeList3 != null && subNodeList3.count() > 0) {
								ArrayList<CommentInfo> commentInfoList = new ArrayList<CommentInfo>();
								for (int j = 0; j < subNodeList3.count(); j++) {
									XmlNode subChild3 = subNodeList3.get(j);
									CommentInfo commentInfo = new CommentInfo();
									commentInfo.mCommentID = subChild3.selectSingleNodeText("commentId");
									commentInfo.mCreatedBy = subChild3.selectSingleNodeText("userName");
									commentInfo.mCommentContent = subChild3.selectSingleNode("comentContent").getCDATA();
									commentInfo.mUserId = subChild3.selectSingleNodeText("userId");
									commentInfo.RUSERID = subChild3.selectSingleNodeText("ruserId");
									commentInfo.RUSERNAME = subChild3.selectSingleNodeText("ruserName");
									commentInfoList.add(commentInfo);
								}
								// mCOMMENTLIST is left as FriendMsgInfo sets it when there are no
								// replies.
								info.mCOMMENTLIST = commentInfoList;
							}
							msgList.add(info);
						}
					}
				}
			}

			
		}
		// Reflects only whether the XML loaded, not whether any discussion was found.
		return isValid;
	}

	public KnoInfo getBookDetail() {
		return bookDetail;
	}

	public void setBookDetail(KnoInfo bookDetail) {
		this.bookDetail = bookDetail;
	}


	public String getmXml() {
		return mXml;
	}

	public ArrayList<FriendMsgInfo> getMsgList() {
		return msgList;
	}

	public void setMsgList(ArrayList<FriendMsgInfo> msgList) {
		this.msgList = msgList;
	}

	public String getTotolCount() {
		return totolCount;
	}

	public void setTotolCount(String totolCount) {
		this.totolCount = totolCount;
	}

	

}
