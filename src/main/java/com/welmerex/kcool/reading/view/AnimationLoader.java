/*
 * Lazily loads and caches the reader menu's slide and fade animations, one field per animation, so
 * repeated calls on the same instance return the same Animation object. Each getter loads from
 * resources on its first call using the Context passed then, and ignores the Context on every
 * later call. The cache belongs to the instance, so separate AnimationLoader objects load their
 * own copies.
 */
package com.welmerex.kcool.reading.view;

import android.content.Context;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.welmerex.kcool.R;

public class AnimationLoader {
	private Animation mShowAction = null; // 快速显示动画
	private Animation mHideAction = null; // 快速隐藏动画

	/**
	 * Separate cache for the status-showed slide-down-out resource, kept apart from mHideAction so
	 * each resource keeps its own object.
	 */
	private Animation mHideActionStatusShowed = null; // 快速隐藏动画

	private Animation mAlphaAnimation = null; // Alpha动画
	private Animation mShowTopAction = null; // 快速显示动画
	private Animation mHideTopAction = null; // 快速隐藏动画

	public Animation getUpInAnimation(Context context) {
		if (mShowAction != null) {
			return mShowAction;
		} else {
			mShowAction = AnimationUtils.loadAnimation(context,
					R.anim.menu_push_up_in);
			return mShowAction;
		}
	}

	public Animation getDownOutAnimation(Context context) {
		if (mHideAction != null) {
			return mHideAction;
		} else {
			mHideAction = AnimationUtils.loadAnimation(context,
					R.anim.menu_push_down_out);
			return mHideAction;
		}
	}

	public Animation getDownInAnimation(Context context) {
		if (mShowTopAction != null) {
			return mShowTopAction;
		} else {
			mShowTopAction = AnimationUtils.loadAnimation(context,
					R.anim.menu_push_down_in);
			return mShowTopAction;
		}
	}

	public Animation getUpOutAnimation(Context context) {
		if (mHideTopAction != null) {
			return mHideTopAction;
		} else {
			mHideTopAction = AnimationUtils.loadAnimation(context,
					R.anim.menu_push_up_out);
			return mHideTopAction;
		}
	}

	public Animation getHideActionStatusShown(Context context) {
		if (mHideActionStatusShowed != null) {
			return mHideActionStatusShowed;
		} else {
			mHideActionStatusShowed = AnimationUtils.loadAnimation(context,
					R.anim.menu_push_down_out_status_showed);
			return mHideActionStatusShowed;
		}
	}

	/**
	 * The fade-in is configured only on first load, with its duration set to 3 milliseconds and a
	 * linear interpolator resolved through appContext. Later calls return that same configured
	 * object and ignore both contexts.
	 */
	public Animation getAlphaAnimation(Context context, Context appContext) {
		if (mAlphaAnimation != null) {
			return mAlphaAnimation;
		} else {
			mAlphaAnimation = AnimationUtils.loadAnimation(context,
					android.R.anim.fade_in);
			mAlphaAnimation.setDuration(3);
			mAlphaAnimation.setInterpolator(appContext,
					android.R.anim.linear_interpolator);
			return mAlphaAnimation;
		}
	}
}
