/*
 * Shows knowledge maps as a two-column paged grid with pull-to-refresh and footer load-more,
 * requesting pages through ReqFindMapInfoListEvent, which takes no zone. On create it shows a list
 * cached under the user id and the intent's zone id, then requests page 1. HttpThread replies
 * reach mHandler, which uses flag to replace or extend mList and pageNum to track the next page.
 * The adapter renders mList, and a tap opens KMKnoMapDetailActivity with the map id, condensed
 * image path and name.
 */
package com.welmerex.kcool.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.welmerex.kcool.R;
import com.welmerex.kcool.http.HttpThread;
import com.welmerex.kcool.http.event.ReqFindMapInfoListEvent;
import com.welmerex.kcool.http.event.ReqKCoolEvent;
import com.welmerex.kcool.http.event.RspFindMapListEvent;
import com.welmerex.kcool.http.event.RspGetFileBase64Event;
import com.welmerex.kcool.model.KnoMapInfo;
import com.welmerex.kcool.pull.PullToRefreshBase;
import com.welmerex.kcool.pull.XPullToRefreshGridView;
import com.welmerex.kcool.util.ActivityUtil;
import com.welmerex.kcool.util.Global;

import java.util.ArrayList;
import java.util.List;

/**
 * 知识管理-知识导图列表。
 */
@SuppressLint("HandlerLeak")
public class KMKnoNewMapListActivity extends MyBaseActivity2 {

	private Context mContext = this;
	/**
	 * The adapter reads this field on each call, so the new list assigned in initData is picked up
	 * without setting the adapter again.
	 */
	private List<KnoMapInfo> mList;
	/**
	 * Starts empty, and is replaced by the intent extra when an intent is present. It is used only
	 * in the cache key.
	 */
	private String mZoneId = "";
	private String mZoneName = "";
	private AlertDialog mLoadingDialog;
	private XPullToRefreshGridView mPullToRefreshView;
	private GridView mGridView;
	private MyAdapter mAdapter;
	private TextView mNotSearchTv;

	/**
	 * Next page to fetch. It is reset to 1 by startRefresh and raised by one for each reply that
	 * has items.
	 */
	private int pageNum = 1;
	private String size = "16";
	/**
	 * Marks the pending request as a refresh (true) or a load-more (false). The handler reads it
	 * to decide between clearing and appending.
	 */
	private boolean flag = false;

