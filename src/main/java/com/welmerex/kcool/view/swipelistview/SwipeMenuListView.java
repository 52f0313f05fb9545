/*
 * Refresh list whose rows each carry a hidden menu that a horizontal swipe shows or hides.
 * setAdapter wraps the caller's adapter in MenuAdapter, which puts every content view beside a
 * menu layout built from a SwipeMenu that the creator fills. dispatchTouchEvent records the row
 * under the finger on down and, on a long enough horizontal release, toggles that row's menu and
 * turns the release into a cancel. Menu clicks report the adapter position, the row's menu and the
 * item index.
 */
package com.welmerex.kcool.view.swipelistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

import com.welmerex.kcool.view.CTRefreshListView;

/**
 * 可侧滑菜单的刷新列表：一行向左滑出该行的菜单，向右滑收起；点击菜单项回调 onMenuItemClick
 */
public class SwipeMenuListView extends CTRefreshListView {

	private SwipeMenuCreator mMenuCreator;
	private OnMenuItemClickListener mOnMenuItemClickListener;
	private float mDownX;
	private float mDownY;
	private int mTouchPosition;

	public SwipeMenuListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setMenuCreator(SwipeMenuCreator menuCreator) {
		mMenuCreator = menuCreator;
	}

	public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
		mOnMenuItemClickListener = listener;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// A null adapter is passed through without wrapping.
		super.setAdapter(adapter == null ? null : new MenuAdapter(adapter));
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			mDownX = ev.getX();
			mDownY = ev.getY();
			// This is INVALID_POSITION when the down lands outside any row; getChildAt below then
			// returns null and nothing is toggled.
			mTouchPosition = pointToPosition((int) ev.getX(), (int) ev.getY());
		} else if (ev.getAction() == MotionEvent.ACTION_UP) {
			float dx = ev.getX() - mDownX;
			// The swipe needs more than 30 dp of horizontal travel, more than its vertical travel;
			// on a density 2.0 screen that is 60 px.
			if (Math.abs(dx) > 30 * getResources().getDisplayMetrics().density
					&& Math.abs(dx) > Math.abs(ev.getY() - mDownY)) {
				// The adapter position minus the first visible position gives the child index
				// among the rows on screen.
				View row = getChildAt(mTouchPosition - getFirstVisiblePosition());
				// Child 1 is the menu layout added by MenuAdapter; a leftward swipe shows it and a
				// rightward swipe hides it.
				if (row != null && row.getTag() instanceof SwipeMenu) {
					((ViewGroup) row).getChildAt(1).setVisibility(dx < 0 ? View.VISIBLE : View.GONE);
				}
				// 侧滑不算点击
				ev.setAction(MotionEvent.ACTION_CANCEL);
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * 每行包成：内容 + 菜单（平时隐藏）
	 */
	private class MenuAdapter implements ListAdapter {

		private ListAdapter mAdapter;

		MenuAdapter(ListAdapter adapter) {
			mAdapter = adapter;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// A recycled row is always a wrapper built below, because the list only receives views
			// from this adapter.
			LinearLayout row = (LinearLayout) convertView;
			if (row == null) {
				row = new LinearLayout(getContext());
				// The menu is made once per new row from that row's view type; a recycled row
				// keeps its menu, which still fits because the list only reuses rows of the same
				// type.
				SwipeMenu menu = new SwipeMenu(mAdapter.getItemViewType(position));
				if (mMenuCreator != null) {
					mMenuCreator.create(menu);
				}
				row.setTag(menu);
				// With weight 1 the content takes the remaining width, so the menu fits beside it
				// when shown.
				row.addView(mAdapter.getView(position, null, row), new LinearLayout.LayoutParams(0,
						LinearLayout.LayoutParams.WRAP_CONTENT, 1));
				LinearLayout menuLayout = new LinearLayout(getContext());
				for (SwipeMenuItem item : menu.getMenuItems()) {
					menuLayout.addView(item.createView(), new LinearLayout.LayoutParams(item.getWidth(),
							LinearLayout.LayoutParams.MATCH_PARENT));
				}
				row.addView(menuLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.MATCH_PARENT));
			} else {
				// The old content view is offered to the inner adapter for reuse; if it returns a
				// different view, the content is swapped.
				View content = mAdapter.getView(position, row.getChildAt(0), row);
				if (content != row.getChildAt(0)) {
					row.removeViewAt(0);
					row.addView(content, 0, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
				}
			}
			final SwipeMenu menu = (SwipeMenu) row.getTag();
			final ViewGroup menuLayout = (ViewGroup) row.getChildAt(1);
			// Every bind hides the menu, so a recycled row does not show a menu that was opened on
			// another item.
			menuLayout.setVisibility(View.GONE);
			for (int i = 0; i < menuLayout.getChildCount(); i++) {
				final int index = i;
				// Listeners are set again on each bind, so each click reports the row's current
				// position.
				menuLayout.getChildAt(i).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The menu closes before the callback runs.
						menuLayout.setVisibility(View.GONE);
						if (mOnMenuItemClickListener != null) {
							mOnMenuItemClickListener.onMenuItemClick(position, menu, index);
						}
					}
				});
			}
			return row;
		}

		/**
		 * This and the remaining methods pass straight to the wrapped adapter, so counts, ids,
		 * types and data observers stay the caller's.
		 */
		@Override
		public int getCount() {
			return mAdapter.getCount();
		}

		@Override
		public Object getItem(int position) {
			return mAdapter.getItem(position);
		}

		@Override
		public long getItemId(int position) {
			return mAdapter.getItemId(position);
		}

		@Override
		public int getItemViewType(int position) {
			return mAdapter.getItemViewType(position);
		}

		@Override
		public int getViewTypeCount() {
			return mAdapter.getViewTypeCount();
		}

		@Override
		public boolean hasStableIds() {
			return mAdapter.hasStableIds();
		}

		@Override
		public boolean isEmpty() {
			return mAdapter.isEmpty();
		}

		@Override
		public boolean areAllItemsEnabled() {
			return mAdapter.areAllItemsEnabled();
		}

		@Override
		public boolean isEnabled(int position) {
			return mAdapter.isEnabled(position);
		}

		@Override
		public void registerDataSetObserver(DataSetObserver observer) {
			mAdapter.registerDataSetObserver(observer);
		}

		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {
			mAdapter.unregisterDataSetObserver(observer);
		}
	}

	public interface OnMenuItemClickListener {
		/**
		 * @param position 该行在适配器中的位置
		 * @param index 菜单项序号
		 */
		public void onMenuItemClick(int position, SwipeMenu menu, int index);
	}
}
