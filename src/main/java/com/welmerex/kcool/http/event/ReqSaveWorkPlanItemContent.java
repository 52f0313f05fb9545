/*
 * Saves the content of a work-plan item. The short constructor leaves editId and type null, and
 * the long one sets both. getParamsMapContent logs the data and sends the ids, choosing the editor
 * id from editId or the current user. RspSaveWorkPlanItemContent reads the reply.
 */
package com.welmerex.kcool.http.event;

import android.text.TextUtils;
import android.util.Log;

import com.welmerex.kcool.util.Global;

import java.util.LinkedHashMap;

/**
 * 工作计划节点，完成更新
 * 
 */
public class ReqSaveWorkPlanItemContent extends ReqKCoolEvent {
    private String pmid;
    private String pwid;
    private String authId;
    private String myData;
    private String editId;
    private String type;

    /**
     * Leaves editId and type unset, so the request later uses the current user as editor and sends
     * type as null.
     */
    public ReqSaveWorkPlanItemContent(String pmid, String pwid, String authId,
            String myData) {
        super(ReqKCoolEvent.REQ_saveWorkPlanItemContent);
        this.pmid = pmid;
        this.pwid = pwid;
        this.authId = authId;
        this.myData = myData;
        this.methodName = "saveWorkPlanItemContent";
    }

    /**
     * Lets the caller name another editor and a type; an empty editId still falls back to the
     * current user.
     */
    public ReqSaveWorkPlanItemContent(String pmid, String pwid, String authId,
            String myData, String editId, String type) {
        super(ReqKCoolEvent.REQ_saveWorkPlanItemContent);
        this.pmid = pmid;
        this.pwid = pwid;
        this.authId = authId;
        this.myData = myData;
        this.editId = editId;
        this.type = type;
        this.methodName = "saveWorkPlanItemContent";
    }

    @Override
    public LinkedHashMap<String, Object> getParamsMapContent(Global global) {
        paramsMapContent.put("sessionId", global.getSessionId());
        paramsMapContent.put("pmid", pmid);
        paramsMapContent.put("pwid", pwid);
        paramsMapContent.put("authId", authId);
        paramsMapContent.put("myData", myData);
        // Writes the full payload to the Android log at info level under the tag myData.
        Log.i("myData", myData);
        // 未指定编辑人时以当前用户为编辑人
        if (TextUtils.isEmpty(editId)) {
            paramsMapContent.put("editId", global.getUserId());
        } else {
            paramsMapContent.put("editId", editId);
        }
        // Put even when null, so the key is always present; with the four-argument constructor its
        // value is null.
        paramsMapContent.put("type", type);
        return paramsMapContent;
    }

    @Override
    public RspKCoolEvent getResponesEvent() {
        return new RspSaveWorkPlanItemContent();
    }

}
