/*
 * Builds the "getTaskGradeList" request for one task's grading entries, one page at a time. The
 * constructor stores the task and paging values. getParamsMapContent adds them after the session
 * and user ids taken from Global, and getResponesEvent supplies the response event that handles
 * the reply.
 */
package com.welmerex.kcool.http.event;

import com.welmerex.kcool.util.Global;

import java.util.LinkedHashMap;

/**
 * 取任务评分详情的信息
 * 
 *
 */
public class ReqGetTaskGradeListEvent extends ReqKCoolEvent{

    private String taskId;
    private String pageNum;
    private String pageSize;
    public ReqGetTaskGradeListEvent(final String taskId,final String pageNum,final String pageSize){
        // Passes the literal code 166 to the base event, where the other requests here use named
        // constants.
        super(166);
        this.taskId = taskId;
        this.pageNum = pageNum;
        this.pageSize = pageSize;
        methodName = "getTaskGradeList";
    }

    @Override
    public LinkedHashMap<String, Object> getParamsMapContent(Global global) {

        paramsMapContent.put("sessionId", global.getSessionId());
        paramsMapContent.put("userId", global.getUserId());
        paramsMapContent.put("taskId", taskId);
        paramsMapContent.put("pageNum", pageNum);
        paramsMapContent.put("pageSize", pageSize);
        return paramsMapContent;
    }

    @Override
    public RspKCoolEvent getResponesEvent() {//封装事件的返回值
        return new RspGetTaskGradeListEvent();
    }

}
