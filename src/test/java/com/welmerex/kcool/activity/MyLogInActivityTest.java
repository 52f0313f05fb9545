package com.welmerex.kcool.activity;

import com.welmerex.kcool.KcoolTestRunner;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;

import com.welmerex.kcool.R;
import com.welmerex.kcool.TestServer;
import com.welmerex.kcool.homes.TwoGenerMainActivity;
import com.welmerex.kcool.util.ActivityUtil;
import com.welmerex.kcool.util.Global;

import stubserver.KcoolServer;

@RunWith(KcoolTestRunner.class)
public class MyLogInActivityTest {

	@Before
	public void setUp() throws Exception {
		TestServer.start();
	}

	private MyLogInActivity signIn(String account, String password) {
		MyLogInActivity a = Robolectric.buildActivity(MyLogInActivity.class).setup().get();
		((EditText) a.findViewById(R.id.accoutEditText)).setText(account);
		((EditText) a.findViewById(R.id.passWordEditText)).setText(password);
		a.findViewById(R.id.signInButton).performClick();
		return a;
	}

	@Test
	public void signInOpensMainShellAndFillsFormNextTime() throws Exception {
		final MyLogInActivity a = signIn("test", "123456");
		TestServer.await(() -> shadowOf(a).peekNextStartedActivity() != null);
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(TwoGenerMainActivity.class.getName(), next.getComponent().getClassName());
		MyLogInActivity again = Robolectric.buildActivity(MyLogInActivity.class).setup().get();
		assertEquals("test", ((EditText) again.findViewById(R.id.accoutEditText)).getText().toString());
		assertEquals("123456", ((EditText) again.findViewById(R.id.passWordEditText)).getText().toString());
	}

	@Test
	public void wrongPasswordAndEmptyFieldAreRefused() throws Exception {
		signIn("test", "");
		assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
		final MyLogInActivity a = signIn("test", "bad");
		TestServer.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals("账号或密码错误", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		assertEquals(null, shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void registerPageAndLocalAccountContactDetails() throws Exception {
		MyLogInActivity a = Robolectric.buildActivity(MyLogInActivity.class).setup().get();
		a.findViewById(R.id.login_btn_register).performClick();
		KMContentViewActivity page = Robolectric.buildActivity(KMContentViewActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
		assertEquals("http://portal.example/km/register.jsp", shadowOf((WebView) page.findViewById(R.id.kcool_knocontent_wv)).getLastLoadedUrl());
		final MyLogInActivity local = signIn("zhaoliu", "123456");
		TestServer.await(() -> shadowOf(local).peekNextStartedActivity() != null);
		Intent ask = shadowOf(local).getNextStartedActivity();
		assertEquals(MySaveUserContantInfoActivity.class.getName(), ask.getComponent().getClassName());
		final MySaveUserContantInfoActivity info = Robolectric.buildActivity(MySaveUserContantInfoActivity.class, ask).setup().get();
		((EditText) info.findViewById(R.id.usercontactemail)).setText("zhaoliu@example.com");
		((EditText) info.findViewById(R.id.usercontactmobile)).setText("13800000004");
		info.findViewById(R.id.kcool_title_image).performClick();
		TestServer.await(() -> shadowOf(info).peekNextStartedActivity() != null);
		assertEquals(MyLogInActivity.class.getName(), shadowOf(info).getNextStartedActivity().getComponent().getClassName());
		assertEquals("13800000004", KcoolServer.get().getStore().table("users").byKey("1004").get("PHONE"));
		final MyLogInActivity again = signIn("zhaoliu", "123456");
		TestServer.await(() -> shadowOf(again).peekNextStartedActivity() != null);
		assertEquals(TwoGenerMainActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void flingOpensServerSettingsWhichSwitchToTestServer() {
		MyLogInActivity a = Robolectric.buildActivity(MyLogInActivity.class).setup().get();
		long t = SystemClock.uptimeMillis();
		a.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 300, 0));
		a.onTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 200, 300, 0));
		a.onTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 400, 300, 0));
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(MyLoginSettingActivity.class.getName(), next.getComponent().getClassName());
		MyLoginSettingActivity settings = Robolectric.buildActivity(MyLoginSettingActivity.class, next).setup().get();
		((CheckBox) settings.findViewById(R.id.CheckBox)).setChecked(true);
		assertEquals(true, ActivityUtil.getTestEnv());
		assertEquals(a.getString(R.string.kcool_test_server), Global.getGlobal(a).getKcool_server());
	}

	@Test
	public void expiredSessionLeadsBackToLogIn() throws Exception {
		TestServer.login();
		Global.getGlobal(RuntimeEnvironment.getApplication()).setSessionId("S-expired");
		Activity profile = Robolectric.buildActivity(MyFindUserInfoActivity.class, new Intent().putExtra("friendId", "1002")).setup().get();
		TestServer.await(() -> "连接超时，请重新登录！".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
		AlertDialog timeout = ShadowAlertDialog.getLatestAlertDialog();
		timeout.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Application app = RuntimeEnvironment.getApplication();
		TestServer.await(() -> shadowOf(app).peekNextStartedActivity() != null);
		Intent login = shadowOf(app).getNextStartedActivity();
		assertEquals(MyLogInActivity.class.getName(), login.getComponent().getClassName());
		assertEquals(true, login.getBooleanExtra(MyLogInActivity.IS_FROM_LOGOUT, false));
		// the request's thread waits in Looper.loop() after the dialog: let it go on as the app has it
		timeout.getWindow().getDecorView().getHandler().getLooper().quitSafely();
		TestServer.await(() -> profile.isFinishing());
	}
}
