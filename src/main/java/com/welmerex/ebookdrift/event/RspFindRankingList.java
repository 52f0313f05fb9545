/*
 * Parses a ranking reply. Each COMMAND child of COMMANDLIST becomes a RankingInfo holding
 * FACEPATH, USERID, BOOK and a CDATA USERNAME, appended in document order to the list getDatas
 * returns.
 */
package com.welmerex.ebookdrift.event;

import com.welmerex.ebookdrift.RankingInfo;
import com.welmerex.kcool.http.event.ReqKCoolEvent;
import com.welmerex.kcool.http.event.RspKCoolEvent;
import com.welmerex.kcool.util.xml.XmlNode;
import com.welmerex.kcool.util.xml.XmlNodeList;

import java.util.ArrayList;
import java.util.List;

public class RspFindRankingList extends RspKCoolEvent{
	private List<RankingInfo> datas= new ArrayList<RankingInfo>();
	public RspFindRankingList() {
		super(ReqKCoolEvent.REQ_FINDRANKINGLIST);
	}

	@Override
	public boolean parserResponse(String repsonseContent) {
		XmlNode xmlnode=new XmlNode();
		isValid=xmlnode.loadXml(repsonseContent);
		// isValid starts as the result of loadXml and turns false only for a RETURECODE other than
		// "success". A "success" reply with zero COMMAND children therefore yields true and an
		// empty list.
		if(isValid){
			if ((xmlnode.selectSingleNodeText("RETURECODE")).equals("success")) {
				XmlNode root=xmlnode.selectSingleNode("COMMANDLIST");
				XmlNodeList commandRoots=root.selectChildNodes("COMMAND");
				int count=commandRoots.count();
				for(int i=0;i<count;i++){
					XmlNode node=commandRoots.get(i);
					RankingInfo info=new RankingInfo();
					info.FACEPATH=node.selectSingleNodeText("FACEPATH");
					info.USERID=node.selectSingleNodeText("USERID");
					info.BOOK=node.selectSingleNodeText("BOOK");
					info.USERNAME=node.selectNodeCDATA("USERNAME");
					datas.add(info);
				}
			}else{
				isValid = false;
			}
		}
		return isValid;
	}

	public List<RankingInfo> getDatas() {
		return datas;
	}
	

}
