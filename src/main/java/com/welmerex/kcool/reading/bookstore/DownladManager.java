/*
 * Runs book downloads on a three-thread pool and shows their progress in list rows, keeping one
 * task per book id in a shared map. downladBook builds a DownladThread whose run() calls
 * BorrowProcess.startBorrow and passes it the task's Handler. That Handler is created while the
 * task is constructed, so its messages are dispatched on the thread that called downladBook. The
 * Handler reads msg.what as -1 for failure, -2 for a stop, 100 or more for success and any other
 * value as a percentage; the first three remove the book's map entry, and that entry is what
 * isDownlading tests. stopDownLoadBook raises the stop flag and detaches the row, updateView
 * attaches a new row, and CallBackDownLoad, if set, learns each outcome by book id.
 */
package com.welmerex.kcool.reading.bookstore;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.welmerex.kcool.R;
import com.welmerex.kcool.reading.util.FileUtil;
import com.welmerex.kcool.reading.util.PathUtil;
import com.welmerex.kcool.util.ActivityUtil;
import com.galvovex.drmkit.DmString;

import java.io.File;
import java.util.HashMap;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

@SuppressLint("HandlerLeak")
@TargetApi(9)
public class DownladManager {
	/**
	 * Created lazily by getInstance; it keeps the Context from the first call, and contexts passed
	 * to later calls are ignored.
	 */
	private static DownladManager instance = null;
	/**
	 * Keyed by Book.getId(); an entry exists from downladBook until the Handler handles a failure,
	 * stop or completion message for that book.
	 */
	private HashMap<String, DownladThread> downladTask = new HashMap<String, DownladThread>(); // 保存下载任务
	/**
	 * One listener shared by all tasks; each outcome reaches it only if it is non-null when the
	 * message is handled.
	 */
	private CallBackDownLoad callBackDownLoad;
	/**
	 * With 3 threads busy, further tasks wait in an unbounded queue, so downladBook never runs a
	 * download on the calling thread.
	 */
	BlockingQueue<Runnable> queue = new LinkedBlockingQueue<Runnable>();
	/**
	 * Three core and three maximum threads; the ten-minute keep-alive applies only to threads
	 * above the core size, so here it has no effect unless core timeouts are enabled.
	 */
	@SuppressLint("NewApi")
	ThreadPoolExecutor pool = new ThreadPoolExecutor(3, 3, 10L, TimeUnit.MINUTES, queue,
			new ThreadPoolExecutor.CallerRunsPolicy());
	Context context;

	public CallBackDownLoad getCallBackDownLoad() {
		return callBackDownLoad;
	}

	public void setCallBackDownLoad(CallBackDownLoad callBackDownLoad) {
		this.callBackDownLoad = callBackDownLoad;
	}

	public static DownladManager getInstance(Context context) {
		if (instance == null) {
			instance = new DownladManager(context);
		}
		return instance;
	}

	private DownladManager(Context context) {
		super();
		this.context = context;
	}

	/**
	 * 下载书籍
	 * 
	 * @param holder
	 * @param book
	 */
	public synchronized void downladBook(Context context,
			ItemHolder holder, Book book,String kcoolBookId) {
		// The task is stored under book.getId() after execute.
		if (!isDownlading(book)) {
			// The task is a Thread but is handed to the pool as a Runnable, so its run() executes
			// on a pool thread without the Thread itself being started.
			DownladThread task = new DownladThread(context, holder, book,kcoolBookId);
			pool.execute(task);// 开启线程
			// Because downladBook is synchronized, a concurrent second call for the same id waits
			// until this entry exists and then skips.
			downladTask.put(book.getId(), task);// 放入任务集合
		}
	}

	/**
	 * 停止下载
	 * 
	 * @param book
	 */
	public void stopDownLoadBook(Book book) {
		if (book != null && isDownlading(book)) {
			// Exceptions anywhere in this chain, including a null BorrowProcess or download
			// object, are caught and ignored.
			try {
				// Raising Stop makes Download.download leave its loop before its next read, so the
				// transfer ends at a chunk boundary; the map entry stays until a terminal message
				// arrives.
				downladTask.get(book.getId()).getBorrowProcess().getDownload().Stop = true;
				downladTask.get(book.getId()).interrupt();
				// With the row detached, later messages update no views, but the toast and the
				// callback still fire.
				downladTask.get(book.getId()).setHolder(null);
			} catch (Exception e) {

			}
		}
	}
	
