/*
 * Parses a comment list reply. Each COMMENTLIST child becomes a CommentInfo with author, content,
 * praise state, the users who praised it and its REPLYSCOMMENT replies, and is appended to
 * COMMENTLIST. Comments of type "K" take their id from DISID, and their replies inherit the
 * parent's knowledge and discussion ids. Every parsed entry is logged.
 */
package com.welmerex.kcool.http.event;

import android.text.TextUtils;
import android.util.Log;

import com.welmerex.kcool.model.CommentInfo;
import com.welmerex.kcool.util.xml.XmlNode;
import com.welmerex.kcool.util.xml.XmlNodeList;

import java.util.ArrayList;
import java.util.List;

public class RspFindCommentKnoList extends RspKCoolEvent {
	/**
	 * Public and initialised empty, so getCOMMENTLIST returns an empty list rather than null when
	 * the reply has no comments.
	 */
	public List<CommentInfo> COMMENTLIST = new ArrayList<CommentInfo>();
	private String mXml;
	
	
	public RspFindCommentKnoList() {
		super(ReqKCoolEvent.REQ_findCommentKnoList);
	}

	@Override
	public boolean parserResponse(String xml) {
		XmlNode xmlNode = new XmlNode();
        isValid = xmlNode.loadXml(xml);
        if (isValid)
		{
        	mXml = xml;
			XmlNode comments = xmlNode.selectSingleNode("COMMENTLIST");
			if (comments == null)
				return isValid;
			
			 XmlNodeList COMMENTLISTXml = comments.selectChildNodes();
			if (COMMENTLISTXml == null || COMMENTLISTXml.count() <= 0)
				return isValid;
			
			// A fresh list replaces any left by an earlier parse of the same object.
			COMMENTLIST = new ArrayList<CommentInfo>();
			
			for (int i = 0; i < COMMENTLISTXml.count(); i++)
			{
				XmlNode comment = COMMENTLISTXml.get(i);
				CommentInfo member = new CommentInfo();
				member.mUserId = comment.selectSingleNodeText("USERID");
				member.USERNAME = comment.selectSingleNode("USERNAME").getCDATA();
				if(comment.selectSingleNode("DISNUM") != null)
				member.mDISNUM = comment.selectSingleNode("DISNUM").getCDATA();
				member.USERFACEPATH = comment.selectSingleNodeText("USERFACEPATH");
				member.COMMENTDATE = comment.selectSingleNodeText("COMMENTDATE");
				member.CONTENT = comment.selectSingleNode("CONTENT").getCDATA();
				member.mKnoId = comment.selectSingleNodeText("KNOID");
				member.KNOTITLE = comment.selectSingleNode("KNOTITLE").getCDATA();
				member.KNOEXT = comment.selectSingleNodeText("KNOEXT");
				member.COMMENTTYPE = comment.selectSingleNodeText("COMMENTTYPE");
				member.METAID = comment.selectSingleNodeText("METAID");
				// For type "K" this value is replaced by DISID further down. Other types leave
				// mCommentID unset.
				if(member.COMMENTTYPE != null && member.COMMENTTYPE.equals("K"))
				member.mCommentID = comment.selectSingleNodeText("COMMENTID");
				member.PRAISEDCOUNT =  comment.selectSingleNodeText("PRAISECOUNT");
				member.mDISCUSSIONID = comment.selectSingleNodeText("DISID");
				String OPERATETYPE = comment.selectSingleNodeText("OPERATETYPE");
				// An empty value or exactly "plus" gives "N", and anything else gives "Y". For
				// example, "minus" yields "Y".
				if(TextUtils.isEmpty(OPERATETYPE) || OPERATETYPE.equals("plus")){
					member.PRAISED =  "N";
				}else{
					member.PRAISED =  "Y";
				}
				XmlNode USERNAMES = comment.selectSingleNode("USERNAMES");
				if(USERNAMES != null){
					XmlNodeList USERList = USERNAMES.selectChildNodes("USER");
					if(USERList != null){
						// Builds the names joined by "，", with no trailing separator. For users X
						// and Y the result is "X，Y", and each ID is added to PRAISEDNAMESIDLIST in
						// the same order.
						member.mPRAISEDNAMES = "";
						member.PRAISEDNAMESIDLIST = new ArrayList<String>();
						
						for (int k = 0; k < USERList.count(); k++) {
							XmlNode USER = USERList.get(k);
							if (k == USERList.count() - 1) {
								String mPRAISEDNAMES = member.mPRAISEDNAMES;
								member.mPRAISEDNAMES = mPRAISEDNAMES
										+ USER.selectSingleNodeText("NAME");
							} else {
								String mPRAISEDNAMES = member.mPRAISEDNAMES;
								member.mPRAISEDNAMES = mPRAISEDNAMES
										+ USER.selectSingleNodeText("NAME")
										+ "，";
							}
							String id = USER.selectSingleNodeText("ID");
							member.PRAISEDNAMESIDLIST.add(id);
						}
					}
				}
				if("K".equals(member.COMMENTTYPE)){
					// Must run after DISID is read, since it copies mDISCUSSIONID into the comment
					// id for "K" entries.
					member.mCommentID = member.mDISCUSSIONID;
				}
				XmlNode REPLYS = comment.selectSingleNode("REPLYS");
				if(REPLYS != null ){
					XmlNodeList REPLYSCOMMENTList =  REPLYS.selectChildNodes("REPLYSCOMMENT");
					// Created whenever REPLYS exists, so a REPLYS node with no REPLYSCOMMENT
					// children still yields an empty list.
					member.mCOMMENTLIST = new ArrayList<CommentInfo>();
					if(REPLYSCOMMENTList != null){
						for(int j = 0 ; j< REPLYSCOMMENTList.count();j++){
							XmlNode REPLYSCOMMENT = REPLYSCOMMENTList.get(j);
							CommentInfo info = new CommentInfo();
							info.mCommentID = REPLYSCOMMENT.selectSingleNodeText("COMMENTID");
							if(REPLYSCOMMENT.selectSingleNode("COMENTCONTENT") != null)
							info.mCommentContent =   REPLYSCOMMENT.selectSingleNode("COMENTCONTENT").getCDATA();
							info.mCreatedBy =   REPLYSCOMMENT.selectSingleNodeText("USERNAME");
							info.mUserId = REPLYSCOMMENT.selectSingleNodeText("USERID");
							// Only replies to "K" comments copy the parent's knowledge and
							// discussion ids, so these replies can be tied back to their parent.
							if("K".equals(member.COMMENTTYPE)){
								info.mKnoId =member.mKnoId;
								info.mDISCUSSIONID =member.mDISCUSSIONID;
							}
							info.RUSERNAME = REPLYSCOMMENT.selectSingleNodeText("RUSERNAME");
							info.RUSERID = REPLYSCOMMENT.selectSingleNodeText("RUSERID");
							member.mCOMMENTLIST.add(info);
						}
					}
				}
				// Logs each entry at info level through CommentInfo.toString.
				Log.i("COMMENTLIST", member.toString());
				COMMENTLIST.add(member);
			}
		}
		return isValid;
	}
	
	public List<CommentInfo> getCOMMENTLIST() {
		return COMMENTLIST;
	}
	

	public String getmXml() {
		return mXml;
	}
	
}
