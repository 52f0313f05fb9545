/*
 * Parses the homepage reply into a list of zones, each with its knowledge items. Every child of
 * ZONELIST becomes a ZoneKnoInfo, and every KNOINFO under that zone's KNOLIST becomes a KnoInfo.
 * Publish dates arrive as epoch milliseconds and are turned into yyyy-MM-dd text. The raw XML is
 * kept for getMsgXml, and a load failure returns false without logging or changing the list.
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
 * <pre>
 * function: parses the homepage zone list with the knowledge items of each zone
 * </pre>
 */
public class RspGetKnoHomepageEvent extends RspKCoolEvent
{

    /**
     * Null until a parse finds at least one zone; each such parse replaces it with a new list.
     */
    private ArrayList<ZoneKnoInfo> mZoneKnoinfoList;

    /**
     * Protected so subclasses can see the raw reply; it is set before loading, so it holds even a
     * reply that failed to parse.
     */
    protected String msgXml;

    public RspGetKnoHomepageEvent()
    {
        super(ReqKCoolEvent.REQ_GET_KNOHOMEPAGE_EVENT);
    }

    @Override
    public boolean parserResponse(String msgXml) {
        this.msgXml = msgXml;
        XmlNode doc = new XmlNode();
        isValid = doc.loadXml(msgXml);
        if(isValid){
            XmlNode znelist = doc.selectSingleNode("ZONELIST");
            if(znelist!= null){
                // Every child of ZONELIST counts as a zone, whatever its tag.
                XmlNodeList nodeZoneList =  znelist.selectChildNodes();
                if(nodeZoneList != null && nodeZoneList.count() > 0){
                    mZoneKnoinfoList  = new ArrayList<ZoneKnoInfo>(nodeZoneList.count());
                    for(int i = 0;i < nodeZoneList.count(); i++){
                        ZoneKnoInfo zoneKnoInfo = new ZoneKnoInfo();
                        XmlNode child = nodeZoneList.get(i);
                        zoneKnoInfo.mZoneId = child.selectSingleNodeText("ZONEID");
                        zoneKnoInfo.mZoneName = child.selectSingleNodeText("ZONENAME");
                        // The name text read above is replaced by the CDATA whenever the ZONENAME
                        // node exists, so CDATA wins.
                        XmlNode xmlZoneName = child.selectSingleNode("ZONENAME");
                        if (xmlZoneName != null)
                        {
                            zoneKnoInfo.mZoneName = xmlZoneName.getCDATA();
                        }
                        zoneKnoInfo.mZoneType = child.selectSingleNodeText("ZONETYPE");
                        XmlNode knolist = child.selectSingleNode("KNOLIST");
                        if(knolist != null){
                            XmlNodeList knoinfo = knolist.selectChildNodes("KNOINFO");
                            if(knoinfo != null && knoinfo.count() > 0){
                                zoneKnoInfo.mKnoInfoList= new ArrayList<KnoInfo>(knoinfo.count());
                                for(int j = 0;j < knoinfo.count();j++){
                                    XmlNode knoinfoChild = knoinfo.get(j);
                                    KnoInfo knoInfo = new KnoInfo();
                                    knoInfo.mKnoId = knoinfoChild.selectSingleNodeText("KNOID");
                                    XmlNode xmlKnoTitle = knoinfoChild.selectSingleNode("KNOTITLE");
                                    if ((xmlKnoTitle != null) && (xmlKnoTitle.getCDATA() != null)
                                            && !xmlKnoTitle.getCDATA().trim().equals("null"))
                                    {
                                        knoInfo.mKnoTitle = xmlKnoTitle.getCDATA();
                                    }
                                    knoInfo.mknoImgPath = knoinfoChild.selectSingleNodeText("IMGPATH");
                                    knoInfo.mAffixext = knoinfoChild.selectSingleNodeText("AFFIXEXT");
                                    XmlNode xmlCreaters = knoinfoChild.selectSingleNode("CREATERS");
                                    if (xmlCreaters != null) knoInfo.mKnoCreaters = xmlCreaters.getCDATA();
                                    // Epoch milliseconds as text. Missing or empty leaves the date
                                    // unset, and non-numeric text makes Long.parseLong throw
                                    // NumberFormatException out of this method.
                                    String jishu =  knoinfoChild.selectSingleNodeText("PUBLISHERPDATE");
                                    if(jishu!=null&&!jishu.equals("")){
                                        // A new formatter for each item, using the device's
                                        // default time zone, so the same instant can format to
                                        // different days on different devices.
                                        SimpleDateFormat date = new SimpleDateFormat("yyyy-MM-dd");
                                        knoInfo.mPublishErpdate =  date.format(new Date(Long.parseLong(jishu)));
                                    }
                                    // Items keep their document order within each zone.
                                    zoneKnoInfo.mKnoInfoList.add(knoInfo);
                                }
                            }
                        }
                        mZoneKnoinfoList.add(zoneKnoInfo);
                    }
                }
            }
        }
        return isValid;
    }



    public ArrayList<ZoneKnoInfo> getmZoneKnoinfoList() {
        return mZoneKnoinfoList;
    }

    public String getMsgXml() {
        return msgXml;
    }

    public void setMsgXml(String msgXml) {
        this.msgXml = msgXml;
    }
}
