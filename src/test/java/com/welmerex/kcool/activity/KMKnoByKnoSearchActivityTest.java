/*
 * Tests the knowledge search screens against the stub server's kno data. Each test logs in, opens
 * KMKnoByKnoSearchActivity or InstitutionLibActivity and waits for the grid and tree adapters to
 * reach set counts as requests answer. It then drives the category checkboxes, keyword search, the
 * library dialog and pull-up paging. The expected counts and ids come from the data the server
 * loads.
 */
package com.welmerex.kcool.activity;

import com.welmerex.kcool.KcoolTestRunner;
import static org.junit.Assert.assertEquals;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.welmerex.kcool.R;
import com.welmerex.kcool.TestServer;
import com.welmerex.kcool.model.KnoInfo;

@RunWith(KcoolTestRunner.class)
public class KMKnoByKnoSearchActivityTest {

	private static String first(GridView grid) {
		// The grid adapter's items are KnoInfo, and the id of the first one shows which results
		// are up.
		return ((KnoInfo) grid.getAdapter().getItem(0)).mKnoId;
	}

	/** Home module 40: categories of the library, a category, a keyword, then another library from the title dialog. */
	@Test
	public void searchesKnowledgeAndSwitchesLibrary() throws Exception {
		TestServer.login();
		// The zone extras pick the library to open and name its title.
		Intent in = new Intent().putExtra("zoneid", "100").putExtra("zonename", "企业知识库").putExtra("type", 1);
		KMKnoByKnoSearchActivity a = Robolectric.buildActivity(KMKnoByKnoSearchActivity.class, in).setup().get();
		// Advances the looper 300 ms, so the screen's delayed first requests run before the
		// waiting starts.
		ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
		GridView grid = (GridView) a.findViewById(R.id.kcool_knosearch_gridview);
		ListView tree = (ListView) a.findViewById(R.id.mgridview);
		TestServer.await(() -> grid.getAdapter().getCount() == 3 && tree.getAdapter() != null);
		assertEquals(3, tree.getAdapter().getCount());

		// Builds tree row 2 through the adapter and clicks its checkbox; the click listener is
		// wired while the row is built, so the tap acts as it would on screen.
		tree.getAdapter().getView(2, null, tree).findViewById(R.id.mcheckbox).performClick();
		TestServer.await(() -> grid.getAdapter().getCount() == 2);
		((EditText) a.findViewById(R.id.kcool_layout_knosearchKey)).setText("Android");
		// Searching with the keyword narrows the two hits of that category to one, id 2002.
		a.findViewById(R.id.searchHint).performClick();
		TestServer.await(() -> grid.getAdapter().getCount() == 1);
		assertEquals("2002", first(grid));

		((EditText) a.findViewById(R.id.kcool_layout_knosearchKey)).setText("");
		// With the keyword cleared, picking entry 1 in the title's library dialog loads that
		// library's single item and renames the title.
		a.findViewById(R.id.title_text_layout).performClick();
		ListView libs = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.kmk_listview);
		libs.performItemClick(null, 1, 0);
		TestServer.await(() -> grid.getAdapter().getCount() == 1 && "2004".equals(first(grid)));
		assertEquals("制度库", ((android.widget.TextView) a.findViewById(R.id.title_text)).getText().toString());
	}

	/** Home module 30: the libraries as a tree, the first one searched, then another one picked. */
	@Test
	public void browsesInstitutionLibrary() throws Exception {
		TestServer.login();
		// This screen fetches the library tree itself, without a zone extra.
		InstitutionLibActivity a = Robolectric.buildActivity(InstitutionLibActivity.class,
				new Intent().putExtra("IS_HIDE_TITLE", true)).setup().get();
		GridView grid = (GridView) a.findViewById(R.id.kcool_knosearch_gridview);
		ListView tree = (ListView) a.findViewById(R.id.mgridview);
		TestServer.await(() -> grid.getAdapter().getCount() == 3 && tree.getAdapter() != null);
		assertEquals(2, tree.getAdapter().getCount());

		// Checking the tree's second library replaces the grid with its one item, 2004.
		tree.getAdapter().getView(1, null, tree).findViewById(R.id.mcheckbox).performClick();
		TestServer.await(() -> grid.getAdapter().getCount() == 1 && "2004".equals(first(grid)));
	}

	/** The institution library: on a first start the title opens the libraries fetched. */
	@Test
	public void institutionTitleOpensFetchedLibraries() throws Exception {
		TestServer.login();
		InstitutionLibActivity a = Robolectric.buildActivity(InstitutionLibActivity.class,
				new Intent().putExtra("IS_HIDE_TITLE", true)).setup().get();
		ListView tree = (ListView) a.findViewById(R.id.mgridview);
		// Waits only for the tree, then checks that the dialog lists the same 2 libraries fetched
		// for it.
		TestServer.await(() -> tree.getAdapter() != null);
		a.findViewById(R.id.title_text_layout).performClick();
		ListView libs = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.kmk_listview);
		assertEquals(2, libs.getAdapter().getCount());
	}

	/** 25 items in the library: a pull-up at the end of the first 20 loads the other 5. */
	@Test
	public void pullUpLoadsNextPage() throws Exception {
		TestServer.login();
		// The store is the one the server answers from, so rows added here show up in the app's
		// next fetch.
		stubserver.Store.Table kno = stubserver.KcoolServer.get().getStore().table("kno");
		// 22 added rows plus those zone 100 already holds make the 25 the test expects, over more
		// than one page of 20.
		for (int i = 0; i < 22; i++)
			kno.insert(Map.of("ZONES", "100", "TITLE", "分页知识" + i));
		// The rows are removed by their title prefix even if an assertion fails, because the store
		// is shared by every later test in the JVM.
		try {
			Intent in = new Intent().putExtra("zoneid", "100").putExtra("zonename", "企业知识库");
			KMKnoByKnoSearchActivity a = Robolectric.buildActivity(KMKnoByKnoSearchActivity.class, in).setup().get();
			GridView grid = (GridView) a.findViewById(R.id.kcool_knosearch_gridview);
			ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
			TestServer.await(() -> grid.getAdapter().getCount() == 20);
			// Lets every request from the first load answer, so none of its replies lands after
			// the pull-up.
			TestServer.settle();
			// Scrolls 50 px at a time until the grid cannot move further down, so the pull-up
			// starts at the end of the list.
			while (grid.canScrollVertically(1)) {
				grid.scrollListBy(50);
				ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
			}
			View pull = a.findViewById(R.id.main_pull_refresh_view);
			long t = SystemClock.uptimeMillis();
			// Drags upward from y = 400 to y = 200 in 20-px steps, 11 events in all, idling 20 ms
			// after each so the pull view follows.
			for (int y = 400; y >= 200; y -= 20) {
				pull.dispatchTouchEvent(MotionEvent.obtain(t, t, y == 400 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, 100, y, 0));
				ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
			}
			// Releasing past the threshold requests the next page, which adds the remaining 5
			// items.
			pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 200, 0));
			TestServer.await(() -> grid.getAdapter().getCount() == 25);
		} finally {
			kno.rows().removeIf(r -> r.get("TITLE").startsWith("分页知识"));
		}
	}

	/** The institution library: a keyword without hits, then one with hits shows them again. */
	@Test
	public void institutionSearchShowsHitsAfterNoResult() throws Exception {
		TestServer.login();
		InstitutionLibActivity a = Robolectric.buildActivity(InstitutionLibActivity.class,
				new Intent().putExtra("IS_HIDE_TITLE", true)).setup().get();
		GridView grid = (GridView) a.findViewById(R.id.kcool_knosearch_gridview);
		// Waits for the first load, then settles, so a late reply cannot overwrite the search
		// results that follow.
		TestServer.await(() -> grid.getAdapter().getCount() == 3);
		TestServer.settle();
		EditText key = (EditText) a.findViewById(R.id.kcool_layout_knosearchKey);
		// A keyword with no hits leaves the grid empty.
		key.setText("没有这个词");
		a.findViewById(R.id.searchHint).performClick();
		TestServer.await(() -> grid.getAdapter().getCount() == 0);
		key.setText("管理");
		a.findViewById(R.id.searchHint).performClick();
		// A keyword with hits fills the grid again, and the checks below confirm the grid is
		// visible once more and the "no result" text hidden.
		TestServer.await(() -> grid.getAdapter().getCount() == 1 && "2001".equals(first(grid)));
		assertEquals(View.VISIBLE, grid.getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.not_search_tv).getVisibility());
	}
}
