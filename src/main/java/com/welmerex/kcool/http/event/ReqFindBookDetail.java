/*
 * Builds the findEbookDetail request for one book id, with paging values and an optional disId,
 * adding the session and user from Global. RspFindBookDetail parses the reply.
 */
package com.welmerex.kcool.http.event;

import android.text.TextUtils;

import com.welmerex.kcool.util.Global;

import java.util.LinkedHashMap;

public class ReqFindBookDetail extends ReqKCoolEvent {
    private String bookid;

    private String pageNum;
    private String pageSize;
    private String disId;

    public ReqFindBookDetail(String bookid, String pageNum,
                             String pageSize, String disId) {
        super(ReqKCoolEvent.REQ_findBookDetail);

        this.bookid = bookid;
        this.pageNum = pageNum;
        this.pageSize = pageSize;
        this.disId = disId;
        methodName = "findEbookDetail";
    }

    @Override
    public LinkedHashMap<String, Object> getParamsMapContent(
            Global global) {
        paramsMapContent
                .put("sessionId", global.getSessionId());
        paramsMapContent.put("bookid", bookid);
        // userCode is always sent as an empty string, so the key is present even though no value
        // is supplied.
        paramsMapContent.put("userCode", "");
        paramsMapContent.put("userId", global.getUserId());
        paramsMapContent.put("pageNum", pageNum);
        paramsMapContent.put("pageSize", pageSize);
        // TextUtils.isEmpty is true for both null and "", so in those cases disId is left out of
        // the map rather than sent empty. For example, disId "" gives six keys and disId "7" gives
        // seven.
        if(!TextUtils.isEmpty(disId)){
            paramsMapContent.put("disId", disId);
        }
        return paramsMapContent;
    }

    @Override
    public RspKCoolEvent getResponesEvent() {
        return new RspFindBookDetail();
    }

}
