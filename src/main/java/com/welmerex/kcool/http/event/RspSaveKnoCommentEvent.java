/*
 * Parses the reply to saving a knowledge-base comment. A case-insensitive "success" in RETURECODE
 * sets the flag, and COMMENTID is stored. getmCommentId and getPmId both return that same comment
 * id.
 */
package com.welmerex.kcool.http.event;

import com.welmerex.kcool.util.xml.XmlNode;

/**
 * 功能描述：保存知识库评论
 */
public class RspSaveKnoCommentEvent extends RspKCoolEvent {

    private boolean mISuccess;
    private String mCommentId;

    public RspSaveKnoCommentEvent() {
        super(ReqKCoolEvent.REQ_saveKnoComment_EVENT);
    }

    @Override
    public boolean parserResponse(String xml) {
        XmlNode xmlNode = new XmlNode();
        isValid = xmlNode.loadXml(xml);
        if (isValid) {
            mISuccess = "success".equalsIgnoreCase(xmlNode
                    .selectSingleNodeText("RETURECODE"));
            // Read even when the code is not success.
            mCommentId = xmlNode.selectSingleNodeText("COMMENTID");
        }
        return isValid;
    }

    public boolean ismISuccess() {
        return mISuccess;
    }

    public String getmCommentId() {
        return mCommentId;
    }

    /**
     * Returns the same field as getmCommentId.
     */
    public String getPmId() {
        return mCommentId;
    }
}
