/*
 * Parses the response to saving a comment reply into a success flag and the returned COMMENTID,
 * once the XML loads.
 */
package com.welmerex.kcool.http.event;

import com.welmerex.kcool.util.xml.XmlNode;

public class RspSaveCommentReplyEvent extends RspKCoolEvent {

    private boolean mIsSuccess;
    private String mCommentID;

    public RspSaveCommentReplyEvent() {
        super(ReqKCoolEvent.REQ_SaveCommentReply_EVENT);
    }

    @Override
    public boolean parserResponse(String xml) {
        XmlNode xmlnode = new XmlNode();
        isValid = xmlnode.loadXml(xml);
        if (isValid) {
            // The match ignores case, so "Success" counts; a missing RETURECODE gives false, and
            // mCommentID is read whatever the code says.
            mIsSuccess = "success".equalsIgnoreCase(xmlnode.selectSingleNodeText("RETURECODE"));
            mCommentID = xmlnode.selectSingleNodeText("COMMENTID");
        }
        return isValid;
    }

    public String getCommentId() {
        return mCommentID;
    }

    public boolean isSuccess() {
        return mIsSuccess;
    }

}
