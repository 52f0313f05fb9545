/*
 * Passes division progress from messages with code 0 to the owning reader's dividePageUpdater. The
 * values come from the bundle keys curOffset and fizeSize, and other codes reach only the base
 * handler.
 */
package com.galvovex.apabikit.view.txt;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

class ProgressHandler extends Handler {

	final TxtReader owner;

	ProgressHandler(TxtReader context) {

		owner = context;
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.what == 0) {
			Bundle bundle = msg.getData();
			long curOffset = bundle.getLong("curOffset");
			long fileSize = bundle.getLong("fizeSize");
			owner.dividePageUpdater.updateProgress((int) curOffset, (int) fileSize);
		}
		super.handleMessage(msg);
	}

}
