package com.welmerex.kcool.activity;

import com.welmerex.kcool.KcoolTestRunner;
import static org.junit.Assert.assertEquals;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.welmerex.kcool.R;
import com.welmerex.kcool.TestServer;
import com.welmerex.kcool.model.KnoInfo;

@RunWith(KcoolTestRunner.class)
public class KMKnoByKnoSearchActivityTest {

	private static String first(GridView grid) {
		return ((KnoInfo) grid.getAdapter().getItem(0)).mKnoId;
	}

	/** Home module 40: categories of the library, a category, a keyword, then another library from the title dialog. */
	@Test
	public void searchesKnowledgeAndSwitchesLibrary() throws Exception {
		TestServer.login();
		Intent in = new Intent().putExtra("zoneid", "100").putExtra("zonename", "企业知识库").putExtra("type", 1);
		KMKnoByKnoSearchActivity a = Robolectric.buildActivity(KMKnoByKnoSearchActivity.class, in).setup().get();
		ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
		GridView grid = (GridView) a.findViewById(R.id.kcool_knosearch_gridview);
		ListView tree = (ListView) a.findViewById(R.id.mgridview);
		TestServer.await(() -> grid.getAdapter().getCount() == 3 && tree.getAdapter() != null);
		assertEquals(3, tree.getAdapter().getCount());

		tree.getAdapter().getView(2, null, tree).findViewById(R.id.mcheckbox).performClick();
		TestServer.await(() -> grid.getAdapter().getCount() == 2);
		((EditText) a.findViewById(R.id.kcool_layout_knosearchKey)).setText("Android");
		a.findViewById(R.id.searchHint).performClick();
		TestServer.await(() -> grid.getAdapter().getCount() == 1);
		assertEquals("2002", first(grid));

		((EditText) a.findViewById(R.id.kcool_layout_knosearchKey)).setText("");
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
		InstitutionLibActivity a = Robolectric.buildActivity(InstitutionLibActivity.class,
				new Intent().putExtra("IS_HIDE_TITLE", true)).setup().get();
		GridView grid = (GridView) a.findViewById(R.id.kcool_knosearch_gridview);
		ListView tree = (ListView) a.findViewById(R.id.mgridview);
		TestServer.await(() -> grid.getAdapter().getCount() == 3 && tree.getAdapter() != null);
		assertEquals(2, tree.getAdapter().getCount());

		tree.getAdapter().getView(1, null, tree).findViewById(R.id.mcheckbox).performClick();
		TestServer.await(() -> grid.getAdapter().getCount() == 1 && "2004".equals(first(grid)));
	}
}
