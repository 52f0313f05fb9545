/*
 * Request event for findBookAll. The constructor stores type, page and size, and
 * getParamsMapContent adds them after the session and user ids from Global. getResponesEvent
 * supplies a new RspFindBookAll for the reply.
 */
package com.welmerex.ebookdrift.event;

import com.welmerex.kcool.http.event.ReqKCoolEvent;
import com.welmerex.kcool.http.event.RspKCoolEvent;
import com.welmerex.kcool.util.Global;

import java.util.LinkedHashMap;

/**
 * 进入绣扇
 */
public class ReqFindBookAll extends ReqKCoolEvent {
    private String type;
    private String Page;
    private String Size;

    public ReqFindBookAll(String type, String page, String size) {
        super(ReqKCoolEvent.REQ_FINDBOOKALL);
        this.type = type;
        this.Page = page;
        this.Size = size;
        methodName = "findBookAll";
    }

    @Override
    public LinkedHashMap<String, Object> getParamsMapContent(Global g) {
        paramsMapContent.put("sessionId", g.getSessionId());
        paramsMapContent.put("userId", g.getUserId());
        paramsMapContent.put("type", type);
        // Keys are sent capitalised as Page and Size, unlike the lower-case keys of some sibling
        // requests.
        paramsMapContent.put("Page", Page);
        paramsMapContent.put("Size", Size);
        return paramsMapContent;
    }

    @Override
    public RspKCoolEvent getResponesEvent() {
        return new RspFindBookAll();
    }
}
