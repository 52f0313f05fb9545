/*
 * Shows a knowledge screen: a header with a grid of knowledge zones, and below it an expandable
 * list fed by the currently chosen knowledge portal. On start it first renders the zone list and
 * portal list cached as XML in preferences under a per-user key, then requests fresh copies on
 * HttpThread. Replies come back through mHandler, which stores the XML in the cache and
 * re-renders. The portal list also fills a popup used to switch portals, and switching sets the
 * target zone id on KnohomePageAdapter. While the list scrolls, a pinned copy of the header's
 * title bar is shown once the original scrolls above it, and both copies share one click listener
 * and one popup.
 */
package com.welmerex.kcool.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnGroupClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welmerex.kcool.R;
import com.welmerex.kcool.activity.KMKnoByKnoSearchActivity;
import com.welmerex.kcool.activity.KMPopupWindowListAdapter;
import com.welmerex.kcool.http.HttpThread;
import com.welmerex.kcool.http.event.ReqGetKnoPortalListEvent;
import com.welmerex.kcool.http.event.ReqGetZoneListByParentIdEvent;
import com.welmerex.kcool.http.event.ReqKCoolEvent;
import com.welmerex.kcool.http.event.RspGetKnoPortalListEvent;
import com.welmerex.kcool.http.event.RspGetZoneListByParentIdEvent;
import com.welmerex.kcool.model.KnoPortal;
import com.welmerex.kcool.util.ActivityUtil;
import com.welmerex.kcool.util.Global;
import com.welmerex.kcool.view.MyGridView;
import com.welmerex.kcool.view.MyTextView;
import com.welmerex.kcool.view.XExpandableListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Hosts the grid, the expandable list and the portal popup, and passes itself to
 * KnohomePageAdapter as the callback that expands groups.
 */
