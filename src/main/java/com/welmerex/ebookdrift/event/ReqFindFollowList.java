/*
 * Request event for findFollowList that pages through a list using string page and size values.
 * getParamsMapContent adds them after the session and user ids, and getResponesEvent pairs the
 * call with an RspFindFollowList.
 */
package com.welmerex.ebookdrift.event;

import com.welmerex.kcool.http.event.ReqKCoolEvent;
import com.welmerex.kcool.http.event.RspKCoolEvent;
import com.welmerex.kcool.util.Global;

import java.util.LinkedHashMap;

/**
 * 我的的关注的漂流主列表
 */
public class ReqFindFollowList extends ReqKCoolEvent {
    private String page;
    private String size;

    public ReqFindFollowList(String page, String size) {
        super(ReqKCoolEvent.REQ_FINDFOLLOWLIST);
        methodName = "findFollowList";
        this.page = page;
        this.size = size;
    }

    @Override
    public LinkedHashMap<String, Object> getParamsMapContent(Global g) {
        paramsMapContent.put("sessionId", g.getSessionId());
        paramsMapContent.put("userId", g.getUserId());
        // Lower-case page and size keys here, unlike the capitalised Page and Size used by
        // findComment.
        paramsMapContent.put("page", page);
        paramsMapContent.put("size", size);
        return paramsMapContent;
    }

    @Override
    public RspKCoolEvent getResponesEvent() {
        return new RspFindFollowList();
    }

}
