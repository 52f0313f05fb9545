/*
 * Exercises the log-in screen against the stub server. It covers a good sign-in and the remembered
 * form, refusal of a wrong password and an empty field, the register page, the contact-details
 * step for accounts lacking them, the hidden server-settings gesture, and an expired session
 * sending the user back. signIn() builds a fresh screen for each attempt. It waits for either a
 * started activity or an alert dialog, so a refused sign-in ends the wait instead of hanging. The
 * results are checked through Robolectric's record of started activities, toasts and dialogs, and
 * through the server's store.
 */
package com.welmerex.kcool.activity;

import static com.welmerex.kcool.TestServer.await;
import static com.welmerex.kcool.TestServer.started;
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
import android.content.DialogInterface;
import android.content.Intent;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;

import com.welmerex.kcool.KcoolTestRunner;
import com.welmerex.kcool.R;
import com.welmerex.kcool.TestServer;
import com.welmerex.kcool.homes.TwoGenerMainActivity;
import com.welmerex.kcool.util.ActivityUtil;
import com.welmerex.kcool.util.Global;

import stubserver.KcoolServer;

@RunWith(KcoolTestRunner.class)
public class MyLogInActivityTest {
	/**
	 * The main shell's class name, compared against the names started() returns.
	 */
	private static final String MAIN = TwoGenerMainActivity.class.getName();

	@Before
	public void setUp() throws Exception {
		// Only starts the stub server and does not log in. The expired-session test calls
		// TestServer.login itself.
		TestServer.start();
	}

