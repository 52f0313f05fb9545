/*
 * Turns a ListView into a pull-to-refresh list with a load-more footer. dispatchTouchEvent watches
 * each gesture before the list handles it. It updates the header text while the finger pulls down
 * at the top, and on release calls headerRefresh or footerRefresh. The list also registers itself
 * as its own scroll listener, so a scroll that stops with the footer on screen can start a load.
 * The two refreshing flags block repeat loads until the page calls the matching complete method.
 */
package com.welmerex.kcool.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * 下拉刷新、上拉加载更多的列表。位置 0 是刷新头（不可点击），最后一项是加载尾。
 * 在顶部下拉松开调用头部监听；在底部上拉松开、或滚动停在底部时调用尾部监听。
 */
public class CTRefreshListView extends ListView implements AbsListView.OnScrollListener {

	private OnHeaderRefreshListener mOnHeaderRefreshListener;
	private OnFooterRefreshListener mOnFooterRefreshListener;
	/**
	 * Client's scroll listener. The list itself stays the registered listener (see init) and
	 * forwards both callbacks here.
	 */
	private OnScrollListener mOnScrollListener;
	private TextView mHeaderText;
	private TextView mFooterText;
	private boolean mHeaderRefreshEnable = true;
	private boolean mFooterRefreshEnable = true;
	private boolean mShowFooterView = true;
	/**
	 * When true, the loading text stays hidden even if mShowFooterView is true. The load itself
	 * still runs.
	 */
	private boolean mIgnoreShowFooterView = false;
	/**
	 * Set when a refresh starts and cleared only by the matching complete method, so repeated
	 * gestures cannot start a second load in the meantime.
	 */
	private boolean mHeaderRefreshing = false;
	private boolean mFooterRefreshing = false;
	private String mLastUpdated;
	/**
	 * Y of the last ACTION_DOWN, used as the base for the pull distance.
	 */
	private float mDownY;

	public CTRefreshListView(Context context) {
		super(context);
		init(context);
	}

