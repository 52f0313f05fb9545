/*
 * Chooses the supported preview size closest to the screen and applies it together with auto
 * focus. initFromCameraParameters stores the choice in mCameraResolution, which
 * setDesiredCameraParameters reads, so it must run first; otherwise the preview size is left
 * unchanged.
 */
package com.welmerex.kcool.util;

import android.content.Context;
import android.graphics.Point;
import android.hardware.Camera;
import android.util.DisplayMetrics;

import java.util.List;

/**
 * 扫码相机参数：选与屏幕最接近的预览尺寸，自动对焦
 */
public class CameraConfigurationManager {

	private final Context mContext;
	/**
	 * Stays null until a preview size has been chosen.
	 */
	private Point mCameraResolution;

	public CameraConfigurationManager(Context context) {
		mContext = context;
	}

	public void initFromCameraParameters(Camera camera) {
		DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
		// 预览画面是横向的，按横屏比较
		int screenX = Math.max(dm.widthPixels, dm.heightPixels);
		int screenY = Math.min(dm.widthPixels, dm.heightPixels);
		List<Camera.Size> sizes = camera.getParameters().getSupportedPreviewSizes();
		if (sizes == null) {
			return;
		}
		// Closeness is the sum of the width and height differences; with a 1920x1080 screen,
		// 1280x720 scores 1000 and 1920x1088 scores 8, so the latter wins. The strict comparison
		// keeps the first size on ties.
		long best = Long.MAX_VALUE;
		for (Camera.Size size : sizes) {
			long diff = Math.abs(size.width - screenX) + Math.abs(size.height - screenY);
			if (diff < best) {
				best = diff;
				mCameraResolution = new Point(size.width, size.height);
			}
		}
	}

	public void setDesiredCameraParameters(Camera camera) {
		Camera.Parameters parameters = camera.getParameters();
		// Null when the size list was null or empty, or when initFromCameraParameters was never
		// called.
		if (mCameraResolution != null) {
			parameters.setPreviewSize(mCameraResolution.x, mCameraResolution.y);
		}
		List<String> focusModes = parameters.getSupportedFocusModes();
		// Auto focus is set only when the camera lists it, since setting an unsupported mode can
		// make setParameters fail.
		if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
			parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
		}
		camera.setParameters(parameters);
	}
}
