/*
 * Pull-down-only wrapper around CTRefreshListView. It adapts a simple OnRefreshListener to the
 * header callback and passes the last-updated text along when a refresh ends. Loading more happens
 * only if a footer listener is also set, and it stops after hiddenMore.
 */
package com.welmerex.kcool.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 只有下拉刷新的列表
 */
public class CustomListView extends CTRefreshListView {

	public CustomListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setonRefreshListener(final OnRefreshListener listener) {
		setOnHeaderRefreshListener(new OnHeaderRefreshListener() {
			@Override
			public void OnHeaderRefresh() {
				// The listener is called without a null check, so callers must pass one.
				listener.onRefresh();
			}
		});
	}

	/**
	 * @param lastUpdated 下次下拉时显示的更新时间
	 */
	public void onRefreshComplete(String lastUpdated) {
		// Set before the header is hidden, so the next pull shows the new text.
		setLastUpdated(lastUpdated);
		onHeaderRefreshComplete();
	}

	public void onHistoryComplete() {
		onFooterRefreshComplete();
	}

	/**
	 * 不再加载更多
	 */
	public void hiddenMore() {
		// footerRefresh returns early from now on, for both pull-up and idle-at-bottom.
		setFooterRefreshEnable(false);
	}

	public interface OnRefreshListener {
		public void onRefresh();
	}
}
