/*
 * Shows a paged, searchable product list whose first three entries also fill a header. loadData
 * sends page pageNum with the search keyword and a page size of 20 on an HttpThread, and mHandler
 * either replaces the adapter for page one or appends later pages. Each page's raw XML is cached
 * per page and user, and startLoad draws that cache on the initial load and on pull-down refresh.
 * pageNum is advanced before a pull-up request and stepped back on failure, so the next pull-up
 * asks for the same page. Tapping a row opens KMProductInspection for that product.
 */
package com.welmerex.kcool.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.welmerex.kcool.R;
import com.welmerex.kcool.http.HttpThread;
import com.welmerex.kcool.http.event.ReqKCoolEvent;
import com.welmerex.kcool.http.event.ReqfindProductPmList;
import com.welmerex.kcool.http.event.RsqfindProductPmList;
import com.welmerex.kcool.model.ProductPmInfo;
import com.welmerex.kcool.util.ActivityUtil;
import com.welmerex.kcool.util.Global;
import com.welmerex.kcool.view.CTRefreshListView;
import com.welmerex.kcool.view.ClearEditText;
import com.welmerex.kcool.view.RoundAngleImageView;

import java.util.ArrayList;
import java.util.List;

/**
 *     产品协作空间
 *
 */
public class KMProductManagementList extends MyBaseActivity2 {
	private CTRefreshListView mListView;
	private View mProductHead;
	private TextView mSearchHint;
	private ClearEditText mSearchKey;
	private TextView mNotDataView;
	private TextView mProductTextOne, mProductTextTwo, mProductTextThree;
	/**
	 * Sent with every request; "" means no filter, and only the search tap changes it.
	 */
	private String keyWord = "";
	/**
	 * Last page requested; it moves forward before a request and back on failure.
	 */
	private int pageNum = 1;
	private String pageSize = "20";
	private ProductBaseAdapter adapter = null;
	private AlertDialog mLoadingDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.kcool_product_management);
		initView();
		// isLoad true draws cached page one and shows the loading dialog.
		loadData(pageNum, true);
	}





	private void initView() {
		mProductHead = LayoutInflater.from(this).inflate(R.layout.product_managemen_head, null);
		mProductTextOne = (TextView) mProductHead.findViewById(R.id.product_new_text_one);
		mProductTextTwo = (TextView) mProductHead.findViewById(R.id.product_new_text_two);
		mProductTextThree = (TextView) mProductHead.findViewById(R.id.product_new_text_three);
		mProductHead.setOnClickListener(null);
		mSearchHint = (TextView) findViewById(R.id.searchHint);
		mSearchKey = (ClearEditText) findViewById(R.id.kcool_layout_searchkey);
		mNotDataView = (TextView) findViewById(R.id.not_data_tv);
		mListView = (CTRefreshListView) findViewById(R.id.listview);
		mListView.addHeaderView(mProductHead);
		mListView.setOnHeaderRefreshListener(new CTRefreshListView.OnHeaderRefreshListener() {

			@Override
			public void OnHeaderRefresh() {
				// Pull-down restarts from page one, showing the cached copy first.
				pageNum = 1;
				loadData(pageNum, true);
			}
		});
		mListView.setOnFooterRefreshListener(new CTRefreshListView.OnFooterRefreshListener() {

			@Override
			public void OnFooterRefresh() {
					// Advanced before the request; a failed reply rolls it back, for example from
					// 4 to 3.
					pageNum = pageNum + 1;
					loadData(pageNum, false);

			}
		});

		setLeftBtnText("产品协作空间");
		setIsbtFunVisibility(View.INVISIBLE);

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adater, View view, int position, long id) {
				// The list's adapter includes the header view, so the item is taken from it and
				// not from our adapter with a shifted position.
				ProductPmInfo info = (ProductPmInfo) adater.getAdapter().getItem(position);
				Intent intent = new Intent(KMProductManagementList.this, KMProductInspection.class);
				intent.putExtra("data_tag_discuss_id", info.PMID);
				intent.putExtra("data_tag_group_id", info.GROUPID);
				intent.putExtra("data_tag_discuss_name", info.PMNAME);
				startActivity(intent);
			}
		});

		mSearchHint.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(mSearchKey.getWindowToken(), 0);
				keyWord = mSearchKey.getText().toString();
				if (keyWord == null || keyWord.length() == 0) {
					keyWord = "";
				}
				pageNum = 1;
				// Search passes isLoad false: no cached page is drawn and no dialog is shown.
				loadData(pageNum, false);
			}
		});
	}

	private void initProductHeadData(List<ProductPmInfo> list) {
			// Fills the header from the first three entries; a list of two, for example, hides the
			// third line.
			setProductItem(mProductTextOne, list, 0);
			setProductItem(mProductTextTwo, list, 1);
			setProductItem(mProductTextThree, list, 2);
	}

	private void setProductItem(TextView view, List<ProductPmInfo> list, int i) {
		// A null list leaves the header as it was.
		if (list == null)
			return;

			if (i >= list.size()) {
				view.setVisibility(View.GONE);
			} else {
				view.setVisibility(View.VISIBLE);
				// Name and latest subject are joined with no separator.
				view.setText(list.get(i).PMNAME + list.get(i).LATESTSUBJECT);
			}
	}

	private void loadData(final int index, boolean isLoad) {
		if (isLoad) {
			startLoad(index);
		}
		if (!ActivityUtil.isNetworkAvailable(KMProductManagementList.this)) {
			Toast.makeText(KMProductManagementList.this, "网络异常，请检查网络", Toast.LENGTH_LONG).show();
			// Uses the requested index, so a failed page 3 sets pageNum to 2 and the next pull-up
			// asks for 3 again.
			if (index > 1) {
				pageNum = index - 1;
			}
			refreshComplete();
		} else {
			if (isLoad) {
				// The dialog is reused after the first load and shown again.
				if (mLoadingDialog == null) {
					mLoadingDialog = ActivityUtil.ShowDialog(this);
				} else {
					mLoadingDialog.show();
				}
			}

			ReqfindProductPmList req = new ReqfindProductPmList(keyWord, String.valueOf(index), pageSize);
			HttpThread thread = new HttpThread(mHandler, req, this);
			thread.start();
		}
	}
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (isFinishing())
				return;

			if (mLoadingDialog != null)
				mLoadingDialog.dismiss();
			switch (msg.what) {
			case ReqKCoolEvent.REQ_FINDPRODUCTPMLIST_EVENT: {
				// A failed page is asked for again on the next pull-up.
				if (!(msg.obj instanceof RsqfindProductPmList && ((RsqfindProductPmList) msg.obj).isValidResult())
						&& pageNum > 1) {
					pageNum = pageNum - 1;
				}
				if (msg.obj != null && msg.obj instanceof RsqfindProductPmList) {
					RsqfindProductPmList rsp = (RsqfindProductPmList) msg.obj;
					List<ProductPmInfo> list = rsp.getList();
					// An empty page only shows the no-data view when nothing is listed yet;
					// otherwise the existing rows stay.
					if (list == null || list.isEmpty()) {
						if (adapter == null || adapter.getCount() == 0) {
							Toast.makeText(KMProductManagementList.this, "没有可查询的产品列表", Toast.LENGTH_SHORT).show();
							mListView.setVisibility(View.GONE);
							mNotDataView.setVisibility(View.VISIBLE);
						}
						refreshComplete();
						break;
					}

					if (mListView.getVisibility() == View.GONE) {
						mListView.setVisibility(View.VISIBLE);
						mNotDataView.setVisibility(View.GONE);
					}

					// Page one, from a refresh or a search, gets a new adapter; later pages
					// append. The header is refreshed only for unfiltered results.
					if (pageNum == 1 || adapter == null) {
						if(keyWord.equals("")){
							initProductHeadData(list);
						}
						adapter = new ProductBaseAdapter();
						adapter.updateList(list);
						mListView.setAdapter(adapter);
					} else {
						adapter.updateList(list);
					}
					// Key is productMsgList + page + user id, matching the lookup in startLoad.
					ActivityUtil.setPreference(KMProductManagementList.this,
							Global.productMsgList + pageNum + Global.getGlobal(KMProductManagementList.this).getUserId(),
							rsp.getXmlMsg());
				}
				
				if(adapter!=null)
					adapter.notifyDataSetChanged();
				refreshComplete();
				break;
			}
			default:
				// Any other message type counts as a failure and steps pageNum back, as above.
				Toast.makeText(KMProductManagementList.this, "通信失败", Toast.LENGTH_SHORT).show();
				if (pageNum > 1) {
					pageNum = pageNum - 1;
				}
				refreshComplete();
				break;
			}
		}
	};

	private void startLoad(int pageNum) {
		String xjMsgList = ActivityUtil.getPreference(KMProductManagementList.this,
				Global.productMsgList + pageNum + Global.getGlobal(KMProductManagementList.this).getUserId(), "");
		if (!TextUtils.isEmpty(xjMsgList)) {
			RsqfindProductPmList rsp = new RsqfindProductPmList();
			rsp.parserResponse(xjMsgList);
			// Replaces the adapter with the cached page, so a later page one reply also builds a
			// fresh adapter rather than appending.
			adapter = new ProductBaseAdapter();
			adapter.updateList(rsp.getList());
			initProductHeadData(rsp.getList());
			mListView.setAdapter(adapter);
			adapter.notifyDataSetChanged();
		}
	}

	class ProductBaseAdapter extends BaseAdapter {

		ArrayList<ProductPmInfo> list = new ArrayList<ProductPmInfo>();

		public void updateList(List<ProductPmInfo> infoList) {
			// Only appends, so a fresh list needs a new adapter, as the handler does for page one.
			list.addAll(infoList);
		}

		public int getCount() {
			return list.size();
		}

		public Object getItem(int position) {
			return list.get(position);
		}

		public long getItemId(int position) {
			return 0;
		}

		public View getView(int position, View conView, ViewGroup parent) {
			HolderView holderView = null;
			// Rows are recycled: the holder saved in the view's tag avoids repeated findViewById
			// calls.
			if (conView == null) {
				conView = LayoutInflater.from(KMProductManagementList.this).inflate(R.layout.kcool_product_list_item, null);
				holderView = new HolderView();
				holderView.imgLogo = (RoundAngleImageView) conView.findViewById(R.id.cooperation_img);
				holderView.contentText = (TextView) conView.findViewById(R.id.kcool_adapter_content_text);
				holderView.dicText = (TextView) conView.findViewById(R.id.kcool_adapter_dic_text);
				holderView.timeText = (TextView) conView.findViewById(R.id.kcool_adapter_time_text);
				conView.setTag(holderView);
			} else {
				holderView = (HolderView) conView.getTag();
			}
			ProductPmInfo info = (ProductPmInfo) getItem(position);

			holderView.imgLogo.setImageResource(R.drawable.product_management);
			holderView.contentText.setText(info.PMNAME);
			holderView.dicText.setText(info.LATESTSUBJECT);
			holderView.timeText.setText(info.TIME);
			return conView;
		}

		class HolderView {
			RoundAngleImageView imgLogo;
			TextView contentText, dicText, timeText;
		}

	}

	private void refreshComplete() {
		// Both ends are stopped because callers do not track which refresh triggered the load.
		mListView.onHeaderRefreshComplete();
		mListView.onFooterRefreshComplete();
	}
}
