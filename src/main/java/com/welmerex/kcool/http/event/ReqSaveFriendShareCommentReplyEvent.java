/*
 * Builds the "saveFriendShareCommentReply" request. A reply names its parent comment id and the
 * discussion id, and getParamsMapContent sends both with the text. It also sends the session and
 * user ids from Global, and a new RspSaveFriendShareCommentReplyEvent takes the reply.
 */
package com.welmerex.kcool.http.event;

import com.welmerex.kcool.util.Global;

import java.util.LinkedHashMap;

public class ReqSaveFriendShareCommentReplyEvent extends ReqKCoolEvent {

    private String parId;
    private String disId;
    private String commentContent;

    public ReqSaveFriendShareCommentReplyEvent(String parId, String disId, String commentContent) {
        super(ReqKCoolEvent.REQ_saveFriendShareCommentReply_EVENT);
        this.parId = parId;
        this.disId = disId;
        this.commentContent = commentContent;
        methodName = "saveFriendShareCommentReply";
    }

    @Override
    public LinkedHashMap<String, Object> getParamsMapContent(Global global) {
        paramsMapContent.put("sessionId", global.getSessionId());
        paramsMapContent.put("userId", global.getUserId());
        // parId comes before disId here, matching the constructor's argument order; swapping
        // arguments at a call site would silently send the wrong ids.
        paramsMapContent.put("parId", parId);
        paramsMapContent.put("disId", disId);
        paramsMapContent.put("commentContent", commentContent);
        return paramsMapContent;
    }

    public RspKCoolEvent getResponesEvent() {
        return new RspSaveFriendShareCommentReplyEvent();
    }
}
