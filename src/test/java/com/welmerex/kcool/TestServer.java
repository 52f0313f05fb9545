package com.welmerex.kcool;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;

import com.welmerex.kcool.activity.CMImgsSelectActivity;

import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;

import com.welmerex.kcool.http.HttpManager;
import com.welmerex.kcool.http.HttpThread;
import com.welmerex.kcool.http.event.ReqLogInEvent;
import com.welmerex.kcool.http.event.RspKCoolEvent;
import com.welmerex.kcool.util.ActivityUtil;
import com.welmerex.kcool.util.Global;

import stubserver.KcoolServer;

/** Starts the server stand-in (stubs/server) once per test JVM, on the port the app's server settings name. */
public final class TestServer {

	public static final int PORT = 18080;
	public static final String USER = "test";
	public static final String PASSWORD = "123456";

	public static synchronized void start() throws Exception {
		// Robolectric loads this class once per sandbox: the JVM-wide property keeps it to one server.
		if (System.getProperty("kcool.test.server") != null) {
			return;
		}
		stubserver.KcoolServer.start(PORT, new File("stubs/server/data"));
		System.setProperty("kcool.test.server", "started");
	}

	/** Starts the server and logs the test user in through the app's own loginNew call (session kept in Global). */
	public static RspKCoolEvent login() throws Exception {
		return login(USER, PASSWORD);
	}

	/** The same, for another account of the data. */
	public static RspKCoolEvent login(String user, String password) throws Exception {
		start();
		// Global is a process-wide singleton: drop the one an earlier test built on its own application
		Global.exit(RuntimeEnvironment.getApplication());
		// as MyLogInActivity does before it logs in
		Global.getGlobal(RuntimeEnvironment.getApplication()).setServerUrl(ActivityUtil.getTestEnv());
		return HttpManager.doPostWebServiceEvent(new ReqLogInEvent(user, password), RuntimeEnvironment.getApplication());
	}

	/** The view a list's adapter gives for a position (headers included), built as the list would. */
	public static View row(AbsListView list, int position) {
		return list.getAdapter().getView(position, null, list);
	}

	/** The text of view id in each row the list's adapter gives (rows without it skipped), "|" after each. */
	public static String texts(AbsListView list, int id) {
		StringBuilder s = new StringBuilder();
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			View t = row(list, i).findViewById(id);
			if (t instanceof android.widget.TextView)
				s.append(((android.widget.TextView) t).getText()).append('|');
		}
		return s.toString();
	}

	/** The first row the list's adapter gives whose view id is shown with the text (any text when null), or null. */
	public static View rowWith(AbsListView list, int id, String text) {
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			View r = row(list, i), t = r.findViewById(id);
			if (t != null && t.getVisibility() == View.VISIBLE
					&& (text == null || text.equals(((android.widget.TextView) t).getText().toString())))
				return r;
		}
		return null;
	}

	/** The class name of the next activity the context started (taken off the list), or null. */
	public static String started(ContextWrapper context) {
		Intent i = shadowOf(context).getNextStartedActivity();
		return i == null ? null : i.getComponent().getClassName();
	}

	/** A tap on a list row, as the list reports it to its OnItemClickListener. */
	public static void clickItem(AbsListView list, int position) {
		list.performItemClick(row(list, position), position, list.getAdapter().getItemId(position));
	}

	/** Runs the main looper until the condition holds (requests answer on their own threads), or fails after 15 s. */
	public static void await(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		while (!Boolean.TRUE.equals(condition.call())) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			ShadowLooper.idleMainLooper();
			Thread.sleep(20);
		}
		ShadowLooper.idleMainLooper();
	}

	/** Lets the requests still running (HttpThread) answer and the main looper handle the replies, so that none lands in the next test. */
	public static void settle() throws Exception {
		await(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t instanceof HttpThread && t.isAlive()));
	}

	/** Runs the steps with the server address pointed at a closed port, so each request they start fails, lets those requests answer, and points the address back. */
	public static <T> T whileServerDown(Callable<T> steps) throws Exception {
		Global global = Global.getGlobal(RuntimeEnvironment.getApplication());
		String server = global.getKcool_server();
		global.setKcool_server("http://127.0.0.1:1/services");
		try {
			T result = steps.call();
			settle();
			return result;
		} finally {
			global.setKcool_server(server);
		}
	}

	/** The next screen started views a copy of the server's file, decrypted. */
	public static void opens(String serverFile) throws Exception {
		ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		await(() -> app.peekNextStartedActivity() != null);
		Intent view = app.getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertArrayEquals(Files.readAllBytes(Paths.get("stubs/server/data/files/" + serverFile)),
				Files.readAllBytes(Paths.get(view.getData().getPath())));
	}

	/** Answers the picture picker the screen just opened as the camera app would (an 8x8 photo) and hands the picker's result back. */
	public static void takePhoto(Activity host) {
		Intent pick = shadowOf(host).getNextStartedActivity();
		Activity select = Robolectric.buildActivity(CMImgsSelectActivity.class, pick).setup().get();
		select.findViewById(R.id.btn_take_photo).performClick();
		Intent photo = new Intent().putExtra("data", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
		shadowOf(select).receiveResult(shadowOf(select).getNextStartedActivity(), Activity.RESULT_OK, photo);
		shadowOf(host).receiveResult(pick, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
	}

	/** Taps send, then Back and confirms the cancel, all while the server is held, so the reply comes only after the cancel. */
	public static void sendThenCancel(Activity screen, View send) {
		synchronized (KcoolServer.get().getStore()) {
			send.performClick();
			screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			ShadowLooper.idleMainLooper();
		}
	}
}
