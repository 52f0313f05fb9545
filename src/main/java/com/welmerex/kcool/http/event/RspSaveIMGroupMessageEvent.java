/*
 * Parses the reply to sending an IM group message. It keeps the return code and description, the
 * group and message ids, the server time and two image paths. No success flag is computed. Each
 * value is the raw text of its tag, exposed through its own getter.
 */
package com.welmerex.kcool.http.event;

import com.welmerex.kcool.util.xml.XmlNode;

/*保存群组聊天消息*/
public class RspSaveIMGroupMessageEvent extends RspKCoolEvent {

    private String returnCode;
    private String returnDesc;
    private String mGroupID;
    private String mMsgID;
    private String mMsgTime;
    private String msgImage;
    private String msgBigImage;

    public String getmGroupID() {
        return mGroupID;
    }

    public RspSaveIMGroupMessageEvent() {
        super(54);
    }

    @Override
    public boolean parserResponse(String xml) {
        XmlNode xmlNode = new XmlNode();
        isValid = xmlNode.loadXml(xml);
        if (isValid) {
            returnCode = xmlNode.selectSingleNodeText("RETURECODE");
            returnDesc = xmlNode.selectSingleNodeText("RETUREDESC");
            mGroupID = xmlNode.selectSingleNodeText("GROUPID");
            mMsgID = xmlNode.selectSingleNodeText("MSGID");
            // The time is stored as text, with no parsing or conversion.
            mMsgTime = xmlNode.selectSingleNodeText("TIME");
            // IMGCONPATH goes into msgImage and IMGPATH into msgBigImage, and the getters keep
            // that pairing.
            msgImage = xmlNode.selectSingleNodeText("IMGCONPATH");
            msgBigImage = xmlNode.selectSingleNodeText("IMGPATH");
        }
        // Returns whether the XML loaded; the outcome is left in returnCode.
        return isValid;
    }

    public String getmMsgID() {
        return mMsgID;
    }

    public String getmMsgTime() {
        return mMsgTime;
    }

    public String getReturnCode() {
        return returnCode;
    }

    public String getReturnDesc() {
        return returnDesc;
    }

    public String getMsgImage() {
        return msgImage;
    }

    public String getMsgBigImage() {
        return msgBigImage;
    }
}
