/*
 * Sends findEbookIndex with only the session and user ids from Global and returns a new
 * RspFindEbookIndex to parse the reply.
 */
package com.welmerex.kcool.http.event;

import com.welmerex.kcool.util.Global;

import java.util.LinkedHashMap;

public class ReqFindEbookIndex extends ReqKCoolEvent {
    public ReqFindEbookIndex() {
        super(ReqKCoolEvent.REQ_ReqFindEbookIndex);
        methodName = "findEbookIndex";
    }

    /**
     * Both values are read from Global when this runs, so a session change made after construction
     * is reflected in the request.
     */
    @Override
    public LinkedHashMap<String, Object> getParamsMapContent(Global global) {
        paramsMapContent.put("sessionId", global.getSessionId());
        paramsMapContent.put("userId", global.getUserId());
        return paramsMapContent;
    }

    @Override
    public RspKCoolEvent getResponesEvent() {
        return new RspFindEbookIndex();
    }
}
