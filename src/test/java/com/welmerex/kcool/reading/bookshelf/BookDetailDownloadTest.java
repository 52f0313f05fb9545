package com.welmerex.kcool.reading.bookshelf;

import com.welmerex.kcool.KcoolTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import android.content.Intent;
import android.widget.TextView;

import com.welmerex.kcool.R;
import com.welmerex.kcool.TestServer;

@RunWith(KcoolTestRunner.class)
public class BookDetailDownloadTest {

	/** Book 3002 is a PDF of the app's own (selfControl 1): the first tap downloads it, the next opens it decrypted. */
	@Test
	public void downloadsPdfWithLogThenOpensIt() throws Exception {
		TestServer.login();
		Intent in = new Intent().putExtra("type", 0).putExtra("KnoId", "3002").putExtra("metaId", "m3002");
		BookDetailActivity a = Robolectric.buildActivity(BookDetailActivity.class, in).setup().get();
		TextView read = (TextView) a.findViewById(R.id.tv_read);
		TestServer.await(() -> "阅读".equals(read.getText().toString()));
		read.performClick();
		TestServer.await(() -> "开始阅读".equals(read.getText().toString()));
		// the download log is sent on its own thread once the download has succeeded
		TestServer.await(() -> stubserver.KcoolServer.get().getStore().table("downloadlogs").rows().stream()
				.anyMatch(r -> "1001".equals(r.get("USERID")) && "4102".equals(r.get("AFFIXID")) && "1".equals(r.get("TYPE"))));
		read.performClick();
		TestServer.opens("book.txt");
	}

	/** Two PDFs of the app's own with one title, downloaded one after the other: the first still opens with its own content. */
	@Test
	public void sameTitledBooksDownloadApart() throws Exception {
		TestServer.login();
		stubserver.Store store = stubserver.KcoolServer.get().getStore();
		List<Map<String, String>> files = new ArrayList<Map<String, String>>();
		List<Map<String, String>> books = new ArrayList<Map<String, String>>();
		String[] ids = new String[2];
		String[] contents = { "book.txt", "guide.txt" };
		for (int i = 0; i < 2; i++) {
			files.add(store.table("files").insert(Map.of("KIND", "ebook", "NAME", "同名书.txt", "EXT", "txt", "PATH", contents[i])));
			books.add(store.table("ebooks").insert(Map.of("title", "同名书", "selfControl", "1",
					"ebookAffixid", files.get(i).get("FILEID"), "mobileImgPath", "book3002.png", "metaid", "m3002")));
			ids[i] = books.get(i).get("id");
		}
		try {
			TextView[] read = new TextView[2];
			for (int i = 0; i < 2; i++) {
				Intent in = new Intent().putExtra("type", 0).putExtra("KnoId", ids[i]).putExtra("metaId", "m3002");
				BookDetailActivity a = Robolectric.buildActivity(BookDetailActivity.class, in).setup().get();
				TextView r = read[i] = (TextView) a.findViewById(R.id.tv_read);
				TestServer.await(() -> "阅读".equals(r.getText().toString()));
				r.performClick();
				TestServer.await(() -> "开始阅读".equals(r.getText().toString()));
			}
			read[0].performClick();
			TestServer.opens("book.txt");
		} finally {
			store.table("ebooks").rows().removeAll(books);
			store.table("files").rows().removeAll(files);
		}
	}
}
