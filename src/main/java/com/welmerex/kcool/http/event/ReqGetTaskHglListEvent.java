/*
 * Builds the "getTaskHglList" request that lists one task's reports page by page. Paging values
 * are kept as strings and sent unchanged. getParamsMapContent puts the session and user ids from
 * Global first, then the task and paging values, and getResponesEvent names the matching response
 * event.
 */
package com.welmerex.kcool.http.event;

import com.welmerex.kcool.util.Global;

import java.util.LinkedHashMap;

/**
 * 取任务汇报列表的信息
 * 
 *
 */
public class ReqGetTaskHglListEvent extends ReqKCoolEvent{

    private String taskId;
    private String pageNum;
    private String pageSize;
    public ReqGetTaskHglListEvent(final String taskId,final String pageNum,final String pageSize){
        super(ReqKCoolEvent.REQ_GETTASKHGLLIST_EVENT);
        this.taskId = taskId;
        this.pageNum = pageNum;
        this.pageSize = pageSize;
        methodName = "getTaskHglList";
    }

    @Override
    public LinkedHashMap<String, Object> getParamsMapContent(Global global) {

        // Calling this twice rewrites the same five keys, because put replaces existing entries.
        paramsMapContent.put("sessionId", global.getSessionId());
        paramsMapContent.put("userId", global.getUserId());
        paramsMapContent.put("taskId", taskId);
        paramsMapContent.put("pageNum", pageNum);
        paramsMapContent.put("pageSize", pageSize);
        return paramsMapContent;
    }

    @Override
    public RspKCoolEvent getResponesEvent() {//封装事件的返回值
        return new RspGetTaskHglListEvent();
    }

}
