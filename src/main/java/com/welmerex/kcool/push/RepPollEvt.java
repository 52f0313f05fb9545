/*
 * Poll request typed POLLTOPUSHSERVER_EVENT; the constructor appends /poll to the inherited
 * address.
 */
package com.welmerex.kcool.push;

import com.welmerex.kcool.http.event.ReqKCoolEvent;

public class RepPollEvt extends RepPushServerEvt {

	public RepPollEvt() {
		super(ReqKCoolEvent.POLLTOPUSHSERVER_EVENT);
		addressUrl+="/poll";
	}

}
