/*
 * Refreshes a download list row on every download state change: each callback only calls
 * refreshListItem, which finds the row holder through the request's user tag and refreshes it.
 */
package com.welmerex.kcool.download;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.lang.ref.WeakReference;

/**
 * 下载状态变化时刷新 userTag 所指的列表行（DownloadItemViewHolder 或 DownHolder）
 */
public class DownloadRequestCallBack extends RequestCallBack<File> {

	/**
	 * The tag must be a WeakReference to a DownloadItemViewHolder or DownHolder, and anything
	 * else, or a cleared reference, makes this a no-op. The weak reference also lets a holder be
	 * collected while its download is still running.
	 */
	private void refreshListItem() {
		Object tag = getUserTag();
		Object holder = tag instanceof WeakReference ? ((WeakReference<?>) tag).get() : null;
		if (holder instanceof DownloadItemViewHolder) {
			((DownloadItemViewHolder) holder).refresh();
		} else if (holder instanceof DownHolder) {
			((DownHolder) holder).refresh();
		}
	}

	@Override
	public void onStart() {
		refreshListItem();
	}

	@Override
	public void onLoading(long total, long current, boolean isUploading) {
		refreshListItem();
	}

	@Override
	public void onSuccess(ResponseInfo<File> responseInfo) {
		refreshListItem();
	}

	@Override
	public void onFailure(HttpException error, String msg) {
		refreshListItem();
	}

	@Override
	public void onCancelled() {
		refreshListItem();
	}
}
