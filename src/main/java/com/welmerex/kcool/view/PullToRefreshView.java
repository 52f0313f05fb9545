/*
 * Vertical layout that wraps one scrolling child between a header and a footer label.
 * onInterceptTouchEvent takes over a drag once the child cannot scroll further that way.
 * onTouchEvent then updates the labels and starts a header or footer load on release. A single
 * mRefreshing flag blocks new loads until the page calls a complete method.
 */
package com.welmerex.kcool.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 竖直布局，包住一个可滚动的子 View（列表或 ScrollView），前面加刷新头，后面加加载尾。
 * 子 View 在顶部时下拉松开调用头部监听，在底部时上拉松开调用尾部监听。
 */
public class PullToRefreshView extends LinearLayout {

	private OnHeaderRefreshListener mOnHeaderRefreshListener;
	private OnFooterRefreshListener mOnFooterRefreshListener;
	private TextView mHeaderView;
	private TextView mFooterView;
	private String mLastUpdated;
	/**
	 * One flag for both ends. While either load runs, both pull gestures are ignored, and either
	 * complete method clears it.
	 */
	private boolean mRefreshing = false;
	private float mDownY;

	public PullToRefreshView(Context context) {
		super(context);
		init();
	}

	public PullToRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		setOrientation(VERTICAL);
		mHeaderView = newTipView();
		mFooterView = newTipView();
		// Placed at index 0 in the constructor, before inflated children are added, so it stays on
		// top.
		addView(mHeaderView, 0);
	}

	private TextView newTipView() {
		TextView tip = new TextView(getContext());
		int padding = (int) (10 * getResources().getDisplayMetrics().density);
		tip.setGravity(Gravity.CENTER);
		tip.setPadding(0, padding, 0, padding);
		tip.setVisibility(View.GONE);
		tip.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		return tip;
	}

	/**
	 * 加载尾放在 XML 里的子 View 之后
	 */
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Called only after XML inflation, so this is the only place the footer is attached.
		addView(mFooterView);
	}

	/**
	 * @param direction -1 内容能否向上滚，1 能否向下滚
	 */
	private boolean contentCanScroll(int direction) {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// The header and footer labels are checked too, but they cannot scroll, so only the
			// content decides.
			if (child.getVisibility() == View.VISIBLE && child.canScrollVertically(direction)) {
				return true;
			}
		}
		return false;
	}

	private float pullDistance() {
		return 60 * getResources().getDisplayMetrics().density;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent e) {
		switch (e.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Raw screen Y, so the start point stays valid for onTouchEvent after the gesture is
			// taken from the child.
			mDownY = e.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			float dy = e.getRawY() - mDownY;
			int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
			// Takes the gesture once it passes touch slop in a direction the content can no longer
			// scroll, e.g. downward while a list is at its top.
			return (dy > slop && !contentCanScroll(-1)) || (dy < -slop && !contentCanScroll(1));
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Raw Y, matching the start point taken in onInterceptTouchEvent.
		float dy = event.getRawY() - mDownY;
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = event.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			if (mRefreshing) {
				break;
			}
			if (dy > 0 && !contentCanScroll(-1)) {
				showTip(mHeaderView, dy > pullDistance() ? "松开刷新" : "下拉刷新");
			} else if (dy < 0 && !contentCanScroll(1)) {
				showTip(mFooterView, "上拉加载更多");
			}
			break;
		case MotionEvent.ACTION_UP:
			if (mRefreshing) {
				break;
			}
			// The header case comes first. At density 2 the finger must travel more than 120 px.
			if (dy > pullDistance() && !contentCanScroll(-1) && mOnHeaderRefreshListener != null) {
				mRefreshing = true;
				showTip(mHeaderView, "正在刷新...");
				mOnHeaderRefreshListener.onHeaderRefresh(this);
				break;
			}
			// Requires the footer to be visible, which the MOVE branch ensures when pulling up at
			// the bottom.
			if (dy < -pullDistance() && mFooterView.getVisibility() == View.VISIBLE && mOnFooterRefreshListener != null) {
				mRefreshing = true;
				showTip(mFooterView, "正在加载...");
				mOnFooterRefreshListener.onFooterRefresh(this);
				break;
			}
			// fall through
		case MotionEvent.ACTION_CANCEL:
			// Hides both labels on a release that started nothing, or on cancel.
			if (!mRefreshing) {
				mHeaderView.setVisibility(View.GONE);
				mFooterView.setVisibility(View.GONE);
			}
			break;
		}
		// Consumes every event, so MOVE and UP keep arriving here.
		return true;
	}

	private void showTip(TextView tip, String text) {
		// Only the header gets the last-updated line, and only when it is set.
		if (tip == mHeaderView && mLastUpdated != null) {
			text = text + "\n" + mLastUpdated;
		}
		tip.setText(text);
		tip.setVisibility(View.VISIBLE);
	}

	public void onHeaderRefreshComplete() {
		mRefreshing = false;
		mHeaderView.setVisibility(View.GONE);
	}

	/**
	 * @param lastUpdated 下次下拉时显示在刷新头上
	 */
	public void onHeaderRefreshComplete(String lastUpdated) {
		mLastUpdated = lastUpdated;
		onHeaderRefreshComplete();
	}

	public void onFooterRefreshComplete() {
		mRefreshing = false;
		mFooterView.setVisibility(View.GONE);
	}

	/**
	 * 收起加载尾；再次上拉时仍会显示并加载
	 */
	public void hideFooterView() {
		// The refreshing flag is left unchanged.
		mFooterView.setVisibility(View.GONE);
	}

	public void setOnHeaderRefreshListener(OnHeaderRefreshListener headerRefreshListener) {
		mOnHeaderRefreshListener = headerRefreshListener;
	}

	public void setOnFooterRefreshListener(OnFooterRefreshListener footerRefreshListener) {
		mOnFooterRefreshListener = footerRefreshListener;
	}

	public interface OnHeaderRefreshListener {
		public void onHeaderRefresh(PullToRefreshView view);
	}

	public interface OnFooterRefreshListener {
		public void onFooterRefresh(PullToRefreshView view);
	}
}
