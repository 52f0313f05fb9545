/*
 * Builds the home screen: a refreshable list topped by an image banner and a grid of eight section
 * tiles, where the selected tile decides what the list shows. Tapping a tile runs homeClick and
 * then switchMenu, which starts a background HttpThread request, opens another activity or empties
 * the list. Each HttpThread reports back through mHandler, which routes on msg.what to an add
 * method that fills an adapter for that content type. pageNum, mAdapter and mCurrentInfo are
 * shared state: pageNum is read when a request is sent and again when its reply arrives, and a
 * null mAdapter tells the reply handler to build and install a new adapter. The banner is filled
 * once, from the index request sent in onActivityCreated.
 */
package com.welmerex.kcoo.homes;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.welmerex.kcoo.homes.HomeGridInfo.HOME_GRID_TYPE;
import com.welmerex.kcoo.homes.HomeGridMenuAdapter.HomeGridListener;
import com.welmerex.kcool.R;
import com.welmerex.kcool.activity.KMKnoByKnoSearchActivity;
import com.welmerex.kcool.activity.KMKnoNewMapListActivity;
import com.welmerex.kcool.activity.MainInfoListActivity;
import com.welmerex.kcool.activity.WMActivity;
import com.welmerex.kcool.activity.newscenter.NewsCenterListActivity;
import com.welmerex.kcool.activity.newscenter.NewsCenterListAdapter;
import com.welmerex.kcool.activity.newscenter.RecommendAdapter;
import com.welmerex.kcool.activity.newscenter.RecommendListActivity;
import com.welmerex.kcool.adapter.List_data_adapter;
import com.welmerex.kcool.adapter.WSXTNormalPmAdapter;
import com.welmerex.kcool.download.DownloadInfo;
import com.welmerex.kcool.download.DownloadService;
import com.welmerex.kcool.fragment.ApplicationListFragment;
import com.welmerex.kcool.http.HttpThread;
import com.welmerex.kcool.http.event.ReqFindCommentKnoList;
import com.welmerex.kcool.http.event.ReqFindMapInfoListEvent;
import com.welmerex.kcool.http.event.ReqFindMessageList;
import com.welmerex.kcool.http.event.ReqFindMobileDownloadLogListEvent;
import com.welmerex.kcool.http.event.ReqFindMobileIndexInfo;
import com.welmerex.kcool.http.event.ReqFindRecommendList;
import com.welmerex.kcool.http.event.RspFindCommentKnoList;
import com.welmerex.kcool.http.event.RspFindMapListEvent;
import com.welmerex.kcool.http.event.RspFindMessageList;
import com.welmerex.kcool.http.event.RspFindMobileDownloadLogListEvent;
import com.welmerex.kcool.http.event.RspFindMobileIndexInfo;
import com.welmerex.kcool.http.event.RspFindRecommendList;
import com.welmerex.kcool.model.CommentInfo;
import com.welmerex.kcool.model.FriendMsgInfo;
import com.welmerex.kcool.model.KnoInfo;
import com.welmerex.kcool.model.KnoMapInfo;
import com.welmerex.kcool.reading.util.ListUtil;
import com.welmerex.kcool.util.ActivityUtil;
import com.welmerex.kcool.util.CacheDataUtil;
import com.welmerex.kcool.util.Global;
import com.welmerex.kcool.view.CTRefreshListView;
import com.welmerex.kcool.view.CTRefreshListView.OnFooterRefreshListener;
import com.welmerex.kcool.view.CTRefreshListView.OnHeaderRefreshListener;
import com.welmerex.kcool.view.NoScrollGridView;
import com.welmerex.kcool.view.bannerview.CBViewHolderCreator;
import com.welmerex.kcool.view.bannerview.ConvenientBanner;
import com.welmerex.kcool.view.bannerview.NetworkImageHolderView;

import java.util.ArrayList;
import java.util.List;

public class HomeFragment extends Fragment {

