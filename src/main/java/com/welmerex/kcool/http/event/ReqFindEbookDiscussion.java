/*
 * Builds the findEbookDiscussion query for a source id with a page number and size. It sends two
 * user ids: userId is the one passed in, while cuserId is read from Global. The isShowBook and
 * isShowPraise flags are always the string "true", and RspFindEbookDiscussion parses the reply.
 */
package com.welmerex.kcool.http.event;

import com.welmerex.kcool.util.Global;

import java.util.LinkedHashMap;

/**
 * 查询电子书论坛
 */
public class ReqFindEbookDiscussion extends ReqKCoolEvent {

    private String sourceId;
    private String pageNumber;
    private String pageSize;
    /**
     * This value can differ from Global's user id, which is sent separately under cuserId.
     */
    private String userId;

    public ReqFindEbookDiscussion(final String sourceId,
                                  final String pageNumber, final String pageSize, final String userId) {
        super(ReqKCoolEvent.REQ_findEbookDiscussion);
        this.sourceId = sourceId;
        this.pageNumber = pageNumber;
        this.pageSize = pageSize;
        this.userId = userId;
        methodName = "findEbookDiscussion";
    }

    @Override
    public RspKCoolEvent getResponesEvent() {
        return new RspFindEbookDiscussion();
    }

    /**
     * The paging key here is pageNumber, not pageNum as in the other paged requests, and the flags
     * are sent as strings, not booleans.
     */
    @Override
    public LinkedHashMap<String, Object> getParamsMapContent(Global global) {
        paramsMapContent.put("sessionId", global.getSessionId());
        paramsMapContent.put("sourceId", sourceId);
        paramsMapContent.put("pageNumber", pageNumber);
        paramsMapContent.put("pageSize", pageSize);
        paramsMapContent.put("userId", userId);
        paramsMapContent.put("isShowBook", "true");
        paramsMapContent.put("isShowPraise", "true");
        paramsMapContent.put("cuserId", global.getUserId());
        return paramsMapContent;
    }

}
