/*
 * Sends findAppPageAuth with only the session and user ids from Global, and returns a new
 * RspFindAppPageAuth to read the reply.
 */
package com.welmerex.kcool.http.event;

import com.welmerex.kcool.util.Global;

import java.util.LinkedHashMap;

public class ReqFindAppPageAuth extends ReqKCoolEvent {
    public ReqFindAppPageAuth() {
        super(ReqKCoolEvent.REQ_findAppPageAuth);
        methodName = "findAppPageAuth";
    }

    /**
     * No constructor arguments are needed because both parameters come from Global when this is
     * called.
     */
    @Override
    public LinkedHashMap<String, Object> getParamsMapContent(Global global) {
        paramsMapContent.put("sessionId", global.getSessionId());
        paramsMapContent.put("userId", global.getUserId());
        return paramsMapContent;
    }

    @Override
    public RspKCoolEvent getResponesEvent() {
        return new RspFindAppPageAuth();
    }
}
