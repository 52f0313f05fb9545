/*
 * Puts a subclass-built view into the pull-to-refresh container and maps the container's header
 * callback onto a simpler listener. createRefreshableView is called from this constructor, which
 * runs before the subclass's field initializers and constructor body, so an override must not
 * depend on subclass fields.
 */
package com.welmerex.kcool.pull;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.welmerex.kcool.view.PullToRefreshView;

/**
 * 下拉刷新容器，内部的可刷新 View 由子类创建
 */
public abstract class PullToRefreshBase<T extends View> extends PullToRefreshView {

	protected T mRefreshableView;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		mRefreshableView = createRefreshableView(context, attrs);
		// Zero height with weight 1 gives the view whatever height the layout has left over.
		addView(mRefreshableView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	public T getRefreshableView() {
		return mRefreshableView;
	}

	/**
	 * Only the header pull is routed to onRefresh; this method never calls the listener's
	 * onLoading.
	 */
	public void setOnRefreshListener(final OnRefreshListener listener) {
		setOnHeaderRefreshListener(new OnHeaderRefreshListener() {
			@Override
			public void onHeaderRefresh(PullToRefreshView view) {
				listener.onRefresh();
			}
		});
	}

	/**
	 * 刷新或加载完成
	 */
	public void onRefreshComplete() {
		// Ends the header and footer states together, so one call closes either a pull-down
		// refresh or a load-more.
		onHeaderRefreshComplete();
		onFooterRefreshComplete();
	}

	public interface OnRefreshListener {
		public void onRefresh();

		public void onLoading();
	}
}
