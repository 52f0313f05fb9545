/*
 * Writes a 50-line UTF-8 text file named book.pdf and opens it in ReadingActivity as type 1 with
 * its filePath. The test waits for the reader to get its menu manager, then checks the page count
 * and the start page of the scene. It opens the page-jump bar and uses the right arrow to move to
 * page 2, and the seek bar follows the move.
 */
package com.welmerex.kcool.reading.reading;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.SeekBar;

import com.galvovex.apabikit.ApabiKitScene;
import com.welmerex.kcool.KcoolTestRunner;
import com.welmerex.kcool.R;
import com.welmerex.kcool.TestServer;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The reader's PDF type (type 1 with a file path) on the engine stand-in. */
@RunWith(KcoolTestRunner.class)
public class PdfReadingTest {

	@Test
	public void openAndTurnPages() throws Exception {
		// 51 lines: three pages of the stand-in's 20 lines
		StringBuilder text = new StringBuilder();
		// The expected three pages follow from these 50 lines; changing the count changes the
		// assertion below.
		for (int l = 1; l <= 50; l++)
			text.append("第").append(l).append("行文字。\n");
		File pdf = new File(RuntimeEnvironment.getApplication().getFilesDir(), "book.pdf");
		FileOutputStream out = new FileOutputStream(pdf);
		out.write(text.toString().getBytes("UTF-8"));
		out.close();

		Intent in = new Intent().putExtra("type", 1).putExtra("filePath", pdf.getPath());
		ReadingActivity reader = Robolectric.buildActivity(ReadingActivity.class, in).setup().get();
		// The wait also ends if the reader finishes, so a failed open shows up in the asserts
		// below instead of as a timeout.
		TestServer.await(() -> reader.getMenuManager() != null || reader.isFinishing());
		ApabiKitScene scene = reader.getScene();
		assertEquals(3, scene.getPageCount());
		// Page numbers in the scene start at 1.
		assertEquals(1, scene.getCurPageNo());

		// 跳页, then the arrow to the next page
		reader.findViewById(R.id.gotopage).performClick();
		reader.findViewById(R.id.iv_ToRight).performClick();
		TestServer.await(() -> scene.getCurPageNo() == 2);
		// The seek bar counts from 0, so page 2 shows as progress 1.
		assertEquals(1, ((SeekBar) reader.findViewById(R.id.gotopage_seekbar)).getProgress());
	}
}
