/*
 * Prepares the direct-push registration request. Unlike the map-based events, its body comes from
 * getEventXmlStr as one concatenated string. getURL supplies the address to send it to.
 */
package com.welmerex.kcool.http.event;

import com.welmerex.kcool.util.Global;

public class ReqRegistDirectPushEvent extends ReqKCoolEvent {

    private String mUserName;
    private String mToken;
    private String mURL;

    private String mRequestURL;

    public ReqRegistDirectPushEvent(String userName, String token, String requestURL, String url) {
        super(ReqKCoolEvent.REQ_REGISTDIRECTPUSH_EVENT);
        this.mUserName = userName;
        this.mToken = token;
        // The third constructor argument goes into mURL, which forms the body. The fourth goes
        // into mRequestURL, which getURL returns.
        this.mURL = requestURL;

        this.mRequestURL = url;
    }

    public String getURL() {
        return mRequestURL;
    }

    @Override
    public String getEventXmlStr(Global global) {

        // The result is URL, then token, then user name, joined with no separator; a null field
        // becomes the text "null".
        String paramsStr = "" + mURL + "" //URL
                + mToken + "" //token
                + mUserName + ""; //username
        return paramsStr;
    }

    @Override
    public RspKCoolEvent getResponesEvent() {
        return new RspRegistDirectPushEvent();
    }

}
