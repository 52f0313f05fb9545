package com.welmerex.kcool.activity;

import com.welmerex.kcool.KcoolTestRunner;
import static com.welmerex.kcool.activity.WSZoneTest.click;
import static com.welmerex.kcool.activity.WSZoneTest.record;
import static com.welmerex.kcool.activity.WSZoneTest.row;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Map;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.welmerex.kcool.GroupHost;
import com.welmerex.kcool.R;
import com.welmerex.kcool.TestServer;
import com.welmerex.kcool.model.ReplyInfo;
import com.lidroid.xutils.DbUtils;

@RunWith(KcoolTestRunner.class)
@Config(shadows = {GroupHost.Child.class, GroupHost.Group.class, GroupHost.Launch.class})
public class WSDiscussTest {

	@Before
	public void login() throws Exception {
		TestServer.login();
	}

	@Test
	public void readsDiscussionsAndDetailWithComments() throws Exception {
		WSActivity zone = Robolectric.buildActivity(WSActivity.class, WSZoneTest.zone()).setup().get();
		WSDiscussListActivity list = (WSDiscussListActivity) zone.getLocalActivityManager().getActivity("WSDiscussListActivity");
		ListView lv = (ListView) list.findViewById(R.id.kcool_discussdetail_discusslist);
		click(lv, row(lv, R.id.kcool_discuss_title, "需求讨论"));
		Intent open = shadowOf(list).getNextStartedActivity();
		assertEquals("401", open.getStringExtra("data_tag_item_id"));
		WSDiscussDetailActivity1 d = Robolectric.buildActivity(WSDiscussDetailActivity1.class, open).setup().get();
		ListView replies = (ListView) d.findViewById(R.id.listview);
		row(replies, R.id.kcool_file_reply_content, "大家有什么意见？");
		assertEquals("讨论：需求讨论", ((TextView) d.findViewById(R.id.title)).getText().toString());
	}

