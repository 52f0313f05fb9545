/*
 * Interprets an app update check response into one of three outcomes. A SUCCEED code fills
 * appVersion and url from APPINFO. APP_NOT_NEED sets the not-needed flag. Any other code makes the
 * parse fail, even though the XML loaded.
 */
package com.welmerex.kcool.http.event;

import android.util.Log;

import com.welmerex.kcool.util.xml.XmlNode;

public class RsqCheckAppUpdate extends RspKCoolEvent {
	/**
	 * These default to empty strings, so the getters return "" rather than null unless an update
	 * was parsed.
	 */
	private String appVersion = "";
	private String url = "";
	private boolean IS_APP_NOT_NEED = false;

	public RsqCheckAppUpdate() {
		super(ReqKCoolEvent.REQ_CHECKAPPUPDATE);
	}

	@Override
	public boolean parserResponse(String xml) {
		XmlNode root = new XmlNode();
		isValid = root.loadXml(xml);
		if (isValid) {
			String RETURNCODE = root.selectSingleNodeText("RETURNCODE");
			Log.d("UpdateCheck", "RETURNCODE=" + RETURNCODE);
			// SUCCEED is matched ignoring case, while APP_NOT_NEED below must match exactly.
			if (RETURNCODE.equalsIgnoreCase("SUCCEED")) {
				isValid = true;
				XmlNode APPINFO = root.selectSingleNode("APPINFO");
				appVersion = APPINFO.selectSingleNodeText("APPVERSION");
				url = APPINFO.selectSingleNode("URL").getCDATA();
				Log.d("UpdateCheck", "appVersion=" + appVersion + "      url="
						+ url);
			} else if (RETURNCODE.equals("APP_NOT_NEED")) {
				isValid = true;
				IS_APP_NOT_NEED = true;
			} else {
				// Any other return code turns a well-formed response into a failed parse.
				isValid = false;
			}
		}
		return isValid;
	}

	public String getAppVersion() {
		return appVersion;
	}

	public String getUrl() {
		return url;
	}

	public boolean IS_APP_NOT_NEED() {
		return IS_APP_NOT_NEED;
	}

}
