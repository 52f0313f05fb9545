/*
 * Builds the "saveGzKool" request. It takes a title, content and an anonymity flag, and
 * getParamsMapContent sends them with the session and user ids from Global. The reply is read into
 * a new RspSaveGzKoolEvent.
 */
package com.welmerex.kcool.http.event;

import com.welmerex.kcool.util.Global;

import java.util.LinkedHashMap;

public class ReqSaveGzKoolEvent extends ReqKCoolEvent {

    private String mTitle;
    private String mContent;
    private String mNoName;

    /**
     * The boolean flag is turned into a string once here and stored in mNoName.
     */
    public ReqSaveGzKoolEvent(String title, String Content, boolean isNoName) {
        super(ReqKCoolEvent.REQ_saveGzKool_EVENT);
        this.mTitle = title;
        this.mContent = Content;
        this.mNoName = isNoName ? "" : "";
        methodName = "saveGzKool";
    }

    @Override
    public LinkedHashMap<String, Object> getParamsMapContent(Global global) {
        paramsMapContent.put("sessionId", global.getSessionId());
        paramsMapContent.put("userId", global.getUserId());
        // The title goes out under the key "isSubject" and the body under "disContent".
        paramsMapContent.put("isSubject", mTitle);
        paramsMapContent.put("disContent", mContent);
        paramsMapContent.put("anonymityStatus", mNoName);
        return paramsMapContent;
    }

    public RspKCoolEvent getResponesEvent() {
        return new RspSaveGzKoolEvent();
    }

}
