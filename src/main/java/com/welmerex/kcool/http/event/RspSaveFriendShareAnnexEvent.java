/*
 * Parses the reply to uploading an attachment to a friend-circle share into public fields: a
 * success flag, the server file id, the stored path and the condensed path. mLocalFilePath is set
 * only by the one-argument constructor and is never touched by parserResponse.
 */
package com.welmerex.kcool.http.event;

import com.welmerex.kcool.util.xml.XmlNode;

/**
 * 功能描述：保存好友圈附件（视频、文档、文件）
 */
public class RspSaveFriendShareAnnexEvent extends RspKCoolEvent {
    public boolean mIsSuccess;
    public String mFileID;
    // 文件路径
    public String mFilePath;
    /**
     * Read from the CONDENSEPATH tag.
     */
    public String mFileCondensePath;

    public String mLocalFilePath;

    public RspSaveFriendShareAnnexEvent() {
        super(ReqKCoolEvent.REQ_saveFriendShareAnnex_EVENT);
    }
    
    public RspSaveFriendShareAnnexEvent(String filePath) {
        super(ReqKCoolEvent.REQ_saveFriendShareAnnex_EVENT);
        mLocalFilePath = filePath;
    }

    @Override
    public boolean parserResponse(String xml) {
        XmlNode xmlnode = new XmlNode();
        isValid = xmlnode.loadXml(xml);
        if (isValid) {
            // A missing RETURECODE yields null, which makes this false rather than throwing.
            mIsSuccess = "success".equalsIgnoreCase(xmlnode
                    .selectSingleNodeText("RETURECODE"));
            mFileID = xmlnode.selectSingleNodeText("FILEID");
            mFilePath = xmlnode.selectSingleNodeText("PATH");
            mFileCondensePath = xmlnode
                    .selectSingleNodeText("CONDENSEPATH");
        }
        return isValid;
    }
}
