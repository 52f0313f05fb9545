/*
 * Builds the findCommentListByDiscussionIdWithHtml request. The discussion id, a lastDate value, a
 * comment id and a page size are stored at construction and sent with the session and user from
 * Global, and RspFindCommentListByDiscussionIdEvent reads the reply.
 */
package com.welmerex.kcool.http.event;

import com.welmerex.kcool.util.Global;

import java.util.LinkedHashMap;

public class ReqFindCommentListByDiscussionIdEvent extends ReqKCoolEvent {

    private String discussionId;
    private String commentId;
    private String lastDate;
    private String pageSize;

    /**
     * The parameter order is discussionId, lastDate, commentId, pageSize, which differs from the
     * field order; all four are strings, so a swapped call still compiles.
     */
    public ReqFindCommentListByDiscussionIdEvent(String discussionId,
                                                 String lastDate, String commentId, String pageSize) {

        super(ReqKCoolEvent.REQ_findCommentListByDiscussionId_EVENT);

        this.discussionId = discussionId;
        this.commentId = commentId;
        this.lastDate = lastDate;
        this.pageSize = pageSize;
        methodName = "findCommentListByDiscussionIdWithHtml";
    }

    @Override
    public RspKCoolEvent getResponesEvent() {
        return new RspFindCommentListByDiscussionIdEvent();
    }

    /**
     * Keys go in as sessionId, userId, discussionId, lastDate, commentId, pageSize, whatever order
     * the fields were set in.
     */
    @Override
    public LinkedHashMap<String, Object> getParamsMapContent(Global global) {
        paramsMapContent.put("sessionId", global.getSessionId());
        paramsMapContent.put("userId", global.getUserId());

        paramsMapContent.put("discussionId", discussionId);
        paramsMapContent.put("lastDate", lastDate);
        paramsMapContent.put("commentId", commentId);
        paramsMapContent.put("pageSize", pageSize);
        return paramsMapContent;

    }

}
