/*
 * Robolectric tests for the work-zone screens: the zone's discussion list and detail, creating and
 * editing discussions, replies to discussions and tasks, reply drafts and scores, inline replies
 * to one comment, zone files, and what happens when a send is cancelled or the screen is left. The
 * GroupHost shadows let the zone screen host its tab activities, so a child such as the discussion
 * list is reached through getLocalActivityManager. Screen and store helpers (open, next, click,
 * row, rowView, type, tap, text, record) come from WSZoneTest, while attachPicture, pickMember, ok
 * and task here are package-visible. The tests check results by finding store records by a field
 * value and then following their ids across tables, such as a discussion's DISID into files.SEQID.
 */
package com.welmerex.kcool.activity;

import static com.welmerex.kcool.activity.WSZoneTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.lidroid.xutils.DbUtils;
import com.welmerex.kcool.GroupHost;
import com.welmerex.kcool.KcoolTestRunner;
import com.welmerex.kcool.R;
import com.welmerex.kcool.TestServer;
import com.welmerex.kcool.model.DisInfo;
import com.welmerex.kcool.model.ReplyInfo;

import stubserver.KcoolServer;

@RunWith(KcoolTestRunner.class)
@Config(shadows = {GroupHost.Child.class, GroupHost.Group.class, GroupHost.Launch.class})
public class WSDiscussTest {

	@Before
	public void login() throws Exception {
		TestServer.login();
	}

	@Test
	public void readsDiscussionsAndDetailWithComments() throws Exception {
		// The zone comes from WSZoneTest.zone(), and the tip stays hidden because it has no
		// message count.
		WSActivity zone = open(WSActivity.class, WSZoneTest.zone());
		assertFalse(zone.findViewById(R.id.tip).isShown()); // no unread tip without a message count
		// The discussion list is a child activity that the zone screen hosts under the id
		// "WSDiscussListActivity".
		WSDiscussListActivity list = (WSDiscussListActivity) zone.getLocalActivityManager().getActivity("WSDiscussListActivity");
		ListView lv = (ListView) list.findViewById(R.id.kcool_discussdetail_discusslist);
		click(lv, row(lv, R.id.kcool_discuss_title, "需求讨论"));
		Intent open = shadowOf(list).getNextStartedActivity();
		// The chosen discussion has id 401, which the detail screen is opened with.
		assertEquals("401", open.getStringExtra("data_tag_item_id"));
		WSDiscussDetailActivity1 d = open(WSDiscussDetailActivity1.class, open);
		row((ListView) d.findViewById(R.id.listview), R.id.kcool_file_reply_content, "大家有什么意见？");
		// The detail title is the discussion subject prefixed with "讨论：".
		assertEquals("讨论：需求讨论", text(d, R.id.title));
	}

