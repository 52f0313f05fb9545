/*
 * Lets the user search knowledge items inside one zone and narrow the search by picking a library
 * from a tree or another zone from a dropdown dialog. Zone-list requests run on HttpThread and
 * report back through mHandler, and cached XML from preferences is replayed through the same
 * handler, so cached and fresh data take one path. A reply whose parent id is "1" or empty fills
 * the dialog's library list; any other reply builds or extends the tree, and building the tree
 * starts a search through the grid adapter. When the app was in the background longer than a
 * configured time, restarting this screen opens the gesture lock screen.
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
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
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
import com.welmerex.kcool.tree.Node;
import com.welmerex.kcool.tree.TreeHelper;
import com.welmerex.kcool.tree.TreeListViewAdapter;
import com.welmerex.kcool.util.ActivityUtil;
import com.welmerex.kcool.util.Global;
import com.welmerex.kcool.util.UIGlobal;
import com.welmerex.kcool.view.ClearEditText;
import com.welmerex.kcool.view.PullToRefreshView;
import com.welmerex.kcool.view.SildingFinishLayout;
import com.welmerex.kcool.view.SildingFinishLayout.OnSildingFinishListener;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Screen state lives in fields: zoneID and zoneName name the zone being searched and are replaced
 * when another zone is picked in the dialog, while the grid adapter is given the key and sub-zone
 * before each refresh.
 */
