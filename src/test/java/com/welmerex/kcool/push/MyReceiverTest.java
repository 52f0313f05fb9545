/*
 * Tests push handling. A JPush notification-opened broadcast carries a JSON extra, and the app
 * starts the screen that the pushType chooses. The polling service MyPushService posts a
 * notification for an unread message. A registration broadcast starts PushService, which then
 * starts TCPPushService and adds rows to the pushregs table. The app is fetched and logged in
 * before each test.
 */
package com.welmerex.kcool.push;

import com.welmerex.kcool.KcoolTestRunner;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Intent;
import android.webkit.WebView;

import cn.jpush.android.api.JPushInterface;

import com.welmerex.kcool.R;
import com.welmerex.kcool.TestServer;
import com.welmerex.kcool.http.HttpManager;
import com.welmerex.kcool.http.event.ReqLogInEvent;
import com.welmerex.kcool.activity.KMKnoInfoDetailActivity;
import com.welmerex.kcool.activity.PublicWebViewActivity;
import com.welmerex.kcool.activity.newscenter.NewsCenterListActivity;

import stubserver.KcoolServer;

@RunWith(KcoolTestRunner.class)
public class MyReceiverTest {
	private Application app;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		TestServer.login();
	}

	/**
	 * The broadcast is limited to the app's package so only its own receivers get it. Idling the
	 * looper runs the receiver. getNextStartedActivity also takes the intent off the queue, so
	 * each call sees only the activity started by its own broadcast.
	 */
	private Intent opened(String extra) {
		app.sendBroadcast(new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED).setPackage(app.getPackageName())
				.putExtra(JPushInterface.EXTRA_EXTRA, extra));
		ShadowLooper.idleMainLooper();
		return shadowOf(app).getNextStartedActivity();
	}

	@Test
	public void openedNotificationOpensItsTarget() {
		// pushType 5_K with an ID opens the knowledge detail with that id as KnoId, while pushType
		// 1 opens the news center list.
		Intent kno = opened("{\"pushType\":\"5_K\",\"ID\":\"701\"}");
		assertEquals(KMKnoInfoDetailActivity.class.getName(), kno.getComponent().getClassName());
		assertEquals("701", kno.getStringExtra("KnoId"));
		assertEquals(NewsCenterListActivity.class.getName(), opened("{\"pushType\":\"1\"}").getComponent().getClassName());
		Intent web = opened("{\"pushType\":\"OPEN\",\"openType\":\"I\",\"openUrl\":\"http://127.0.0.1:18080/files/x.html\"}");
		// Building the web screen from the intent checks that openUrl actually reaches its
		// WebView.
		WebView view = Robolectric.buildActivity(PublicWebViewActivity.class, web).setup().get().findViewById(R.id.webView);
		assertEquals("http://127.0.0.1:18080/files/x.html", shadowOf(view).getLastLoadedUrl());
	}

	@Test
	public void openedNotificationOfOtherNumericTypeOpensNewsCenter() {
		// A pushType of 6 is expected to land on the same news center list as 1.
		assertEquals(NewsCenterListActivity.class.getName(), opened("{\"pushType\":\"6\"}").getComponent().getClassName());
	}

	@Test
	public void pollFindsNewsAndPostsNotification() throws Exception {
		// Logging in again as wangwu makes the poll run for that session. The message row inserted
		// next belongs to USERID 1003 and is unread (READ 0).
		HttpManager.doPostWebServiceEvent(new ReqLogInEvent("wangwu", "123456"), app);
		KcoolServer.get().getStore().table("messages").insert(Map.of("MSG_ID", "5901", "USERID", "1003", "READ", "0"));
		// startCommand is given flags 0 and start id 1, as a first start.
		Robolectric.buildService(MyPushService.class).create().startCommand(0, 1);
		NotificationManager nm = (NotificationManager) app.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
		// The poll answers asynchronously; the notification is expected under id 0.
		TestServer.await(() -> shadowOf(nm).getNotification(0) != null);
		// The saved intent inside the notification's PendingIntent is the screen a tap would open.
		Intent target = shadowOf(shadowOf(nm).getNotification(0).contentIntent).getSavedIntent();
		assertEquals(NewsCenterListActivity.class.getName(), target.getComponent().getClassName());
	}

	@Test
	public void registrationReachesPushServer() throws Exception {
		// The row count is taken first so the check below measures only what this registration
		// adds.
		int before = KcoolServer.get().getStore().table("pushregs").rows().size();
		app.sendBroadcast(new Intent(app.getPackageName() + ".pushserver").setPackage(app.getPackageName()));
		ShadowLooper.idleMainLooper();
		// The receiver's started-service intent is used to build PushService; create() alone is
		// enough to trigger registration.
		Robolectric.buildService(PushService.class, shadowOf(app).getNextStartedService()).create();
		// peekNextStartedService leaves the intent queued so the next line can take it.
		TestServer.await(() -> shadowOf(app).peekNextStartedService() != null);
		assertEquals(TCPPushService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		// One registration is expected to add exactly two rows.
		assertEquals(before + 2, KcoolServer.get().getStore().table("pushregs").rows().size());
	}
}
