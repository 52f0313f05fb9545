package com.welmerex.kcool.activity;

import com.welmerex.kcool.KcoolTestRunner;
import static com.welmerex.kcool.activity.WSDiscussTest.attachPicture;
import static com.welmerex.kcool.activity.WSDiscussTest.pickMember;
import static com.welmerex.kcool.activity.WSZoneTest.click;
import static com.welmerex.kcool.activity.WSZoneTest.record;
import static com.welmerex.kcool.activity.WSZoneTest.row;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.welmerex.kcool.R;
import com.welmerex.kcool.TestServer;

@RunWith(KcoolTestRunner.class)
public class WSFileTest {

	private WSFileListActivity files;
	private ListView list;

	@Before
	public void openFileTab() throws Exception {
		TestServer.login();
		Intent tab = new Intent().putExtra("data_tag_discuss_id", "301").putExtra("INDEX", 2).putExtra("IS_SHOW_TITLE", false);
		files = Robolectric.buildActivity(WSFileListActivity.class, tab).setup().get();
		list = (ListView) files.findViewById(R.id.kcool_filelist_customlist);
	}

	@Test
	public void browsesFilesAndOpensOne() throws Exception {
		click(list, row(list, R.id.kcool_filelist_filename, "周计划.txt"));
		Intent open = shadowOf(files).getNextStartedActivity();
		assertEquals(3, open.getIntExtra("data_tag_discuss_type", 0));
		WSDiscussDetailActivity1 d = Robolectric.buildActivity(WSDiscussDetailActivity1.class, open).setup().get();
		TestServer.await(() -> "李四".equals(((TextView) d.findViewById(R.id.name)).getText().toString()));
		row((ListView) d.findViewById(R.id.listview), R.id.kcool_file_reply_content, "说明写得很清楚");
	}

	@Test
	public void uploadsAPictureAsZoneFile() throws Exception {
		files.findViewById(R.id.kcool_selectfile_selectfile).performClick();
		WSFileCreateActivity c = Robolectric.buildActivity(WSFileCreateActivity.class, shadowOf(files).getNextStartedActivity()).setup().get();
		pickMember(c, R.id.kcool_uploadfile_receiver, "王五");
		attachPicture(c, R.id.kcool_uploadfile_selectfile);
		c.getBtFun().performClick();
		TestServer.await(() -> c.isFinishing());
		Map<String, String> f = record("files", "TARGETUSERIDS", "1003,");
		assertEquals("file 301 png", f.get("KIND") + " " + f.get("SEQID") + " " + f.get("EXT"));
		row(list, R.id.kcool_filelist_filename, f.get("NAME"));
	}
}
