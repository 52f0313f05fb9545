/*
 * Binds a list of Book objects to either shelf grid cells or store list rows, depending on a flag
 * that setShelfState sets. getView inflates a layout only for new views, caches its widgets in an
 * ItemHolder kept as the view's tag, then fills in the text and the cover. A cover comes from the
 * in-memory Book first, then from the book's .jpg file, and otherwise from a background HTTP
 * download that, in shelf mode, writes the image back to that file. Button taps come back through
 * onClick, which finds the book from the holder's stored position to open, borrow or delete it.
 */
package com.welmerex.kcool.reading.bookstore;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.welmerex.kcool.R;
import com.welmerex.kcool.reading.db.DBManager;
import com.welmerex.kcool.reading.reading.ReadingActivity;
import com.welmerex.kcool.reading.util.ImageUtils;
import com.welmerex.kcool.reading.util.PathUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;

public class BooksAdapter  extends BaseAdapter implements View.OnClickListener{

	private List<Book> books;
	private Activity context;
	/**
	 * Picks the grid layout with a delete icon (true) or the list layout with borrow/open buttons
	 * and a progress bar; set it before the first getView, since recycled views keep the layout
	 * they were inflated with.
	 */
	private boolean isShelf = false;
	/**
	 * Shows delete icons in shelf mode; change it through setShelfEditState so visible rows are
	 * rebound.
	 */
	private boolean isEditState;
	
	public BooksAdapter(Activity context, List<Book> books) {
		super();
		this.context = context;
		this.books = books;
	}
	
	@Override
	public int getCount() {
		// A null list counts as empty, so the view shows no rows instead of throwing.
		return books==null?0:books.size();
	}

	@Override
	public Object getItem(int position) {
		return books.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView==null){
			ItemHolder holder = new ItemHolder();
			if(isShelf)
			{
				convertView = context.getLayoutInflater().inflate(R.layout.gride_item, null);
				holder.del = (ImageView) convertView.findViewById(R.id.del);
			}
			else
			{
				convertView = context.getLayoutInflater().inflate(R.layout.list_item, null);
			}
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.creater = (TextView) convertView.findViewById(R.id.auther);
			holder.publisher = (TextView) convertView.findViewById(R.id.publisher);
			holder.borrow = (Button) convertView.findViewById(R.id.borrow);
			holder.open = (Button) convertView.findViewById(R.id.open);
			
			if(!isShelf)
			{
				ViewGroup processBarLayout = (ViewGroup) convertView.findViewById(R.id.progresslayout);
				// The progress bar is inflated on its own and replaces whatever progresslayout
				// held, filling it in both directions.
				holder.processbar = (ProgressBar) context.getLayoutInflater().inflate(R.layout.progressbar, null);
				holder.processbar.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
				processBarLayout.removeAllViews();
				processBarLayout.addView(holder.processbar);
				holder.processbar.setProgress(0);
			}
			holder.cover = (ImageView) convertView.findViewById(R.id.cover);
			convertView.setTag(holder);
		}
		final ItemHolder holder = (ItemHolder) convertView.getTag();
		// Set on every bind because holders are reused across positions; click handlers read it to
		// find the book.
		holder.position=position;
		if(isShelf)
		{
			if(isEditState)
			{
				holder.del.setVisibility(View.VISIBLE);
			}
			else
			{
				holder.del.setVisibility(View.GONE);
			}
			
			holder.borrow.setVisibility(View.GONE);
			holder.del.setOnClickListener(this);
			// The holder rides on the button's tag so onClick can reach the whole row from the
			// clicked view.
			holder.del.setTag(holder);
		}
		else
		{
			// A recycled row may still have the buttons a Borrow tap hid for another book.
			holder.borrow.setVisibility(View.VISIBLE);
			holder.open.setVisibility(View.VISIBLE);
			holder.borrow.setOnClickListener(this);
			holder.borrow.setTag(holder);
			holder.open.setOnClickListener(this);
			holder.open.setTag(holder);
		}
		
		
		final Book book = books.get(position);
		holder.name.setText(book.getName());
		holder.creater.setText(book.getAuther());
		holder.publisher.setText(book.getPuhlisher());
		// GetBookCover compares this tag with its book, so a late download is not painted onto a
		// row now showing another book.
		holder.cover.setTag(book);
		
