/*
 * Shows a knowledge screen: a header with a search box and a grid of zones, above a refreshable
 * list of knowledge items. onCreate builds the views and then loads data. The zone grid is first
 * filled from XML cached in preferences for the current user, and a network request then refreshes
 * it. That request runs on an HttpThread, whose reply comes back through mHandler; each valid
 * reply is written back to the cache and rebinds the grid. Searching and list paging go to
 * KMKnoByKnoSearchAdapter. The loading dialog is created once and is also used by KMAdapter.
 */
package com.welmerex.kcool.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.welmerex.kcool.R;
import com.welmerex.kcool.http.HttpThread;
import com.welmerex.kcool.http.event.ReqGetZoneListByParentIdEvent;
import com.welmerex.kcool.http.event.ReqKCoolEvent;
import com.welmerex.kcool.http.event.RspGetZoneListByParentIdEvent;
import com.welmerex.kcool.model.KnoInfo;
import com.welmerex.kcool.model.KnoPortal;
import com.welmerex.kcool.util.ActivityUtil;
import com.welmerex.kcool.util.Global;
import com.welmerex.kcool.view.CTRefreshListView;
import com.welmerex.kcool.view.ClearEditText;
import com.welmerex.kcool.view.MyGridView;
import com.welmerex.kcool.view.MyTextView;

import java.util.ArrayList;
import java.util.List;

