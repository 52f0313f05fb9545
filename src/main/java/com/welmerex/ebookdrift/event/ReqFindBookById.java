/*
 * Builds the findBookById request. One book id is stored at construction and sent with the session
 * and user ids taken from Global when the parameters are read, and the reply is paired with a new
 * RspFindBookById.
 */
package com.welmerex.ebookdrift.event;

import com.welmerex.kcool.http.event.ReqKCoolEvent;
import com.welmerex.kcool.http.event.RspKCoolEvent;
import com.welmerex.kcool.util.Global;

import java.util.LinkedHashMap;

/**
 * 根据图书ID，查询图书信息
 */
public class ReqFindBookById extends ReqKCoolEvent {
    private String bookId;

    public ReqFindBookById(String bookId) {
        super(ReqKCoolEvent.REQ_FINDBOOKBYID);
        this.bookId = bookId;
        methodName = "findBookById";
    }

    @Override
    public LinkedHashMap<String, Object> getParamsMapContent(Global g) {
        paramsMapContent.put("sessionId", g.getSessionId());
        paramsMapContent.put("userId", g.getUserId());
        // LinkedHashMap accepts null, so a null bookId is passed on as a null value.
        paramsMapContent.put("bookId", bookId);
        return paramsMapContent;
    }

    @Override
    public RspKCoolEvent getResponesEvent() {
        return new RspFindBookById();
    }

}
