/*
 * Parses a template list reply into TemPlate objects, one for each child of TEMPLATELIST. Each
 * object holds ID, PMID, a CDATA name and an unread count. The raw reply is kept for getXmlMsg,
 * and results append to a list built in the constructor.
 */
package com.welmerex.kcool.http.event;

import com.welmerex.kcool.model.TemPlate;
import com.welmerex.kcool.util.xml.XmlNode;
import com.welmerex.kcool.util.xml.XmlNodeList;

import java.util.ArrayList;

public class RspFindXjlxTempleteListEvent extends RspKCoolEvent{
	private ArrayList<TemPlate> list;
	private String mXmlMsg;
	public RspFindXjlxTempleteListEvent(){
		super(ReqKCoolEvent.REQ_FINDXJLXTEMPLETELIST_EVENT);
		list = new ArrayList<TemPlate>();
	}
	@Override
	public boolean parserResponse(String p_xml) {
		XmlNode xmlNode = new XmlNode();
		// Stored before loading, so the text is available even when loading fails.
		mXmlMsg = p_xml;
		this.isValid = xmlNode.loadXml(p_xml);
		if(isValid)
		{
			XmlNode subNode = xmlNode.selectSingleNode("TEMPLATELIST");
			// A reply with no TEMPLATELIST leaves the list empty while still reporting the load as
			// valid.
			if(subNode != null)
			{
				XmlNodeList listNodes = subNode.selectChildNodes();
				int count = listNodes.count();
				for (int i = 0; i < count; i++) 
				{
					XmlNode node = listNodes.get(i);
					TemPlate info = new TemPlate();
					info.ID = node.selectSingleNodeText("ID");
					info.PMID = node.selectSingleNodeText("PMID");
					XmlNode nameNode = node.selectSingleNode("NAME");
					if(nameNode != null)
					{
						info.NAME = nameNode.getCDATA();
					}
					// The unread count stays a string; no numeric conversion happens here.
					info.uNReadCount = node.selectSingleNodeText("UNREADCOUNT");
					list.add(info);
				}
			}
		}
		return this.isValid;
	}

	public ArrayList<TemPlate> getList() {
		return list;
	}
	public String getXmlMsg()
	{
		return this.mXmlMsg;
	}
}
