/*
 * Request event for findBookRec. It stores a book id with page and size and puts them into the
 * parameter map after the session and user ids; the reply is an RspFindBookRec.
 */
package com.welmerex.ebookdrift.event;

import com.welmerex.kcool.http.event.ReqKCoolEvent;
import com.welmerex.kcool.http.event.RspKCoolEvent;
import com.welmerex.kcool.util.Global;

import java.util.LinkedHashMap;

/**
 * 在首页进入单本书推荐列表
 */
public class ReqFindBookRec extends ReqKCoolEvent {
    private String bookId;
    private String Page;
    private String Size;

    public ReqFindBookRec(String bookId, String page, String size) {
        super(ReqKCoolEvent.REQ_FINDBOOKREC);
        this.bookId = bookId;
        this.Page = page;
        this.Size = size;
        methodName = "findBookRec";
    }

    @Override
    public LinkedHashMap<String, Object> getParamsMapContent(Global g) {
        paramsMapContent.put("sessionId", g.getSessionId());
        paramsMapContent.put("userId", g.getUserId());
        // The key is BookId with a capital B, though the field is bookId; the key is sent exactly
        // as spelled, as are Page and Size below.
        paramsMapContent.put("BookId", bookId);
        paramsMapContent.put("Page", Page);
        paramsMapContent.put("Size", Size);
        return paramsMapContent;
    }

    @Override
    public RspKCoolEvent getResponesEvent() {
        return new RspFindBookRec();
    }
}
