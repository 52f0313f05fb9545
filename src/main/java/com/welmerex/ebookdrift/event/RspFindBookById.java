/*
 * Parses the reply to a single-book lookup into one DriftInfo, exposed through getInfo. After the
 * XML loads and RETURECODE is "success", the BOOK node's children are copied field by field. Any
 * other code sets isValid to false.
 */
package com.welmerex.ebookdrift.event;

import com.welmerex.ebookdrift.DriftInfo;
import com.welmerex.kcool.http.event.ReqKCoolEvent;
import com.welmerex.kcool.http.event.RspKCoolEvent;
import com.welmerex.kcool.util.xml.XmlNode;

public class RspFindBookById extends RspKCoolEvent {
	private DriftInfo info;
	public RspFindBookById() {
		super(ReqKCoolEvent.REQ_FINDBOOKBYID);
	}
	public DriftInfo getInfo() {
		return info;
	}
	@Override
	public boolean parserResponse(String repsonseContent) {
		XmlNode xmlnode=new XmlNode();
		isValid=xmlnode.loadXml(repsonseContent);
		if(isValid){
			String code=xmlnode.selectSingleNodeText("RETURECODE");
			if(code.equals("success")){
				XmlNode bookRoot=xmlnode.selectSingleNode("BOOK");
				// A "success" reply with no BOOK node leaves isValid true while info stays null,
				// so callers of getInfo must handle null even after a valid parse.
				if(bookRoot!=null){
					info=new DriftInfo();
					info.ID=bookRoot.selectSingleNodeText("ID");
					info.BOOKPHOTO=bookRoot.selectNodeCDATA("BOOKPHOTO");
					info.BOOKTYPE=bookRoot.selectSingleNodeText("BOOKTYPE");
					// Some tags land in differently named fields: RECEIVEDATE fills DATE, and
					// USERNAME fills RECEIVEUSERANDORG.
					info.DATE=bookRoot.selectSingleNodeText("RECEIVEDATE");
					info.RECEIVEUSERANDORG=bookRoot.selectNodeCDATA("USERNAME");
					info.RECEIVESIZE=bookRoot.selectSingleNodeText("RECEIVESIZE");
					info.LOOKSIZE=bookRoot.selectSingleNodeText("LOOKSIZE");
					info.TYPENAME=bookRoot.selectSingleNodeText("TYPENAME");
					info.BOOKNAME=bookRoot.selectNodeCDATA("BOOKNAME");
					info.BOOKCOMSIZE=bookRoot.selectSingleNodeText("BOOKCOMSIZE");
					info.TYPE=bookRoot.selectSingleNodeText("TYPE");
					info.TRANID=bookRoot.selectSingleNodeText("TRANID");
					info.TRANNAME=bookRoot.selectNodeCDATA("TRANNAME");
					info.ISRECEIVE=bookRoot.selectSingleNodeText("ISRECEIVE");
					info.ISFOLLOW=bookRoot.selectSingleNodeText("ISFOLLOW");
				}
			}else {
				isValid=false;
			}
		}
		return isValid;
	}

}
