/*
 * Fetches one page of an attachment as an image through getImageByAffixId, sending the session,
 * the affixId and the page number. The two-argument constructor derives a file name from the id
 * and the page. That name goes both to RspGetImageByAffixIdEvent and to getEventUrl.
 */
package com.welmerex.kcool.http.event;

import com.welmerex.kcool.util.Global;

import java.util.LinkedHashMap;

public class ReqGetImageByAffixIdEvent extends ReqKCoolEvent {

	public ReqGetImageByAffixIdEvent(String affixId, int currentPage) {
		super(ReqKCoolEvent.REQ_GET_IMAGEBYAFFIXID_EVENT);
		this.mAffixId = affixId;
		this.mCurrentPage = currentPage;
		// For example, affixId abc and page 2 give abc_2.JPG.
		mFilePath = affixId + "_" + currentPage + ".JPG";
		methodName = "getImageByAffixId";
	}
	
	/**
	 * Sets only the file path. The affix id stays null, the page stays 0 and methodName is not
	 * assigned here, so getParamsMapContent would send those defaults.
	 */
	public ReqGetImageByAffixIdEvent(String mFilePath) {
		super(ReqKCoolEvent.REQ_GET_IMAGEBYAFFIXID_EVENT);
		this.mFilePath = mFilePath;
	}
	
	private String mAffixId;
	private int mCurrentPage;
	public String mFilePath;


	@Override
	public LinkedHashMap<String, Object> getParamsMapContent(Global global) {
		paramsMapContent.put("sessionId", global.getSessionId());
		paramsMapContent.put("affixId", mAffixId);
		paramsMapContent.put("currentPage", mCurrentPage);
		return paramsMapContent;
	}

	@Override
	public RspKCoolEvent getResponesEvent() {
		return new RspGetImageByAffixIdEvent(mFilePath);
	}
	
	/**
	 * Gives a key such as getImageByAffixId=true?abc_2.JPG, built from the same file name.
	 */
	public String getEventUrl(){
		return "getImageByAffixId=true?"+ mFilePath;
	}

}
