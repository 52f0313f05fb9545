/*
 * Parses the reply to saving a reply on an ebook share comment into one CommentInfo. It holds the
 * new comment, its author and the user being replied to (ruserName, ruserId). Success is a
 * case-insensitive match of RETURECODE against "success".
 */
package com.welmerex.kcool.http.event;

import android.text.TextUtils;

import com.welmerex.kcool.model.CommentInfo;
import com.welmerex.kcool.util.xml.XmlNode;

/**
 * 功能描述：评论电子书共享评论回复
 */
public class RspSaveEbookDiscussionReplyComment extends RspKCoolEvent {
    private boolean mIsSuccess;
    private CommentInfo commentInfo = new CommentInfo();

    public RspSaveEbookDiscussionReplyComment() {
        super(ReqKCoolEvent.REQ_saveEbookDiscussionReplyComment);
    }

    @Override
    public boolean parserResponse(String xml) {
        XmlNode xmlnode = new XmlNode();
        isValid = xmlnode.loadXml(xml);
        if (isValid) {
            String RETURECODE = xmlnode.selectSingleNodeText("RETURECODE");
            if ("success".equalsIgnoreCase(RETURECODE)) {
                mIsSuccess = true;
            }

            commentInfo.mCommentID = xmlnode.selectSingleNodeText("commentId");
            commentInfo.mCreatedBy = xmlnode.selectSingleNodeText("userName");
            commentInfo.mCommentContent = xmlnode.selectSingleNodeText("comentContent");
            // The upper-case USERID tag is tried first. TextUtils.isEmpty treats both null and ""
            // as missing, and only then is the lower-case userId tag used as a fallback.
            commentInfo.mUserId = xmlnode.selectSingleNodeText("USERID");
            if (TextUtils.isEmpty(commentInfo.mUserId)) {
                commentInfo.mUserId = xmlnode.selectSingleNodeText("userId");
            }
            // The replied-to user is read from top-level tags, with no fallback.
            commentInfo.RUSERNAME = xmlnode.selectSingleNodeText("ruserName");
            commentInfo.RUSERID = xmlnode.selectSingleNodeText("ruserId");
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
