/*
 * Request event for saveDeliver that sends one book id, under the key BookId, with the session and
 * user ids; the reply is an RspSaveDeliver.
 */
package com.welmerex.ebookdrift.event;

import com.welmerex.kcool.http.event.ReqKCoolEvent;
import com.welmerex.kcool.http.event.RspKCoolEvent;
import com.welmerex.kcool.util.Global;

import java.util.LinkedHashMap;

/**
 * 在首页点击交付图书
 */
public class ReqSaveDeliver extends ReqKCoolEvent {
    private String BookId;

    public ReqSaveDeliver(String bookId) {
        super(ReqKCoolEvent.REQ_SAVEDELIVER);
        // Stored as given; a null id is put into the map as a null value.
        this.BookId = bookId;
        methodName = "saveDeliver";
    }

    @Override
    public LinkedHashMap<String, Object> getParamsMapContent(Global g) {
        paramsMapContent.put("sessionId", g.getSessionId());
        paramsMapContent.put("userId", g.getUserId());
        paramsMapContent.put("BookId", BookId);
        return paramsMapContent;
    }

    @Override
    public RspKCoolEvent getResponesEvent() {
        return new RspSaveDeliver();
    }
}
