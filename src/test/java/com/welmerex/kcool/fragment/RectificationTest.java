package com.welmerex.kcool.fragment;

import com.welmerex.kcool.KcoolTestRunner;
import static com.welmerex.kcool.activity.PatrolInspectionTest.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.ListView;
import android.widget.TextView;

import com.welmerex.kcool.GroupHost;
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

	static Intent picked(Activity a) throws Exception {
		File picture = new File(a.getCacheDir(), "fixed.png");
		try (FileOutputStream out = new FileOutputStream(picture)) {
			Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return new Intent().putExtra("com.welmerex.kcool.resultcode", 1).putExtra("com.welmerex.kcool.resultfilepath", picture.getPath());
	}

	@Test
	public void problemAssignPraiseReplyWithPictureAndState() throws Exception {
		WSProblemActivity a = Robolectric.buildActivity(WSProblemActivity.class, zone(WSProblemActivity.class, "309", "0")).setup().get();
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		ListView list = (ListView) a.findViewById(R.id.msglist);
		TestServer.await(() -> row(list, "地面有纸屑") != null);

		row(list, "地面有纸屑").findViewById(R.id.editor_designate).performClick();
		android.app.Dialog people = ShadowDialog.getLatestDialog();
		ListView users = (ListView) people.findViewById(R.id.listview_people);
		TestServer.await(() -> row(users, "李四") != null);
		row(users, "李四").findViewById(R.id.cb_check).performClick();
		people.findViewById(R.id.pople_ok).performClick();
		TestServer.await(() -> "1002".equals(rows("comments", "COMMENTID", "6010").get(0).get("ASSIGNUSERIDS")));

		row(list, "地面有纸屑").findViewById(R.id.kcool_discuss_praise_div).performClick();
		TestServer.await(() -> !rows("praises", "SEQID", "6010").isEmpty());

		row(list, "地面有纸屑").findViewById(R.id.divcomment).performClick();
		((TextView) a.findViewById(R.id.kcool_vmchat_et_msg)).setText("已清扫");
		a.getSupportFragmentManager().findFragmentById(R.id.content).onActivityResult(1001, Activity.RESULT_OK, picked(a));
		a.findViewById(R.id.kcool_vmchat_btn_send).performClick();
		TestServer.await(() -> !rows("comments", "CONTENT", "已清扫").isEmpty()
				&& !rows("files", "SEQID", rows("comments", "CONTENT", "已清扫").get(0).get("COMMENTID")).isEmpty());
		assertEquals("6010", rows("comments", "CONTENT", "已清扫").get(0).get("PARENTID"));

		TestServer.await(() -> row(list, "已清扫") != null);
		row(list, "地面有纸屑").findViewById(R.id.ll_state).performClick();
		popup().getContentView().findViewById(R.id.qualified).performClick();
		TestServer.await(() -> "1".equals(rows("comments", "COMMENTID", "6010").get(0).get("ZGSTATE")));
	}

	@Test
	public void myRectificationTasksFromTheZoneChat() throws Exception {
		Intent start = zone(WSActivityNew.class, "309", "0").putExtra("data_tag_group_id", "609").putExtra("data_tag_discuss_lean_project", "5");
		WSActivityNew shell = Robolectric.buildActivity(WSActivityNew.class, start).setup().get();
		Activity chat = shell.getLocalActivityManager().getActivity("WMChatActivity");
		chat.findViewById(R.id.noDealTips).performClick();
		MyRectifyActivity a = Robolectric.buildActivity(MyRectifyActivity.class, shadowOf(chat).getNextStartedActivity()).setup().get();
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		ListView list = (ListView) a.findViewById(R.id.msglist);
		TestServer.await(() -> row(list, "价签不清晰") != null);
		row(list, "价签不清晰").findViewById(R.id.divcomment).performClick();
		((TextView) a.findViewById(R.id.kcool_vmchat_et_msg)).setText("已更换价签");
		a.findViewById(R.id.kcool_vmchat_btn_send).performClick();
		TestServer.await(() -> row(list, "已更换价签") != null);
		row(list, "价签不清晰").findViewById(R.id.ll_state).performClick();
		popup().getContentView().findViewById(R.id.qualified).performClick();
		TestServer.await(() -> "1".equals(rows("comments", "COMMENTID", "6012").get(0).get("ZGSTATE")));
	}

	@Test
	public void editThenDeleteAnInspectionComment() throws Exception {
		WSProblemActivity a = Robolectric.buildActivity(WSProblemActivity.class, zone(WSProblemActivity.class, "309", "0")).setup().get();
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		ListView list = (ListView) a.findViewById(R.id.msglist);
		TestServer.await(() -> row(list, "垃圾桶未清理") != null);
		row(list, "垃圾桶未清理").findViewById(R.id.editor_inspection).performClick();
		Intent edit = shadowOf(a).getNextStartedActivity();
		KMEditorInspectionActivity editor = Robolectric.buildActivity(KMEditorInspectionActivity.class, edit).setup().get();
		((TextView) editor.findViewById(R.id.edit_txt)).setText("垃圾桶已满");
		editor.findViewById(R.id.kcool_title_image).performClick();
		TestServer.await(() -> editor.isFinishing());
		assertEquals("垃圾桶已满", rows("comments", "COMMENTID", "6013").get(0).get("CONTENT"));

		KMEditorInspectionActivity again = Robolectric.buildActivity(KMEditorInspectionActivity.class, edit).setup().get();
		again.findViewById(R.id.del_comment_tv).performClick();
		((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		TestServer.await(() -> rows("comments", "COMMENTID", "6013").isEmpty());
	}
}
