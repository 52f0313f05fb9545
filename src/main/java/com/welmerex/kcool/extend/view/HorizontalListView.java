/*
 * Lays out every adapter view side by side in one horizontal LinearLayout inside the scroll view,
 * and rebuilds them all whenever the adapter reports a change.
 */
package com.welmerex.kcool.extend.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

/**
 * 横向排列适配器各项的可滚动列表；数据变化时重新排列
 */
public class HorizontalListView extends HorizontalScrollView {

	private ListAdapter mAdapter;
	private LinearLayout mItems;
	private DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			fillItems();
		}

		@Override
		public void onInvalidated() {
			fillItems();
		}
	};

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mItems = new LinearLayout(context);
		addView(mItems);
	}

	public void setAdapter(ListAdapter adapter) {
		// Unregisters from the old adapter first, so its changes no longer rebuild this list; a
		// null adapter just clears the items.
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mObserver);
		}
		mAdapter = adapter;
		if (mAdapter != null) {
			mAdapter.registerDataSetObserver(mObserver);
		}
		fillItems();
	}

	private void fillItems() {
		mItems.removeAllViews();
		for (int i = 0; mAdapter != null && i < mAdapter.getCount(); i++) {
			// A fresh view is requested for every position with no reuse, so each change costs
			// work in proportion to the adapter's size.
			mItems.addView(mAdapter.getView(i, null, mItems));
		}
	}

	/**
	 * 平滑滚动到横向位置 x
	 */
	public void scrollTo(int x) {
		// Overloads the two-argument scrollTo; the vertical position is always 0.
		smoothScrollTo(x, 0);
	}
}
