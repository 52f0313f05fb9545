/*
 * Adds a hidden last-updated label at child index 0 and, once inflated from XML, a footer with a
 * progress bar and text after the declared children. Touch handling lets children receive the
 * initial press but takes over every move. An upward drag while the static isCanRefresh flag is
 * set shows the footer, and releasing after such a drag calls the OnFooterRefreshListener. Callers
 * end a load with onFooterRefreshComplete, which hides the footer but keeps it attached, or remove
 * the footer with hideFooterView, after which the next upward drag inflates a fresh one.
 */
package com.welmerex.kcool.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welmerex.kcool.R;

public class DiscussRefreshView extends LinearLayout {
	
	/**
	 * Static, so one value gates footer loading for every instance at once; while it is false,
	 * drags and releases only update the tracked Y values.
	 */
	public static boolean isCanRefresh = false;
	
	/**
	 * Raw screen Y of the last handled event, seeded on ACTION_DOWN in onInterceptTouchEvent
	 * because that event is not intercepted and may never reach onTouchEvent.
	 */
	private int mLastMotionY;
	private View mFooterView;
	private ProgressBar mFooterProgressBar;
	private OnFooterRefreshListener mOnFooterRefreshListener;
	private TextView mFooterTextView;
	private TextView mHeaderUpdateTextView;
	private RotateAnimation mFlipAnimation;
	private RotateAnimation mReverseFlipAnimation;
	private LayoutInflater mInflater;
	private int mFooterViewHeight;
	
	/**
	 * True while mFooterView is attached: addFooterView sets it and hideFooterView clears it, and
	 * the touch code uses it to decide whether a footer must be inflated again.
	 */
	private boolean isShowFoot = true;
	
    private int deltaY2 = 0;//记录下拉的距离，防止快速滑动没取到值，所记录上次的值 

	public DiscussRefreshView(Context context) {
		super(context);
		init();
	}
	
