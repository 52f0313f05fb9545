package com.galvovex.apabikit.view.gesture;

import android.view.MotionEvent;

import com.galvovex.apabikit.view.BaseReaderView;
import com.galvovex.apabikit.view.ReaderTouchHandler;
import com.galvovex.apabikit.view.TouchGestureDetector;

/**
 * touch事件处理的基类
 * 
 */
public abstract class TouchResponder {

	protected BaseReaderView readerView = null;
	protected ReaderTouchHandler touchView = null;
	
	protected TouchGestureDetector gestureDetector = null;
	
	public TouchResponder(ReaderTouchHandler touchView,BaseReaderView readerView){
		setTouchView(touchView);
		setReaderView(readerView);
	}
	
	/**
	 * 设置ReaderTouchHandler对象
	 * @param touchView
	 */
	private void setTouchView(ReaderTouchHandler touchView){
		this.touchView = touchView;
		// The detector is always created here, so hasDetector is true after construction.
		gestureDetector = new TouchGestureDetector(null,
				this.touchView, null);
	}

	/**
	 * 设置BaseReaderView对象
	 * @param readerView
	 */
	private void setReaderView(BaseReaderView readerView){
		this.readerView = readerView;
	}
	
	public abstract boolean onTouchEvent(MotionEvent event);

	public boolean hasDetector(){
		return gestureDetector != null ;
	}
	
	protected boolean isActionEnd(MotionEvent event){
		// Cancel is treated the same as up. MultiPointTouchResponder overrides this test.
		return (event != null && (event.getAction() == MotionEvent.ACTION_CANCEL
				|| event.getAction() == MotionEvent.ACTION_UP));
	}
	
	protected boolean isActionDown(MotionEvent event){
		return (event != null && event.getAction() == MotionEvent.ACTION_DOWN);
	}
	
	/**
	 * End events go to the reader view only while it is selecting or transforming. A true result
	 * makes the caller skip its own zoom handling for that event.
	 */
	protected boolean dispatchEndEvent(MotionEvent event){
		if (isActionEnd(event) && readerView.isSelectingOrTransforming()){
			return readerView.onTouchEvent(event);
		}
		return false;
	}
}
