/*
 * Zooms reflowable pages by scale factor alone, with no focus point. Each pinch step multiplies
 * the active page's scale by the span ratio and begins a transform. The end of the gesture ends
 * the transform and asks the renderer to update its scale.
 */
package com.galvovex.apabikit.view.gesture;

import android.graphics.PointF;

import com.galvovex.apabikit.view.BasePageView;
import com.galvovex.apabikit.view.BaseReaderView;

/**
 * 自适应页面缩放处理类
 * 
 */
public class ReflowPageZoomOperator extends GestureOperator {

	public ReflowPageZoomOperator(BaseReaderView readerView) {
		super(readerView);
	}

	/**
	 * 完成当前页面的缩放
	 * @param needUpdate 是否更新页面
	 */
	private void finishZoom(boolean needUpdate){
		BasePageView fdocument = readerView.getActivePageView();
		fdocument.endTransform();
		if (needUpdate) {
			BaseReaderView.getRenderer().updateScale();
		}
	}
	
	/**
	 * 检查是否需要更新文档显示
	 */
	private void refreshIfNeeded() {
		if (readerView.isSearchShowing())
			readerView.refreshPage();
	}

	/**
	 * 动作结束的具体行为
	 */
	@Override
	void onActionEnd() {
		// 结束缩放
		finishZoom(true);
		// 检查是否需要更新文档显示
		refreshIfNeeded();
	}

	/**
	 * 双指触摸的具体行为
	 * @param pinchInfo  双指触摸的数据
	 * @param point 双指的中点位置
	 */
	@Override
	void onPinch(PinchInfo pinchInfo, PointF point) {
		boolean done = zoomByScale(pinchInfo.getScale());
		if (done) {
			// 若正在缩放图片，则不需要再次更新页面
			if (!ImageZoomHandler.zooming)
				refreshIfNeeded();
		}
	}

	/**
	 * 根据双指缩放的比例对页面进行缩放
	 * @param scale 缩放比例
	 * @return
	 */
	protected boolean zoomByScale(float scale) {
		BasePageView document  = readerView.getActivePageView();
		if(document == null){
			return false;
		}
		float mScaleFactor = document.getScale();

		float oldFactor = mScaleFactor;
		mScaleFactor *= scale;
		// Steps that change the scale by less than 0.01 are dropped. At scale 1.0, a ratio of
		// 1.005 is ignored, while the caller's span baseline still moves on to the new span.
		if (Math.abs(oldFactor - mScaleFactor) < 0.01f)
			return false;
		if (!document.scaleBy(mScaleFactor))
			return false;

		// 更新文档状态
		document.beginTransform();

		// 若正在缩放图片，则不进行重绘
		if (!ImageZoomHandler.zooming) {
			BaseReaderView.getRenderer().reloadPage();
		}

		return true;
	}

	@Override
	public String toString() {
		return "CEBXReflowPageZoomOperator";
	}
}
