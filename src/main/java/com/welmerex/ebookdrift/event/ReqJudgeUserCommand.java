/*
 * Request event for judgeUserCommand carrying only the session and user ids from Global;
 * getResponesEvent returns a new RspJudgeUserCommand on each call.
 */
package com.welmerex.ebookdrift.event;

import com.welmerex.kcool.http.event.ReqKCoolEvent;
import com.welmerex.kcool.http.event.RspKCoolEvent;
import com.welmerex.kcool.util.Global;

import java.util.LinkedHashMap;

/**
 * 判断是否执行赠书和求书接口
 */
public class ReqJudgeUserCommand extends ReqKCoolEvent {

    public ReqJudgeUserCommand() {
        super(ReqKCoolEvent.REQ_JUDGEUSERCOMMAND);
        methodName = "judgeUserCommand";
    }

    @Override
    public LinkedHashMap<String, Object> getParamsMapContent(Global g) {
        // Same two-key payload as findUserCommand; only the event code and methodName tell the two
        // requests apart.
        paramsMapContent.put("sessionId", g.getSessionId());
        paramsMapContent.put("userId", g.getUserId());
        return paramsMapContent;
    }

    @Override
    public RspKCoolEvent getResponesEvent() {
        return new RspJudgeUserCommand();
    }

}
