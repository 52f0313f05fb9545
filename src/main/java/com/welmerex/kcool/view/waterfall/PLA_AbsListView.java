/*
 * A GridView fixed at two columns when inflated, with its own scroll listener type so callbacks
 * get this view typed as PLA_AbsListView instead of AbsListView.
 */
package com.welmerex.kcool.view.waterfall;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.GridView;

/**
 * 多列（默认两列）排列的列表
 */
public class PLA_AbsListView extends GridView {

	public PLA_AbsListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setNumColumns(2);
	}

	/**
	 * The listener is wrapped in a platform OnScrollListener that forwards both callbacks with
	 * this instance as the view. Null clears the platform listener rather than being wrapped, so
	 * the forwarding code never calls through a null listener.
	 */
	public void setOnScrollListener(final OnScrollListener listener) {
		super.setOnScrollListener(listener == null ? null : new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				listener.onScrollStateChanged(PLA_AbsListView.this, scrollState);
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				listener.onScroll(PLA_AbsListView.this, firstVisibleItem, visibleItemCount, totalItemCount);
			}
		});
	}

	public interface OnScrollListener {
		public void onScrollStateChanged(PLA_AbsListView view, int scrollState);

		public void onScroll(PLA_AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount);
	}
}
