package com.welmerex.kcool.push;

public class RepPollEvt extends RepPushServerEvt {

	public RepPollEvt() {
		super(29);
		addressUrl+="/poll";
	}

}
