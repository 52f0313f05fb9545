/*
 * Parses a reply holding two lists of the same shape. TRAN children of TRANLIST go to TRANLIST,
 * and TRAN children of TEMTRANLIST go to TEMTRANLIST, each as a TranInfo with an id and a CDATA
 * name. Both lists are filled in one parserResponse call, and only when the XML loads and
 * RETURECODE is "success".
 */
package com.welmerex.ebookdrift.event;

import com.welmerex.ebookdrift.TranInfo;
import com.welmerex.kcool.http.event.ReqKCoolEvent;
import com.welmerex.kcool.http.event.RspKCoolEvent;
import com.welmerex.kcool.util.xml.XmlNode;
import com.welmerex.kcool.util.xml.XmlNodeList;

import java.util.ArrayList;
import java.util.List;

public class RspFindTran extends RspKCoolEvent{
	private List<TranInfo> TRANLIST=new ArrayList<TranInfo>();
	private List<TranInfo> TEMTRANLIST=new ArrayList<TranInfo>();

	public RspFindTran() {
		super(ReqKCoolEvent.REQ_FINDTRAN);
	}

	@Override
	public boolean parserResponse(String repsonseContent) {
		XmlNode xmlnode = new XmlNode();
		isValid = xmlnode.loadXml(repsonseContent);
		if (isValid) {
			if ((xmlnode.selectSingleNodeText("RETURECODE")).equals("success")) {
				XmlNode root=xmlnode.selectSingleNode("TRANLIST");
				XmlNodeList list=root.selectChildNodes("TRAN");
				int count=list.count();
				for(int i=0;i<count;i++){
					// root is overwritten with each TRAN node here, so TEMTRANLIST below has to be
					// looked up from xmlnode, not from root.
					root=list.get(i);
					TranInfo tranInfo=new TranInfo();
					tranInfo.TRANID=root.selectSingleNodeText("TRANID");
					tranInfo.TRANNAME=root.selectNodeCDATA("TRANNAME");
					TRANLIST.add(tranInfo);
				}
				
				root=xmlnode.selectSingleNode("TEMTRANLIST");
				list=root.selectChildNodes("TRAN");
				count=list.count();
				for(int i=0;i<count;i++){
					root=list.get(i);
					TranInfo tranInfo=new TranInfo();
					tranInfo.TRANID=root.selectSingleNodeText("TRANID");
					tranInfo.TRANNAME=root.selectNodeCDATA("TRANNAME");
					TEMTRANLIST.add(tranInfo);
				}
			}else{
				isValid = false;
			}
		}
		return isValid;
	}

	public List<TranInfo> getTRANLIST() {
		return TRANLIST;
	}

	public List<TranInfo> getTEMTRANLIST() {
		return TEMTRANLIST;
	}

}
