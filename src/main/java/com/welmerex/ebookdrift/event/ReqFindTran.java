/*
 * Request event for findTran that sends nothing beyond the session and user ids from Global; its
 * reply is an RspFindTran.
 */
package com.welmerex.ebookdrift.event;

import com.welmerex.kcool.http.event.ReqKCoolEvent;
import com.welmerex.kcool.http.event.RspKCoolEvent;
import com.welmerex.kcool.util.Global;

import java.util.LinkedHashMap;

/**
 * 漂流标题加载
 */
public class ReqFindTran extends ReqKCoolEvent {

    public ReqFindTran() {
        // The event code and methodName are the only state this request sets.
        super(ReqKCoolEvent.REQ_FINDTRAN);
        methodName = "findTran";
    }

    @Override
    public LinkedHashMap<String, Object> getParamsMapContent(Global g) {
        paramsMapContent.put("sessionId", g.getSessionId());
        paramsMapContent.put("userId", g.getUserId());
        return paramsMapContent;
    }

    @Override
    public RspKCoolEvent getResponesEvent() {
        return new RspFindTran();
    }
}
