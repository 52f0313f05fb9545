/*
 * Request event for saveGiveCom. A book id, a comment id and a type are sent with the session and
 * user ids, and the same type string is copied onto the RspSaveGiveCom so the reply handler has
 * the type that was requested.
 */
package com.welmerex.ebookdrift.event;

import com.welmerex.kcool.http.event.ReqKCoolEvent;
import com.welmerex.kcool.http.event.RspKCoolEvent;
import com.welmerex.kcool.util.Global;

import java.util.LinkedHashMap;

/**
 * 书的点赞接口
 */
public class ReqSaveGiveCom extends ReqKCoolEvent {
    private String BookId;
    private String comId;
    private String type;

    public ReqSaveGiveCom(String bookId, String comId, String type) {
        super(ReqKCoolEvent.REQ_SAVEGIVECOM);
        methodName = "saveGiveCom";
        this.BookId = bookId;
        this.comId = comId;
        this.type = type;
    }

    @Override
    public LinkedHashMap<String, Object> getParamsMapContent(Global g) {
        paramsMapContent.put("sessionId", g.getSessionId());
        paramsMapContent.put("userId", g.getUserId());
        paramsMapContent.put("BookId", BookId);
        paramsMapContent.put("comId", comId);
        paramsMapContent.put("type", type);
        return paramsMapContent;
    }

    @Override
    public RspKCoolEvent getResponesEvent() {
        RspSaveGiveCom rspSaveGiveCom = new RspSaveGiveCom();
        // The type is set on a new response on each call, so every response matches the request
        // that created it.
        rspSaveGiveCom.setTypeName(type);
        return rspSaveGiveCom;
    }
}
