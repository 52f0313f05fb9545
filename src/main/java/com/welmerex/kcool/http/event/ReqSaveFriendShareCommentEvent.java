/*
 * Builds the "saveFriendShareComment" request. It sends a discussion id and comment text together
 * with the session and user ids from Global. The reply goes to a new
 * RspSaveFriendShareCommentEvent.
 */
package com.welmerex.kcool.http.event;

import com.welmerex.kcool.util.Global;

import java.util.LinkedHashMap;

public class ReqSaveFriendShareCommentEvent extends ReqKCoolEvent {

    private String disId;
    private String commentContent;

    public ReqSaveFriendShareCommentEvent(String disId, String commentContent) {
        super(ReqKCoolEvent.REQ_saveFriendShareComment_EVENT);
        this.disId = disId;
        this.commentContent = commentContent;
        methodName = "saveFriendShareComment";
    }

    @Override
    public LinkedHashMap<String, Object> getParamsMapContent(Global global) {
        paramsMapContent.put("sessionId", global.getSessionId());
        paramsMapContent.put("userId", global.getUserId());
        // Both values are put as given; no check is made for null or empty text.
        paramsMapContent.put("disId", disId);
        paramsMapContent.put("commentContent", commentContent);
        return paramsMapContent;
    }

    public RspKCoolEvent getResponesEvent() {
        return new RspSaveFriendShareCommentEvent();
    }
}
