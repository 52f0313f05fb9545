/*
 * Routes touch events for the reader view. End events go to the reader while it is selecting or
 * transforming. Single-finger events may reset the pinch baseline. Multi-finger events disable
 * taps on the touch view and feed span changes to the reader's zoom operator. On each move the
 * distance between the first two pointers is measured; once a previous span exists, both spans are
 * passed in the shared PinchInfo to onPinch, and an up action calls onActionEnd. Every event also
 * reaches gestureDetector, and the static multiTouching flag records whether the current event had
 * several pointers.
 */
package com.galvovex.apabikit.view.gesture;

import android.graphics.Point;
import android.graphics.PointF;
import android.view.MotionEvent;

import com.galvovex.apabikit.util.AppLog;
import com.galvovex.apabikit.view.BaseReaderView;
import com.galvovex.apabikit.view.ReaderTouchHandler;
import com.galvovex.apabikit.view.touch.MotionEventHelper;
import com.galvovex.apabikit.view.viewpage.ViewPagerScroll;
import com.galvovex.apabikit.view.volume.VolumeView;

import java.util.Calendar;

/**
 * 多点触摸类
 * 
 */
public class MultiPointTouchResponder extends TouchResponder{

	private final String tag = "MultiPointTouchResponser";

	// 判断是否是双指触摸
	public static boolean multiTouching = false;
	
	/**
	 * Serialises handlePointerMove, so lastSpan and scaleInfo are updated by one thread at a time.
	 */
	private Object lock = new Object();
	private PointF lastCenter = new PointF();
	/**
	 * Span from the previous move. Zero means there is no baseline, so the next move only records
	 * one.
	 */
	private int lastSpan = 0;
	/**
	 * The same instance is reused and passed to onPinch for every pinch step.
	 */
	private PinchInfo scaleInfo = new PinchInfo();
	/**
	 * Time of the last multi-touch event, checked when a later single-finger event decides whether
	 * to reset lastSpan.
	 */
	private long lastMultiTouchTime = 0;

	/**
	 * 获取当前ptr的X轴的坐标
	 * @param event
	 * @param ptr
	 * @return
	 */
	private float getPointerX (MotionEvent event , int ptr){
		return MotionEventHelper.getInstance().getX(event, ptr);
	}

	/**
	 * 获取ptr的Y轴坐标
	 * @param event
	 * @param ptr
	 * @return
	 */
	private float getPointerY (MotionEvent event , int ptr){
		return MotionEventHelper.getInstance().getY(event, ptr);
	}

	/**
	 * 获取两个ptr的中心点
	 * @param event
	 * @return
	 */
	private PointF midPoint(MotionEvent event) {

		float x = (getPointerX(event, 1) + getPointerX(event, 0)) / 2;
		float y = (getPointerY(event, 1) + getPointerY(event, 0)) / 2;
		return new PointF(x,y);
	}

	/**
	 * 获取两个点的距离
	 * @param point1
	 * @param point2 
	 * @return
	 */
	static int distance(Point point1, Point point2) {
		int delx = point1.x - point2.x;
		int dely = point1.y - point2.y;
		// The result is truncated to int: (0,0) to (3,4) gives 5, and (0,0) to (1,1) gives 1 from
		// 1.414.
		return  (int) Math.sqrt(delx * delx + dely * dely);
	}

	/**
	 * 处理Ptr抬起的动作
	 * @param event
	 */
	private void resetOnRelease(MotionEvent event) {
		if (isReleaseAction(event)){		
			// Turns taps back on at the touch view after handleDownEvent turned them off during a
			// multi-finger touch.
			touchView.setTouchEnabled(true);
		}
	}

	/**
	 * 是否是ptr抬起事件
	 * @param event
	 * @return
	 */
	private boolean isReleaseAction(MotionEvent event){
		return (event != null &&
				MotionEventHelper.getInstance().isPointerUpAction(event.getAction()) );
	}

