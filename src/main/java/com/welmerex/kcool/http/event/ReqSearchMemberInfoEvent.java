/*
 * Searches for people by part of their pinyin name. The constructor keeps the fragment and sets
 * the remote method findUserForPyName. getParamsMapContent sends it with the session id, and
 * RspSearchMemberInfoEvent parses the matches.
 */
package com.welmerex.kcool.http.event;

import com.welmerex.kcool.util.Global;

import java.util.LinkedHashMap;

/**
 * 根据拼音查找人员
 * 
 * return RspSearchMemberInfoEvent
 */
public class ReqSearchMemberInfoEvent extends ReqKCoolEvent {

    private String mPartName;

    public ReqSearchMemberInfoEvent(String partName) {
        super(ReqKCoolEvent.REQ_SEARCH_MEMBERINFO_EVENT);
        mPartName = partName;
        this.methodName = "findUserForPyName";
    }

    @Override
    public LinkedHashMap<String, Object> getParamsMapContent(Global global) {
        // Only the session id and the name fragment are sent; no user id is included.
        paramsMapContent.put("sessionId", global.getSessionId());
        paramsMapContent.put("partName", mPartName);
        return paramsMapContent;
    }

    @Override
    public RspKCoolEvent getResponesEvent() {
        return new RspSearchMemberInfoEvent();
    }

}