	/** Hands the screen a picture as the image picker returns it (a real file, then saveAnnex uploads it). */
	static void attachPicture(Activity a, int pickId) throws Exception {
		File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), "p" + System.nanoTime() + ".png");
		ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", f);
		a.findViewById(pickId).performClick();
		Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(CMImgsSelectActivity.class.getName(), pick.getComponent().getClassName());
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("com.welmerex.kcool.resultcode", 1)
				.putExtra("com.welmerex.kcool.resultfilepath", f.getPath()));
	}

	/** Opens the member picker dialog behind the view and ticks one member. */
	static void pickMember(Activity a, int optId, String name) throws Exception {
		a.findViewById(optId).performClick();
		Dialog dlg = ShadowDialog.getLatestDialog();
		ListView lv = (ListView) dlg.findViewById(R.id.kcool_select_member_list);
		click(lv, row(lv, R.id.kcool_select_member_name, name));
		dlg.findViewById(R.id.kcool_select_member_ok).performClick();
	}

	@Test
	public void postsAndEditsDiscussionWithReceiverAndPicture() throws Exception {
		Intent create = new Intent().putExtra("data_tag_discuss_id", "301");
		WSDiscussCreateActivity c = Robolectric.buildActivity(WSDiscussCreateActivity.class, create).setup().get();
		((EditText) c.findViewById(R.id.kcool_publishdiscuss_input_subject)).setText("周会安排");
		((EditText) c.findViewById(R.id.kcool_publishdiscuss_input_content)).setText("周五下午开会");
		pickMember(c, R.id.kcool_publishdiscuss_opt_receiver, "王五");
		attachPicture(c, R.id.kcool_publishdiscuss_pick_attachment);
		c.findViewById(R.id.kcool_title_image).performClick();
		TestServer.await(() -> c.isFinishing());
		Map<String, String> dis = record("dis", "SUBJECT", "周会安排");
		assertEquals("1003,", dis.get("TARGETUSERIDS"));
		assertEquals("png", record("files", "SEQID", dis.get("DISID")).get("EXT"));

		Intent open = new Intent().putExtra("data_tag_discuss_id", "301").putExtra("data_tag_item_id", dis.get("DISID"));
		WSDiscussDetailActivity1 d = Robolectric.buildActivity(WSDiscussDetailActivity1.class, open).setup().get();
		TestServer.await(() -> d.findViewById(R.id.editbutton).getVisibility() == View.VISIBLE);
		d.findViewById(R.id.editbutton).performClick();
		WSDiscussCreateActivity e = Robolectric.buildActivity(WSDiscussCreateActivity.class, shadowOf(d).getNextStartedActivity()).setup().get();
		EditText subject = (EditText) e.findViewById(R.id.kcool_publishdiscuss_input_subject);
		assertEquals("周会安排", subject.getText().toString());
		subject.setText("周会改期");
		e.findViewById(R.id.kcool_title_image).performClick();
		TestServer.await(() -> e.isFinishing());
		assertEquals("周会改期", record("dis", "DISID", dis.get("DISID")).get("SUBJECT"));
	}

	/** Presses the positive button of the dialog on top (its listener runs through the main looper). */
	static void ok() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
	}

	static WSDiscussDetailActivity1 task(String zoneId, String taskId) throws Exception {
		Intent open = new Intent().putExtra("data_tag_discuss_id", zoneId).putExtra("data_tag_item_id", taskId)
				.putExtra("data_tag_discuss_type", 2).putExtra("data_tag_discuss_limit", "Y");
		WSDiscussDetailActivity1 d = Robolectric.buildActivity(WSDiscussDetailActivity1.class, open).setup().get();
		TestServer.await(() -> ((TextView) d.findViewById(R.id.title)).getText().toString().startsWith("任务："));
		return d;
	}

	@Test
	public void repliesToTaskWithPictureReceiverScoreThroughDraft() throws Exception {
		WSDiscussDetailActivity1 d = task("305", "711");
		d.findViewById(R.id.commentbutton).performClick();
		WSReplyCreateActivity r = Robolectric.buildActivity(WSReplyCreateActivity.class, shadowOf(d).getNextStartedActivity()).setup().get();
		((EditText) r.findViewById(R.id.contenttext)).setText("已约好访谈时间");
		pickMember(r, R.id.selectmember, "李四");
		attachPicture(r, R.id.selectimage);
		r.findViewById(R.id.gradebutton).performClick();
		ok();
		assertEquals("90", ((TextView) r.findViewById(R.id.gradetext)).getText().toString());
		r.findViewById(R.id.savetodraft).performClick();
		ok();
		assertEquals(true, r.isFinishing());
		DbUtils db = WSReplyCreateActivity.getDBUtils(r);
		ReplyInfo draft = db.findAll(ReplyInfo.class).get(0);
		assertEquals("1002", draft.mReceiverList);

		WSReplyCreateActivity again = Robolectric.buildActivity(WSReplyCreateActivity.class, new Intent().putExtra("replyinfo", draft)).setup().get();
		assertEquals("已约好访谈时间", ((EditText) again.findViewById(R.id.contenttext)).getText().toString());
		again.getBtFun().performClick();
		TestServer.await(() -> again.isFinishing());
		Map<String, String> c = record("comments", "CONTENT", "已约好访谈时间");
		assertEquals("task 711 90 1002,", c.get("KIND") + " " + c.get("SEQID") + " " + c.get("GRADE") + " " + c.get("TARGETUSERIDS"));
		assertEquals("png", record("files", "SEQID", c.get("COMMENTID")).get("EXT"));
		assertEquals(0, db.findAll(ReplyInfo.class).size());
	}

	@Test
	public void repliesToOneCommentInlineWithPicture() throws Exception {
		WSDiscussDetailActivity1 d = task("301", "701");
		ListView replies = (ListView) d.findViewById(R.id.listview);
		int at = row(replies, R.id.kcool_file_reply_content, "需求文档初稿已完成。");
		replies.getAdapter().getView(at, null, replies).findViewById(R.id.comment).performClick();
		((EditText) d.findViewById(R.id.kcool_vmchat_et_msg)).setText("收到，我来看看");
		attachPicture(d, R.id.kcool_vmchat_btn_image);
		d.findViewById(R.id.kcool_vmchat_btn_send).performClick();
		TestServer.await(() -> record("comments", "CONTENT", "收到，我来看看") != null);
		Map<String, String> c = record("comments", "CONTENT", "收到，我来看看");
		assertEquals("task 701 6005 1001", c.get("KIND") + " " + c.get("SEQID") + " " + c.get("PARENTID") + " " + c.get("RUSERID"));
		TestServer.await(() -> record("files", "SEQID", c.get("COMMENTID")) != null);
	}
}
