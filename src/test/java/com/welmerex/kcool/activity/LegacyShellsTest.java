/*
 * Exercises the two home screens: menus, grid cells and tiles must start the expected activities,
 * a crash log left on storage must be uploaded at start, and the application list must still show
 * a tile when the server cannot be reached. setUp logs in, sets Global.launchFromSelf and stores
 * the gesture-lock preference value "ignore" before any screen is built. Each test calls
 * TestServer.settle after its last step.
 */
package com.welmerex.kcool.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import com.welmerex.kcool.KcoolTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.GridView;
import android.widget.ListView;

import java.io.File;
import java.nio.file.Files;

import com.welmerex.kcool.R;
import com.welmerex.kcool.TestServer;
import com.welmerex.kcool.model.ApplicationModel;
import com.welmerex.kcool.model.ZoneInfo;
import com.welmerex.kcool.reading.bookshelf.BookStoreActivity;
import com.welmerex.kcool.util.ActivityUtil;
import com.welmerex.kcool.util.Global;

import stubserver.KcoolServer;

@RunWith(KcoolTestRunner.class)
public class LegacyShellsTest {
	private Application app;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		TestServer.login();
		Global.launchFromSelf = true;
		ActivityUtil.setPreference(app, "gesture_lock_isset_type", "ignore");
	}

	/**
	 * Consumes the next started intent, so each assertion takes exactly one and the clicks must
	 * happen in the same order as the assertions.
	 */
	private String next(Activity a) {
		return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void myMainActivityMenusOpenTargets() throws Exception {
		Activity main = Robolectric.buildActivity(MyMainActivity.class, new Intent().putExtra("isFromLogin", true)).setup().get();
		main.findViewById(R.id.kcool_add_image).performClick();
		// The add button opens a popup window; the create-collaboration entry is found in that
		// popup's content view.
		shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.createcollaboration).performClick();
		assertEquals(WSCreateActivity.class.getName(), next(main));
		GridView grid = (GridView) main.findViewById(R.id.grid_view);
		// Grid cell 5 is built with getView and clicked directly, without being laid out in the
		// grid.
		grid.getAdapter().getView(5, null, grid).performClick();
		assertEquals(KMKnoByKnoSearchActivity.class.getName(), next(main));
		main.findViewById(R.id.serchFriend).performClick();
		assertEquals(WMFriendAddActivity.class.getName(), next(main));
		ListView apps = (ListView) main.findViewById(R.id.gridview);
		// Every tile with that name is clicked, using its position as the id.
		for (int i = 0; i < apps.getAdapter().getCount(); i++) {
			if ("电子书".equals(((ApplicationModel) apps.getAdapter().getItem(i)).getName())) {
				apps.performItemClick(null, i, i);
			}
		}
		assertEquals(BookStoreActivity.class.getName(), next(main));
		TestServer.settle();
	}

	@Test
	public void mainActivityUploadsCrashLogsAndOpensCooperationTargets() throws Exception {
		// The crash log is written before the activity is built so the start-up scan finds it; the
		// wait then looks for an errorlogs row with that file name.
		File crash = new File(Global.External_Storage_Directory_CrashFilePath, "crash-1.log");
		crash.getParentFile().mkdirs();
		Files.write(crash.toPath(), "java.lang.NullPointerException".getBytes());
		Activity main = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("isFromLogin", true)).setup().get();
		TestServer.await(() -> KcoolServer.get().getStore().table("errorlogs").rows().stream().anyMatch(r -> "crash-1.log".equals(r.get("NAME"))));
		main.findViewById(R.id.kcool_setting_image).performClick();
		assertEquals(MySettingActivity.class.getName(), next(main));
		main.findViewById(R.id.kcool_title_back_layout).performClick();
		assertEquals(MyFindUserInfoActivity.class.getName(), next(main));
		ListView zones = (ListView) main.findViewById(R.id.gridview);
		// The list holds entries that are not ZoneInfo, hence the instanceof check; the wait for
		// more than ten entries makes sure the zones have loaded.
		TestServer.await(() -> zones.getAdapter().getCount() > 10);
		for (int i = 0; i < zones.getAdapter().getCount(); i++) {
			Object zone = zones.getAdapter().getItem(i);
			if (zone instanceof ZoneInfo && "流程创新小组".equals(((ZoneInfo) zone).mPmName)) {
				zones.performItemClick(zones.getAdapter().getView(i, null, zones), i, i);
			}
		}
		assertEquals(WSXTPMActivity.class.getName(), next(main));
		TestServer.settle();
	}

	/**
	 * Returns the first tile with that name, or null when none matches.
	 */
	private static ApplicationModel tile(ListView apps, String name) {
		for (int i = 0; i < apps.getAdapter().getCount(); i++)
			if (name.equals(((ApplicationModel) apps.getAdapter().getItem(i)).getName()))
				return (ApplicationModel) apps.getAdapter().getItem(i);
		return null;
	}

	@Test
	public void myMainActivityShowsCachedAppsWhenServerUnreachable() throws Exception {
		Activity main = Robolectric.buildActivity(MyMainActivity.class, new Intent().putExtra("isFromLogin", true)).setup().get();
		// The first screen, with the server reachable, must show the tile; after the server
		// address is changed to a loopback port with no service, a new screen must still show it
		// from what was saved before.
		TestServer.await(() -> tile((ListView) main.findViewById(R.id.gridview), "产品协作").isShow());
		TestServer.settle();
		Global.getGlobal(app).setKcool_server("http://127.0.0.1:1/services/kcool");
		Activity again = Robolectric.buildActivity(MyMainActivity.class, new Intent().putExtra("isFromLogin", true)).setup().get();
		TestServer.settle();
		assertTrue(tile((ListView) again.findViewById(R.id.gridview), "产品协作").isShow());
	}
}
