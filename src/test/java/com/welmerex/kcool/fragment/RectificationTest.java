/*
 * Tests the rectification (整改) workflow on zone 309's problem comments, running the app's screens
 * against rows in the stub server's comments, praises and files tables. The static helpers build
 * the problem screen after its fragment's delay, read a comment field, and perform the shared
 * reply-then-mark-qualified sequence. The tests assert server state rather than view text where
 * the server is the source of truth. A setup hook logs in before each test and a teardown hook
 * settles pending requests after it.
 */
package com.welmerex.kcool.fragment;

import static com.welmerex.kcool.activity.PatrolInspectionTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.welmerex.kcool.GroupHost;
import com.welmerex.kcool.KcoolTestRunner;
import com.welmerex.kcool.R;
import com.welmerex.kcool.TestServer;
import com.welmerex.kcool.activity.KMEditorInspectionActivity;
import com.welmerex.kcool.activity.MyRectifyActivity;
import com.welmerex.kcool.activity.WSActivityNew;
import com.welmerex.kcool.activity.WSProblemActivity;

@RunWith(KcoolTestRunner.class)
@Config(shadows = {GroupHost.Child.class, GroupHost.Group.class, GroupHost.Launch.class})
public class RectificationTest {

	@Before
	public void login() throws Exception {
		TestServer.login();
	}

	/** Lets the requests still running answer here, not in the next test. */
	@After
	public void settle() throws Exception {
		TestServer.settle();
	}

	static String field(String commentId, String field) {
		// Uses the first comments row with that COMMENTID. get(0) throws when no such row exists,
		// so the code calls this only where the row is expected.
		return rows("comments", "COMMENTID", commentId).get(0).get(field);
	}

	/** The problems of zone 309 as its shell shows them, loaded after the fragment's 100 ms wait. */
	static Activity problems() {
		Activity a = Robolectric.buildActivity(WSProblemActivity.class, zone(WSProblemActivity.class, "309", "0")).setup().get();
		// Advances the main looper clock by 100 ms, so the fragment's delayed load request is
		// sent.
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		return a;
	}

	/** Replies to the comment row of the list, optionally with a photo, and sets it rectified once the reply shows. */
	static void replyAndRectify(Activity a, ListView list, String comment, String reply, boolean photo) throws Exception {
		assertFalse(a.findViewById(R.id.kcool_vmchat_et_msg).isShown()); // the reply bar shows once 评论 is tapped
		row(list, comment).findViewById(R.id.divcomment).performClick();
		// Looks the input up through the decor view, because the bar becomes visible only after
		// the comment tap.
		text(a.getWindow().getDecorView(), R.id.kcool_vmchat_et_msg).setText(reply);
		if (photo) {
			a.findViewById(R.id.kcool_vmchat_btn_image).performClick();
			TestServer.takePhoto(a);
		}
		a.findViewById(R.id.kcool_vmchat_btn_send).performClick();
		// The state control is shown only once the problem has a reply. Waiting for the reply row
		// therefore keeps the next click from landing on a hidden view.
		TestServer.await(() -> row(list, reply) != null);
		row(list, comment).findViewById(R.id.ll_state).performClick();
		// Choosing qualified in the state popup is what later sets ZGSTATE to "1" on the server.
		popup().getContentView().findViewById(R.id.qualified).performClick();
	}

	@Test
	public void problemAssignPraiseReplyWithPictureAndState() throws Exception {
		Activity a = problems();
		ListView list = (ListView) a.findViewById(R.id.msglist);
		TestServer.await(() -> row(list, "地面有纸屑") != null);

		row(list, "地面有纸屑").findViewById(R.id.editor_designate).performClick();
		Dialog people = ShadowDialog.getLatestDialog();
		ListView users = (ListView) people.findViewById(R.id.listview_people);
		TestServer.await(() -> row(users, "李四") != null);
		row(users, "李四").findViewById(R.id.cb_check).performClick();
		people.findViewById(R.id.pople_ok).performClick();
		// Ticking that user and confirming must store user id 1002 in ASSIGNUSERIDS of problem
		// 6010.
		TestServer.await(() -> "1002".equals(field("6010", "ASSIGNUSERIDS")));

		row(list, "地面有纸屑").findViewById(R.id.kcool_discuss_praise_div).performClick();
		// The praise is stored keyed by the problem's id in SEQID.
		TestServer.await(() -> !rows("praises", "SEQID", "6010").isEmpty());

		assertEquals(View.GONE, ((View) row(list, "地面有纸屑").findViewById(R.id.kcool_discuss_state_tv).getParent()).getVisibility()); // 整改确认? shows once the problem has a reply
		replyAndRectify(a, list, "地面有纸屑", "已清扫", true);
		assertEquals("6010", rows("comments", "CONTENT", "已清扫").get(0).get("PARENTID"));
		// The reply is a child comment of 6010. The photo is stored as exactly one files row keyed
		// by the reply's own COMMENTID.
		assertEquals(1, rows("files", "SEQID", rows("comments", "CONTENT", "已清扫").get(0).get("COMMENTID")).size());
		TestServer.await(() -> "1".equals(field("6010", "ZGSTATE")));
	}