public class KMActivity extends MyBaseActivity2 implements
		AdapterView.OnItemClickListener {
	private MyGridView mGridView;
	private CTRefreshListView mListView;
	/**
	 * Lives in the inflated header view, not in the activity layout, so it is looked up on
	 * mHeaderView.
	 */
	private ClearEditText ExtSearch;
	/**
	 * Built in initView with an empty list and "0". It supplies the list's header and footer
	 * refresh listeners, so it must exist before they are wired.
	 */
	private KMKnoByKnoSearchAdapter mAdapter;

	private View mHeaderView;

	private Context context = this;
	/**
	 * Null until the first zone response, cached or live, is handled. MyAdapter.getCount reads it,
	 * so the grid adapter is only set after this is assigned.
	 */
	private List<KnoPortal> mGroupList = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.kcool_layout_activity_knowledge);
		initView();
		initData();
	}

	/**
	 * Wires views in a fixed order: the header is inflated with no parent, its child views are
	 * found, then the adapter is created and attached to the list.
	 */
	private void initView() {
		// 设置顶部返回按钮，隐藏右侧按钮
		setbtnOnclick(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		setTitle(getString(R.string.kcool_knowledge_fragment_title));
		setIsbtFunVisibility(View.INVISIBLE);
		mHeaderView = LayoutInflater.from(context).inflate(
				R.layout.kcool_layout_activity_knowledge_header, null);
		ExtSearch = (ClearEditText) mHeaderView
				.findViewById(R.id.kcool_layout_knosearchKey);
		TextView search = (TextView) mHeaderView.findViewById(R.id.searchHint);
		search.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				String searchKey = ExtSearch.getEditableText().toString();
				// An empty box only shows a toast. Otherwise the key goes to the adapter, a fresh
				// search starts, the keyboard closes and the box is emptied for the next query.
				if(!TextUtils.isEmpty(searchKey)){
					showLoadProgressBar();
					mAdapter.setKey(searchKey);
					mAdapter.startRefresh(true);
		             InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		             imm.hideSoftInputFromWindow(ExtSearch.getWindowToken(), 0);
					ExtSearch.clearFocus();
					ExtSearch.setText("");
				}else{
					Toast.makeText(context, "请输入检索内容！", Toast.LENGTH_SHORT).show();
				}
				

			}
		});
		mGridView = (MyGridView) mHeaderView.findViewById(R.id.mgridview);
		// The list starts empty; initData triggers the first load.
		mAdapter = new KMKnoByKnoSearchAdapter(this,new ArrayList<KnoInfo>(),"0");
		mListView = (CTRefreshListView) findViewById(R.id.kcool_knosearch_gridview);
		mListView.setOnFooterRefreshListener(mAdapter.mOnFooterRefreshListener);
		mListView.setOnHeaderRefreshListener(mAdapter.mOnHeaderRefreshListener);
		mAdapter.setListhView(mListView);
		mListView.addHeaderView(mHeaderView);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Header rows give no KnoInfo, so a null item is ignored.
		KnoInfo knoInfo =(KnoInfo) parent.getItemAtPosition(position);
		if(knoInfo!=null)
		{
			String mKnoId = knoInfo.mKnoId;
			String mAffix = knoInfo.mAffixext;
			// Extensions exe, ipa, apk and bnp are refused in any letter case. Every other item
			// opens the detail screen by its id.
			if(mAffix.equalsIgnoreCase("exe")||mAffix.equalsIgnoreCase("ipa")
					||mAffix.equalsIgnoreCase("apk")||mAffix.equalsIgnoreCase("bnp"))
			{
				Toast.makeText(context, "不支持该文件类型的查看", Toast.LENGTH_LONG).show();
				return;
			}
			Intent intent = new Intent();
			intent.setClass(context, KMKnoInfoDetailActivity.class);
			intent.putExtra("KnoId", mKnoId);
			startActivity(intent);
		}
	}
	
	/**
	 * The cache is loaded first so the zone grid appears at once, and then the list starts its own
	 * refresh.
	 */
	private void initData() {
		loadZoneListCacheXml();
		mAdapter.startRefresh(true);
	}
	
	/**
	 * 获取二级专区数据
	 * */
	private void getZoneList(boolean isShow){
		// With no network only a toast is shown, and any cached grid stays on screen.
		if (!ActivityUtil.isNetworkAvailable(context)) {
			Toast.makeText(context, "网络异常，请检查网络", Toast.LENGTH_LONG).show();
		} else {
			if(isShow){
				showLoadProgressBar();
			}
			// Requests the zones under parent id "1". The reply arrives in mHandler as
			// REQ_getZoneListByParentId_EVENT.
			new HttpThread(mHandler, new ReqGetZoneListByParentIdEvent("1"),
					context).start();
		}
	}
	/**
	 * 获取缓存二级专区数据
	 * */
	private String getNormalPMCacheXml(String cacheName) {
		return ActivityUtil.getPreference(context,
				Global.imPmList, cacheName, "");
	}
	
	/**
	 * 加载缓存二级专区数据
	 * */
	private void loadZoneListCacheXml() {
		// The key joins KMLIBLIST and the user id, so each user has a separate cache. mHandler
		// writes under the same key.
		String zoneListCacheName = ActivityUtil.KMLIBLIST + Global.getGlobal(context).getUserId();
		String cacheXml = getNormalPMCacheXml(zoneListCacheName);
		if (!TextUtils.isEmpty(cacheXml)) {
			RspGetZoneListByParentIdEvent rsp = new RspGetZoneListByParentIdEvent();
			rsp.parserResponse(cacheXml);
			handlerRspGetZoneListByParentIdEvent(rsp);
			// When a cache exists, the refetch runs without the progress dialog; the dialog is
			// only shown when nothing is cached.
			getZoneList(false);
		} else {
			getZoneList(true);
		}
	}
	
	/**
	 * 获取二级专区数据回调
	 * */
	private void handlerRspGetZoneListByParentIdEvent(RspGetZoneListByParentIdEvent rsp){
		// Replaces the zone list and sets a new MyAdapter, so the grid is rebuilt from the new
		// data.
		mGroupList = rsp.getKnoPortalList();
		mGridView.setAdapter(new MyAdapter(context));
	}

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			// The dialog is hidden for every message, before the switch looks at it.
			hiddenLoadProgressBar();

			switch (msg.what) {
			case ReqKCoolEvent.REQ_getZoneListByParentId_EVENT:
				if (msg.obj != null
						&& msg.obj instanceof RspGetZoneListByParentIdEvent) {
					RspGetZoneListByParentIdEvent rsp = (RspGetZoneListByParentIdEvent) msg.obj;
					// Invalid results are dropped without a message, and the previous grid stays.
					if (rsp != null && rsp.isValidResult()) {
						
						String zoneListCacheName = ActivityUtil.KMLIBLIST + Global.getGlobal(context).getUserId();
						// The raw response XML is stored so that loadZoneListCacheXml can parse it
						// on a later launch.
						saveCache(zoneListCacheName, rsp.getMsgXml());

						handlerRspGetZoneListByParentIdEvent(rsp);
					} 
				}
				break;
			default:
				Toast.makeText(context, R.string.kcool_get_data_error,
						Toast.LENGTH_LONG).show();
				break;
			}
		}
		
		private void saveCache(String key, String xmlStr) {
			// A blank key or blank XML is skipped, so an empty value never overwrites a good
			// cache.
			if (TextUtils.isEmpty(xmlStr) || TextUtils.isEmpty(key)) {
				return;
			}
			ActivityUtil.setPreference(context, Global.imPmList, key,
					xmlStr);
		}
	};

	public AlertDialog mLoadingDialog;

	public void showLoadProgressBar() {
		// The dialog is built once, and later calls show it again.
		if (mLoadingDialog == null) {
			mLoadingDialog = ActivityUtil.ShowDialog(context);
		} else {
			mLoadingDialog.show();
		}
	}

	public void hiddenLoadProgressBar() {
		if (mLoadingDialog != null) {
			mLoadingDialog.dismiss();
		}
	}

	class MyAdapter extends BaseAdapter {
		private Context context;

		MyAdapter(Context context) {
			this.context = context;
		}

		@Override
		public int getCount() {
			return mGroupList.size();
		}

		@Override
		public Object getItem(int item) {
			// Returns the position itself rather than the KnoPortal; getView reads mGroupList
			// directly.
			return item;
		}

		@Override
		public long getItemId(int id) {
			return id;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			MyTextView textView;
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.kcool_layout_group_item, null);
				textView = (MyTextView) convertView
						.findViewById(R.id.kcool_text_group);
				convertView.setTag(textView);
			} else {
				textView = (MyTextView) convertView.getTag();
			}
			final KnoPortal portal = mGroupList.get(position);
			String knowName = portal.getMobileName();
			textView.setText(knowName);
			String color = portal.getColor();
			// Accepts exactly six hex digits and adds '#': "1A2B3C" becomes "#1A2B3C". Null, an
			// existing '#', or eight digits all fall back to "#F99D31".
			if (color != null && color.matches("^[0-9a-fA-F]{6}$")) {
				color = "#" + color;
			} else {
				color = "#F99D31";
			}

			textView.setColor(Color.parseColor(color));
			// A new listener is set on each bind, so a recycled row always opens the zone it now
			// shows, with type 1.
			textView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					
					Intent intent = new Intent(context,
							KMKnoByKnoSearchActivity.class);
					intent.putExtra("zonename", portal.getZoneName());
					intent.putExtra("zoneid", portal.getZoneID());
					intent.putExtra("type", 1);
					startActivity(intent);
					overridePendingTransition(
							R.anim.base_slide_right_in,
							R.anim.base_slide_remain);
					
				}
			});

			return convertView;
		}

	}
}
