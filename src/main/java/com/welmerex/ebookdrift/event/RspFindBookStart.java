/*
 * Parses a reply listing START entries under STARTLIST into BookStartInfo objects. Each holds a
 * STARTID and a STARTNAME read as CDATA, kept in document order. isValid is false when the XML
 * fails to load or RETURECODE is not "success".
 */
package com.welmerex.ebookdrift.event;

import com.welmerex.ebookdrift.BookStartInfo;
import com.welmerex.kcool.http.event.ReqKCoolEvent;
import com.welmerex.kcool.http.event.RspKCoolEvent;
import com.welmerex.kcool.util.xml.XmlNode;
import com.welmerex.kcool.util.xml.XmlNodeList;

import java.util.ArrayList;
import java.util.List;

public class RspFindBookStart	extends RspKCoolEvent{
	/**
	 * Each parserResponse call appends to this list and nothing resets it; getSTARTLIST returns
	 * this same list rather than a copy.
	 */
	private List<BookStartInfo> STARTLIST= new ArrayList<BookStartInfo>();
	
	public RspFindBookStart() {
		super(ReqKCoolEvent.REQ_FINDBOOKSTART);
	}

	@Override
	public boolean parserResponse(String repsonseContent) {
		 XmlNode xmlnode = new XmlNode();
		 isValid = xmlnode.loadXml(repsonseContent);
		 if (isValid) {
			 if ((xmlnode.selectSingleNodeText("RETURECODE")).equals("success")) {
				 XmlNode startListRoot=xmlnode.selectSingleNode("STARTLIST");
				 XmlNodeList startRoots=startListRoot.selectChildNodes("START");
				 int count=startRoots.count();
				 for(int i=0;i<count;i++){
					 XmlNode root=startRoots.get(i);
					 BookStartInfo info=new BookStartInfo();
					 info.STARTID=root.selectSingleNodeText("STARTID");
					 info.STARTNAME=root.selectNodeCDATA("STARTNAME");
					 STARTLIST.add(info);
				 }
			 }else{
				 isValid = false;
			 }
		 }
		return isValid;
	}

	public List<BookStartInfo> getSTARTLIST() {
		return STARTLIST;
	}

}