		if(book.getCover()!=null)
			holder.cover.setImageBitmap(book.getCover());
		else
		{
			// The file name is the book id plus ".jpg", e.g. id 42 gives 42.jpg inside that book's
			// directory.
			book.setCover(ImageUtils.readBitmap(
					PathUtil.bookDir(book.getId(),book.getId()+".jpg").getAbsolutePath()));
			holder.cover.setImageBitmap(book.getCover());
			
			if(book.getCover()==null)
			{
				// Clears a recycled row's old picture while the download runs.
				holder.cover.setImageBitmap(null);
				new GetBookCover(book, holder.cover).execute();
			}
		}
		
		PathUtil.bookDir(book.getId(),book.getId()+".cebx");
		return convertView;
	}
	private Handler handler = new Handler(){
		@Override
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			int code = msg.what;
			// Only negative codes show the failure toast; other codes do nothing.
			if(code<0)
			{
				Toast.makeText(context, "借阅失败",Toast.LENGTH_LONG).show();
			}			
		}
		
	};
	
	private Handler showBorrowInfoHandler = new Handler(){
		@Override
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			// Every message shows both a dialog, whose OK button just closes it, and a toast.
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setTitle("借阅图书失败");
			builder.setPositiveButton("确定", new DialogInterface.OnClickListener(){

				@Override
				public void onClick(DialogInterface dialog, int whichButton) {
					
				}
				
			});
			builder.create().show();
			Toast.makeText(context, "借阅失败",Toast.LENGTH_LONG).show();
		}
		
	};
	
	private class GetBookCover extends AsyncTask<Integer, Integer, Integer>{
		
		private Book book;
		private ImageView cover;
		public GetBookCover(Book book, ImageView cover)
		{
			this.book = book;
			this.cover = cover;
		}
		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			// Skips painting when the view is gone, has been rebound to another book, or the
			// download gave nothing.
			if(cover!=null && cover.getTag()==book && book.getCover()!=null)
			{
				cover.setImageBitmap(book.getCover());
			}
		}
		@Override
		protected Integer doInBackground(Integer... params) {
			// Runs off the UI thread and stores the result on the shared Book, so later binds
			// reuse it without downloading.
			book.setCover(getCover(book.getCoverUrl()));
			
			//图书封面要保存起来
			if(isShelf)
			{
				if(book.getCover()!=null){
					String bookId = book.getId();
					try {
						ImageUtils.saveMyBitmap(PathUtil.bookDir(bookId,bookId+".jpg").getAbsolutePath(),book.getCover());
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			
			
			return 0;
		}
	}
	
	/*
	 * 处于书架状态，不显示借阅按钮
	 */
	public void setShelfState()
	{
		isShelf = true;
	}
	
	@Override
	public void onClick(final View v) {
		switch (v.getId()) {
		case R.id.open:
			int position = ((ItemHolder)(v.getTag())).position;
			final Book openbook = books.get(position);
			
			Intent reading = new Intent(this.context, ReadingActivity.class);
			reading.putExtra("bookid", openbook.getId());
			context.startActivity(reading);
			break;
		case R.id.borrow:
			ItemHolder itemholder = (ItemHolder) v.getTag();
			int p = ((ItemHolder)(v.getTag())).position;
			Book b = books.get(p);
			
			// The tap only swaps the buttons for an empty progress bar on this row.
			itemholder.processbar.setProgress(0);
			itemholder.open.setVisibility(View.GONE);
			itemholder.borrow.setVisibility(View.GONE);
			itemholder.processbar.setVisibility(View.VISIBLE);
			break;
			
		case R.id.del:
			new AlertDialog.Builder(context)
			.setTitle("提示")
			.setMessage("确认删除图书？")
			.setPositiveButton("确定",new DialogInterface.OnClickListener(){

				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Reads the position when the user confirms, from the delete icon's holder
					// tag.
					int position = ((ItemHolder)(v.getTag())).position;
					Book book = books.get(position);
					
					File cvx = PathUtil.bookDir(book.getId(),book.getId()+".cvx");
					BorrowProcess.returnBook(cvx.getAbsolutePath());
					
					DBManager.getInstance(context).delBook(book);
					// notifyDataSetChanged rebinds rows, so every later book moves up one
					// position.
					books.remove(position);
					BooksAdapter.this.notifyDataSetChanged();
					
					// Runs after the list update, using the book captured before removal.
					delBookFile(book);
				}
				
			})
			.setNegativeButton("返回",new DialogInterface.OnClickListener(){

				@Override
				public void onClick(DialogInterface dialog, int which) {
					
				}
				
			})
			.show();
			break;
		default:
			break;
		}
		
	}
	
	/*
	 * 删除图书相关文件
	 */
	private void delBookFile(Book book)
	{
		File cebx = PathUtil.bookDir(book.getId(),book.getId()+".cebx");
		File cvx = PathUtil.bookDir(book.getId(),book.getId()+".cvx");
		File cover = PathUtil.bookDir(book.getId(),book.getId()+".jpg");
		
		// Each file is deleted only if present; the result of delete is not checked.
		if(cebx.exists())
			cebx.delete();
		if(cvx.exists())
			cvx.delete();
		if(cover.exists())
			cover.delete();
	}
	
	//从网络获取封面
	public Bitmap getCover(String coverUrl) {
		HttpGet httpRequest = null;		
		Bitmap bm = null;
		HttpClient httpclient = null;
		try {
			// An empty URL returns null without any network call; a null URL throws inside the try
			// and also ends in null.
			if(coverUrl.length()<=0)
				return null;
			httpRequest = new HttpGet(coverUrl);
			
			httpclient = new DefaultHttpClient();
			// Connection and read each time out after 20000 ms (20 s).
			httpclient.getParams().setParameter(
					CoreConnectionPNames.CONNECTION_TIMEOUT, 20000);
			httpclient.getParams().setParameter(
					CoreConnectionPNames.SO_TIMEOUT, 20000);
			HttpResponse httpResponse = httpclient.execute(httpRequest);
			// Any status other than 200 leaves bm null.
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				HttpEntity entity = httpResponse.getEntity();
				// Buffers the whole body in memory before decoding.
				BufferedHttpEntity b_entity = new BufferedHttpEntity(entity);
				InputStream is = b_entity.getContent();
				BitmapFactory.Options opt = new BitmapFactory.Options();
				opt.inPreferredConfig = Bitmap.Config.ARGB_8888;
				bm = BitmapFactory.decodeStream(is, null, opt);
				is.close();
			}
		}  catch (Exception e) {
			if (httpRequest != null) {
				// Aborting releases the connection after any failure in the request or decode.
				httpRequest.abort();
			}
			e.printStackTrace();
			bm = null;

		} finally {
			if (httpclient != null) {
				// A new client is made per call, so its connection manager is shut down every
				// time.
				httpclient.getConnectionManager().shutdown();
			}
		}
		return bm;
	
	}

	public void setShelfEditState(boolean editState)
	{
		isEditState = editState;
		// Rebinds visible rows so delete icons appear or hide.
		notifyDataSetChanged();
	}
	
	/**
	 * A visible position returns its on-screen child, e.g. first visible 5 with 4 children covers
	 * 5..8, so pos 7 gives child 2; other positions get a new view built by the adapter that is
	 * not attached to the list.
	 */
	public View getViewByPosition(int pos,ListView listView){
		final int firstListItemPosition = listView.getFirstVisiblePosition();
		final int lastListItemPosition = firstListItemPosition + listView.getChildCount() - 1;

		if (pos < firstListItemPosition || pos > lastListItemPosition ) {
			return listView.getAdapter().getView(pos, null, listView);
		} else {
			final int childIndex = pos - firstListItemPosition;
			return listView.getChildAt(childIndex);
		}
	}
}