	public DiscussRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	/**
	 * 初始化
	 */
	private void init() {
		// Two 250 ms linear half-turns around the view's centre, 0 to -180 degrees and back;
		// setFillAfter keeps the final angle after each run ends.
		mFlipAnimation = new RotateAnimation(0, -180,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		mFlipAnimation.setInterpolator(new LinearInterpolator());
		mFlipAnimation.setDuration(250);
		mFlipAnimation.setFillAfter(true);
		mReverseFlipAnimation = new RotateAnimation(-180, 0,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		mReverseFlipAnimation.setInterpolator(new LinearInterpolator());
		mReverseFlipAnimation.setDuration(250);
		mReverseFlipAnimation.setFillAfter(true);

		mInflater = LayoutInflater.from(getContext());
		// Inserted at index 0 so it stays ahead of any children added later from XML; it starts
		// GONE until setLastUpdated receives text.
		mHeaderUpdateTextView = new TextView(getContext());
		mHeaderUpdateTextView.setVisibility(View.GONE);
		addView(mHeaderUpdateTextView, 0);
	}
	
	/**
	 * 添加底部加载提示布局
	 * @Title: addFooterView
	 */
	private void addFooterView() {
		isShowFoot = true;
		// Inflating with this as parent but attachToRoot false gives the footer LinearLayout
		// params from its XML without adding it yet, and measureView then reads those params.
		mFooterView = mInflater.inflate(R.layout.kcool_layout_view_list_footer, this, false);
		mFooterTextView = (TextView) mFooterView.findViewById(R.id.footer_infoText);
		mFooterProgressBar = (ProgressBar) mFooterView.findViewById(R.id.footer_progressBar);
		
		//获取尺寸，此处必须测量，否则无法获取宽高
		measureView(mFooterView);
		mFooterViewHeight = mFooterView.getMeasuredHeight();
		
		// The measured height is fixed into the new params, so the footer keeps that pixel height
		// once attached.
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, mFooterViewHeight);
		addView(mFooterView, params);
	}
	
	public void hideFooterView() {
		isShowFoot = false;
		// footerPrepareToRefresh builds a new footer on the next upward drag because isShowFoot is
		// now false.
		removeView(mFooterView);
	}

	@Override  
    protected void onFinishInflate() {
		// Runs after the XML children have been added, so the footer ends up after the content.
		super.onFinishInflate();
		
		//添加底部加载提示布局
		addFooterView();
    } 

	/**
	 * 测量当前View，宽高
	 * @Title: measureView
	 * @param child
	 */
	private void measureView(View child) {
		ViewGroup.LayoutParams p = child.getLayoutParams();
		if (p == null) {
			p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		// The width comes from a zero-size unspecified parent spec, so only the height result is
		// relied on. A positive layout height is forced exactly, while MATCH_PARENT, WRAP_CONTENT
		// or 0 let the footer report its natural height.
		int childWidthSpec = ViewGroup.getChildMeasureSpec(0,
				0 + 0, p.width);
		int lpHeight = p.height;
		int childHeightSpec;
		if (lpHeight > 0) {
			childHeightSpec = MeasureSpec.makeMeasureSpec(lpHeight,
					MeasureSpec.EXACTLY);
		} else {
			childHeightSpec = MeasureSpec.makeMeasureSpec(0,
					MeasureSpec.UNSPECIFIED);
		}
		child.measure(childWidthSpec, childHeightSpec);
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent e) {
		boolean intercepted = false;

		int y = (int) e.getRawY();
		
		switch (e.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastMotionY = y;
			intercepted = false;//不能设置为true
			break;
		case MotionEvent.ACTION_MOVE:
			// Every move is taken from the children so that drag deltas reach onTouchEvent;
			// children still get the down event, and the framework sends them a cancel when
			// interception starts.
			intercepted = true;
			break;
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			intercepted = false;
			break;
		}
		return intercepted;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int y = (int) event.getRawY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_MOVE:
			// A negative deltaY means the finger moved up. For example, a last Y of 800 and a
			// current Y of 760 give -40, which shows the footer when isCanRefresh is true.
			int deltaY = y - mLastMotionY;
			
			if (isCanRefresh) {
				if (deltaY < 0) {
					footerPrepareToRefresh(deltaY);
				}
			}
			
			mLastMotionY = y;
			// Kept so that a release with no further movement can still act on the direction of
			// the last move.
			deltaY2 = deltaY;
			break;
		case MotionEvent.ACTION_DOWN:
			
			break;
		// No break, so control falls into ACTION_CANCEL. If the footer was removed and the release
		// itself moved up, footerPrepareToRefresh adds it again here, which sets isShowFoot and
		// skips the repeated check in the cancel branch.
		case MotionEvent.ACTION_UP:
			if (!isShowFoot) {
				int deltaY3 = y - mLastMotionY;

				if (isCanRefresh && deltaY3 < 0) {
					footerPrepareToRefresh(deltaY3);
				}
				mLastMotionY = y;
				deltaY2 = deltaY3;
			}
		case MotionEvent.ACTION_CANCEL:
			if (isCanRefresh) {
				if (!isShowFoot) {
					int deltaY3 = y - mLastMotionY;
					
					if (deltaY3 < 0) {
						footerPrepareToRefresh(deltaY3);
					}
					mLastMotionY = y;
					deltaY2 = deltaY3;
				}
				
				// A last move upward, such as -40 in the trace above, starts loading once per
				// release; zeroing deltaY2 keeps a later release without movement from firing the
				// listener again.
				if (deltaY2 < 0) {
					deltaY2 = 0;
					footerRefreshing();
				}
			}
			break;
		}
		return super.onTouchEvent(event);
	}
	
	/**
	 * 底部: 准备加载
	 * @Title: footerPrepareToRefresh
	 * @param deltaY
	 */
	private void footerPrepareToRefresh(int deltaY) {
		if (!isShowFoot) 
			addFooterView();
		
		mFooterProgressBar.setVisibility(View.VISIBLE);
		mFooterTextView.setVisibility(View.VISIBLE);
		mFooterView.setVisibility(View.VISIBLE);
		mFooterTextView.setText("加载中......");
	}
	
	/**
	 * 底部 :刷新中
	 * @Title: footerRefreshing
	 */
	private void footerRefreshing() {
		// Needs the footer views to exist, so onFinishInflate or footerPrepareToRefresh must have
		// run first.
		mFooterTextView.setVisibility(View.VISIBLE);
		mFooterProgressBar.setVisibility(View.VISIBLE);
		mFooterView.setVisibility(View.VISIBLE);
		mFooterTextView.setText("加载中......");
		if (null != mOnFooterRefreshListener) {
			mOnFooterRefreshListener.onFooterRefresh(this);
		}
	}
	
	/**
	 * 底部： 刷新完成，隐藏View
	 * @Title: onFooterRefreshComplete
	 */
	public void onFooterRefreshComplete() {
		// Hides rather than removes the footer, so isShowFoot stays true and the next upward drag
		// only makes it visible again.
		mFooterTextView.setVisibility(View.GONE);
		mFooterProgressBar.setVisibility(View.GONE);
		mFooterView.setVisibility(View.GONE);
	}

	public void setLastUpdated(CharSequence lastUpdated) {
		// Null hides the label; any other text, even empty text, shows it.
		if (lastUpdated != null) {
			mHeaderUpdateTextView.setVisibility(View.VISIBLE);
			mHeaderUpdateTextView.setText(lastUpdated);
		} else {
			mHeaderUpdateTextView.setVisibility(View.GONE);
		}
	}

	public void setOnFooterRefreshListener(
			OnFooterRefreshListener footerRefreshListener) {
		mOnFooterRefreshListener = footerRefreshListener;
	}


	public interface OnFooterRefreshListener {
		public void onFooterRefresh(DiscussRefreshView view);
	}

}
