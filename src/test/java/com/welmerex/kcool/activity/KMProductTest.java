/*
 * Covers product collaboration: the product list opening a product space with its description
 * page, and the inspection reply editor changing text, adding and removing a picture and deleting
 * the reply. The GroupHost shadows let the space's embedded child activities be fetched from its
 * LocalActivityManager. The editor test seeds its reply through HttpManager, then reopens the
 * editor three times with the same CommentInfo. Between openings the test updates that object by
 * hand so it matches what the server now holds.
 */
package com.welmerex.kcool.activity;

import com.welmerex.kcool.KcoolTestRunner;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import com.welmerex.kcool.GroupHost;
import com.welmerex.kcool.R;
import com.welmerex.kcool.TestServer;
import com.welmerex.kcool.http.HttpManager;
import com.welmerex.kcool.http.event.ReqReplyDisEvent;
import com.welmerex.kcool.http.event.RspPostCommentEvent;
import com.welmerex.kcool.model.CommentInfo;
import com.welmerex.kcool.model.FileInfo;

@RunWith(KcoolTestRunner.class)
@Config(shadows = {GroupHost.Child.class, GroupHost.Group.class, GroupHost.Launch.class})
public class KMProductTest {

	// Returns the first row whose field equals value, or null; the tests use null to tell that a
	// row was deleted.
	private static Map<String, String> row(String table, String field, String value) {
		return stubserver.KcoolServer.get().getStore().table(table).rows().stream()
				.filter(r -> value.equals(r.get(field))).findFirst().orElse(null);
	}

	/** Recommend tile 产品协作: the product list, a product's space with its description page. */
	@Test
	public void opensProductSpace() throws Exception {
		TestServer.login();
		KMProductManagementList a = Robolectric.buildActivity(KMProductManagementList.class).setup().get();
		ListView list = (ListView) a.findViewById(R.id.listview);
		// Waits until at least one data row exists past the headers, then clicks the first data
		// row at the header count.
		TestServer.await(() -> list.getAdapter() != null && list.getAdapter().getCount() > list.getHeaderViewsCount());
		list.performItemClick(null, list.getHeaderViewsCount(), 0);
		Intent in = shadowOf(a).getNextStartedActivity();
		assertEquals("308", in.getStringExtra("data_tag_discuss_id"));
		KMProductInspection space = Robolectric.buildActivity(KMProductInspection.class, in).setup().get();
		// The product space hosts child activities under string ids; "KMProductInfoActivity" is
		// the one holding the description WebView.
		Activity info = space.getLocalActivityManager().getActivity("KMProductInfoActivity");
		WebView web = (WebView) info.findViewById(R.id.webview);
		// The description is loaded with a base URL, so the check reads the last
		// loadDataWithBaseURL call rather than loadData.
		TestServer.await(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
		assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("企业知识协作客户端"));
	}

	// Every editor opens on discussion 309 and item 732, the same ids the seeded reply was posted
	// under.
	private KMEditorInspectionActivity editor(CommentInfo c) {
		return Robolectric.buildActivity(KMEditorInspectionActivity.class, new Intent().putExtra("COMMENTINFO", c)
				.putExtra("data_tag_discuss_id", "309").putExtra("data_tag_item_id", "732")).setup().get();
	}

	/** The inspection reply editor: new text and a picture, then the picture removed, then the reply deleted. */
	@Test
	public void editsInspectionReply() throws Exception {
		TestServer.login();
		// Posting synchronously gives the test a real comment id to edit and later look up in the
		// store.
		RspPostCommentEvent r = (RspPostCommentEvent) HttpManager.doPostWebServiceEvent(
				new ReqReplyDisEvent("732", "309", "", "7", "桌面整洁", "", "", "", "", "N"), RuntimeEnvironment.getApplication());
		CommentInfo c = new CommentInfo();
		c.mCommentID = r.getCommentId();
		c.mCommentContent = "桌面整洁";
		c.ISPROBLEM = "N";
		KMEditorInspectionActivity e = editor(c);
		// The select-image click starts a picker; the test answers it with result code 1 and the
		// path of a PNG copied into the cache directory, so the editor gets a real file to upload.
		e.findViewById(R.id.kcool_select_img).performClick();
		File png = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
		Files.copy(new File("stubs/server/data/files/kno.png").toPath(), png.toPath());
		shadowOf(e).receiveResult(shadowOf(e).getNextStartedActivity(), Activity.RESULT_OK, new Intent()
				.putExtra("com.welmerex.kcool.resultcode", 1).putExtra("com.welmerex.kcool.resultfilepath", png.getPath()));
		((EditText) e.findViewById(R.id.edit_txt)).setText("桌面已整理");
		e.findViewById(R.id.kcool_title_image).performClick();
		TestServer.await(() -> e.isFinishing());
		// Saving must update the comment's text on the server and store a file row keyed by the
		// comment id, which is read next.
		assertEquals("桌面已整理", row("comments", "COMMENTID", c.mCommentID).get("CONTENT"));
		Map<String, String> pic = row("files", "SEQID", c.mCommentID);

		// The FileInfo is rebuilt from the stored file row so the second editor shows the existing
		// picture and can remove it by its file id.
		FileInfo f = new FileInfo();
		f.mFileID = pic.get("FILEID");
		f.mFileName = pic.get("NAME");
		f.mFileCondensePath = pic.get("PATH");
		c.mCommentContent = "桌面已整理";
		c.mFileList = new ArrayList<FileInfo>();
		c.mFileList.add(f);
		KMEditorInspectionActivity e2 = editor(c);
		e2.findViewById(R.id.kcool_addphoto_remover).performClick();
		e2.findViewById(R.id.kcool_title_image).performClick();
		// Removing the picture and saving must delete the file row as well as close the editor.
		TestServer.await(() -> e2.isFinishing() && row("files", "SEQID", c.mCommentID) == null);

		// With no picture left the third editor opens on text only; its delete asks for
		// confirmation before removing the comment row.
		c.mFileList = null;
		KMEditorInspectionActivity e3 = editor(c);
		e3.findViewById(R.id.del_comment_tv).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		TestServer.await(() -> e3.isFinishing() && row("comments", "COMMENTID", c.mCommentID) == null);
	}
}
