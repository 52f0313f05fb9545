/*
 * Request event for findBookLogin, carrying a page and a size as strings alongside the session and
 * user ids read from Global. getResponesEvent hands back a fresh RspFindBookLogin.
 */
package com.welmerex.ebookdrift.event;

import com.welmerex.kcool.http.event.ReqKCoolEvent;
import com.welmerex.kcool.http.event.RspKCoolEvent;
import com.welmerex.kcool.util.Global;

import java.util.LinkedHashMap;

/**
 * 点击抽屉
 */
public class ReqFindBookLogin extends ReqKCoolEvent {
    private String page;
    private String size;

    public ReqFindBookLogin(String page, String size) {
        super(ReqKCoolEvent.REQ_FINDBOOKLOGIN);
        this.page = page;
        this.size = size;
        methodName = "findBookLogin";
    }

    @Override
    public LinkedHashMap<String, Object> getParamsMapContent(Global g) {
        // The ids are read from Global on each call, not at construction, so a session change
        // between building the request and sending it is picked up.
        paramsMapContent.put("sessionId", g.getSessionId());
        paramsMapContent.put("userId", g.getUserId());
        paramsMapContent.put("page", page);
        paramsMapContent.put("size", size);
        return paramsMapContent;
    }

    @Override
    public RspKCoolEvent getResponesEvent() {
        return new RspFindBookLogin();
    }

}
