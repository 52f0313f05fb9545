/*
 * Parses a reply into an ordered list of RecInfo rows. On a successful load with RETURECODE
 * "success", the BOOK node supplies the first row, with the fixed label "主人". Each REC child of
 * BOOKLIST then adds one more row, in document order, labelled with its position. getRECLIST
 * returns these rows.
 */
package com.welmerex.ebookdrift.event;

import com.welmerex.ebookdrift.RecInfo;
import com.welmerex.kcool.http.event.ReqKCoolEvent;
import com.welmerex.kcool.http.event.RspKCoolEvent;
import com.welmerex.kcool.util.Util;
import com.welmerex.kcool.util.xml.XmlNode;
import com.welmerex.kcool.util.xml.XmlNodeList;

import java.util.ArrayList;
import java.util.List;

public class RspFindBookRec extends RspKCoolEvent{
	private List<RecInfo> RECLIST=new ArrayList<RecInfo>();
	public RspFindBookRec() {
		super(ReqKCoolEvent.REQ_FINDBOOKREC);
	}

	@Override
	public boolean parserResponse(String repsonseContent) {
		XmlNode xmlnode = new XmlNode();
		isValid = xmlnode.loadXml(repsonseContent);
		if (isValid) {
			if ((xmlnode.selectSingleNodeText("RETURECODE")).equals("success")) {
				XmlNode root=xmlnode.selectSingleNode("BOOK");
				// A "success" reply without BOOK counts as invalid and returns before any row is
				// added, so RECLIST stays empty.
				if(root==null){
					isValid = false;
					return isValid;
				}
				RecInfo recInfo=new RecInfo();
				// This row reads its id from the USER tag, whereas the REC rows below read USERID.
				recInfo.USERID=root.selectSingleNodeText("USER");
				recInfo.USERNAME=root.selectNodeCDATA("USERNAME");
				recInfo.USERIMG=root.selectSingleNodeText("USERIMG");
				recInfo.USERORG=root.selectNodeCDATA("USERORG");
				recInfo.TRANSATION=root.selectNodeCDATA("TRANSATIONNAME");
				recInfo.SITENAME="主人";
				RECLIST.add(recInfo);
				
				XmlNode Broot=xmlnode.selectSingleNode("BOOKLIST");
				// BOOKLIST is optional: without it the list holds only the BOOK row and the parse
				// is still valid.
				if(Broot!=null){
					XmlNodeList list=Broot.selectChildNodes("REC");
					int count=list.count();
					for(int i=0;i<count;i++){
						root=list.get(i);
						recInfo=new RecInfo();
						recInfo.USERID=root.selectSingleNodeText("USERID");
						recInfo.USERNAME=root.selectNodeCDATA("USERNAME");
						recInfo.USERIMG=root.selectSingleNodeText("USERIMG");
						recInfo.USERORG=root.selectNodeCDATA("USERORG");
						recInfo.TRANSATION=root.selectNodeCDATA("TRANSATIONNAME");
						// The label uses the 1-based position. For example, the third REC node (i
						// = 2) passes 3 to Util.ToCH, and its label is "第" plus that result plus
						// "站".
						recInfo.SITENAME="第"+Util.ToCH(i+1)+"站";
						RECLIST.add(recInfo);
					}
				}
			}else{
				isValid = false;
			}
		}
		return isValid;
	}

	public List<RecInfo> getRECLIST() {
		return RECLIST;
	}

}
