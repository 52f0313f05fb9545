/*
 * Fetches one page of an attachment as an image through getImageByAnnexId, sending the session,
 * the annexId and the page number. The two-argument constructor derives a file name from the id
 * and the page. That name goes both to RspGetImageByAnnexIdEvent and to getEventUrl.
 */
package com.welmerex.kcool.http.event;

import com.welmerex.kcool.util.Global;

import java.util.LinkedHashMap;

public class ReqGetImageByAnnexIdEvent extends ReqKCoolEvent {

	public ReqGetImageByAnnexIdEvent(String annexId, int currentPage) {
		super(ReqKCoolEvent.REQ_GET_IMAGEBYANNEXID_EVENT);
		this.mAnnexId = annexId;
		this.mCurrentPage = currentPage;
		// For example, annexId x9 and page 0 give x9_0.JPG.
		mFilePath = mAnnexId + "_" + currentPage + ".JPG";
		methodName = "getImageByAnnexId";
	}
	
	/**
	 * Sets only the file path. The annex id stays null, the page stays 0 and methodName is not
	 * assigned here, so getParamsMapContent would send those defaults.
	 */
	public ReqGetImageByAnnexIdEvent(String mFilePath) {
		super(ReqKCoolEvent.REQ_GET_IMAGEBYANNEXID_EVENT);
		this.mFilePath = mFilePath;
	}
	
	private String mAnnexId;
	private int mCurrentPage;
	public String mFilePath;

	/**
	 * Gives a key such as getImageByAnnexId=true?x9_0.JPG, built from the same file name.
	 */
	public String getEventUrl(){
		return "getImageByAnnexId=true?"+ mFilePath;
	}
	
	@Override
	public LinkedHashMap<String, Object> getParamsMapContent(Global global) {
		paramsMapContent.put("sessionId", global.getSessionId());
		paramsMapContent.put("annexId", mAnnexId);
		paramsMapContent.put("currentPage", mCurrentPage);
		return paramsMapContent;
	}

	@Override
	public RspKCoolEvent getResponesEvent() {
		return new RspGetImageByAnnexIdEvent(mFilePath);
	}

}
