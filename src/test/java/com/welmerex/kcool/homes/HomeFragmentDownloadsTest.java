package com.welmerex.kcool.homes;

import com.welmerex.kcool.KcoolTestRunner;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import android.app.AlertDialog;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.http.HttpHandler;
import com.welmerex.kcool.R;
import com.welmerex.kcool.TestServer;
import com.welmerex.kcool.activity.MyMainActivity;
import com.welmerex.kcool.download.DownloadInfo;
import com.welmerex.kcool.download.DownloadItemViewHolder;

@RunWith(KcoolTestRunner.class)
public class HomeFragmentDownloadsTest {

	/** The list row of the file named name, or null. */
	private static View row(ListView list, String name) {
		list.measure(0, 0);
		list.layout(0, 0, 480, 8000);
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView t = (TextView) list.getChildAt(i).findViewById(R.id.kcool_affixname);
			if (t != null && name.equals(t.getText().toString()))
				return list.getChildAt(i);
		}
		return null;
	}

	private static String progress(ListView list, String name) {
		return ((TextView) row(list, name).findViewById(R.id.kcool_download_progress)).getText().toString();
	}

	/** A file of the user's download log, logged at time; its id. */
	private static String logged(String name, String time) {
		stubserver.Store store = stubserver.KcoolServer.get().getStore();
		String id = store.table("files").insert(Map.of("KIND", "file", "NAME", name, "EXT", "txt", "PATH", "guide.txt")).get("FILEID");
		store.table("downloadlogs").insert(Map.of("USERID", "1001", "TYPE", "1", "AFFIXID", id, "AFFIXNAME", name,
				"AFFIXPATH", "guide.txt", "DOWNLOADTIME", time));
		return id;
	}

	/** The home grid's "个人文件" lists the user's download log; a tap on a row downloads the file again, logged anew. */
	@Test
	public void recentDownloadsListAndDownloadAgain() throws Exception {
		TestServer.login();
		String id = logged("值班安排.txt", "2024-05-05 09:00:00");
		logged("季度报表.txt", "2024-05-04 15:00:00");
		MyMainActivity main = Robolectric.buildActivity(MyMainActivity.class).setup().get();
		TestServer.settle(); // the recommendations the home page loads first, which would take the list
		GridView grid = (GridView) main.findViewById(R.id.grid_view);
		grid.getAdapter().getView(2, null, grid).performClick();
		ListView list = (ListView) main.findViewById(R.id.listview);
		TestServer.await(() -> row(list, "值班安排.txt") != null && row(list, "季度报表.txt") != null);
		assertEquals("未下载", progress(list, "值班安排.txt"));

		row(list, "值班安排.txt").findViewById(R.id.download_layout).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		TestServer.await(() -> "已下载".equals(progress(list, "值班安排.txt")));
		DownloadInfo info = ((DownloadItemViewHolder) row(list, "值班安排.txt").getTag()).downloadInfo;
		assertEquals(HttpHandler.State.SUCCESS, info.getState());
		assertTrue(new File(info.getFileSavePath()).exists());
		Map<String, String> log = stubserver.KcoolServer.get().getStore().table("downloadlogs").rows().stream()
				.filter(r -> id.equals(r.get("AFFIXID"))).findFirst().get();
		assertTrue(log.get("DOWNLOADTIME").compareTo("2024-05-05 09:00:00") > 0);
	}
}
