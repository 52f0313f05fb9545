/*
 * Exercises the gesture lock screen: draw turns grid points into a touch stream on the lock view
 * and reads back the tip text, and the tests check tips, finishing and the stored preferences,
 * where a pattern is saved as its point digits in order. One test sets a pattern, has the settings
 * screen relaunch the lock after the app has been in the background, then forgets it. The others
 * check that a wrong-attempt count lasts across a reopen and that a reset asks for the old pattern
 * first.
 */
package com.welmerex.kcool.activity;

import com.welmerex.kcool.KcoolTestRunner;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.welmerex.kcool.R;
import com.welmerex.kcool.util.ActivityUtil;
import com.welmerex.kcool.util.Global;

@RunWith(KcoolTestRunner.class)
public class GestureLockTest {
	private final Application app = RuntimeEnvironment.getApplication();

	private static Activity lock(Intent in) {
		return Robolectric.buildActivity(GestureLockActivity.class, in).setup().get();
	}

	/** Draws the points (0..8, left to right, top to bottom) on the lock's big pad; returns the tip shown. */
	private static String draw(Activity lock, int... points) {
		View pad = lock.findViewById(R.id.gesture_lock_view);
		// The 3 × 3 grid is taken as a square of the pad's shorter side, centred in the pad.
		float cell = Math.min(pad.getWidth(), pad.getHeight()) / 3f;
		long t = SystemClock.uptimeMillis();
		// The loop runs once more than there are points: the first event is DOWN, the last repeats
		// the final point as UP, and those between are MOVE.
		for (int i = 0; i <= points.length; i++) {
			int p = points[Math.min(i, points.length - 1)];
			// Point p sits in column p % 3 and row p / 3, at its cell's centre; on a 300 × 300 pad
			// the cell is 100, and point 5 lands at (250, 150).
			float x = (pad.getWidth() - 3 * cell) / 2 + cell * (p % 3 + 0.5f), y = (pad.getHeight() - 3 * cell) / 2 + cell * (p / 3 + 0.5f);
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == points.length ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			// Event times rise by 1 ms each, so the view sees an ordered gesture that starts at t.
			pad.dispatchTouchEvent(MotionEvent.obtain(t, t + i, action, x, y, 0));
		}
		return ((TextView) lock.findViewById(R.id.gesture_lock_tip)).getText().toString();
	}

	@Test
	public void setThenVerifyOnReturnThenForget() throws Exception {
		Activity set = lock(new Intent().putExtra("isReset", false));
		// Three points are too few and only give the "too short" tip; four points ask for the
		// pattern again.
		assertEquals(app.getString(R.string.kcool_gesture_lock_tip_less), draw(set, 0, 1, 2));
		assertEquals(app.getString(R.string.kcool_gesture_lock_tip_3), draw(set, 0, 1, 2, 5));
		// Drawing the same four points a second time confirms the pattern, finishes the screen and
		// stores "0125".
		draw(set, 0, 1, 2, 5);
		assertEquals(true, set.isFinishing());
		assertEquals("0125", ActivityUtil.getPreference(app, "gesture_lock_isset_value", ""));

		// Sets the flag and the time preference that the settings screen reads when it restarts,
		// so the relaunch below can happen.
		Global.launchFromSelf = true;
		ActivityUtil.setPreference(app, "gesture_lock_isset_type_time", "1");
		ActivityController<MOGestureLockActivity> screen = Robolectric.buildActivity(MOGestureLockActivity.class).setup();
		ActivityManager.RunningAppProcessInfo away = new ActivityManager.RunningAppProcessInfo(app.getPackageName(), 1, null);
		// A cached importance makes ActivityManager report the app's process as in the background
		// while the screen stops.
		away.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(away));
		screen.pause().stop();
		// Just over a second of real time passes between stop and restart.
		Thread.sleep(1100);
		screen.restart();
		// Restarting the settings screen after that pause starts the lock screen, whose intent the
		// verify step below uses.
		Intent again = shadowOf(screen.get()).getNextStartedActivity();
		assertEquals(GestureLockActivity.class.getName(), again.getComponent().getClassName());
		Activity verify = lock(again);
		// A wrong pattern leaves the tip showing 4 tries left.
		assertEquals(app.getString(R.string.kcool_gesture_lock_tip_error_2, 4), draw(verify, 0, 3, 6, 7));
		// Skipping the lock opens the login screen and removes the stored pattern, so the read
		// falls back to its default.
		verify.findViewById(R.id.gesture_lock_ignore).performClick();
		assertEquals(MyLogInActivity.class.getName(), shadowOf(verify).getNextStartedActivity().getComponent().getClassName());
		assertEquals("null", ActivityUtil.getPreference(app, "gesture_lock_isset_value", "null"));
	}

	/** A wrong gesture still counts when the lock screen opens again. */
	@Test
	public void wrongGestureCountSurvivesReopen() {
		// Presets a saved pattern with the "init_2" type, so the screen opens asking for the
		// existing pattern.
		ActivityUtil.setPreference(app, "gesture_lock_isset_type", "init_2");
		ActivityUtil.setPreference(app, "gesture_lock_isset_value", "0125");
		String left4 = app.getString(R.string.kcool_gesture_lock_tip_error_2, 4);
		assertEquals(left4, draw(lock(new Intent().putExtra("isReset", false)), 0, 3, 6, 7));
		// A new instance of the lock screen shows the count kept from the last attempt as soon as
		// it opens.
		Activity again = lock(new Intent().putExtra("isReset", false));
		assertEquals(left4, ((TextView) again.findViewById(R.id.gesture_lock_tip)).getText().toString());
	}

	@Test
	public void resetFromSettingsChecksOldGestureFirst() {
		ActivityUtil.setPreference(app, "gesture_lock_isset_type", "init_2");
		ActivityUtil.setPreference(app, "gesture_lock_isset_value", "0125");
		Activity settings = Robolectric.buildActivity(MOGestureLockActivity.class).setup().get();
		// The reset row starts the lock screen, which first asks for the old pattern.
		settings.findViewById(R.id.kcool_gesturelock_reset_layout).performClick();
		Activity reset = lock(shadowOf(settings).getNextStartedActivity());
		assertEquals(app.getString(R.string.kcool_gesture_lock_tip_2), ((TextView) reset.findViewById(R.id.gesture_lock_tip)).getText().toString());
		// The correct old pattern moves it to asking for a new one; the new pattern drawn twice is
		// saved as "6785".
		assertEquals(app.getString(R.string.kcool_gesture_lock_tip_new), draw(reset, 0, 1, 2, 5));
		draw(reset, 6, 7, 8, 5);
		draw(reset, 6, 7, 8, 5);
		assertEquals(true, reset.isFinishing());
		assertEquals("6785", ActivityUtil.getPreference(app, "gesture_lock_isset_value", ""));
	}
}