public class KMKnoByKnoSearchActivity extends MyBaseActivity2 implements
		OnItemClickListener {
	private GridView gridview;
	private PullToRefreshView mPullToRefreshView;
	private KMKnoByKnoSearchAdapter mAdapter;
	/**
	 * Result list handed to the grid adapter at construction; zone changes clear it here and then
	 * notify the adapter so the grid empties before the new search.
	 */
	private ArrayList<KnoInfo> mKnoInfos = new ArrayList<KnoInfo>();
	private LinearLayout mTitleLayout;
	private ClearEditText ExtSearch;
	private TextView mNotSearchTv;
	/** 加载进度弹窗 */
	public PopupWindow loadPopupWindow;
	private String searchKey = "";
	private String zoneName = "";
	/**
	 * Zone whose libraries and results are shown; null from the intent means no initial request,
	 * and a dialog pick turns null into "".
	 */
	private String zoneID = "";
	private ListView mListView;

	private SimpleTreeAdapter mSimpTreeAdapter;
	/**
	 * Tree data: a synthetic "all libraries" entry for zoneID followed by the libraries returned
	 * for that zone; reused and cleared on each rebuild.
	 */
	private List<KnoPortal> mLibList;
	/**
	 * Top-level library list shown by the dialog, taken first from cache and then from the server
	 * reply for parent "1".
	 */
	private List<KnoPortal> mGroupList = null;
	/**
	 * Built lazily in showKMDialog and reset to null by the handler whenever a new library list
	 * arrives.
	 */
	private KMKnoDialog mKMKnoDialog = null;
	private IKMKItemClickedImpl mIKMImpl = null;
	private SildingFinishLayout mSildingFinishLayout;
	/**
	 * Time the app went to the background, set in onStop and read in onRestart; null until the
	 * first such stop, which skips the lock check.
	 */
	private Date startDate;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.kcool_layout_activity_knosearch_main);
		TreeHelper.IS_SHOW_NODEICON = false;
		initView();

	}
	@SuppressLint("CutPasteId")
	private void initView() {
		gridview = (GridView) findViewById(R.id.kcool_knosearch_gridview);
		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.main_pull_refresh_view);
		mNotSearchTv = (TextView) findViewById(R.id.not_search_tv);
		mTitleLayout = (LinearLayout) findViewById(R.id.title_layout);
		mAdapter = new KMKnoByKnoSearchAdapter(this, mKnoInfos, "0");
		mPullToRefreshView
				.setOnFooterRefreshListener(mAdapter.mOnFooterRefreshListener1);
		// 下拉刷新监听
		mPullToRefreshView
				.setOnHeaderRefreshListener(mAdapter.mOnHeaderRefreshListener1);

		mAdapter.setPullToRefreshView(mPullToRefreshView);
		gridview.setAdapter(mAdapter);
		gridview.setOnItemClickListener(this);
		setIsbtFunVisibility(View.INVISIBLE);
		setRightText("知识地图");
		findViewById(R.id.title_image).setVisibility(View.INVISIBLE);
		// The right title button opens the knowledge map for the zone current at click time, so it
		// follows zone switches made through the dialog.
		setbtnOnclick(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(KMKnoByKnoSearchActivity.this,
						KMKnoMapListActivity.class);
				intent.putExtra(
						KMKnoByKnoSearchActivity.this
								.getString(R.string.kcool_common_key_zoneid),
						zoneID);
				intent.putExtra(
						KMKnoByKnoSearchActivity.this
								.getString(R.string.kcool_common_key_zonename),
						zoneName);
				startActivity(intent);
			}
		});

		setTitle(getString(R.string.kcool_kno_search_title));
		mSildingFinishLayout = (SildingFinishLayout) findViewById(R.id.sildingFinishLayout);
		mSildingFinishLayout
				.setOnSildingFinishListener(new SildingFinishListener());
		initLoadProgressBar();

		ExtSearch = (ClearEditText) findViewById(R.id.kcool_layout_knosearchKey);
		TextView search = (TextView) findViewById(R.id.searchHint);
		search.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(ExtSearch.getWindowToken(), 0);

				// Blank or whitespace-only text is rejected with a tip, unlike the search started
				// after the tree is built, which runs with whatever text is present.
				searchKey = ExtSearch.getEditableText().toString();
				if (searchKey != null && !"".equals(searchKey.trim())) {
					showLoadProgressBar();
					mAdapter.setKey(searchKey);
					mAdapter.startRefresh(true);
				} else {
					Toast.makeText(KMKnoByKnoSearchActivity.this,
							getResources().getString(R.string.kcool_kno_search_key_tip), Toast.LENGTH_LONG)
							.show();
				}
			}

		});
		mListView = (ListView) findViewById(R.id.mgridview);
		findViewById(R.id.kcool_layout_params).setVisibility(View.VISIBLE);
		Intent intent = this.getIntent();
		if (intent != null) {
			zoneID = intent.getStringExtra(getString(R.string.kcool_common_key_zoneid));
			zoneName = intent.getStringExtra(getString(R.string.kcool_common_key_zonename));
			// Only type 1 shows the function button; a missing extra defaults to 0 and keeps it
			// hidden.
			int flag=intent.getIntExtra("type", 0);
			if(flag==1){
				setIsbtFunVisibility(View.VISIBLE);
			}
			
			if (zoneID != null) {
				// The first request is posted 200 ms later so the progress popup, anchored to a
				// view of this window, is shown after the activity window is attached.
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {

						showLoadProgressBar();
						requestKmknoData(false, "");

					}
				}, 200);

			}
		}
		setTitleVisibility(View.GONE);
		back();
		titleClick(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showKMDialog();

			}
		});
		
		// The cached library list is loaded at the end of setup and a fresh one is requested right
		// after.
		loadZoneListCacheXml();
	}

	/**
	 * 请求指定知识库下的分类列表，为空时使用当前知识库
	 * 
	 * @param isSUBZONE
	 * @param kmZoneID
	 */
	private void requestKmknoData(boolean isSUBZONE, String kmZoneID) {
		// An empty id means the screen's own zone, so requestKmknoData(false, "") reloads the top
		// level of zoneID.
		if (TextUtils.isEmpty(kmZoneID)) {
			kmZoneID = zoneID;
		}
		// The cached copy is queued on mHandler before the network thread starts, so the tree can
		// appear from cache and be rebuilt when a valid reply arrives.
		loadData(isSUBZONE, kmZoneID);
		setTitle(zoneName);
		// Set before the request because the handler uses the adapter's zone id in the key under
		// which it caches the reply.
		mAdapter.setZoneID(kmZoneID);
		ReqGetZoneListByParentIdEvent reqEvt1 = new ReqGetZoneListByParentIdEvent(
				kmZoneID);
		reqEvt1.setSUBZONE(isSUBZONE);
		HttpThread httpThread1 = new HttpThread(mHandler, reqEvt1, this);
		httpThread1.start();
	}

	/**
	 * 
	 * <p>
	 * Description:加载缓存数据
	 * </p>
	 * 
	 * @param isSUBZONE
	 * @param kmZoneID
	 */
	private void loadData(boolean isSUBZONE, String kmZoneID) {
		// Sub-zone requests are never served from cache here. The key matches the one the handler
		// writes: with zoneID "12" and an empty id that requestKmknoData turns into "12", the key
		// is the prefix, "12", "12", then the user id.
		if (!isSUBZONE) {
			String xml = ActivityUtil.getPreference(this,
					Global.getZoneListByParentId + zoneID + kmZoneID
							+ Global.getGlobal(this).getUserId(), "");
			if (!TextUtils.isEmpty(xml)) {
				RspGetZoneListByParentIdEvent rsp = new RspGetZoneListByParentIdEvent();
				rsp.parserResponse(xml);
				// Parent id and sub-zone flag are set on the parsed event because the handler
				// branches on both.
				rsp.setParentId(kmZoneID);
				rsp.setReqSUBZONE(isSUBZONE);
				Message msg = new Message();
				msg.what = ReqKCoolEvent.REQ_getZoneListByParentId_EVENT;
				msg.obj = rsp;
				mHandler.sendMessage(msg);
			}
		}
	}

	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		KnoInfo knoInfo = (KnoInfo) parent.getItemAtPosition(position);
		if (knoInfo != null) {

			String mKnoId = knoInfo.mKnoId;

			// 判断后缀名，exe、ipa、apk、bnp 格式时提示不支持查看
			String mAffix = knoInfo.mAffixext;
			// Extensions are compared ignoring case, so "APK" is blocked as well; any other item
			// opens its detail screen by id.
			if (mAffix.equalsIgnoreCase("exe")
					|| mAffix.equalsIgnoreCase("ipa")
					|| mAffix.equalsIgnoreCase("apk")
					|| mAffix.equalsIgnoreCase("bnp")) {
				Toast.makeText(this, "不支持该文件类型的查看", Toast.LENGTH_LONG)
						.show();
				return;
			} else {
				Intent intent = new Intent();
				intent.setClass(this, KMKnoInfoDetailActivity.class);
				intent.putExtra("KnoId", mKnoId);
				startActivity(intent);
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * 侧滑finish界面
	 * 
	 */
	class SildingFinishListener implements OnSildingFinishListener {
		public void onSildingFinish() {
			finish();
		}
	}
	
	/**
	 * 初始化加载提示信息加载进度条
	 */
	public void initLoadProgressBar() {
		View layout = getLayoutInflater().inflate(
				R.layout.task_load_popupwindow, null);
		layout.getBackground().setAlpha(UIGlobal.loadPopupWindowAlpha);
		loadPopupWindow = new PopupWindow(layout);
		// The popup takes focus so the back key reaches the layout's key listener below.
		loadPopupWindow.setFocusable(true);
		loadPopupWindow.setWidth(LayoutParams.WRAP_CONTENT);
		loadPopupWindow.setHeight(UIGlobal.loadPopupWindowHeight);
		loadPopupWindow.setOutsideTouchable(false);
		layout.setFocusable(true);
		layout.setFocusableInTouchMode(true);
		layout.setOnKeyListener(new OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				switch (event.getKeyCode()) {
				case KeyEvent.KEYCODE_BACK:
					hiddenLoadProgressBar();
					break;
				}
				// Returning false leaves the key unconsumed after the popup is hidden.
				return false;
			}
		});
	}

	/**
	 * 显示加载提示信息加载进度条
	 */
	public void showLoadProgressBar() {
		if (loadPopupWindow != null) {
			loadPopupWindow.showAtLocation((View) ExtSearch.getParent(),
					Gravity.CENTER, 0, 0);
		}

	}

	/**
	 * 隐藏加载提示信息加载进度条
	 */
	public void hiddenLoadProgressBar() {
		if (loadPopupWindow != null && loadPopupWindow.isShowing()) {
			loadPopupWindow.dismiss();
		}
	}
	
	@Override
	public int getSeconds(Date startDate) {
		Date endDate = new Date();
		long a = endDate.getTime();
		long b = startDate.getTime();
		// Whole seconds, truncated: a gap of 125900 ms gives 125.
		return (int) ((a - b) / 1000);
	}

	@Override
	protected void onStop() {
		// The timer starts only when ActivityUtil reports the app as in the background, not on
		// every stop of this screen.
		if (ActivityUtil.isAppOnBackground(KMKnoByKnoSearchActivity.this)){
			startDate = new Date();
			ActivityUtil.setPreference(KMKnoByKnoSearchActivity.this,
					"gesture_lock_isset_type_time_isstart", "1");
		}
		super.onStop();
	}

	@Override
	protected void onRestart() {
		if (startDate != null) {
			int seconds = getSeconds(startDate);
			String time = ActivityUtil.getPreference(
					KMKnoByKnoSearchActivity.this,
					"gesture_lock_isset_type_time", "5");
			String time_isstart = ActivityUtil.getPreference(
					KMKnoByKnoSearchActivity.this,
					"gesture_lock_isset_type_time_isstart", "2");
			// Maps the stored timeout code to seconds: "1" is 0, "2" 120, "3" 300, "4" 600, "5"
			// 1800; "5" is the default when nothing is stored, and an unknown code leaves 0.
			int num = 0;
			if (time.equals("1")) {
				num = 0;
			} else if (time.equals("2")) {
				num = 2 * 60;
			} else if (time.equals("3")) {
				num = 5 * 60;
			} else if (time.equals("4")) {
				num = 10 * 60;
			} else if (time.equals("5")) {
				num = 30 * 60;
			}

			if (time_isstart.trim().equals("1")) {
				// Strictly greater: with code "3", 300 seconds away does not lock and 301 does.
				if (seconds > num) {
					if (Global.launchFromSelf) {
						// Together the two tests open the lock screen for any lock type except
						// "ignore", including when none is stored.
						if (ActivityUtil
								.getPreference(
										KMKnoByKnoSearchActivity.this,
										"gesture_lock_isset_type",
										"null")
								.equalsIgnoreCase("null")
								|| !ActivityUtil
										.getPreference(
												KMKnoByKnoSearchActivity.this,
												"gesture_lock_isset_type",
												"null")
										.equalsIgnoreCase(
												"ignore")) {
							Intent intent = new Intent(
									KMKnoByKnoSearchActivity.this,
									GestureLockActivity.class);
							intent.putExtra("isReset", false);
							startActivity(intent);
						}
					}
				}
			}
		}
		super.onRestart();
	}
	
	private void showKMDialog() {
		if (mKMKnoDialog == null) {
			// mGroupList is read when the dialog is built, so a later list only shows after the
			// handler resets the dialog.
			mKMKnoDialog = new KMKnoDialog(this, mGroupList,
					mTitleLayout.getHeight());
			mIKMImpl = new IKMKItemClickedImpl();
			mKMKnoDialog.setIKMKItemClicked(mIKMImpl);
		}
		
		// The dialog is built again after each new library list arrives, and it opens only when
		// the library list is non-empty.
		if (mGroupList != null && mGroupList.size() != 0) {
			mKMKnoDialog.show();
		}
	}
	
	private void loadZoneListCacheXml() {
		// The library list cache sits in the Global.imPmList preference file under KMLIBLIST plus
		// the user id, the same key the handler writes through saveCache.
		String zoneListCacheName = ActivityUtil.KMLIBLIST
				+ Global.getGlobal(this).getUserId();
		String cacheXml = ActivityUtil.getPreference(this, Global.imPmList,
				zoneListCacheName, "");
		if (!TextUtils.isEmpty(cacheXml)) {	//获取缓存的知识库列表数据
			RspGetZoneListByParentIdEvent rsp = new RspGetZoneListByParentIdEvent();
			rsp.parserResponse(cacheXml);
			// Used by the dialog until the server reply replaces it; without a cache mGroupList
			// stays null and the dialog will not open.
			mGroupList = rsp.getKnoPortalList();
		} 
		getZoneList(); //获取最新的知识库列表数据
	}
	

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Replies from HttpThread can arrive after finish(); they are dropped so no view or
			// popup of a closing screen is touched.
			if (isFinishing()) {
				return;
			}
			switch (msg.what) {
			case ReqKCoolEvent.REQ_getZoneListByParentId_EVENT: 
				if (msg.obj != null
						&& msg.obj instanceof RspGetZoneListByParentIdEvent) {
					RspGetZoneListByParentIdEvent rsp = (RspGetZoneListByParentIdEvent) msg.obj;

					if (rsp != null && rsp.isValidResult()) {
						// Parent id "1" or "" marks the top-level library list; any other parent
						// id is a zone's library tree.
						if (!rsp.getParentId().equals("1")&&!rsp.getParentId().equals("")) {//子集列表
							// Sub-zone replies go to the tree adapter's update with the parent id
							// of their first node; they are ignored when empty or when no tree
							// exists yet.
							if (rsp.isReqSUBZONE()) {
								List<Node> list = rsp.getListNodes();
								if (mSimpTreeAdapter != null
										&& !list.isEmpty()) {
									int parenid = list.get(0).getpId();
									mSimpTreeAdapter.update(list, parenid);
								}
							} else {
								if (mLibList == null) {
									mLibList = new ArrayList<KnoPortal>();
								} else {
									mLibList.clear();
								}
								// Synthetic first entry with pId 0 that stands for the whole zone
								// and starts checked, so the initial search covers all its
								// libraries.
								KnoPortal portal = new KnoPortal(zoneID, "全部知识库", "全部","");
								portal.setId(88888888);
								portal.setpId(0);
								portal.setChecked(true);
								mLibList.add(portal);
								
								mLibList.addAll(rsp.getKnoPortalList());
								try {
									mSimpTreeAdapter = new SimpleTreeAdapter(
											mListView, KMKnoByKnoSearchActivity.this, mLibList, 20);
									mListView.setAdapter(mSimpTreeAdapter);
									// Starts a search in the whole zone with the current text,
									// which may be empty.
									LoadSearchData();
									// 存储数据
									ActivityUtil
											.setPreference(
													KMKnoByKnoSearchActivity.this,
													Global.getZoneListByParentId
															+ zoneID
															+ mAdapter.getZoneID()
															+ Global.getGlobal(
																	KMKnoByKnoSearchActivity.this)
																	.getUserId(),
													rsp.getMsgXml());
								} catch (IllegalArgumentException e) {
									e.printStackTrace();
								} catch (IllegalAccessException e) {
									e.printStackTrace();
								}
							}
						} else {//知识库列表
							saveCache(ActivityUtil.KMLIBLIST
									+ Global.getGlobal(KMKnoByKnoSearchActivity.this)
											.getUserId(),rsp.getMsgXml());
							mGroupList = rsp.getKnoPortalList();
							// Dropping the dialog makes showKMDialog rebuild it with the new list.
							mKMKnoDialog = null;
						}
					} else {
						// An invalid result only hides the progress popup; the screen keeps what
						// it showed.
						hiddenLoadProgressBar();
					}
				}
				break;
			// Any other message code is treated as a failed request.
			default:
				hiddenLoadProgressBar();
				Toast.makeText(KMKnoByKnoSearchActivity.this, R.string.kcool_get_data_error,
						Toast.LENGTH_LONG).show();
				break;
			}
		}

	};
	
	private void getZoneList(){
		ReqGetZoneListByParentIdEvent req = new ReqGetZoneListByParentIdEvent(
				"1");
		HttpThread thread = new HttpThread(mHandler, req, this);
		thread.start();
	}

	class ViewHolder {
		public CheckBox mCheckBox;
		public View mLine;
	}

	/**
	 * Tree of libraries for the current zone; checking a node with children expands or collapses
	 * it, and checking a leaf starts a search in that library.
	 */
	class SimpleTreeAdapter extends TreeListViewAdapter<KnoPortal> {
		private Context context;

		public SimpleTreeAdapter(ListView mTree, Context context,
				List<KnoPortal> datas, int defaultExpandLevel)
				throws IllegalArgumentException, IllegalAccessException {
			super(mTree, context, datas, defaultExpandLevel);
			this.context = context;
		}

		@Override
		public View getConvertView(Node n, final int position, View convertView,
				ViewGroup parent) {
			ViewHolder viewHolder = null;
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.kcool_layout_activity_knosearch_libitem, null);
				viewHolder = new ViewHolder();
				viewHolder.mCheckBox = (CheckBox) convertView
						.findViewById(R.id.mcheckbox);
				viewHolder.mLine = convertView.findViewById(R.id.mLine);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			final Node node = (Node) getItem(position);
			final KnoPortal portal = (KnoPortal)node.getObj();
			if(position%3==2){
				viewHolder.mLine.setVisibility(View.GONE);
			}
			// Sub-zone entries get a plain white background and a divider only while unchecked;
			// other entries use the selector and no divider.
			if(portal.isSubZoneKm()){
				viewHolder.mCheckBox.setBackgroundResource(R.color.white);
				if(portal.isChecked()){
					viewHolder.mLine.setVisibility(View.GONE);
				}else
					viewHolder.mLine.setVisibility(View.VISIBLE);
			}else{
				viewHolder.mCheckBox.setBackgroundResource(R.drawable.knowl_item_selector);
				viewHolder.mLine.setVisibility(View.GONE);
			}
			
			viewHolder.mCheckBox.setText(portal.getMobileName());
			viewHolder.mCheckBox.setChecked(portal.isChecked());
			viewHolder.mCheckBox.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Single selection: every item the adapter reports is unchecked before this
					// one is marked.
					setAllChecked(false);
					portal.setChecked(true);
					expandOrCollapse(position);
					// A node with children only toggles open or closed; no search runs.
					if (node.getChildren().size() > 0) {
						notifyDataSetChanged();
					} else {
						// Leaf: results are cleared and the grid shown before a new search in this
						// portal's zone using the current text.
						mKnoInfos.clear();
						mAdapter.notifyDataSetChanged();
						setNotSearchTv(true);
						mAdapter.setZoneID(portal.getZoneID());
						mAdapter.setKey(ExtSearch.getEditableText().toString());
						showLoadProgressBar();
						mAdapter.startRefresh(true);
						boolean isSUBZONE = portal.isSUBZONE();
						// A sub-zone whose children were never loaded asks the server for them
						// with the sub-zone flag, and the reply goes to the handler's sub-zone
						// branch.
						if (isSUBZONE && node.getChildren().isEmpty()
								&& !portal.isSubZoneKm()) {
							requestKmknoData(isSUBZONE, portal.getZoneID());
						}
						notifyDataSetChanged();
					}
				}
			});
			return convertView;
		}

		private void setAllChecked(boolean isChecked) {
			int size = getCount();
			for (int i = 0; i < size; i++) {
				Node node = (Node) getItem(i);
				KnoPortal portal = (KnoPortal)node.getObj();
				portal.setChecked(isChecked);
			}
		}
	}


	class IKMKItemClickedImpl implements KMKnoDialog.IKMKItemClicked {

		@Override
		public void onItemClick(KnoPortal info) {
			if (info != null) {
				// Null becomes "" so the comparison below cannot throw; picking the zone already
				// shown does nothing.
				if (zoneID == null) {
					zoneID = "";
				}
				if (!zoneID.equals(info.getZoneID())) {
					mKnoInfos.clear();
					mAdapter.notifyDataSetChanged();
					// The popup may already be showing from an earlier request.
					if (!loadPopupWindow.isShowing()) {
						showLoadProgressBar();
					}
					zoneName = info.getZoneName();
					zoneID = info.getZoneID();
					// An empty id makes requestKmknoData use the new zoneID, reloading its tree
					// from cache and server.
					requestKmknoData(false, "");
				}
			}
		}
	}

	/**
	 * Used after the tree is built; unlike the search button it does not reject blank text.
	 */
	private void LoadSearchData() {
		// 显示加载提示信息
		showLoadProgressBar();
		searchKey = ExtSearch.getEditableText().toString();
		mAdapter.setKey(searchKey);
		mAdapter.startRefresh(true);
	}

	public void setNotSearchTv(boolean flag) {
		// true shows the result grid and hides the no-results text; false does the reverse.
		if (flag) {
			mNotSearchTv.setVisibility(View.GONE);
			gridview.setVisibility(View.VISIBLE);
		} else {
			mNotSearchTv.setVisibility(View.VISIBLE);
			gridview.setVisibility(View.GONE);
		}

	}
	/**
	 * 缓存xml数据
	 */
	private void saveCache(String key, String xmlStr) {

		// Empty replies or keys are skipped so an existing cache is not overwritten with nothing.
		if (!TextUtils.isEmpty(xmlStr) && !TextUtils.isEmpty(key)) {
			ActivityUtil.setPreference(this, Global.imPmList, key, xmlStr);
		}
	}
	
	/** 
	 * 返回按钮
	 */
	public void back(){
		findViewById(R.id.back_layout).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	/** 
	 * 设置标题栏
	 */
	public void setTitle(String title){
		// Takes a String, so it overloads Activity.setTitle(CharSequence); calls here with a
		// String resolve to this one, which writes the custom title view.
		TextView tvTitle = (TextView)findViewById(R.id.title_text);
		tvTitle.setText(title);
	}
	
	
	/** 
	 * 设置标题栏点击事件
	 */
	@Override
	public void titleClick(OnClickListener clickListener){
		// The title area opens the library dialog, as set in initView.
		View title_layout = findViewById(R.id.title_text_layout);
		title_layout.setOnClickListener(clickListener);
	}
	
	/** 
	 * 设置标题栏右边按钮显示名称
	 */
	@Override
	public void setRightText(String name){
		TextView btFun=(TextView) findViewById(R.id.title_image);
		btFun.setText(name);
	}
	
	/** 
	 * 设置标题栏右边按钮事件
	 */
	@Override
	public void setbtnOnclick(OnClickListener clickListener){
		TextView btFun=(TextView) findViewById(R.id.title_image);
		btFun.setOnClickListener(clickListener);
	}

}
