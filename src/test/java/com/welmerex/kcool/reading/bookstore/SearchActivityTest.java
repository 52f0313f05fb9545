/*
 * Tests the older XML book store's search screen against the stub server; each test logs in
 * itself. One test searches by title, opens the found book and checks the fields the detail screen
 * loads, then taps Borrow. The other checks that a row whose Borrow button was tapped, once reused
 * for another book, shows that book's buttons again.
 */
package com.welmerex.kcool.reading.bookstore;

import com.welmerex.kcool.KcoolTestRunner;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import com.welmerex.kcool.R;
import com.welmerex.kcool.TestServer;

@RunWith(KcoolTestRunner.class)
public class SearchActivityTest {

	/** The older XML store: a title search lists the book, a tap opens it and its detail fills in. */
	@Test
	public void searchesThenOpensBookDetail() throws Exception {
		TestServer.login();
		SearchActivity a = Robolectric.buildActivity(SearchActivity.class).setup().get();
		((TextView) a.findViewById(R.id.seach_key)).setText("设计");
		a.findViewById(R.id.search).performClick();
		ListView lv = (ListView) a.findViewById(R.id.xListView);
		// The search result must be exactly one book, since the expected string holds one name and
		// one bar.
		TestServer.await(() -> "设计模式|".equals(TestServer.texts(lv, R.id.name)));
		// Clicks list position 1 and then builds the detail screen from the intent that click
		// started.
		TestServer.clickItem(lv, 1);
		Intent open = shadowOf(a).getNextStartedActivity();
		BookOpenActivity b = Robolectric.buildActivity(BookOpenActivity.class, open).setup().get();
		// The name is shown at once from the intent, while the ISBN below arrives later from the
		// server, so only the ISBN is waited for.
		assertEquals("设计模式", ((TextView) b.findViewById(R.id.name)).getText().toString());
		TextView isbn = (TextView) b.findViewById(R.id.isbn);
		TestServer.await(() -> "9787111075752".equals(isbn.getText().toString()));
		assertEquals("2024-05-01 10:00:00", ((TextView) b.findViewById(R.id.publishtime)).getText().toString());
		b.findViewById(R.id.borrow).performClick();
		// The progress view must show right after the Borrow tap, before any reply.
		assertEquals(View.VISIBLE, b.findViewById(R.id.progress).getVisibility());
	}

	/** A store row on which Borrow was tapped, reused for another book, shows that book's Borrow and Open buttons. */
	@Test
	public void reusedRowShowsBorrowAndOpenAgain() throws Exception {
		TestServer.login();
		SearchActivity a = Robolectric.buildActivity(SearchActivity.class).setup().get();
		((TextView) a.findViewById(R.id.seach_key)).setText("");
		a.findViewById(R.id.search).performClick();
		ListView lv = (ListView) a.findViewById(R.id.xListView);
		// More than two entries are needed, so positions 1 and 2 both exist.
		TestServer.await(() -> lv.getAdapter() != null && lv.getAdapter().getCount() > 2);
		View row = TestServer.row(lv, 1);
		row.findViewById(R.id.borrow).performClick();
		// Tapping Borrow hides that row's Borrow button.
		assertEquals(View.GONE, row.findViewById(R.id.borrow).getVisibility());
		// Passing the tapped row as convertView makes the adapter reuse it for position 2, as a
		// scrolling list would.
		View reused = lv.getAdapter().getView(2, row, lv);
		assertEquals(View.VISIBLE, reused.findViewById(R.id.borrow).getVisibility());
		assertEquals(View.VISIBLE, reused.findViewById(R.id.open).getVisibility());
	}
}
