/*
 * Builds a paged findCommPmPageList request from a page number and a page size plus the session
 * and user from Global. The page number is also handed to the RspFindCommPmPageListEvent created
 * for the reply.
 */
package com.welmerex.kcool.http.event;

import com.welmerex.kcool.util.Global;

import java.util.LinkedHashMap;

public class ReqFindCommPmPageListEvent extends ReqKCoolEvent {

    private String mPageNum;
    private String mPageSize;

    public ReqFindCommPmPageListEvent(String pageNum, String pagerSize) {
        super(ReqKCoolEvent.REQ_findCommPmPageList_EVENT);
        mPageNum = pageNum;
        mPageSize = pagerSize;
        methodName = "findCommPmPageList";
    }

    @Override
    public LinkedHashMap<String, Object> getParamsMapContent(Global global) {
        paramsMapContent.put("sessionId", global.getSessionId());
        paramsMapContent.put("userId", global.getUserId());
        paramsMapContent.put("pageNum", mPageNum);
        paramsMapContent.put("pageSize", mPageSize);

        return paramsMapContent;
    }

    /**
     * The same mPageNum string sent in the request is passed to the response object, so both see
     * one page number value.
     */
    @Override
    public RspKCoolEvent getResponesEvent() {
        return new RspFindCommPmPageListEvent(mPageNum);
    }

}
