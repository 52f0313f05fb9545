/*
 * Sends the same parameters and uses the same response as its parent, but calls
 * getDiscussionDetailWithHtml because it overwrites the method name after super returns.
 */
package com.welmerex.kcool.http.event;

public class ReqGetDynamicDetailWithHtmlEvent extends ReqGetDiscussionDetailEvent {
	
	public ReqGetDynamicDetailWithHtmlEvent(String disID) {
		super(disID);
		methodName = "getDiscussionDetailWithHtml";
	}

}
