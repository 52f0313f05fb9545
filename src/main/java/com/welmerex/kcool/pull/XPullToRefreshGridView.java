/*
 * Wraps a plain GridView in the pull container and passes footer pulls to a listener only while a
 * data flag, which starts true, stays set.
 */
package com.welmerex.kcool.pull;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

import com.welmerex.kcool.view.PullToRefreshView;

/**
 * 可下拉刷新、上拉加载更多的 GridView；setHasData(false) 后上拉不再加载
 */
public class XPullToRefreshGridView extends PullToRefreshBase<GridView> {

	private boolean mHasData = true;

	public XPullToRefreshGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected GridView createRefreshableView(Context context, AttributeSet attrs) {
		return new GridView(context);
	}

	public void setOnFootRefreshListener(final OnFootRefreshListener listener) {
		setOnFooterRefreshListener(new OnFooterRefreshListener() {
			@Override
			public void onFooterRefresh(PullToRefreshView view) {
				// After setHasData(false) the footer is closed straight away instead of calling
				// the listener, so a pull-up with no more pages ends without a request.
				if (mHasData) {
					listener.onFootRefresh();
				} else {
					onFooterRefreshComplete();
				}
			}
		});
	}

	public void setHasData(boolean hasData) {
		mHasData = hasData;
	}

	public interface OnFootRefreshListener {
		public void onFootRefresh();
	}
}
