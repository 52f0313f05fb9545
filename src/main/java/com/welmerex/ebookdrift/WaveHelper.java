/*
 * Drives a looping wave-and-float animation. The constructor builds every animator once and groups
 * them in one AnimatorSet that plays them together. start() switches the WaveView to a shown,
 * square wave and runs that set, and cancel() ends it. Either image view may be null; a null one
 * adds no animator.
 */
package com.welmerex.ebookdrift;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.view.animation.CycleInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import com.welmerex.kcool.util.ActivityUtil;

import java.util.ArrayList;
import java.util.List;

public class WaveHelper {
    private WaveView mWaveView;
    private AnimatorSet mAnimatorSet;
    private ImageView mDriftAnimImg;
    private ImageView mDriftLittle;

    public WaveHelper(WaveView waveView, ImageView driftAnim, ImageView driftLittle) {
        mWaveView = waveView;
        mDriftAnimImg = driftAnim;
        mDriftLittle = driftLittle;
        // Animators are built here, so the start translations of both images are read at
        // construction time, not when start() runs.
        initAnimation();
    }

    public void start() {
        mWaveView.setShowWave(true);
        mWaveView.setShapeType(WaveView.ShapeType.SQUARE);
        if (mAnimatorSet != null) {
            mAnimatorSet.start();
        }
    }

    private void initAnimation() {
        List<Animator> animators = new ArrayList<Animator>();

        // horizontal animation.
        // wave waves infinitely.
        ObjectAnimator waveShiftAnim = ObjectAnimator.ofFloat(
                mWaveView, "waveShiftRatio", 0f, 1f);
        // ObjectAnimator finds setWaveShiftRatio and setAmplitudeRatio on WaveView by name, so
        // renaming either setter stops the wave without a compile error. Each repeat restarts from
        // 0, which gives a shift loop every 950 ms.
        waveShiftAnim.setRepeatCount(ValueAnimator.INFINITE);
        waveShiftAnim.setDuration(950);
        waveShiftAnim.setInterpolator(new LinearInterpolator());
        animators.add(waveShiftAnim);

        // amplitude animation.
        // wave grows big then grows small, repeatedly
        ObjectAnimator amplitudeAnim = ObjectAnimator.ofFloat(
                mWaveView, "amplitudeRatio", 0.0001f, 0.05f);
        amplitudeAnim.setRepeatCount(ValueAnimator.INFINITE);
        // REVERSE makes one grow-and-shrink cycle last 9000 ms (4500 up, 4500 down), and the
        // 0.0001 floor keeps the amplitude just above zero.
        amplitudeAnim.setRepeatMode(ValueAnimator.REVERSE);
        amplitudeAnim.setDuration(4500);
        amplitudeAnim.setInterpolator(new LinearInterpolator());
        animators.add(amplitudeAnim);

        if (mDriftAnimImg != null) {
            // Captured once; if the image's translation changes later, the loop still returns to
            // this value.
            float curTranslationY = mDriftAnimImg.getTranslationY();
            float number = ActivityUtil.dip2px(mWaveView.getContext(), 12.0f);
            ObjectAnimator animatorY = ObjectAnimator.ofFloat(mDriftAnimImg, "translationY",
                    curTranslationY, -number, curTranslationY);
            animatorY.setRepeatCount(ValueAnimator.INFINITE);
            // sin(πt) runs the fraction 0→1→0, so across the three keyframes the image peaks at
            // 1/6 and 5/6 of the 5000 ms (about 833 and 4167 ms) and is back at its start at 2500
            // and 5000 ms.
            animatorY.setInterpolator(new CycleInterpolator(0.5f));
            animatorY.setDuration(5000);
            animators.add(animatorY);
        }

        if (mDriftLittle != null) {
            float litteTranslationY = mDriftLittle.getTranslationY();
            float numberLitt = ActivityUtil.dip2px(mWaveView.getContext(), 8.0f);
            ObjectAnimator animatorYLitt = ObjectAnimator.ofFloat(mDriftLittle, "translationY",
                    litteTranslationY, -numberLitt, litteTranslationY);
            animatorYLitt.setRepeatCount(ValueAnimator.INFINITE);
            animatorYLitt.setInterpolator(new CycleInterpolator(0.5f));
            // Same curve as the large image, but with 8.0f instead of 12.0f and 7000 ms instead of
            // 5000, so the two images drift out of step.
            animatorYLitt.setDuration(7000);
            animators.add(animatorYLitt);
        }

        mAnimatorSet = new AnimatorSet();
        mAnimatorSet.playTogether(animators);
    }

    public void cancel() {
        if (mAnimatorSet != null) {
            // end() rather than cancel() leaves each animated property at its end value, and it
            // does not undo setShowWave.
            mAnimatorSet.end();
        }
    }
}
