/*
 * Parses the reply to the find-all-books request into DriftInfo records. parserResponse loads the
 * text and requires RETURECODE to read "success", then turns each BOOK child of BOOKLIST into one
 * DriftInfo. getBOOKLIST hands back that list. isValid ends false when the XML does not load or
 * the code is anything other than "success".
 */
package com.welmerex.ebookdrift.event;

import com.welmerex.ebookdrift.DriftInfo;
import com.welmerex.kcool.http.event.ReqKCoolEvent;
import com.welmerex.kcool.http.event.RspKCoolEvent;
import com.welmerex.kcool.util.xml.XmlNode;
import com.welmerex.kcool.util.xml.XmlNodeList;

import java.util.ArrayList;
import java.util.List;

/**
* @Description: 漂流汇返回数据
*/
public class RspFindBookAll  extends RspKCoolEvent {
	/**
	 * The list is filled only by parserResponse and never cleared, so parsing a second reply with
	 * the same object appends to the earlier books.
	 */
	private List<DriftInfo> BOOKLIST = new ArrayList<DriftInfo>();

	public RspFindBookAll() {
		super(ReqKCoolEvent.REQ_FINDBOOKALL);
	}

	@Override
	public boolean parserResponse(String repsonseContent) {
		XmlNode xmlnode = new XmlNode();
		isValid = xmlnode.loadXml(repsonseContent);
		if (isValid) {
			if ((xmlnode.selectSingleNodeText("RETURECODE")).equals("success")) {
				XmlNode root=xmlnode.selectSingleNode("BOOKLIST");
				XmlNodeList BOOKLISTRoots = root.selectChildNodes("BOOK");
				int BOOKLISTCount = BOOKLISTRoots.count();
				for (int i = 0; i < BOOKLISTCount; i++) {
					XmlNode BOOKLISTRoot = BOOKLISTRoots.get(i);
					DriftInfo driftInfo=new DriftInfo();
					driftInfo.ID=BOOKLISTRoot.selectSingleNodeText("ID");
					driftInfo.BOOKPHOTO=BOOKLISTRoot.selectSingleNodeText("BOOKPHOTO");
					// BOOKNAME, RECEIVEUSERANDORG, THEUSERANDORG and THEUSERPHONE are read through
					// selectNodeCDATA; every other field uses selectSingleNodeText.
					driftInfo.BOOKNAME=BOOKLISTRoot.selectNodeCDATA("BOOKNAME");
					driftInfo.CREATEUSER=BOOKLISTRoot.selectSingleNodeText("CREATEUSER");
					driftInfo.LIKETYPE=BOOKLISTRoot.selectSingleNodeText("LIKETYPE");
					driftInfo.LOOKSIZE=BOOKLISTRoot.selectSingleNodeText("LOOKSIZE");
					driftInfo.RECEIVESIZE=BOOKLISTRoot.selectSingleNodeText("RECEIVESIZE");
					driftInfo.BOOKTYPE=BOOKLISTRoot.selectSingleNodeText("BOOKTYPE");
					driftInfo.THEUSER=BOOKLISTRoot.selectSingleNodeText("THEUSER");
					driftInfo.RECEIVEDATE=BOOKLISTRoot.selectSingleNodeText("RECEIVEDATE");
					driftInfo.THERECUSER=BOOKLISTRoot.selectSingleNodeText("THERECUSER");
					driftInfo.RECEIVEUSERANDORG=BOOKLISTRoot.selectNodeCDATA("RECEIVEUSERANDORG");
					driftInfo.THEUSERANDORG=BOOKLISTRoot.selectNodeCDATA("THEUSERANDORG");
					driftInfo.THEUSERPHONE=BOOKLISTRoot.selectNodeCDATA("THEUSERPHONE");
					driftInfo.DAY=BOOKLISTRoot.selectSingleNodeText("DAY");
					driftInfo.THE_RECEIVE_DATE=BOOKLISTRoot.selectSingleNodeText("THE_RECEIVE_DATE");
					BOOKLIST.add(driftInfo);
				}
			}else{
				isValid = false;
			}
		}
		return isValid;
	}

	/**
	 * Returns the internal list itself, so changes a caller makes to it show up in this event.
	 */
	public List<DriftInfo> getBOOKLIST() {
		return BOOKLIST;
	}
	
	

}