	/** Hands the screen a picture as the image picker returns it (a real file, then saveAnnex uploads it). */
	static void attachPicture(Activity a, int pickId) throws Exception {
		// nanoTime makes each file name distinct, so two pictures attached in one test are two
		// separate files.
		File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), "p" + System.nanoTime() + ".png");
		// Writes a real 8×8 RGB PNG, so the upload has actual bytes and the stored extension is
		// "png".
		ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", f);
		a.findViewById(pickId).performClick();
		Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
		// The tap must start the image picker CMImgsSelectActivity; any other screen fails here.
		assertEquals(CMImgsSelectActivity.class.getName(), pick.getComponent().getClassName());
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("com.welmerex.kcool.resultcode", 1)
				.putExtra("com.welmerex.kcool.resultfilepath", f.getPath()));
	}

	/** Opens the member picker dialog behind the view and ticks one member. */
	static void pickMember(Activity a, int optId, String name) throws Exception {
		a.findViewById(optId).performClick();
		// The latest dialog is the member picker opened by the tap just before.
		Dialog dlg = ShadowDialog.getLatestDialog();
		ListView lv = (ListView) dlg.findViewById(R.id.kcool_select_member_list);
		click(lv, row(lv, R.id.kcool_select_member_name, name));
		dlg.findViewById(R.id.kcool_select_member_ok).performClick();
	}

	@Test
	public void postsAndEditsDiscussionWithReceiverAndPicture() throws Exception {
		// Zone 301 is the zone the discussion is created in.
		Intent create = new Intent().putExtra("data_tag_discuss_id", "301");
		WSDiscussCreateActivity c = open(WSDiscussCreateActivity.class, create);
		type(c, R.id.kcool_publishdiscuss_input_subject, "周会安排");
		type(c, R.id.kcool_publishdiscuss_input_content, "周五下午开会");
		pickMember(c, R.id.kcool_publishdiscuss_opt_receiver, "王五");
		attachPicture(c, R.id.kcool_publishdiscuss_pick_attachment);
		tap(c, R.id.kcool_title_image);
		TestServer.await(() -> c.isFinishing());
		Map<String, String> dis = record("dis", "SUBJECT", "周会安排");
		// Joins the receiver ids and the file's extension into one string: 王五 is stored as "1003,"
		// and the picture as "png", giving "1003, png".
		assertEquals("1003, png", dis.get("TARGETUSERIDS") + " " + record("files", "SEQID", dis.get("DISID")).get("EXT"));

		// Reopens the new discussion by its generated DISID.
		Intent open = new Intent().putExtra("data_tag_discuss_id", "301").putExtra("data_tag_item_id", dis.get("DISID"));
		WSDiscussDetailActivity1 d = open(WSDiscussDetailActivity1.class, open);
		// The edit button is visible only after the detail has loaded, hence the wait.
		TestServer.await(() -> d.findViewById(R.id.editbutton).getVisibility() == View.VISIBLE);
		tap(d, R.id.editbutton);
		// next builds the edit screen from the Intent the detail started; its subject is prefilled
		// from the discussion.
		WSDiscussCreateActivity e = next(WSDiscussCreateActivity.class, d);
		EditText subject = (EditText) e.findViewById(R.id.kcool_publishdiscuss_input_subject);
		assertEquals("周会安排", subject.getText().toString());
		subject.setText("周会改期");
		tap(e, R.id.kcool_title_image);
		TestServer.await(() -> e.isFinishing());
		// The edit changes the same DISID row instead of adding another discussion.
		assertEquals("周会改期", record("dis", "DISID", dis.get("DISID")).get("SUBJECT"));
	}

	@Test
	public void repliesToDiscussionWithPictureOnly() throws Exception {
		// The DisInfo carries only mID 401, the discussion being replied to.
		DisInfo src = new DisInfo();
		src.mID = "401";
		Intent reply = new Intent().putExtra("data_tag_discuss_id", "301").putExtra("data_tag_discuss_detail", src)
				.putExtra(WSDiscussCreateActivity.PUBLISH_DISCUSS_TYPE, WSDiscussCreateActivity.PUBLISH_DISCUSS_TYPE_REPLY);
		WSDiscussCreateActivity c = open(WSDiscussCreateActivity.class, reply);
		attachPicture(c, R.id.kcool_publishdiscuss_pick_attachment);
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS); // the picture grid is laid out
		c.getBtFun().performClick();
		TestServer.await(() -> c.isFinishing());
		// No text is typed, so the picture alone is enough to send; the chain reads the comment on
		// 401, then its COMMENTID, then the file with that SEQID.
		assertEquals("png", record("files", "SEQID", record("comments", "SEQID", "401").get("COMMENTID")).get("EXT"));
	}

	/** Presses the positive button of the dialog on top (its listener runs through the main looper). */
	static void ok() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
	}

	static WSDiscussDetailActivity1 task(String zoneId, String taskId) throws Exception {
		// Type 2 with limit "Y" opens the item as a task.
		Intent open = new Intent().putExtra("data_tag_discuss_id", zoneId).putExtra("data_tag_item_id", taskId)
				.putExtra("data_tag_discuss_type", 2).putExtra("data_tag_discuss_limit", "Y");
		WSDiscussDetailActivity1 d = open(WSDiscussDetailActivity1.class, open);
		// The title gets the "任务：" prefix once the task has loaded.
		TestServer.await(() -> text(d, R.id.title).startsWith("任务："));
		return d;
	}

	@Test
	public void repliesToTaskWithPictureReceiverScoreThroughDraft() throws Exception {
		WSDiscussDetailActivity1 d = task("305", "711");
		tap(d, R.id.commentbutton);
		WSReplyCreateActivity r = next(WSReplyCreateActivity.class, d);
		type(r, R.id.contenttext, "已约好访谈时间");
		pickMember(r, R.id.selectmember, "李四");
		attachPicture(r, R.id.selectimage);
		// The grade button opens a dialog, and accepting it unchanged sets the grade to 90.
		tap(r, R.id.gradebutton);
		ok();
		assertEquals("90", text(r, R.id.gradetext));
		// Saving to the draft box asks for confirmation, and after ok the reply screen finishes.
		tap(r, R.id.savetodraft);
		ok();
		assertEquals(true, r.isFinishing());
		// The draft is read back from the local database that the reply screen uses.
		DbUtils db = WSReplyCreateActivity.getDBUtils(r);
		ReplyInfo draft = db.findAll(ReplyInfo.class).get(0);
		// The draft keeps the picked receiver 李四 as "1002", without a trailing comma.
		assertEquals("1002", draft.mReceiverList);
		// opened again from the draft box
		WSReplyCreateActivity again = open(WSReplyCreateActivity.class, new Intent().putExtra("replyinfo", draft));
		assertEquals("已约好访谈时间", text(again, R.id.contenttext));
		again.getBtFun().performClick();
		TestServer.await(() -> again.isFinishing());
		Map<String, String> c = record("comments", "CONTENT", "已约好访谈时间");
		// Joins kind, task, grade and receivers: "task 711 90 1002,"; on sending, the receiver
		// list gains a trailing comma.
		assertEquals("task 711 90 1002,", c.get("KIND") + " " + c.get("SEQID") + " " + c.get("GRADE") + " " + c.get("TARGETUSERIDS"));
		assertEquals("png", record("files", "SEQID", c.get("COMMENTID")).get("EXT"));
		// Sending the draft removes it from the database.
		assertEquals(0, db.findAll(ReplyInfo.class).size());
	}

	@Test
	public void sendsScoreOnlyDraft() throws Exception {
		// A draft built by hand for task 711 in zone 305, with grade 80 out of 100.
		ReplyInfo draft = new ReplyInfo(RuntimeEnvironment.getApplication());
		draft.mZoneID = "305";
		draft.mHoldID = "711";
		draft.mType = 2;
		draft.mDraftType = 2; // a score draft, as ScorePopupwindow saves it: no text, no picture
		draft.mMaxGrade = "100";
		draft.mGrade = "80";
		WSReplyCreateActivity r = open(WSReplyCreateActivity.class, new Intent().putExtra("replyinfo", draft));
		r.getBtFun().performClick();
		TestServer.await(() -> r.isFinishing());
		// The sent comment on task 711 carries GRADE "80" although it has no text.
		assertEquals("80", record("comments", "SEQID", "711").get("GRADE"));
	}

	@Test
	public void repliesToOneCommentInlineWithPicture() throws Exception {
		WSDiscussDetailActivity1 d = task("301", "701");
		// The comment button inside the existing comment's row makes the inline send a reply to
		// that comment.
		rowView((ListView) d.findViewById(R.id.listview), R.id.kcool_file_reply_content, "需求文档初稿已完成。").findViewById(R.id.comment).performClick();
		type(d, R.id.kcool_vmchat_et_msg, "收到，我来看看");
		attachPicture(d, R.id.kcool_vmchat_btn_image);
		tap(d, R.id.kcool_vmchat_btn_send);
		TestServer.await(() -> record("comments", "CONTENT", "收到，我来看看") != null);
		Map<String, String> c = record("comments", "CONTENT", "收到，我来看看");
		// PARENTID is the tapped comment's id, 6005, and RUSERID is its author, 1001.
		assertEquals("task 701 6005 1001", c.get("KIND") + " " + c.get("SEQID") + " " + c.get("PARENTID") + " " + c.get("RUSERID"));
		// The file row is awaited apart from the comment row because it can arrive after the
		// comment.
		TestServer.await(() -> record("files", "SEQID", c.get("COMMENTID")) != null);
	}

	private WSFileListActivity files() {
		// Opens the zone's file tab (INDEX 2) without its own title bar.
		Intent tab = new Intent().putExtra("data_tag_discuss_id", "301").putExtra("INDEX", 2).putExtra("IS_SHOW_TITLE", false);
		return open(WSFileListActivity.class, tab);
	}

	@Test
	public void browsesFilesAndOpensOne() throws Exception {
		WSFileListActivity files = files();
		ListView list = (ListView) files.findViewById(R.id.kcool_filelist_customlist);
		click(list, row(list, R.id.kcool_filelist_filename, "周计划.txt"));
		Intent open = shadowOf(files).getNextStartedActivity();
		// Type 3 opens the detail screen for a file.
		assertEquals(3, open.getIntExtra("data_tag_discuss_type", 0));
		WSDiscussDetailActivity1 d = open(WSDiscussDetailActivity1.class, open);
		// The detail has loaded once the uploader's name shows.
		TestServer.await(() -> "李四".equals(text(d, R.id.name)));
		row((ListView) d.findViewById(R.id.listview), R.id.kcool_file_reply_content, "说明写得很清楚");
	}

	@Test
	public void uploadsAPictureAsZoneFile() throws Exception {
		WSFileListActivity files = files();
		tap(files, R.id.kcool_selectfile_selectfile);
		WSFileCreateActivity c = next(WSFileCreateActivity.class, files);
		pickMember(c, R.id.kcool_uploadfile_receiver, "王五");
		attachPicture(c, R.id.kcool_uploadfile_selectfile);
		c.getBtFun().performClick();
		TestServer.await(() -> c.isFinishing());
		// Zone files are found by receiver, here 王五 as "1003,".
		Map<String, String> f = record("files", "TARGETUSERIDS", "1003,");
		// A zone file row has KIND "file" and takes the zone id 301 as SEQID, unlike files on
		// discussions or comments.
		assertEquals("file 301 png", f.get("KIND") + " " + f.get("SEQID") + " " + f.get("EXT"));
		// The file list then shows the new file's stored NAME.
		row((ListView) files.findViewById(R.id.kcool_filelist_customlist), R.id.kcool_filelist_filename, f.get("NAME"));
	}

	/** A picker confirmed twice sends its outer entry once, and the range picker's entry goes with the receiver picker's. */
	@Test
	public void zoneFileSendsEachOuterEntryOnce() throws Exception {
		WSFileCreateActivity c = open(WSFileCreateActivity.class, new Intent().putExtra("data_tag_discuss_id", "301"));
		outers(c, R.id.kcool_uploadfile_range, "a@example.com;");
		outers(c, R.id.kcool_uploadfile_receiver, "b@example.com;");
		outers(c, R.id.kcool_uploadfile_receiver, "b@example.com;");
		attachPicture(c, R.id.kcool_uploadfile_selectfile);
		c.getBtFun().performClick();
		TestServer.await(() -> c.isFinishing());
		// The range entry comes first and the receiver entry appears once, even though its picker
		// was confirmed twice.
		assertEquals("a@example.com;b@example.com;", record("files", "SEQID", "301").get("OUTERS"));
	}

	/** The zone's file screen with its member list loaded and a picture attached. */
	static ActivityController<WSFileCreateActivity> fileScreenWithPicture() throws Exception {
		ActivityController<WSFileCreateActivity> cc = Robolectric.buildActivity(WSFileCreateActivity.class,
				new Intent().putExtra("data_tag_discuss_id", "301")).setup();
		// Waits for the member list before the picture is attached.
		TestServer.settle(); // the member list
		attachPicture(cc.get(), R.id.kcool_uploadfile_selectfile);
		return cc;
	}

	/** The user leaves the screen with the back key, which finishes it, and it is destroyed. */
	static void leave(ActivityController<WSFileCreateActivity> cc) {
		// The back key goes to onKeyDown directly, and the screen must be finishing before it is
		// destroyed.
		cc.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(cc.get().isFinishing());
		// Drives the rest of the lifecycle, so later replies reach a destroyed activity.
		cc.pause().stop().destroy();
	}

	/** A picture upload that fails after the user left the screen opens no retry dialog on the finished screen. */
	@Test
	public void zoneFileFailingAfterLeavingOpensNoDialog() throws Exception {
		ActivityController<WSFileCreateActivity> cc = fileScreenWithPicture();
		// The send and the leave both happen while the server is down, so the upload fails only
		// after the screen is gone.
		AlertDialog progress = TestServer.whileServerDown(() -> {
			cc.get().getBtFun().performClick();
			AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
			leave(cc);
			return shown;
		});
		// The latest alert dialog is still the progress dialog, so no retry dialog was opened
		// after leaving.
		assertSame(progress, ShadowAlertDialog.getLatestAlertDialog());
	}

	/** Two pictures queued and the screen left while the first uploads: the second still uploads, with no progress dialog on the finished screen. */
	@Test
	public void zoneFileQueueLeftUploadsWithoutDialog() throws Exception {
		ActivityController<WSFileCreateActivity> cc = fileScreenWithPicture();
		WSFileCreateActivity c = cc.get();
		// A second picture queued behind the first.
		attachPicture(c, R.id.kcool_uploadfile_selectfile);
		// File count before sending, so the check below expects exactly two more.
		int files = KcoolServer.get().getStore().table("files").rows().size();
		int shown;
		// The send, the leave and the dialog count all happen inside one block synchronized on the
		// store, before the settles below.
		synchronized (KcoolServer.get().getStore()) {
			c.getBtFun().performClick();
			leave(cc);
			shown = ShadowDialog.getShownDialogs().size();
		}
		TestServer.settle();
		TestServer.settle();
		assertEquals(files + 2, KcoolServer.get().getStore().table("files").rows().size());
		// No dialog was shown after the screen was left.
		assertEquals(shown, ShadowDialog.getShownDialogs().size());
	}

	/** Opens the member picker dialog behind the view, types the outer entries and confirms. */
	private static void outers(Activity a, int optId, String text) {
		a.findViewById(optId).performClick();
		Dialog dlg = ShadowDialog.getLatestDialog();
		((EditText) dlg.findViewById(R.id.kcool_select_member_outers)).setText(text);
		dlg.findViewById(R.id.kcool_select_member_ok).performClick();
	}

	/** Discussion cancelled with Back while its text is being sent: the reply uploads no picture. */
	@Test
	public void cancelledDiscussionUploadsNoPicture() throws Exception {
		WSDiscussCreateActivity c = open(WSDiscussCreateActivity.class, new Intent().putExtra("data_tag_discuss_id", "301"));
		// Waits for the member list before the subject is typed.
		TestServer.settle(); // the member list
		type(c, R.id.kcool_publishdiscuss_input_subject, "取消的讨论");
		attachPicture(c, R.id.kcool_publishdiscuss_pick_attachment);
		// The title image is this screen's send button.
		TestServer.sendThenCancel(c, c.findViewById(R.id.kcool_title_image));
		assertTrue(c.isFinishing());
		TestServer.settle();
		TestServer.settle();
		// record returns null when no row matches: the discussion row exists, but no file row has
		// its DISID.
		assertNull(record("files", "SEQID", record("dis", "SUBJECT", "取消的讨论").get("DISID")));
	}

	/** Task reply cancelled with Back while its text is being sent: the reply uploads no picture. */
	@Test
	public void cancelledTaskReplyUploadsNoPicture() throws Exception {
		WSDiscussDetailActivity1 d = task("305", "711");
		tap(d, R.id.commentbutton);
		WSReplyCreateActivity r = next(WSReplyCreateActivity.class, d);
		type(r, R.id.contenttext, "取消的回复");
		attachPicture(r, R.id.selectimage);
		// The reply's send button is passed so that the send starts and is then cancelled with
		// Back.
		TestServer.sendThenCancel(r, r.getBtFun());
		assertTrue(r.isFinishing());
		TestServer.settle();
		TestServer.settle();
		// The reply's comment row exists, but no file row refers to its COMMENTID.
		assertNull(record("files", "SEQID", record("comments", "CONTENT", "取消的回复").get("COMMENTID")));
	}
}
