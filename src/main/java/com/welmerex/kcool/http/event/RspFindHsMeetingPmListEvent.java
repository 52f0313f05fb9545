/*
 * Parses a reply listing PM entries into ZoneInfo objects, one per PMLIST child, appended to a
 * list that starts empty. The page number given to the second constructor is only stored and
 * returned by getPageNum; parsing does not read it. The raw XML is kept for getmXml.
 */
package com.welmerex.kcool.http.event;

import com.welmerex.kcool.model.ZoneInfo;
import com.welmerex.kcool.util.xml.XmlNode;
import com.welmerex.kcool.util.xml.XmlNodeList;

import java.util.ArrayList;

public class RspFindHsMeetingPmListEvent extends RspKCoolEvent {
	
	private String mXml;
	/**
	 * Null when the no-argument constructor is used.
	 */
	private String mPageNum;	//page asked for
	
    /**
     * Never cleared by parserResponse, so parsing twice into one object appends the second reply's
     * entries after the first.
     */
    private ArrayList<ZoneInfo> mZoneInfos = new ArrayList<ZoneInfo>();
    
	public RspFindHsMeetingPmListEvent() {
		super(ReqKCoolEvent.REQ_findImHistoryPmList);
	}

	/** The reply to the request for page pageNum, which getPageNum gives back. */
	public RspFindHsMeetingPmListEvent(String pageNum) {
		this();
		mPageNum = pageNum;
	}

	@Override
	public boolean parserResponse(String xml) {
		XmlNode xmlNode = new XmlNode();
		// Kept before loading, so text that fails to load is still stored.
		mXml = xml;
        isValid = xmlNode.loadXml(xml);
        if (isValid)
        {
            XmlNode subNode = xmlNode.selectSingleNode("PMLIST");
            if(subNode!=null){
                XmlNodeList nodeList = subNode.selectChildNodes();
                if (nodeList != null && nodeList.count() > 0)
                    {

                    for (int i = 0; i < nodeList.count(); i++)
                    {
                        XmlNode node_child = nodeList.get(i);
                        ZoneInfo info = new ZoneInfo();
                        info.mPmID = node_child.selectSingleNodeText("PMID");
                        // PMNAME and LATESTSUBJECT are copied from CDATA as given, with no check
                        // for the word "null". An absent element leaves the field at ZoneInfo's
                        // initial value.
                        XmlNode data = node_child.selectSingleNode("PMNAME");
                        info.mLOGOPATH = node_child.selectSingleNodeText("LOGOPATH");
                        if(data!=null)info.mPmName= data.getCDATA();
                        
                        info.mPmUnread = node_child.selectSingleNodeText("PMUNREAD");
                        // The tag name is read exactly as CONTENTLASTESTUDPDATE.
                        info.mContentLastestUdpdate = node_child.selectSingleNodeText("CONTENTLASTESTUDPDATE");
                        
                        data = node_child.selectSingleNode("LATESTSUBJECT");
                        if(data!=null)info.mLATESTSUBJECT= data.getCDATA();
                        mZoneInfos.add(info);
                    }
                }
            }
        }
        return isValid;
	}

	public String getPageNum() {
		return mPageNum;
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

    /**
     * Replaces the list object; a later parserResponse appends to whichever list was set here.
     */
    public void setZoneInfoList(ArrayList<ZoneInfo> zoneInfoList) {
        this.mZoneInfos = zoneInfoList;
    }



}
