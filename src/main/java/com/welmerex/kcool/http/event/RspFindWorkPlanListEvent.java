/*
 * Reads the work plan list reply, making one WpInfo for each WP child of WPLIST. Each entry holds
 * the plan id as text and its name from CDATA. Results build up in one list created at
 * construction.
 */
package com.welmerex.kcool.http.event;

import com.welmerex.kcool.bank.WpInfo;
import com.welmerex.kcool.util.xml.XmlNode;
import com.welmerex.kcool.util.xml.XmlNodeList;

import java.util.ArrayList;
import java.util.List;

public class RspFindWorkPlanListEvent extends RspKCoolEvent
{
	private List<WpInfo> list = new ArrayList<WpInfo>();
	public RspFindWorkPlanListEvent(){
		super(ReqKCoolEvent.REQ_findWorkPlanList);
	}
	@Override
	public boolean parserResponse(String str) {
		XmlNode xmlnode = new XmlNode();
		isValid = xmlnode.loadXml(str);
		if(isValid)
		{
			XmlNode wpListNode = xmlnode.selectSingleNode("WPLIST");
			// A reply without WPLIST returns early as valid, with an empty list.
			if(wpListNode == null)
			{
				return this.isValid;
			}
			// Children are selected by the name WP, while the other parsers here take every child.
			XmlNodeList nodes = wpListNode.selectChildNodes("WP");
			for (int i = 0; i < nodes.count(); i++) 
			{
				WpInfo info = new WpInfo();
				info.WPID = nodes.get(i).selectSingleNodeText("WPID");
				XmlNode node = nodes.get(i).selectSingleNode("WPNAME");
				if(node != null)
				{
					info.WPNAME = node.getCDATA();
				}
				list.add(info);
			}
		}
		return this.isValid;
	}
	
	public List<WpInfo> getWpInfos(){
		return this.list;
	}

}
