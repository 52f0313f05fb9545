/*
 * Parses the reply that lists which feature modules a user may open. parserResponse keeps the raw
 * XML. If the XML loads, it fills a new AppPageAuth with the zone id and name, the module auth
 * flags, a pm id and a set of unread values. Each value is the text of the tag with the same name.
 * getAppPageAuth returns null until a load succeeds.
 */
package com.welmerex.kcool.http.event;

import com.welmerex.kcool.model.AppPageAuth;
import com.welmerex.kcool.util.xml.XmlNode;

/*************************************************************************
 * 
 * 功能描述：根据用户id获取该用户有权限的功能模块
 * 
 ***************************************************************************/
public class RspFindAppPageAuth extends RspKCoolEvent {

	private String XmlString;

	public RspFindAppPageAuth() {
		super(ReqKCoolEvent.REQ_findAppPageAuth);
	}

	@Override
	public boolean parserResponse(String xml) {
		XmlString = xml;
		XmlNode xmlnode = new XmlNode();
		isValid = xmlnode.loadXml(xml);

		// A fresh AppPageAuth is built on every successful load, so no values carry over from an
		// earlier reply. When a load fails, the previous object is kept.
		if (isValid) {
			appPageAuth = new AppPageAuth();
			appPageAuth.ZONEID = xmlnode.selectSingleNodeText("ZONEID");
			appPageAuth.ZONENAME = xmlnode.selectSingleNodeText("ZONENAME");

			// 协教
			appPageAuth.XJAUTH = xmlnode.selectSingleNodeText("XJAUTH");

			// 成绩
			appPageAuth.CPAUTH = xmlnode.selectSingleNodeText("CPAUTH");

			// 学途
			appPageAuth.XTAUTH = xmlnode.selectSingleNodeText("XTAUTH");

			// 学盟
			appPageAuth.XMAUTH = xmlnode.selectSingleNodeText("XMAUTH");

			// 政务
			appPageAuth.BANKAUTH = xmlnode.selectSingleNodeText("BANKAUTH");

			// 和校
			appPageAuth.HYAUTH = xmlnode.selectSingleNodeText("HYAUTH");

			// 数字图书馆
			appPageAuth.EBOOKAUTH = xmlnode.selectSingleNodeText("EBOOKAUTH");

			// 地图定位
			appPageAuth.MAPINFO = xmlnode.selectSingleNodeText("MAPINFO");

			// 政务pmid
			appPageAuth.BANKPMID = xmlnode.selectSingleNodeText("BANKPMID");

			// The unread values stay raw strings; nothing here converts them to numbers.
			appPageAuth.PMUNREAD = xmlnode.selectSingleNodeText("PMUNREAD");

			appPageAuth.XJUNREAD = xmlnode.selectSingleNodeText("XJUNREAD");
			appPageAuth.CPUNREAD = xmlnode.selectSingleNodeText("CPUNREAD");
			appPageAuth.XTUNREAD = xmlnode.selectSingleNodeText("XTUNREAD");
			appPageAuth.GZHUNREAD = xmlnode.selectSingleNodeText("GZHUNREAD");
			appPageAuth.TSQUNREAD = xmlnode.selectSingleNodeText("TSQUNREAD");
			appPageAuth.MSGUNREAD = xmlnode.selectSingleNodeText("MSGUNREAD");
			appPageAuth.XMUNREAD = xmlnode.selectSingleNodeText("XMUNREAD");
			appPageAuth.EBOOKREAD = xmlnode.selectSingleNodeText("EBOOKREAD");

		}

		return isValid;
	}

	/**
	 * Returns the XML given to the last parserResponse call, even if that XML failed to load.
	 */
	public String getXmlString() {
		return XmlString;
	}

	private AppPageAuth appPageAuth;

	public AppPageAuth getAppPageAuth() {
		return appPageAuth;
	}

}
