/*
 * Lists the knowledge items bound to a map, loads them from the server a page at a time and opens
 * one on tap. startRefresh sets pageNum to 1 and turns flag on, while getMore keeps pageNum and
 * turns flag off. Both start an HttpThread whose reply reaches mHandler. mHandler advances pageNum
 * after each page that has items, and it replaces mList instead of appending when flag is on.
 * MyAdapter reads mList directly and picks an icon from each item's file extension. A tap opens a
 * book detail screen or a knowledge detail screen, depending on the item's type.
 */
package com.welmerex.kcool.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.welmerex.kcool.R;
import com.welmerex.kcool.http.HttpThread;
import com.welmerex.kcool.http.event.ReqFindMapKnoListEvent;
import com.welmerex.kcool.http.event.ReqKCoolEvent;
import com.welmerex.kcool.http.event.RspFindMapKnoListEvent;
import com.welmerex.kcool.http.event.RspGetFileBase64Event;
import com.welmerex.kcool.model.KnoInfo;
import com.welmerex.kcool.reading.bookshelf.BookDetailActivity;
import com.welmerex.kcool.util.ActivityUtil;
import com.welmerex.kcool.view.CTRefreshListView;
import com.welmerex.kcool.view.ClearEditText;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/***
 * 
 * <br>
 *  Description: 地图绑定的知识列表
 * <br>
 * 
 */
