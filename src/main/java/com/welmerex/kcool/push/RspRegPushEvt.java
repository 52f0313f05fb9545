/*
 * Reply to push-server registration. It reads resultcode, msg, the pushtype element's default
 * attribute and that element's non-blank type children into infoList, and PushService goes on only
 * when the result is valid.
 */
package com.welmerex.kcool.push;

import com.welmerex.kcool.http.event.RspKCoolEvent;
import com.welmerex.kcool.util.xml.XmlNode;
import com.welmerex.kcool.util.xml.XmlNodeList;

import java.util.ArrayList;

public class RspRegPushEvt extends RspKCoolEvent{

	public String resultcode = "";
	public String msg="";
	public String defaulttype="";
	public String pushtype="";
	
	// 推送类型列表
	public ArrayList<String> infoList = new ArrayList<String>(0);

	public RspRegPushEvt() {
		super(RSP_REGPUSHSERVER_EVENT);
	}

	@Override
	public boolean parserResponse(String responseBody) {
		XmlNode xmlnode=new XmlNode();	
		isValid = xmlnode.loadXml(responseBody);
		try {
		if(isValid)
		{
			resultcode = xmlnode.selectSingleNodeText("resultcode");
			msg = xmlnode.selectSingleNodeText("msg");
			// Without a pushtype element, defaulttype stays empty and infoList is unchanged, while
			// isValid keeps what the XML load reported.
			XmlNode maillists = xmlnode.selectSingleNode("pushtype");
			String type="";
			if(maillists!=null)
			{
				defaulttype = maillists.getAttribute("default");
				XmlNodeList nodeList = maillists.selectChildNodes("type");
				int nodeLength = 0;
				if (nodeList != null) {
					nodeLength = nodeList.count();
				}
				for (int i = 0; i < nodeLength; i++) {
					XmlNode nodeItem = nodeList.get(i);
					// Blank entries are skipped, but kept entries are stored untrimmed; types
					// "TCP" and " " add only "TCP". infoList is never cleared, so a second parse
					// appends to it.
					type=nodeItem.getText();
					if(type!=null&&type.trim().length()>0)
					{
						infoList.add(type);
					}
				}
			}
		}
		}catch (Exception e) {			
			// Any exception while reading the elements marks the whole response invalid.
			isValid = false;
		}	
		return isValid;
	}
	
}