	private CTRefreshListView listview;
	private NoScrollGridView gridView;
	/**
	 * The adapter currently filling the list for the selected tile; null means the next successful
	 * reply builds and installs a fresh adapter, otherwise the reply updates this one.
	 */
	private BaseAdapter mAdapter;
	private ConvenientBanner<KnoInfo> convenientBanner = null;
	private TextView tilte_recommend;
	private TextView change_recommend;
	private ImageView logo;
	private HomeGridMenuAdapter mMenuAdapter;
	/**
	 * The eight tiles in display order; index 0, the recommend tile, is selected when the view is
	 * built.
	 */
	private List<HomeGridInfo> listGridInfos = new ArrayList<HomeGridInfo>();
	/**
	 * The tile whose content the list shows; addRecommendList drops replies once this is no longer
	 * the recommend tile.
	 */
	private HomeGridInfo mCurrentInfo;
	private int pageNum = 1;//向后台请求的当前页
	private int pageSize = 15;//向后台请求每页的数量
	/**
	 * Recommend rows shared with RecommendAdapter, so a refresh clears and refills this list in
	 * place rather than reassigning it.
	 */
	private List<KnoInfo> knoInfos;
	private List<CommentInfo> commentInfos = new ArrayList<CommentInfo>();
	private List<KnoMapInfo> knoMpsList = new ArrayList<KnoMapInfo>();
	private List<FriendMsgInfo> friendMsgInfos;
	/**
	 * One loading dialog reused across requests: it is created on first need, shown again later,
	 * and mHandler dismisses it on any message.
	 */
	private AlertDialog mLoadingDialog;
	private List<DownloadInfo> allDownloadInfoList;
	/**
	 * Delay handed to the banner's startTurning.
	 */
	private final int autoTurningTime = 5000;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated with a null parent, so layout parameters declared on the layout's root element
		// are not applied.
		View view = LayoutInflater.from(getActivity()).inflate(R.layout.home_fragment_layout, null);
		initView(view);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The banner's data request starts here and shows the loading dialog; its reply is handled
		// under case 184 in mHandler.
		getMainInfo(true);
	}

	/**
	 * 开始自动翻页
	 */
	public void startTurning() {
		// Turning starts only once the banner holds a data list, so a call before the index reply
		// arrives does nothing.
		if (convenientBanner != null && convenientBanner.getDatas() != null)
			convenientBanner.startTurning(autoTurningTime);
	}

	/**
	 * 停止自动翻页
	 */
	public void stopTurning() {
		if (convenientBanner != null && convenientBanner.getDatas() != null)
			convenientBanner.stopTurning();
	}

	private void initView(View contentView) {
		listview = (CTRefreshListView) contentView.findViewById(R.id.listview);
		View headerView = LayoutInflater.from(getActivity()).inflate(R.layout.banner_header_layout, null);
		convenientBanner = (ConvenientBanner) headerView.findViewById(R.id.convenient_banner);
		View menuHeaderView = LayoutInflater.from(getActivity()).inflate(R.layout.home_grid_header_layout, null);
		logo = (ImageView) menuHeaderView.findViewById(R.id.logo);
		tilte_recommend = (TextView) menuHeaderView.findViewById(R.id.tilte_recommend);
		change_recommend = (TextView) menuHeaderView.findViewById(R.id.change_recommend);
		gridView = (NoScrollGridView) menuHeaderView.findViewById(R.id.grid_view);
		// The grid must be built before tile 0 is selected, because homeClick reads
		// listGridInfos.get(0); that selection fires the first recommend request.
		initHomeGrid();
		homeClick(listGridInfos.get(0));
		change_recommend.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				switchMore();
			}
		});
		// The banner is added first, so it sits above the tile grid at the top of the list.
		listview.addHeaderView(headerView);
		listview.addHeaderView(menuHeaderView);
		// An empty ArrayAdapter makes the list show only its two headers until a section's reply
		// builds a real adapter.
		clearData();
	}

	/**
	 * 加载轮播图
	 */
	private void loadBanner(List<KnoInfo> stringList) {
		// The holder creator makes one NetworkImageHolderView per page to render each KnoInfo.
		convenientBanner.setPages(new CBViewHolderCreator<NetworkImageHolderView>() {
			@Override
			public NetworkImageHolderView createHolder() {
				return new NetworkImageHolderView();
			}
		}, stringList);
		// With one image, looping is turned off and no indicator is set; with two or more, pages
		// loop and two drawables mark the current page. A null or empty list matches neither
		// branch and leaves these settings as they were.
		if (stringList != null && stringList.size() == 1) {
			convenientBanner.setCanLoop(false);
		} else if (stringList != null && stringList.size() > 1) {
			convenientBanner.setCanLoop(true);
			// 设置指示器图片
			convenientBanner.setPageIndicator(new int[] { R.drawable.ic_page_indicator, R.drawable.ic_page_indicator_focused });
		}
		startTurning();
	}

	private void initHomeGrid() {
		initHomeGridItems();
		mMenuAdapter = new HomeGridMenuAdapter(getActivity());
		mMenuAdapter.setData(listGridInfos);
		gridView.setAdapter(mMenuAdapter);
		// Taps on a grid tile go through homeClick, the same path as the initial selection.
		mMenuAdapter.setListener(new HomeGridListener() {
			@Override
			public void onItem(HomeGridInfo info) {
				homeClick(info);
			}
		});
	}

	private void homeClick(HomeGridInfo info) {
		// Tapping the already selected tile again is ignored, except for the knowledge-base tile:
		// filterType lets it through, so every tap relaunches its search screen.
		if (mCurrentInfo != null && mCurrentInfo.getType() == info.getType() && filterType())
			return;
		mCurrentInfo = info;
		// Resetting pageNum and nulling mAdapter makes the next reply count as a fresh page 1 and
		// build a new adapter for the new tile, instead of appending to the previous tile's rows.
		pageNum = 1;
		mAdapter = null;
		switchMenu(true);
	}

	private boolean filterType() {
		// Only the knowledge-base tile reports false, which is what lets homeClick repeat it.
		if (mCurrentInfo.getType() == HOME_GRID_TYPE.home_grid_kno)
			return false;
		return true;
	}

	protected void switchMenu(boolean showDialog) {
		// Without a network no request is sent: any open loading dialog is closed, a toast is
		// shown and the list keeps its previous content.
		if (!ActivityUtil.isNetworkAvailable(getActivity())) {
			if (mLoadingDialog != null) {
				mLoadingDialog.dismiss();
			}
			Toast.makeText(getActivity(), "网络异常，请检查网络", Toast.LENGTH_LONG).show();
			return;
		}
		// The unbraced if covers the whole dialog block. The dialog is skipped for refreshes
		// (showDialog false) and for the four tiles that send no request here: knowledge base,
		// files, interlocution and book drift.
		if (showDialog && mCurrentInfo.getType() != HOME_GRID_TYPE.home_grid_kno && mCurrentInfo.getType() != HOME_GRID_TYPE.home_grid_files && mCurrentInfo.getType() != HOME_GRID_TYPE.home_grid_interlocution && mCurrentInfo.getType() != HOME_GRID_TYPE.home_grid_book_drift)
			if (mLoadingDialog == null) {
				mLoadingDialog = ActivityUtil.ShowLoadDialog(getActivity());
			} else {
				mLoadingDialog.show();
			}

		tilte_recommend.setText(mCurrentInfo.getName());
		// Each tile type picks its loader and its header logo; requests reply through mHandler,
		// while collaboration hands loading to its own adapter.
		if (mCurrentInfo.getType() == HOME_GRID_TYPE.home_grid_recommend) {
			LoadRecommendInfo(showDialog);
			logo.setImageResource(R.drawable.recommend_main);
		} else if (mCurrentInfo.getType() == HOME_GRID_TYPE.home_grid_message) {
			LoadFindMessageInfo(showDialog);
			logo.setImageResource(R.drawable.news_main);
		} else if (mCurrentInfo.getType() == HOME_GRID_TYPE.home_grid_kno) {
			startKno();
			logo.setImageResource(R.drawable.recommend_main);
		} else if (mCurrentInfo.getType() == HOME_GRID_TYPE.home_grid_comment) {
			requestCommentKnoList();
			logo.setImageResource(R.drawable.comment_main);
		} else if (mCurrentInfo.getType() == HOME_GRID_TYPE.home_grid_collaboration) {//协作
			// The collaboration adapter is installed at once, unlike other types whose adapter is
			// built when the reply arrives; getCollaborationList then finds it through mAdapter.
			mAdapter = new WSXTNormalPmAdapter(getActivity(), null, 1, mLoadingDialog);
			listview.setAdapter(mAdapter);
			getCollaborationList();
			logo.setImageResource(R.drawable.recommend_main);
		} else if (mCurrentInfo.getType() == HOME_GRID_TYPE.home_grid_knomaps) {
			getKnoMpsList();
			logo.setImageResource(R.drawable.recommend_main);
		} else {
			// Tiles with no branch above, namely interlocution, files and book drift, just show an
			// empty list.
			clearData();
		}
	}

	private void switchMore() {
		Intent intent = new Intent();
		// Runs when the "more" text in the grid header is tapped, opening the full list for the
		// selected tile; tiles without a branch do nothing.
		if (mCurrentInfo.getType() == HOME_GRID_TYPE.home_grid_recommend) { // 推荐
			intent.setClass(getActivity(), RecommendListActivity.class);
			startActivity(intent);
		} else if (mCurrentInfo.getType() == HOME_GRID_TYPE.home_grid_message) { // 消息
			intent.setClass(getActivity(), NewsCenterListActivity.class);
			startActivity(intent);
		} else if (mCurrentInfo.getType() == HOME_GRID_TYPE.home_grid_kno) { // 知识库
			startKno();
		} else if (mCurrentInfo.getType() == HOME_GRID_TYPE.home_grid_comment) { // 评论
			intent.setClass(getActivity(), MainInfoListActivity.class);
			intent.putExtra("type", 3);
			startActivity(intent);
		} else if (mCurrentInfo.getType() == HOME_GRID_TYPE.home_grid_knomaps) { // 知识地图
			intent.setClass(getActivity(), KMKnoNewMapListActivity.class);
			startActivity(intent);
		}
	}

	private void initHomeGridItems() {
		// Three parallel arrays read with the same index. nameArr drives the loop, so a shorter
		// type or icon array would throw ArrayIndexOutOfBoundsException. Their order is the grid
		// order, and index 0 is the tile initView selects first.
		HOME_GRID_TYPE[] typeArr = new HOME_GRID_TYPE[] { HOME_GRID_TYPE.home_grid_recommend, HOME_GRID_TYPE.home_grid_interlocution, HOME_GRID_TYPE.home_grid_files, HOME_GRID_TYPE.home_grid_message, HOME_GRID_TYPE.home_grid_comment, HOME_GRID_TYPE.home_grid_kno, HOME_GRID_TYPE.home_grid_knomaps, HOME_GRID_TYPE.home_grid_book_drift };
		String[] nameArr = new String[] { "推荐 ", "智库在线", "个人文件", "消息", "评论", "知识库", "知识地图", "图书漂流" };

		int[] resIdArr = new int[] { R.drawable.kcool_knowledge, R.drawable.kcool_news_taolun, R.drawable.kcool_discuss_msg, R.drawable.kcool_meeting_icon, R.drawable.kcool_knowledge, R.drawable.kcool_news_taolun, R.drawable.kcool_discuss_msg, R.drawable.kcool_meeting_icon };
		for (int i = 0; i < nameArr.length; i++) {
			HomeGridInfo info = new HomeGridInfo();
			info.setType(typeArr[i]);
			info.setName(nameArr[i]);
			info.setResId(resIdArr[i]);
			listGridInfos.add(info);
		}
	}

	private void getMainInfo(boolean showDialog) {
		if (showDialog) {
			if (mLoadingDialog == null) {
				mLoadingDialog = WMActivity.ShowDialog(getActivity());
			} else {
				mLoadingDialog.show();
			}
		}
		// This dialog comes from WMActivity.ShowDialog, while switchMenu uses
		// ActivityUtil.ShowLoadDialog; whichever runs first creates the one shared dialog that the
		// other only shows again.
		ReqFindMobileIndexInfo mEvent = new ReqFindMobileIndexInfo("10");
		HttpThread httpThread = new HttpThread(mHandler, mEvent, getActivity());
		httpThread.start();
	}
	
	private void clearData() {
		List<String> list = new ArrayList<String>();
		// Installs an empty adapter without touching mAdapter, so the list shows only its headers.
		listview.setAdapter(new ArrayAdapter(getActivity(), android.R.layout.simple_expandable_list_item_1, list));
	}

	private void LoadFindMessageInfo(boolean showDialog) {

		// The message request takes the page size before the page number, the reverse of the
		// recommend and comment requests.
		ReqFindMessageList mEvent = new ReqFindMessageList(String.valueOf(pageSize), String.valueOf(pageNum));
		HttpThread httpThread = new HttpThread(mHandler, mEvent, getActivity());
		httpThread.start();
	}

	private void LoadRecommendInfo(boolean showDialog) {
		ReqFindRecommendList mEvent = new ReqFindRecommendList(String.valueOf(pageNum), String.valueOf(pageSize));
		HttpThread httpThread = new HttpThread(mHandler, mEvent, getActivity());
		httpThread.start();
	}

	/**
	 * 加载文件下载列表
	 */
	private void loadMyFiles() {
		// The download-log request takes the page number as an int and the page size as a string.
		ReqFindMobileDownloadLogListEvent reqEvt = new ReqFindMobileDownloadLogListEvent(pageNum, String.valueOf(pageSize));
		HttpThread httpThread = new HttpThread(mHandler, reqEvt, getActivity());
		httpThread.start();
	}

	// 进入知识库
	private void startKno() {
		// Zone name and id come from static fields of ApplicationListFragment; if either is empty
		// nothing opens and the list keeps its previous content.
		if (TextUtils.isEmpty(ApplicationListFragment.ZONENAME) || TextUtils.isEmpty(ApplicationListFragment.ZONEID)) {//主体信息有误，不能查询知识库
			return;
		}

		Intent intent = new Intent(getActivity(), KMKnoByKnoSearchActivity.class);
		intent.putExtra("zonename", ApplicationListFragment.ZONENAME);
		intent.putExtra("zoneid", ApplicationListFragment.ZONEID);
		intent.putExtra("type", 1);
		startActivity(intent);
		// The list is emptied after launch, so on return the knowledge-base tile shows only the
		// headers.
		clearData();
	}

	private void requestCommentKnoList() {
		ReqFindCommentKnoList mEvent = new ReqFindCommentKnoList(String.valueOf(pageNum), String.valueOf(pageSize));
		HttpThread httpThread = new HttpThread(mHandler, mEvent, getActivity());
		httpThread.start();
	}

	/**
	 * 加载协作数据
	 */
	private void getCollaborationList() {
		// Works only after switchMenu has installed a WSXTNormalPmAdapter as mAdapter; the adapter
		// then takes over the list's pull refresh and loads its own data.
		if (!(mAdapter instanceof WSXTNormalPmAdapter)) {
			return;
		}

		WSXTNormalPmAdapter apter = ((WSXTNormalPmAdapter) (mAdapter));
		listview.setOnFooterRefreshListener(apter.mOnFooterRefreshListener);
		listview.setOnHeaderRefreshListener(apter.mOnHeaderRefreshListener);
		apter.setListView(listview);
		apter.initData();
	}

	private void getKnoMpsList() {
		// Asks for pageSize + 1 rows, which is 16 per page with the default size of 15.
		ReqFindMapInfoListEvent reqEvt = new ReqFindMapInfoListEvent(pageNum, String.valueOf(pageSize + 1));
		HttpThread httpThread = new HttpThread(mHandler, reqEvt, getActivity());
		httpThread.start();
	}

	private void addRecommendList(Message msg) {
		// A recommend reply that arrives after another tile was chosen is dropped, so it cannot
		// overwrite that tile's rows.
		if (mCurrentInfo.getType() != HOME_GRID_TYPE.home_grid_recommend) {
			return;
		}
		if (msg.obj != null && msg.obj instanceof RspFindRecommendList) {
			RspFindRecommendList rsp = (RspFindRecommendList) msg.obj;
			if (rsp != null && rsp.isValidResult()) {
				// Page 1 replaces the rows and later pages append. With an existing adapter (a
				// header refresh), knoInfos is cleared and refilled in place so the adapter sees
				// the new rows, and an empty first page returns early and keeps the old rows.
				// Example: after a 15-row page 1, a footer pull requests page 2, and 15 more rows
				// bring knoInfos to 30.
				if (pageNum == 1) {
					if (ListUtil.isEmpty(rsp.getSYSRECOMMENDLISTLIST())) {
						return;
					}
					if (mAdapter == null) {
						knoInfos = rsp.getSYSRECOMMENDLISTLIST();
					} else {
						knoInfos.clear();
						knoInfos.addAll(rsp.getSYSRECOMMENDLISTLIST());
					}
				} else {
					knoInfos.addAll(rsp.getSYSRECOMMENDLISTLIST());
				}
				// The first successful page creates the adapter and only then registers pull
				// refresh, because setDropDownRefresh requires a non-null mAdapter.
				if (mAdapter == null) {
					mAdapter = new RecommendAdapter(getActivity(), knoInfos);
					listview.setAdapter(mAdapter);
					setDropDownRefresh();
				}
				mAdapter.notifyDataSetChanged();
			}
		}
		listview.onRefreshComplete();
	}

	protected void addKnoMapsList(Message msg) {
		if (msg.obj != null && msg.obj instanceof RspFindMapListEvent) {
			RspFindMapListEvent rspKnoMapListEvent = (RspFindMapListEvent) msg.obj;
			if (rspKnoMapListEvent != null && rspKnoMapListEvent.isValidResult()) {

				ArrayList<KnoMapInfo> infos = rspKnoMapListEvent.getKnoMapList();
				// An empty page of any number shows "no more data", steps the page number back
				// and completes the refresh.
				if (ListUtil.isEmpty(infos)) {
					Toast.makeText(getActivity(), "暂无更多数据", Toast.LENGTH_SHORT).show();
					if (pageNum > 1) {
						pageNum -= 1;
					}
					listview.onRefreshComplete();
					return;
				}
				// Only page 1 is stored in preferences, as raw return data, under the user id plus
				// the _KNO_MAPS suffix; later pages are only appended in memory.
				if (pageNum == 1) {
					knoMpsList = infos;
					ActivityUtil.setPreference(getActivity(), Global.savedknomap, Global.getGlobal(getActivity()).getUserId() + "_" + "KNO_MAPS", rspKnoMapListEvent.getReturnData());
				} else {
					knoMpsList.addAll(infos);
				}
				if (mAdapter == null) {
					mAdapter = new KnoMapsListAdapter(getActivity(), knoMpsList);
					listview.setAdapter(mAdapter);
					setDropDownRefresh();
				}
				mAdapter.notifyDataSetChanged();
			} else {
				// An invalid result shows the same no-more-data toast but leaves pageNum
				// unchanged.
				Toast.makeText(getActivity(), "暂无更多数据", Toast.LENGTH_SHORT).show();
			}
		} else {
			// A reply with no object or of the wrong type shows a generic data-error toast.
			Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.kcool_get_data_error), Toast.LENGTH_SHORT).show();
		}
		listview.onRefreshComplete();
	}

	private void addfindMessageList(Message msg) {
		if (msg.obj != null && msg.obj instanceof RspFindMessageList) {
			RspFindMessageList rsp = (RspFindMessageList) msg.obj;
			if (rsp != null && rsp.isValidResult()) {
				// Page 1 takes the reply's list as friendMsgInfos and later pages append to it; an
				// empty first page returns without changing the list.
				if (pageNum == 1) {
					if (ListUtil.isEmpty(rsp.getMESSAGELIST())) {
						return;
					}
					friendMsgInfos = rsp.getMESSAGELIST();
				} else {
					friendMsgInfos.addAll(rsp.getMESSAGELIST());
				}
				if (mAdapter == null) {
					// The add and refuse callbacks have empty bodies, so these actions in the
					// message list do nothing in this fragment.
					mAdapter = new NewsCenterListAdapter(getActivity(), friendMsgInfos, new NewsCenterListAdapter.AddFriendListener() {
						@Override
						public void onAdd(String id, int position, String msgId) {
						}

						@Override
						public void onRefuse(String id, int position, String msgId) {
						}
					});
					listview.setAdapter(mAdapter);
					setDropDownRefresh();
				}
				mAdapter.notifyDataSetChanged();
			}
		}
		listview.onRefreshComplete();
	}

	private void addDownLoadFiles(Message msg) {

		if (msg.obj != null && msg.obj instanceof RspFindMobileDownloadLogListEvent) {
			RspFindMobileDownloadLogListEvent rsp = (RspFindMobileDownloadLogListEvent) msg.obj;
			if (rsp != null && rsp.isValidResult()) {
				// Page 1 takes the reply's list and later pages append. Unlike the other loaders
				// this one never calls notifyDataSetChanged, and it completes the refresh only
				// when the reply has the expected type.
				if (pageNum == 1) {
					if (ListUtil.isEmpty(rsp.getDownloadInfoList())) {
						return;
					}
					allDownloadInfoList = rsp.getDownloadInfoList();
				} else {
					allDownloadInfoList.addAll(rsp.getDownloadInfoList());
				}
				if (mAdapter == null) {
					// Along with the rows, the adapter gets the download manager returned by
					// DownloadService.
					mAdapter = new DownloadListAdapter(getActivity(), allDownloadInfoList, DownloadService.getDownloadManager(getActivity()));
					listview.setAdapter(mAdapter);
					setDropDownRefresh();
				}
			} else {
				Toast.makeText(getActivity(), "加载失败", Toast.LENGTH_LONG).show();
			}
			listview.onRefreshComplete();
		}
	}

	private void addCommendInfos(Message msg) {
		if (msg.obj != null && msg.obj instanceof RspFindCommentKnoList) {
			RspFindCommentKnoList rsp = (RspFindCommentKnoList) msg.obj;
			if (rsp != null && rsp.isValidResult()) {
				if (pageNum == 1) {
					if (ListUtil.isEmpty(rsp.getCOMMENTLIST())) {
						return;
					}
					// Page 1 rows are also cached through CacheDataUtil under the comment-list
					// request key and the user id.
					commentInfos = rsp.getCOMMENTLIST();
					CacheDataUtil.saveCacheRspCoolEvent(getActivity(), Global.REQ_findCommentKnoList, Global.getGlobal(getActivity()).getUserId(), rsp.getReturnData());
				} else {
					commentInfos.addAll(rsp.getCOMMENTLIST());
				}
				if (mAdapter == null) {
					mAdapter = new List_data_adapter(getActivity(), commentInfos);
					listview.setAdapter(mAdapter);
					setDropDownRefresh();
				}
				mAdapter.notifyDataSetChanged();
			} else {
				// An invalid result and a missing or wrong-typed reply both show the request_error
				// toast.
				Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.request_error), Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.request_error), Toast.LENGTH_LONG).show();
		}
		listview.onRefreshComplete();
	}

	private Handler mHandler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			// Responses that arrive after detach or while the host activity is finishing are dropped.
			if (getActivity() == null || getActivity().isFinishing()) {
				return;
			}
			// The dialog is closed for every reply before routing, whatever its code.
			if (mLoadingDialog != null) {
				mLoadingDialog.dismiss();
			}
			// msg.what picks the parser for the reply; codes without a case are ignored once the
			// dialog has closed.
			switch (msg.what) {
			case 184: // 首页信息
				if (msg.obj != null && msg.obj instanceof RspFindMobileIndexInfo) {
					RspFindMobileIndexInfo rsp = (RspFindMobileIndexInfo) msg.obj;
					if (rsp != null && rsp.isValidResult()) {
						// Valid index data is saved in preferences under findMobileIndexInfo plus
						// the user id, and then its image list feeds the banner.
						ActivityUtil.setPreference(getActivity(), Global.findMobileIndexInfo + Global.getGlobal(getActivity()).getUserId(), rsp.getmXml());
						loadBanner(rsp.getIMGLIST());
					} else {
						showErrorDialog();
					}
				} else {
					showErrorDialog();
				}
				break;
			case 210: // 推荐
				addRecommendList(msg);
				break;
			case 70:// 获取我的知识地图
				addKnoMapsList(msg);
				break;
			case 207: // 获取我的消息
				addfindMessageList(msg);
				break;
			case 76:
				addDownLoadFiles(msg);
				break;
			case 188:
				addCommendInfos(msg);
				break;
			}
		};
	};

	private void setDropDownRefresh() {
		// Listeners are registered only once an adapter exists, and again each time a new adapter
		// is built.
		if (mAdapter != null) {
			listview.setOnHeaderRefreshListener(new OnHeaderRefreshListener() {

				@Override
				public void OnHeaderRefresh() {
					// A header pull reloads page 1 without the dialog; since mAdapter is kept, the
					// reply updates the existing adapter rather than building a new one.
					pageNum = 1;
					switchMenu(false);
				}
			});
			listview.setOnFooterRefreshListener(new OnFooterRefreshListener() {

				@Override
				public void OnFooterRefresh() {
					// A footer pull asks for the next page, which the reply handler appends to the
					// current rows.
					pageNum += 1;
					switchMenu(false);
				}
			});
		}
	}

	private void showErrorDialog() {
	}
}
