/*
 * Reads a JSON version-check reply rather than XML. When returnCode is exactly "SUCCEED", the
 * appInfo fields are copied into the ResponseDate that getmResponseDate returns; any other code or
 * a JSON error makes the reply invalid.
 */
package com.welmerex.kcool.http.event;

import com.welmerex.kcool.model.ResponseDate;
import com.welmerex.kcool.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class RspUpdateEvent extends RspKCoolEvent {

	/**
	 * Created up front, so the getter never returns null.
	 */
	private ResponseDate mResponseDate = new ResponseDate();

	public RspUpdateEvent() {
		super(ReqKCoolEvent.REQ_UPDATE_EVENT);
	}

	public ResponseDate getmResponseDate() {
		return mResponseDate;
	}

	@Override
	public boolean parserResponse(String json) {
		Logger.e("返回版本信息是：" + json);
		JSONTokener jsonParser = new JSONTokener(json);
		try {
			JSONObject joj = new JSONObject(jsonParser);

			String state = joj.getString("returnCode");
			// Case-sensitive, unlike the XML replies, so "succeed" would be rejected.
			if (state.equals("SUCCEED")) {
				JSONObject jojCM = joj.getJSONObject("appInfo");

				mResponseDate.mReturncode = state;
				mResponseDate.mAppname = jojCM.getString("appName");
				mResponseDate.mAppversion = jojCM.getString("appVersion");
				mResponseDate.mAppversioncode = jojCM.getString("appVersionCode");
				mResponseDate.mApppackagename = jojCM.getString("appPackageName");
				mResponseDate.mUrl = jojCM.getString("url");
				// Always set to "1", whatever the server sent.
				mResponseDate.mForceToUpdate = "1";
				isValid = true;
			} else {
				isValid = false;
			}
		} catch (JSONException e) {
			isValid = false;
			Logger.e("解析版本更新信息出错：" + e.getMessage());
		}
		return isValid;
	}
}
