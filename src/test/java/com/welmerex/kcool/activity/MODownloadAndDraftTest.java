/*
 * Covers the user's download log screen and the draft box. The download test inserts a log row for
 * user 1002, logs in as that user, then downloads, opens and deletes that one record, confirming
 * each result on screen or in the server store. Rows are found by their shown name through
 * TestServer.rowWith rather than by position, and are rebuilt on every check so they show current
 * state. The draft test saves a reply in the local database, reaches it through the zone list,
 * re-sends it, and checks both the server comments table and the emptied local table.
 */
package com.welmerex.kcool.activity;

import com.welmerex.kcool.KcoolTestRunner;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.welmerex.kcool.R;
import com.welmerex.kcool.TestServer;
import com.welmerex.kcool.http.HttpManager;
import com.welmerex.kcool.http.event.ReqLogInEvent;
import com.welmerex.kcool.model.ReplyInfo;
import com.welmerex.kcool.util.Util;
import com.lidroid.xutils.db.sqlite.Selector;

import stubserver.KcoolServer;

@RunWith(KcoolTestRunner.class)
public class MODownloadAndDraftTest {

	@Test
	public void downloadsOpensAndDeletesLoggedFile() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		TestServer.login();
		// lisi's own download log, so that the delete below leaves the seeded records alone
		KcoolServer.get().getStore().table("downloadlogs").insert(Map.of("USERID", "1002", "TYPE", "1", "AFFIXID", "4004",
				"AFFIXNAME", "需求说明.txt", "AFFIXPATH", "guide.txt", "DOWNLOADTIME", "2024-05-06 09:00:00"));
		// This second login replaces the session from TestServer.login, so the list shows the log
		// of user 1002 including the inserted row.
		HttpManager.doPostWebServiceEvent(new ReqLogInEvent("lisi", "123456"), app);
		Activity a = Robolectric.buildActivity(MODownloadListActivity.class).setup().get();
		ListView list = (ListView) a.findViewById(R.id.listView);
		TestServer.await(() -> TestServer.rowWith(list, R.id.kcool_affixname, "需求说明.txt") != null);
		TestServer.rowWith(list, R.id.kcool_affixname, "需求说明.txt").findViewById(R.id.download_layout).performClick();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		TestServer.await(() -> "已下载".equals(((TextView) TestServer.rowWith(list, R.id.kcool_affixname, "需求说明.txt").findViewById(R.id.kcool_download_progress)).getText().toString()));
		// Once downloaded, a tap on the same row opens the file with an ACTION_VIEW intent started
		// on the application.
		TestServer.rowWith(list, R.id.kcool_affixname, "需求说明.txt").findViewById(R.id.download_layout).performClick();
		TestServer.await(() -> shadowOf(app).peekNextStartedActivity() != null);
		assertEquals(Intent.ACTION_VIEW, shadowOf(app).getNextStartedActivity().getAction());
		// The delete button stays hidden until the title image switches the list into selection
		// mode.
		assertFalse(a.findViewById(R.id.delete).isShown());
		a.findViewById(R.id.kcool_title_image).performClick();
		((CheckBox) TestServer.rowWith(list, R.id.kcool_affixname, "需求说明.txt").findViewById(R.id.kcool_file_checked)).setChecked(true);
		a.findViewById(R.id.delete).performClick();
		// The success toast is awaited first, then the store must no longer hold the 1002 record
		// for attachment 4004.
		TestServer.await(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(KcoolServer.get().getStore().table("downloadlogs").rows().stream()
				.anyMatch(r -> "1002".equals(r.get("USERID")) && "4004".equals(r.get("AFFIXID"))));
	}

	@Test
	public void selectAllEndsWithSelection() throws Exception {
		TestServer.login();
		Activity a = Robolectric.buildActivity(MODownloadListActivity.class).setup().get();
		ListView list = (ListView) a.findViewById(R.id.listView);
		TestServer.await(() -> TestServer.rowWith(list, R.id.kcool_affixname, "需求说明.txt") != null);
		// The title image is clicked twice, back is sent, then it is clicked once more; after that
		// sequence the row's checkbox must be unchecked.
		a.findViewById(R.id.kcool_title_image).performClick();
		a.findViewById(R.id.kcool_title_image).performClick();
		a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		a.findViewById(R.id.kcool_title_image).performClick();
		assertFalse(((CheckBox) TestServer.rowWith(list, R.id.kcool_affixname, "需求说明.txt").findViewById(R.id.kcool_file_checked)).isChecked());
	}

	@Test
	public void savedDraftIsListedAndResent() throws Exception {
		TestServer.login();
		ReplyInfo draft = new ReplyInfo(RuntimeEnvironment.getApplication());
		draft.mZoneID = "303";
		draft.mZoneName = "流程创新小组";
		draft.mHoldID = "413";
		draft.mHolderName = "流程讨论";
		draft.mType = 1;
		draft.mContent = "草稿里的回复";
		// The draft is saved to the local database with its zone, holder, type 1 and content.
		Util.saveDraft(RuntimeEnvironment.getApplication(), draft);
		Activity box = Robolectric.buildActivity(MODraftBoxListActivity.class).setup().get();
		ListView zones = (ListView) box.findViewById(R.id.mlist);
		// The zone row is read at position 1, so one entry comes before it at position 0.
		assertEquals("流程创新小组", ((TextView) zones.getAdapter().getView(1, null, zones).findViewById(R.id.title)).getText().toString());
		zones.performItemClick(null, 1, 0);
		Activity drafts = Robolectric.buildActivity(MODraftBoxActivity.class, shadowOf(box).getNextStartedActivity()).setup().get();
		// The title image and back are pressed in the draft screen before the upload button, whose
		// confirmation dialog is accepted next.
		drafts.findViewById(R.id.kcool_title_image).performClick();
		drafts.findViewById(R.id.kcool_title_back).performClick();
		drafts.findViewById(R.id.download).performClick();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestServer.await(() -> "完成上传任务！".equals(ShadowToast.getTextOfLatestToast()));
		// After the upload the reply text must be in the server's comments table.
		assertEquals(true, KcoolServer.get().getStore().table("comments").rows().stream().anyMatch(r -> "草稿里的回复".equals(r.get("CONTENT"))));
		// No ReplyInfo rows may remain in the local database after the upload.
		assertEquals(0, Util.getDBUtils(drafts).findAll(Selector.from(ReplyInfo.class)).size());
	}
}
