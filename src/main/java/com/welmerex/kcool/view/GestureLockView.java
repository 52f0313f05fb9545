/*
 * Draws a 3x3 dot grid and records the dots a finger passes over as an ordered list. On release
 * the list becomes a digit key that check tests against stored preferences. The preference
 * "gesture_lock_isset_type" picks the mode: "null" sets a new gesture, "reset" verifies the old
 * one before setting a new one, and any other value verifies. Between the two setting passes the
 * draft key sits in "gesture_lock_isset_value_new"; the saved key is in
 * "gesture_lock_isset_value". The listener receives the result type and a copy of the dots, which
 * a small view can show through smallView.
 */
package com.welmerex.kcool.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.welmerex.kcool.util.ActivityUtil;
import com.welmerex.kcool.util.Global;

import java.util.ArrayList;
import java.util.List;

/**
 * 3x3 手势锁。大图（setIsSmall("2")）接收手势，按 gesture_lock_isset_type 的状态设置或校验手势，
 * 把结果类型回调给页面；小图（"1"）只用 smallView 显示已画的点。
 * 回调类型：0 点数不足4个；设置：1 已记下第一遍，2 两遍一致已保存，3 两遍不一致；
 * 校验：4 正确，5 第一次错误，1000+n 已错 n 次；重置：6 原手势正确，7 原手势第一次错误，
 * 8 已记下新手势第一遍，9 新手势已保存，10 两遍不一致。
 */
public class GestureLockView extends View {

	private boolean mIsSmall = false;
	private OnGestureFinishListener mListener;
	/**
	 * Dot indices 0 to 8 in the order touched; each dot is added at most once.
	 */
	private List<Integer> mChooseList = new ArrayList<Integer>();
	/**
	 * -1 while no finger is down, which stops onDraw from drawing the line to the finger.
	 */
	private float mTouchX = -1;
	private float mTouchY = -1;
	/**
	 * Kept in memory only, so a new view instance starts the reset from the old-gesture check
	 * again.
	 */
	private boolean mResetChecked = false; // 重置时原手势已校验通过
	/**
	 * Failed old-gesture checks during a reset, counted in memory only. Verify failures are stored
	 * in the type preference instead.
	 */
	private int mResetErrors = 0;
	/**
	 * Latest failure count from check. Once it reaches Global.gesture_lock_try_count, the view
	 * ignores touches.
	 */
	private int mErrors = 0;
	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public GestureLockView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * @param isSmall "1" 小图只显示，"2" 大图接收手势
	 */
	public void setIsSmall(String isSmall) {
		mIsSmall = "1".equals(isSmall);
	}

	public void setOnGestureFinishListener(OnGestureFinishListener listener) {
		mListener = listener;
	}

	/**
	 * 小图显示大图画出的点
	 */
	public void smallView(String key, List<Integer> chooseList, Path path, int x, int y) {
		// Copied, so later changes to the caller's list do not change what is drawn.
		mChooseList = new ArrayList<Integer>(chooseList);
		invalidate();
	}

	/**
	 * A third of the shorter side, so the grid is square and centred. For example, 300x400 gives
	 * 100 px cells, and centerX(4), centerY(4) give (150, 200).
	 */
	private float cell() {
		return Math.min(getWidth(), getHeight()) / 3f;
	}

	private float centerX(int index) {
		return (getWidth() - cell() * 3) / 2 + cell() * (index % 3 + 0.5f);
	}

	private float centerY(int index) {
		return (getHeight() - cell() * 3) / 2 + cell() * (index / 3 + 0.5f);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Small views draw dots at half this radius.
		float radius = cell() * 0.3f;
		mPaint.setStrokeWidth(Math.max(2, cell() / 30));
		for (int i = 0; i < 9; i++) {
			boolean chosen = mChooseList.contains(i);
			mPaint.setStyle(chosen ? Paint.Style.FILL : Paint.Style.STROKE);
			mPaint.setColor(chosen ? Color.rgb(0x1e, 0x90, 0xff) : Color.GRAY);
			canvas.drawCircle(centerX(i), centerY(i), mIsSmall ? radius / 2 : radius, mPaint);
		}
		mPaint.setColor(Color.rgb(0x1e, 0x90, 0xff));
		Path path = getPath();
		// The line to the finger is added only while a finger is down and at least one dot is
		// chosen.
		if (!mChooseList.isEmpty() && mTouchX >= 0) {
			path.lineTo(mTouchX, mTouchY);
		}
		mPaint.setStyle(Paint.Style.STROKE);
		canvas.drawPath(path, mPaint);
	}

