/*
 * Parses a list of zones from PMLIST into ZoneInfo records, each with an ID, name, logo path,
 * unread count, last content update time and latest subject. Records are appended to one list that
 * parsing never resets. Calling parserResponse twice therefore holds both results, unless
 * setZoneInfoList swaps in another list between the calls.
 */
package com.welmerex.kcool.http.event;

import com.welmerex.kcool.model.ZoneInfo;
import com.welmerex.kcool.util.xml.XmlNode;
import com.welmerex.kcool.util.xml.XmlNodeList;

import java.util.ArrayList;

/*******************************************************************************
 *        Module:RspFindMeetingPmListEvent.java 
 *        Description: 响应查询专区列表事件
 ******************************************************************************/
public class RspFindMeetingPmListEvent extends RspKCoolEvent {

	private ArrayList<ZoneInfo> mZoneInfos = new ArrayList<ZoneInfo>();
	private String mXml;

	public RspFindMeetingPmListEvent() {
		super(ReqKCoolEvent.REQ_FindMeetingPmListEvent_EVENT);
	}

	@Override
	public boolean parserResponse(String xml) {
		XmlNode xmlNode = new XmlNode();
		// The raw XML is stored before loading, so getmXml returns it even when parsing fails.
		mXml = xml;
		isValid = xmlNode.loadXml(xml);
		if (isValid) {
			XmlNode subNode = xmlNode.selectSingleNode("PMLIST");
			if (subNode != null) {
				XmlNodeList nodeList = subNode.selectChildNodes();
				if (nodeList != null && nodeList.count() > 0) {
					for (int i = 0; i < nodeList.count(); i++) {
						XmlNode node_child = nodeList.get(i);
						ZoneInfo info = new ZoneInfo();
						info.mPmID = node_child.selectSingleNodeText("PMID");
						// PMNAME and LATESTSUBJECT are CDATA and are set only when their element
						// is present; the other fields are plain text reads.
						XmlNode temp = node_child.selectSingleNode("PMNAME");
						if (temp != null) {
							info.mPmName = temp.getCDATA();
						}
						info.mLOGOPATH = node_child.selectSingleNodeText("LOGOPATH");
						info.mPmUnread = node_child.selectSingleNodeText("PMUNREAD");
						info.mContentLastestUdpdate = node_child.selectSingleNodeText("CONTENTLASTESTUDPDATE");
						temp = node_child.selectSingleNode("LATESTSUBJECT");
						if (temp != null) {
							info.mLATESTSUBJECT = temp.getCDATA();
						}
						mZoneInfos.add(info);
					}
				}
			}
		}
		return isValid;
	}

	public String getmXml() {
		return mXml;
	}

	public void setmXml(String mXml) {
		this.mXml = mXml;
	}

	/**
	 * zone list
	 */
	public ArrayList<ZoneInfo> getZoneInfoList() {
		return mZoneInfos;
	}

	public void setZoneInfoList(ArrayList<ZoneInfo> zoneInfoList) {
		this.mZoneInfos = zoneInfoList;
	}
}
