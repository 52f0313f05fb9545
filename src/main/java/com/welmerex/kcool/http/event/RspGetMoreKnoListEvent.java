/*
 * Parses a keyword search reply into one ZoneKnoInfo per ZONELIST child, each holding the KnoInfo
 * entries from its KNOLIST. The result sits in mZoneKnoinfoList, which is left unassigned if the
 * XML fails to load or ZONELIST is missing or has no children.
 */
package com.welmerex.kcool.http.event;

import com.welmerex.kcool.model.KnoInfo;
import com.welmerex.kcool.model.ZoneKnoInfo;
import com.welmerex.kcool.util.xml.XmlNode;
import com.welmerex.kcool.util.xml.XmlNodeList;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * 获取所有知识区的知识列表
 */
public class RspGetMoreKnoListEvent extends RspKCoolEvent {

	private ArrayList<ZoneKnoInfo> mZoneKnoinfoList;
	
	public RspGetMoreKnoListEvent() {
		super(ReqKCoolEvent.REQ_getMoreKnoListByKeyword_EVENT);
	}

	@Override
	public boolean parserResponse(String xml) {
		XmlNode xmlNode = new XmlNode();
		isValid = xmlNode.loadXml(xml);
		if (isValid) {
			XmlNode node = xmlNode.selectSingleNode("ZONELIST");
			if (node != null) {
				XmlNodeList nodeZoneList = node.selectChildNodes();
				if (nodeZoneList != null && nodeZoneList.count() > 0) {
					mZoneKnoinfoList = new ArrayList<ZoneKnoInfo>(nodeZoneList
							.count());
					for (int i = 0; i < nodeZoneList.count(); i++) {
						XmlNode child = nodeZoneList.get(i);
						ZoneKnoInfo zi = new ZoneKnoInfo();
						zi.mZoneId = child.selectSingleNodeText("ZONEID");
						zi.mZoneName = child.selectSingleNodeText("ZONENAME");
						// ZONENAME is read twice: whenever the ZONENAME node exists, its CDATA
						// replaces the plain text read just above.
						XmlNode cdata0 = child.selectSingleNode("ZONENAME");
						if (cdata0 != null) {
							zi.mZoneName = cdata0.getCDATA();
						}
						zi.mZoneType = child.selectSingleNodeText("ZONETYPE");
						XmlNode knoNode = child.selectSingleNode("KNOLIST");
						if (knoNode != null) {
							// Only children named KNOINFO are taken. A zone without KNOLIST, or
							// without KNOINFO children, is still added, but its knowledge list is
							// not set here.
							XmlNodeList knoList = knoNode.selectChildNodes("KNOINFO");
							if (knoList != null && knoList.count() > 0) {
								zi.mKnoInfoList = new ArrayList<KnoInfo>(knoList
										.count());
								for (int j = 0; j < knoList.count(); j++) {
									XmlNode childKno = knoList.get(j);
									KnoInfo ki = new KnoInfo();
									ki.mKnoId = childKno.selectSingleNodeText("KNOID");
									XmlNode cdata = childKno
											.selectSingleNode("KNOTITLE");
									// A title whose CDATA is the word "null", even with
									// surrounding spaces, counts as missing and leaves mKnoTitle
									// unset.
									if (cdata != null && cdata.getCDATA() != null && !cdata.getCDATA().trim().equals("null")) {
										ki.mKnoTitle = cdata.getCDATA();
									}
									ki.mknoImgPath = childKno.selectSingleNodeText(
											"IMGPATH");
									ki.mAffixext = childKno.selectSingleNodeText(
											"AFFIXEXT");
									XmlNode creaters = childKno.selectSingleNode("CREATERS");
									if (creaters != null) {
										ki.mKnoCreaters = creaters.getCDATA();
									}
									String date = childKno.selectSingleNodeText(
											"PUBLISHERPDATE");
									// PUBLISHERPDATE holds epoch milliseconds. For example,
									// 86400000 becomes 1970-01-02 when the default time zone is
									// UTC. Non-numeric text makes Long.parseLong throw out of this
									// method.
									if (date != null && !date.equals("")) {
										SimpleDateFormat sdf = new SimpleDateFormat(
												"yyyy-MM-dd");
										ki.mPublishErpdate = sdf.format(new Date(Long
												.parseLong(date)));
									}
									zi.mKnoInfoList.add(ki);
								}
							}
						}
						mZoneKnoinfoList.add(zi);
					}
				}
			}
		}
		return isValid;
	}

	public ArrayList<ZoneKnoInfo> getmZoneKnoinfoList() {
		return mZoneKnoinfoList;
	}

}
