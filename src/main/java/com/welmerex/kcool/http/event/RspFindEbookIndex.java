/*
 * Parses the e-book home page XML into five lists: carousel images, recommended books, new books,
 * recent discussions and recently read books. The constructor creates all five lists empty, so a
 * getter returns an empty list for a section that has never been filled. parserResponse stores the
 * raw XML, sets the inherited isValid, then reads each section in turn. A section replaces its
 * list only when it has at least one child; otherwise the earlier list stays. The getters return
 * the stored list objects themselves.
 */
package com.welmerex.kcool.http.event;

import android.util.Log;

import com.welmerex.kcool.model.CommentInfo;
import com.welmerex.kcool.model.KnoInfo;
import com.welmerex.kcool.util.xml.XmlNode;
import com.welmerex.kcool.util.xml.XmlNodeList;

import java.util.ArrayList;
import java.util.List;

public class RspFindEbookIndex extends RspKCoolEvent {

	/**
	 * These lists are public and are replaced, not appended to, by parserResponse.
	 */
	public List<KnoInfo> IMGLIST;//焦点图片
	public List<KnoInfo> RECOMMENDLIST;//好书推荐
	public List<KnoInfo> FRIKNOLIST;//新书品鉴
	public List<CommentInfo> COMMENTLIST;//讨论列表
	public List<KnoInfo> SCANKNOLIST;//近期阅读
	private String mXml;
	public RspFindEbookIndex() {
		super(ReqKCoolEvent.REQ_ReqFindEbookIndex);
		IMGLIST = new ArrayList<KnoInfo>();
		RECOMMENDLIST = new ArrayList<KnoInfo>();
		FRIKNOLIST = new ArrayList<KnoInfo>();
		COMMENTLIST =new ArrayList<CommentInfo>();
		SCANKNOLIST = new ArrayList<KnoInfo>();
	}
	public boolean parserResponse(String xml) {
		// Kept even when loading fails, so getmXml still returns the text.
		mXml=xml;
		XmlNode xmlNode = new XmlNode();
		isValid = xmlNode.loadXml(xml);
		if (isValid) {
			xmlNode.selectSingleNode("o");
			XmlNode carouselXML = xmlNode.selectSingleNode("bookImg");
			if(carouselXML!=null){
				XmlNodeList nodeList  = carouselXML.selectChildNodes();
				// The log shows 0 when the node has no child list.
				Log.i("count",(nodeList==null ? 0 : nodeList.count())+"");
				if (nodeList!=null && nodeList.count() > 0) {
					// The new list is sized to the node count; four image nodes give four entries
					// in a new list that replaces the old one.
					IMGLIST = new ArrayList<KnoInfo>(nodeList.count());
					for (int i = 0; i < nodeList.count(); i++) {
						XmlNode child = nodeList.get(i);
						KnoInfo knoMapInfo = new KnoInfo();
						// Image entries reuse mKnoId for the image id and also keep eBookId for
						// the linked book.
						knoMapInfo.mKnoId=child.selectSingleNodeText("imgId");
						knoMapInfo.mknoImgPath=child.selectSingleNodeText("imgPath");
						knoMapInfo.eBookId=child.selectSingleNodeText("eBookId");
						knoMapInfo.METAID= child.selectSingleNodeText("metaid");
						IMGLIST.add(knoMapInfo);
					}
				}
			}
			
			XmlNode haoshuXML = xmlNode.selectSingleNode("bookHot");
			// Recommended books sit under bookHot/booksAll, and new books sit under
			// bookNew/booksAll with the same field mapping.
			XmlNode RECOMMENDLISTXml = 	haoshuXML.selectSingleNode("booksAll");
			if(RECOMMENDLISTXml!=null){
				XmlNodeList _nodeList  = RECOMMENDLISTXml.selectChildNodes();
				Log.i("count","RECOMMENDLISTXml :"+(_nodeList==null ? 0 : _nodeList.count())+"");
				if (_nodeList!=null && _nodeList.count() > 0) {
					RECOMMENDLIST = new ArrayList<KnoInfo>(_nodeList.count());
					for (int i = 0; i < _nodeList.count(); i++) {
						XmlNode child = _nodeList.get(i);
						KnoInfo knoMapInfo = new KnoInfo();
						knoMapInfo.mKnoId=child.selectSingleNodeText("id");
						String title=	knoMapInfo.mKnoId;
						knoMapInfo.mKnoTitle=child.selectSingleNode("title").getCDATA();
						knoMapInfo.subject= child.selectSingleNodeText("subject");
						knoMapInfo.mKnoCreaters= child.selectSingleNodeText("creator");
						knoMapInfo.mknoImgPath= child.selectSingleNodeText("mobileImgPath");
						knoMapInfo.METAID=child.selectSingleNodeText("metaid");
						knoMapInfo.mPublisher=child.selectSingleNodeText("publisher");
						Log.i("好书推荐", knoMapInfo.toString());
						RECOMMENDLIST.add(knoMapInfo);
					}
				}
			}
			
			XmlNode xinshuXML = xmlNode.selectSingleNode("bookNew");
			XmlNode FRIKNOLISTXml = xinshuXML.selectSingleNode("booksAll");
			if(FRIKNOLISTXml!=null){
				XmlNodeList nodeList  = FRIKNOLISTXml.selectChildNodes();
				if (nodeList!=null && nodeList.count() > 0) {
					FRIKNOLIST = new ArrayList<KnoInfo>(nodeList.count());
					for (int i = 0; i < nodeList.count(); i++) {
						XmlNode child = nodeList.get(i);
						KnoInfo knoMapInfo = new KnoInfo();
						knoMapInfo.mKnoId=child.selectSingleNodeText("id");
						knoMapInfo.mKnoTitle=child.selectSingleNode("title").getCDATA();
						knoMapInfo.subject= child.selectSingleNodeText("subject");
						knoMapInfo.mKnoCreaters= child.selectSingleNodeText("creator");
						knoMapInfo.mknoImgPath= child.selectSingleNodeText("mobileImgPath");
						knoMapInfo.METAID=child.selectSingleNodeText("metaid");
						knoMapInfo.mPublisher=child.selectSingleNodeText("publisher");
						Log.i("新书尝鲜", knoMapInfo.toString());
						FRIKNOLIST.add(knoMapInfo);
					}
				}
			}
			
			XmlNode pinglunXML = xmlNode.selectSingleNode("bookNewDiscussion");
			if(pinglunXML!=null){
				XmlNode COMMENTLISTXmls = pinglunXML.selectSingleNode("list");
				if(COMMENTLISTXmls!=null){
					XmlNodeList COMMENTLISTXml  = COMMENTLISTXmls.selectChildNodes();
					if (COMMENTLISTXml!=null && COMMENTLISTXml.count() > 0) {
						// Discussion entries map book fields and discussion fields onto one
						// CommentInfo: bookId goes to mKnoId, disId goes to mCommentID, and
						// disContent CDATA goes to CONTENT.
						COMMENTLIST = new ArrayList<CommentInfo>();
						for (int i = 0; i < COMMENTLISTXml.count(); i++) {
							XmlNode child = COMMENTLISTXml.get(i);
							CommentInfo member = new CommentInfo();
							// mCreatedBy takes the book's creator; the discussion author's name
							// goes to USERNAME instead.
							member.mCreatedBy=child.selectSingleNodeText("bookCreator");
							member.mKnoId=child.selectSingleNodeText("bookId");
							member.KNOTITLE= child.selectSingleNode("bookTitle").getCDATA();
							member.annexPath= child.selectSingleNodeText("mobileImgPath");
							member.METAID= child.selectSingleNodeText("metaid");
							member.COMMENTDATE= child.selectSingleNodeText("createDate");
							member.CONTENT= child.selectSingleNode("disContent").getCDATA();
							member.mCommentID= child.selectSingleNodeText("disId");
							member.USERFACEPATH= child.selectSingleNodeText("facePath");
							member.mUserId= child.selectSingleNodeText("userId");
							member.USERNAME= child.selectSingleNode("userName").getCDATA();
							Log.i("COMMENTLIST",  member.toString());
							COMMENTLIST.add(member);
						}
					}
				}
			}
			
			XmlNode jinqiXML = xmlNode.selectSingleNode("recentlyRead");
			if(jinqiXML!=null){
				// Entries under recentlyRead are its direct children, with no "list" wrapper, and
				// they carry no subject or publisher.
				XmlNodeList SCANKNOLISTxml = jinqiXML.selectChildNodes();
				if (SCANKNOLISTxml!=null && SCANKNOLISTxml.count() > 0) {
					SCANKNOLIST = new ArrayList<KnoInfo>();
					for (int i = 0; i < SCANKNOLISTxml.count(); i++) {
						XmlNode child = SCANKNOLISTxml.get(i);
						KnoInfo knoMapInfo = new KnoInfo();
						knoMapInfo.mKnoId=child.selectSingleNodeText("id");
						knoMapInfo.mKnoTitle= child.selectSingleNode("title").getCDATA();
						knoMapInfo.mKnoCreaters= child.selectSingleNodeText("creator");
						knoMapInfo.mknoImgPath=child.selectSingleNodeText("mobileImgPath");
						knoMapInfo.METAID=child.selectSingleNodeText("metaid");
						Log.i("近期阅读", knoMapInfo.toString());
						SCANKNOLIST.add(knoMapInfo);
					}
				}
			}
		}
		return isValid;
	}

	/**
	 * Each getter returns the live list, so a caller's changes are visible to the others.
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

	
	
}