	private Path getPath() {
		Path path = new Path();
		for (int i = 0; i < mChooseList.size(); i++) {
			int index = mChooseList.get(i);
			if (i == 0) {
				path.moveTo(centerX(index), centerY(index));
			} else {
				path.lineTo(centerX(index), centerY(index));
			}
		}
		return path;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// 小图不接收手势；错误次数用完后只能通过"忘记手势密码"重新登录
		if (mIsSmall || mErrors >= Global.gesture_lock_try_count) {
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Each gesture starts empty, then falls through so the touch-down point can already
			// pick a dot.
			mChooseList.clear();
			// fall through
		case MotionEvent.ACTION_MOVE:
			mTouchX = event.getX();
			mTouchY = event.getY();
			for (int i = 0; i < 9; i++) {
				// The hit box is a square reaching 0.3 cell from the centre on each axis, e.g. 30
				// px for 100 px cells.
				if (!mChooseList.contains(i) && Math.abs(mTouchX - centerX(i)) < cell() * 0.3f
						&& Math.abs(mTouchY - centerY(i)) < cell() * 0.3f) {
					mChooseList.add(i);
				}
			}
			break;
		case MotionEvent.ACTION_UP:
			// The trailing line to the finger is dropped on release.
			mTouchX = -1;
			if (!mChooseList.isEmpty()) {
				StringBuilder key = new StringBuilder();
				// The key is the indices in order, e.g. [0, 1, 2, 5] gives "0125".
				for (int index : mChooseList) {
					key.append(index);
				}
				int type = check(key.toString());
				if (mListener != null) {
					// The list is copied because it is cleared right after the callback.
					mListener.OnGestureFinish(type, key.toString(), new ArrayList<Integer>(mChooseList), getPath(),
							getWidth(), getHeight());
				}
			}
			mChooseList.clear();
			break;
		}
		invalidate();
		return true;
	}

	/**
	 * 按当前状态设置或校验手势，返回回调类型
	 */
	private int check(String key) {
		Context context = getContext();
		String type = ActivityUtil.getPreference(context, "gesture_lock_isset_type", "null");
		// Gestures of fewer than four dots return before any preference or counter changes.
		if (mChooseList.size() < 4) {
			return 0;
		}
		boolean reset = type.equalsIgnoreCase("reset");
		String value = ActivityUtil.getPreference(context, "gesture_lock_isset_value", "null");
		if (reset && !mResetChecked) {
			if (key.equals(value)) {
				// Later gestures in this view go on to the new-gesture branch below.
				mResetChecked = true;
				ActivityUtil.setPreference(context, "gesture_lock_isset_value_new", null);
				return 6;
			}
			// Both counters move together, so the touch lock also applies to reset attempts. For
			// example, the third failure returns 1003.
			mErrors = ++mResetErrors;
			return mErrors == 1 ? 7 : 1000 + mErrors;
		}
		// Setting takes two passes. The first stores the draft, and the second compares against it
		// and clears it whether or not they match.
		if (reset || type.equalsIgnoreCase("null")) {
			String first = ActivityUtil.getPreference(context, "gesture_lock_isset_value_new", "null");
			if (first.equalsIgnoreCase("null")) {
				ActivityUtil.setPreference(context, "gesture_lock_isset_value_new", key);
				return reset ? 8 : 1;
			}
			ActivityUtil.setPreference(context, "gesture_lock_isset_value_new", null);
			if (!key.equals(first)) {
				return reset ? 10 : 3;
			}
			// Saving also moves the type to "init_2", so later gestures are verified.
			ActivityUtil.setPreference(context, "gesture_lock_isset_value", key);
			ActivityUtil.setPreference(context, "gesture_lock_isset_type", "init_2");
			return reset ? 9 : 2;
		}
		// 校验已设置的手势，错误次数记在 init_2_n 中
		if (key.equals(value)) {
			// A correct gesture resets the stored failure count by dropping the suffix.
			ActivityUtil.setPreference(context, "gesture_lock_isset_type", "init_2");
			return 4;
		}
		// The count is read back from the type suffix after "init_2_" (seven characters), so it
		// outlives the view. For example, "init_2_2" becomes 3, is stored as "init_2_3" and
		// returns 1003; any other type starts at 1.
		mErrors = type.toLowerCase().startsWith("init_2_") ? ActivityUtil.parseToInt(type.substring(7), 0) + 1 : 1;
		ActivityUtil.setPreference(context, "gesture_lock_isset_type", "init_2_" + mErrors);
		return mErrors == 1 ? 5 : 1000 + mErrors;
	}

	public interface OnGestureFinishListener {
		/**
		 * @param type 结果类型，见类说明
		 * @param key 所画的点序号串，如 "0125"
		 * @param chooseList 所画的点序号（0 到 8，从左到右、从上到下）
		 * @param path 连线路径
		 * @param x 画板宽度
		 * @param y 画板高度
		 */
		public void OnGestureFinish(int type, String key, List<Integer> chooseList, Path path, int x, int y);
	}
}
