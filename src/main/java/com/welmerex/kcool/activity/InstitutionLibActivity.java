/*
 * Browses an institution's knowledge zones as a tree and shows the knowledge items of the chosen
 * zone in a pull-to-refresh grid, with a keyword search, a zone-picker dialog and a gesture-lock
 * check when the app returns from the background. At startup it reads a cached group list and
 * requests a fresh one under parent "1" through mZoneListHandler. When the intent names a zone, it
 * also requests that zone's children through mHandler. mHandler turns each valid zone-list reply
 * into a new SimpleTreeAdapter, checks the first zone and loads that zone's items. Picking a leaf
 * in the tree or a zone in the dialog reruns the item query. The shared fields zoneID, zoneName
 * and searchKey decide which zone and key the grid adapter, the title and the map button use.
 */
package com.welmerex.kcool.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.welmerex.kcool.R;
import com.welmerex.kcool.http.HttpThread;
import com.welmerex.kcool.http.event.ReqGetZoneListByParentIdEvent;
import com.welmerex.kcool.http.event.ReqKCoolEvent;
import com.welmerex.kcool.http.event.RspGetZoneListByParentIdEvent;
import com.welmerex.kcool.model.KnoInfo;
import com.welmerex.kcool.model.KnoPortal;
import com.welmerex.kcool.reading.util.ListUtil;
import com.welmerex.kcool.tree.Node;
import com.welmerex.kcool.tree.TreeHelper;
import com.welmerex.kcool.tree.TreeListViewAdapter;
import com.welmerex.kcool.util.ActivityUtil;
import com.welmerex.kcool.util.Global;
import com.welmerex.kcool.util.UIGlobal;
import com.welmerex.kcool.view.ClearEditText;
import com.welmerex.kcool.view.PullToRefreshView;
import com.welmerex.kcool.view.SildingFinishLayout;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Also listens for clicks on grid items; see onItemClick for which items may be opened.
 */
public class InstitutionLibActivity extends MyBaseActivity2 implements AdapterView.OnItemClickListener {
	private GridView gridview;
	/**
	 * Item list handed to mAdapter; when the zone changes, the activity clears it and then calls
	 * notifyDataSetChanged on the adapter.
	 */
	private ArrayList<KnoInfo> mKnoInfos = new ArrayList<KnoInfo>();
	/**
	 * Backs the grid, supplies both pull-to-refresh listeners and runs the item query for whatever
	 * zone and key were last set on it.
	 */
	private KMKnoByKnoSearchAdapter mAdapter;

	private TextView mNotSearchTv;

	private PullToRefreshView mPullToRefreshView;
	private ClearEditText ExtSearch;
	private String searchKey = "";
	private String zoneName = "";
	/**
	 * Starts as the intent's zone extra and becomes null when that extra is absent; the dialog
	 * replaces it later. A null or empty value lets group-list replies build the tree.
	 */
	private String zoneID = "";
	private LinearLayout mTitleLayout;

	/**
	 * Zones offered by the picker dialog; filled from the preference cache first and then replaced
	 * by the network reply.
	 */
	private List<KnoPortal> mGroupList = null;
	/**
	 * Created lazily by showKMDialog and reset to null whenever mGroupList is replaced, so the
	 * next open is built from the new list.
	 */
	private KMKnoDialog mKMKnoDialog = null;

	private IKMKItemClickedImpl mIKMImpl = null;

