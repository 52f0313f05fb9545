package com.galvovex.apabikit.view.txt;

import android.os.Handler;
import android.os.Message;

class RefreshHandler extends Handler {

	final TxtReader owner;

	RefreshHandler(TxtReader context) {

		owner = context;
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);

		// Only refreshMessage reaches the owner. Every other message code is ignored.
		if (msg.what == TxtReader.refreshMessage) {
			owner.refreshView();
		}
	}
}
