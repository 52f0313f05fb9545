/*
 * Builds the findAllBooks query. A context string, category ids, a type and paging values are
 * captured as strings at construction and sent with the session and user from Global. A new
 * RspFindAllBooks parses the reply.
 */
package com.welmerex.kcool.http.event;

import com.welmerex.kcool.util.Global;

import java.util.LinkedHashMap;

public class ReqFindAllBooks extends ReqKCoolEvent {

    private String context;
    private String categoryIds;
    private String type;
    private String pageNum;
    private String pageSize;

    /**
     * Paging values stay strings and reach the map unchecked; for example, pageNum "2" and
     * pageSize "20" are sent as exactly those strings.
     */
    public ReqFindAllBooks(String context, String categoryIds, String type, String pageNum,
                           String pageSize) {
        super(ReqKCoolEvent.REQ_findAllBooks);
        this.context = context;
        this.categoryIds = categoryIds;
        this.type = type;
        this.pageNum = pageNum;
        this.pageSize = pageSize;
        methodName = "findAllBooks";
    }

    /**
     * Keys go in as sessionId, userId, context, categoryIds, type, pageNum, pageSize, and
     * LinkedHashMap iteration follows that insertion order.
     */
    @Override
    public LinkedHashMap<String, Object> getParamsMapContent(
            Global global) {
        paramsMapContent.put("sessionId",
                global.getSessionId());
        paramsMapContent.put("userId", global.getUserId());
        paramsMapContent.put("context",context);
        paramsMapContent.put("categoryIds", categoryIds);
        paramsMapContent.put("type",type);
        paramsMapContent.put("pageNum", pageNum);
        paramsMapContent.put("pageSize", pageSize);
        return paramsMapContent;
    }

    @Override
    public RspKCoolEvent getResponesEvent() {
        return new RspFindAllBooks();
    }

}