	private ListView mListView;
	private SimpleTreeAdapter mSimpTreeAdapter;
	/**
	 * Rows of the current tree; refilled on each valid reply and wrapped in a new
	 * SimpleTreeAdapter.
	 */
	private List<KnoPortal> mLibList;
	private SildingFinishLayout mSildingFinishLayout;
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Replies arrive from HttpThread or from cache posts after the user may have left, so
			// a finishing activity ignores them instead of touching its views.
			if (InstitutionLibActivity.this.isFinishing()) {
				return;
			}
			switch (msg.what) {
			case ReqKCoolEvent.REQ_getZoneListByParentId_EVENT:
				if (msg.obj == null) {
					break;
				}
				if (msg.obj instanceof RspGetZoneListByParentIdEvent) {
					RspGetZoneListByParentIdEvent rsp = (RspGetZoneListByParentIdEvent) msg.obj;
					if (rsp == null) {
						break;
					}
					if (rsp.isValidResult()) {
						if (mLibList == null) {
							mLibList = new ArrayList<KnoPortal>();
						} else {
							mLibList.clear();
						}
						// mLibList was just created or cleared, so it is always empty here; in
						// effect the first portal of a non-empty reply is checked, and that is
						// also the zone whose items load below.
						if (ListUtil.isEmpty(mLibList) && !ListUtil.isEmpty(rsp.getKnoPortalList())) {
							rsp.getKnoPortalList().get(0).setChecked(true);
						}
						mLibList.addAll(rsp.getKnoPortalList());
						try {
							// A new adapter is built for every reply. If its constructor throws
							// either caught exception, the list keeps its old adapter while
							// mLibList already holds the new rows.
							mSimpTreeAdapter = new SimpleTreeAdapter(mListView, InstitutionLibActivity.this, mLibList,
									20);
							mListView.setAdapter(mSimpTreeAdapter);
							if (!ListUtil.isEmpty(rsp.getKnoPortalList())) {
								LoadSearchData(rsp.getKnoPortalList().get(0).getZoneID());
							}
						} catch (IllegalArgumentException e) {
							e.printStackTrace();
						} catch (IllegalAccessException e) {
							e.printStackTrace();
						}
					}
				}
				break;
			default:
				// Any message code other than the zone-list event shows the generic load-error
				// toast.
				Toast.makeText(InstitutionLibActivity.this, R.string.kcool_get_data_error, Toast.LENGTH_LONG).show();
				break;
			}
		}
	};

	// Receives only the group-list reply. The reply fills mGroupList and is written to the
	// per-user key read back in loadZoneListCacheXml. It builds the tree only while no zone is
	// picked, so it never replaces a picked zone's tree.
	@SuppressLint("HandlerLeak")
	private Handler mZoneListHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (InstitutionLibActivity.this.isFinishing()) {
				return;
			}
			if (msg.what == ReqKCoolEvent.REQ_getZoneListByParentId_EVENT && msg.obj instanceof RspGetZoneListByParentIdEvent) {
				RspGetZoneListByParentIdEvent rsp = (RspGetZoneListByParentIdEvent) msg.obj;
				if (rsp.isValidResult()) {
					mGroupList = rsp.getKnoPortalList();
					// Dropping the dialog makes showKMDialog rebuild it with the fresh mGroupList.
					mKMKnoDialog = null;
					saveCache(ActivityUtil.INSTITUTION_LIB + Global.getGlobal(InstitutionLibActivity.this).getUserId(), rsp.getMsgXml());
				}
			}
			// Messages with other codes go on to mHandler, which shows the error toast. A
			// zone-list reply goes on only when no zone was given, so the top-level groups become
			// the tree and the first group's items load.
			if (msg.what != ReqKCoolEvent.REQ_getZoneListByParentId_EVENT || TextUtils.isEmpty(zoneID)) {
				mHandler.handleMessage(msg);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.kcool_layout_activity_knosearch_main);
		// Static flag, so tree adapters built anywhere later in the process also hide node icons.
		TreeHelper.IS_SHOW_NODEICON = false;
		initView();

	}

	/**
	 * 初始化View
	 */
	@SuppressLint("CutPasteId")
	private void initView() {
		gridview = (GridView) findViewById(R.id.kcool_knosearch_gridview);
		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.main_pull_refresh_view);
		mNotSearchTv = (TextView) findViewById(R.id.not_search_tv);
		mTitleLayout = (LinearLayout) findViewById(R.id.title_layout);

		mAdapter = new KMKnoByKnoSearchAdapter(this, mKnoInfos, "1");
		mPullToRefreshView.setOnFooterRefreshListener(mAdapter.mOnFooterRefreshListener1);
		mPullToRefreshView.setOnHeaderRefreshListener(mAdapter.mOnHeaderRefreshListener1);
		mAdapter.setPullToRefreshView(mPullToRefreshView);
		gridview.setAdapter(mAdapter);
		gridview.setOnItemClickListener(this);
		setIsbtFunVisibility(View.INVISIBLE);

		setRightText("知识地图");

		setbtnOnclick(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Reads zoneID and zoneName at click time, so the map opens for the zone currently
				// selected, not the one from the intent.
				Intent intent = new Intent(InstitutionLibActivity.this, KMKnoMapListActivity.class);
				intent.putExtra(getString(R.string.kcool_common_key_zoneid), zoneID);
				intent.putExtra(getString(R.string.kcool_common_key_zonename), zoneName);
				startActivity(intent);
			}
		});

		setTitle(getString(R.string.kcool_kno_search_title));
		mSildingFinishLayout = (SildingFinishLayout) findViewById(R.id.sildingFinishLayout);
		mSildingFinishLayout.setOnSildingFinishListener(new SildingFinishLayout.OnSildingFinishListener() {
			@Override
			public void onSildingFinish() {
				InstitutionLibActivity.this.finish();
			}
		});

		mTitleLayout.setVisibility(View.GONE);
		// Must run before any showLoadProgressBar call; until then loadPopupWindow is null and the
		// show call does nothing.
		initLoadProgressBar();
		ExtSearch = (ClearEditText) findViewById(R.id.kcool_layout_knosearchKey);
		TextView search = (TextView) findViewById(R.id.searchHint);
		search.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(ExtSearch.getWindowToken(), 0);
				searchKey = ExtSearch.getEditableText().toString();
				// Whitespace-only input counts as empty and only shows the tip; otherwise the
				// untrimmed text is sent as the key and the grid reloads.
				if (null != searchKey && !"".equals(searchKey.trim())) {
					showLoadProgressBar();
					mAdapter.setKey(searchKey);
					mAdapter.startRefresh(true);
				} else {
					Toast.makeText(InstitutionLibActivity.this,
							InstitutionLibActivity.this.getResources().getString(R.string.kcool_kno_search_key_tip),
							Toast.LENGTH_LONG).show();
				}
			}
		});

		mListView = (ListView) findViewById(R.id.mgridview);
		findViewById(R.id.kcool_layout_params).setVisibility(View.VISIBLE);
		Intent intent = getIntent();
		if (intent != null) {
			zoneID = intent.getStringExtra(getString(R.string.kcool_common_key_zoneid));
			zoneName = intent.getStringExtra(getString(R.string.kcool_common_key_zonename));
			// Only type 1 shows the function button; a missing extra defaults to 0 and keeps it
			// invisible.
			int type = intent.getIntExtra("type", 0);
			if (type == 1) {
				setIsbtFunVisibility(View.VISIBLE);
			}
			if (zoneID != null) {
				// The post delays the popup and request until onCreate has returned;
				// PopupWindow.showAtLocation needs its anchor attached to a window.
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						showLoadProgressBar();
						requestKmknoData(true, "");
					}
				}, 200);
			}
		}
		setTitleVisibility(View.GONE);
		back();
		titleClick(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				showKMDialog();
			}
		});
		// Runs whether or not a zone was passed, so the picker dialog has groups either way.
		loadZoneListCacheXml();
	}

	/**
	 * Worked case: a dialog pick of zone A calls this with (false, ""). The empty id falls back to
	 * zoneID A, any cached reply for A is posted, the grid adapter is pointed at A, and a live
	 * request for A's children is started. Its reply reaches mHandler and rebuilds the tree a
	 * second time.
	 */
	private void requestKmknoData(boolean isSUBZONE, String kmZoneID) {
		if (TextUtils.isEmpty(kmZoneID)) {
			kmZoneID = zoneID;
		}
		loadData(isSUBZONE, kmZoneID);
		setTitle(zoneName);
		mAdapter.setZoneID(kmZoneID);
		ReqGetZoneListByParentIdEvent reqEvt1 = new ReqGetZoneListByParentIdEvent(kmZoneID);
		reqEvt1.setSUBZONE(isSUBZONE);
		HttpThread httpThread1 = new HttpThread(mHandler, reqEvt1, this);
		httpThread1.start();
	}
	
	/**
	 * Only non-sub-zone requests read a cache. The key joins the base key, zoneID, the requested
	 * id and the user id. The parsed reply is posted to mHandler rather than handled inline, so
	 * the tree is built after the caller has started its network request.
	 */
	private void loadData(boolean isSUBZONE, String kmZoneID) {
		if(!isSUBZONE){
			String xml = ActivityUtil.getPreference(this, Global.getZoneListByParentId + zoneID + kmZoneID + Global.getGlobal(this).getUserId(), "");
			if (!TextUtils.isEmpty(xml)) {
				RspGetZoneListByParentIdEvent rsp = new RspGetZoneListByParentIdEvent();
				rsp.parserResponse(xml);
				rsp.setParentId(kmZoneID);
				rsp.setReqSUBZONE(isSUBZONE);
				Message msg = new Message();
				msg.what = ReqKCoolEvent.REQ_getZoneListByParentId_EVENT;
				msg.obj = rsp;
				mHandler.sendMessage(msg);
			}
		}
	}

	/**
	 * 点击知识项查看详情
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Items are read back through the adapter view, so the position matches the grid adapter's
		// order.
		KnoInfo knoInfo = (KnoInfo) parent.getItemAtPosition(position);
		if (knoInfo != null) {
			String mKnoId = knoInfo.mKnoId;
			String mAffix = knoInfo.mAffixext;
			// Case-insensitive check: EXE, ipa, Apk and bnp items only show a toast; every other
			// extension opens the detail screen with the item's id.
			if (mAffix.equalsIgnoreCase("exe") || mAffix.equalsIgnoreCase("ipa")
					|| mAffix.equalsIgnoreCase("apk") || mAffix.equalsIgnoreCase("bnp")) {
				Toast.makeText(InstitutionLibActivity.this, "不支持该文件类型的查看", Toast.LENGTH_LONG).show();
			} else {
				Intent intent = new Intent();
				intent.setClass(InstitutionLibActivity.this, KMKnoInfoDetailActivity.class);
				intent.putExtra("KnoId", mKnoId);
				startActivity(intent);
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	public PopupWindow loadPopupWindow;

	/**
	 * 初始化加载进度条 加载进度条
	 */
	public void initLoadProgressBar() {
		View layout = getLayoutInflater().inflate(R.layout.task_load_popupwindow, null);
		layout.getBackground().setAlpha(UIGlobal.loadPopupWindowAlpha);
		loadPopupWindow = new PopupWindow(layout);
		// Focus on the popup and its layout lets the key listener below receive the back key while
		// loading.
		loadPopupWindow.setFocusable(true);
		loadPopupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		loadPopupWindow.setHeight(UIGlobal.loadPopupWindowHeight);
		loadPopupWindow.setOutsideTouchable(false);
		/** 为加载进度条添加监听事件 */
		layout.setFocusable(true);
		layout.setFocusableInTouchMode(true);
		layout.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				switch (event.getKeyCode()) {
				// 按返回键结束加载进度对话框
				case KeyEvent.KEYCODE_BACK:
					hiddenLoadProgressBar();
					break;
				}
				// Returning false leaves the back key unconsumed after the popup is dismissed.
				return false;
			}
		});
	}

	/**
	 * 显示加载进度条
	 */
	public void showLoadProgressBar() {
		if (loadPopupWindow != null) {
			// Centred in the window of the search box's parent view; that view must already be
			// attached when this is called.
			loadPopupWindow.showAtLocation((View) ExtSearch.getParent(), Gravity.CENTER, 0, 0);
		}
	}

	/**
	 * 关闭加载进度条
	 */
	public void hiddenLoadProgressBar() {
		if (loadPopupWindow != null && loadPopupWindow.isShowing()) {
			loadPopupWindow.dismiss();
		}
	}

	@Override
	public int getSeconds(Date startDate) {
		long a = new Date().getTime();
		long b = startDate.getTime();
		return (int) ((a - b) / 1000);
	}

	private Date startDate;

	@Override
	protected void onStop() {
		// The time and the start flag are recorded only when the whole app went to the background,
		// not when another screen of the app covers this one.
		if (ActivityUtil.isAppOnBackground(this)) {
			startDate = new Date();
			ActivityUtil.setPreference(this, "gesture_lock_isset_type_time_isstart", "1");
		}
		super.onStop();
	}

	@Override
	protected void onRestart() {
		// Maps the lock delay setting to seconds: 1 to 0, 2 to 120, 3 to 300, 4 to 600, and the
		// default 5 to 1800; an unrecognised value also gives 0. Setting 2 with 150 s away gives
		// 150 > 120, so the lock screen opens.
		if (startDate != null) {
			int seconds = getSeconds(startDate);
			String time = ActivityUtil.getPreference(this, "gesture_lock_isset_type_time", "5");
			String time_isstart = ActivityUtil.getPreference(this, "gesture_lock_isset_type_time_isstart", "2");
			int num = 0;
			if (time.equals("1")) {
				num = 0;
			} else if (time.equals("2")) {
				num = 120;
			} else if (time.equals("3")) {
				num = 300;
			} else if (time.equals("4")) {
				num = 600;
			} else if (time.equals("5")) {
				num = 1800;
			}

			if (time_isstart.trim().equals("1") && seconds > num && Global.launchFromSelf) {
				// The first test is implied by the second, so the lock screen is skipped only when
				// the lock type equals "ignore", case-insensitively.
				if (!ActivityUtil.getPreference(this, "gesture_lock_isset_type", "null").equalsIgnoreCase("null")
						&& ActivityUtil.getPreference(this, "gesture_lock_isset_type", "null")
								.equalsIgnoreCase("ignore")) {

				} else {
					Intent intent = new Intent(this, GestureLockActivity.class);
					intent.putExtra("isReset", false);
					startActivity(intent);
				}
			}
		}
		super.onRestart();
	}

	/**
	 * The dialog is anchored using the title layout's height. It opens only when mGroupList has
	 * entries, so a tap before any groups have loaded does nothing.
	 */
	private void showKMDialog() {
		if (mKMKnoDialog == null) {
			mKMKnoDialog = new KMKnoDialog(this, mGroupList, mTitleLayout.getHeight());
			mIKMImpl = new IKMKItemClickedImpl();
			mKMKnoDialog.setIKMKItemClicked(mIKMImpl);
		}
		if (mGroupList == null || mGroupList.size() == 0) {

		} else {
			mKMKnoDialog.show();
		}
	}

	class IKMKItemClickedImpl implements KMKnoDialog.IKMKItemClicked {

		@Override
		public void onItemClick(KnoPortal info) {
			// Choosing the zone already shown does nothing; only a different zone clears the grid,
			// switches title and zone, and reloads with no sub-zone flag.
			if (info != null) {
				if (zoneID == null) {
					zoneID = "";
				}
				if (!zoneID.equals(info.getZoneID())) {
					mKnoInfos.clear();
					mAdapter.notifyDataSetChanged();

					if (!loadPopupWindow.isShowing()) {
						showLoadProgressBar();
					}
					zoneName = info.getZoneName();
					zoneID = info.getZoneID();
					requestKmknoData(false, "");
				}
			}
		}

	}

	/**
	 * 获取知识地图的分类
	 */
	private void loadZoneListCacheXml() {
		// Same store and per-user key that saveCache writes from mZoneListHandler, so a second
		// visit shows the last groups before the network answers.
		String zoneListCacheName = ActivityUtil.INSTITUTION_LIB + Global.getGlobal(this).getUserId();
		String cacheXml = ActivityUtil.getPreference(this, Global.institList, zoneListCacheName, "");
		if (!TextUtils.isEmpty(cacheXml)) {
			RspGetZoneListByParentIdEvent rsp = new RspGetZoneListByParentIdEvent();
			rsp.parserResponse(cacheXml);
			mGroupList = rsp.getKnoPortalList();
		}
		getZoneList();
	}

	private void getZoneList() {
		// The fixed parent id "1" asks for the top-level groups.
		ReqGetZoneListByParentIdEvent req = new ReqGetZoneListByParentIdEvent("1");
		HttpThread thread = new HttpThread(mZoneListHandler, req, this);
		thread.start();
	}

	private void saveCache(String key, String xmlStr) {
		// Empty replies or keys are not written, so a failed fetch keeps the previous cache.
		if (TextUtils.isEmpty(xmlStr) || TextUtils.isEmpty(key)) {
			return;
		}
		ActivityUtil.setPreference(this, Global.institList, key, xmlStr);
	}

	/**
	 * Keeps whatever text is in the search box, so switching zones reruns the current search in
	 * the new zone.
	 */
	private void LoadSearchData(String zoneId) {
		showLoadProgressBar();
		searchKey = ExtSearch.getEditableText().toString();
		mAdapter.setZoneID(zoneId);
		mAdapter.setKey(searchKey);
		mAdapter.startRefresh(true);
	}

	/**
	 * true shows the grid and hides the no-result text; false does the reverse.
	 */
	public void setNotSearchTv(boolean flag) {
		if (flag) {
			mNotSearchTv.setVisibility(View.GONE);
			gridview.setVisibility(View.VISIBLE);
		} else {
			mNotSearchTv.setVisibility(View.VISIBLE);
			gridview.setVisibility(View.GONE);
		}
	}

	/**
	 * 返回
	 */
	public void back() {
		findViewById(R.id.back_layout).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				InstitutionLibActivity.this.finish();
			}
		});
	}

	/**
	 * 设置titlebar的标题
	 */
	public void setTitle(String title) {
		TextView tvTitle = (TextView) findViewById(R.id.title_text);
		tvTitle.setText(title);
	}

	/**
	 * 标题点击事件
	 * 
	 * @param clickListener
	 */
	@Override
	public void titleClick(View.OnClickListener clickListener) {
		View title_layout = findViewById(R.id.title_text_layout);
		title_layout.setOnClickListener(clickListener);
	}

	/**
	 * 设置右侧按钮显示文字
	 * 
	 * @param name
	 */
	@Override
	public void setRightText(String name) {
		TextView btFun = (TextView) findViewById(R.id.title_image);
		btFun.setText(name);
	}

	/**
	 * 右侧按钮点击事件
	 * 
	 * @param clickListener
	 */
	@Override
	public void setbtnOnclick(View.OnClickListener clickListener) {
		TextView btFun = (TextView) findViewById(R.id.title_image);
		btFun.setOnClickListener(clickListener);
	}

	class SimpleTreeAdapter extends TreeListViewAdapter {
		private Context context;

		/**
		 * Passes its constructor arguments straight to TreeListViewAdapter, including its
		 * reflective exceptions.
		 */
		public SimpleTreeAdapter(ListView mTree, Context context, List datas, int defaultExpandLevel)
				throws IllegalArgumentException, IllegalAccessException {
			super(mTree, context, datas, defaultExpandLevel);
			this.context = context;
		}

		@Override
		public View getConvertView(final Node node, final int position, View convertView, final ViewGroup parent) {
			ViewHolder viewHolder = null;
			// Rows are reused, so every branch below sets the checkbox and divider state again
			// instead of relying on the inflated defaults.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.kcool_layout_activity_knosearch_libitem,
						null);
				viewHolder = new ViewHolder();
				viewHolder.mCheckBox = (CheckBox) convertView.findViewById(R.id.mcheckbox);
				viewHolder.mLine = convertView.findViewById(R.id.mLine);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			final Node n = (Node) getItem(position);
			final KnoPortal portal = (KnoPortal) n.getObj();

			if (position % 3 == 2)
				viewHolder.mLine.setVisibility(View.GONE);

			// Sub-zone rows get a plain white background and a divider that is hidden while
			// checked; other rows use the selector background and never show a divider.
			if (portal.isSubZoneKm()) {
				viewHolder.mCheckBox.setBackgroundResource(R.color.white);
				if (portal.isChecked()) {
					viewHolder.mLine.setVisibility(View.GONE);
				} else {
					viewHolder.mLine.setVisibility(View.VISIBLE);
				}
			} else {
				viewHolder.mCheckBox.setBackgroundResource(R.drawable.knowl_item_selector);
				viewHolder.mLine.setVisibility(View.GONE);
			}

			viewHolder.mCheckBox.setText(portal.getMobileName());
			viewHolder.mCheckBox.setChecked(portal.isChecked());
			viewHolder.mCheckBox.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Checks are single-select: every listed portal is unchecked before this one
					// is checked, and each redraw takes its checkbox state from the portal.
					setAllChecked(false);
					portal.setChecked(true);
					expandOrCollapse(position);
					// A node with children only expands or collapses and redraws; a leaf also
					// clears the grid, shows it again and queries that zone with the current
					// search text.
					if (n.getChildren().size() > 0) {
						notifyDataSetChanged();
					} else {
						mKnoInfos.clear();
						mAdapter.notifyDataSetChanged();
						setNotSearchTv(true);

						mAdapter.setZoneID(portal.getZoneID());
						mAdapter.setKey(ExtSearch.getEditableText().toString());
						showLoadProgressBar();
						mAdapter.startRefresh(false);
						
						boolean isSUBZONE = portal.isSUBZONE();
						if (isSUBZONE && n.getChildren().isEmpty()) {
							portal.isSubZoneKm();
						}
						// 刷新
						notifyDataSetChanged();
					}
				}
			});
			return convertView;
		}

		/**
		 * 设置全部选中状态
		 * 
		 * @param isChecked
		 *            是否选中
		 */
		private void setAllChecked(boolean isChecked) {
			// Walks only the rows the adapter currently returns through getCount and getItem.
			int count = getCount();
			for (int i = 0; i < count; i++) {
				Node node = (Node) getItem(i);
				KnoPortal portal = (KnoPortal) node.getObj();
				portal.setChecked(isChecked);
			}
		}
	}

	class ViewHolder {
		public CheckBox mCheckBox;
		public View mLine;
	}
}
