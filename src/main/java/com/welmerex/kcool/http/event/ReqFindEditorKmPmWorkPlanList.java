/*
 * Builds the findEditorKmPmWorkPlanList request from a pwid and a pmid given at construction, plus
 * the session and user ids from Global. RspFindEditorKmPmWorkPlanList is created to read the
 * reply.
 */
package com.welmerex.kcool.http.event;

import com.welmerex.kcool.util.Global;

import java.util.LinkedHashMap;

public class ReqFindEditorKmPmWorkPlanList extends ReqKCoolEvent{

    private String  pwid;
    private String pmid;
    /**
     * Arguments arrive as pwid then pmid, but the map receives pmid before pwid; both keys are
     * sent in lower case.
     */
    public ReqFindEditorKmPmWorkPlanList(String pwid,String pmid) {
        super(ReqKCoolEvent.REQ_findEditorKmPmWorkPlanList);

        this.pwid = pwid;
        this.pmid = pmid;

        methodName = "findEditorKmPmWorkPlanList";
    }

    @Override
    public LinkedHashMap<String, Object> getParamsMapContent(Global global) {
        paramsMapContent.put("sessionId", global.getSessionId());
        paramsMapContent.put("pmid", pmid);
        paramsMapContent.put("pwid", pwid);
        paramsMapContent.put("userId",global.getUserId());
        return paramsMapContent;
    }

    @Override
    public RspKCoolEvent getResponesEvent() {
        return new RspFindEditorKmPmWorkPlanList();
    }
}
