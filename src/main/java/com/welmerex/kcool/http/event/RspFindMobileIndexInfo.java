/*
 * Turns the home-page XML response into zone fields, an unread count and seven lists: ads,
 * recommendations, group items, comments with likes and replies, browsed items, friend messages
 * and system recommendations. parserResponse keeps the raw text, loads it into an XmlNode and
 * returns false at once if loading fails, so every list keeps its starting value. Each section
 * reads the child nodes of one top-level element and builds a new list only when that element has
 * at least one child. Otherwise the field keeps its earlier list. The getters hand out the fields
 * themselves, and three setters replace them directly.
 */
package com.welmerex.kcool.http.event;

import android.text.TextUtils;
import android.util.Log;

import com.welmerex.kcool.model.CommentInfo;
import com.welmerex.kcool.model.FriendMsgInfo;
import com.welmerex.kcool.model.KnoInfo;
import com.welmerex.kcool.util.ActivityUtil;
import com.welmerex.kcool.util.xml.XmlNode;
import com.welmerex.kcool.util.xml.XmlNodeList;

import java.util.ArrayList;
import java.util.List;

public class RspFindMobileIndexInfo extends RspKCoolEvent {

	public String ZONEID;
	public String ZONENAME;

	/**
	 * Every list starts empty, so a getter returns an empty list when parsing fails or a section
	 * has no children, unless a setter has put something else there.
	 */
	public List<KnoInfo> IMGLIST = new ArrayList<KnoInfo>(); // 广告

	public List<KnoInfo> RECOMMENDLIST = new ArrayList<KnoInfo>(); // 推荐
	public List<KnoInfo> FRIKNOLIST = new ArrayList<KnoInfo>(); // 师门
	public List<CommentInfo> COMMENTLIST = new ArrayList<CommentInfo>(); // 评论
	public List<KnoInfo> SCANKNOLIST = new ArrayList<KnoInfo>(); // 浏览
	public List<FriendMsgInfo> MESSAGELIST = new ArrayList<FriendMsgInfo>(); // 消息
	/**
	 * Filled from the SYSRECOMMENDLIST element, which the response may leave out.
	 */
	public List<KnoInfo> SYSRECOMMENDLISTLIST = new ArrayList<KnoInfo>();
	/**
	 * Kept as the raw element text, not converted to a number.
	 */
	public String UNREAD; // 未读通知消息条数
	/**
	 * Raw response text, set on every parserResponse call.
	 */
	private String mXml;

	public RspFindMobileIndexInfo() {
		// Ties this response to the REQ_findMobileIndexInfo request id.
		super(ReqKCoolEvent.REQ_findMobileIndexInfo);
	}

