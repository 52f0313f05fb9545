/*
 * Parses the reply to the REQ_saveGzKool_EVENT request. It reads a success flag from RETURECODE
 * and an id from DISID. Both getters return their defaults (false and null) until parserResponse
 * runs on XML that loads.
 */
package com.welmerex.kcool.http.event;

import com.welmerex.kcool.util.xml.XmlNode;

/**
 * 功能描述：发公正酷
 */
public class RspSaveGzKoolEvent extends RspKCoolEvent {
    private boolean mIsSuccess;
    private String mDisID;

    public RspSaveGzKoolEvent() {
        super(ReqKCoolEvent.REQ_saveGzKool_EVENT);
    }

    @Override
    public boolean parserResponse(String xml) {
        XmlNode xmlnode = new XmlNode();
        isValid = xmlnode.loadXml(xml);
        if (isValid) {
            // A missing RETURECODE gives false, since the literal is the receiver.
            mIsSuccess = "success".equalsIgnoreCase(xmlnode
                    .selectSingleNodeText("RETURECODE"));
            mDisID = xmlnode.selectSingleNodeText("DISID");
        }
        return isValid;
    }

    public String getDisId() {
        return mDisID;
    }

    public boolean isSuccess() {
        return mIsSuccess;
    }
}
