/*
 * A horizontal scroll row for the collaboration form table. When the hosting context is
 * CollaborationFormDetailActivity, any touch marks this row as that activity's mTouchView. Scroll
 * changes are forwarded to the activity only while this row holds that mark, so rows the activity
 * moves itself do not report back. In any other context it behaves as a plain
 * HorizontalScrollView.
 */
package com.welmerex.kcool.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

import com.welmerex.kcool.xiezuobiaodan.CollaborationFormDetailActivity;

/**
 * 表单表格的横向滚动条：手指所在的一条记为 mTouchView，它滚动时通知页面让其他各条同步
 */
public class CHTableScrollView extends HorizontalScrollView {

	public CHTableScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// The mark is set on every touch event, not only on touch down, and before the default
		// handling runs.
		if (getContext() instanceof CollaborationFormDetailActivity) {
			((CollaborationFormDetailActivity) getContext()).mTouchView = this;
		}
		return super.onTouchEvent(ev);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (getContext() instanceof CollaborationFormDetailActivity) {
			CollaborationFormDetailActivity activity = (CollaborationFormDetailActivity) getContext();
			// The mark is not cleared when the finger lifts, so scrolling that continues
			// afterwards is still forwarded until another row is touched.
			if (activity.mTouchView == this) {
				activity.onScrollChanged(l, t, oldl, oldt);
			}
		}
	}
}