	/**
	 * 是否在下载
	 * 
	 * @param book
	 * @return
	 */
	public boolean isDownlading(Book book) {
		// The presence of a map entry is the only test; no thread state is checked.
		Thread t = downladTask.get(book.getId());
		if (t == null) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Rebinds a listed task to a new row; a null holder is ignored here, unlike the
	 * setHolder(null) in stopDownLoadBook.
	 */
	public void updateView(ItemHolder holder, Book book) {
		DownladThread t = downladTask.get(book.getId());
		if (t != null && holder != null) {
			t.updateView(holder);
		}
	}

	/**
	 * One download per book, holding the row to update, the BorrowProcess that does the work, and
	 * a DmString whose result text is shown in the failure toast.
	 */
	public class DownladThread extends Thread {
		/**
		 * May be null; every Handler branch checks it before touching views, and each terminal
		 * branch clears it.
		 */
		private ItemHolder holder = null;;

		private Context context;

		private Book book;

		private String kcoolBookId ;

		public BorrowProcess getBorrowProcess() {
			return borrowProcess;
		}

		public void setBorrowProcess(BorrowProcess borrowProcess) {
			this.borrowProcess = borrowProcess;
		}

		private BorrowProcess borrowProcess;

		private boolean isOK;

		private String Xml;

		private DmString dms = new DmString();

		public DownladThread(Context c, ItemHolder h, Book b,String kcoolBookId) {
			holder = h;
			book = b;
			context = c;
			this.kcoolBookId  =kcoolBookId;
			// Each task gets its own BorrowProcess, whose download object carries the stop flag
			// used by stopDownLoadBook.
			borrowProcess = BorrowProcess.init();
		}

		@Override
		public void run() {
			super.run();
			BorrowProcess.initApp(context);
			// Blocks the pool thread for the whole borrow; progress reaches the row only through
			// the Handler passed in.
			isOK = borrowProcess.startBorrow(context, book,kcoolBookId, handler, dms);
			if (!isOK) {
				// A false result becomes the -1 message, so the failure handling runs on the
				// Handler's thread rather than the pool thread.
				handler.sendEmptyMessage(-1);
			}
			backView(isOK);
		}

		/**
		 * Built in the field initializer, so it binds to the Looper of the thread constructing the
		 * task, which must have one.
		 */
		public Handler handler = new Handler() {
			@Override
			public void dispatchMessage(Message msg) {
				super.dispatchMessage(msg);
				int progress = msg.what;
				if (progress == -1) {

					// 错误处理
					String s = "";
					// A null result gives an empty suffix in the toast.
					if (dms.result == null)
						s = "";
					else
						s = dms.result;

					Log.i("error", "" + dms.result);
					Toast.makeText(context, book.getName() + ", 下载失败  " + s, Toast.LENGTH_LONG).show();

					// 删除文件夹
					delBookFile(book.getId());
					// 检查网络
					if ((downladTask.get(book.getId()) != null && downladTask.get(book.getId()).getBorrowProcess()!=null && downladTask.get(book.getId()).getBorrowProcess().getDownload()!=null)) {
						// The file redirect runs only when the network is up and the download was
						// not stopped; with no task or download object, only the network is
						// checked. Example: Stop true with network up skips the redirect.
						boolean isStop = downladTask.get(book.getId()).getBorrowProcess().getDownload().Stop;
						if (ActivityUtil.isNetworkAvailable(context)&&!isStop) {
							FileUtil.eBookFileRedirect();
						}
					}else {
						if (ActivityUtil.isNetworkAvailable(context)) {
							FileUtil.eBookFileRedirect();
						}
					}
					if (holder != null) {
						holder.processbar.setVisibility(View.GONE);
						holder.tv_read.setVisibility(View.VISIBLE);
						holder.tv_read.setText(R.string.download);
					}
					// Removing the entry makes isDownlading false, so downladBook can start this
					// book again.
					downladTask.remove(book.getId());
					if (callBackDownLoad != null) {
						callBackDownLoad.onFailed(book.getId());
					}
					holder = null;
				} else if (progress == -2) {
					// 中断处理
					downladTask.remove(book.getId());
					// A -2 message deletes no files and skips the network check, yet listeners
					// still receive onFailed, the same call as a failure.
					Toast.makeText(context, book.getName() + ", 停止下载  ", Toast.LENGTH_LONG).show();
					if (holder != null) {
						holder.processbar.setVisibility(View.GONE);
						holder.tv_read.setVisibility(View.VISIBLE);
						holder.tv_read.setText(R.string.download);
					}
					if (callBackDownLoad != null) {
						callBackDownLoad.onFailed(book.getId());
					}
					holder = null;
				} else if (progress >= 100) {// 成功
					downladTask.remove(book.getId());
					if (holder != null) {
						holder.processbar.setVisibility(View.GONE);
						holder.tv_read.setVisibility(View.VISIBLE);
						holder.tv_read.setText(R.string.read);
					}
					if (callBackDownLoad != null) {
						callBackDownLoad.onSuccess(book.getId());
					}
					sendDownLoadCompleteNotify(book.getId());
					holder = null;
				} else {// 返回进度
					// Values 0 to 99, and negatives other than -1 and -2, only change the label; a
					// what of 42 shows 加载中(42%).
					if (holder != null) {
						holder.tv_read.setText("加载中(" + progress + "%)");
					}
				}

			}
		};

		/**
		 * Replaces the row without redrawing it; the next message updates the new views.
		 */
		public void updateView(ItemHolder h) {
			holder = h;
		}

		private void backView(boolean isOK) {
		}

		public ItemHolder getHolder() {
			return holder;
		}

		public void setHolder(ItemHolder holder) {
			this.holder = holder;
		}

		public Context getContext() {
			return context;
		}

		public void setContext(Context context) {
			this.context = context;
		}

		public Book getBook() {
			return book;
		}

		public void setBook(Book book) {
			this.book = book;
		}
	}

	public interface CallBackDownLoad {
		public void onSuccess(String bookId);

		public void onFailed(String bookId);
	}

	private void sendDownLoadCompleteNotify(String metaid) {
	}

	/**
	 * Deletes the three book files, then the directory last, because File.delete removes a
	 * directory only when it is empty; missing files are skipped and delete results are not
	 * checked.
	 */
	private void delBookFile(String bookID) {
		File fileCebx = PathUtil.bookDir(bookID, bookID + ".cebx");
		File fileCvx = PathUtil.bookDir(bookID, bookID + ".cvx");
		File fileJpg = PathUtil.bookDir(bookID, bookID + ".jpg");
		File filedir = PathUtil.bookDir(bookID, "");
		if (fileCebx != null && fileCebx.exists())
			fileCebx.delete();
		if (fileCvx != null && fileCvx.exists())
			fileCvx.delete();
		if (fileJpg != null && fileJpg.exists())
			fileJpg.delete();
		if (filedir != null && filedir.exists())
			filedir.delete();
	}
}
