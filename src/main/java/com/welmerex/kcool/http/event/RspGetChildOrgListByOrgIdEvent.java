/*
 * Turns an organization-list XML response into ZoneInfo entries: parserResponse loads the XML,
 * walks every child of the ORGS element and appends one ZoneInfo per child, and the getters then
 * expose the raw text and the collected list.
 */
package com.welmerex.kcool.http.event;

import com.welmerex.kcool.model.ZoneInfo;
import com.welmerex.kcool.util.xml.XmlNode;
import com.welmerex.kcool.util.xml.XmlNodeList;

import java.util.ArrayList;

public class RspGetChildOrgListByOrgIdEvent extends RspKCoolEvent {
	private String mXml;
	private ArrayList<ZoneInfo> mZoneInfos = new ArrayList<ZoneInfo>();

	public RspGetChildOrgListByOrgIdEvent() {
		super(ReqKCoolEvent.REQ_getChildOrgListByOrgId_EVENT);
	}

	@Override
	public boolean parserResponse(String xml) {
		XmlNode xmlNode = new XmlNode();
		// The raw text is stored before the load result is checked, so getmXml returns it even for
		// a response that failed to load.
		mXml = xml;
		isValid = xmlNode.loadXml(xml);
		if (isValid) {
			XmlNode subNode = xmlNode.selectSingleNode("ORGS");
			if(subNode != null){
				XmlNodeList nodeList = subNode.selectChildNodes();
				if(nodeList != null && nodeList.count() > 0){
					for(int i = 0; i < nodeList.count(); i++){
						XmlNode node_child = nodeList.get(i);
						ZoneInfo info = new ZoneInfo();
						info.mPmID = node_child.selectSingleNodeText("ORGID");
						XmlNode data = node_child.selectSingleNode("ORGNAME");
						if(data != null){
							info.mPmName = data.getCDATA();
						}
						info.group_id = node_child.selectSingleNodeText("LEVELSEQ");
						// Appends to the existing list, which nothing clears, so a second parse
						// adds to the earlier entries.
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

	public ArrayList<ZoneInfo> getZoneInfoList() {
		return mZoneInfos;
	}

	public void setZoneInfoList(ArrayList<ZoneInfo> zoneInfoList) {
		this.mZoneInfos = zoneInfoList;
	}
}
