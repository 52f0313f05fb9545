/*
 * Covers the profile screen in two roles: the signed-in user's own "me" tab, and another user's
 * page. On the own tab, the test waits for the profile name to load, then taps the avatar and
 * feeds a photo in. It checks that the server's USERFACE for user 1003 changed after the success
 * toast. On the other page, it taps add-friend, confirms, and checks that a pending friend row now
 * exists. Both tests read the stub server's store directly to verify what the app sent.
 */
package com.welmerex.kcool.activity;

import com.welmerex.kcool.KcoolTestRunner;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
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
import android.widget.TextView;

import com.welmerex.kcool.R;
import com.welmerex.kcool.TestServer;
import com.welmerex.kcool.http.HttpManager;
import com.welmerex.kcool.http.event.ReqLogInEvent;
import com.welmerex.kcool.fragment.MyFindUserInfoFragment;
import com.welmerex.kcool.homes.PackingFragmentActivity;

import stubserver.KcoolServer;

@RunWith(KcoolTestRunner.class)
public class MyFindUserInfoTest {

	/**
	 * Every test starts with a logged-in session from the shared helper.
	 */
	@Before
	public void setUp() throws Exception {
		TestServer.login();
	}

	@Test
	public void meTabShowsOwnProfileAndUploadsNewAvatar() throws Exception {
		// The fragment is hosted in PackingFragmentActivity by passing its canonical class name in
		// FNAME.
		Intent tab = new Intent().putExtra("IS_HIDE_TITLE", true).putExtra("FNAME", MyFindUserInfoFragment.class.getCanonicalName());
		// A second log-in as another account is posted before the tab is built. The awaited name
		// and the row 1003 lookup below expect the tab to show that account.
		HttpManager.doPostWebServiceEvent(new ReqLogInEvent("wangwu", "123456"), RuntimeEnvironment.getApplication());
		Activity me = Robolectric.buildActivity(PackingFragmentActivity.class, tab).setup().get();
		// The name field is filled by a network reply, so it is polled rather than read once.
		TestServer.await(() -> "王五".equals(((TextView) me.findViewById(R.id.kcool_name_text)).getText().toString()));
		// The old value is read before the upload, so the final check proves the server value
		// changed, not just that it is set.
		String oldFace = KcoolServer.get().getStore().table("users").byKey("1003").get("USERFACE");
		me.findViewById(R.id.user_face).performClick();
		// Answers the photo picker the avatar tap opened with a captured image.
		TestServer.takePhoto(me);
		TestServer.await(() -> "图像修改成功！".equals(ShadowToast.getTextOfLatestToast()));
		// Inequality with the earlier value is the only check on the new avatar; its content is
		// not compared.
		assertNotEquals(oldFace, KcoolServer.get().getStore().table("users").byKey("1003").get("USERFACE"));
	}

	@Test
	public void otherProfileSendsFriendRequest() throws Exception {
		// The profile to show is chosen by the friendId extra.
		Activity a = Robolectric.buildActivity(MyFindUserInfoActivity.class, new Intent().putExtra("friendId", "1004")).setup().get();
		TestServer.await(() -> "赵六".equals(((TextView) a.findViewById(R.id.kcool_name_text)).getText().toString()));
		// The tap opens a confirmation dialog. Its negative button is the one the test presses to
		// submit the request, and the toast awaited next confirms that.
		a.findViewById(R.id.add_friend_layout).performClick();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		TestServer.await(() -> "已提交好友申请".equals(ShadowToast.getTextOfLatestToast()));
		// Looks for a request row from 1001 to 1004 with STATUS "0". anyMatch is used so earlier
		// rows in the table do not matter.
		assertEquals(true, KcoolServer.get().getStore().table("friends").rows().stream()
				.anyMatch(r -> "1001".equals(r.get("USERID")) && "1004".equals(r.get("FRIENDID")) && "0".equals(r.get("STATUS"))));
	}
}
