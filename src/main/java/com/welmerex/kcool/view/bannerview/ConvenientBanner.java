/*
 * Banner that holds a ViewPager filling the layout and a row of indicator dots at the bottom
 * centre. setPages installs an adapter that asks the holder creator for a new holder per page and
 * rebuilds the dots, which are repainted on each page change. startTurning posts a Runnable that
 * moves one page per interval and reposts itself while turning is on, wrapping to the first page
 * only when looping is allowed; stopTurning clears the flag and removes the pending post.
 */
package com.welmerex.kcool.view.bannerview;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.util.List;

/**
 * 轮播图：ViewPager 显示各页，底部是翻页指示点，startTurning 后按间隔自动翻页
 */
public class ConvenientBanner<T> extends RelativeLayout {

	private ViewPager mViewPager;
	private LinearLayout mIndicator;
	private List<T> mDatas;
	private int[] mPageIndicator;
	private boolean mCanLoop = true;
	private boolean mTurning = false;
	private long mTurningTime;

	private Runnable mTurningTask = new Runnable() {
		@Override
		public void run() {
			// A cleared flag or fewer than two pages ends the chain, because nothing is reposted.
			if (!mTurning || mDatas == null || mDatas.size() < 2) {
				return;
			}
			int next = mViewPager.getCurrentItem() + 1;
			// With 3 pages, after page 2 next is 3: with looping it becomes 0, and without it
			// turning stops until startTurning is called again.
			if (next >= mDatas.size()) {
				if (!mCanLoop) {
					return;
				}
				next = 0;
			}
			mViewPager.setCurrentItem(next);
			postDelayed(this, mTurningTime);
		}
	};

	public ConvenientBanner(Context context, AttributeSet attrs) {
		super(context, attrs);
		mViewPager = new ViewPager(context);
		addView(mViewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		mIndicator = new LinearLayout(context);
		LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.addRule(ALIGN_PARENT_BOTTOM);
		params.addRule(CENTER_HORIZONTAL);
		params.bottomMargin = (int) (8 * getResources().getDisplayMetrics().density);
		addView(mIndicator, params);
		// The dots are repainted whenever the visible page changes, whether by swipe or by auto
		// turning.
		mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				updateIndicator();
			}
		});
	}

	public void setPages(final CBViewHolderCreator<?> holderCreator, final List<T> datas) {
		mDatas = datas;
		mViewPager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return datas == null ? 0 : datas.size();
			}

			@SuppressWarnings("unchecked")
			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				// Each page gets a new holder, so holders never share a view between pages.
				CBViewHolderCreator.Holder<T> holder = (CBViewHolderCreator.Holder<T>) holderCreator.createHolder();
				View view = holder.createView(getContext());
				holder.UpdateUI(getContext(), position, datas.get(position));
				container.addView(view);
				// The page view itself is the key object, which isViewFromObject compares by
				// identity.
				return view;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}
		});
		// The dots are rebuilt for the new page count with the images set earlier.
		setPageIndicator(mPageIndicator);
	}

	/**
	 * @param pageIndicator 未选中、选中两张指示点图片；为 null 时不显示指示点
	 */
	public void setPageIndicator(int[] pageIndicator) {
		mPageIndicator = pageIndicator;
		mIndicator.removeAllViews();
		// No dots are created when there is no data or no indicator images.
		int count = mDatas == null || pageIndicator == null ? 0 : mDatas.size();
		for (int i = 0; i < count; i++) {
			ImageView dot = new ImageView(getContext());
			dot.setPadding(5, 0, 5, 0);
			mIndicator.addView(dot);
		}
		updateIndicator();
	}

	private void updateIndicator() {
		// Entry 1 of the image pair is used for the current page and entry 0 for all others.
		for (int i = 0; i < mIndicator.getChildCount(); i++) {
			((ImageView) mIndicator.getChildAt(i)).setImageResource(
					mPageIndicator[i == mViewPager.getCurrentItem() ? 1 : 0]);
		}
	}

	/**
	 * 最后一页之后是否回到第一页
	 */
	public void setCanLoop(boolean canLoop) {
		mCanLoop = canLoop;
	}

	public List<T> getDatas() {
		return mDatas;
	}

	/**
	 * @param autoTurningTime 自动翻页间隔（毫秒）
	 */
	public void startTurning(long autoTurningTime) {
		// Removing any pending task first keeps a restart from running two chains at once.
		stopTurning();
		mTurning = true;
		mTurningTime = autoTurningTime;
		// The first page change happens one interval after the call, not at once.
		postDelayed(mTurningTask, autoTurningTime);
	}

	public void stopTurning() {
		mTurning = false;
		removeCallbacks(mTurningTask);
	}
}
