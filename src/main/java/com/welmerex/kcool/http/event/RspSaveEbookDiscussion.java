/*
 * Parses the server's XML reply to saving an ebook discussion. parserResponse keeps the raw text,
 * records whether RETURECODE reads "success", and copies the first child under "list" into the
 * FriendMsgInfo that getFriendMsgInfo hands out. Call parserResponse before reading the getters.
 * Until then success is false, msgXml is null and friendMsgInfo is a freshly built empty object.
 */
package com.welmerex.kcool.http.event;

import com.welmerex.kcool.model.FriendMsgInfo;
import com.welmerex.kcool.util.xml.XmlNode;
import com.welmerex.kcool.util.xml.XmlNodeList;

/**
 * 功能描述：评论电子书共享
 */
public class RspSaveEbookDiscussion extends RspKCoolEvent {
    /**
     * Assigned before loading, so getMsgXml returns the reply text even when it failed to parse.
     */
    private String msgXml;
    boolean success = false;
    FriendMsgInfo friendMsgInfo = new FriendMsgInfo();

    public RspSaveEbookDiscussion() {
        super(ReqKCoolEvent.REQ_saveEbookDiscussion);
    }

    @Override
    public boolean parserResponse(String xml) {
        msgXml = xml;
        XmlNode xmlNode = new XmlNode();
        isValid = xmlNode.loadXml(xml);
        if (isValid) {
            String RETURECODE = xmlNode
                    .selectSingleNodeText("RETURECODE");
            // Calling equalsIgnoreCase on the literal tolerates a missing node: a null RETURECODE
            // gives false, and "SUCCESS" counts as success.
            if ("success".equalsIgnoreCase(RETURECODE)) {
                success = true;
            }
            XmlNode listXML = xmlNode.selectSingleNode("list");
            // 评论内容
            XmlNodeList nodeList = listXML == null ? null : listXML.selectChildNodes();
            // Only the first child is read and later ones are ignored. With no list node or no
            // children, friendMsgInfo keeps its defaults.
            if (nodeList != null && nodeList.count() > 0) {
                XmlNode child = nodeList.get(0);
                friendMsgInfo.mDISCUSSIONID = child
                        .selectSingleNodeText("disId");
                friendMsgInfo.mUSERFACE = child
                        .selectSingleNodeText("facePath");
                friendMsgInfo.mUSERNAME = child
                        .selectSingleNodeText("userName");
                friendMsgInfo.mTIME = child
                        .selectSingleNodeText("createDate");
                friendMsgInfo.mBOOKIMGURL = child
                        .selectSingleNodeText("bookImgUrl");
                friendMsgInfo.mDISCUSSIONCONTENT = child.selectSingleNode(
                        "disContent").getCDATA();
                friendMsgInfo.mPRAISEDNAMES = child
                        .selectSingleNodeText("userNames");
                // A discussion built from this reply is always marked not praised, whatever the
                // reply holds.
                friendMsgInfo.mPRAISED = "N";
                friendMsgInfo.mPRAISEDCOUNT = child
                        .selectSingleNodeText("praiseCount");
                friendMsgInfo.mSHARESOUREID = child
                        .selectSingleNodeText("bookId");
                friendMsgInfo.mSHARETITLE = child.selectSingleNode("bookTitle").getCDATA();
                friendMsgInfo.mSHAREINFO = child.selectSingleNodeText("metaid");
                friendMsgInfo.MOBILEIMAPATH = child.selectSingleNodeText("mobileImgPath");
            }
        }
        // Returns whether the XML loaded, not whether the save succeeded; that outcome is
        // isSuccess.
        return isValid;
    }

    public String getMsgXml() {
        return msgXml;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public FriendMsgInfo getFriendMsgInfo() {
        return friendMsgInfo;
    }

    public void setFriendMsgInfo(FriendMsgInfo friendMsgInfo) {
        this.friendMsgInfo = friendMsgInfo;
    }

}