	@Test
	public void filterTheProblemsByItemAndUser() throws Exception {
		Activity a = problems();
		a.findViewById(R.id.filter).performClick();
		assertFalse(popup().getContentView().findViewById(R.id.grid).isShown()); // no state grid on the 未整改 tab
		popup().dismiss();
		// Switching to the rb_has tab shows a second page. Its list lives in the second child of
		// the content view, not under the first msglist id.
		a.findViewById(R.id.rb_has).performClick();
		ShadowLooper.idleMainLooper();
		ListView list = (ListView) ((ViewGroup) a.findViewById(R.id.content)).getChildAt(1).findViewById(R.id.msglist);
		TestServer.await(() -> row(list, "地面有纸屑") != null);
		a.findViewById(R.id.filter).performClick();
		View filter = popup().getContentView();
		// the item and user lists load a second and a half after the screen opens
		ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
		TestServer.await(() -> withText(filter, "卫生检查") != null && withText(filter, "李四") != null);
		((View) withText(filter, "卫生检查").getParent()).performClick();
		TestServer.await(() -> withText(filter, "价签合格率") != null);
		((View) withText(filter, "价签合格率").getParent()).findViewById(R.id.check).performClick();
		((View) withText(filter, "李四").getParent()).findViewById(R.id.check).performClick();
		filter.findViewById(R.id.commit).performClick();
		// After filtering by the sub-item and the user, only the matching problem remains and the
		// other drops out.
		TestServer.await(() -> row(list, "价签不清晰") != null && row(list, "地面有纸屑") == null);
	}

	@Test
	public void myRectificationTasksFromTheZoneChat() throws Exception {
		WSActivityNew shell = Robolectric.buildActivity(WSActivityNew.class,
				zone(WSActivityNew.class, "309", "0").putExtra("data_tag_group_id", "609")).setup().get();
		Activity chat = shell.getLocalActivityManager().getActivity("WMChatActivity");
		chat.findViewById(R.id.noDealTips).performClick();
		Activity a = Robolectric.buildActivity(MyRectifyActivity.class, shadowOf(chat).getNextStartedActivity()).setup().get();
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		ListView list = (ListView) a.findViewById(R.id.msglist);
		TestServer.await(() -> row(list, "价签不清晰") != null);
		replyAndRectify(a, list, "价签不清晰", "已更换价签", false);
		TestServer.await(() -> "1".equals(field("6012", "ZGSTATE")));
	}

	@Test
	public void editThenDeleteAnInspectionComment() throws Exception {
		Activity a = problems();
		ListView list = (ListView) a.findViewById(R.id.msglist);
		TestServer.await(() -> row(list, "垃圾桶未清理") != null);
		row(list, "垃圾桶未清理").findViewById(R.id.editor_inspection).performClick();
		// The intent is kept so the editor can be opened a second time for the delete step.
		android.content.Intent edit = shadowOf(a).getNextStartedActivity();
		Activity editor = Robolectric.buildActivity(KMEditorInspectionActivity.class, edit).setup().get();
		text(editor.getWindow().getDecorView(), R.id.edit_txt).setText("垃圾桶已满");
		editor.findViewById(R.id.kcool_title_image).performClick();
		// The editor finishes itself once the save is answered, so finishing marks the update as
		// stored.
		TestServer.await(() -> editor.isFinishing());
		assertEquals("垃圾桶已满", field("6013", "CONTENT"));

		Activity again = Robolectric.buildActivity(KMEditorInspectionActivity.class, edit).setup().get();
		again.findViewById(R.id.del_comment_tv).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestServer.await(() -> rows("comments", "COMMENTID", "6013").isEmpty());
	}
}
