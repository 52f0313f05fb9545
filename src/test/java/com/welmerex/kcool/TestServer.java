package com.welmerex.kcool;

import java.io.File;
import java.util.concurrent.Callable;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import android.view.View;
import android.widget.AbsListView;

import com.welmerex.kcool.http.HttpManager;
import com.welmerex.kcool.http.event.ReqLogInEvent;
import com.welmerex.kcool.http.event.RspKCoolEvent;
import com.welmerex.kcool.util.ActivityUtil;
import com.welmerex.kcool.util.Global;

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
		start();
		// as MyLogInActivity does before it logs in
		Global.getGlobal(RuntimeEnvironment.getApplication()).setServerUrl(ActivityUtil.getTestEnv());
		return HttpManager.doPostWebServiceEvent(new ReqLogInEvent(USER, PASSWORD), RuntimeEnvironment.getApplication());
	}

	/** The view a list's adapter gives for a position (headers included), built as the list would. */
	public static View row(AbsListView list, int position) {
		return list.getAdapter().getView(position, null, list);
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
}
