package com.welmerex.kcool.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import android.content.Intent;
import android.widget.EditText;

import com.welmerex.kcool.R;
import com.welmerex.kcool.TestServer;
import com.welmerex.kcool.homes.TwoGenerMainActivity;

@RunWith(RobolectricTestRunner.class)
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
}