	@Override
	public boolean parserResponse(String xml) {
		// Stored before loading, so getmXml returns the text even when the XML does not load.
		mXml = xml;
		XmlNode xmlNode = new XmlNode();
		// isValid is inherited, and it is also what this method returns.
		isValid = xmlNode.loadXml(xml);
		if (!isValid) {
			return false;
		}
		// INDEXINFO is used without a null check, so the response is expected to contain it.
		XmlNode indexInfo = xmlNode.selectSingleNode("INDEXINFO");
		ZONEID = indexInfo.selectSingleNodeText("ZONEID");
		// ZONENAME is read as CDATA and only when the node exists; ZONEID and UNREAD are plain
		// text.
		XmlNode xmlNodeName = indexInfo.selectSingleNode("ZONENAME");
		if (xmlNodeName != null) {
			ZONENAME = xmlNodeName.getCDATA();
		}

		UNREAD = indexInfo.selectSingleNodeText("UNREAD");
		// IMGLIST, RECOMMENDLIST, FRIKNOLIST and SCANKNOLIST are used without a null check, while
		// COMMENTLIST, MESSAGELIST and SYSRECOMMENDLIST are checked and may be missing.
		XmlNode xich = xmlNode.selectSingleNode("IMGLIST");
		XmlNodeList IMGLISTXml = xich.selectChildNodes();
		Log.i("count", IMGLISTXml.count() + "");
		if (IMGLISTXml != null && IMGLISTXml.count() > 0) {
			// Replaces the list with a new one sized to the child count; for example, three ad
			// nodes give a list with three entries.
			IMGLIST = new ArrayList<KnoInfo>(IMGLISTXml.count());
			for (int i = 0; i < IMGLISTXml.count(); i++) {
				XmlNode child = IMGLISTXml.get(i);
				KnoInfo knoMapInfo = new KnoInfo();
				// Ad entries store TYPEID in mKnoId and the URLTYPE CDATA in mFromtype, and every
				// ad child is expected to have a URLTYPE node.
				knoMapInfo.mKnoId = child.selectSingleNodeText("TYPEID");
				knoMapInfo.mFromtype = child.selectSingleNode("URLTYPE")
						.getCDATA();
				knoMapInfo.mknoImgPath = child.selectSingleNodeText("PATH");
				knoMapInfo.METAID = child.selectSingleNodeText("METAID");
				knoMapInfo.IMGPATH = child.selectSingleNodeText("IMGPATH");
				IMGLIST.add(knoMapInfo);
			}
		}

		xich = xmlNode.selectSingleNode("RECOMMENDLIST");
		XmlNodeList RECOMMENDLISTXml = xich.selectChildNodes();
		if (RECOMMENDLISTXml != null && RECOMMENDLISTXml.count() > 0) {
			RECOMMENDLIST = new ArrayList<KnoInfo>(RECOMMENDLISTXml.count());
			for (int i = 0; i < RECOMMENDLISTXml.count(); i++) {
				XmlNode child = RECOMMENDLISTXml.get(i);
				KnoInfo knoMapInfo = new KnoInfo();
				// KNOTITLE and KNOAUTHOR are optional CDATA and stay unset when missing; the other
				// fields are plain text.
				knoMapInfo.mKnoId = child.selectSingleNodeText("KNOID");
				if (child.selectSingleNode("KNOTITLE") != null)
					knoMapInfo.mKnoTitle = child.selectSingleNode("KNOTITLE")
							.getCDATA();
				if (child.selectSingleNode("KNOAUTHOR") != null)
					knoMapInfo.mKnoCreaters = child.selectSingleNode(
							"KNOAUTHOR").getCDATA();
				knoMapInfo.mAffixext = child.selectSingleNodeText("KNOEXT");
				knoMapInfo.mAffixImgUrl = child.selectSingleNodeText("KNOIMGPATH");
				Log.i("RECOMMENDLIST", knoMapInfo.toString());
				RECOMMENDLIST.add(knoMapInfo);
			}

		}

		xich = xmlNode.selectSingleNode("FRIKNOLIST");
		XmlNodeList FRIKNOLISTXml = xich.selectChildNodes();
		if (FRIKNOLISTXml != null && FRIKNOLISTXml.count() > 0) {
			FRIKNOLIST = new ArrayList<KnoInfo>(FRIKNOLISTXml.count());
			for (int i = 0; i < FRIKNOLISTXml.count(); i++) {
				XmlNode child = FRIKNOLISTXml.get(i);
				KnoInfo knoMapInfo = new KnoInfo();
				// Group items use the same tag-to-field mapping as the recommended list.
				knoMapInfo.mKnoId = child.selectSingleNodeText("KNOID");
				if (child.selectSingleNode("KNOTITLE") != null)
					knoMapInfo.mKnoTitle = child.selectSingleNode("KNOTITLE")
							.getCDATA();
				if (child.selectSingleNode("KNOAUTHOR") != null)
					knoMapInfo.mKnoCreaters = child.selectSingleNode(
							"KNOAUTHOR").getCDATA();
				knoMapInfo.mAffixImgUrl = child.selectSingleNodeText("KNOIMGPATH");
				knoMapInfo.mAffixext = child.selectSingleNodeText("KNOEXT");
				Log.i("FRIKNOLIST", knoMapInfo.toString());
				FRIKNOLIST.add(knoMapInfo);
			}
		}
		xich = xmlNode.selectSingleNode("COMMENTLIST");
		// Comments are optional; without the element, COMMENTLIST keeps its earlier value.
		if (xich != null) {
			XmlNodeList COMMENTLISTXml = xich.selectChildNodes();
			if (COMMENTLISTXml != null && COMMENTLISTXml.count() > 0) {
				// Unlike the other sections, this list is created without a starting capacity.
				COMMENTLIST = new ArrayList<CommentInfo>();
				for (int i = 0; i < COMMENTLISTXml.count(); i++) {
					XmlNode child = COMMENTLISTXml.get(i);
					CommentInfo commentInfo = new CommentInfo();
					commentInfo.mUserId = child.selectSingleNodeText("USERID");
					// USERNAME and KNOTITLE are read without a check, so every comment is expected
					// to have them; DISNUM and CONTENT are optional.
					commentInfo.USERNAME = child.selectSingleNode("USERNAME")
							.getCDATA();
					commentInfo.USERFACEPATH = child
							.selectSingleNodeText("USERFACEPATH");
					commentInfo.COMMENTDATE = child
							.selectSingleNodeText("COMMENTDATE");
					if (child.selectSingleNode("DISNUM") != null) {
						commentInfo.mDISNUM = child.selectSingleNode("DISNUM")
								.getCDATA();
					}
					if (child.selectSingleNode("CONTENT") != null) {
						commentInfo.CONTENT = child.selectSingleNode("CONTENT")
								.getCDATA();
					}
					commentInfo.mKnoId = child.selectSingleNodeText("KNOID");
					commentInfo.KNOTITLE = child.selectSingleNode("KNOTITLE")
							.getCDATA();
					commentInfo.KNOEXT = child.selectSingleNodeText("KNOEXT");
					commentInfo.COMMENTTYPE = child
							.selectSingleNodeText("COMMENTTYPE");
					commentInfo.METAID = child.selectSingleNodeText("METAID");
					commentInfo.PRAISEDCOUNT = child
							.selectSingleNodeText("PRAISECOUNT");
					commentInfo.mDISCUSSIONID = child.selectSingleNodeText("DISID");
					// PRAISED is derived from OPERATETYPE: an empty value or "plus" gives "N", and
					// any other value, such as "minus", gives "Y".
					String OPERATETYPE = child.selectSingleNodeText("OPERATETYPE");
					if(TextUtils.isEmpty(OPERATETYPE) || OPERATETYPE.equals("plus")){
						commentInfo.PRAISED = "N";
					}else{
						commentInfo.PRAISED = "Y";
					}
					
					// Likers are optional; without USERNAMES both mPRAISEDNAMES and
					// PRAISEDNAMESIDLIST stay unset.
					XmlNode USERNAMES = child.selectSingleNode("USERNAMES");
					if (USERNAMES != null) {
						XmlNodeList USERList = USERNAMES
								.selectChildNodes("USER");
						if (USERList != null) {

							// Joins the names with a full-width comma and none after the last, so
							// users A, B and C give "A，B，C"; with no USER nodes the result is an
							// empty string and an empty id list.
							commentInfo.mPRAISEDNAMES = "";
							commentInfo.PRAISEDNAMESIDLIST = new ArrayList<String>();
							for (int j = 0; j < USERList.count(); j++) {
								XmlNode USER = USERList.get(j);
								if (j == USERList.count() - 1) {
									commentInfo.mPRAISEDNAMES = commentInfo.mPRAISEDNAMES
											+ USER.selectSingleNodeText("NAME")
											+ "";

								} else {
									commentInfo.mPRAISEDNAMES = commentInfo.mPRAISEDNAMES
											+ USER.selectSingleNodeText("NAME")
											+ "，";

								}
								
								// Each ID is added at the same index as its name in the joined
								// string.
								String userid=USER.selectSingleNodeText("ID");
		                    	commentInfo.PRAISEDNAMESIDLIST.add(userid);
							}
						}
					}
					// COMMENTTYPE is expected to be non-null; for type "K" the comment id is taken
					// from DISID.
					if(commentInfo.COMMENTTYPE.equals("K")){
						commentInfo.mCommentID = commentInfo.mDISCUSSIONID;
					}
					// 回复评论内容
					XmlNode REPLYS = child.selectSingleNode("REPLYS");
					// mCOMMENTLIST is created whenever REPLYS exists, so it can be empty but not
					// null in that case.
					if (REPLYS != null) {
						XmlNodeList REPLYSCOMMENTList = REPLYS
								.selectChildNodes("REPLYSCOMMENT");
						commentInfo.mCOMMENTLIST = new ArrayList<CommentInfo>();
						if (REPLYSCOMMENTList != null) {
							for (int j = 0; j < REPLYSCOMMENTList.count(); j++) {
								XmlNode REPLYSCOMMENT = REPLYSCOMMENTList
										.get(j);
								CommentInfo commentList = new CommentInfo();

								// Every REPLYSCOMMENT is expected to contain a COMENTCONTENT node,
								// read as CDATA.
								commentList.mCommentID = REPLYSCOMMENT
										.selectSingleNodeText("COMMENTID");
								commentList.mCommentContent = REPLYSCOMMENT
										.selectSingleNode("COMENTCONTENT")
										.getCDATA();
								commentList.mCreatedBy = REPLYSCOMMENT
										.selectSingleNodeText("USERNAME");
								commentList.mUserId = REPLYSCOMMENT
										.selectSingleNodeText("USERID");
								// Replies under a "K" comment copy the parent's mKnoId and
								// mDISCUSSIONID; replies under other types leave these fields
								// unset.
								if(commentInfo.COMMENTTYPE.equals("K")){
									commentList.mKnoId = commentInfo.mKnoId;
									commentList.mDISCUSSIONID = commentInfo.mDISCUSSIONID;
								}
								
								commentList.RUSERNAME = REPLYSCOMMENT
										.selectSingleNodeText("RUSERNAME");
								commentList.RUSERID = REPLYSCOMMENT
										.selectSingleNodeText("RUSERID");
								commentInfo.mCOMMENTLIST.add(commentList);
							}
						}
					}
					Log.i("COMMENTLIST", commentInfo.toString());
					COMMENTLIST.add(commentInfo);
				}
			}
		}

		xich = xmlNode.selectSingleNode("SCANKNOLIST");
		// Browsed items use the same mapping as the recommended and group lists.
		XmlNodeList SCANKNOLISTXml = xich.selectChildNodes();
		if (SCANKNOLISTXml != null && SCANKNOLISTXml.count() > 0) {
			SCANKNOLIST = new ArrayList<KnoInfo>(SCANKNOLISTXml.count());
			for (int i = 0; i < SCANKNOLISTXml.count(); i++) {
				XmlNode child = SCANKNOLISTXml.get(i);
				KnoInfo knoMapInfo = new KnoInfo();
				knoMapInfo.mKnoId = child.selectSingleNodeText("KNOID");
				if (child.selectSingleNode("KNOTITLE") != null)
					knoMapInfo.mKnoTitle = child.selectSingleNode("KNOTITLE")
							.getCDATA();
				if (child.selectSingleNode("KNOAUTHOR") != null)
					knoMapInfo.mKnoCreaters = child.selectSingleNode("KNOAUTHOR")
							.getCDATA();
				knoMapInfo.mAffixImgUrl = child.selectSingleNodeText("KNOIMGPATH");
				knoMapInfo.mAffixext = child.selectSingleNodeText("KNOEXT");
				Log.i("SCANKNOLIST", knoMapInfo.toString());
				SCANKNOLIST.add(knoMapInfo);
			}
		}
		// 朋友消息
		XmlNode MESSAGELISTXML = xmlNode.selectSingleNode("MESSAGELIST");
		// Friend messages are optional; without the element, MESSAGELIST keeps its earlier value.
		if (MESSAGELISTXML != null) {
			XmlNodeList MESSAGELISTXml = MESSAGELISTXML.selectChildNodes();
			if (MESSAGELISTXml != null && MESSAGELISTXml.count() > 0) {
				MESSAGELIST = new ArrayList<FriendMsgInfo>();
				for (int i = 0; i < MESSAGELISTXml.count(); i++) {
					XmlNode child = MESSAGELISTXml.get(i);
					FriendMsgInfo knoMapInfo = new FriendMsgInfo();
					// Field names differ from the tags: MSG_TITLE goes to mSHARETITLE, KNO_ID to
					// mSHARESOUREID, CREATED_BY to mUSERNAME and KNOEXT to BOOK_COVER_URL.
					knoMapInfo.TARGET_ID = child
							.selectSingleNodeText("TARGET_ID");
					knoMapInfo.mSHARETITLE = child
							.selectSingleNodeText("MSG_TITLE");

					if (child.selectSingleNode("MSG_CONTENT") != null) {
						knoMapInfo.mDISCUSSIONCONTENT = child.selectSingleNode(
								"MSG_CONTENT").getCDATA();
					}
					knoMapInfo.mSHARESOUREID = child
							.selectSingleNodeText("KNO_ID");
					knoMapInfo.mUSERNAME = child
							.selectSingleNodeText("CREATED_BY");
					knoMapInfo.mTIME = child
							.selectSingleNodeText("CREATED_DATE");
					knoMapInfo.mUSERFACE = child.selectSingleNodeText("USERFACE");
					knoMapInfo.XJAUTH = child.selectSingleNodeText("XJAUTH");
					knoMapInfo.ISADMIN = child.selectSingleNodeText("ISADMIN");

					knoMapInfo.SHOP_ID = child.selectSingleNodeText("SHOP_ID");

					knoMapInfo.GROUP_ID = child.selectSingleNodeText("GROUP_ID");

					knoMapInfo.PM_ID = child.selectSingleNodeText("PM_ID");

					knoMapInfo.PM_NAME = child.selectSingleNodeText("PM_NAME");

					knoMapInfo.MSG_ID = child.selectSingleNodeText("MSG_ID");
					knoMapInfo.GRADE = child.selectSingleNodeText("GRADE");
					knoMapInfo.GROUP_TYPE = child.selectSingleNodeText("GROUP_TYPE");

					knoMapInfo.KNO_NAME = child.selectSingleNodeText("KNO_NAME");
					knoMapInfo.META_ID = child.selectSingleNodeText("METAID");
					knoMapInfo.BOOK_COVER_URL = child.selectSingleNodeText("KNOEXT");

					// KNO_TYPE decides both the type value and whether the message is kept at all.
					String KNO_TYPE = child.selectSingleNodeText("KNO_TYPE");
					if(!TextUtils.isEmpty(KNO_TYPE)){
						// For "3" the type comes from FRIEND_TYPE, case-insensitive: S gives 21, Y
						// gives 22 and N gives 23, and any other value leaves type at its default.
						if("3".equalsIgnoreCase(KNO_TYPE)){
							//加好友回复的类型
							String FRIEND_TYPE = child.selectSingleNodeText("FRIEND_TYPE");//S/Y/N
							if(!TextUtils.isEmpty(FRIEND_TYPE)){
								if("S".equalsIgnoreCase(FRIEND_TYPE)){
									knoMapInfo.type = 21;
								}else if("Y".equalsIgnoreCase(FRIEND_TYPE)){
									knoMapInfo.type = 22;
								}else if("N".equalsIgnoreCase(FRIEND_TYPE)){
									knoMapInfo.type = 23;
								}
							}
						}else{
							// Any other KNO_TYPE is used as the type when it is an integer, so "5"
							// gives 5; a value that is not an integer leaves type unchanged, but
							// the message is still added.
							if(ActivityUtil.isInteger(KNO_TYPE)){
								knoMapInfo.type = Integer.parseInt(KNO_TYPE);
							}
						}
						// Only messages with a non-empty KNO_TYPE are added, so four children with
						// one empty KNO_TYPE give three messages.
						MESSAGELIST.add(knoMapInfo);
					}

				}
			}
		}

		//新书推荐
		XmlNode SYSRECOMMENDXml = xmlNode.selectSingleNode("SYSRECOMMENDLIST");
		// Optional section; TITLE goes to mKnoTitle and INTRODUCTION to subject, both as optional
		// CDATA, while URL goes to mknoImgPath, TYPE to mFromtype and CREATETIME to
		// mLastUpdateDate.
		if( SYSRECOMMENDXml != null){
			XmlNodeList SYSRECOMMENDLISTXml = SYSRECOMMENDXml.selectChildNodes();
			if (SYSRECOMMENDLISTXml != null && SYSRECOMMENDLISTXml.count() > 0) {
				SYSRECOMMENDLISTLIST = new ArrayList<KnoInfo>(
						SYSRECOMMENDLISTXml.count());
				for (int i = 0; i < SYSRECOMMENDLISTXml.count(); i++) {
					XmlNode child = SYSRECOMMENDLISTXml.get(i);
					KnoInfo knoMapInfo = new KnoInfo();
					if (child.selectSingleNode("TITLE") != null)
						knoMapInfo.mKnoTitle = child.selectSingleNode(
								"TITLE").getCDATA();
					knoMapInfo.mknoImgPath = child.selectSingleNodeText("URL");
					knoMapInfo.mKnoId = child.selectSingleNodeText("ID");
					knoMapInfo.METAID = child.selectSingleNodeText("METAID");
					knoMapInfo.IMGPATH = child.selectSingleNodeText("IMGPATH");
					if (child.selectSingleNode("INTRODUCTION") != null)
						knoMapInfo.subject = child.selectSingleNode(
								"INTRODUCTION").getCDATA();
					knoMapInfo.mFromtype = child.selectSingleNodeText("TYPE");
					knoMapInfo.mLastUpdateDate = child
							.selectSingleNodeText("CREATETIME");
					SYSRECOMMENDLISTLIST.add(knoMapInfo);
				}
			}
		}
		// Always true here, since a failed load already returned false.
		return isValid;
	}

