/*
 * Builds the findCommentUsers request for a single pmId, adding the session and user from Global,
 * and supplies a new RspFindCommentUsers to read the reply.
 */
package com.welmerex.kcool.http.event;

import com.welmerex.kcool.util.Global;

import java.util.LinkedHashMap;

public class ReqFindCommentUsers extends ReqKCoolEvent {

    private String pmId;

    public ReqFindCommentUsers(String pmId) {
        super(ReqKCoolEvent.REQ_findCommentUsers_EVENT);
        this.pmId = pmId;
        methodName = "findCommentUsers";
    }

    @Override
    public RspKCoolEvent getResponesEvent() {
        return new RspFindCommentUsers();
    }

    /**
     * Each call puts three keys: sessionId, userId and pmId. A null pmId is stored as a null
     * value, since LinkedHashMap allows it.
     */
    @Override
    public LinkedHashMap<String, Object> getParamsMapContent(
            Global global) {
        paramsMapContent.put("sessionId", global.getSessionId());
        paramsMapContent.put("userId", global.getUserId());
        paramsMapContent.put("pmId", pmId);
        return paramsMapContent;
    }

}
