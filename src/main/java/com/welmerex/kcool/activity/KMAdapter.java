/*
 * Feeds an expandable list of zones in which each group has one child row: a grid of that zone's
 * knowledge items. Pages of SIZE zones are requested on an HttpThread. The first page passes an
 * empty module id, and load-more passes the id of the last zone held. Replies reach mHandler,
 * which caches the XML under KMDOORMESSAGELIST plus targetIdPara, merges the groups, stops the
 * list's refresh headers and hides the KMActivity dialog. setXExandableList and setTargetIdPara
 * must be called before loading, because the handler, cache key and requests all use them.
 * isloadFinish stops pull-to-refresh and load-more from starting a second request while one is
 * pending.
 */
package com.welmerex.kcool.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.welmerex.kcool.R;
import com.welmerex.kcool.fragment.ExpandGroupCallback;
import com.welmerex.kcool.fragment.KnowhomeGridAdapter;
import com.welmerex.kcool.http.HttpThread;
import com.welmerex.kcool.http.event.ReqGetKnoHomePageExpaMIdEvent;
import com.welmerex.kcool.http.event.ReqKCoolEvent;
import com.welmerex.kcool.http.event.RspGetKnoHomePageExpaMIdEvent;
import com.welmerex.kcool.http.event.RspGetKnoHomepageEvent;
import com.welmerex.kcool.model.KnoInfo;
import com.welmerex.kcool.model.ZoneKnoInfo;
import com.welmerex.kcool.util.ActivityUtil;
import com.welmerex.kcool.util.Global;
import com.welmerex.kcool.view.MyGridView;
import com.welmerex.kcool.view.XExpandableListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class KMAdapter extends BaseExpandableListAdapter implements
		AdapterView.OnItemClickListener, XExpandableListView.IXListViewListener {
	private Context mContext;
	private ExpandGroupCallback mCallback;
	/**
	 * Used only to show and hide the loading dialog.
	 */
	private KMActivity mfragment;
	private ArrayList<ZoneKnoInfo> mZoneKnoinfoList = new ArrayList<ZoneKnoInfo>();
	/**
	 * Parallel to mZoneKnoinfoList: entry i is a one-element list holding group i's own
	 * ZoneKnoInfo, so each group has exactly one child.
	 */
	private ArrayList<ArrayList<ZoneKnoInfo>> mChildList = new ArrayList<ArrayList<ZoneKnoInfo>>();
	/**
	 * A "no data" toast appears only when this equals 1.
	 */
	private int emptyTipState = 0; // 当前空白提示状态
	private SimpleDateFormat sf;

	private Handler mHandler;
	/**
	 * Serves both as the request target and as the suffix of the cache key.
	 */
	private String targetIdPara;

	/**
	 * 显示的list
	 */
	private XExpandableListView mXEandableList;
	/**
	 * Starts false and is set false whenever a request starts. onRefresh and onLoadMore do nothing
	 * until a reply sets it true.
	 */
	private boolean isloadFinish = false;// 判断是否加载数据

	@SuppressLint("HandlerLeak")
	public KMAdapter(Context context, ExpandGroupCallback callback, KMActivity fragment) {

		mCallback = callback;
		mContext = context;
		mfragment = fragment;
		sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

		// Created in the constructor, so the handler is bound to the constructing thread's Looper;
		// replies run there.
		mHandler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// Any reply, even a failed one, ends the pending state so the user can pull again.
				isloadFinish = true;

				switch (msg.what) {

				case ReqKCoolEvent.REQ_GET_KNOHOMEPAGE_EVENT:

					if (msg.obj != null
							&& msg.obj instanceof RspGetKnoHomepageEvent) {
						RspGetKnoHomePageExpaMIdEvent rsp = (RspGetKnoHomePageExpaMIdEvent) msg.obj;
						if (rsp != null && rsp.isValidResult()) {
							// Each valid page, load-more pages included, replaces the cached XML
							// under the same key.
							saveCache(rsp.getMsgXml());
							handlerRspGetKnoHomepageEvent(rsp);
						} else {
							Toast.makeText(
									mContext,
									mContext.getResources().getString(
											R.string.kcool_get_data_error),
									Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(
								mContext,
								mContext.getResources().getString(
										R.string.kcool_get_data_error),
								Toast.LENGTH_LONG).show();
					}

					// Stops the pull headers and stamps the refresh time, whatever the result.
					onLoad();
					break;
				}
				mfragment.hiddenLoadProgressBar();
			}
		};
	}

	public void setTargetIdPara(String targetIdPara) {
		this.targetIdPara = targetIdPara;
	}

	public ArrayList<ZoneKnoInfo> getmZoneKnoinfoList() {
		return mZoneKnoinfoList;
	}

	public void setmZoneKnoinfoList(ArrayList<ZoneKnoInfo> mZoneKnoinfoList) {
		this.mZoneKnoinfoList = mZoneKnoinfoList;
	}

	/**
	 * An empty module id marks a first page, so old groups are cleared; a non-empty one appends.
	 * An empty or null group list leaves the data unchanged.
	 */
	private void handlerRspGetKnoHomepageEvent(RspGetKnoHomePageExpaMIdEvent rsp) {
		ArrayList<ZoneKnoInfo> groups = rsp.getmZoneKnoinfoList();
		if (groups != null && groups.size() > 0) {

			if (TextUtils.isEmpty(rsp.getmModuleIdPara())) {
				clear();
			}

			mZoneKnoinfoList.addAll(groups);

			for (ZoneKnoInfo zoneKnoInfo : groups) {
				ArrayList<ZoneKnoInfo> child = new ArrayList<ZoneKnoInfo>();
				child.add(zoneKnoInfo);
				mChildList.add(child);
			}

			// Needs mXEandableList, so setXExandableList must have run before any reply or cache
			// load.
			mXEandableList.setGroupIndicator(null);

			mCallback.expandGroup(true);

			notifyDataSetChanged();
		} else {
			if (emptyTipState == 1) {
				Toast.makeText(mContext, "没有相关数据", Toast.LENGTH_LONG).show();
			}
		}

	}

	@Override
	public ZoneKnoInfo getChild(int groupPosition, int childPosition) {
		// Out-of-range positions give null, and getChildView then leaves the grid unbound.
		if (mChildList != null && childPosition >= 0
				&& childPosition < mChildList.size()) {
			return mChildList.get(groupPosition).get(childPosition);
		}
		return null;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	/**
	 * Enables pull-up loading and makes this adapter the list's refresh listener.
	 */
	public void setXExandableList(XExpandableListView refresh) {
		mXEandableList = refresh;
		refresh.setPullLoadEnable(true);
		refresh.setXListViewListener(this);
	}

	private class ChildViewHolder {
		private MyGridView mGridView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		ChildViewHolder viewHolder = null;
		ZoneKnoInfo zoneInfo = getChild(groupPosition, childPosition);
		if (convertView != null) {
			viewHolder = (ChildViewHolder) convertView.getTag();
		} else {
			viewHolder = new ChildViewHolder();
			convertView = View.inflate(mContext,
					R.layout.kcool_layout_adapter_knohomezone_grid, null);
			viewHolder.mGridView = (MyGridView) convertView
					.findViewById(R.id.gridview);
			convertView.setTag(viewHolder);
		}

		if (zoneInfo != null) {
			// A new grid adapter is built on every bind, so a recycled row shows the current
			// zone's items.
			KnowhomeGridAdapter gridAdapter = new KnowhomeGridAdapter(
					mContext, zoneInfo.mKnoInfoList);
			viewHolder.mGridView.setAdapter(gridAdapter);
			viewHolder.mGridView.setOnItemClickListener(this);
		}
		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return mChildList == null ? 0 : mChildList.get(groupPosition).size();
	}

	@Override
	public ZoneKnoInfo getGroup(int position) {
		if (mZoneKnoinfoList != null && position >= 0
				&& position < mZoneKnoinfoList.size()) {
			return mZoneKnoinfoList.get(position);
		}
		return null;
	}

	@Override
	public int getGroupCount() {
		// Equals the number of zones loaded, so an empty list shows no groups.
		return mZoneKnoinfoList == null ? 1 : mZoneKnoinfoList.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	private class GroupViewHolder {

		private TextView mZoneName;
		private TextView mZoneMore;
		private View groupDivider;

	}

	/**
	 * Opens KMKnoByKnoIdActivity for one zone, passing the zone id as "KnoId" and the zone name as
	 * "KnoName".
	 */
	class getZoneList implements View.OnClickListener {

		private String zoneid;
		private String zonename;

		public getZoneList(String id, String name) {
			zoneid = id;
			zonename = name;
		}

		@Override
		public void onClick(View arg0) {
			Intent intent = new Intent();
			intent.setClass(mContext, KMKnoByKnoIdActivity.class);
			intent.putExtra("KnoId", zoneid);
			intent.putExtra("KnoName", zonename);
			mContext.startActivity(intent);
		}

	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		GroupViewHolder holder = null;
		ZoneKnoInfo zoneInfo = getGroup(groupPosition);

		if (convertView != null) {
			holder = (GroupViewHolder) convertView.getTag();
		} else {
			holder = new GroupViewHolder();
			convertView = View.inflate(mContext,
					R.layout.kcool_layout_adapter_knohomezone_item, null);

			holder.mZoneName = (TextView) convertView
					.findViewById(R.id.kcool_adapter_zonename_text);
			holder.mZoneMore = (TextView) convertView
					.findViewById(R.id.kcool_adapter_zonename_text_more);
			holder.groupDivider = convertView
					.findViewById(R.id.kcool_type_divider);
			convertView.setTag(holder);
		}
		// Only the first group hides its top divider.
		if (groupPosition == 0) {
			holder.groupDivider.setVisibility(View.GONE);
		} else {
			holder.groupDivider.setVisibility(View.VISIBLE);
		}
		if (zoneInfo != null) {
			holder.mZoneName.setText(zoneInfo.getmZoneName());
			holder.mZoneMore.setOnClickListener(new getZoneList(zoneInfo
					.getmZoneId(), zoneInfo.getmZoneName()));

		} else {
			// A group with no data shows a blank name and asks the callback to expand groups.
			holder.mZoneName.setText("");
			mCallback.expandGroup(true);
		}
		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		// Ids are plain positions, which change as pages are cleared and appended.
		return false;
	}

	@Override
	public boolean isChildSelectable(int arg0, int arg1) {
		return false;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		KnoInfo knoInfo = (KnoInfo) parent.getItemAtPosition(position);
		if (knoInfo != null) {
			String mKnoId = knoInfo.mKnoId;
			String mAffix = knoInfo.mAffixext;
			// Refuses the same four extensions as KMActivity; other items open
			// KMKnoInfoDetailActivity.
			if (mAffix.equalsIgnoreCase("exe") || mAffix.equalsIgnoreCase("ipa")
					|| mAffix.equalsIgnoreCase("apk") || mAffix.equalsIgnoreCase("bnp")) {
				Toast.makeText(mContext, R.string.preview_file_error,Toast.LENGTH_LONG).show();
				return;
			}
			Intent intent = new Intent();
			intent.setClass(mContext, KMKnoInfoDetailActivity.class);
			intent.putExtra("KnoId", mKnoId);
			mContext.startActivity(intent);
		}
	}

	private void onLoad() {

		// The time uses "yyyy-MM-dd HH:mm:ss" in the default locale.
		String latestTime = sf.format(Calendar.getInstance().getTime());

		mXEandableList.stopRefresh();
		mXEandableList.stopLoadMore();
		// 设置刷新时间
		mXEandableList.setRefreshTime("最近更新:" + latestTime);
	}

	/**
	 * Reads the cache key built from targetIdPara, so setTargetIdPara must come first. An empty
	 * cache does nothing.
	 */
	public void loadCacheXml() {

		String zoneListCacheName = ActivityUtil.KMDOORMESSAGELIST + targetIdPara;
		String cacheXml = ActivityUtil.getPreference(mContext, Global.imPmList,
				zoneListCacheName, "");
		if (!TextUtils.isEmpty(cacheXml)) {
			RspGetKnoHomePageExpaMIdEvent rsp = new RspGetKnoHomePageExpaMIdEvent();
			rsp.parserResponse(cacheXml);
			handlerRspGetKnoHomepageEvent(rsp);
		}

	}

	@Override
	public void onRefresh() {
		if (isloadFinish) {
			startNotify(false);
		}
	}

	/**
	 * Clears and redraws first, so the list empties even when offline. With a network, it requests
	 * the first page with an empty module id.
	 */
	public void startNotify(boolean isShowWaitting) {

		clear();
		notifyDataSetChanged();

		if (!ActivityUtil.isNetworkAvailable(mContext)) {

			// Stops the pull headers so the list does not stay in a refreshing state.
			onLoad();
			mfragment.hiddenLoadProgressBar();
			Toast.makeText(mContext, "网络异常，请检查网络", Toast.LENGTH_LONG).show();
		} else {
			isloadFinish = false;
			if (isShowWaitting) {
				mfragment.showLoadProgressBar();
			}
			reqGetKnoHomePage("");
		}
	}

	private void clear() {
		if (mZoneKnoinfoList != null) {
			mZoneKnoinfoList.clear();
		}

		if (mChildList != null) {
			mChildList.clear();
		}
	}

	@Override
	public void onLoadMore() {
		if (isloadFinish) {

			loadMoreData();
		}
	}

	/**
	 * The module id is empty for the first page, or the last loaded zone's id from loadMoreData.
	 * SIZE is sent as the page size.
	 */
	public void reqGetKnoHomePage(String moduleIdPara) {

		ReqGetKnoHomePageExpaMIdEvent reqEvent = new ReqGetKnoHomePageExpaMIdEvent(
				targetIdPara, moduleIdPara, SIZE);
		new HttpThread(mHandler, reqEvent, mContext).start();
	}

	/**
	 * Number of zones asked for in each request.
	 */
	private final static int SIZE = 3;

	/**
	 * 加载更多
	 */
	private void loadMoreData() {
		if (!ActivityUtil.isNetworkAvailable(mContext)) {
			mfragment.hiddenLoadProgressBar();
			Toast.makeText(mContext, "网络异常，请检查网络", Toast.LENGTH_LONG).show();
		} else {

			// With no zones loaded, load-more sends nothing and isloadFinish keeps its value.
			if (mZoneKnoinfoList != null && mZoneKnoinfoList.size() > 0) {
				isloadFinish = false;
				ZoneKnoInfo last = mZoneKnoinfoList.get(mZoneKnoinfoList
						.size() - 1);
				reqGetKnoHomePage(last.mZoneId);
			}
		}
	}

	/**
	 * Writes under the same key that loadCacheXml reads.
	 */
	private void saveCache(String xmlStr) {
		ActivityUtil.setPreference(mContext, Global.imPmList,
				ActivityUtil.KMDOORMESSAGELIST + targetIdPara, xmlStr);
	}
}
