/*
 * Searches the book store and shows the results in a pull-to-refresh list. The search button
 * resets paging and starts a LoadThread, which reads the key from the text field, queries
 * BooksManager with the chosen search type and hands a fresh list to handler, which replaces the
 * list contents. Reaching the end of the list runs onLoadMore, which fetches the next page on a
 * plain thread and appends it on the main thread through mHandler. Both loaders share pageNum and
 * totalPageNum, and only getBooks advances them. isShelf picks whether a tapped row opens the
 * detail screen or the reader.
 */
package com.welmerex.kcool.reading.bookstore;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.welmerex.kcool.R;
import com.welmerex.kcool.reading.bookshelf.BookStoreActivity;
import com.welmerex.kcool.reading.bookstore.ui.PopMenu;
import com.welmerex.kcool.reading.bookstore.xml.BooksManager;
import com.welmerex.kcool.reading.db.DBManager;
import com.welmerex.kcool.reading.reading.ReadingActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class SearchActivity extends Activity implements XListView.IXListViewListener,
		AdapterView.OnItemClickListener, View.OnClickListener {
	private BooksAdapter mAdapter;
	private XListView mListView;
	private Handler mHandler;
	private List<Book> items = new ArrayList<Book>();
	/**
	 * Paging state. pageNum is the next page to request, starting at 1, and getBooks raises it
	 * after each non-empty page. totalPageNum holds the server's total count and is handed to
	 * setTotalNum. resetMs restores all three on every click.
	 */
	private int pageSize = 20;
	private int pageNum = 1;
	private int totalPageNum = 1;
	private static int refreshCnt = 0;
	private String type = "推荐";
	private PopMenu popMenu = null;
	/**
	 * These codes follow the order of the PopMenu items, because the menu listener stores the
	 * clicked position as the search type. For example, "作者检索" at position 2 gives
	 * APABI_SEARCH_AUTHOE.
	 */
	private int APABI_SEARCH_ALL = 0;// 全面检索
	private int APABI_SEARCH_BOOKTITLE = 1; // 书名检索
	private int APABI_SEARCH_AUTHOE = 2;// 作者检索
	private int APABI_SEARCH_PUBLISH = 3;// 出版社检索
	private int APABI_SEARCH_ABSTRACT = 4;// 摘要检索
	/**
	 * Book-title search (1) applies until a menu item is picked.
	 */
	private int searcheType = APABI_SEARCH_BOOKTITLE;// 搜索模式

	private boolean isShelf;
	/**
	 * Runs on the thread that created the activity. Message 1 carries network results, and the
	 * list total comes from the server count. Message 2 carries shelf results, and the total is
	 * the item count. Both carry the loaded list, which replaces items, and rebuild the adapter over it.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				items = (List<Book>) msg.obj;
				mAdapter = new BooksAdapter(SearchActivity.this, items);
				mListView.setAdapter(mAdapter);
				mListView.setTotalNum(totalPageNum);
				SearchActivity.this.onLoad();
				if (items == null || items.size() == 0) {
					Toast.makeText(SearchActivity.this, "暂时没有相关图书", Toast.LENGTH_LONG)
							.show();
				}
			} else if (msg.what == 2) {
				items = (List<Book>) msg.obj;
				mAdapter = new BooksAdapter(SearchActivity.this, items);
				mAdapter.setShelfState();
				mListView.setAdapter(mAdapter);
				mListView.setTotalNum(items.size());
				SearchActivity.this.onLoad();
				if (items == null || items.size() == 0) {
					Toast.makeText(SearchActivity.this, "没有相关图书", Toast.LENGTH_LONG)
							.show();
				}
			}
		};
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.search);

		mListView = (XListView) findViewById(R.id.xListView);
		mListView.setPullLoadEnable(true);
		mListView.setXListViewListener(this);
		mListView.setOnItemClickListener(this);
		// The total is 120 before any load, and handler replaces it with the server count or the
		// shelf size.
		mListView.setTotalNum(120);
		// Created on the main thread, so runnables that onLoadMore's worker posts here run where
		// the adapter and list may be touched.
		mHandler = new Handler();
		buttons();
		popMenu = new PopMenu(this);
		popMenu.addItems(new String[] { "全面检索", "书名检索", "作者检索", "出版社检索", "摘要检索" });
		popMenu.setOnItemClickListener(popmenuItemClickListener);
	}

	/**
	 * Ends both the refresh and the load-more indicators, and runs after every delivered result.
	 */
	private void onLoad() {
		mListView.stopRefresh();
		mListView.stopLoadMore();
		mListView.setRefreshTime("刚刚");
	}

	private LoadThread loadThread;
	private LoadShelfThread loadShelfThread;

	@Override
	public void onRefresh() {
		// stopLoad only stops the completion message from being sent. An earlier thread keeps
		// running, but its results are not delivered.
		if (loadThread != null) {
			loadThread.stopLoad();
		}
		if (loadShelfThread != null) {
			loadShelfThread.stopLoad();
		}
		// Each refresh gets a new thread with its own result list, so handler can swap items as a
		// whole.
		loadThread = new LoadThread();
		loadThread.start();
	}

	public void onShelf() {
		// A zero delay still queues the thread swap on the main thread's message loop instead of
		// running it in the caller's frame.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (loadShelfThread != null) {
					loadShelfThread.stopLoad();
				}
				if (loadThread != null) {
					loadThread.stopLoad();
				}
				loadShelfThread = new LoadShelfThread();
				loadShelfThread.start();
			}
		}, 0);
	}

	@Override
	public void onLoadMore() {
		new Thread() {
			@Override
			public void run() {
				// The page is collected in a private list on the worker and added to items only
				// inside the main-thread runnable. If the fetch yields nothing, nothing is added
				// and pageNum stays the same.
				final List<Book> page = new ArrayList<Book>();
				getBooks(page);
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						items.addAll(page);
						mAdapter.notifyDataSetChanged();
						mListView.setTotalNum(totalPageNum);
						onLoad();
					}
				});
			}
		}.start();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = null;
		if (!isShelf) {
			// List positions run one ahead of items indices, so position 1 reads items[0]. A
			// position at or past items.size()+1 opens nothing.
			position = position - 1;
			if (position < items.size()) {
				// The chosen book travels through the static BookStoreActivity.curBook field, not
				// as an intent extra.
				BookStoreActivity.curBook = items.get(position);
				intent = new Intent(this, BookOpenActivity.class);
			}
		} else {
			intent = new Intent(this, ReadingActivity.class);
			// Shelf rows pass only the book id, under the "bookid" extra.
			intent.putExtra("bookid", items.get(position - 1).getId());
		}
		if (intent != null) {
			startActivity(intent);
		}
	}

	/**
	 * buttons() binds each of these ids to onClick and casts each view to Button, so each id must
	 * name a Button in the search layout.
	 */
	int[] ids = { R.id.bookshelf,
			R.id.books_commend, R.id.books_store, R.id.books_tips,
			R.id.books_top,
			R.id.left, R.id.search,
			R.id.btn_title_popmenu };

	int[] barids = { R.id.books_bar_bottom_0, R.id.books_bar_bottom_1,
			R.id.books_bar_bottom_2, R.id.books_bar_bottom_0,
			R.id.books_bar_bottom_4 };

	/**
	 * Fixed at R.id.search, so getBooks always takes the search branch.
	 */
	int typeMenuPos = R.id.search;
	int typeBarsPos = R.id.books_bar_bottom_1;

	private void buttons() {
		for (int id : ids) {
			Button btn = (Button) findViewById(id);
			btn.setOnClickListener(this);
		}
	}

	@Override
	public void onClick(View v) {
		// Every click, including the menu and back buttons, first resets paging to page 1, so a
		// new search starts from the beginning.
		resetMs();
		int id = v.getId();
		switch (id) {
		case R.id.btn_title_popmenu:
			popMenu.showAsDropDown(v);
			break;
		case R.id.left:
			this.finish();
			break;
		case R.id.search:
			onRefresh();
			break;
		default:
			break;
		}
	}

	AdapterView.OnItemClickListener popmenuItemClickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			System.out.println("下拉菜单点击" + position);
			// The position goes straight into searcheType, which relies on the menu order matching
			// the APABI_SEARCH_* values.
			searcheType = position;
			popMenu.dismiss();
		}
	};

	private void resetMs() {
		pageSize = 20;
		pageNum = 1;
		totalPageNum = 1;
	}

	public void getBooks() {
		getBooks(items);
	}

	/**
	 * Makes a blocking network request on the calling thread, so it runs from LoadThread or
	 * onLoadMore's worker. The key is URL-encoded as UTF-8, so "a b" becomes "a+b". A non-empty
	 * page is appended to target. A null or empty result leaves pageNum and totalPageNum
	 * unchanged, so the next load-more asks for the same page again.
	 */
	private void getBooks(List<Book> target) {
		List<Book> books = null;
		EditText editText = (EditText) findViewById(R.id.seach_key);
		String searchKey = editText.getText().toString();
		try {
			searchKey = URLEncoder.encode(searchKey, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		switch (typeMenuPos) {
		// These two menu positions leave books null, so the method returns without loading
		// anything.
		case R.id.bookshelf:
		case R.id.books_tips:
			break;
		case R.id.books_commend:
			books = BooksManager.getInstances().getCommendBooks(pageNum,
					pageSize);
			break;
		case R.id.books_top:
			books = BooksManager.getInstances().getTopBooks(pageNum, pageSize);
			break;
		case R.id.books_store:
			books = BooksManager.getInstances().getBooks(pageNum, pageSize,
					BooksManager.TYPE_TUIJIAN);
			break;
		case R.id.search:
			books = BooksManager.getInstances().getSearchBooks(pageNum,
					pageSize, searchKey, searcheType);
			break;
		default:
			books = BooksManager.getInstances().getSearchBooks(pageNum,
					pageSize, searchKey, searcheType);
			break;
		}
		if (books == null || books.size() == 0)
			return;
		pageNum++;
		// Read from the singleton field that the request just above set.
		totalPageNum = BooksManager.getInstances().totalSize;
		target.addAll(books);
	}

	private class LoadShelfThread extends Thread {
		boolean stop = false;

		public void run() {
			refreshCnt++;
			start = refreshCnt;
			// Loads a new list object, which message 2 renders as the shelf books from the database.
			List<Book> list = DBManager.getInstance(SearchActivity.this).getBooks();
			if (!stop)
				handler.obtainMessage(2, list).sendToTarget();
		}

		public void stopLoad() {
			stop = true;
		}
	}

	/*
	 * 刷新的线程
	 */
	private class LoadThread extends Thread {
		boolean stop = false;

		public void run() {
			refreshCnt++;
			start = refreshCnt;
			List<Book> list = new ArrayList<Book>();
			getBooks(list);
			if (!stop)
				handler.obtainMessage(1, list).sendToTarget();
		}

		public void stopLoad() {
			stop = true;
		}
	}

	private int start = 0;

}
