/*
 * ExpandableListView with pull-to-refresh at the top and pull-to-load-more at the bottom, driven
 * from dispatchTouchEvent before the list's own handling. A text header added in the constructor
 * shows the pull state and an optional refresh time. mRefreshing and mLoading block repeat
 * callbacks until the caller ends them with stopRefresh or stopLoadMore, and load-more fires only
 * after setPullLoadEnable(true).
 */
package com.welmerex.kcool.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 可下拉刷新、上拉加载更多的分组列表：顶部下拉松开调用 onRefresh，底部上拉松开调用 onLoadMore
 */
public class XExpandableListView extends ExpandableListView {

	private IXListViewListener mListener;
	private TextView mHeaderText;
	private boolean mPullLoadEnable = false;
	private boolean mRefreshing = false;
	private boolean mLoading = false;
	private String mRefreshTime;
	private float mDownY;

	public XExpandableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mHeaderText = new TextView(context);
		int padding = (int) (10 * getResources().getDisplayMetrics().density);
		mHeaderText.setGravity(Gravity.CENTER);
		mHeaderText.setPadding(0, padding, 0, padding);
		mHeaderText.setVisibility(View.GONE);
		LinearLayout header = new LinearLayout(context);
		header.addView(mHeaderText, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		// The header is added as non-selectable with its label hidden, so it takes no space until
		// a pull starts.
		addHeaderView(header, null, false);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// dy only means something for events after ACTION_DOWN, which resets mDownY.
		float dy = ev.getY() - mDownY;
		// The pull threshold is 60 dp, so on a density 3.0 screen it is 180 px.
		float pull = 60 * getResources().getDisplayMetrics().density;
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			// canScrollVertically(-1) being false means the list is already at its top.
			if (!mRefreshing && dy > 0 && !canScrollVertically(-1)) {
				showHeader(dy > pull ? "松开刷新" : "下拉刷新");
			}
			break;
		case MotionEvent.ACTION_UP:
			// Refresh is checked first; a dy above the threshold cannot also be below minus the
			// threshold, so at most one callback fires per release.
			if (mListener != null && !mRefreshing && dy > pull && !canScrollVertically(-1)) {
				mRefreshing = true;
				showHeader("正在刷新...");
				mListener.onRefresh();
			} else if (mListener != null && mPullLoadEnable && !mLoading && dy < -pull && !canScrollVertically(1)) {
				mLoading = true;
				mListener.onLoadMore();
			}
			// fall through
		case MotionEvent.ACTION_CANCEL:
			// Both release and cancel hide the label unless a refresh is running; in that case it
			// stays until stopRefresh.
			if (!mRefreshing) {
				mHeaderText.setVisibility(View.GONE);
			}
			break;
		}
		// Every event still reaches the normal list handling, so pulling does not stop scrolling
		// or clicks.
		return super.dispatchTouchEvent(ev);
	}

	private void showHeader(String text) {
		// When a refresh time is set, it goes on a second line under the state text.
		mHeaderText.setText(mRefreshTime == null ? text : text + "\n" + mRefreshTime);
		mHeaderText.setVisibility(View.VISIBLE);
	}

	public void setPullLoadEnable(boolean enable) {
		mPullLoadEnable = enable;
	}

	public void setRefreshTime(String time) {
		mRefreshTime = time;
	}

	public void stopRefresh() {
		mRefreshing = false;
		mHeaderText.setVisibility(View.GONE);
	}

	public void stopLoadMore() {
		mLoading = false;
	}

	public void setXListViewListener(IXListViewListener listener) {
		mListener = listener;
	}

	public interface IXListViewListener {
		public void onRefresh();

		public void onLoadMore();
	}
}
