/*
 * Parses a template-list response into ZoneInfo entries. parserResponse keeps the raw XML, then
 * loads it and builds one ZoneInfo from PMID, PMNAME, ORGID and ORGCNAME for each child of the
 * PMLISTS node. Accessors expose the raw text and the collected list, and callers can replace
 * either one.
 */
package com.welmerex.kcool.http.event;

import com.welmerex.kcool.model.ZoneInfo;
import com.welmerex.kcool.util.xml.XmlNode;
import com.welmerex.kcool.util.xml.XmlNodeList;

import java.util.ArrayList;

public class RspFindPatorlPmTemplateListEvent extends RspKCoolEvent {

	public RspFindPatorlPmTemplateListEvent() {
		super(ReqKCoolEvent.REQ_findPatorlPmTemplateList_EVENT);
	}
	
	private String mXml;
	
	private ArrayList<ZoneInfo> mZoneInfos = new ArrayList<ZoneInfo>();
	
	@Override
	public boolean parserResponse(String xml) {
		XmlNode xmlNode = new XmlNode();
		// The raw text is stored before loading, so getmXml returns it even when loading fails.
		mXml=xml;
		isValid = xmlNode.loadXml(xml);
		if(isValid){
			XmlNode subNode = xmlNode.selectSingleNode("PMLISTS");
			if(subNode!=null){
				XmlNodeList nodeList = subNode.selectChildNodes();
				if(nodeList!=null&&nodeList.count()>0){
					for(int i=0;i<nodeList.count();i++){
						XmlNode node_child=nodeList.get(i);
						ZoneInfo info = new ZoneInfo();
						info.mPmID=node_child.selectSingleNodeText("PMID");
						XmlNode data=node_child.selectSingleNode("PMNAME");
						// PMNAME and ORGCNAME are read as CDATA only when the element exists;
						// otherwise the field keeps whatever ZoneInfo starts with.
						if(data!=null){
							info.mPmName=data.getCDATA();
						}
						info.ORGID=node_child.selectSingleNodeText("ORGID");
						data=node_child.selectSingleNode("ORGCNAME");
						if(data!=null){
							info.ORGCNAME=data.getCDATA();
						}
						// Entries are appended to the existing list, so two parses on one instance
						// leave the entries of both responses in it.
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
