/*
 * Creates or edits a project. The constructor takes its number, name, description, admin and
 * member id lists, reminder period and an email choice. It turns the email choice into "1" or "0".
 * getParamsMapContent sends everything with the session and user ids, and RspSaveProjectApplyEvent
 * handles the reply.
 */
package com.welmerex.kcool.http.event;

import com.welmerex.kcool.util.Global;

import java.util.LinkedHashMap;

/**
 * 创建或修改项目
 * return RspSaveProjectApplyEvent
 */
public class ReqSaveProjectApplyEvent extends ReqKCoolEvent {

    private String mSerialNum;
    private String mName;
    private String mDescription;
    private String mAdminIds;
    private String memberIds;
    private String mPeriod;
    private String mSendMail;

    public ReqSaveProjectApplyEvent(String serialNum, String name,
            String description, String adminIds, String memberIds,
            String period, boolean sendmail) {
        super(ReqKCoolEvent.REQ_saveProjectApply_EVENT);
        mSerialNum = serialNum;
        mName = name;
        mDescription = description;
        mAdminIds = adminIds;
        this.memberIds = memberIds;
        mPeriod = period;
        // The remote method name carries a _new suffix, unlike the request code constant used
        // above.
        this.methodName = "saveProjectApply_new";
        // The boolean is stored as text so the map holds a string: true gives "1" and false gives
        // "0".
        mSendMail = sendmail ? "1" : "0";
    }

    @Override
    public LinkedHashMap<String, Object> getParamsMapContent(Global global) {
        paramsMapContent.put("sessionId", global.getSessionId());
        paramsMapContent.put("serialNum", mSerialNum);
        paramsMapContent.put("userId", global.getUserId());
        paramsMapContent.put("name", mName);
        paramsMapContent.put("description", mDescription);
        paramsMapContent.put("adminIds", mAdminIds);
        paramsMapContent.put("memberIds", memberIds);
        // The period passed in as period goes out under the key tipPeriod.
        paramsMapContent.put("tipPeriod", mPeriod);
        paramsMapContent.put("isSendEmail", mSendMail);
        return paramsMapContent;
    }

    @Override
    public RspKCoolEvent getResponesEvent() {
        return new RspSaveProjectApplyEvent();
    }

}
