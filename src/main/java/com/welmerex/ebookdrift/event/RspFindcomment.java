/*
 * Parses the XML reply for REQ_FINDCOMMENT into the public COMMENTLIST of CommentInfo objects.
 * After the XML loads and RETURECODE is success, each COMMENT child of COMMENTLIST becomes one
 * CommentInfo. Each one holds the author, date, text and like count, whether the user liked it,
 * the names and ids of the likers, and a nested list of replies. A failed load or a non-success
 * code returns false and leaves the list unchanged.
 */
package com.welmerex.ebookdrift.event;

import android.text.TextUtils;
import android.util.Log;

import com.welmerex.kcool.http.event.ReqKCoolEvent;
import com.welmerex.kcool.http.event.RspKCoolEvent;
import com.welmerex.kcool.model.CommentInfo;
import com.welmerex.kcool.util.xml.XmlNode;
import com.welmerex.kcool.util.xml.XmlNodeList;

import java.util.ArrayList;
import java.util.List;

public class RspFindcomment extends RspKCoolEvent{
	
	/**
	 * Starts empty and is replaced by a fresh list only when the reply holds at least one COMMENT,
	 * so a successful reply without comments keeps the list as it was.
	 */
	public List<CommentInfo> COMMENTLIST = new ArrayList<CommentInfo>();

	public RspFindcomment() {
		super(ReqKCoolEvent.REQ_FINDCOMMENT);
			
	}
	@Override
	public boolean parserResponse(String responseContent) {
		XmlNode xmlnode = new XmlNode();
		isValid = xmlnode.loadXml(responseContent);		
		if(isValid){
			String RETURECODE = xmlnode.selectSingleNodeText("RETURECODE");
			if(!RETURECODE.equals("success")){
				isValid = false;
				return isValid;
			}
			XmlNode comments = xmlnode.selectSingleNode("COMMENTLIST");
			if(comments != null){
				XmlNodeList COMMENTLISTXml = comments.selectChildNodes("COMMENT");
				if(COMMENTLISTXml != null && COMMENTLISTXml.count()>0){
					COMMENTLIST=new ArrayList<CommentInfo>();
					for (int i = 0, count = COMMENTLISTXml.count(); i < count; i++) { 
						XmlNode comment = COMMENTLISTXml.get(i);	
						CommentInfo member = new CommentInfo();	
						member.mUserId = comment.selectSingleNodeText("CREATEUSER");
						// CREATEUSERNAME is read with getCDATA on the node itself. DISNUM is read
						// the same way, but only when that node exists, so otherwise mDISNUM keeps
						// its default.
						member.USERNAME = comment.selectSingleNode("CREATEUSERNAME").getCDATA();
						if (comment.selectSingleNode("DISNUM")!=null) {
							member.mDISNUM = comment.selectSingleNode("DISNUM").getCDATA();
						}
						member.mCommentID= comment.selectSingleNodeText("COMMENTID");	
						member.USERFACEPATH= comment.selectSingleNodeText("USERFACEPATH");
						member.COMMENTDATE= comment.selectSingleNodeText("COMMENTDATE");
						member.CONTENT= comment.selectNodeCDATA("COMMENTCOMTEXT");
						member.PRAISEDCOUNT= comment.selectSingleNodeText("GIVESIZE");
						
						String OPERATETYPE = comment.selectSingleNodeText("ISGIVE");
						// ISGIVE that is empty (TextUtils.isEmpty also covers null) or exactly
						// false gives PRAISED N. Any other text, for example true, gives Y.
						if(TextUtils.isEmpty(OPERATETYPE) || OPERATETYPE.equals("false")){
							member.PRAISED = "N";
						}else {
							member.PRAISED = "Y";
						}
						
						//找到点赞用户名
						XmlNode USERNAMES = comment.selectSingleNode("GIVENAME");
						if (USERNAMES!=null) {
							XmlNodeList USERList = USERNAMES.selectChildNodes("GIVE");
							if (USERList!=null) {
								member.mPRAISEDNAMES="";
								member.PRAISEDNAMESIDLIST = new ArrayList<String>();
								// Joins each NAME with a full-width comma and leaves none after
								// the last, so GIVE nodes A, B and C give A，B，C.
								// PRAISEDNAMESIDLIST collects the ID values in the same order.
								for (int k = 0; k < USERList.count(); k++) {
									XmlNode USER = USERList.get(k);
									if (k==USERList.count()-1) {
										member.mPRAISEDNAMES= member.mPRAISEDNAMES+USER.selectNodeCDATA("NAME");
									}else {
										member.mPRAISEDNAMES= member.mPRAISEDNAMES+USER.selectNodeCDATA("NAME")+"，";
									}
									String id = USER.selectSingleNodeText("ID");
									member.PRAISEDNAMESIDLIST.add(id);
								}
							}
							
						}
						
						//子评论
						XmlNode REPLYS = comment.selectSingleNode("REPLYS");
						if(REPLYS != null){
							XmlNodeList REPLYSCOMMENTList = REPLYS.selectChildNodes("E");
							// The reply list is created whenever REPLYS exists, so a REPLYS node
							// with no E children still yields an empty list rather than null.
							member.mCOMMENTLIST = new ArrayList<CommentInfo>();
							if (REPLYSCOMMENTList!=null) {
								for (int j = 0; j < REPLYSCOMMENTList.count(); j++) {
									XmlNode REPLYSCOMMENT = REPLYSCOMMENTList.get(j);
									CommentInfo info = new CommentInfo();
									info.mCommentID= REPLYSCOMMENT.selectSingleNodeText("COMMENTID");
									// Replies fill mCommentContent and mCreatedBy, while top-level
									// comments fill CONTENT and USERNAME, so display code reads
									// different fields for the two levels.
									info.mCommentContent= REPLYSCOMMENT.selectNodeCDATA("COMMENTCOMTEXT");
									info.mCreatedBy= REPLYSCOMMENT.selectNodeCDATA("CREATEUSERNAME");
									info.mUserId= REPLYSCOMMENT.selectSingleNodeText("CREATEUSER");
									info.RUSERNAME = REPLYSCOMMENT.selectNodeCDATA("USERNAME");
									info.RUSERID =REPLYSCOMMENT.selectSingleNodeText("USERID");
									//回复对象就是评论人本身时不记录回复对象
									if (info.mUserId.equals(info.RUSERID)) {
										info.RUSERNAME = null;
										info.RUSERID = null;
									}
									member.mCOMMENTLIST.add(info);
								}
							} 
						}
						// Logs each built comment at info level under the tag COMMENTLIST before
						// adding it.
						Log.i("COMMENTLIST", member.toString()); 
						COMMENTLIST.add(member);
					}
				}
			}
		}	
		return isValid;
	}
	
	

}
