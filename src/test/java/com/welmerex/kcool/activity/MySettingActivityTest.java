/*
 * Robolectric tests that drive the settings screen by clicking its rows and checking what follows:
 * preferences, files on external storage, the intents it starts, and the records the stub server
 * keeps. setUp logs in through TestServer and builds a new settings activity before each test. The
 * tests follow the flow from screen to screen by building the next activity or service from the
 * intent the previous one queued. TestServer.await is given the condition the background work must
 * reach before the assertions read its effects.
 */
package com.welmerex.kcool.activity;

import com.welmerex.kcool.KcoolTestRunner;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ToggleButton;

import cn.jpush.android.api.JPushInterface;

import com.welmerex.kcool.R;
import com.welmerex.kcool.TestServer;
import com.welmerex.kcool.receiver.UpgradeActivity;
import com.welmerex.kcool.util.ActivityUtil;
import com.welmerex.kcool.util.Global;

import stubserver.KcoolServer;

@RunWith(KcoolTestRunner.class)
public class MySettingActivityTest {
	/**
	 * The Robolectric application, whose shadow holds the queue of started activities and which is
	 * passed to preference and push calls.
	 */
	private Application app;
	private Activity settings;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		TestServer.login();
		// Set before the activity is built, so its setup already sees the flag.
		Global.launchFromSelf = true;
		settings = Robolectric.buildActivity(MySettingActivity.class).setup().get();
	}

	@Test
	public void togglesCacheQrCodeAndLogOut() throws Exception {
		((ToggleButton) settings.findViewById(R.id.gesturelock_start_switch)).setChecked(false);
		// Unchecking the gesture-lock switch is expected to leave the push service reported as
		// stopped.
		assertTrue(JPushInterface.isPushStopped(app));
		((ToggleButton) settings.findViewById(R.id.password_start_switch)).setChecked(false);
		// The preference is stored as the string "false"; the "" default makes the check fail if
		// the key was never written.
		assertEquals("false", ActivityUtil.getPreference(app, "is_remember_password", ""));
		// An empty file is placed in the app's external directory so that clearing the cache has
		// something to delete; mkdirs creates the directory first, because createNewFile fails
		// without it.
		File cached = new File(Global.External_Storage_Directory_FilePath, "cached.icache");
		cached.getParentFile().mkdirs();
		cached.createNewFile();
		settings.findViewById(R.id.kcool_setting_clearcache_layout).performClick();
		TestServer.await(() -> !cached.exists());
		// With the only cached file deleted, the size label is expected to read 0.0MB.
		assertEquals("缓存0.0MB", ((TextView) settings.findViewById(R.id.kcool_setting_clearcache_text)).getText().toString());
		settings.findViewById(R.id.kcool_download_app_layout).performClick();
		// The QR code screen is built from the queued intent only so that its setup runs with
		// those extras; taking the intent also removes it from the queue before the login intent
		// is read.
		Robolectric.buildActivity(MOQuickCodeActivity.class, shadowOf(app).getNextStartedActivity()).setup();
		settings.findViewById(R.id.kcool_setting_logout).performClick();
		// Item 0 of the logout dialog logs out straight away and finishes the screen.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		TestServer.await(() -> settings.isFinishing());
		Intent login = shadowOf(app).getNextStartedActivity();
		assertEquals(MyLogInActivity.class.getName(), login.getComponent().getClassName());
		assertTrue(login.getBooleanExtra(MyLogInActivity.IS_FROM_LOGOUT, false));
		// The first screen is finishing, so a new one is built to try the other logout item.
		Activity again = Robolectric.buildActivity(MySettingActivity.class).setup().get();
		again.findViewById(R.id.kcool_setting_logout).performClick();
		// Item 1 opens a confirmation dialog, and its positive button is what finishes the screen.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestServer.await(() -> again.isFinishing());
	}

	@Test
	public void versionRowDownloadsNewerApp() throws Exception {
		settings.findViewById(R.id.kcool_setting_version_layout).performClick();
		// peek leaves the intent queued, so the next line can still take it with
		// getNextStartedActivity.
		TestServer.await(() -> shadowOf(app).peekNextStartedActivity() != null);
		Activity upgrade = Robolectric.buildActivity(UpgradeActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the work posted by the positive button, which queues the download service's start.
		ShadowLooper.idleMainLooper();
		// The service is started from the intent the upgrade screen queued, with flags 0 and start
		// id 1.
		Robolectric.buildService(MyUpdateService.class, shadowOf(upgrade).getNextStartedService()).create().startCommand(0, 1);
		TestServer.await(() -> shadowOf(app).peekNextStartedActivity() != null);
		Intent install = shadowOf(app).getNextStartedActivity();
		// The install intent carries the APK MIME type, and its file must already hold downloaded
		// bytes.
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertTrue(new File(install.getData().getPath()).length() > 0);
	}

	@Test
	public void versionsCompareByNumber() {
		// Versions are compared part by part as numbers: 1.10 is newer than 1.9 because 10 > 9,
		// although "1.10" sorts before "1.9" as a string.
		assertFalse(((MySettingActivity) settings).isNewUpdate("1.10", "1.9"));
		assertTrue(((MySettingActivity) settings).isNewUpdate("1.9", "1.10"));
	}

	@Test
	public void feedbackWithPhotoIsSaved() throws Exception {
		settings.findViewById(R.id.kcool_setting_feedback_layout).performClick();
		// The feedback intent is taken from the settings activity's own shadow, because that
		// activity started it.
		Activity feedback = Robolectric.buildActivity(MOFeedbackActivity.class, shadowOf(settings).getNextStartedActivity()).setup().get();
		feedback.findViewById(R.id.add_image).performClick();
		TestServer.takePhoto(feedback);
		((EditText) feedback.findViewById(R.id.kcool_praised_edit1)).setText("建议");
		((EditText) feedback.findViewById(R.id.kcool_praised_edit2)).setText("希望增加夜间模式");
		// The title image sends the feedback, which finishes the screen when it is done.
		feedback.findViewById(R.id.kcool_title_image).performClick();
		TestServer.await(() -> feedback.isFinishing());
		// findFirst().get() throws when no feedback row has this text, so a feedback that was
		// never saved fails here.
		String disId = KcoolServer.get().getStore().table("dis").rows().stream()
				.filter(r -> "希望增加夜间模式".equals(r.get("CONTENT"))).findFirst().get().get("DISID");
		// The photo is stored with SEQID set to the feedback's DISID.
		assertTrue(KcoolServer.get().getStore().table("files").rows().stream().anyMatch(r -> disId.equals(r.get("SEQID"))));
	}

	/** Feedback cancelled with Back while its text is being sent: the reply uploads no picture. */
	@Test
	public void cancelledFeedbackUploadsNoPhoto() throws Exception {
		settings.findViewById(R.id.kcool_setting_feedback_layout).performClick();
		Activity feedback = Robolectric.buildActivity(MOFeedbackActivity.class, shadowOf(settings).getNextStartedActivity()).setup().get();
		feedback.findViewById(R.id.add_image).performClick();
		TestServer.takePhoto(feedback);
		((EditText) feedback.findViewById(R.id.kcool_praised_edit1)).setText("建议");
		((EditText) feedback.findViewById(R.id.kcool_praised_edit2)).setText("取消的反馈");
		TestServer.sendThenCancel(feedback, feedback.findViewById(R.id.kcool_title_image));
		// Back must finish the screen straight away, before the reply arrives.
		assertTrue(feedback.isFinishing());
		// Settles twice: the first lets the text's reply arrive, the second lets any request made
		// from that reply end, so an upload started late would be in the store before it is
		// checked.
		TestServer.settle();
		TestServer.settle();
		String disId = KcoolServer.get().getStore().table("dis").rows().stream()
				.filter(r -> "取消的反馈".equals(r.get("CONTENT"))).findFirst().get().get("DISID");
		assertFalse(KcoolServer.get().getStore().table("files").rows().stream().anyMatch(r -> disId.equals(r.get("SEQID"))));
	}
}