public class KMKnoMapKnoListActivity extends MyBaseActivity2 implements
		AdapterView.OnItemClickListener, CTRefreshListView.OnFooterRefreshListener,
		CTRefreshListView.OnHeaderRefreshListener {
	private Context mContext;
	private CTRefreshListView mListView;
	private MyAdapter mAdapter;
	/**
	 * Backing data for MyAdapter. Only mHandler changes it, by clearing it or adding a page.
	 */
	private List<KnoInfo> mList = new ArrayList<KnoInfo>();
	private AlertDialog mLoadingDialog;
	/**
	 * Page size sent as a string with every list request.
	 */
	private String size = "15";
	/**
	 * Next page to request. startRefresh sets it to 1, and mHandler raises it by one after each
	 * page that holds items, so getMore asks for the page after the last one received.
	 */
	private int pageNum = 1;
	private SimpleDateFormat sf = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss", Locale.getDefault());
	/** true：刷新 false加载 **/
	private boolean flag = false;
	private String searchKey = "";
	private ClearEditText ExtSearch;
	private String mapId;
	private String hotDocId;
	private View kcool_public_coopera_title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.kcool_layout_activity_mapkno_list);
		setTitleVisibility(View.VISIBLE);
		mContext = KMKnoMapKnoListActivity.this;
		initView();
		initData();
	}

	private void initView() {
		mListView = (CTRefreshListView) findViewById(R.id.mlistview);
		ExtSearch = (ClearEditText) findViewById(R.id.kcool_layout_knomapearchKey);
		kcool_public_coopera_title = findViewById(R.id.kcool_public_coopera_title);
	}

	private void initData() {
		mListView.setOnFooterRefreshListener(this);
		mListView.setOnHeaderRefreshListener(this);
		mAdapter = new MyAdapter(this);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(this);
		mListView.setVerticalScrollBarEnabled(false);
		findViewById(R.id.searchHint).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(ExtSearch.getWindowToken(), 0);
						// The key is read before the box is cleared. An empty key only shows a
						// hint toast and sends no search.
						searchKey = ExtSearch.getEditableText().toString();
						if (searchKey == null
								|| searchKey.equals("")) {
							Toast.makeText(
									KMKnoMapKnoListActivity.this,
									getResources()
											.getString(
													R.string.kcool_kno_search_key_tip),
									Toast.LENGTH_LONG).show();
						} else {
							search(searchKey);
							ExtSearch.setText("");
						}
					}
				});
		Intent data = getIntent();
		if (data != null) {
			// Both ids come from the extras "mapid" and "hotdocid" and are sent with every list
			// request. Either one is null if the caller left it out.
			mapId = data.getStringExtra("mapid");
			hotDocId = data.getStringExtra("hotdocid");
		}

		// The first page loads as soon as the screen opens.
		startRefresh();

		kcool_public_coopera_title.setVisibility(View.GONE);
		setIsbtFunVisibility(View.INVISIBLE);
	}

	private void search(String searchKey) {
		
	}

	class MyAdapter extends BaseAdapter {
		private Context context;

		MyAdapter(Context context) {
			this.context = context;

		}

		public int getCount() {
			return mList.size();
		}

		public Object getItem(int item) {
			return mList.get(item);
		}

		public long getItemId(int id) {
			return id;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder;
			// A row is inflated only when no recycled view is offered. Its Holder is kept in the
			// view's tag so later calls skip the findViewById lookups.
			if (convertView == null) {
				holder = new Holder();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.kcool_layout_activity_mapkno_list_item, null);
				holder.knotitle = (TextView) convertView
						.findViewById(R.id.mapknotitle);
				holder.affiximgurl = (ImageView) convertView
						.findViewById(R.id.mapkoniv);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			KnoInfo knoInfo = mList.get(position);
			if (knoInfo != null) {
				holder.knotitle.setText(knoInfo.mKnoTitle);
				int resID;
				// The extension is compared with its leading dot and without regard to case, so
				// ".PDF" and ".pdf" get the same icon. A null or unlisted value falls through to
				// kno_default.
				String mAffix = knoInfo.mAffixext;
				if (".doc".equalsIgnoreCase(mAffix)
						|| (".docx".equalsIgnoreCase(mAffix))) {
					resID = R.drawable.kno_doc;
				} else if (".jpg".equalsIgnoreCase(mAffix)
						|| (".jpeg".equalsIgnoreCase(mAffix))) {
					resID = R.drawable.kno_jpg;
				} else if (".pdf".equalsIgnoreCase(mAffix)) {
					resID = R.drawable.kno_pdf;
				} else if (".png".equalsIgnoreCase(mAffix)) {
					resID = R.drawable.kno_png;
				} else if (".ppt".equalsIgnoreCase(mAffix)
						|| (".pptx".equalsIgnoreCase(mAffix))) {
					resID = R.drawable.kno_ppt;
				} else if (".txt".equalsIgnoreCase(mAffix)) {
					resID = R.drawable.kno_txt;
				}else if (".xls".equalsIgnoreCase(mAffix)
						|| (".xlsx".equalsIgnoreCase(mAffix))) {
					resID = R.drawable.kno_xls;
				}else if (".gif".equalsIgnoreCase(mAffix)) {
					resID = R.drawable.kno_gif;
				} else if (".rar".equalsIgnoreCase(mAffix)) {
					resID = R.drawable.kno_rar;
				} else if (".zip".equalsIgnoreCase(mAffix)) {
					resID = R.drawable.kno_zip;
				} else {
					resID = R.drawable.kno_default;
				}
				holder.affiximgurl.setImageResource(resID);
				holder.affiximgurl.setScaleType(ImageView.ScaleType.CENTER_CROP);
			}
			return convertView;
		}

		class Holder {
			public TextView knoline;
			public TextView knotitle;
			public ImageView affiximgurl;
		}
	}

	public void onItemClick(AdapterView<?> parent, View v, int position,
			long id) {
		// The item is taken from the list's own adapter and cast to KnoInfo. KNOTYPE is called
		// with equals, so it must not be null. Type "1" opens BookDetailActivity with the id, type
		// 0 and the title; any other type opens KMKnoInfoDetailActivity with only the id.
		KnoInfo info = (KnoInfo) ((Adapter) parent.getAdapter())
				.getItem(position);
		if (info.KNOTYPE.equals("1")) {
			Intent intent = new Intent(v.getContext(),
					BookDetailActivity.class);
			intent.putExtra("KnoId", info.mKnoId);
			intent.putExtra("type", 0);
			intent.putExtra("title", info.mKnoTitle);
			startActivity(intent);
		} else {
			Intent intent = new Intent(KMKnoMapKnoListActivity.this,
					KMKnoInfoDetailActivity.class);
			intent.putExtra("KnoId", info.mKnoId);
			startActivity(intent);
		}

	}

	/**
	 * The loading dialog is shown first and created on first use. Without a network, the dialog
	 * and both pull indicators are closed and a toast is shown, with the list left as it is.
	 * Otherwise page 1 is requested with flag on, so the reply replaces the list.
	 */
	public void startRefresh() {
		if (mLoadingDialog == null) {
			mLoadingDialog = ActivityUtil.ShowDialog(this);
		} else {
			mLoadingDialog.show();
		}

		if (!ActivityUtil.isNetworkAvailable(mContext)) {
			mLoadingDialog.dismiss();
			this.mListView.onHeaderRefreshComplete();
			this.mListView.onFooterRefreshComplete();
			Toast.makeText(mContext, "网络异常，请检查网络", Toast.LENGTH_LONG).show();
		} else {
			flag = true;
			pageNum = 1;
			ReqFindMapKnoListEvent reqEvt = new ReqFindMapKnoListEvent(mapId,
					hotDocId, pageNum, size);
			HttpThread httpThread = new HttpThread(mHandler, reqEvt, mContext);
			httpThread.start();
		}
	}

	public void getMore() {
		if (mLoadingDialog == null) {
			mLoadingDialog = ActivityUtil.ShowDialog(this);
		} else {
			mLoadingDialog.show();
		}

		if (!ActivityUtil.isNetworkAvailable(mContext)) {
			mLoadingDialog.dismiss();
			this.mListView.onHeaderRefreshComplete();
			this.mListView.onFooterRefreshComplete();
			Toast.makeText(mContext, "网络异常，请检查网络", Toast.LENGTH_LONG).show();
		} else {
			// An empty list has nothing to continue from, so the pull-up ends without a request.
			if (mList == null || mList.size() <= 0) {
				mLoadingDialog.dismiss();
				this.mListView.onFooterRefreshComplete();
				return;
			}
			// pageNum is not reset here because it already points past the last page received.
			flag = false;
			ReqFindMapKnoListEvent reqEvt = new ReqFindMapKnoListEvent(mapId,
					hotDocId, pageNum, size);
			HttpThread httpThread = new HttpThread(mHandler, reqEvt, mContext);
			httpThread.start();
		}
	}

	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (ReqKCoolEvent.REQ_findMapKnoList_EVENT == msg.what) {
				// The dialog is dismissed on every list reply, including invalid ones.
				mLoadingDialog.dismiss();
				if (msg.obj != null
						&& msg.obj instanceof RspFindMapKnoListEvent) {
					boolean isError = true;
					RspFindMapKnoListEvent rspKnoMapListEvent = (RspFindMapKnoListEvent) msg.obj;
					if (rspKnoMapListEvent != null
							&& rspKnoMapListEvent.isValidResult()) {
						ArrayList<KnoInfo> infos = rspKnoMapListEvent
								.getKnoInfos();
						// Only a page that has items moves pageNum on. For example, after page 1
						// pageNum is 2, and a pull-up that returns no items keeps it at 2 and
						// shows a toast.
						if (infos != null && infos.size() > 0) {
							pageNum = pageNum + 1;
							// flag is on only for a request started by startRefresh, so a refresh
							// replaces the list and getMore adds to it.
							if (flag) {
								mList.clear();
							}
							mList.addAll(infos);
						} else {
							Toast.makeText(mContext, "没有相关数据", Toast.LENGTH_LONG)
									.show();
						}
						mAdapter.notifyDataSetChanged();
						isError = false;
					} else {
						Toast.makeText(
								mContext,
								mContext.getResources().getString(
										R.string.kcool_get_data_error),
								Toast.LENGTH_SHORT).show();
					}

					// Both pull indicators are stopped whether or not the reply was valid.
					if (mListView != null) {
						if (isError) {
							mListView.onHeaderRefreshComplete();
							mListView.onFooterRefreshComplete();
						} else {
							sf.format(Calendar.getInstance().getTime());
							mListView.onHeaderRefreshComplete();
							mListView.onFooterRefreshComplete();
						}
					}
				}
			} else if (ReqKCoolEvent.REQ_GET_FILEBASE64_EVENT == msg.what) {
				// A valid file Base64 reply only redraws the rows, and the list data stays
				// unchanged.
				if (msg.obj != null
						&& msg.obj instanceof RspGetFileBase64Event) {
					RspGetFileBase64Event rsp = (RspGetFileBase64Event) msg.obj;
					if (rsp != null && rsp.isValidResult()) {
						mAdapter.notifyDataSetChanged();
					}
				}
			}
		};
	};

	@Override
	public void OnHeaderRefresh() {
		startRefresh();
	}

	@Override
	public void OnFooterRefresh() {
		getMore();
	}
}
