/*
 * Parameterless request for findUserCommand: only the session and user ids are sent, and an
 * RspFindUserCommand is created for the reply.
 */
package com.welmerex.ebookdrift.event;

import com.welmerex.kcool.http.event.ReqKCoolEvent;
import com.welmerex.kcool.http.event.RspKCoolEvent;
import com.welmerex.kcool.util.Global;

import java.util.LinkedHashMap;

/**
 * 查询显示的模板内容
 */
public class ReqFindUserCommand extends ReqKCoolEvent {

    public ReqFindUserCommand() {
        super(ReqKCoolEvent.REQ_FINDUSERCOMMAND);
        methodName = "findUserCommand";
    }

    @Override
    public LinkedHashMap<String, Object> getParamsMapContent(Global g) {
        // Both ids are read from Global each time the parameters are built.
        paramsMapContent.put("sessionId", g.getSessionId());
        paramsMapContent.put("userId", g.getUserId());
        return paramsMapContent;
    }

    @Override
    public RspKCoolEvent getResponesEvent() {
        return new RspFindUserCommand();
    }
}