	/**
	 * 初始化数据集合
	 */
	public KMKnoNewMapListActivity() {
		// Gives the adapter a list before initView attaches it.
		mList = new ArrayList<KnoMapInfo>();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.kcool_layout_activity_map_list);
		initView();
		// Order matters, because initData needs the adapter and pull view that initView creates.
		initData();
	}

	private void initView() {
		Intent data = getIntent();
		mZoneName = getString(R.string.kcool_kno_search_title);
		if (data != null) {
			mZoneId = data
					.getStringExtra(getString(R.string.kcool_common_key_zoneid));
			mZoneName = data
					.getStringExtra(getString(R.string.kcool_common_key_zonename));
		}
		// Unlike the zone-specific list, the title carries only the knowledge-map suffix.
		setLeftBtnText(getString(R.string.kcool_common_desc_knomap));
		setIsbtFunVisibility(View.GONE);
		mPullToRefreshView = (XPullToRefreshGridView) findViewById(R.id.map_pull_refresh_view);
		mGridView = mPullToRefreshView.getRefreshableView();
		mGridView.setNumColumns(2);
		mPullToRefreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// A pull refresh skips the loading dialog, since the pull header already shows
				// progress.
				startRefresh(false);
			}

			@Override
			public void onLoading() {
			}
		});
		mPullToRefreshView
				.setOnFootRefreshListener(new XPullToRefreshGridView.OnFootRefreshListener() {
					public void onFootRefresh() {
						getMore();
					}
				});
		mAdapter = new MyAdapter(this);
		mGridView.setAdapter(mAdapter);
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intent = new Intent(KMKnoNewMapListActivity.this,
						KMKnoMapDetailActivity.class);
				intent.putExtra("mapid", mList.get(position).mMapID);
				intent.putExtra(getString(R.string.kcool_common_key_imagepath),
						mList.get(position).mMapFileCondensePath);
				intent.putExtra(getString(R.string.kcool_common_key_imagename),
						mList.get(position).mMapName);
				KMKnoNewMapListActivity.this.startActivity(intent);
			}

		});
		mNotSearchTv = (TextView) findViewById(R.id.not_search_tv);
	}

	/**
	 * Starts from an empty list and fills it from the cache keyed "userId_zoneId", for example
	 * "u1_z9". When cached items exist they are shown and a silent refresh follows. Otherwise the
	 * refresh shows the loading dialog.
	 */
	private void initData() {
		mList = new ArrayList<KnoMapInfo>();
		// 加载缓存数据
		String knomapList = ActivityUtil.getPreference(mContext,
				Global.savedknomap, Global.getGlobal(mContext).getUserId()
						+ "_" + mZoneId, "");
		// An empty string is the lookup default, so it means there is no cache.
		if (knomapList != null && !knomapList.equals("")) {
			RspFindMapListEvent rsp = new RspFindMapListEvent();
			rsp.parserResponse(knomapList);
			ArrayList<KnoMapInfo> infos = rsp.getKnoMapList();
			if (infos != null && infos.size() > 0) {
				mList.addAll(infos);
				mAdapter.notifyDataSetChanged();
				// 缓存加载完后直接刷新列表，获取最新列表数据
				startRefresh(false);
				return;
			}
		}
		startRefresh(true);
	}

	/**
	 * Created on the main thread with the activity, so its replies are handled on the UI thread
	 * and may update views. It handles both page replies and file replies.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (70 == msg.what) {
				if (mLoadingDialog != null) {
					mLoadingDialog.dismiss();
				}
				if (msg.obj != null && msg.obj instanceof RspFindMapListEvent) {
					RspFindMapListEvent rspKnoMapListEvent = (RspFindMapListEvent) msg.obj;
					if (rspKnoMapListEvent != null
							&& rspKnoMapListEvent.isValidResult()) {
						ArrayList<KnoMapInfo> infos = rspKnoMapListEvent
								.getKnoMapList();
						if (infos != null && infos.size() > 0) {
							// Advances only on a non-empty page, so an empty page is asked for
							// again on the next load-more.
							pageNum++;
							// Only refresh replies reach the cache, so it holds page 1 alone.
							// setHasData(true) re-enables the footer after an earlier end-of-data.
							if (flag) {
								// 刷新时先清空列表
								mList.clear();
								// 列表缓存
								ActivityUtil.setPreference(mContext,
										Global.savedknomap,
										Global.getGlobal(mContext).getUserId()
												+ "_" + mZoneId,
										rspKnoMapListEvent.getReturnData());
								mPullToRefreshView.setHasData(true);
							}
							mList.addAll(infos);
							mGridView.setVisibility(View.VISIBLE);
							mNotSearchTv.setVisibility(View.GONE);
							mAdapter.notifyDataSetChanged();
						} else {
							// With pageNum still 1, a refresh returned nothing, so the
							// empty-result text is shown. Otherwise a later page was empty, so the
							// footer is told there is no more data.
							if (pageNum == 1) {
								mGridView.setVisibility(View.GONE);
								mNotSearchTv.setVisibility(View.VISIBLE);
							} else {
								Toast.makeText(mContext, "暂无更多数据",
										Toast.LENGTH_SHORT).show();
								mPullToRefreshView.setHasData(false);
							}
						}
					} else {
						Toast.makeText(
								mContext,
								mContext.getResources().getString(
										R.string.kcool_get_data_error),
								Toast.LENGTH_SHORT).show();
					}
					// Runs for valid and invalid replies, so the pull indicator always stops once
					// a list reply arrives.
					mPullToRefreshView.onRefreshComplete();
				}
			} else if (ReqKCoolEvent.REQ_GET_FILEBASE64_EVENT == msg.what) {
				if (null != msg.obj && msg.obj instanceof RspGetFileBase64Event) {
					RspGetFileBase64Event rsp = (RspGetFileBase64Event) msg.obj;
					if (null != rsp && rsp.isValidResult()) {
						// A valid file reply just redraws the grid so images rebind.
						mAdapter.notifyDataSetChanged();
					}
				}
			}
		}
	};

	/**
	 * 刷新
	 * 
	 * @param isShow 是否显示加载框
	 */
	public void startRefresh(boolean isShow) {
		// When offline, the pull indicator is stopped and nothing is requested, so the paging
		// state is untouched.
		if (!ActivityUtil.isNetworkAvailable(mContext)) {
			mPullToRefreshView.onRefreshComplete();
			Toast.makeText(mContext, "网络异常，请检查网络", Toast.LENGTH_LONG).show();
			return;
		}

		if (isShow) {
			if (mLoadingDialog == null) {
				mLoadingDialog = ActivityUtil.ShowDialog(this);
			} else {
				mLoadingDialog.show();
			}
		}

		// Set before starting the thread so the reply is handled as page 1 of a refresh.
		flag = true;
		pageNum = 1;
		ReqFindMapInfoListEvent reqEvt = new ReqFindMapInfoListEvent(pageNum,
				size);
		HttpThread httpThread = new HttpThread(mHandler, reqEvt, mContext);
		httpThread.start();
	}

	/**
	 * 加载更多
	 */
	public void getMore() {
		if (!ActivityUtil.isNetworkAvailable(mContext)) {
			mPullToRefreshView.onRefreshComplete();
			Toast.makeText(mContext, "网络异常，请检查网络", Toast.LENGTH_LONG).show();
			return;
		}
		// An empty grid blocks load-more, so paging always starts from a refresh.
		if (mList == null || mList.size() <= 0) {
			return;
		}
		flag = false;
		// Sends the pageNum already advanced by the previous non-empty reply.
		ReqFindMapInfoListEvent reqEvt = new ReqFindMapInfoListEvent(pageNum,
				size);
		HttpThread httpThread = new HttpThread(mHandler, reqEvt, mContext);
		httpThread.start();
	}

	class MyAdapter extends BaseAdapter {

		private Context context;

		MyAdapter(Context context) {
			this.context = context;
		}

		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public Object getItem(int item) {
			return mList.get(item);
		}

		@Override
		public long getItemId(int id) {
			// Uses the position as the id.
			return id;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder = null;
			// A new cell is inflated only when there is no recycled view, and its Holder is stored
			// in the tag for later reuse.
			if (convertView == null) {
				holder = new Holder();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.kcool_layout_activity_map_list_item, null);
				holder.name = (TextView) convertView.findViewById(R.id.map_name);
				holder.image = (ImageView) convertView
						.findViewById(R.id.map_image);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			KnoMapInfo mapInfo = mList.get(position);
			holder.name.setText(mapInfo.mMapName);
			// Binds the condensed image, passing item_img_default as the default image.
			ActivityUtil.setImageToUrl(holder.image,
					mapInfo.mMapFileCondensePath, R.drawable.item_img_default);
			return convertView;
		}
	}

	class Holder {
		private TextView name;
		private ImageView image;
	}
}
