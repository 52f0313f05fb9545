/*
 * Sends the app update check: getParamsMapContent fills the inherited parameter map with the
 * session and user ids from Global, a fixed app code string, the type "a" and the version name
 * given at construction. getResponesEvent hands back a new RsqCheckAppUpdate to read the reply.
 */
package com.welmerex.kcool.http.event;

import com.welmerex.kcool.util.Global;

import java.util.LinkedHashMap;

public class ReqCheckAppUpdate extends ReqKCoolEvent {

    private String versionName;

    public ReqCheckAppUpdate(String versionName) {
        super(ReqKCoolEvent.REQ_CHECKAPPUPDATE);
        this.versionName = versionName;
        methodName = "checkAppUpdate";
    }

    @Override
    public LinkedHashMap<String, Object> getParamsMapContent(Global global) {
        paramsMapContent.put("sessionId",
                global.getSessionId());
        paramsMapContent.put("userId", global.getUserId());
        paramsMapContent.put("code","com.welmerex.kcool");//科酷
        paramsMapContent.put("type", "a");
        // The version name is passed through unchanged, so a null name is stored as a null value,
        // which LinkedHashMap accepts.
        paramsMapContent.put("version", this.versionName);
        return paramsMapContent;
    }

    @Override
    public RspKCoolEvent getResponesEvent() {
        return new RsqCheckAppUpdate();
    }

}
