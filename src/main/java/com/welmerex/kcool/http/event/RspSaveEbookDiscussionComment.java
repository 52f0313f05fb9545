/*
 * Parses the reply to saving a comment on an ebook share. RETURECODE decides isSuccess, and four
 * tags read straight under the root (commentId, userName, comentContent, userId) fill the
 * CommentInfo returned by getCommentInfo.
 */
package com.welmerex.kcool.http.event;

import com.welmerex.kcool.model.CommentInfo;
import com.welmerex.kcool.util.xml.XmlNode;

/**
 * 功能描述：保存电子书共享评论
 */
public class RspSaveEbookDiscussionComment extends RspKCoolEvent {
    private boolean mIsSuccess;
    private CommentInfo commentInfo = new CommentInfo();

    public RspSaveEbookDiscussionComment() {
        super(ReqKCoolEvent.REQ_saveEbookDiscussionComment);
    }

    @Override
    public boolean parserResponse(String xml) {
        XmlNode xmlnode = new XmlNode();
        isValid = xmlnode.loadXml(xml);
        if (isValid) {
            String RETURECODE = xmlnode
                    .selectSingleNodeText("RETURECODE");
            if ("success".equalsIgnoreCase(RETURECODE)) {
                mIsSuccess = true;
            }
            // These fields are copied whether or not the code read success, so a failed reply can
            // still leave partial data in commentInfo.
            commentInfo.mCommentID = xmlnode.selectSingleNodeText("commentId");
            commentInfo.mCreatedBy = xmlnode.selectSingleNodeText("userName");
            commentInfo.mCommentContent = xmlnode.selectSingleNodeText("comentContent");
            commentInfo.mUserId = xmlnode.selectSingleNodeText("userId");
        }
        return isValid;
    }

    public boolean isSuccess() {
        return mIsSuccess;
    }

    public CommentInfo getCommentInfo() {
        return commentInfo;
    }

    public void setCommentInfo(CommentInfo commentInfo) {
        this.commentInfo = commentInfo;
    }

}
