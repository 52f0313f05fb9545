/*
 * Parses the reply to posting a friend-circle entry shown as a discussion. Success is a
 * case-insensitive match of RETURECODE against "success", and DISID becomes the post's id through
 * getDisId. mLocalFilePath, set by the one-argument constructor, travels alongside the reply and
 * is never changed by parsing.
 */
package com.welmerex.kcool.http.event;

import com.welmerex.kcool.util.xml.XmlNode;

/**
 * 功能描述：发好友圈（显示类型为“讨论”）
 */
public class RspSaveFriendShareDiscussionEvent extends RspKCoolEvent {
    private boolean mIsSuccess;
    private String mDisID;

    public String mLocalFilePath;

    public RspSaveFriendShareDiscussionEvent() {
        super(ReqKCoolEvent.REQ_saveFriendShareDiscussion_EVENT);
    }

    public RspSaveFriendShareDiscussionEvent(String filePath) {
        super(ReqKCoolEvent.REQ_saveFriendShareDiscussion_EVENT);
        mLocalFilePath = filePath;
    }

    @Override
    public boolean parserResponse(String xml) {
        XmlNode xmlnode = new XmlNode();
        isValid = xmlnode.loadXml(xml);
        if (isValid) {
            mIsSuccess = "success".equalsIgnoreCase(xmlnode
                    .selectSingleNodeText("RETURECODE"));
            // Read even when the code is not success, so it may hold whatever the failure reply
            // carries, or null.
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