	/**
	 * Assumes the id is an EditText; a different view type throws ClassCastException.
	 */
	private static void fill(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private static String text(Activity a, int id) {
		return ((EditText) a.findViewById(id)).getText().toString();
	}

	/** Signs in on a new log-in screen and returns the screen it then opens (null: none within the wait). */
	private static String signIn(String account, String password) throws Exception {
		// A new screen per call, so a second sign-in does not reuse the form or dialog state of an
		// earlier one.
		MyLogInActivity a = Robolectric.buildActivity(MyLogInActivity.class).setup().get();
		fill(a, R.id.accoutEditText, account);
		fill(a, R.id.passWordEditText, password);
		a.findViewById(R.id.signInButton).performClick();
		// Waiting for either outcome is what lets a refused sign-in return. The doc comment gives
		// null when no screen was started.
		await(() -> shadowOf(a).peekNextStartedActivity() != null || ShadowAlertDialog.getLatestAlertDialog() != null);
		return started(a);
	}

	@Test
	public void signInOpensMainShellAndFillsFormNextTime() throws Exception {
		// "test"/"123456" is the account the stub server accepts.
		assertEquals(MAIN, signIn("test", "123456"));
		// A second fresh log-in screen must come up pre-filled with the last successful account
		// and password.
		MyLogInActivity again = Robolectric.buildActivity(MyLogInActivity.class).setup().get();
		assertEquals("test|123456", text(again, R.id.accoutEditText) + "|" + text(again, R.id.passWordEditText));
	}

	@Test
	public void wrongPasswordAndEmptyFieldAreRefused() throws Exception {
		// Only the account is filled, leaving the password empty.
		MyLogInActivity a = Robolectric.buildActivity(MyLogInActivity.class).setup().get();
		fill(a, R.id.accoutEditText, "test");
		a.findViewById(R.id.signInButton).performClick();
		// No await here: the empty-field check runs before any request, so the toast is already
		// shown after the click.
		assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
		// The wrong password opens no screen, so signIn returns null, and the dialog checked next
		// is what ended the wait.
		assertEquals(null, signIn("test", "bad"));
		assertEquals("账号或密码错误", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
	}

	@Test
	public void registerPageAndLocalAccountContactDetails() throws Exception {
		MyLogInActivity a = Robolectric.buildActivity(MyLogInActivity.class).setup().get();
		// The register button starts the next activity, and its intent is then built into a real
		// KMContentViewActivity.
		a.findViewById(R.id.login_btn_register).performClick();
		Activity page = Robolectric.buildActivity(KMContentViewActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
		// The web view's last loaded URL shows the register page opened.
		assertEquals("http://portal.example/km/register.jsp", shadowOf((WebView) page.findViewById(R.id.kcool_knocontent_wv)).getLastLoadedUrl());
		// a local account without contact details is asked for them first
		assertEquals(MySaveUserContantInfoActivity.class.getName(), signIn("zhaoliu", "123456"));
		// The screen is started by hand with the usercode extra, not from the intent signIn saw.
		Intent ask = new Intent().putExtra("usercode", "zhaoliu");
		Activity info = Robolectric.buildActivity(MySaveUserContantInfoActivity.class, ask).setup().get();
		fill(info, R.id.usercontactemail, "zhaoliu@example.com");
		fill(info, R.id.usercontactmobile, "13800000004");
		// The title image serves as the submit button; after saving, the screen starts the log-in
		// screen again.
		info.findViewById(R.id.kcool_title_image).performClick();
		await(() -> shadowOf(info).peekNextStartedActivity() != null);
		assertEquals(MyLogInActivity.class.getName(), started(info));
		// Checked in the server store, showing the details were sent for user 1004.
		assertEquals("13800000004", KcoolServer.get().getStore().table("users").byKey("1004").get("PHONE"));
		// With contact details now stored, the same account goes straight to the main shell.
		assertEquals(MAIN, signIn("zhaoliu", "123456"));
	}

	@Test
	public void flingOpensServerSettingsWhichSwitchToTestServer() {
		MyLogInActivity a = Robolectric.buildActivity(MyLogInActivity.class).setup().get();
		// Three events form a swipe. MotionEvent.obtain takes (downTime, eventTime, action, x, y,
		// metaState), with actions 0 DOWN, 2 MOVE and 1 UP. Traced: DOWN at t=0, x=20; MOVE at
		// t=20, x=210; UP at t=40, x=400. That is 380 px in 40 ms at a fixed y.
		for (int i = 0; i < 3; i++) {
			a.onTouchEvent(MotionEvent.obtain(0, 20 * i, i == 0 ? 0 : i == 1 ? 2 : 1, 20 + 190 * i, 300, 0));
		}
		// The gesture's only visible result is the started settings intent, which the next line
		// turns into the real screen.
		Intent next = shadowOf(a).getNextStartedActivity();
		MyLoginSettingActivity settings = Robolectric.buildActivity(MyLoginSettingActivity.class, next).setup().get();
		((CheckBox) settings.findViewById(R.id.CheckBox)).setChecked(true);
		// Checking the box takes effect right away, with no save step, as both asserts read the
		// new state at once.
		assertEquals(true, ActivityUtil.getTestEnv());
		assertEquals(a.getString(R.string.kcool_test_server), Global.getGlobal(a).getKcool_server());
	}

	@Test
	public void expiredSessionLeadsBackToLogIn() throws Exception {
		// Logs in normally, then replaces the stored session id so the next request the app makes
		// fails as expired.
		TestServer.login();
		Global.getGlobal(RuntimeEnvironment.getApplication()).setSessionId("S-expired");
		Activity profile = Robolectric.buildActivity(MyFindUserInfoActivity.class, new Intent().putExtra("friendId", "1002")).setup().get();
		// the dialog is shown from the request's thread: wait until its window is attached there
		await(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& "连接超时，请重新登录！".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()))
				&& ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView().getHandler() != null);
		// Only clicked once the checks above hold, since a click before the dialog's window is
		// attached would not run its listener on that handler.
		AlertDialog timeout = ShadowAlertDialog.getLatestAlertDialog();
		timeout.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The log-in screen is started through the application context, so the application's
		// shadow holds the intent, not the profile activity's.
		await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		Intent login = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(MyLogInActivity.class.getName(), login.getComponent().getClassName());
		// IS_FROM_LOGOUT must be set on the intent the timeout dialog starts.
		assertEquals(true, login.getBooleanExtra(MyLogInActivity.IS_FROM_LOGOUT, false));
		// the request's thread goes on after the tap: its reply closes the screen
		await(() -> profile.isFinishing());
		// By the time the profile is finishing, the dialog has been dismissed.
		assertEquals(false, timeout.isShowing());
	}
}
