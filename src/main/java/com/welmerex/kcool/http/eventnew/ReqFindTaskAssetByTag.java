/*
 * Builds the findTaskAssetByTag request, sending an asset tag and an optional pmId with the
 * session and user IDs from Global, and names RspFindTaskAssetByTag to parse the task ID and asset
 * data.
 */
package com.welmerex.kcool.http.eventnew;

import android.text.TextUtils;

import com.welmerex.kcool.http.event.ReqKCoolEvent;
import com.welmerex.kcool.http.event.RspKCoolEvent;
import com.welmerex.kcool.util.Global;

import java.util.LinkedHashMap;

public class ReqFindTaskAssetByTag extends ReqKCoolEvent {
	private String assetTag;
	private String pmId;

	public ReqFindTaskAssetByTag(String assetTag, String pmId) {
		super(ReqKCoolEvent.REQ_FINDTASKASSETBYTAG);
		this.assetTag = assetTag;
		this.pmId = pmId;
		methodName = "findTaskAssetByTag";
	}

	@Override
	public LinkedHashMap<String, Object> getParamsMapContent(Global global) {
		paramsMapContent.put("sessionId", global.getSessionId());
		paramsMapContent.put("userId", global.getUserId());
		paramsMapContent.put("assetTag", assetTag);
		// pmId is sent only when non-null and non-empty; assetTag is put regardless, so an empty
		// tag still reaches the server.
		if(!TextUtils.isEmpty(pmId)){
			paramsMapContent.put("pmId", pmId);
		}
		return paramsMapContent;
	}

	@Override
	public RspKCoolEvent getResponesEvent() {
		return new RspFindTaskAssetByTag();
	}

}
