/*
 * Sends the same getKnoHomepageNew request as its parent. It keeps its own protected copy of the
 * module id, since the parent's copy is private, and passes it to RspGetKnoHomePageExpaMIdEvent.
 */
package com.welmerex.kcool.http.event;

/**
 * 百科主页-知识
 */
public class ReqGetKnoHomePageExpaMIdEvent extends ReqGetKnoHomepageEvent {
	protected String mModuleIdPara = null;
	
	public ReqGetKnoHomePageExpaMIdEvent(String targetIdPara, String moduleIdPara, int size) {
		super(targetIdPara, moduleIdPara, size);
		this.mModuleIdPara = moduleIdPara;
	}

	@Override
	public RspKCoolEvent getResponesEvent() {
		return new RspGetKnoHomePageExpaMIdEvent(mModuleIdPara);
	}
}
