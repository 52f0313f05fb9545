/*
 * Registers this device at the push server's /pns/services/register address. The XML body carries
 * the chosen push type and uses the IMEI as the token, and the reply is parsed as an
 * RspRegPushEvt.
 */
package com.welmerex.kcool.push;

import com.welmerex.kcool.R;
import com.welmerex.kcool.http.event.ReqKCoolEvent;
import com.welmerex.kcool.http.event.RspKCoolEvent;
import com.welmerex.kcool.util.Global;

public class RepRegpushServerEvt extends RepPushServerEvt{

	public String pushtype = "";
	
	public RepRegpushServerEvt() {
		super(ReqKCoolEvent.REGPUSHSERVER_EVENT);
		// Reads the static Global.context, so that field must be set before construction or this
		// throws NullPointerException.
		addressUrl = Global.context.getString(R.string.kcool_push_server) + "/pns/services/register";
	}
	
	@Override
	public String getEventXmlStr(Global global) {
		// Example: pushtype TCP and IMEI 123 give <reg pushtype="TCP"><pushtoken
		// type="TCP">123</pushtoken></reg> after the declaration; the result is also kept in
		// xmlContent.
		StringBuffer sb = new StringBuffer();
		sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>");
		sb.append("<reg pushtype=\"").append(pushtype).append("\">");
		sb.append("<pushtoken type=\"TCP\">").append(global.getImei_())
				.append("</pushtoken>");
		sb.append("</reg>");
		xmlContent = sb.toString();
		return xmlContent;
	}

	@Override
	public RspKCoolEvent getResponesEvent() {
		return new RspRegPushEvt();
	}
}
