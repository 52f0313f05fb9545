/*
 * Holds general reading settings: system status display, page animation, screen brightness,
 * orientation, theme, a double-finger event, zoom type, hyphenation, and nested turn-page-area and
 * slide-event objects. Most values are raw ints read by the is... checks. Brightness is clamped
 * and zoom type is restricted to two values.
 */
package com.galvovex.apabikit.domain.settings;

import com.welmerex.kcool.R;
import com.galvovex.commondef.Hyphen;

public class Common extends SettingsBaseInfo {
	/**
	 * 1 means show the system status, per isShowSystemState.
	 */
	private int mShowSystemStatus = 1;

	/**
	 * 2 turns page animation on, per isOnPageAnimation.
	 */
	private int mPageAnimation = 1;

	private int mScreenLightState = 179;

	/**
	 * 1 is sensor, 2 landscape, 3 portrait, per the three checks below.
	 */
	private int mScreenOrientation = 1;

	/**
	 * The default theme is an id taken from R.
	 */
	private int mTheme = R.id.encode_succeeded;

	private int mDoubleFingerEvent = 1;

	private TurnPageArea mTurnPageArea = new TurnPageArea();
	private SlideEvent mSlideEvent = new SlideEvent();

	/**
	 * Only 1 or 2 are accepted by its setter.
	 */
	private int mZoomTypeForLandcape = 1;
	private Hyphen mHyphen = new Hyphen();

	public int getDoubleFingerEvent() {
		return this.mDoubleFingerEvent;
	}

	public Hyphen getHyphen() {
		return this.mHyphen;
	}

	public int getPageAnimation() {
		return this.mPageAnimation;
	}

	public int getScreenLightState() {
		return this.mScreenLightState;
	}

	public int getScreenOrientation() {
		return this.mScreenOrientation;
	}

	public int getShowSystemStatus() {
		return this.mShowSystemStatus;
	}

	/**
	 * Recreated when null, so this getter does not return null.
	 */
	public SlideEvent getSlideEvent() {
		if (this.mSlideEvent == null) {
			this.mSlideEvent = new SlideEvent();
		}

		return this.mSlideEvent;
	}

	public int getTheme() {
		return this.mTheme;
	}

	public TurnPageArea getTurnPageArea() {
		if (this.mTurnPageArea == null) {
			this.mTurnPageArea = new TurnPageArea();
		}

		return this.mTurnPageArea;
	}

	public int getZoomTypeForLandscapeView() {
		return this.mZoomTypeForLandcape;
	}

	public boolean isOnPageAnimation() {
		return this.mPageAnimation == 2;
	}

	public boolean isScreenOrientationLandscape() {
		return this.mScreenOrientation == 2;
	}

	public boolean isScreenOrientationPortrait() {
		return this.mScreenOrientation == 3;
	}

	public boolean isScreenOrientationSensor() {
		return this.mScreenOrientation == 1;
	}

	public boolean isShowSystemState() {
		return this.mShowSystemStatus == 1;
	}

	public void setDoubleFingerEvent(int doubleFingerEvent) {
		this.mDoubleFingerEvent = doubleFingerEvent;
	}

	public void setHyphen(Hyphen hyphen) {
		this.mHyphen = hyphen;
	}

	/**
	 * Changes the language on the current Hyphen object instead of replacing it.
	 */
	public void setHyphenation(int language) {
		this.mHyphen.setLanguage(language);
	}

	public void setPageAnimation(int pageAnimation) {
		this.mPageAnimation = pageAnimation;
	}

	// Clamps the brightness to the range 50..255.
	public void setScreenLightState(int screenLightState) {
		// For example, 20 becomes 50, 300 becomes 255, and 179 stays.
		int value = screenLightState > 50 ? screenLightState : 50;
		this.mScreenLightState = value < 255 ? value : 255;
	}

	public void setScreenOrientation(int screenOrientation) {
		this.mScreenOrientation = screenOrientation;
	}

	public void setShowSystemStatus(int showSystemStatus) {
		this.mShowSystemStatus = showSystemStatus;
	}

	public void setSlideEvent(SlideEvent slideEvent) {
		// Null is ignored and the current object kept, matching the lazy check in the getter.
		if (slideEvent != null) {
			this.mSlideEvent = slideEvent;
		}
	}

	public void setTheme(int theme) {
		this.mTheme = theme;
	}

	public void setTurnPageArea(TurnPageArea turnPageArea) {
		// Null is ignored, so the current area stays in place.
		if (turnPageArea != null) {
			this.mTurnPageArea = turnPageArea;
		}
	}

	public void setZoomTypeForLandscapeView(int zoomType) {
		// Other values are ignored; 3 leaves the old zoom type in place.
		if ((zoomType == 1) || (zoomType == 2)) {
			this.mZoomTypeForLandcape = zoomType;
		}
	}
}
