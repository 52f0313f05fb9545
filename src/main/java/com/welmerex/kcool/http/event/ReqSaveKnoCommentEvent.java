/*
 * Builds the "saveKnoComment" request. It sends a knowledge item id and comment text with the
 * session and user ids from Global, and a new RspSaveKnoCommentEvent takes the reply.
 */
package com.welmerex.kcool.http.event;

import com.welmerex.kcool.util.Global;

import java.util.LinkedHashMap;

public class ReqSaveKnoCommentEvent extends ReqKCoolEvent {

    private String mKnoId;
    private String mCommentContent;

    public ReqSaveKnoCommentEvent(String knoId, String commentCount) {
        super(ReqKCoolEvent.REQ_saveKnoComment_EVENT);
        mKnoId = knoId;
        // The second argument, named commentCount, is stored as the comment text and sent under
        // "commentContent".
        mCommentContent = commentCount;
        methodName = "saveKnoComment";
    }

    @Override
    public LinkedHashMap<String, Object> getParamsMapContent(Global global) {
        paramsMapContent.put("sessionId", global.getSessionId());
        paramsMapContent.put("knoId", mKnoId);
        paramsMapContent.put("commentContent", mCommentContent);
        paramsMapContent.put("userId", global.getUserId());
        return paramsMapContent;
    }

    public RspKCoolEvent getResponesEvent() {
        return new RspSaveKnoCommentEvent();
    }
}
