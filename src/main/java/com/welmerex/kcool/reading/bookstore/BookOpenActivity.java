/*
 * Shows one book's details and lets the user open it for reading or start borrowing it. onCreate
 * takes the book from BookStoreActivity.curBook, shows Open instead of Borrow when the book's
 * .cebx file already exists, fills the text views and starts AsyncTasks. These download the cover
 * when none is cached and fetch extra details over HTTP, then update views on the UI thread.
 * handler turns a message's what value into borrow progress, and showBorrowInfoHandler shows a
 * failure dialog that brings the Borrow button back.
 */
package com.welmerex.kcool.reading.bookstore;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.welmerex.kcool.R;
import com.welmerex.kcool.reading.bookshelf.BookStoreActivity;
import com.welmerex.kcool.reading.bookstore.xml.BookDetailXMLParser;
import com.welmerex.kcool.reading.reading.ReadingActivity;
import com.welmerex.kcool.reading.util.HttpUtils;
import com.welmerex.kcool.reading.util.PathUtil;

import java.io.File;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;

public class BookOpenActivity extends Activity {
	private ProgressBar progressBar = null;
	private Button open = null;
	private Button borrow = null;
	private Button backButton = null;
	/**
	 * Receives the borrow button, open button and progress bar at the end of onCreate.
	 */
	private ItemHolder holder = new ItemHolder();

