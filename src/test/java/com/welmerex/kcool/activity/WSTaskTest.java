/*
 * Robolectric tests of the zone's task screens, run against the stub server that TestServer logs
 * into. Before each test, openTaskTab builds a TaskGroupActivity and runs the main looper ahead.
 * The tests then reach a page's ListView through tree() and wait for rows by title with the
 * WSZoneTest helpers. They press buttons inside freshly built row views, follow each started
 * screen with next(), and check both the texts shown and the records in the stub server's store.
 * Two tests close a screen while its requests are still out and end with TestServer.settle, so the
 * late replies arrive inside the same test.
 */
package com.welmerex.kcool.activity;

import static com.welmerex.kcool.activity.WSDiscussTest.ok;
import static com.welmerex.kcool.activity.WSZoneTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.net.ServerSocket;
import java.net.Socket;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;

import com.welmerex.kcool.KcoolTestRunner;
import com.welmerex.kcool.R;
import com.welmerex.kcool.TestServer;
import com.welmerex.kcool.http.HttpManager;
import com.welmerex.kcool.http.event.ReqGetTaskDetailEvent;
import com.welmerex.kcool.http.event.RspGetTaskDetailEvent;
import com.welmerex.kcool.model.TaskInfo;
import com.welmerex.kcool.util.Global;

@RunWith(KcoolTestRunner.class)
public class WSTaskTest {

	/**
	 * The screen built before each test; tree() reads its pager, and next() reads the screens it
	 * starts.
	 */
	private TaskGroupActivity group;

	/** The zone's task screen with its task pages and no title. */
	private static Intent taskTab() {
		// Built anew on each call, so the setup screen and the extra screens some tests build each
		// get their own Intent with the same extras.
		return new Intent().putExtra("mIsXJ", false).putExtra("data_tag_discuss_id", "301").putExtra("INDEX", 1)
				.putExtra("flag", true).putExtra("IS_SHOW_TITLE", false);
	}

	@Before
	public void openTaskTab() throws Exception {
		// Login comes before the screen is built, because setup() on the controller already runs
		// the screen's start-up and sends its first requests.
		TestServer.login();
		group = open(TaskGroupActivity.class, taskTab());
		// Moves the main looper clock 1100 ms ahead, so work the screen posted with a delay up to
		// that long runs before a test starts.
		ShadowLooper.idleMainLooper(1100, TimeUnit.MILLISECONDS);
	}

	/** The task tree of a page: 0 all tasks, 1 my tasks. */
	private ListView tree(int page) {
		// getChildAt counts the pager's child views, not adapter positions, so 0 and 1 only reach
		// the right pages while the pager holds both as children in that order.
		return (ListView) ((ViewPager) group.findViewById(R.id.content_layout)).getChildAt(page).findViewById(R.id.main_layout);
	}

	private static View task(ListView tree, String name) throws Exception {
		// rowView waits through row() until the title is listed, then has the adapter build a new
		// detached view for it, so each call reflects the adapter's data at that moment.
		return rowView(tree, R.id.inspection_tree_scro_title, name);
	}

	@Test
	public void listsTaskTreeAllAndMineAndOpensATask() throws Exception {
		ListView all = tree(0);
		assertTrue(((RadioButton) group.findViewById(R.id.all_task)).isChecked());
		// Waits until the top-level task is listed before anything in the tree is pressed.
		row(all, R.id.inspection_tree_scro_title, "准备验收材料");
		// Expanding "整理需求文档" is what lists its sub-task "访谈业务部门", which the next line presses.
		task(all, "整理需求文档").findViewById(R.id.check_btn).performClick();
		task(all, "访谈业务部门").findViewById(R.id.inspection_description).performClick();
		// The detail screen is rebuilt from the intent the group screen started last.
		WSDiscussDetailActivity1 d = next(WSDiscussDetailActivity1.class, group);
		// The title is only set once the detail reply arrives, so it is awaited rather than read
		// at once.
		TestServer.await(() -> "任务：访谈业务部门".equals(text(d, R.id.title)));
		assertEquals("负责人：张三  截止日期：2024-05-10", text(d, R.id.taskowner));
		tap(group, R.id.my_task);
		ListView mine = tree(1);
		row(mine, R.id.inspection_tree_scro_title, "整理需求文档");
		// find answers at once with -1, so it can check that a row is absent; row() would wait for
		// the row to appear.
		assertEquals(-1, find(mine, R.id.inspection_tree_scro_title, "准备验收材料"));
	}

