package com.welmerex.kcool.skydrive.newpag;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.welmerex.kcool.R;
import com.welmerex.kcool.TestServer;

@RunWith(RobolectricTestRunner.class)
public class SkydriveFileListActivityTest {

	@Before
	public void setUp() throws Exception {
		TestServer.login();
	}

	/** The rows' names, "|" after each. */
	private static String names(SkydriveFileListActivity a) {
		ListView lv = (ListView) a.findViewById(R.id.listview);
		lv.measure(0, 0);
		lv.layout(0, 0, 480, 4000);
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < lv.getChildCount(); i++)
			s.append(((TextView) lv.getChildAt(i).findViewById(R.id.file_name_tv)).getText()).append('|');
		return s.toString();
	}

	private static View row(SkydriveFileListActivity a, int position) {
		names(a);
		return ((ListView) a.findViewById(R.id.listview)).getChildAt(position);
	}

	private static void awaitRows(final SkydriveFileListActivity a, final String rows) throws Exception {
		TestServer.await(() -> rows.equals(names(a)));
	}

	@Test
	public void browseMyFilesIntoFolderAndBack() throws Exception {
		SkydriveMainActivity main = Robolectric.buildActivity(SkydriveMainActivity.class).setup().get();
		main.findViewById(R.id.my_file).performClick();
		Intent next = shadowOf(main).getNextStartedActivity();
		SkydriveFileListActivity a = Robolectric.buildActivity(SkydriveFileListActivity.class, next).setup().get();
		awaitRows(a, "项目资料|团队照片.png|");
		row(a, 0).performClick();
		awaitRows(a, "返回上级目录..|需求说明.txt|");
		row(a, 0).performClick();
		assertEquals("项目资料|团队照片.png|", names(a));
	}
}
