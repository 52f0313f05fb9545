/*
 * Turns a PM list response into ZoneInfo objects, in the same way as the normal PM list but with
 * partly different tags. parserResponse keeps the raw text, loads the XML, and appends one
 * ZoneInfo for each child of PMLIST to mZoneInfos. It returns the load result. Entries are never
 * cleared, so repeated parsing keeps adding to the list. A missing or empty PMLIST adds nothing.
 */
package com.welmerex.kcool.http.event;

import com.welmerex.kcool.model.ZoneInfo;
import com.welmerex.kcool.util.xml.XmlNode;
import com.welmerex.kcool.util.xml.XmlNodeList;

import java.util.ArrayList;

public class RspFindPatorlPmListEvent extends RspKCoolEvent
{
    private ArrayList<ZoneInfo> mZoneInfos = new ArrayList<ZoneInfo>();
    private String mXml;

    public RspFindPatorlPmListEvent()
    {
        // Ties this response to the REQ_FindPatorlPmList_EVENT request id.
        super(ReqKCoolEvent.REQ_FindPatorlPmList_EVENT);
    }

    @Override
    public boolean parserResponse(String xml)
    {
        XmlNode xmlNode = new XmlNode();
        // Stored before loading, so getmXml returns the text even when loading fails.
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
                        // PMNAME and LATESTSUBJECT are optional CDATA and stay unset when missing.
                        XmlNode data = node_child.selectSingleNode("PMNAME");
                        if (data != null)
                        {
                            info.mPmName = data.getCDATA();
                        }
                        // This list also reads SHOPID and takes the logo from the LOGO tag rather
                        // than LOGOPATH.
                        info.SHOPID = node_child.selectSingleNodeText("SHOPID");
                        
                        info.mLOGOPATH = node_child.selectSingleNodeText("LOGO");
                        info.mPmUnread = node_child.selectSingleNodeText("PMUNREAD");
                        
                        info.mContentLastestUdpdate = node_child.selectSingleNodeText("CONTENTLASTESTUDPDATE");
                        
                        data = node_child.selectSingleNode("LATESTSUBJECT");
                        if (data != null)
                        {
                            info.mLATESTSUBJECT = data.getCDATA();
                        }
                        info.group_id = node_child.selectSingleNodeText("GROUPID");
                        // Unread counts are kept as raw strings.
                        info.msg_unread_count = node_child.selectSingleNodeText("MSGUNREADCOUNT");
                        
                        // Appends, so entries from earlier parses stay in the list.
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
     * Replaces the list; a later parse appends to this replacement.
     */
    public void setZoneInfoList(ArrayList<ZoneInfo> zoneInfoList)
    {
        this.mZoneInfos = zoneInfoList;
    }

}