	/**
	 * 处理move的动作
	 * @param event
	 * @param helper
	 * @param op
	 * @param mid
	 */
	private void handlePointerMove(MotionEvent event, MotionEventHelper helper, GestureOperator op, PointF mid) {
		Point[] pts = new Point[] {
				new Point(),
				new Point(),
		};
		// Only pointer indices 0 and 1 are read. A mismatched pointer id is only logged, and
		// Point.set truncates the coordinates to whole pixels.
		for (int ptrIdx =0;ptrIdx < 2;++ptrIdx){
			int ptrID = helper.getPointerId(event,ptrIdx);
			if (ptrIdx != ptrID){
				AppLog.trace(tag, "proved", "ptrIdx != ptrID");
			}
			pts[ptrIdx].set(helper.getX(event, ptrIdx), helper.getY(event, ptrIdx));
		}

		// A zero span is skipped, and lastSpan is only ever set from a non-zero span, so
		// PinchInfo.getScale never divides by zero.
		int curSpan = distance(pts[0],pts[1]);
		if (curSpan != 0){
			//第一次触发更新操作
			if (lastSpan == 0){
				// 设置起始放大比例
				lastSpan = curSpan;
				// The first move after a reset only sets the baseline, so no scale step is
				// computed from a stale span.
				return;
			}
			scaleInfo.currentSpan = curSpan;
			scaleInfo.previousSpan = lastSpan;
			lastSpan =  curSpan;
			op.onPinch(scaleInfo, mid);
		}
	}

	/**
	 * 处理触摸时应该采用的缩放器,用于文档内容缩放
	 * @return
	 */
	protected GestureOperator getOperator(){
		return readerView == null ? null : readerView.getZoomOperator();
	}

	/**
	 * 执行动作
	 * @param op 
	 */
	protected void applyOperator(GestureOperator op){
		// 触摸结束时的行为
		if(op != null){
			op.onActionEnd();
		}
	}

	/**
	 * 多点触摸事件
	 * @param event
	 * @param mid
	 */
	private void handleMultiTouch(MotionEvent event ,PointF mid){
		GestureOperator op = getOperator();
		if (op == null || ReaderTouchHandler.isPageTurning){
			return;
		}
		
		lastMultiTouchTime = Calendar.getInstance().getTimeInMillis();
		MotionEventHelper helper = MotionEventHelper.getInstance();
		int action = helper.getActionMasked(event);

		// An up action ends the zoom through the operator. Actions other than up and move are
		// ignored here.
		if ( helper.isUpAction(action)){
			applyOperator(op);
		}else if (helper.isMoveAction(action)){
			synchronized(lock){
				handlePointerMove(event,helper,op,mid);
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// 重置多指触摸标志
		multiTouching = false;

		// The midpoint is taken when the second finger goes down and is reused as the zoom focus
		// for every later move of that gesture.
		if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_POINTER_DOWN){
			lastCenter = midPoint(event);
		}
		resetOnRelease(event);
		// A dispatched end event skips the multi-touch handling and only reaches the gesture
		// detector.
		if (dispatchEndEvent(event)){
			gestureDetector.onTouchEvent(event);
		}else{
			// 若触屏只有一个触点, 更新
			if (MotionEventHelper.getInstance().getPointerCount(event) == 1){
				long now = Calendar.getInstance().getTimeInMillis();
				// Within 200 ms of the last multi-touch event lastSpan is kept. After that,
				// lastSpan is reset so the next pinch starts fresh.
				if(now - lastMultiTouchTime >= 200){
					lastSpan = 0;
				}

				if(!ViewPagerScroll.scrolling && !VolumeView.sliding){
				}
			}else if(!ViewPagerScroll.scrolling && !VolumeView.sliding){ // 若触摸点多个, 标记双触点操作
				multiTouching = true;
				// 设置该View不能被点击
				handleDownEvent(event);
				// 处理多点触摸操作
				handleMultiTouch(event, lastCenter);
			}

			gestureDetector.onTouchEvent(event);
		}
		return true;
	}


	protected boolean handleDownEvent(MotionEvent event) {
		if (isActionDown(event)) {
			// 设置该View不能被点击
			touchView.setTouchEnabled(false);
			return true;
		}
		return false;
	}

	@Override
	protected boolean isActionEnd(MotionEvent event) {
		return (event != null &&
				MotionEventHelper.getInstance().isUpAction(event.getAction()));
	}

	@Override
	protected boolean isActionDown(MotionEvent event) {
		return (event != null &&
				MotionEventHelper.getInstance().isDownAction(event.getAction()));
	}

	public MultiPointTouchResponder(ReaderTouchHandler touchView, BaseReaderView readerView) {
		super(touchView, readerView);
	}

}