	/**
	 * Returns the field itself, so changes made by the caller show up in this object.
	 */
	public List<KnoInfo> getIMGLIST() {
		return IMGLIST;
	}

	public List<KnoInfo> getFRIKNOLIST() {
		return FRIKNOLIST;
	}

	public List<CommentInfo> getCOMMENTLIST() {
		return COMMENTLIST;
	}

	public List<KnoInfo> getSCANKNOLIST() {
		return SCANKNOLIST;
	}

	public String getmXml() {
		return mXml;
	}

	public List<KnoInfo> getRECOMMENDLIST() {
		return RECOMMENDLIST;
	}

	public String getUNREAD() {
		return UNREAD;
	}

	/**
	 * Only sets the field; the next parserResponse call overwrites UNREAD from INDEXINFO.
	 */
	public void setUNREAD(String uNREAD) {
		UNREAD = uNREAD;
	}

	public List<FriendMsgInfo> getMESSAGELIST() {
		return MESSAGELIST;
	}

	/**
	 * A later parse replaces this list only if MESSAGELIST has children.
	 */
	public void setMESSAGELIST(List<FriendMsgInfo> mESSAGELIST) {
		this.MESSAGELIST = mESSAGELIST;
	}

	public List<KnoInfo> getSYSRECOMMENDLISTLIST() {
		return SYSRECOMMENDLISTLIST;
	}

	public void setSYSRECOMMENDLISTLIST(List<KnoInfo> sYSRECOMMENDLISTLIST) {
		SYSRECOMMENDLISTLIST = sYSRECOMMENDLISTLIST;
	}

}
