/*
 * Tests that TwoGenerMainActivity, once built with the isFromLogin extra after TestServer.login(),
 * starts, hosts and shows the right things. The four cases are the gesture lock and home tabs, a
 * share board after a book hand-over broadcast, the upload of a crash log found on storage, and
 * the books tab dot. Hosted child screens are looked up by class name through the static
 * TwoGenerMainActivity.manger. Every test ends with TestServer.settle(), so requests still running
 * answer before the next test starts. All tests but the first set gesture_lock_isset_type to
 * "ignore", which keeps the lock screen out of their flow.
 */
package com.welmerex.kcool.homes;

import com.welmerex.kcool.KcoolTestRunner;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.view.ViewGroup;

import com.welmerex.ebookdrift.ReceiveBookDialog;
import com.welmerex.kcool.GroupHost;
import com.welmerex.kcool.R;
import com.welmerex.kcool.TestServer;
import com.welmerex.kcool.activity.AssetManagActivity;
import com.welmerex.kcool.activity.GestureLockActivity;
import com.welmerex.kcool.activity.newscenter.RecommendListActivity;
import com.welmerex.kcool.util.ActivityUtil;
import com.welmerex.kcool.util.Global;

import stubserver.KcoolServer;

@RunWith(KcoolTestRunner.class)
@Config(shadows = {GroupHost.Child.class, GroupHost.Group.class, GroupHost.Launch.class})
public class TwoGenerMainActivityTest {

	@Test
	public void opensLockThenHomeModulesAndMeTab() throws Exception {
		TestServer.login();
		// With launchFromSelf set and no gesture-lock preference written, the first activity the
		// main screen starts is expected to be GestureLockActivity.
		Global.launchFromSelf = true;
		Intent in = new Intent().putExtra("isFromLogin", true);
		TwoGenerMainActivity main = Robolectric.buildActivity(TwoGenerMainActivity.class, in).setup().get();
		assertEquals(GestureLockActivity.class.getName(), shadowOf((Activity) main).getNextStartedActivity().getComponent().getClassName());
		// The home screen is a child hosted by the main activity, so it is fetched from manger
		// rather than built. Its tab row is the first child of the hlv_simple_list container.
		TwoGenerHomeActivity home = (TwoGenerHomeActivity) TwoGenerMainActivity.manger.getActivity(TwoGenerHomeActivity.class.getName());
		ViewGroup tabs = (ViewGroup) ((ViewGroup) home.findViewById(R.id.hlv_simple_list)).getChildAt(0);
		// The tabs are filled from a server reply, so the test waits until all five have been
		// added.
		TestServer.await(() -> tabs.getChildCount() == 5);
		assertNotNull(TwoGenerMainActivity.manger.getActivity(RecommendListActivity.class.getName()));
		home.findViewById(R.id.more).performClick();
		Intent scan = shadowOf((Activity) main).getNextStartedActivity();
		assertEquals(AssetManagActivity.class.getName(), scan.getComponent().getClassName());
		// ShadowMediaPlayer needs media info for any data source it is given; this provider
		// returns a default MediaInfo for every source so the player can be set up.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo()); // the scanner's beep
		// Building the scanner from the captured intent checks that it can start with the extras
		// the home screen passed.
		Robolectric.buildActivity(AssetManagActivity.class, scan).setup();
		((LinearLayout) main.findViewById(R.id.rb_main_layout)).getChildAt(3).performClick();
		// Child 3 of rb_main_layout is the fourth bottom tab; clicking it makes the main activity
		// host PackingFragmentActivity, which is then fetched by class name.
		Activity me = TwoGenerMainActivity.manger.getActivity(PackingFragmentActivity.class.getName());
		TestServer.await(() -> "张三".equals(((TextView) me.findViewById(R.id.kcool_name_text)).getText().toString()));
		assertEquals(View.GONE, me.findViewById(R.id.send_message_layout).getVisibility()); // own profile
		TestServer.settle();
	}

	@Test
	public void handedBookIsSharedToWeChat() throws Exception {
		TestServer.login();
		ActivityUtil.setPreference(RuntimeEnvironment.getApplication(), "gesture_lock_isset_type", "ignore");
		TwoGenerMainActivity main = Robolectric.buildActivity(TwoGenerMainActivity.class, new Intent().putExtra("isFromLogin", true)).setup().get();
		// The broadcast carries the book name and photo extras that the hand-over dialog reads.
		main.sendBroadcast(new Intent("CAST_ACTION_BOOK_HAND").putExtra("BOOKNAME", "高效能人士的七个习惯").putExtra("BOOKPHOTO", "book3001.png"));
		// Idling the main looper delivers the broadcast to the activity's receiver, which shows
		// the dialog.
		ShadowLooper.idleMainLooper();
		// the loading dialog of a reply may be shown after the hand-over dialog
		ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof ReceiveBookDialog).findFirst().get().findViewById(R.id.confirm_bt).performClick();
		// Advancing the clock by one second runs delayed posts, so the share board popup is open
		// before it is looked up.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		PopupWindow board = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		board.getContentView().findViewById(R.id.wechat).performClick();
		ShadowLooper.idleMainLooper();
		// "分享成功" is the success toast text shown after the share completes.
		assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
		TestServer.settle();
	}

	@Test
	public void crashLogLeftAtStartIsSent() throws Exception {
		TestServer.login();
		ActivityUtil.setPreference(RuntimeEnvironment.getApplication(), "gesture_lock_isset_type", "ignore");
		// A file left in the crash directory before the activity starts is what the start-up code
		// is expected to find and send.
		File crash = new File(Global.External_Storage_Directory_CrashFilePath, "crash-shell.log");
		crash.getParentFile().mkdirs();
		Files.write(crash.toPath(), "java.lang.NullPointerException".getBytes());
		Robolectric.buildActivity(TwoGenerMainActivity.class, new Intent().putExtra("isFromLogin", true)).setup();
		// Success is a row in the server's errorlogs table whose NAME matches the file name.
		TestServer.await(() -> KcoolServer.get().getStore().table("errorlogs").rows().stream().anyMatch(r -> "crash-shell.log".equals(r.get("NAME"))));
		TestServer.settle();
	}

	@Test
	public void unreadBooksShowTheBooksTabDot() throws Exception {
		TestServer.login();
		ActivityUtil.setPreference(RuntimeEnvironment.getApplication(), "gesture_lock_isset_type", "ignore");
		// byKey returns the live row map of user 1001, so putting BOOKUNREAD into it changes what
		// the server replies.
		Map<String, String> auth = KcoolServer.get().getStore().table("auth").byKey("1001");
		auth.put("BOOKUNREAD", "2");
		TwoGenerMainActivity main = Robolectric.buildActivity(TwoGenerMainActivity.class, new Intent().putExtra("isFromLogin", true)).setup().get();
		// Child 2 of the bottom bar is the books tab; its option_red_point turns visible once the
		// unread count arrives.
		View dot = ((LinearLayout) main.findViewById(R.id.rb_main_layout)).getChildAt(2).findViewById(R.id.option_red_point);
		TestServer.await(() -> dot.getVisibility() == View.VISIBLE);
		TestServer.settle();
		// The shared row is put back to zero so later tests that read the same server store see no
		// unread books.
		auth.put("BOOKUNREAD", "0");
	}
}
