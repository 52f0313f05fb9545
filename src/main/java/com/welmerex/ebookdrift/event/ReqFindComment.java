/*
 * Request event for findComment with a book id plus page and size, and getResponesEvent returns an
 * RspFindcomment. methodName is assigned before the fields, an order with no effect since none
 * depends on another.
 */
package com.welmerex.ebookdrift.event;

import com.welmerex.kcool.http.event.ReqKCoolEvent;
import com.welmerex.kcool.http.event.RspKCoolEvent;
import com.welmerex.kcool.util.Global;

import java.util.LinkedHashMap;

/**
 * 图书的详情评论列表
 */
public class ReqFindComment extends ReqKCoolEvent {
    private String bookId;
    private String Page;
    private String Size;

    public ReqFindComment(String bookId, String page, String size) {
        super(ReqKCoolEvent.REQ_FINDCOMMENT);
        methodName = "findComment";
        this.bookId = bookId;
        this.Page = page;
        this.Size = size;
    }

    @Override
    public LinkedHashMap<String, Object> getParamsMapContent(Global g) {
        paramsMapContent.put("sessionId", g.getSessionId());
        paramsMapContent.put("userId", g.getUserId());
        paramsMapContent.put("bookId", bookId);
        // The paging keys are capitalised Page and Size, while the book key is lower-case bookId.
        paramsMapContent.put("Page", Page);
        paramsMapContent.put("Size", Size);
        return paramsMapContent;
    }

    @Override
    public RspKCoolEvent getResponesEvent() {
        return new RspFindcomment();
    }

}
