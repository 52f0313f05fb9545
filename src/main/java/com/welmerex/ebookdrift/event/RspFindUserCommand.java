/*
 * Parses the XML reply for REQ_FINDUSERCOMMAND into one DriftPassInfo and two lists.
 * parserResponse loads the text into an XmlNode, which sets the inherited isValid, and a
 * RETURECODE other than success turns it false and stops. On success it copies the flat fields
 * into info. It then fills TRANLIST from each TRAN child of TRANLIST and STARTLIST from each START
 * child of STARTLIST, and hands both lists to info while also exposing them through getters.
 */
package com.welmerex.ebookdrift.event;

import com.welmerex.ebookdrift.BookStartInfo;
import com.welmerex.ebookdrift.DriftPassInfo;
import com.welmerex.ebookdrift.TranInfo;
import com.welmerex.kcool.http.event.ReqKCoolEvent;
import com.welmerex.kcool.http.event.RspKCoolEvent;
import com.welmerex.kcool.util.xml.XmlNode;
import com.welmerex.kcool.util.xml.XmlNodeList;

import java.util.ArrayList;
import java.util.List;

public class RspFindUserCommand extends RspKCoolEvent {
	/**
	 * Filled by parserResponse and also assigned to info.TRANLIST, so the getter and info refer to
	 * the same list object; STARTLIST is shared with info in the same way.
	 */
	private List<TranInfo> TRANLIST = new ArrayList<TranInfo>();
	private List<BookStartInfo> STARTLIST = new ArrayList<BookStartInfo>();
	private DriftPassInfo info;

	public RspFindUserCommand() {
		super(ReqKCoolEvent.REQ_FINDUSERCOMMAND);
	}

	@Override
	public boolean parserResponse(String responseContent) {
		
		XmlNode xmlnode = new XmlNode();
		isValid = xmlnode.loadXml(responseContent);			
		if (isValid) {
			String RETURECODE = xmlnode.selectSingleNodeText("RETURECODE");
			if(!RETURECODE.equals("success")){
				isValid = false;
				return isValid;
			}
			// info is created only after the success check, so getInfo returns null until a
			// successful reply has been parsed.
			info = new DriftPassInfo();
			info.COMID = xmlnode.selectSingleNodeText("COMID");
			info.USERID =  xmlnode.selectSingleNodeText("USERID");
			// PHONE, TRANSACTIONSNAME and LIKETYPENAME are read through selectNodeCDATA rather
			// than selectSingleNodeText, unlike the other flat fields.
			info.PHONE = xmlnode.selectNodeCDATA("PHONE");
			info.TRANSACTIONS = xmlnode.selectSingleNodeText("TRANSACTIONS");
			info.LIKETYPE =  xmlnode.selectSingleNodeText("LIKETYPE");
			info.SENDBOOK = xmlnode.selectSingleNodeText("SENDBOOK");
			info.LOOKBOOK =  xmlnode.selectSingleNodeText("LOOKBOOK");
			info.RECEIVEBOOK = xmlnode.selectSingleNodeText("RECEIVEBOOK");
			info.CHANCESIZE = xmlnode.selectSingleNodeText("CHANCESIZE");
			info.RECSIZE =  xmlnode.selectSingleNodeText("RECSIZE");
			info.TRANSACTIONSNAME = xmlnode.selectNodeCDATA("TRANSACTIONSNAME");
			info.LIKETYPENAME = xmlnode.selectNodeCDATA("LIKETYPENAME");
			
			XmlNode node = xmlnode.selectSingleNode("TRANLIST");
			XmlNodeList nodeLists = node.selectChildNodes("TRAN");
			
			// Entries keep the order of the TRAN nodes in the reply, and the count is read once
			// before the loop starts.
			for (int i = 0, count = nodeLists.count(); i < count; i++) {			
				XmlNode _node = nodeLists.get(i);
				TranInfo _info =new TranInfo();
				_info.TRANID = _node.selectSingleNodeText("TRANID");
				_info.TRANNAME = _node.selectNodeCDATA("TRANNAME");
				TRANLIST.add(_info);
			}
			info.TRANLIST = TRANLIST;
			
			node = xmlnode.selectSingleNode("STARTLIST");
			nodeLists = node.selectChildNodes("START");
			for (int i = 0, count = nodeLists.count(); i < count; i++) {			
				XmlNode _node = nodeLists.get(i);
				BookStartInfo _info = new BookStartInfo();
				_info.STARTID = _node.selectSingleNodeText("STARTID");
				_info.STARTNAME = _node.selectNodeCDATA("STARTNAME");
				STARTLIST.add(_info);
			}
			info.STARTLIST = STARTLIST;
		}	

		return isValid;
	}

	public DriftPassInfo getInfo() {
		return info;
	}

	public List<TranInfo> getTRANLIST() {
		return TRANLIST;
	}

	public List<BookStartInfo> getSTARTLIST() {
		return STARTLIST;
	}
	
	

}
