/*
 * Exercises the knowledge portal in two hosts. KnowledgeFragment runs inside
 * PackingFragmentActivity, named by the FNAME extra, and shows a library grid plus an expandable
 * list of zones. KMActivity shows a search list. Each test logs in itself and waits on adapter
 * counts, because both the portal and the searches load asynchronously. The refresh test settles
 * before and after its pull, so that its requests are neither mixed with the first load nor left
 * to answer in a later test.
 */
package com.welmerex.kcool.fragment;

import com.welmerex.kcool.KcoolTestRunner;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;

import com.welmerex.kcool.R;
import com.welmerex.kcool.TestServer;
import com.welmerex.kcool.activity.KMActivity;
import com.welmerex.kcool.activity.KMKnoByKnoIdActivity;
import com.welmerex.kcool.homes.PackingFragmentActivity;
import com.welmerex.kcool.model.KnoInfo;

/** The knowledge portal of the older shell: KnowledgeFragment (hosted as the app hosts fragments) and KMActivity. */
@RunWith(KcoolTestRunner.class)
public class KnowledgePortalTest {

	@Test
	public void browsesPortalAndMoreOfAZone() throws Exception {
		TestServer.login();
		PackingFragmentActivity a = Robolectric.buildActivity(PackingFragmentActivity.class,
				new Intent().putExtra("FNAME", KnowledgeFragment.class.getName())).setup().get();
		GridView libs = (GridView) a.findViewById(R.id.mgridview);
		ExpandableListView zones = (ExpandableListView) a.findViewById(R.id.exlistview);
		// Checks the adapter type before the cast below: the wait holds until the portal adapter
		// is installed with its two zones and the grid has its two libraries.
		TestServer.await(() -> libs.getAdapter() != null && libs.getAdapter().getCount() == 2
				&& zones.getExpandableListAdapter() instanceof KnohomePageAdapter && zones.getExpandableListAdapter().getGroupCount() == 2);
		KnohomePageAdapter portal = (KnohomePageAdapter) zones.getExpandableListAdapter();
		assertEquals("管理知识", portal.getGroup(0).getmZoneName());

		// getGroupView builds the header of zone 1 off-screen. Clicking its more link starts
		// KMKnoByKnoIdActivity for that zone.
		portal.getGroupView(1, true, null, zones).findViewById(R.id.kcool_adapter_zonename_text_more).performClick();
		KMKnoByKnoIdActivity more = Robolectric.buildActivity(KMKnoByKnoIdActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
		GridView knos = (GridView) more.findViewById(R.id.kcool_knobyid_gridview);
		// The zone first lists two items. After the keyword search only one remains, which must
		// carry id 2003.
		TestServer.await(() -> knos.getAdapter().getCount() == 2);
		((EditText) more.findViewById(R.id.kcool_edittext_search)).setText("数据库");
		more.findViewById(R.id.kcool_button_search).performClick();
		TestServer.await(() -> knos.getAdapter().getCount() == 1);
		assertEquals("2003", ((KnoInfo) knos.getAdapter().getItem(0)).mKnoId);
	}

	@Test
	public void searchesInKMActivity() throws Exception {
		TestServer.login();
		KMActivity a = Robolectric.buildActivity(KMActivity.class).setup().get();
		ListView list = (ListView) a.findViewById(R.id.kcool_knosearch_gridview);
		GridView libs = (GridView) a.findViewById(R.id.mgridview);
		TestServer.await(() -> libs.getAdapter() != null && libs.getAdapter().getCount() == 2);
		((EditText) a.findViewById(R.id.kcool_layout_knosearchKey)).setText("考勤");
		a.findViewById(R.id.searchHint).performClick();
		// The wrapped adapter's count includes header and footer views, so exactly one result
		// means headers + footers + 1. For example, with one header and one footer, the wait needs
		// a count of 3.
		TestServer.await(() -> list.getAdapter().getCount() == list.getHeaderViewsCount() + list.getFooterViewsCount() + 1);
		// Skips the header views to reach the first real result.
		assertEquals("2004", ((KnoInfo) list.getItemAtPosition(list.getHeaderViewsCount())).mKnoId);
	}

	@Test
	public void pullDownRefreshesPortal() throws Exception {
		TestServer.login();
		PackingFragmentActivity a = Robolectric.buildActivity(PackingFragmentActivity.class,
				new Intent().putExtra("FNAME", KnowledgeFragment.class.getName())).setup().get();
		ExpandableListView zones = (ExpandableListView) a.findViewById(R.id.exlistview);
		TestServer.await(() -> zones.getExpandableListAdapter() instanceof KnohomePageAdapter && zones.getExpandableListAdapter().getGroupCount() == 2);
		// Lets the initial requests finish, so the refresh's reply is the only one pending.
		TestServer.settle();
		((KnohomePageAdapter) zones.getExpandableListAdapter()).onRefresh();
		// Right after onRefresh the groups are cleared, so only header and footer views remain in
		// the list's adapter. This is checked before the reload answers.
		assertEquals(zones.getHeaderViewsCount() + zones.getFooterViewsCount(), zones.getAdapter().getCount());
		TestServer.await(() -> zones.getExpandableListAdapter().getGroupCount() == 2);
		TestServer.settle();
	}
}
