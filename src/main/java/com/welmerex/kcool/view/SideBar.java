/*
 * Vertical index bar that splits its height evenly among a fixed list of entries, highlights the
 * touched one, reports each newly touched entry to a listener and shows it in an optional
 * TextView. onTouchEvent maps the touch Y to an index kept in mChoose and requests a redraw;
 * onDraw colours the entry at that index. Lifting or cancelling the touch clears the choice and
 * hides the TextView.
 */
package com.welmerex.kcool.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * 右侧字母快速定位条：按住或滑过字母时回调该字母，并在提示框中显示
 */
public class SideBar extends View {

	private static final String[] LETTERS = { "\u2606", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
			"N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#" };

	private OnTouchingLetterChangedListener mListener;
	private TextView mTextView;
	/**
	 * A value of -1 means nothing is chosen; it matches no index, so nothing is highlighted.
	 */
	private int mChoose = -1;
	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public SideBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float itemHeight = getHeight() / (float) LETTERS.length;
		// The text size is 80% of one row's height, capped at 12 sp, so it shrinks on short bars.
		mPaint.setTextSize(Math.min(itemHeight * 0.8f, 12 * getResources().getDisplayMetrics().scaledDensity));
		mPaint.setTextAlign(Paint.Align.CENTER);
		for (int i = 0; i < LETTERS.length; i++) {
			mPaint.setColor(i == mChoose ? Color.rgb(0xf9, 0x9d, 0x31) : Color.GRAY);
			// The baseline is the bottom of row i raised by half the spare space: with rows of 20
			// px and 12 px text, row 0's baseline is at 20 - 4 = 16.
			canvas.drawText(LETTERS[i], getWidth() / 2f, itemHeight * (i + 1) - (itemHeight - mPaint.getTextSize()) / 2,
					mPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The index is proportional to the position: on a 560 px bar with 28 entries, y = 100
		// gives 100 / 560 * 28 = 5, the entry E.
		int index = (int) (event.getY() / getHeight() * LETTERS.length);
		switch (event.getAction()) {
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mChoose = -1;
			setTvVisibility(View.INVISIBLE);
			break;
		default:
			// Only a change of entry fires the listener, so sliding within one row reports it
			// once; out-of-range indexes from touches beyond the bar are skipped.
			if (index != mChoose && index >= 0 && index < LETTERS.length) {
				mChoose = index;
				if (mListener != null) {
					mListener.onTouchingLetterChanged(LETTERS[index]);
				}
				if (mTextView != null) {
					mTextView.setText(LETTERS[index]);
				}
				setTvVisibility(View.VISIBLE);
			}
			break;
		}
		invalidate();
		// Returning true keeps this view receiving the rest of the gesture.
		return true;
	}

	/**
	 * 显示当前字母的提示框
	 */
	public void setTextView(TextView textView) {
		mTextView = textView;
	}

	public void setTvVisibility(int visibility) {
		if (mTextView != null) {
			mTextView.setVisibility(visibility);
		}
	}

	public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
		mListener = listener;
	}

	public interface OnTouchingLetterChangedListener {
		public void onTouchingLetterChanged(String s);
	}
}
