/*
 * An ExpandableListView subclass that adds no behaviour of its own; it only declares two
 * single-method callback interfaces, one for a header refresh and one for a footer refresh.
 */
package com.welmerex.kcool.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ExpandableListView;

/**
 * 分组列表；刷新监听与 CTRefreshListView 的形式相同
 */
public class RefrshExpandableListView extends ExpandableListView {

	public RefrshExpandableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public interface OnHeaderRefreshListener {
		public void OnHeaderRefresh();
	}

	public interface OnFooterRefreshListener {
		public void OnFooterRefresh();
	}
}
