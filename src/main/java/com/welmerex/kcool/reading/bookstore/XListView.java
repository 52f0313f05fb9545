/*
 * Adapts the list's header and footer callbacks to a two-method listener and limits load-more by a
 * total item count. The total starts at Integer.MAX_VALUE, so loading is unlimited until
 * setTotalNum is called.
 */
package com.welmerex.kcool.reading.bookstore;

import android.content.Context;
import android.util.AttributeSet;

import com.welmerex.kcool.view.CTRefreshListView;

/**
 * 下拉刷新、上拉加载的列表；已显示的条数达到 setTotalNum 的总数后不再加载
 */
public class XListView extends CTRefreshListView {

	private int mTotalNum = Integer.MAX_VALUE;

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setXListViewListener(final IXListViewListener listener) {
		setOnHeaderRefreshListener(new OnHeaderRefreshListener() {
			@Override
			public void OnHeaderRefresh() {
				listener.onRefresh();
			}
		});
		setOnFooterRefreshListener(new OnFooterRefreshListener() {
			@Override
			public void OnFooterRefresh() {
				// Header and footer views are subtracted so that only data rows are compared. For
				// example, 22 entries with one header and one footer give 20 rows, and with a
				// total of 20 the footer closes without calling onLoadMore.
				if (getCount() - getHeaderViewsCount() - getFooterViewsCount() < mTotalNum) {
					listener.onLoadMore();
				} else {
					onFooterRefreshComplete();
				}
			}
		});
	}

	public void setPullLoadEnable(boolean enable) {
		setFooterRefreshEnable(enable);
	}

	public void setTotalNum(int totalNum) {
		mTotalNum = totalNum;
	}

	public void setRefreshTime(String time) {
		setLastUpdated(time);
	}

	public void stopRefresh() {
		onHeaderRefreshComplete();
	}

	public void stopLoadMore() {
		onFooterRefreshComplete();
	}

	public interface IXListViewListener {
		public void onRefresh();

		public void onLoadMore();
	}
}