	/** Expanding a row whose sub-task request fails: the spinner goes, the arrow returns and a second tap loads them. */
	@Test
	public void failedSubTaskLoadGivesTheArrowBack() throws Exception {
		ListView all = tree(0);
		// The row must be listed before the server goes down, so only the sub-task request fails.
		task(all, "整理需求文档");
		TestServer.whileServerDown(() -> task(all, "整理需求文档").findViewById(R.id.check_btn).performClick());
		// Built again after the failure, because the view fetched inside the lambda shows the
		// state from before the reply.
		View parent = task(all, "整理需求文档");
		assertEquals(View.GONE, parent.findViewById(R.id.node_bar).getVisibility());
		assertEquals(View.VISIBLE, parent.findViewById(R.id.check_btn).getVisibility());
		parent.findViewById(R.id.check_btn).performClick();
		row(all, R.id.inspection_tree_scro_title, "访谈业务部门");
	}

	/** Leaving the task screen at once: the tree's delayed first load must not run on the closed page. */
	@Test
	public void leavingTheTaskScreenAtOnceDoesNotCrash() throws Exception {
		// destroy follows setup with no looper time in between, so the tree's delayed load is
		// still queued when the screen is gone; the idle below then lets it fire.
		Robolectric.buildActivity(TaskGroupActivity.class, taskTab()).setup().pause().stop().destroy();
		ShadowLooper.idleMainLooper(1100, TimeUnit.MILLISECONDS);
		TestServer.settle();
	}

	/** Leaving the task screen while its reload is still out: the failed reply comes back to a closed page and must be dropped. */
	@Test
	public void leavingTheTaskScreenDuringAFailingLoadDoesNotCrash() throws Exception {
		// Lets the setup screen's replies land first, so none of them is sent to the stalled
		// address set below.
		TestServer.settle();
		Global global = Global.getGlobal(group);
		String server = global.getKcool_server();
		// Port 0 picks a free port. The socket accepts connections but never writes a reply, so
		// requests sent to it hang.
		try (ServerSocket stalled = new ServerSocket(0)) {
			// accept gives up after 15 s instead of blocking forever if fewer than two requests
			// arrive.
			stalled.setSoTimeout(15000);
			global.setKcool_server("http://127.0.0.1:" + stalled.getLocalPort() + "/services");
			ActivityController<TaskGroupActivity> screen = Robolectric.buildActivity(TaskGroupActivity.class, taskTab()).setup();
			// One second of looper time starts the delayed loads, which then connect to the
			// stalled socket.
			ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
			// Both connections are accepted before destroy. They close only when this block ends,
			// which is after destroy, so both requests fail once the screen is already closed.
			try (Socket all = stalled.accept(); Socket mine = stalled.accept()) {
				screen.pause().stop().destroy();
			}
		} finally {
			// Restored in finally, so later tests reach the stub server even if this one fails.
			global.setKcool_server(server);
		}
		// Lets the failed replies be delivered inside this test.
		TestServer.settle();
	}

	/** A task's detail keeps whether the user may praise it (plus) apart from how many have praised it. */
	@Test
	public void taskDetailKeepsOperateTypeAndPraiseCount() throws Exception {
		// Calls the request on the test thread with no screen involved; the cast assumes the reply
		// event comes back as the detail response.
		RspGetTaskDetailEvent rsp = (RspGetTaskDetailEvent) HttpManager.doPostWebServiceEvent(new ReqGetTaskDetailEvent("301", "701"),
				RuntimeEnvironment.getApplication());
		TaskInfo t = rsp.getTaskInfo();
		// Joining the three fields into one string makes a failure show all of them together.
		assertEquals("整理需求文档 plus 0", t.mTaskName + " " + t.mOperatetype + " " + t.mPraiseCount);
	}

