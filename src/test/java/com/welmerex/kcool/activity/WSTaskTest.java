package com.welmerex.kcool.activity;

import com.welmerex.kcool.KcoolTestRunner;
import static com.welmerex.kcool.activity.WSDiscussTest.ok;
import static com.welmerex.kcool.activity.WSZoneTest.click;
import static com.welmerex.kcool.activity.WSZoneTest.record;
import static com.welmerex.kcool.activity.WSZoneTest.row;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.welmerex.kcool.R;
import com.welmerex.kcool.TestServer;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(KcoolTestRunner.class)
public class WSTaskTest {

	private TaskGroupActivity group;

	@Before
	public void openTaskTab() throws Exception {
		TestServer.login();
		// the extras WSActivity gives its task tab
		Intent tab = new Intent().putExtra("mIsXJ", false).putExtra("data_tag_discuss_id", "301").putExtra("INDEX", 1)
				.putExtra("flag", true).putExtra("IS_SHOW_TITLE", false);
		group = Robolectric.buildActivity(TaskGroupActivity.class, tab).setup().get();
		ShadowLooper.idleMainLooper(1100, TimeUnit.MILLISECONDS);
	}

	/** The task tree of a page: 0 all tasks, 1 my tasks. */
	private ListView tree(int page) {
		return (ListView) ((ViewPager) group.findViewById(R.id.content_layout)).getChildAt(page).findViewById(R.id.main_layout);
	}

	private View taskRow(ListView tree, String name) throws Exception {
		int at = row(tree, R.id.inspection_tree_scro_title, name);
		return tree.getAdapter().getView(at, null, tree);
	}

	@Test
	public void listsTaskTreeAllAndMineAndOpensATask() throws Exception {
		ListView all = tree(0);
		row(all, R.id.inspection_tree_scro_title, "准备验收材料");
		taskRow(all, "整理需求文档").findViewById(R.id.check_btn).performClick();
		taskRow(all, "访谈业务部门").findViewById(R.id.inspection_description).performClick();
		Intent open = shadowOf(group).getNextStartedActivity();
		assertEquals("702", open.getStringExtra("data_tag_item_id"));
		WSDiscussDetailActivity1 d = Robolectric.buildActivity(WSDiscussDetailActivity1.class, open).setup().get();
		TestServer.await(() -> "任务：访谈业务部门".equals(((TextView) d.findViewById(R.id.title)).getText().toString()));
		assertEquals("负责人：张三  截止日期：2024-05-10", ((TextView) d.findViewById(R.id.taskowner)).getText().toString());

		group.findViewById(R.id.my_task).performClick();
		ListView mine = tree(1);
		row(mine, R.id.inspection_tree_scro_title, "整理需求文档");
		for (int i = 0; i < mine.getAdapter().getCount(); i++) {
			TextView t = (TextView) mine.getAdapter().getView(i, null, mine).findViewById(R.id.inspection_tree_scro_title);
			assertEquals(false, "准备验收材料".equals(t.getText().toString()));
		}
	}

