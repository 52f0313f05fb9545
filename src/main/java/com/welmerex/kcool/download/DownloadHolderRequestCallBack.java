package com.welmerex.kcool.download;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.lang.ref.WeakReference;

/**
 * 下载状态变化时刷新 userTag 所指的 DownHolder
 */
public class DownloadHolderRequestCallBack extends RequestCallBack<File> {

	@SuppressWarnings("unchecked")
	private void refreshHolder() {
		if (getUserTag() instanceof WeakReference) {
			DownHolder holder = ((WeakReference<DownHolder>) getUserTag()).get();
			if (holder != null) {
				holder.refresh();
			}
		}
	}

	@Override
	public void onStart() {
		refreshHolder();
	}

	@Override
	public void onLoading(long total, long current, boolean isUploading) {
		refreshHolder();
	}

	@Override
	public void onSuccess(ResponseInfo<File> responseInfo) {
		refreshHolder();
	}

	@Override
	public void onFailure(HttpException error, String msg) {
		refreshHolder();
	}

	@Override
	public void onCancelled() {
		refreshHolder();
	}
}
