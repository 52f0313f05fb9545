/*
 * Saves a task's total count, pass count, pass rate and importance level. It sends these as
 * strings together with the task id and the session and user ids, and expects RspSaveXjHglEvent
 * back.
 */
package com.welmerex.kcool.http.event;

import com.welmerex.kcool.util.Global;

import java.util.LinkedHashMap;

/**
 * 保存任务的总数、通过数与通过率
 * 
 */
public class ReqSaveXjHglEvent extends ReqKCoolEvent {

    private String taskId;
    private String total;
    private String pass;
    private String rate;
    private String impLevel;

    /**
     * The rate is stored as the caller gave it; it is not worked out from pass and total, so "8",
     * "10" and "0.8" arrive exactly as passed.
     */
    public ReqSaveXjHglEvent(String taskId, String total, String pass,
            String rate, String impLevel) {
        super(ReqKCoolEvent.REQ_SAVEXJHGL_EVENT);
        this.taskId = taskId;
        this.total = total;
        this.pass = pass;
        this.rate = rate;
        this.impLevel = impLevel;
        this.methodName = "saveXjHgl";
    }

    @Override
    public LinkedHashMap<String, Object> getParamsMapContent(Global global) {
        paramsMapContent.put("sessionId", global.getSessionId());// 会话id
        paramsMapContent.put("userId", global.getUserId());
        paramsMapContent.put("taskId", taskId);
        paramsMapContent.put("total", total);
        paramsMapContent.put("pass", pass);
        paramsMapContent.put("rate", rate);
        // impLevel is the last key put, so it comes last in the map's order.
        paramsMapContent.put("impLevel", impLevel);
        return paramsMapContent;
    }

    @Override
    public RspKCoolEvent getResponesEvent() {
        return new RspSaveXjHglEvent();
    }

}
