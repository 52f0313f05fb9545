// Stand-in for Umeng share's ShareAction: a share to one platform; no platform app is reached, the share succeeds when its platform has keys.
package com.umeng.socialize;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.BaseMediaObject;

public class ShareAction {
	private final Activity activity;
	private BaseMediaObject media;
	private SHARE_MEDIA platform;
	private UMShareListener listener;

	public ShareAction(Activity activity) {
		this.activity = activity;
	}

	public ShareAction withMedia(BaseMediaObject media) {
		this.media = media;
		return this;
	}

	public ShareAction setPlatform(SHARE_MEDIA platform) {
		this.platform = platform;
		return this;
	}

	public ShareAction setCallback(UMShareListener listener) {
		this.listener = listener;
		return this;
	}

	/** Calls the listener on the main thread: onStart, then onResult or onError. */
	public void share() {
		// With no listener nothing happens at all, whereas Umeng still carries out the share and
		// only reports nothing.
		if (listener == null)
			return;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onStart(platform);
				if (platform == null || media == null)
					listener.onError(platform, new IllegalArgumentException("没有分享平台或内容"));
				else if (!PlatformConfig.KEYS.containsKey(platform))
					listener.onError(platform, new IllegalStateException(platform + " 未配置"));
				else
					listener.onResult(platform);
			}
		});
	}
}
