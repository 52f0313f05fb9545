/*
 * Builds a paged task-list request for a pmId and a parent task id, sent under the method name
 * findTaskListByPmIdNew. The session and user ids come from Global, an allflag of "Y" is always
 * added, and RspFindAssignTaskEvent reads the reply.
 */
package com.welmerex.kcool.http.event;

import com.welmerex.kcool.util.Global;

import java.util.LinkedHashMap;

public class ReqFindAssignTaskEvent extends ReqKCoolEvent {
    private String mPmID;
    private String mParTaskId;
    private String mPageNum;
    /**
     * Unlike pageNum this is an int, so it goes into the map as a boxed Integer while the page
     * number stays a String.
     */
    private int mSize;

    public ReqFindAssignTaskEvent(String pmid,
                                  String parTaskId, String pageNum, int size) {
        super(ReqKCoolEvent.REQ_FINDASSIGNTASKBYPMID_EVENT);
        mPmID = pmid;
        mParTaskId = parTaskId;
        mPageNum = pageNum;
        mSize = size;
        methodName = "findTaskListByPmIdNew";
    }

    @Override
    public LinkedHashMap<String, Object> getParamsMapContent(Global global) {
        paramsMapContent.put("sessionId", global.getSessionId());
        paramsMapContent.put("userId", global.getUserId());
        paramsMapContent.put("pmId", mPmID);
        // This value is fixed and sent on every call; the constructor offers no way to change it.
        paramsMapContent.put("allflag", "Y");
        paramsMapContent.put("parTaskId", mParTaskId);
        paramsMapContent.put("pageNum", mPageNum);
        paramsMapContent.put("pageSize", mSize);
        return paramsMapContent;
    }

    @Override
    public RspKCoolEvent getResponesEvent() {
        return new RspFindAssignTaskEvent();
    }

}
