/*
 * Parameterless request for findBookStart: only the session and user ids from Global are sent, and
 * an RspFindBookStart receives the reply.
 */
package com.welmerex.ebookdrift.event;

import com.welmerex.kcool.http.event.ReqKCoolEvent;
import com.welmerex.kcool.http.event.RspKCoolEvent;
import com.welmerex.kcool.util.Global;

import java.util.LinkedHashMap;

/**
 * 首页加载
 */
public class ReqFindBookStart extends ReqKCoolEvent {

    public ReqFindBookStart() {
        super(ReqKCoolEvent.REQ_FINDBOOKSTART);
        methodName = "findBookStart";
    }

    @Override
    public LinkedHashMap<String, Object> getParamsMapContent(Global g) {
        // The map keys keep this insertion order because the map is a LinkedHashMap.
        paramsMapContent.put("sessionId", g.getSessionId());
        paramsMapContent.put("userId", g.getUserId());
        return paramsMapContent;
    }

    @Override
    public RspKCoolEvent getResponesEvent() {
        return new RspFindBookStart();
    }
}
