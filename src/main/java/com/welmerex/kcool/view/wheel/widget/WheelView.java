/*
 * A vertical picker that draws adapter strings in fixed-height rows around a centre band and
 * changes the selection as the user drags. Touch moves add up in a pixel offset. scrollBy turns
 * each half row of offset into one step through setCurrentItem, which clamps or wraps the index
 * and notifies listeners. On release, an animator eases the leftover offset back to zero. onDraw
 * paints from mCurrentItem and mOffset together, so the two must change in step.
 */
package com.welmerex.kcool.view.wheel.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Interpolator;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮选择器：上下拖动切换选中项，选中项显示在中间两条线之间
 */
public class WheelView extends View {

	private WheelAdapter mAdapter;
	private int mCurrentItem = 0;
	private int mVisibleItems = 5;
	private boolean mCyclic = false;
	private Interpolator mInterpolator;
	private List<OnWheelChangedListener> mChangingListeners = new ArrayList<OnWheelChangedListener>();
	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * Drag displacement in pixels from the selected row's centre. While more items exist in the
	 * drag direction, scrollBy keeps it within half a row.
	 */
	private float mOffset = 0;
	private float mLastY;
	/**
	 * Kept so a new touch-down can cancel a settle that is still running, which would otherwise
	 * keep overwriting mOffset during the new drag.
	 */
	private ValueAnimator mSettleAnimator;

	public WheelView(Context context) {
		super(context);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	private int getItemHeight() {
		return (int) (40 * getResources().getDisplayMetrics().density);
	}

	private int getItemsCount() {
		return mAdapter == null ? 0 : mAdapter.getItemsCount();
	}

	public void setAdapter(WheelAdapter adapter) {
		mAdapter = adapter;
		requestLayout();
		invalidate();
	}

	public void setVisibleItems(int count) {
		mVisibleItems = count;
		requestLayout();
	}

	public void setCyclic(boolean isCyclic) {
		mCyclic = isCyclic;
		invalidate();
	}

	/**
	 * 松手后回到选中项时使用的动画插值器
	 */
	public void setInterpolator(Interpolator interpolator) {
		mInterpolator = interpolator;
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		mChangingListeners.add(listener);
	}

	public int getCurrentItem() {
		return mCurrentItem;
	}

	public void setCurrentItem(int index) {
		int count = getItemsCount();
		if (count == 0) {
			return;
		}
		// Cyclic mode wraps with a double modulo so negative indexes land in range. With 5 items,
		// -1 becomes (-1 % 5 + 5) % 5 = 4. Otherwise the index is clamped to 0..count-1.
		index = mCyclic ? (index % count + count) % count : Math.max(0, Math.min(count - 1, index));
		if (index != mCurrentItem) {
			int old = mCurrentItem;
			mCurrentItem = index;
			for (OnWheelChangedListener listener : mChangingListeners) {
				listener.onChanged(this, old, index);
			}
		}
		invalidate();
	}

	public String getCurrentItemValue() {
		return getItemsCount() == 0 ? null : mAdapter.getItem(mCurrentItem);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float density = getResources().getDisplayMetrics().density;
		mPaint.setTextSize(18 * density);
		int maxLength = mAdapter == null ? 0 : mAdapter.getMaximumLength();
		// Width allows one "0" glyph per character of the longest item, with at least 4
		// characters, plus 40dp. The text size is set first so that measurement uses the drawing
		// size.
		int width = (int) (mPaint.measureText("0") * Math.max(maxLength, 4) + 40 * density);
		setMeasuredDimension(resolveSize(width, widthMeasureSpec),
				resolveSize(getItemHeight() * mVisibleItems, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int count = getItemsCount();
		int itemHeight = getItemHeight();
		float center = getHeight() / 2f;
		mPaint.setColor(Color.GRAY);
		canvas.drawLine(0, center - itemHeight / 2f, getWidth(), center - itemHeight / 2f, mPaint);
		canvas.drawLine(0, center + itemHeight / 2f, getWidth(), center + itemHeight / 2f, mPaint);
		mPaint.setTextAlign(Paint.Align.CENTER);
		// One extra row is drawn past each half of the visible count so rows sliding in during a
		// drag are already painted. With 5 visible, i runs from -3 to 3.
		for (int i = -mVisibleItems / 2 - 1; i <= mVisibleItems / 2 + 1 && count > 0; i++) {
			int index = mCurrentItem + i;
			if (mCyclic) {
				index = (index % count + count) % count;
			} else if (index < 0 || index >= count) {
				continue;
			}
			String text = mAdapter.getItem(index);
			mPaint.setColor(i == 0 ? Color.BLACK : Color.GRAY);
			// Subtracting half of descent plus ascent centres the glyphs on the row's centre line.
			float y = center + i * itemHeight + mOffset - (mPaint.descent() + mPaint.ascent()) / 2;
			canvas.drawText(text == null ? "" : text, getWidth() / 2f, y, mPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (mSettleAnimator != null) {
				mSettleAnimator.cancel();
			}
			mLastY = event.getY();
			getParent().requestDisallowInterceptTouchEvent(true);
			break;
		case MotionEvent.ACTION_MOVE:
			scrollBy(event.getY() - mLastY);
			mLastY = event.getY();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Eases the remaining offset to 0 over 300 ms, bringing the selected row back between
			// the two lines.
			ValueAnimator animator = ValueAnimator.ofFloat(mOffset, 0);
			if (mInterpolator != null) {
				animator.setInterpolator(mInterpolator);
			}
			animator.setDuration(300);
			animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				@Override
				public void onAnimationUpdate(ValueAnimator animation) {
					mOffset = (Float) animation.getAnimatedValue();
					invalidate();
				}
			});
			mSettleAnimator = animator;
			animator.start();
			break;
		}
		return true;
	}

	/**
	 * 拖动 dy 像素，每超过半项换一次选中项
	 */
	private void scrollBy(float dy) {
		int itemHeight = getItemHeight();
		int count = getItemsCount();
		mOffset += dy;
		// Dragging down past half a row selects the previous item and shifts the offset back one
		// row, so the text stays under the finger. With 80 px rows, an offset of 50 becomes -30
		// and the item goes back one. At the ends of a non-cyclic wheel the loop stops and the
		// offset is left as is until release.
		while (mOffset > itemHeight / 2f && (mCyclic || mCurrentItem > 0) && count > 0) {
			mOffset -= itemHeight;
			setCurrentItem(mCurrentItem - 1);
		}
		// Mirrors the loop above for upward drags, stepping forward until the offset is within
		// half a row or the last item is reached.
		while (mOffset < -itemHeight / 2f && (mCyclic || mCurrentItem < count - 1) && count > 0) {
			mOffset += itemHeight;
			setCurrentItem(mCurrentItem + 1);
		}
		invalidate();
	}
}
