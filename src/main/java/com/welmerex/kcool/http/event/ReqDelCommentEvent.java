/*
 * Builds the delComment request: the pmId and comment id given at construction are sent with the
 * session and user ids from Global, and a new RsqDelCommentEvent reads the reply.
 */
package com.welmerex.kcool.http.event;

import com.welmerex.kcool.util.Global;

import java.util.LinkedHashMap;

public class ReqDelCommentEvent extends ReqKCoolEvent {

    private String pmId;
    private String commentId;

    public ReqDelCommentEvent(String pmId, String commentId) {
        super(ReqKCoolEvent.REQ_DELCOMMENT_EVENT);
        this.pmId = pmId;
        this.commentId = commentId;
        methodName = "delComment";
    }

    /**
     * Values go into the inherited map, so calling this again on the same object replaces the
     * values under these four keys rather than adding duplicates.
     */
    @Override
    public LinkedHashMap<String, Object> getParamsMapContent(
            Global global) {
        paramsMapContent.put("sessionId", global.getSessionId());
        paramsMapContent.put("pmId",pmId);
        paramsMapContent.put("userId", global.getUserId());
        paramsMapContent.put("commentId", commentId);
        return paramsMapContent;
    }

    @Override
    public RspKCoolEvent getResponesEvent() {
        return new RsqDelCommentEvent();
    }

}
