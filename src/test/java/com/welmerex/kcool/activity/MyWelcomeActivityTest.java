/*
 * Checks where the splash screen leads. With no stored session it goes to log-in; with stored
 * session preferences it goes to the main shell marked isFromLogin. A token link signs in through
 * single sign-on, and deep links open their target screen either after a manual log-in or straight
 * from the shell. startedAfterSplash() builds the splash with an optional VIEW link, advances the
 * main looper three seconds, and returns whatever it started. The link tests then build each
 * following screen from the recorded intent, carrying the link through log-in into the shell.
 */
package com.welmerex.kcool.activity;

import com.welmerex.kcool.KcoolTestRunner;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;

import com.welmerex.ebookdrift.DriftRankingList;
import com.welmerex.kcool.GroupHost;
import com.welmerex.kcool.R;
import com.welmerex.kcool.TestServer;
import com.welmerex.kcool.homes.TwoGenerMainActivity;
import com.welmerex.kcool.util.ActivityUtil;
import com.welmerex.kcool.util.Global;

/**
 * GroupHost's shadows are installed because the main shell these tests build is hosted as an
 * activity group.
 */
@RunWith(KcoolTestRunner.class)
@Config(shadows = {GroupHost.Child.class, GroupHost.Group.class, GroupHost.Launch.class})
public class MyWelcomeActivityTest {

	private Intent startedAfterSplash() {
		return startedAfterSplash(null);
	}

	private Intent startedAfterSplash(String link) {
		// No link gives a null intent, which buildActivity accepts as a plain launch.
		Intent in = link == null ? null : new Intent(Intent.ACTION_VIEW, Uri.parse(link));
		MyWelcomeActivity welcome = Robolectric.buildActivity(MyWelcomeActivity.class, in).setup().get();
		// Advancing the main looper three seconds runs the splash's delayed start. Without it no
		// activity would be recorded yet.
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		return shadowOf(welcome).getNextStartedActivity();
	}

	@Test
	public void firstRunGoesToLogIn() {
		// With no preferences stored, the splash treats this as a first run.
		assertEquals(MyLogInActivity.class.getName(), startedAfterSplash().getComponent().getClassName());
	}

	private void storeSession() {
		// These preferences are what a previous log-in would have left: not first login, account,
		// password, user id and a session id.
		android.content.Context ctx = RuntimeEnvironment.getApplication();
		ActivityUtil.setPreference(ctx, "isFirstLogin", "false");
		ActivityUtil.setPreference(ctx, "USERCODE", "test");
		ActivityUtil.setPreference(ctx, "PASSWORD", "123456");
		ActivityUtil.setPreference(ctx, "USERID", "1001");
		ActivityUtil.setPreference(ctx, "SESSIONID", "s1");
	}

	@Test
	public void storedSessionGoesToMainShell() {
		storeSession();
		Intent next = startedAfterSplash();
		assertEquals(TwoGenerMainActivity.class.getName(), next.getComponent().getClassName());
		// The shell is told the user is coming from log-in through the isFromLogin extra.
		assertEquals(true, next.getBooleanExtra("isFromLogin", false));
	}

	@Test
	public void tokenLinkLogsInThroughSingleSignOn() throws Exception {
		// The server runs with no session, so the token in the link is the only way to sign in.
		TestServer.start();
		Intent toLogin = startedAfterSplash("crckcool://android?rtp_token=rtp-lisi-1");
		// The token link first leads to the log-in screen, which carries the token in its intent.
		assertEquals(MyLogInActivity.class.getName(), toLogin.getComponent().getClassName());
		final MyLogInActivity login = Robolectric.buildActivity(MyLogInActivity.class, toLogin).setup().get();
		// No fields are filled. The log-in screen signs in on its own from the token and then
		// starts the main shell.
		TestServer.await(() -> shadowOf(login).peekNextStartedActivity() != null);
		assertEquals(TwoGenerMainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
		// The token belongs to user 1002, which the global user id then holds.
		assertEquals("1002", Global.getGlobal(login).getUserId());
	}

	/** Opens the link without a stored session, logs in on the log-in screen it leads to; what the main shell then starts. */
	private Intent openedAfterLogIn(String link) throws Exception {
		TestServer.start();
		// Set before the shell starts; both tests that build the shell set it to "ignore".
		ActivityUtil.setPreference(RuntimeEnvironment.getApplication(), "gesture_lock_isset_type", "ignore");
		Intent toLogin = startedAfterSplash(link);
		MyLogInActivity login = Robolectric.buildActivity(MyLogInActivity.class, toLogin).setup().get();
		((EditText) login.findViewById(R.id.accoutEditText)).setText("test");
		((EditText) login.findViewById(R.id.passWordEditText)).setText("123456");
		login.findViewById(R.id.signInButton).performClick();
		TestServer.await(() -> shadowOf(login).peekNextStartedActivity() != null);
		// The shell is built from the log-in screen's intent, which still carries the link's data.
		Activity shell = Robolectric.buildActivity(TwoGenerMainActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
		// The target is read before settle(), because the shell starts it during setup.
		Intent opened = shadowOf(shell).getNextStartedActivity();
		// Lets requests the shell started finish here rather than during the next test.
		TestServer.settle();
		return opened;
	}

	@Test
	public void driftLinkOpensItsScreenAfterLogIn() throws Exception {
		// typeName=float with typeCode=0 leads to the drift ranking list.
		Intent opened = openedAfterLogIn("crckcool://android?typeName=float&typeCode=0");
		assertEquals(DriftRankingList.class.getName(), opened.getComponent().getClassName());
	}

	@Test
	public void knowledgeLinkOpensTheItemAfterLogIn() throws Exception {
		Intent opened = openedAfterLogIn("crckcool://android?kmType=knowledge&kmId=701");
		assertEquals(KMKnoInfoDetailActivity.class.getName(), opened.getComponent().getClassName());
		// kmId from the link becomes the KnoId extra of the detail screen.
		assertEquals("701", opened.getStringExtra("KnoId"));
	}

	@Test
	public void knowledgeLinkOpensTheKnowledgeItem() throws Exception {
		// Stored session and a live server login together let the splash skip log-in entirely.
		storeSession();
		TestServer.login();
		ActivityUtil.setPreference(RuntimeEnvironment.getApplication(), "gesture_lock_isset_type", "ignore");
		Intent main = startedAfterSplash("crckcool://android?kmType=knowledge&kmId=701");
		assertEquals(TwoGenerMainActivity.class.getName(), main.getComponent().getClassName());
		// Only create() is run on the shell; that step already starts the detail screen.
		Activity shell = Robolectric.buildActivity(TwoGenerMainActivity.class, main).create().get();
		Intent detail = shadowOf(shell).getNextStartedActivity();
		assertEquals(KMKnoInfoDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("701", detail.getStringExtra("KnoId"));
		TestServer.settle();
	}
}
