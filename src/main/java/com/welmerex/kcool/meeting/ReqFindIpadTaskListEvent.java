/*
 * Request event for the findIpadTaskList call. It carries a meeting id, fills the inherited
 * parameter map with the session id, the user id and that meeting id, and supplies an empty
 * RspFindIpadTaskListEvent to hold the reply. WSTaskMeetingActivity's handler expects a message
 * whose what equals REQ_FINDIPADTASKLIST_EVENT and whose object is that response type.
 */
package com.welmerex.kcool.meeting;

import com.welmerex.kcool.http.event.ReqKCoolEvent;
import com.welmerex.kcool.http.event.RspFindIpadTaskListEvent;
import com.welmerex.kcool.http.event.RspKCoolEvent;
import com.welmerex.kcool.util.Global;

import java.util.LinkedHashMap;

public class ReqFindIpadTaskListEvent extends ReqKCoolEvent
{

    private String pmId;

    public ReqFindIpadTaskListEvent(String pmId)
    {
        super(ReqKCoolEvent.REQ_FINDIPADTASKLIST_EVENT);
        this.pmId = pmId;
        this.methodName = "findIpadTaskList";
    }

    /**
     * 获取请求参数结构体
     * 
     */
    @Override
    public LinkedHashMap<String, Object> getParamsMapContent(Global global)
    {
        // The LinkedHashMap keeps the insertion order sessionId, userId, pmId. Global must already
        // hold a session and a user for these values to be set.
        paramsMapContent.put("sessionId", global.getSessionId());
        paramsMapContent.put("userId", global.getUserId());
        paramsMapContent.put("pmId", pmId);
        return paramsMapContent;
    }

    /**
     * 生成返回事件
     */
    @Override
    public RspKCoolEvent getResponesEvent()
    {
        return new RspFindIpadTaskListEvent();
    }
}
