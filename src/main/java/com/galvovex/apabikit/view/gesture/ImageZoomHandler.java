/*
 * Turns a two-finger gesture into a scale matrix for the page image while the renderer is in
 * bitmap mode. onTouch picks the target image view from the page-animation setting and keeps state
 * across calls. A pointer-down records the start spacing, the midpoint and a base matrix. Each
 * move rebuilds savedMatrix from that base, scaled by current spacing over start spacing. An up
 * hands savedMatrix to the renderer as imageMatrix and starts a fresh one. The static zooming flag
 * is also read by ReflowPageZoomOperator to skip page reloads during an image zoom.
 */
package com.galvovex.apabikit.view.gesture;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.util.FloatMath;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.galvovex.apabikit.domain.settings.SettingsInfo;
import com.galvovex.apabikit.view.BaseReaderView;
import com.galvovex.apabikit.view.ReaderTouchHandler;
import com.galvovex.apabikit.view.touch.MotionEventHelper;
import com.galvovex.apabikit.view.viewpage.ViewPagerScroll;
import com.galvovex.apabikit.view.volume.VolumeView;

/**
 * 图片的缩放处理类
 *
 */
public class ImageZoomHandler{

	// 当前手指的个数
	private int mode;	
	// 是否正在缩放
	public static boolean zooming = false;
	// 最后缩放点的坐标
	private PointF lastPoint = new PointF();
	// 当前缩放矩阵
	private Matrix savedMatrix = new Matrix();
	// 起始缩放矩阵
	private Matrix beforeMatrix = new Matrix();
	
	/**
	 * Spacing threshold in pixels. A second finger closer than this starts no zoom, and moves
	 * closer than this are ignored, so nowDist is always above 5 when it is divided by.
	 */
	private final float minDist = 5;
	// 起始点之间的距离
	private float nowDist;
	// 起始中点的坐标
	private PointF nowPoint;
	
	public static boolean pinching = false;
	
	public ImageZoomHandler(){
		mode = 0;
	}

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
	 * 获取两个ptr的间距
	 * @param event
	 * @return
	 */
	private float spacing(MotionEvent event) {
		float x = getPointerX(event, 1) - getPointerX(event, 0);
		float y = getPointerY(event, 1) - getPointerY(event, 0);
		return FloatMath.sqrt(x * x + y * y);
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
	 * 更新图片的缩放矩阵
	 * @return
	 */
	public boolean onTouch(MotionEvent event) {
		ImageView pageImageView = null;
		// While a page turn, pager scroll or volume slide is running, the event is consumed and no
		// zoom state changes.
		if (ReaderTouchHandler.isPageTurning || ViewPagerScroll.scrolling || VolumeView.sliding){
			return true;
		}
		int animMode = SettingsInfo.getInstance().getCommonSettings().getPageAnimation();
		// In animation mode 3 the target is the renderer's volumeView. In bitmap mode the current
		// bitmap is shown there first, and if the view or the bitmap is null the event is consumed
		// unhandled.
		if (animMode == 3){
			pageImageView = BaseReaderView.getRenderer().volumeView;
			//若存在作为背景的截屏图片
			if (BaseReaderView.getRenderer().isBitmapMode()){
				if (pageImageView == null || BaseReaderView.getRenderer().currentBitmap == null){
					return true;
				}
				pageImageView.setImageBitmap(BaseReaderView.getRenderer().currentBitmap);
			}
		}else{
			pageImageView = BaseReaderView.getRenderer().currentPage;
		}
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			beforeMatrix.set(savedMatrix);
			lastPoint.set(event.getX(), event.getY());
			mode = 1;
			break;
		case MotionEvent.ACTION_POINTER_UP:
			mode = 0;
			// 更新截屏Bitmap的矩阵
			BaseReaderView.getRenderer().imageMatrix = savedMatrix;
			BaseReaderView.getRenderer().needsRedraw = true;
			savedMatrix = new Matrix();
			if (zooming){
				zooming = false;
			}
			break;
		case MotionEvent.ACTION_UP:
			// 更新截屏Bitmap的矩阵
			BaseReaderView.getRenderer().imageMatrix = savedMatrix;
			BaseReaderView.getRenderer().needsRedraw = true;
			savedMatrix = new Matrix();
			if (zooming){
				zooming = false;
			}

			if(pinching){
				pinching = false;
			}
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			// Second finger down: the base matrix, start spacing and midpoint are captured only if
			// the spacing is past minDist. The zoom stays anchored to this first midpoint even if
			// the fingers drift.
			nowDist = spacing(event);
			if (nowDist > minDist) {
				beforeMatrix.set(savedMatrix);
				mode = 2;
				zooming = true;
				pinching = true;
				nowPoint = midPoint(event);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (mode == 2) {
				float distance = spacing(event);
				if (distance > minDist) {
					savedMatrix.set(beforeMatrix);
					// The scale is measured against the spacing at pointer-down, not against the
					// last move, which is why savedMatrix is reset to beforeMatrix first. For
					// example, 100 px at start and 150 px now gives 1.5.
					float scale = (distance / nowDist);
					savedMatrix.postScale(scale, scale, nowPoint.x,
							nowPoint.y);
				}
			}
			break;
		default:
			break;
		}
		// 缩放时更新截屏图片的Matrix
		if (mode != 1 && BaseReaderView.getRenderer().isBitmapMode() && zooming){
			pageImageView.setImageMatrix(savedMatrix);
		}
		return true;
	}
}
