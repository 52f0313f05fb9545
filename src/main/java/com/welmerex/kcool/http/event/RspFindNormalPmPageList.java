/*
 * Turns a PM list response into ZoneInfo objects. parserResponse keeps the raw text, loads the
 * XML, and builds one ZoneInfo per child of PMLIST with its id, name, group id, unread counts,
 * last update, latest subject and logo path. Entries are appended to mZoneInfos and never cleared,
 * so parsing twice on one object keeps adding to the same list. A missing PMLIST or one with no
 * children leaves the list as it was.
 */
package com.welmerex.kcool.http.event;

import com.welmerex.kcool.model.ZoneInfo;
import com.welmerex.kcool.util.xml.XmlNode;
import com.welmerex.kcool.util.xml.XmlNodeList;

import java.util.ArrayList;

public class RspFindNormalPmPageList extends RspKCoolEvent
{
    private ArrayList<ZoneInfo> mZoneInfos = new ArrayList<ZoneInfo>();
    private String mXml;

    public RspFindNormalPmPageList()
    {
        // Ties this response to the REQ_findNormalPmPageList request id.
        super(ReqKCoolEvent.REQ_findNormalPmPageList);
    }

    @Override
    public boolean parserResponse(String xml)
    {
        XmlNode xmlNode = new XmlNode();
        // Set before loading, so the raw text is kept even if the XML fails to load.
        mXml = xml;
        isValid = xmlNode.loadXml(xml);
        if (isValid)
        {
            XmlNode subNode = xmlNode.selectSingleNode("PMLIST");
            if (subNode != null)
            {
                XmlNodeList nodeList = subNode.selectChildNodes();

                if (nodeList != null && nodeList.count() > 0)
                {
                    for (int i = 0; i < nodeList.count(); i++)
                    {
                        XmlNode node_child = nodeList.get(i);
                        ZoneInfo info = new ZoneInfo();
                        info.mPmID = node_child.selectSingleNodeText("PMID");
                        // PMNAME and LATESTSUBJECT are optional CDATA; the other fields are plain
                        // text and may be null.
                        XmlNode data = node_child.selectSingleNode("PMNAME");
                        if (data != null)
                        {
                            info.mPmName = data.getCDATA();
                        }
                        info.group_id = node_child.selectSingleNodeText("GROUPID");
                        // Unread counts are kept as strings, with no numeric parsing.
                        info.msg_unread_count = node_child.selectSingleNodeText("MSGUNREADCOUNT");
                        
                        info.mPmUnread = node_child.selectSingleNodeText("PMUNREAD");
                        
                        info.mContentLastestUdpdate = node_child.selectSingleNodeText("CONTENTLASTESTUDPDATE");
                        
                        data = node_child.selectSingleNode("LATESTSUBJECT");
                        if (data != null)
                        {
                            info.mLATESTSUBJECT = data.getCDATA();
                        }                    
                        
                        // The logo path comes from the LOGOPATH tag.
                        info.mLOGOPATH = node_child.selectSingleNodeText("LOGOPATH");
                        
                        mZoneInfos.add(info);
                    }
                }

            }
        }
        return isValid;
    }

    public String getmXml()
    {
        return mXml;
    }

    public void setmXml(String mXml)
    {
        this.mXml = mXml;
    }

    public ArrayList<ZoneInfo> getZoneInfoList()
    {
        return mZoneInfos;
    }

    /**
     * Replaces the list; a later parse appends to whatever list was set here.
     */
    public void setZoneInfoList(ArrayList<ZoneInfo> zoneInfoList)
    {
        this.mZoneInfos = zoneInfoList;
    }

}
