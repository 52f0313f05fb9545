// Stand-in for Umeng share's UMShareAPI: one per process; no platform sign-in is ever pending.
package com.umeng.socialize;

import android.content.Context;
import android.content.Intent;

public class UMShareAPI {
	private static UMShareAPI instance;

	public static synchronized UMShareAPI get(Context context) {
		if (instance == null)
			instance = new UMShareAPI();
		return instance;
	}

	/** The reply of a platform app: none is started here, so there is none to hand on. */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	public void release() {
	}
}
