package com.welmerex.kcool.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import android.content.Intent;

import com.welmerex.kcool.homes.TwoGenerMainActivity;
import com.welmerex.kcool.util.ActivityUtil;

@RunWith(RobolectricTestRunner.class)
public class MyWelcomeActivityTest {

	private Intent startedAfterSplash() {
		MyWelcomeActivity welcome = Robolectric.buildActivity(MyWelcomeActivity.class).setup().get();
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		return shadowOf(welcome).getNextStartedActivity();
	}

	@Test
	public void firstRunGoesToLogIn() {
		assertEquals(MyLogInActivity.class.getName(), startedAfterSplash().getComponent().getClassName());
	}

	@Test
	public void storedSessionGoesToMainShell() {
		android.content.Context ctx = RuntimeEnvironment.getApplication();
		ActivityUtil.setPreference(ctx, "isFirstLogin", "false");
		ActivityUtil.setPreference(ctx, "USERCODE", "test");
		ActivityUtil.setPreference(ctx, "PASSWORD", "123456");
		ActivityUtil.setPreference(ctx, "USERID", "1001");
		ActivityUtil.setPreference(ctx, "SESSIONID", "s1");
		Intent next = startedAfterSplash();
		assertEquals(TwoGenerMainActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(true, next.getBooleanExtra("isFromLogin", false));
	}
}
