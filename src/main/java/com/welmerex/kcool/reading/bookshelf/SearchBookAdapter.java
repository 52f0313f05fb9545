/*
 * Backs a pull-to-refresh list of book search results that opens a book's detail screen on tap.
 * startRefresh and getMore each build a ReqFindAllBooks from the current key, category ids, page
 * number and page size, and run it on an HttpThread that reports back to mHandler. The handler
 * replaces the rows on a refresh or appends them on a load-more, then stops both refresh
 * indicators on the list view. The context must be a SearchBookActivity, because the handler and
 * both request methods cast it to use its mLoadingDialog. setListView must be called before any
 * request finishes, since refreshComplete uses mListView.
 */
package com.welmerex.kcool.reading.bookshelf;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.welmerex.kcool.R;
import com.welmerex.kcool.http.HttpThread;
import com.welmerex.kcool.http.event.ReqFindAllBooks;
import com.welmerex.kcool.http.event.ReqKCoolEvent;
import com.welmerex.kcool.http.event.RspFindAllBooks;
import com.welmerex.kcool.model.KnoInfo;
import com.welmerex.kcool.util.ActivityUtil;
import com.welmerex.kcool.view.CTRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class SearchBookAdapter extends BaseAdapter {

	private Context context; // 当前界面
	/**
	 * Rows behind the list; a successful refresh swaps in the response's own list reference rather
	 * than copying into this one, so later appends go into that list.
	 */
	private List<KnoInfo> dataGridShowBeans = new ArrayList<KnoInfo>(); // 每次刷新清空原来的数据

	private CTRefreshListView mListView;

	/**
	 * Static, so every adapter instance shares one page counter; it is 1-based, reset to 1 by
	 * startRefresh and advanced only by the footer listener before getMore.
	 */
	private static int pageNum = 1;
	private final static String pageSize = "10";

	private String key = "";// 搜索关键字
	private String categoryIds = "";

	/**
	 * Set by startRefresh (true) or getMore (false) before a request is sent; the handler reads it
	 * when the reply arrives to choose between replacing and appending.
	 */
	boolean isFresh = true;

	private EditText edit;// 搜索框

	@SuppressLint("HandlerLeak")
	public SearchBookAdapter(Context context) {
		this.context = context;
		// The search box is looked up only when the context is an Activity; otherwise edit stays
		// null and the handler skips clearing it.
		if (context instanceof Activity) {
			edit = (EditText) ((Activity) context)
					.findViewById(R.id.kcool_layout_knosearchKey);
		}

		// A Handler built without a Looper binds to the constructing thread's looper, so the
		// adapter must be created on the UI thread for these updates to touch views safely.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				((SearchBookActivity) SearchBookAdapter.this.context).mLoadingDialog
						.dismiss();
				switch (msg.what) {
				case ReqKCoolEvent.REQ_findAllBooks:
					if (msg.obj != null && (msg.obj instanceof RspFindAllBooks)) {
						RspFindAllBooks rsp = (RspFindAllBooks) msg.obj;
						// Worked case: a refresh whose reply is valid but carries a null book list
						// clears the rows and reports isSearchRet(false); the same reply during a
						// load-more changes nothing.
						if (rsp != null && rsp.isValidResult()) {
							if (isFresh) {
								if (rsp.getAllBooks() != null) {
									dataGridShowBeans.clear();
									dataGridShowBeans = rsp.getAllBooks();
									notifyDataSetChanged();
									// Only the text box is cleared; the key field keeps its value,
									// so later page loads still search the last term.
									if (edit != null) {
										edit.setText("");
									}
									if (SearchBookAdapter.this.context instanceof SearchBookActivity) {
										((SearchBookActivity) SearchBookAdapter.this.context)
												.isSearchRet(true);
									}
								} else {
									dataGridShowBeans.clear();
									notifyDataSetChanged();
									if (SearchBookAdapter.this.context instanceof SearchBookActivity) {
										((SearchBookActivity) SearchBookAdapter.this.context)
												.isSearchRet(false);
									}
								}
							} else {
								if (rsp.getAllBooks() != null) {
									dataGridShowBeans.addAll(rsp.getAllBooks());
									notifyDataSetChanged();
								}
							}
						} else {
							Toast.makeText(SearchBookAdapter.this.context,
									"数据获取失败", Toast.LENGTH_SHORT).show();
						}
					} else {
						Toast.makeText(SearchBookAdapter.this.context,
								"数据获取失败", Toast.LENGTH_SHORT).show();
					}
					// Runs after both success and failure so the header and footer spinners stop
					// whichever gesture started the request.
					refreshComplete();
					break;
				default:
					break;
				}
			}
		};

		mOnHeaderRefreshListener = new CTRefreshListView.OnHeaderRefreshListener() {
			@Override
			public void OnHeaderRefresh() {// 下拉刷新
				startRefresh(false, categoryIds); // 刷新数据
			}
		};

		mOnFooterRefreshListener = new CTRefreshListView.OnFooterRefreshListener() {
			@Override
			public void OnFooterRefresh() {
				// Example: after a refresh pageNum is 1, so the first footer pull requests page 2
				// and the next one page 3.
				++pageNum;
				getMore(false, categoryIds);
			}
		};

	}

	public String getCategoryIds() {
		return categoryIds;
	}

	public void setCategoryIds(String categoryIds) {
		this.categoryIds = categoryIds;
	}

	public void setListView(CTRefreshListView mListView) {
		this.mListView = mListView;
	}

	public void initData() {
	}

	/**
	 * Starts over from page 1 in replace mode; showdialog controls only the loading dialog, and
	 * the dialog is created on first use and reused afterwards.
	 */
	public void startRefresh(boolean showdialog, String categoryIds) {// 下拉刷新
		isFresh = true;
		pageNum = 1;
		if (showdialog) {
			if (((SearchBookActivity) context).mLoadingDialog == null) {
				((SearchBookActivity) context).mLoadingDialog = ActivityUtil
						.ShowDialog(context);
			} else {
				((SearchBookActivity) context).mLoadingDialog.show();
			}
		}
		if (!ActivityUtil.isNetworkAvailable(context)) {
			((SearchBookActivity) context).mLoadingDialog.dismiss();
			Toast.makeText(context, "网络异常，请检查网络", Toast.LENGTH_LONG).show();
			mListView.onHeaderRefreshComplete();
			mListView.onHeaderRefreshComplete();
		}

		// The request carries the search key, the category ids passed in, a fixed "20", the page
		// number as text and pageSize.
		ReqFindAllBooks reqEvt = new ReqFindAllBooks(key, categoryIds, "20",
				pageNum + "", pageSize);
		HttpThread httpThread = new HttpThread(mHandler, reqEvt, context);
		httpThread.start();
	}

	/**
	 * Unlike startRefresh it leaves pageNum unchanged, so the caller must advance it first, as the
	 * footer listener does.
	 */
	public void getMore(boolean showDialog, String categoryIds) {
		isFresh = false;
		if (showDialog) {
			if (((SearchBookActivity) context).mLoadingDialog == null) {
				((SearchBookActivity) context).mLoadingDialog = ActivityUtil
						.ShowDialog(context);
			} else {
				((SearchBookActivity) context).mLoadingDialog.show();
			}
		}
		if (!ActivityUtil.isNetworkAvailable(context)) {
			((SearchBookActivity) context).mLoadingDialog.dismiss();
			Toast.makeText(context, "网络异常，请检查网络", Toast.LENGTH_LONG).show();
			mListView.onHeaderRefreshComplete();
			mListView.onHeaderRefreshComplete();
		}
		ReqFindAllBooks reqEvt = new ReqFindAllBooks(key, categoryIds, "20",
				pageNum + "", pageSize);
		HttpThread httpThread = new HttpThread(mHandler, reqEvt, context);
		httpThread.start();
	}

	@Override
	public int getCount() {
		// Bounds the list to the loaded rows; getView adds its own guard for an empty list.
		return dataGridShowBeans == null ? 1 : dataGridShowBeans.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns null for any position outside the loaded rows instead of throwing.
		return dataGridShowBeans != null && position >= 0
				&& position < dataGridShowBeans.size() ? dataGridShowBeans
				.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Caches each row's child views in the row's tag, so findViewById runs once per inflated row
	 * rather than on every bind.
	 */
	private static class ViewHolder {
		TextView tv_Organization;
		ImageView ivLogo;
		TextView tv_Name, tv_Des;
	}

	@SuppressLint("ResourceAsColor")
	@Override
	public View getView(int position, View convertView, final ViewGroup parent) {
		final ViewHolder holder;
		if (convertView == null) {
			convertView = (LayoutInflater.from(context).inflate(
					R.layout.book_store_main_fragment_grid_item_new, parent,
					false));
			holder = new ViewHolder();

			holder.tv_Organization = (TextView) convertView
					.findViewById(R.id.tv_Organization);
			holder.ivLogo = (ImageView) convertView.findViewById(R.id.ivLogo);
			holder.tv_Name = (TextView) convertView.findViewById(R.id.tv_Name);
			holder.tv_Des = (TextView) convertView.findViewById(R.id.tv_Des);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		if (dataGridShowBeans != null && dataGridShowBeans.size() != 0) {
			final KnoInfo dataGridShowBean = dataGridShowBeans.get(position);
			convertView.setBackgroundResource(R.drawable.gridview_item_selector);
			// The listener is replaced on each bind so it captures the book now shown in a
			// recycled row, not the one the row held before.
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(
							SearchBookAdapter.this.context,
							BookDetailActivity.class);
					intent.putExtra("KnoId", dataGridShowBean.mKnoId);
					intent.putExtra("metaId", dataGridShowBean.METAID);
					intent.putExtra("title", dataGridShowBean.mKnoTitle);
					SearchBookAdapter.this.context.startActivity(intent);
				}
			});
			holder.tv_Organization.setText(dataGridShowBean.mKnoTitle);
			holder.tv_Name.setText(dataGridShowBean.mKnoCreaters);
			// The image view is tagged with the cover path it is meant to show.
			holder.ivLogo.setTag(dataGridShowBean.mknoImgPath);

			holder.tv_Des.setText(dataGridShowBean.subject);

			// 加载图片
			if (!TextUtils.isEmpty(dataGridShowBean.mknoImgPath)) {
				ImageLoader.getInstance().displayImage(
						ActivityUtil
								.getImageUrlByPath(dataGridShowBean.mknoImgPath),
						holder.ivLogo,
						ActivityUtil.options2);
			} else { // 加载默认的图片
				String extType = dataGridShowBean.mAffixext;
				if (!TextUtils.isEmpty(extType)) {
					ActivityUtil.displayFromDrawable(
							ActivityUtil.getFileExtFromKnoDetailId(extType,
									context), holder.ivLogo);
				} else {
					ActivityUtil.displayFromDrawable(R.drawable.kno_default,
							holder.ivLogo);
				}
			}

		}
		return convertView;

	}

	public CTRefreshListView.OnHeaderRefreshListener mOnHeaderRefreshListener;

	public CTRefreshListView.OnFooterRefreshListener mOnFooterRefreshListener;

	/**
	 * Ends both refresh modes at once, since a reply does not record whether a header or footer
	 * pull started it.
	 */
	public void refreshComplete() {
		mListView.onHeaderRefreshComplete();
		mListView.onFooterRefreshComplete();
	}

	@SuppressLint("HandlerLeak")
	private Handler mHandler = null;

	/**
	 * The new key takes effect from the next startRefresh or getMore call.
	 */
	public void setKey(String key) {
		this.key = key;
	}

}
