/*
 * Builds a list of portal zones, each an id and a name, from the children of a ZONEHEADER node in
 * an XML reply. The raw reply is kept for getMsgXml, and a load failure is logged. Parsed zones
 * are appended to a list created with the object, so calling parserResponse more than once
 * accumulates entries from every reply.
 */
package com.welmerex.kcool.http.event;

import com.welmerex.kcool.model.KnoPortal;
import com.welmerex.kcool.util.Logger;
import com.welmerex.kcool.util.xml.XmlNode;
import com.welmerex.kcool.util.xml.XmlNodeList;

import java.util.ArrayList;
import java.util.List;

/**
 * Get KnoPortalList
 */
public class RspGetKnoPortalListEvent extends  RspKCoolEvent{

    private Boolean mIsSuccess;

    /**
     * Never null and never cleared; each parse appends to it.
     */
    private List<KnoPortal> knoPortalList = new ArrayList<KnoPortal>();
    private String msgXml;

    public RspGetKnoPortalListEvent(){
        super(35);
    }

    @Override
    public boolean parserResponse(String msgXml) {
        this.msgXml = msgXml;
        XmlNode doc = new XmlNode();
        isValid = doc.loadXml(msgXml);
        if (isValid){
            XmlNode zoneHeader = doc.selectSingleNode("ZONEHEADER");
            if (zoneHeader != null)
            {
                // Every child of ZONEHEADER becomes a portal, whatever its tag, in document order.
                XmlNodeList nodeList = zoneHeader.selectChildNodes();
                if (nodeList != null && nodeList.count() > 0)
                {
                    for (int i = 0; i < nodeList.count(); i++)
                    {
                        XmlNode node_child = nodeList.get(i);
                        String zoneID = node_child.selectSingleNodeText("ZONEID");
                        // The default stays empty when ZONENAME is missing, has no CDATA, or its
                        // trimmed CDATA is the literal "null".
                        String zoneName = "";
                        XmlNode xmlZoneName = node_child.selectSingleNode("ZONENAME");
                        if ((xmlZoneName != null) && (xmlZoneName.getCDATA() != null)
                                && !xmlZoneName.getCDATA().trim().equals("null"))
                        {
                            zoneName = xmlZoneName.getCDATA();
                        }
                        // The zone id is passed as read; a missing ZONEID still produces a portal.
                        KnoPortal knoPortal = new KnoPortal(zoneID, zoneName);
                        knoPortalList.add(knoPortal);
                    }
                }
            }

        } else {
            // Nothing is added on a load failure, so earlier entries remain.
            Logger.debugMessage("RspGetKnoPortalListEvent.parserResponse(): load XML error == " + msgXml);
        }
        return isValid;
    }

    public Boolean isSuccess() {
        return mIsSuccess;
    }

    public List<KnoPortal> getKnoPortalList() {
        return knoPortalList;
    }

    public String getMsgXml() {
        return msgXml;
    }

    public void setMsgXml(String msgXml) {
        this.msgXml = msgXml;
    }
}
