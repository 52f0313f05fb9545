/*
 * Parses the reply to creating an IM group chat, storing RETURECODE, RETUREDESC and GROUPID as raw
 * strings. No success flag is derived; the return code is exposed only as text. All three stay
 * null until parserResponse loads the XML.
 */
package com.welmerex.kcool.http.event;

import com.welmerex.kcool.util.xml.XmlNode;

/*创建群组聊天*/
public class RspSaveIMGroupEvent extends RspKCoolEvent {

    /**
     * Holds the GROUPID text; getmGroupID returns it.
     */
    private String mGroupID; 
    /**
     * Kept exactly as sent, case included, with no comparison to "success".
     */
    private String returnCode;
    private String returnDesc;

    /**
     * Null until a reply has been parsed.
     */
    public String getmGroupID() {
        return mGroupID;
    }

    public RspSaveIMGroupEvent() {
        super(ReqKCoolEvent.REQ_saveIMGroup_EVENT);
    }

    @Override
    public boolean parserResponse(String xml) {
        XmlNode xmlNode = new XmlNode();
        isValid = xmlNode.loadXml(xml);
        if (isValid) {
            returnCode = xmlNode.selectSingleNodeText("RETURECODE");
            returnDesc = xmlNode.selectSingleNodeText("RETUREDESC");
            mGroupID = xmlNode.selectSingleNodeText("GROUPID");
        }
        return isValid;
    }

    public String getReturnCode() {
        return returnCode;
    }

    public String getReturnDesc() {
        return returnDesc;
    }

}
