/*
 * Factory for banner page holders: each page gets a fresh holder from createHolder, which builds
 * the page view once and then fills it with that page's data.
 */
package com.welmerex.kcool.view.bannerview;

import android.content.Context;
import android.view.View;

/**
 * 为 ConvenientBanner 的每一页创建页面持有者
 */
public interface CBViewHolderCreator<H> {

	public H createHolder();

	/**
	 * 页面持有者：创建页面 View，并把数据显示到页面上
	 */
	public interface Holder<T> {
		public View createView(Context context);

		public void UpdateUI(Context context, int position, T data);
	}
}
