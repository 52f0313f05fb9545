/*
 * Records when the current user enters or leaves a discussion. It stores the discussion id and a
 * leave status, sends both with the session and user ids, and expects RspSavePmUserLeaveTime back.
 */
package com.welmerex.kcool.http.event;

import com.welmerex.kcool.util.Global;

import java.util.LinkedHashMap;

/**
 * 标记用户进入/离开讨论的时间
 * 
 */
public class ReqSavePmUserLeaveTime extends ReqKCoolEvent {

    private String mPmID;
    private String leaveStatus;

    public ReqSavePmUserLeaveTime(String mPmID, String leaveStatus) {
        super(ReqKCoolEvent.REQ_savePmUserLeaveTime);
        this.mPmID = mPmID;
        this.leaveStatus = leaveStatus;
        this.methodName = "savePmUserLeaveTime";
    }

    @Override
    public RspKCoolEvent getResponesEvent() {
        return new RspSavePmUserLeaveTime();
    }

    @Override
    public LinkedHashMap<String, Object> getParamsMapContent(Global global) {
        paramsMapContent.put("sessionId", global.getSessionId());// 会话ID
        paramsMapContent.put("userId", global.getUserId());// 当前人员的ID
        paramsMapContent.put("pmId", mPmID);// 讨论ID
        // leaveStatus is passed exactly as the caller gave it; no mapping or check is applied.
        paramsMapContent.put("leaveStatus", leaveStatus);
        return paramsMapContent;
    }

}
