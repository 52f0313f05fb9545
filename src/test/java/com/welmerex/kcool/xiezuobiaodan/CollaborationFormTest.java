/*
 * Robolectric tests of the collaboration form screens against TestServer, using helpers statically
 * imported from WSZoneTest. openFormTab logs in and opens CollaborationFormActivity for discussion
 * 301 before each test. Tests wait for its expandable list and may switch to the done tab. They
 * then follow clicks into the more, detail and edit activities, each built from the intent the
 * screen before it started. The last test saves an edited item, reads the stored wpdata row back
 * and returns the edit activity's result to the detail screen.
 */
package com.welmerex.kcool.xiezuobiaodan;

import static com.welmerex.kcool.activity.WSZoneTest.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowLooper;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.welmerex.kcool.KcoolTestRunner;
import com.welmerex.kcool.R;
import com.welmerex.kcool.TestServer;

@RunWith(KcoolTestRunner.class)
public class CollaborationFormTest {

	/**
	 * Set afresh by openFormTab, so no test sees another's screen.
	 */
	private CollaborationFormActivity forms;

	@Before
	public void openFormTab() throws Exception {
		TestServer.login();
		Intent tab = new Intent().putExtra("data_tag_discuss_id", "301").putExtra("INDEX", 3).putExtra("IS_SHOW_TITLE", false);
		forms = open(CollaborationFormActivity.class, tab);
	}

	/** The first form of a list: its group (title) and first child (a filled-in copy). */
	private View[] firstForm(ExpandableListView lv) throws Exception {
		// The adapter fills once the server answers, so it is polled first; the two views are then
		// built fresh with no convert view, detached from the list.
		TestServer.await(() -> lv.getExpandableListAdapter().getGroupCount() > 0);
		return new View[] {lv.getExpandableListAdapter().getGroupView(0, true, null, lv),
				lv.getExpandableListAdapter().getChildView(0, 0, true, null, lv)};
	}

	@Test
	public void listsPendingAndDoneFormsAndMore() throws Exception {
		View[] pending = firstForm((ExpandableListView) forms.findViewById(R.id.lv_data));
		assertEquals("周报 2024-05-03", text(pending[0], R.id.tv_title) + " " + text(pending[1], R.id.tv_time));
		tap(forms, R.id.rb_has);
		// Idling the main looper lets the tab switch finish, so the done fragment has a view to
		// search.
		ShadowLooper.idleMainLooper();
		ExpandableListView done = (ExpandableListView) forms.hasDoneFormFragment.getView().findViewById(R.id.lv_data);
		View[] form = firstForm(done);
		assertEquals("2024-04-26", text(form[1], R.id.tv_time));
		// The detached group view still starts the more screen, so its click handler is set by the
		// adapter, not the list.
		form[0].performClick();
		CollaborationFormMoreActivity more = next(CollaborationFormMoreActivity.class, forms);
		ListView all = (ListView) more.findViewById(R.id.gridview);
		TestServer.await(() -> all.getAdapter().getCount() > 3);
		assertEquals("2024-05-03", text(all.getAdapter().getView(1, null, all), R.id.time));
	}

	@Test
	public void doneTabShowsAFormWithNoFilledInCopies() throws Exception {
		// Discussion 305 holds a form with no filled-in copies, which the done tab must still list
		// as a group.
		Intent tab = new Intent().putExtra("data_tag_discuss_id", "305").putExtra("INDEX", 3).putExtra("IS_SHOW_TITLE", false);
		CollaborationFormActivity other = open(CollaborationFormActivity.class, tab);
		tap(other, R.id.rb_has);
		ShadowLooper.idleMainLooper();
		ExpandableListView done = (ExpandableListView) other.hasDoneFormFragment.getView().findViewById(R.id.lv_data);
		TestServer.await(() -> done.getExpandableListAdapter().getGroupCount() > 0);
		assertEquals("网点业绩日报", text(done.getExpandableListAdapter().getGroupView(0, false, null, done), R.id.tv_title));
	}

	@Test
	public void fillsInAndSavesAForm() throws Exception {
		firstForm((ExpandableListView) forms.findViewById(R.id.lv_data))[1].performClick();
		CollaborationFormDetailActivity d = next(CollaborationFormDetailActivity.class, forms);
		ListView right = (ListView) d.findViewById(R.id.contentListViewRight);
		TestServer.await(() -> right.getAdapter() != null && right.getAdapter().getCount() == 2);
		assertEquals("完成需求调研", text(right.getAdapter().getView(1, null, right), R.id.tv_right_item));
		// The item click on row 1 starts the edit screen for a result, which is why the intent
		// comes from getNextStartedActivityForResult.
		right.performItemClick(null, 1, 1);
		Intent edit = shadowOf(d).getNextStartedActivityForResult().intent;
		CollaborationFormEditActivity e = open(CollaborationFormEditActivity.class, edit);
		tap(e, R.id.select_member);
		ListView members = (ListView) shadowOf(e.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.lv);
		members.performItemClick(members.getAdapter().getView(0, null, members), 0, 0);
		assertEquals("周报填写", text(e.getWindow().getDecorView(), R.id.name));
		ListView items = (ListView) e.findViewById(R.id.list_data);
		((EditText) items.getAdapter().getView(1, null, items).findViewById(R.id.et_content)).setText("准备验收");
		// The text set in row 1 of a view built fresh must reach the save: the stored record
		// checks that item 9202 holds it.
		e.getBtFun().performClick();
		TestServer.await(() -> e.isFinishing());
		Map<String, String> saved = record("wpdata", "RID", "9501");
		assertEquals("9202=准备验收", saved.get("ITEMID") + "=" + saved.get("VALUE"));
		// After the result is handed back, the detail list's row 1 must show the new text in its
		// second child.
		shadowOf(d).receiveResult(edit, shadowOf(e).getResultCode(), shadowOf(e).getResultIntent());
		ViewGroup row = (ViewGroup) right.getAdapter().getView(1, null, right).findViewById(R.id.ll);
		assertEquals("准备验收", text(row.getChildAt(1), R.id.tv_right_item));
	}
}
