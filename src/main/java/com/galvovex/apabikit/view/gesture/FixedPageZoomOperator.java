package com.galvovex.apabikit.view.gesture;

import android.graphics.PointF;

import com.galvovex.apabikit.util.AppLog;
import com.galvovex.apabikit.view.BasePageView;
import com.galvovex.apabikit.view.BaseReaderView;

/**
 * 固定版式页面的缩放处理类
 * 
 */
public class FixedPageZoomOperator extends GestureOperator {

	public FixedPageZoomOperator(BaseReaderView readerView) {
		super(readerView);
	}

	/**
	 * 更新页面缩放后的gap
	 */
	private void scalePage(float scale) {
		BasePageView document = BaseReaderView.getRenderer().currentPage;
		// scale is the per-move step from zoomByScale, not the total zoom. Each call multiplies
		// the current scaled page height and width once.
		document.setScaledPageHeight((int) (document.getScaledPageHeight()*scale));
		document.setScaledPageWidth((int) (document.getScaledPageWidth() * scale));
	}

	/**
	 * 更新缩放后的文档的偏移量
	 * @param factor 缩放系数
	 * @param focusX x坐标
	 * @param focusY y坐标
	 */
	private void scaleAroundPoint(float factor, float focusX, float focusY)	{

		BasePageView document = BaseReaderView.getRenderer().currentPage;
		// 偏移量的缩放
		float vPort2PageLeft = (document.getScrollOffsetX() + focusX) * factor - focusX;
		float vPort2PageTop = (document.getScrollOffsetY() + focusY) * factor - focusY;
		// When not fit horizontally, focusX is 0, so the left result is cropLeft*(factor-1). For
		// example, crop 100 and factor 1.1 give 10. When fit, crop 100, focus 200 and factor 1.1
		// give 330-200=130.
		if (!BaseReaderView.getRenderer().isWidthFull()){
			vPort2PageLeft -= BaseReaderView.getRenderer().currentPage.getScrollOffsetX();
		}

		if (!BaseReaderView.getRenderer().isHeightFull()){
			vPort2PageTop -= BaseReaderView.getRenderer().currentPage.getScrollOffsetY();
		}
		document.setScrollOffsetX(vPort2PageLeft);
		document.setScrollOffsetY(vPort2PageTop);
	}

	/**
	 * onActionEnd passes false because settleZoom always calls updateDisplay right afterwards.
	 */
	private void finishZoom(boolean needUpdate){
		BasePageView document = readerView.getActivePageView();
		// Ending the transform and the optional redraw happen only while the document reports one;
		// otherwise this does nothing.
		if(document.isTransforming()){
			document.endTransform();
			if(needUpdate){
				BaseReaderView.getRenderer().reloadPage();
			}
		}
	}

	/**
	 * 检查缩放系数是否在最小值与最大值之间，若不在，则无法缩放
	 * @param scale
	 * @return
	 */
	private boolean checkZoomBounds(float scale){
		boolean canZoom = true;
		// The lower bound comes from getMinZoom and the upper bound from getMaxZoom.
		// Reaching either bound refuses the step.
		float minScale = BaseReaderView.getRenderer().currentPage.getMinZoom();
		if (scale <= minScale) {
			// At or below the minimum, the document is pinned to that minimum before the step is
			// refused.
			readerView.getActivePageView().scaleBy(minScale);
			canZoom = false;
		} else{
			// 大于最大值，不能缩放
			if (scale >= BaseReaderView.getRenderer().currentPage.getMaxZoom()) {
				canZoom = false;
			}
		}

		return canZoom;
	}
	
	/**
	 * 检查是否需要更新文档显示
	 */
	private void refreshIfNeeded() {
		if (readerView.isSearchShowing()){
			readerView.refreshPage();
		}
	}

	/**
	 * 动作结束的具体行为
	 */
	@Override
	void onActionEnd() {
		// 结束缩放
		finishZoom(false);
		// 处理缩放后的效果
		settleZoom();
		//检查是否需要更新页面
		refreshIfNeeded();
	}

	/**
	 * 双指触摸的具体行为
	 * @param pinchInfo  双指触摸的数据
	 * @param point 双指的中点位置
	 */
	@Override
	void onPinch(PinchInfo pinchInfo, PointF point) {
		// 缩放
		if (!zoomByScale(pinchInfo.getScale(), point)) {
		}
	}

	/**
	 * 根据双指缩放的比例对页面进行缩放
	 * @param scale 缩放比例
	 * @param point 缩放点坐标
	 * @return
	 */
	protected boolean zoomByScale(float scale,PointF point){
		AppLog.debug("CEBXFixedPageZoomOperator", " onDistanceScaled zoom drawing");

		BasePageView document = readerView.getActivePageView();
		if (document == null){
			AppLog.debug("CEBXFixedPageZoomOperator", "pageView == null");
			return false;
		}
		// 判断缩放后的倍数是否小于最小值
		float currentScale = document.getScale();
		// Already at the minimum and pinching in means there is nothing to do. This is an exact
		// float comparison, so it only matches a scale set to exactly minScale.
		if (currentScale == BaseReaderView.getRenderer().currentPage.getMinZoom()
				&& scale < 1){
			return false;
		}

		// For example, a current scale of 2.0 and a step of 1.1 give 2.2.
		float targetScale = currentScale * scale;
		// 判断缩放后的倍数是否在允许的范围内
		if(!checkZoomBounds(targetScale)){
			// A refused step still returns true. onPinch ignores the result either way.
			return true;
		}
		// 设置文档的缩放倍数
		if(!document.scaleBy(targetScale)){
			return true;
		}

		// 计算缩放中心点
		float px = 0,py = 0;
		// An axis that is not fit keeps focus 0, so it scales from its origin.
		if (BaseReaderView.getRenderer().isWidthFull()){
			px = point.x;
		}
		if (BaseReaderView.getRenderer().isHeightFull()){
			py = point.y;
		}

		// Both matrices take the same step about the same focus so they stay consistent.
		BaseReaderView.getRenderer().scrollMatrix.postScale(scale, scale, px, py);
		// 更新当前matrix信息
		BaseReaderView.getRenderer().drawMatrix.postScale(scale, scale, px, py);
		// 设置页面间隙	
		document.setViewMode(4);
		// 设置该文档状态
		document.beginTransform();

		// 更新偏移量及页面间隙
		scaleAroundPoint(scale, px, py);
		// Offsets and gaps are updated after the matrices, with the same per-move step.
		scalePage(scale);

		// 更新Render，并重绘
		BaseReaderView.getRenderer().getPageView().postInvalidate();

		return true;
	}

	/**
	 * 重置缩放
	 */
	protected void settleZoom() {
		BasePageView document = readerView.getActivePageView();
		if (document == null){			
			return;
		}
		float minScale = document.getMinZoom();
		// Only a scale below the minimum is snapped back here.
		if (document.getScale() < minScale){

			document.scaleBy(minScale);
			// 设置switchState状态为null
			document.onGesture(null);

			int viewMode = document.getViewMode();
			// Only one or two is expected; other values are only logged.
			if (viewMode != 2 && viewMode != 1){
				AppLog.debug("CEBXFixedPageZoomOperator", "program error.");
			}

			// 更新页面显示
			BaseReaderView.getRenderer().reloadPage();
			return;
		}
			BaseReaderView.getRenderer().reloadPage();
	}

	@Override
	public String toString() {
		return "CEBXFixedPageZoomOperator";
	}
}