	@Test
	public void createsSubTaskWithAssigneeAndDueDateThenEditsIt() throws Exception {
		// inspection_standard on "准备验收材料" opens the create screen for a sub-task under it; the
		// stored PARTASKID below is that row's task id, 703.
		task(tree(0), "准备验收材料").findViewById(R.id.inspection_standard).performClick();
		WSTaskCreateActivity c = next(WSTaskCreateActivity.class, group);
		type(c, R.id.taskcontent, "打印验收单");
		tap(c, R.id.taskperson);
		// The member picker is started for a result; building it from this intent and passing its
		// result back to c with receiveResult acts out the round trip.
		Intent pick = shadowOf(c).getNextStartedActivityForResult().intent;
		WSZoneMemberSelectActivity p = open(WSZoneMemberSelectActivity.class, pick);
		ListView members = (ListView) p.findViewById(R.id.friendlist);
		click(members, row(members, R.id.kcool_adapter_title_text, "王五"));
		p.getBtFun().performClick();
		shadowOf(c).receiveResult(pick, Activity.RESULT_OK, shadowOf(p).getResultIntent());
		tap(c, R.id.tasktime);
		((DatePickerDialog) ShadowAlertDialog.getLatestAlertDialog()).updateDate(2024, 5, 30);
		// Confirms the date dialog that was shown just before.
		ok();
		tap(c, R.id.kcool_image_layout);
		TestServer.await(() -> c.isFinishing());
		Map<String, String> t = record("tasks", "NAME", "打印验收单");
		// DUEDATE 2024-6-30 follows from updateDate(2024, 5, 30): DatePicker months count from 0,
		// so 5 is June, and the stored month is not zero-padded.
		assertEquals("703 1003 2024-6-30", t.get("PARTASKID") + " " + t.get("ASSIGNID") + " " + t.get("DUEDATE"));

		// Opens the task detail in zone 301 for the new TASKID the server stored.
		WSDiscussDetailActivity1 d = WSDiscussTest.task("301", t.get("TASKID"));
		tap(d, R.id.editbutton);
		WSTaskCreateActivity e = next(WSTaskCreateActivity.class, d);
		type(e, R.id.taskcontent, "打印并签署验收单");
		tap(e, R.id.kcool_image_layout);
		TestServer.await(() -> e.isFinishing());
		// Rereads the map fetched before the edit, so this passes only if the stub store updates
		// that row in place; ASSIGNID still 1003 shows the edit kept the assignee.
		assertEquals("打印并签署验收单 1003", t.get("NAME") + " " + t.get("ASSIGNID"));
	}

	@Test
	public void completesATaskFromItsRow() throws Exception {
		ListView all = tree(0);
		task(all, "准备验收材料").findViewById(R.id.inspection_score).performClick();
		// The label changing to "取消\n完成" marks the row as completed once the reply is in.
		TestServer.await(() -> "取消\n完成".equals(text(task(all, "准备验收材料"), R.id.inspection_score)));
		assertEquals("Y", record("tasks", "TASKID", "703").get("COMPLETE"));
	}

	@Test
	public void deletesATaskFromItsDetail() throws Exception {
		ListView all = tree(0);
		task(all, "旧版需求归档").findViewById(R.id.inspection_description).performClick();
		// Counted before the delete, so one row fewer afterwards is expected.
		int rows = all.getAdapter().getCount();
		WSDiscussDetailActivity1 d = next(WSDiscussDetailActivity1.class, group);
		// The delete button only shows once the detail has loaded, so it is awaited before being
		// tapped.
		TestServer.await(() -> d.findViewById(R.id.deletebutton).getVisibility() == View.VISIBLE);
		tap(d, R.id.deletebutton);
		ok();
		TestServer.await(() -> d.isFinishing());
		// A null record means no row in the tasks table has TASKID 704 any more.
		assertEquals(null, record("tasks", "TASKID", "704"));
		// DEL_TASK: the tree drops the row on the main thread, then redraws
		TestServer.await(() -> all.getAdapter().getCount() == rows - 1);
		TestServer.await(() -> find(all, R.id.inspection_tree_scro_title, "旧版需求归档") < 0);
	}

	@Test
	public void olderTaskListsShowSubTasksAndComments() throws Exception {
		// Only the zone id and flag are set; this screen is opened on its own, outside the group
		// screen.
		Intent tab = new Intent().putExtra("data_tag_discuss_id", "301").putExtra("flag", true);
		WSTaskListActivity a = open(WSTaskListActivity.class, tab);
		ListView all = (ListView) a.findViewById(R.id.kcool_tasklist1);
		int at = row(all, R.id.title, "整理需求文档");
		// The comment list button is pressed inside a freshly built row view for that position.
		all.getAdapter().getView(at, null, all).findViewById(R.id.commentlist).performClick();
		WSTaskCommentListActivity comments = next(WSTaskCommentListActivity.class, a);
		row((ListView) comments.findViewById(R.id.mlist), R.id.kcool_discuss_content, "需求文档初稿已完成。");
		click(all, at);
		WSTaskSubListActivity sub = next(WSTaskSubListActivity.class, a);
		row((ListView) sub.findViewById(R.id.kcool_tasklist), R.id.title, "访谈业务部门");
		// button3 switches to the second list, which shows the comments.
		tap(a, R.id.button3);
		row((ListView) a.findViewById(R.id.kcool_tasklist2), R.id.kcool_file_reply_content, "需求文档初稿已完成。");
	}
}
