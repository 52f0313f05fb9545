/*
 * Request event for findRankingList. The constructor takes page, size and type in that order, and
 * the map sends them in the same order after the session and user ids; replies go to an
 * RspFindRankingList.
 */
package com.welmerex.ebookdrift.event;

import com.welmerex.kcool.http.event.ReqKCoolEvent;
import com.welmerex.kcool.http.event.RspKCoolEvent;
import com.welmerex.kcool.util.Global;

import java.util.LinkedHashMap;

/**
 * 根据参数点击查询
 */
public class ReqFindRankingList extends ReqKCoolEvent {
    private String page;
    private String size;
    private String type;

    /**
     * The argument order is page, size, type, unlike ReqFindBookAll's type, page, size. All three
     * are strings, so swapped arguments still compile.
     */
    public ReqFindRankingList(String page, String size, String type) {
        super(ReqKCoolEvent.REQ_FINDRANKINGLIST);
        this.page = page;
        this.size = size;
        this.type = type;
        methodName = "findRankingList";
    }

    @Override
    public LinkedHashMap<String, Object> getParamsMapContent(Global g) {
        paramsMapContent.put("sessionId", g.getSessionId());
        paramsMapContent.put("userId", g.getUserId());
        paramsMapContent.put("page", page);
        paramsMapContent.put("size", size);
        paramsMapContent.put("type", type);
        return paramsMapContent;
    }

    @Override
    public RspKCoolEvent getResponesEvent() {
        return new RspFindRankingList();
    }
}
