/*
 * Saves a user's contact details, their email and mobile number. The constructor stores the user
 * code and both values. getParamsMapContent sends them, and RspSaveUserContantInfoEvent parses the
 * result.
 */
package com.welmerex.kcool.http.event;

import com.welmerex.kcool.util.Global;

import java.util.LinkedHashMap;

/**
 * 保存用户联系方式（邮箱、手机）
 * 
 * 
 */
public class ReqSaveUserContantInfoEvent extends ReqKCoolEvent {
    private String mUserCode;
    private String mEmail;
    private String mMobile;

    public ReqSaveUserContantInfoEvent(String usercode, String email,
            String mobile) {
        super(ReqKCoolEvent.REQ_saveUserContantInfo_EVENT);
        this.mUserCode = usercode;
        this.mEmail = email;
        this.mMobile = mobile;
        this.methodName = "saveUserContantInfo";
    }

    /**
     * Only the three stored values are put; neither a session id nor a user id is added, and the
     * Global argument is not read.
     */
    @Override
    public LinkedHashMap<String, Object> getParamsMapContent(Global global) {
        paramsMapContent.put("userCode", mUserCode);
        // The keys Email and Mobile start with capital letters.
        paramsMapContent.put("Email", mEmail);
        paramsMapContent.put("Mobile", mMobile);
        return paramsMapContent;
    }

    @Override
    public RspKCoolEvent getResponesEvent() {
        return new RspSaveUserContantInfoEvent();
    }

}
