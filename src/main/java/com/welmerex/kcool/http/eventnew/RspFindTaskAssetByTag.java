/*
 * Parses the findTaskAssetByTag reply into a task ID and an asset data string, or into a return
 * description when the server reports failure; the getters expose these three fields after
 * parsing.
 */
package com.welmerex.kcool.http.eventnew;

import android.text.TextUtils;

import com.welmerex.kcool.http.event.ReqKCoolEvent;
import com.welmerex.kcool.http.event.RspKCoolEvent;
import com.welmerex.kcool.util.xml.XmlNode;

public class RspFindTaskAssetByTag extends RspKCoolEvent {
	// 任务ID
	private String TASKID;
	// 业务数据JSON
	private String ASSETDATA;
	// 返回描述
	private String RETUREDESC;

	public RspFindTaskAssetByTag() {
		super(ReqKCoolEvent.REQ_FINDTASKASSETBYTAG);
	}

	@Override
	public boolean parserResponse(String response) {

		XmlNode xmlNode = new XmlNode();
		isValid = xmlNode.loadXml(response);
		if (isValid) {
			String RETURECODE = xmlNode.selectSingleNodeText("RETURECODE");
			// Only a RETURECODE equal to "failure", ignoring case, is treated as an error; any
			// other value, empty included, falls through to read ASSETDATA as CDATA and then
			// TASKID.
			if (!TextUtils.isEmpty(RETURECODE) && RETURECODE.equalsIgnoreCase("failure")) {
				RETUREDESC= xmlNode.selectSingleNodeText("RETUREDESC");
				this.rstCode = false;
				return this.rstCode;
			}
			ASSETDATA= xmlNode.selectNodeCDATA("ASSETDATA");
			TASKID= xmlNode.selectSingleNodeText("TASKID");
		}
		return this.rstCode;
	}


	public String getTASKID() {
		return TASKID;
	}
	public String getASSETDATA() {
		return ASSETDATA;
	}

	public String getRETUREDESC() {
		return RETUREDESC;
	}

}