public class KnowledgeFragment extends Fragment implements OnClickListener,
		ExpandGroupCallback {

	/**
	 * Lives inside mHeaderView and is filled from mGroupList by MyAdapter.
	 */
	private MyGridView mGridView;// 知识库
	private XExpandableListView mListView;
	private View mHeaderView;
	/**
	 * Replaced as a whole on each zone-list response, and read directly by MyAdapter.
	 */
	private List<KnoPortal> mGroupList = null;// 知识库数据
	private ImageView mSearchIv;

	/**
	 * Screen width from Global, used for the popup width (60%) and its drop-down x offset (40%);
	 * e.g. 1080 gives a 648-pixel popup shifted 432 pixels.
	 */
	private int screenWidth_;

	// popwindow
	private ImageView arrow;
	/**
	 * The txtStatus, txtTitle and doorTitle_d group is the title bar inside the list header, which
	 * scrolls away with the list.
	 */
	private TextView txtStatus;
	private TextView txtTitle;
	private RelativeLayout doorTitle_d;

	/**
	 * The "_s" group is the title bar from the fragment's own layout, shown only while the header
	 * copy is scrolled above it.
	 */
	private ImageView arrow_s;
	private TextView txtStatus_s;
	private TextView txtTitle_s;
	private RelativeLayout doorTitle_s;

	/**
	 * Set by the scroll listener, and picks which title the popup anchors to.
	 */
	private boolean isStatic = false;

	private ListView lvPopupList;
	private PopupWindow pwMyPopWindow;// popupwindow
	private String pwMyPopWindowText;// popupwindow点击项的文本

	/**
	 * Index i here and index i in popWindowList always describe the same portal, because both are
	 * rebuilt together in handlerRspGetKnoPortalListEvent.
	 */
	private List<KnoPortal> knoPortalList = null;// 知识门户数据
	private List<Map<String, String>> popWindowList = null;// popwindow数据

	private TextView txtBack;

	public AlertDialog mLoadingDialog;

	/*
	 * 显示的行数
	 */
	private int NUM_OF_VISIBLE_LIST_ROWS = 5;
	/**
	 * Flipped on every setArrow call; true means the arrows currently show the up image.
	 */
	private boolean isShowDonw = false;

	/**
	 * Stays null until the first portal list is handled, which creates it.
	 */
	private KnohomePageAdapter mAdapter = null;

	@SuppressLint("NewApi")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager attaches the returned view itself.
		View view = inflater.inflate(R.layout.kcool_layout_activity_knowledge,
				container, false);
		Global global = new Global(getActivity());
		screenWidth_ = global.getScreenWidth_();
		initView(view);
		return view;
	}

	private void initView(View view) {
		txtBack = (TextView) view.findViewById(R.id.kcool_title_back);

		mSearchIv = (ImageView) view.findViewById(R.id.kcool_title_image);
		mSearchIv.setOnClickListener(this);
		mSearchIv.setVisibility(View.GONE);

		mHeaderView = LayoutInflater.from(getActivity()).inflate(
				R.layout.kcool_layout_activity_knowledge_header, null);

		TextView medittext = (TextView) mHeaderView
				.findViewById(R.id.medittext);
		medittext.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.setClass(getActivity(), KMKnoByKnoSearchActivity.class);
				startActivity(intent);
				getActivity().overridePendingTransition(
						R.anim.base_slide_right_in, R.anim.base_slide_remain);
			}
		});

		mGridView = (MyGridView) mHeaderView.findViewById(R.id.mgridview);

		arrow = (ImageView) mHeaderView
				.findViewById(R.id.kcool_title_image_arrow);
		txtStatus = (TextView) mHeaderView
				.findViewById(R.id.kcool_title_status);
		txtTitle = (TextView) mHeaderView.findViewById(R.id.kcool_title_text);
		txtTitle.setText(getResources().getString(
				R.string.kcool_knowledge_fragment_title));
		txtTitle.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		});
		// These lookups run before the header is added to the list at addHeaderView, so they
		// resolve in the fragment layout rather than in mHeaderView.
		arrow_s = (ImageView) view.findViewById(R.id.kcool_title_image_arrow);
		txtStatus_s = (TextView) view.findViewById(R.id.kcool_title_status);
		txtTitle_s = (TextView) view.findViewById(R.id.kcool_title_text);
		txtTitle_s.setText(getResources().getString(
				R.string.kcool_knowledge_fragment_title));
		doorTitle_d = (RelativeLayout) mHeaderView
				.findViewById(R.id.kcool_title_layout);
		doorTitle_d.setOnClickListener(mClickListener);
		doorTitle_s = (RelativeLayout) view
				.findViewById(R.id.kcool_title_layout);
		doorTitle_s.setOnClickListener(mClickListener);

		mListView = (XExpandableListView) view.findViewById(R.id.exlistview);
		// The header is added before setAdapter. mAdapter is still null here, and the real adapter
		// is attached once portal data arrives.
		mListView.addHeaderView(mHeaderView);
		mListView.setAdapter(mAdapter);

		mListView.setOnScrollListener(new OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView arg0, int arg1) {

			}

			@Override
			public void onScroll(AbsListView arg0, int arg1, int arg2, int arg3) {
				// Compares the on-screen y of both bars; e.g. header bar at 120 and pinned bar at
				// 200 means the header copy has scrolled past, so the pinned copy is shown.
				int[] location_d = new int[2];
				int[] location_s = new int[2];

				doorTitle_d.getLocationOnScreen(location_d);
				doorTitle_s.getLocationOnScreen(location_s);

				if (location_d[1] < location_s[1]) {
					doorTitle_s.setVisibility(View.VISIBLE);
					isStatic = true;
				} else {
					isStatic = false;
					doorTitle_s.setVisibility(View.GONE);
				}
			}
		});
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		initData();
	}

	private void initData() {
		// Cache first: cached data renders at once, and each loader then asks the server for fresh
		// data.
		loadZoneListCacheXml();// 优先读取缓存

		loadKnoPortalListCacheXml();
	}

	/**
	 * 获取知识库列表，需要联网
	 */
	private void getZoneList(boolean isShow) {
		// Without a network only a toast appears, no request is sent and no progress dialog opens.
		if (!ActivityUtil.isNetworkAvailable(getActivity())) {
			Toast.makeText(getActivity(), "网络异常，请检查网络", Toast.LENGTH_LONG)
					.show();
		} else {
			if (isShow) {
				showLoadProgressBar();
			}
			// The reply is delivered to mHandler as REQ_getZoneListByParentId_EVENT.
			new HttpThread(mHandler, new ReqGetZoneListByParentIdEvent("1"),
					getActivity()).start();
		}
	}

	/**
	 * 获取知识门户列表，需要联网
	 */
	private void getKnoPortal(boolean isShow) {
		if (!ActivityUtil.isNetworkAvailable(getActivity())) {
			Toast.makeText(getActivity(), "网络异常，请检查网络", Toast.LENGTH_LONG)
					.show();
		} else {
			if (isShow) {
				showLoadProgressBar();
			}
			new HttpThread(mHandler, new ReqGetKnoPortalListEvent(),
					getActivity()).start();
		}
	}

	/**
	 * 读取知识库缓存
	 */
	private void loadZoneListCacheXml() {
		// The key is a constant plus the user id, so each user has a separate cache entry;
		// saveCache writes the same key.
		String zoneListCacheName = ActivityUtil.KMLIBLIST
				+ Global.getGlobal(getActivity()).getUserId();
		String cacheXml = getNormalPMCacheXml(zoneListCacheName);
		if (!TextUtils.isEmpty(cacheXml)) {
			RspGetZoneListByParentIdEvent rsp = new RspGetZoneListByParentIdEvent();
			rsp.parserResponse(cacheXml);
			handlerRspGetZoneListByParentIdEvent(rsp);
			// With cached data on screen the refresh runs without the loading dialog; with no
			// cache the dialog is shown.
			getZoneList(false);
		} else {
			getZoneList(true);
		}
	}

	/**
	 * 解析知识库列表数据
	 */
	private void handlerRspGetZoneListByParentIdEvent(
			RspGetZoneListByParentIdEvent rsp) {
		mGroupList = rsp.getKnoPortalList();
		// A new MyAdapter is set every time, so the grid redraws from the new mGroupList.
		mGridView.setAdapter(new MyAdapter(getActivity()));
	}

	/**
	 * 读取知识门户缓存
	 */
	private void loadKnoPortalListCacheXml() {
		String knoPortalCacheName = ActivityUtil.KMDOORLIST
				+ Global.getGlobal(getActivity()).getUserId();
		String cacheXml = getNormalPMCacheXml(knoPortalCacheName);
		if (!TextUtils.isEmpty(cacheXml)) {
			RspGetKnoPortalListEvent rsp = new RspGetKnoPortalListEvent();
			rsp.parserResponse(cacheXml);
			handlerRspGetKnoPortalListEvent(rsp);
			mAdapter.reqGetKnoHomePage("");
		}
		// The portal refresh runs whether or not a cache was found, and never shows the loading
		// dialog.
		getKnoPortal(false);
	}

	/**
	 * 解析知识门户列表数据
	 */
	private void handlerRspGetKnoPortalListEvent(RspGetKnoPortalListEvent rsp) {
		// Each map holds only "zoneName", the key the popup adapter binds to its text view.
		popWindowList = new ArrayList<Map<String, String>>();
		knoPortalList = rsp.getKnoPortalList();
		for (KnoPortal konPorat : knoPortalList) {
			Map<String, String> zoneItem = new HashMap<String, String>();
			zoneItem.put("zoneName", konPorat.getZoneName());
			popWindowList.add(zoneItem);
		}
		// pop初始化
		iniPopupWindow();
		// A fresh adapter replaces any earlier one, so the network reply overrides the adapter
		// built from cache.
		mAdapter = new KnohomePageAdapter(getActivity(), this, this);
		mAdapter.setXExandableList(mListView);
		// With an empty portal list no adapter is attached and no home page is requested.
		if (knoPortalList.size() > 0) {
			mListView.setAdapter(mAdapter);
			// The first portal is the default selection, matching the title iniPopupWindow sets.
			mAdapter.setTargetIdPara(knoPortalList.get(0).getZoneID());
			mAdapter.loadCacheXml();
			mAdapter.reqGetKnoHomePage(knoPortalList.get(0).getZoneID());
		}
	}

	// 读取缓存
	private String getNormalPMCacheXml(String cacheName) {
		// An empty default lets callers treat an empty string as "no cache".
		return ActivityUtil.getPreference(getActivity(), Global.imPmList,
				cacheName, "");
	}

	private OnClickListener mClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			setArrow();
			if (pwMyPopWindow != null) {
				if (pwMyPopWindow.isShowing()) {
					pwMyPopWindow.dismiss();
				} else {
					// The popup anchors to whichever title bar is currently visible, at 40% of the
					// screen width and 10 pixels down.
					if (isStatic) {
						pwMyPopWindow.showAsDropDown(txtTitle_s,
								(int) (screenWidth_ * 0.4), 10);
					} else {
						pwMyPopWindow.showAsDropDown(txtTitle,
								(int) (screenWidth_ * 0.4), 10);
					}
				}
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.kcool_title_image:
			Intent intent = new Intent();
			intent.setClass(getActivity(), KMKnoByKnoSearchActivity.class);
			startActivity(intent);
			getActivity().overridePendingTransition(R.anim.base_slide_right_in,
					R.anim.base_slide_remain);
			break;
		default:
			break;
		}
	}

	/**
	 * Reads the outer mGroupList, which handlerRspGetZoneListByParentIdEvent assigns before
	 * setting this adapter.
	 */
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
			// Returns the position itself, not the portal.
			return item;
		}

		@Override
		public long getItemId(int id) {
			return id;
		}

		@Override
		public View getView(int position, View convertView,
				final ViewGroup parent) {
			MyTextView textView = null;
			// View-holder pattern: the tag stores the MyTextView so recycled rows skip
			// findViewById.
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
			textView.setText(portal.getMobileName());
			String color = portal.getColor();
			// Accepts exactly six hex digits without '#'; e.g. "1A2B3C" becomes "#1A2B3C", while
			// null, "#1A2B3C" or "FFF" fall back to "#F99D31".
			if (color != null && color.matches("^[0-9a-fA-F]{6}$")) {
				color = "#" + color;
			} else {
				color = "#F99D31";
			}
			textView.setColor(Color.parseColor(color));

			// The listener is set again on every bind so a recycled row opens the portal now at
			// that position.
			textView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(getActivity(),
							KMKnoByKnoSearchActivity.class);
					intent.putExtra("zonename", portal.getZoneName());
					intent.putExtra("zoneid", portal.getZoneID());
					intent.putExtra("type", 1);
					startActivity(intent);
					getActivity().overridePendingTransition(
							R.anim.base_slide_right_in, R.anim.base_slide_remain);
				}
			});
			return convertView;
		}
	}

	@Override
	public void expandGroup(boolean b) {
		mListView.setGroupIndicator(null);
		int groupCount = mAdapter.getGroupCount();
		for (int i = 0; i < groupCount; i++) {
			mListView.expandGroup(i);
		}
		mListView.setOnGroupClickListener(new OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				return true;
			}
		});
	}

	/**
	 * 初始化PopupWindow
	 */
	private void iniPopupWindow() {
		if (knoPortalList.size() > 0) {
			txtTitle.setText(knoPortalList.get(0).getZoneName());
			txtTitle_s.setText(knoPortalList.get(0).getZoneName());
		}
		// With four or fewer portals the popup shows exactly that many rows, e.g. three portals
		// give three; otherwise the current value (initially 5) stays.
		if (popWindowList.size() <= 4) {
			NUM_OF_VISIBLE_LIST_ROWS = popWindowList.size();
		}

		View layout = getLayoutInflater(null).inflate(
				R.layout.task_detail_popupwindow, null);
		lvPopupList = (ListView) layout.findViewById(R.id.lv_popup_list);
		pwMyPopWindow = new PopupWindow(layout);
		// A focusable popup takes key and touch input while it is shown.
		pwMyPopWindow.setFocusable(true);
		lvPopupList.setAdapter(new KMPopupWindowListAdapter(getActivity(),
				popWindowList, R.layout.list_item_popupwindow,
				new String[] { "zoneName" }, new int[] { R.id.tv_list_item }, 0));

		lvPopupList.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// 更换门户标题
				pwMyPopWindowText = popWindowList.get(position).get(
						"zoneName");
				txtTitle_s.setText(pwMyPopWindowText);
				txtTitle.setText(pwMyPopWindowText);
				pwMyPopWindow.dismiss();
				// position indexes knoPortalList, which works because the two lists are parallel.
				mAdapter.setTargetIdPara(knoPortalList.get(position)
						.getZoneID());
				mAdapter.startNotify(true);
			}
		});
		// measure(0, 0) measures with UNSPECIFIED specs, and the measured height is then used as
		// the per-row unit in the height formula.
		lvPopupList.measure(0, 0);
		pwMyPopWindow.setWidth((int) (screenWidth_ * 0.6));

		// Adds per-row padding that shrinks as rows increase; e.g. 3 rows with a measured height
		// of 100 gives (100 + 6) * 3 = 318. Values outside 1 to 6 keep 8.
		int height_ = 8;
		switch (NUM_OF_VISIBLE_LIST_ROWS) {
		case 1:
			height_ = 18;
			break;
		case 2:
			height_ = 8;
			break;
		case 3:
			height_ = 6;
			break;
		case 4:
			height_ = 5;
			break;
		case 5:
			height_ = 4;
			break;
		case 6:
			height_ = 0;
			break;
		}
		pwMyPopWindow.setHeight((lvPopupList.getMeasuredHeight() + height_)
				* NUM_OF_VISIBLE_LIST_ROWS);
		// With a background set, outside touches dismiss the popup, and dismissal resets the arrow
		// through onDismiss.
		pwMyPopWindow.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.b2g_popupwindow));
		pwMyPopWindow.setOutsideTouchable(true);
		pwMyPopWindow.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				setArrow();
			}
		});
	}

	/**
	 * Keeps both title bars identical by toggling the arrow image and status text on each copy
	 * together.
	 */
	public void setArrow() {
		if (isShowDonw) {
			arrow.setImageResource(R.drawable.arrow_down);
			arrow_s.setImageResource(R.drawable.arrow_down);
			txtStatus.setText("切换");
			txtStatus_s.setText("切换");
			isShowDonw = false;
		} else {
			arrow.setImageResource(R.drawable.arrow_up);
			arrow_s.setImageResource(R.drawable.arrow_up);
			txtStatus.setText("收起");
			txtStatus_s.setText("收起");
			isShowDonw = true;
		}
	}

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			// The loading dialog is hidden for every reply, before the fragment is checked.
			super.handleMessage(msg);
			hiddenLoadProgressBar();
			// A detached fragment has no activity, so the reply is dropped.
			if (getActivity() == null) {
				return;
			}
			switch (msg.what) {
			case ReqKCoolEvent.REQ_GET_KNOPORTALLIST_EVENT:// 知识门户列表
				if (msg.obj != null
						&& msg.obj instanceof RspGetKnoPortalListEvent) {
					RspGetKnoPortalListEvent rsp = (RspGetKnoPortalListEvent) msg.obj;
					// Only valid results are cached and rendered; invalid ones are ignored
					// silently.
					if (rsp != null && rsp.isValidResult()) {
						saveCache(ActivityUtil.KMDOORLIST
								+ Global.getGlobal(getActivity()).getUserId(),
								rsp.getMsgXml());

						handlerRspGetKnoPortalListEvent(rsp);
					}
				}
				break;
			case ReqKCoolEvent.REQ_getZoneListByParentId_EVENT:// 知识库列表
				if (msg.obj != null
						&& msg.obj instanceof RspGetZoneListByParentIdEvent) {
					RspGetZoneListByParentIdEvent rsp = (RspGetZoneListByParentIdEvent) msg.obj;
					if (rsp != null && rsp.isValidResult()) {
						saveCache(ActivityUtil.KMLIBLIST
								+ Global.getGlobal(getActivity()).getUserId(),
								rsp.getMsgXml());
						handlerRspGetZoneListByParentIdEvent(rsp);
					}
				}
				break;
			// Any other message code produces a generic data-error toast.
			default:
				Toast.makeText(getActivity(), R.string.kcool_get_data_error,
						Toast.LENGTH_LONG).show();
				break;
			}
		}

		private void saveCache(String key, String xmlStr) {
			// Skips writing when either the key or the XML is empty, so an empty reply never
			// overwrites a good cache.
			if (!TextUtils.isEmpty(xmlStr) && !TextUtils.isEmpty(key)) {
				ActivityUtil.setPreference(getActivity(), Global.imPmList, key,
						xmlStr);
			}
		}
	};

	/**
	 * 显示进度条
	 */
	public void showLoadProgressBar() {
		// The first call builds the dialog through ActivityUtil, and later calls reuse and re-show
		// the same instance.
		if (mLoadingDialog == null) {
			mLoadingDialog = ActivityUtil.ShowDialog(getActivity());
		} else {
			mLoadingDialog.show();
		}
	}

	/**
	 * 取消显示进度条
	 */
	public void hiddenLoadProgressBar() {
		if (mLoadingDialog != null) {
			mLoadingDialog.dismiss();
		}
	}
}
