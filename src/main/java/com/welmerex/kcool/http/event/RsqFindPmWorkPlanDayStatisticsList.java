/*
 * Parses daily work-plan statistics into a list of StatisticalBen, each holding a name, a maximum
 * and a list of named float values. Parsing succeeds only when the XML loads and RETURECODE is
 * "success". RESULTDATE then supplies ISDATA and DATE, and each ITEMNAMEMAP under CONTENTLIST
 * becomes one entry. These nodes are read without null checks, so RESULTDATE, CONTENTLIST,
 * ITEMLIST and every NAME and ITEMNAME must be present.
 */
package com.welmerex.kcool.http.event;

import com.welmerex.kcool.bank.StatisticalBen;
import com.welmerex.kcool.bank.StatisticalItem;
import com.welmerex.kcool.util.xml.XmlNode;
import com.welmerex.kcool.util.xml.XmlNodeList;

import java.util.ArrayList;
import java.util.List;

public class RsqFindPmWorkPlanDayStatisticsList extends RspKCoolEvent {

	private String ISDATA;
	private String DATE;

	private List<StatisticalBen>benList;
	public RsqFindPmWorkPlanDayStatisticsList() {
		super(ReqKCoolEvent.REQ_findPmWorkPlanDayStatisticsList);
	}

	@Override
	public boolean parserResponse(String responseString) {
		XmlNode root=new XmlNode();
		isValid=root.loadXml(responseString);
		if(isValid){
			// The list is created before the return-code check, so a rejected code leaves an empty
			// list; it stays null only when the XML fails to load.
			benList=new ArrayList<StatisticalBen>();
			// Unlike the other handlers, this comparison is case-sensitive.
			boolean result=root.selectSingleNodeText("RETURECODE").equals("success");
			if(!result){
				isValid=false;
				return isValid;
			} else {
				isValid=true;
			}
			XmlNode dateNode = root.selectSingleNode("RESULTDATE");
			ISDATA = dateNode.selectSingleNodeText("ISDATA");
			DATE =  dateNode.selectSingleNode("DATE").getCDATA();


			XmlNode contentList = root.selectSingleNode("CONTENTLIST");
			XmlNodeList pmlist = contentList.selectChildNodes("ITEMNAMEMAP");

			int count=pmlist.count();

			for (int i = 0; i < count; i++) {
				XmlNode temp=pmlist.get(i);
				StatisticalBen pmben=new StatisticalBen();
				pmben.ITEMNAME = temp.selectSingleNode("ITEMNAME").getCDATA();
				// Float.parseFloat turns "12.5" into 12.5f and throws NumberFormatException on
				// non-numeric text; VALUE below is parsed the same way.
				pmben.MAXSUM = Float.parseFloat(temp.selectSingleNodeText("MAXSUM"));
				pmben.list=new ArrayList<StatisticalItem>();
				XmlNode itemlist = temp.selectSingleNode("ITEMLIST");
				XmlNodeList itemContentlist = itemlist.selectChildNodes("ITEMCONTENT");
				for (int j = 0; j < itemContentlist.count(); j++) {
					XmlNode temp1=itemContentlist.get(j);
					StatisticalItem pmstemp=new StatisticalItem();
					pmstemp.NAME = temp1.selectSingleNode("NAME").getCDATA();
					pmstemp.value =  Float.parseFloat(temp1.selectSingleNodeText("VALUE"));
					pmben.list.add(pmstemp);
				}
				benList.add(pmben);
			}
		}
		return isValid;
	}

	public List<StatisticalBen> getBenList() {
		return benList;
	}

	public String getISDATA() {
		return ISDATA;
	}

	public String getDATE() {
		return DATE;
	}

}
