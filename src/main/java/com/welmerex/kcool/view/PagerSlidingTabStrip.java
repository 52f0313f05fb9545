/*
 * Horizontal tab strip bound to a ViewPager. setViewPager builds one equal-width tab per page,
 * either from the adapter as a CustomTabProvider or as a plain TextView. It wires tab clicks to
 * setCurrentItem and listens for page changes. select keeps the selected state, the provider
 * callbacks and mSelected in step. onDraw then paints a full-width underline and, below the
 * selected tab, an indicator bar.
 */
package com.welmerex.kcool.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welmerex.kcool.R;

/**
 * ViewPager 的标签条：每页一个标签（适配器实现 CustomTabProvider 时由它创建），
 * 点击标签翻到该页，当前页标签下画指示线，底部画一条分隔线
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

	private LinearLayout mTabsContainer;
	private ViewPager mPager;
	private Paint mPaint = new Paint();
	private int mIndicatorColor = Color.rgb(0xf9, 0x9d, 0x31);
	private int mIndicatorHeight = 4;
	private int mUnderlineColor = Color.LTGRAY;
	private int mUnderlineHeight = 2;
	private ColorStateList mTextColor;
	/**
	 * Index of the tab marked selected; -1 before the first select, which draws no indicator.
	 */
	private int mSelected = -1;

	public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Stretches the container to at least the viewport width, so weighted tabs fill the strip
		// when they fit.
		setFillViewport(true);
		// Makes sure onDraw runs for the underline and indicator.
		setWillNotDraw(false);
		mTabsContainer = new LinearLayout(context);
		addView(mTabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setViewPager(ViewPager pager) {
		mPager = pager;
		mTabsContainer.removeAllViews();
		// Reset, so select does not send tabUnselected to an index from the old adapter.
		mSelected = -1;
		// Expects the pager to have an adapter already.
		int count = pager.getAdapter().getCount();
		for (int i = 0; i < count; i++) {
			View tab;
			if (pager.getAdapter() instanceof CustomTabProvider) {
				tab = ((CustomTabProvider) pager.getAdapter()).getCustomTabView(mTabsContainer, i);
			} else {
				TextView text = new TextView(getContext());
				text.setText(pager.getAdapter().getPageTitle(i));
				text.setGravity(Gravity.CENTER);
				tab = text;
			}
			final int position = i;
			View.OnClickListener listener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mPager.setCurrentItem(position);
					select(position);
				}
			};
			// The listener goes on both the tab and its title, so a tap selects the page wherever
			// it lands in the tab.
			View title = getTitle(tab);
			tab.setOnClickListener(listener);
			title.setOnClickListener(listener);
			// Custom tabs also get the page title written into their title view.
			if (title instanceof TextView) {
				((TextView) title).setText(pager.getAdapter().getPageTitle(i));
				if (mTextColor != null) {
					((TextView) title).setTextColor(mTextColor);
				}
			}
			// Zero width with weight 1 gives every tab an equal share of the container.
			mTabsContainer.addView(tab, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
		}
		// Replaces any page-change listener set on the pager earlier through this method.
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				select(position);
			}
		});
		select(pager.getCurrentItem());
	}

	/**
	 * 标签里 id 为 psts_tab_title 的文字，没有时为标签本身
	 */
	private View getTitle(View tab) {
		View title = tab.findViewById(R.id.psts_tab_title);
		return title == null ? tab : title;
	}

	private void select(int position) {
		for (int i = 0; i < mTabsContainer.getChildCount(); i++) {
			View title = getTitle(mTabsContainer.getChildAt(i));
			title.setSelected(i == position);
			// Provider callbacks go only to the new and the previous selected tab. Moving from 0
			// to 2 calls tabSelected on 2 and tabUnselected on 0, and leaves tab 1 alone.
			if (mPager.getAdapter() instanceof CustomTabProvider && (i == position || i == mSelected)) {
				if (i == position) {
					((CustomTabProvider) mPager.getAdapter()).tabSelected(title);
				} else {
					((CustomTabProvider) mPager.getAdapter()).tabUnselected(title);
				}
			}
		}
		mSelected = position;
		// Redraws so the indicator moves under the new tab.
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int height = getHeight();
		mPaint.setColor(mUnderlineColor);
		canvas.drawRect(0, height - mUnderlineHeight, mTabsContainer.getWidth(), height, mPaint);
		// getChildAt returns null for -1 or an index out of range, so no indicator is drawn then.
		View tab = mTabsContainer.getChildAt(mSelected);
		if (tab != null) {
			mPaint.setColor(mIndicatorColor);
			canvas.drawRect(tab.getLeft(), height - mIndicatorHeight, tab.getRight(), height, mPaint);
		}
	}

	public void setIndicatorColor(int indicatorColor) {
		mIndicatorColor = indicatorColor;
		invalidate();
	}

	public void setIndicatorHeight(int indicatorHeight) {
		mIndicatorHeight = indicatorHeight;
		invalidate();
	}

	public void setUnderlineColor(int underlineColor) {
		mUnderlineColor = underlineColor;
		invalidate();
	}

	public void setUnderlineHeight(int underlineHeight) {
		mUnderlineHeight = underlineHeight;
		invalidate();
	}

	public void setTextColor(ColorStateList textColor) {
		// Applied only to tabs built by a later setViewPager call.
		mTextColor = textColor;
	}

	/**
	 * 由适配器创建标签，并在选中或取消选中时更新标签（传入的是标签里的 psts_tab_title）
	 */
	public interface CustomTabProvider {
		public View getCustomTabView(ViewGroup parent, int position);

		public void tabSelected(View tab);

		public void tabUnselected(View tab);
	}
}