	private Handler handler = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			// The super call still runs any message callback or handleMessage before what is
			// mapped to a state. Example: 42 sets the progress to 42, 100 or more hides the bar
			// and shows Open, and any negative value shows a failure toast.
			super.dispatchMessage(msg);
			int state = msg.what;
			if (state < 0) {
				Toast.makeText(BookOpenActivity.this, "借阅失败", Toast.LENGTH_LONG).show();
			} else if (state >= 100) {
				progressBar.setVisibility(View.GONE);
				open.setVisibility(View.VISIBLE);
			} else {
				progressBar.setProgress(state);
			}
		}
	};

	private Handler showBorrowInfoHandler = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			AlertDialog.Builder builder = new AlertDialog.Builder(BookOpenActivity.this);
			builder.setTitle("借阅图书失败");
			builder.setPositiveButton("确定",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog,
								int whichButton) {
							open.setVisibility(View.GONE);
							borrow.setVisibility(View.VISIBLE);
							progressBar.setVisibility(View.GONE);
						}
					});
			builder.create().show();
			Toast.makeText(BookOpenActivity.this, "借阅失败", Toast.LENGTH_LONG).show();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.book_open);

		open = (Button) findViewById(R.id.open);
		backButton = (Button) findViewById(R.id.left);

		TextView name = (TextView) findViewById(R.id.name);
		TextView publishdate = (TextView) findViewById(R.id.publishtime);
		TextView abstractview = (TextView) findViewById(R.id.bookabstract);

		TextView creater = (TextView) findViewById(R.id.auther);
		TextView publisher = (TextView) findViewById(R.id.publisher);
		TextView isbn = (TextView) findViewById(R.id.isbn);

		borrow = (Button) findViewById(R.id.borrow);

		ImageView cover = (ImageView) findViewById(R.id.cover);
		progressBar = (ProgressBar) findViewById(R.id.progress);
		BorrowProcess.initApp(this);

		// Static field read directly, so it must be set before this activity starts, or the
		// following calls on book fail.
		final Book book = BookStoreActivity.curBook;

		// Example: id "123" checks bookDir("123", "123.cebx"); an existing file means the book was
		// already fetched, so Open replaces Borrow.
		File file = PathUtil.bookDir(book.getId(), book.getId() + ".cebx");
		if (file.exists()) {
			open.setVisibility(View.VISIBLE);
			borrow.setVisibility(View.GONE);
		}

		name.setText(book.getName());
		abstractview.setText(book.getAbstractInfo());
		creater.setText(book.getAuther());
		publisher.setText(book.getPuhlisher());
		publishdate.setText(book.getPublishDate());
		// With a cached bitmap only the details are fetched; otherwise the cover is cleared and
		// downloaded too.
		if (book.getCover() != null) {
			cover.setImageBitmap(book.getCover());
			new GetBookDetail(book, isbn, publishdate).execute();
		} else {
			cover.setImageBitmap(null);
			new GetBookCover(book, cover).execute();
			new GetBookDetail(book, isbn, publishdate).execute();

		}

		holder.borrow = borrow;
		holder.open = open;
		holder.processbar = progressBar;
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				BookOpenActivity.this.finish();
			}
		});

		open.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(BookOpenActivity.this,
						ReadingActivity.class);
				// The reading screen gets only the book id under "bookid".
				intent.putExtra("bookid", book.getId());

				BookOpenActivity.this.startActivity(intent);
			}
		});

		// 借阅流程
		borrow.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The click only swaps both buttons for the progress bar.
				open.setVisibility(View.GONE);
				borrow.setVisibility(View.GONE);
				progressBar.setVisibility(View.VISIBLE);
			}

		});

	}

	/**
	 * Blocking network fetch, so it must run off the UI thread, as GetBookCover does. It returns
	 * null for an empty path, a non-200 status, or any exception; a null path throws inside the
	 * try and is also caught, giving null.
	 */
	public Bitmap getCover(String path) {
		HttpGet httpRequest = null;
		HttpClient httpclient = null;
		HttpResponse response = null;
		HttpEntity entity = null;
		InputStream is = null;
		BufferedHttpEntity bufHttpEntity = null;

		try {
			if (path.length() > 0) {

				httpRequest = new HttpGet(path);

				httpclient = new DefaultHttpClient();

				// Both connect and read timeouts are 20000 ms, so a stalled server gives up after
				// 20 seconds per phase.
				httpclient.getParams().setParameter(
						CoreConnectionPNames.CONNECTION_TIMEOUT, 20000);
				httpclient.getParams().setParameter(
						CoreConnectionPNames.SO_TIMEOUT, 20000);

				response = httpclient.execute(httpRequest);

				Bitmap bm = null;

				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					entity = response.getEntity();

					// Buffers the whole response body in memory before decoding, so the stream can
					// be read completely by BitmapFactory.
					bufHttpEntity = new BufferedHttpEntity(entity);

					is = bufHttpEntity.getContent();

					BitmapFactory.Options options = new BitmapFactory.Options();
					// ARGB_8888 uses 4 bytes per pixel, so a 300x400 cover takes 480,000 bytes.
					options.inPreferredConfig = Bitmap.Config.ARGB_8888;
					bm = BitmapFactory.decodeStream(is, null, options);
					is.close();
				}
				return bm;

			}
		} catch (Exception e) {
			if (httpRequest != null)
				httpRequest.abort();
			e.printStackTrace();
			return null;
		} finally {
			// Runs on success, failure and early return alike, releasing the client's connections
			// whenever a client was created.
			if (httpclient != null)
				httpclient.getConnectionManager().shutdown();
		}
		return null;
	}

	/**
	 * Downloads the cover off the UI thread and shows it once finished; the Integer type arguments
	 * carry no data.
	 */
	private class GetBookCover extends AsyncTask<Integer, Integer, Integer> {
		private Book book;
		private ImageView cover;

		public GetBookCover(Book book, ImageView cover) {
			this.book = book;
			this.cover = cover;
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			// A failed download leaves book.getCover() null, so the image view stays blank.
			if (cover != null && book.getCover() != null) {
				cover.setImageBitmap(book.getCover());
			}
		}

		@Override
		protected Integer doInBackground(Integer... params) {
			// The bitmap is stored on the shared Book, so reopening the same object takes the
			// cached branch in onCreate.
			book.setCover(getCover(book.getCoverUrl()));
			return 0;
		}
	}

	private class GetBookDetail extends AsyncTask<Integer, Integer, Integer> {
		private Book book;
		private TextView iSBNTextView;
		private TextView publishDataView;

		public GetBookDetail(Book book, TextView ISBNTextView,
				TextView publishDataView) {
			this.book = book;
			setiSBNTextView(ISBNTextView);
			setPublishDataView(publishDataView);
		}

		@Override
		protected Integer doInBackground(Integer... params) {
			// BookStoreAPI builds the detail URL from the book id; the parser then writes the
			// fields it finds into book.
			String detailURL = BookStoreAPI.getBookInfoDetail(book.getId());
			{
				try {
					InputStream in = HttpUtils.getDatasGet(detailURL);
					BookDetailXMLParser.getBookInfoDetail(in, book);
				} catch (Exception e) {
					// Failures are only logged; onPostExecute then shows whatever ISBN and publish
					// date the book already holds.
					e.printStackTrace();
				}
			}
			// The result is ignored by onPostExecute, so null is enough here.
			return null;
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			// Runs on the UI thread after the fetch, overwriting the publish date set in onCreate
			// with the parsed value.
			if (iSBNTextView != null) {
				iSBNTextView.setText(book.getIsbn());
			}
			if (publishDataView != null) {
				publishDataView.setText(book.getPublishDate());
			}
		}

		public TextView getiSBNTextView() {
			return iSBNTextView;
		}

		public void setiSBNTextView(TextView iSBNTextView) {
			this.iSBNTextView = iSBNTextView;
		}

		public TextView getPublishDataView() {
			return publishDataView;
		}

		public void setPublishDataView(TextView publishDataView) {
			this.publishDataView = publishDataView;
		}

	}

}