	@Test
	public void createsSubTaskWithAssigneeAndDueDateThenEditsIt() throws Exception {
		taskRow(tree(0), "准备验收材料").findViewById(R.id.inspection_standard).performClick();
		WSTaskCreateActivity c = Robolectric.buildActivity(WSTaskCreateActivity.class, shadowOf(group).getNextStartedActivity()).setup().get();
		((EditText) c.findViewById(R.id.taskcontent)).setText("打印验收单");
		c.findViewById(R.id.taskperson).performClick();
		Intent pick = shadowOf(c).getNextStartedActivityForResult().intent;
		WSZoneMemberSelectActivity p = Robolectric.buildActivity(WSZoneMemberSelectActivity.class, pick).setup().get();
		ListView members = (ListView) p.findViewById(R.id.friendlist);
		click(members, row(members, R.id.kcool_adapter_title_text, "王五"));
		p.getBtFun().performClick();
		shadowOf(c).receiveResult(pick, Activity.RESULT_OK, shadowOf(p).getResultIntent());
		c.findViewById(R.id.tasktime).performClick();
		((DatePickerDialog) ShadowAlertDialog.getLatestAlertDialog()).updateDate(2024, 5, 30);
		ok();
		c.findViewById(R.id.kcool_image_layout).performClick();
		TestServer.await(() -> c.isFinishing());
		Map<String, String> t = record("tasks", "NAME", "打印验收单");
		assertEquals("703 1003 2024-6-30", t.get("PARTASKID") + " " + t.get("ASSIGNID") + " " + t.get("DUEDATE"));

		WSDiscussDetailActivity1 d = WSDiscussTest.task("301", t.get("TASKID"));
		d.findViewById(R.id.editbutton).performClick();
		WSTaskCreateActivity e = Robolectric.buildActivity(WSTaskCreateActivity.class, shadowOf(d).getNextStartedActivity()).setup().get();
		((EditText) e.findViewById(R.id.taskcontent)).setText("打印并签署验收单");
		e.findViewById(R.id.kcool_image_layout).performClick();
		TestServer.await(() -> e.isFinishing());
		assertEquals("打印并签署验收单 1003", record("tasks", "TASKID", t.get("TASKID")).get("NAME") + " " + t.get("ASSIGNID"));
	}

	@Test
	public void completesATaskFromItsRow() throws Exception {
		ListView all = tree(0);
		taskRow(all, "准备验收材料").findViewById(R.id.inspection_score).performClick();
		TestServer.await(() -> "取消\n完成".equals(((TextView) taskRow(all, "准备验收材料").findViewById(R.id.inspection_score)).getText().toString()));
		assertEquals("Y", record("tasks", "TASKID", "703").get("COMPLETE"));
	}

	@Test
	public void deletesATaskFromItsDetail() throws Exception {
		ListView all = tree(0);
		taskRow(all, "旧版需求归档").findViewById(R.id.inspection_description).performClick();
		WSDiscussDetailActivity1 d = Robolectric.buildActivity(WSDiscussDetailActivity1.class, shadowOf(group).getNextStartedActivity()).setup().get();
		TestServer.await(() -> d.findViewById(R.id.deletebutton).getVisibility() == View.VISIBLE);
		d.findViewById(R.id.deletebutton).performClick();
		ok();
		TestServer.await(() -> d.isFinishing());
		assertEquals(null, record("tasks", "TASKID", "704"));
		TestServer.await(() -> {
			for (int i = 0; i < all.getAdapter().getCount(); i++) {
				if ("旧版需求归档".equals(((TextView) all.getAdapter().getView(i, null, all).findViewById(R.id.inspection_tree_scro_title)).getText().toString())) {
					return false;
				}
			}
			return true;
		});
	}

	@Test
	public void olderTaskListsShowSubTasksAndComments() throws Exception {
		Intent tab = new Intent().putExtra("data_tag_discuss_id", "301").putExtra("flag", true);
		WSTaskListActivity a = Robolectric.buildActivity(WSTaskListActivity.class, tab).setup().get();
		ListView all = (ListView) a.findViewById(R.id.kcool_tasklist1);
		int at = row(all, R.id.title, "整理需求文档");
		all.getAdapter().getView(at, null, all).findViewById(R.id.commentlist).performClick();
		WSTaskCommentListActivity comments = Robolectric.buildActivity(WSTaskCommentListActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
		row((ListView) comments.findViewById(R.id.mlist), R.id.kcool_discuss_content, "需求文档初稿已完成。");
		click(all, at);
		WSTaskSubListActivity sub = Robolectric.buildActivity(WSTaskSubListActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
		row((ListView) sub.findViewById(R.id.kcool_tasklist), R.id.title, "访谈业务部门");
		a.findViewById(R.id.button3).performClick();
		row((ListView) a.findViewById(R.id.kcool_tasklist2), R.id.kcool_file_reply_content, "需求文档初稿已完成。");
	}
}