	public CTRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		mHeaderText = new TextView(context);
		mFooterText = new TextView(context);
		// Header and footer are added as non-selectable rows, so adapter data starts at list
		// position 1 and getCount() counts both of them.
		addHeaderView(wrap(mHeaderText), null, false);
		addFooterView(wrap(mFooterText), null, false);
		// Goes to super because the overridden setOnScrollListener only stores the client's
		// listener. The list must keep receiving scroll callbacks for the idle-at-bottom load.
		super.setOnScrollListener(this);
	}

	/**
	 * 提示文字放在容器里，文字隐藏时头、尾高度为 0
	 */
	private View wrap(TextView text) {
		int padding = (int) (10 * getResources().getDisplayMetrics().density);
		text.setGravity(Gravity.CENTER);
		text.setPadding(0, padding, 0, padding);
		text.setVisibility(View.GONE);
		LinearLayout layout = new LinearLayout(getContext());
		layout.addView(text, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		return layout;
	}

	/**
	 * 60 dp in pixels, e.g. 180 px at density 3. Used both as the release threshold and as the
	 * point where the label changes.
	 */
	private float pullDistance() {
		return 60 * getResources().getDisplayMetrics().density;
	}

	/**
	 * Sees every touch before the list does and always passes it on, so normal scrolling still
	 * works during a pull.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Computed before the switch, so on ACTION_DOWN it is stale and unused.
		float dy = ev.getY() - mDownY;
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			// Only while the list sits at its top and no header refresh runs. The label switches
			// once the finger passes pullDistance.
			if (mHeaderRefreshEnable && !mHeaderRefreshing && dy > 0 && !canScrollVertically(-1)) {
				showHeader(dy > pullDistance() ? "松开刷新" : "下拉刷新");
			}
			break;
		case MotionEvent.ACTION_UP:
			// The header case wins. Otherwise an upward pull longer than the threshold with the
			// list at its bottom asks for more, and footerRefresh applies its own enable, busy and
			// listener checks.
			if (mHeaderRefreshEnable && !mHeaderRefreshing && dy > pullDistance() && !canScrollVertically(-1)) {
				headerRefresh();
			} else if (dy < -pullDistance() && !canScrollVertically(1)) {
				footerRefresh();
			}
			// fall through
		case MotionEvent.ACTION_CANCEL:
			// The header stays visible only if headerRefresh actually started. Without a header
			// listener it is hidden here on release.
			if (!mHeaderRefreshing) {
				mHeaderText.setVisibility(View.GONE);
			}
			break;
		}
		return super.dispatchTouchEvent(ev);
	}

	private void showHeader(String text) {
		// Adds the last-updated text as a second line only when it is non-empty.
		mHeaderText.setText(mLastUpdated == null || mLastUpdated.length() == 0 ? text : text + "\n" + mLastUpdated);
		mHeaderText.setVisibility(View.VISIBLE);
	}

	private void headerRefresh() {
		// With no listener the flag stays false, so the release branch hides the header again.
		if (mOnHeaderRefreshListener == null) {
			return;
		}
		mHeaderRefreshing = true;
		showHeader("正在刷新...");
		mOnHeaderRefreshListener.OnHeaderRefresh();
	}

	private void footerRefresh() {
		// Stops a second load when the pull-up path and the idle-at-bottom path both fire.
		if (!mFooterRefreshEnable || mFooterRefreshing || mOnFooterRefreshListener == null) {
			return;
		}
		mFooterRefreshing = true;
		// Only the text is optional. The listener is called either way.
		if (mShowFooterView && !mIgnoreShowFooterView) {
			mFooterText.setText("正在加载...");
			mFooterText.setVisibility(View.VISIBLE);
		}
		mOnFooterRefreshListener.OnFooterRefresh();
	}

	/**
	 * 头部刷新完成，收起刷新头
	 */
	public void onHeaderRefreshComplete() {
		mHeaderRefreshing = false;
		mHeaderText.setVisibility(View.GONE);
	}

	/**
	 * 加载更多完成，收起加载尾
	 */
	public void onFooterRefreshComplete() {
		mFooterRefreshing = false;
		mFooterText.setVisibility(View.GONE);
	}

	/**
	 * Ends both refreshes at once; either flag may already be false.
	 */
	public void onRefreshComplete() {
		onHeaderRefreshComplete();
		onFooterRefreshComplete();
	}

	/**
	 * 刷新头上显示的最近更新时间
	 */
	protected void setLastUpdated(String lastUpdated) {
		mLastUpdated = lastUpdated;
	}

	public void setOnHeaderRefreshListener(OnHeaderRefreshListener listener) {
		mOnHeaderRefreshListener = listener;
	}

	public void setOnFooterRefreshListener(OnFooterRefreshListener listener) {
		mOnFooterRefreshListener = listener;
	}

	public void setHeaderRefreshEnable(boolean enable) {
		mHeaderRefreshEnable = enable;
	}

	public void setFooterRefreshEnable(boolean enable) {
		mFooterRefreshEnable = enable;
	}

	public void setShowFooterView(boolean show) {
		mShowFooterView = show;
	}

	public void setIgnoreShowFooterView(boolean ignore) {
		mIgnoreShowFooterView = ignore;
	}

	@Override
	public void setOnScrollListener(OnScrollListener l) {
		mOnScrollListener = l;
	}

	/**
	 * The last visible position equals getCount()-1 only when the footer row is on screen, e.g. 20
	 * items give a count of 22 with the footer at 21. canScrollVertically(-1) rules out lists too
	 * short to scroll, so they never load on their own.
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// 滚动停在底部时加载更多
		if (scrollState == SCROLL_STATE_IDLE && getLastVisiblePosition() == getCount() - 1
				&& canScrollVertically(-1)) {
			footerRefresh();
		}
		// Forwards after its own check, so the client sees every state change.
		if (mOnScrollListener != null) {
			mOnScrollListener.onScrollStateChanged(view, scrollState);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (mOnScrollListener != null) {
			mOnScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
	}

	public interface OnHeaderRefreshListener {
		public void OnHeaderRefresh();
	}

	public interface OnFooterRefreshListener {
		public void OnFooterRefresh();
	}
}
