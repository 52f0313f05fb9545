/*
 * Parses the XML reply that lists PM entries into ZoneInfo objects, one for each child of the
 * PMLIST element. The entries are appended to a list that the constructor creates. The raw reply
 * text is also kept. A page number given at construction is carried through, so the receiver can
 * match a reply to the page it asked for. Each call to parserResponse appends to the same list
 * instead of replacing it, so one instance is meant for one reply.
 */
package com.welmerex.kcool.http.event;

import com.welmerex.kcool.model.ZoneInfo;
import com.welmerex.kcool.util.xml.XmlNode;
import com.welmerex.kcool.util.xml.XmlNodeList;

import java.util.ArrayList;

public class RspFindSynergyPmListEvent extends RspKCoolEvent
{
    /**
     * Filled by parserResponse. setZoneInfoList can put another list in its place, and later
     * parses then append to that list.
     */
    private ArrayList<ZoneInfo> mZoneInfos;
    private String mXml;
    private String mPageNum;    //page asked for
    
    public RspFindSynergyPmListEvent()
    {
        super(ReqKCoolEvent.REQ_FindSynergyPmList_EVENT);
        // Created here so that getZoneInfoList has a list to return even when the load fails or no
        // PMLIST element is found.
        mZoneInfos = new ArrayList<ZoneInfo>();
    }

    /** The reply to the request for page pageNum, which getPageNum gives back. */
    public RspFindSynergyPmListEvent(String pageNum)
    {
        this();
        mPageNum = pageNum;
    }

    public boolean parserResponse(String p_XML)
    {
        XmlNode xmlNode = new XmlNode();
        // Stored before loading, so getmXml returns the text even when the XML fails to load.
        mXml=p_XML;
        isValid = xmlNode.loadXml(p_XML);
        if (isValid)
        {
            // A reply without PMLIST leaves the list empty but still returns the load result, so
            // the caller sees it as valid.
            XmlNode node = xmlNode.selectSingleNode("PMLIST");
            if (node != null)
            {
                XmlNodeList nodeList = node.selectChildNodes();
                if (nodeList != null && nodeList.count() > 0)
                {
                    for (int i = 0; i < nodeList.count(); i++)
                    {
                        XmlNode node_child = nodeList.get(i);
                        ZoneInfo info = new ZoneInfo();
                        info.mPmID = node_child.selectSingleNodeText("PMID");
                        
                        // PMNAME and LATESTSUBJECT are read as CDATA, while the other fields are
                        // plain element text. When either element is absent, its field keeps the
                        // value ZoneInfo gave it.
                        XmlNode data = node_child.selectSingleNode("PMNAME");
                        if (data != null)
                        {
                            info.mPmName = data.getCDATA();
                        }
                        info.mPmUnread=node_child.selectSingleNodeText("PMUNREAD");
                        info.mContentLastestUdpdate = node_child.selectSingleNodeText("CONTENTLASTESTUDPDATE");
                        data = node_child.selectSingleNode("LATESTSUBJECT");
                        if (data != null)
                        {
                            info.mLATESTSUBJECT = data.getCDATA();
                        }
                        this.mZoneInfos.add(info);
                    }
                }
            }
        }
        return isValid;
    }
    public String getPageNum()
    {
        return mPageNum;
    }
    public String getmXml(){
        return mXml;
    }
    public void setmXml(String p_Xml){
    	this.mXml=p_Xml;
    }
    public ArrayList<ZoneInfo> getZoneInfoList()
    {
        return this.mZoneInfos;
    }
    public void setZoneInfoList(ArrayList<ZoneInfo> zoneInfoList)
    {
    	this.mZoneInfos=zoneInfoList;
    }
}
