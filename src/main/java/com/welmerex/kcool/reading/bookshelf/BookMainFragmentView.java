/*
 * Builds the bookstore home screen as a LinearLayout. It inflates its layout, then `setData` binds
 * an `RspFindEbookIndex` into a top image banner and four sections: recommended books, new books,
 * latest comments and recent reading. Each non-empty section shows its first chunk of `count`
 * items through `splitList`; an empty section shows a no-data message instead. Pull gestures are
 * forwarded to the `RefrshData` listener set by `setRefrsh`. Paged fetches run on `HttpThread` and
 * report back through `mHandler`, which moves the per-section page counters and replaces the
 * stored section lists.
 */
package com.welmerex.kcool.reading.bookshelf;

import android.animation.PropertyValuesHolder;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.welmerex.kcool.R;
import com.welmerex.kcool.http.HttpThread;
import com.welmerex.kcool.http.event.ReqFindCommentKnoList;
import com.welmerex.kcool.http.event.ReqFindFriKnoList;
import com.welmerex.kcool.http.event.ReqFindRecommendKnoList;
import com.welmerex.kcool.http.event.ReqFindScanKnoList;
import com.welmerex.kcool.http.event.ReqKCoolEvent;
import com.welmerex.kcool.http.event.RspFindCommentKnoList;
import com.welmerex.kcool.http.event.RspFindEbookIndex;
import com.welmerex.kcool.http.event.RspFindFriKnoList;
import com.welmerex.kcool.http.event.RspFindRecommendKnoList;
import com.welmerex.kcool.http.event.RspFindScanKnoList;
import com.welmerex.kcool.listener.RefrshData;
import com.welmerex.kcool.model.CommentInfo;
import com.welmerex.kcool.model.KnoInfo;
import com.welmerex.kcool.util.ActivityUtil;
import com.welmerex.kcool.view.bannerview.NetworkImageHolderView;
import com.welmerex.kcool.view.CustomScrollView;
import com.welmerex.kcool.view.NetErrorView;
import com.welmerex.kcool.view.NoScrollGridView;
import com.welmerex.kcool.view.NoScrollListView;
import com.welmerex.kcool.view.PullToRefreshView;
import com.welmerex.kcool.view.bannerview.CBViewHolderCreator;
import com.welmerex.kcool.view.bannerview.ConvenientBanner;

import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

/**
 * 自定义控件-------书城首页
 */
public class BookMainFragmentView extends LinearLayout implements View.OnClickListener,
		PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener {
	/** 每页请求文章数 */
	private static int requestnum = 12;
	/** 每页数据显示图书单元一屏个数 */
	private static int count = 4;
	/**
	 * Scroll container for the whole page; `initDataUI` requests focus on it after every section
	 * bind.
	 */
	public CustomScrollView sc;
	/**
	 * The four adapters are created on the first `initDataUI` call for their section, then reused
	 * and only given new data.
	 */
	List_data_adapter_New List_data_adapter_New_animation;
	Grid_data_adapterNew Grid_data_adapterNew1, Grid_data_adapterNew2, Grid_data_adapterNew3;
	NoScrollGridView kcool_grid_data1_animation, kcool_grid_data2_animation, kcool_grid_data3_animation;
	NoScrollListView kcool_list_data_animation;
	/**
	 * Set through `setRefrsh`; both pull callbacks dereference it, so it must be set before the
	 * user can pull.
	 */
	private RefrshData refrshData;
	PropertyValuesHolder valuesHolder;
	TextView change1, change2, change3, change_new, tilte1, tilte2, tilte3, title_new;
	private LinearLayout ll2;
	private LinearLayout ll3;
	private LinearLayout ll4;
	public PullToRefreshView mPullToRefreshView;
	private NetErrorView netError;
	private TextView tv_guanzhu_nodata;
	private TextView tv_zhishituijian_nodata;
	private TextView tv_pinglun_nodata;
	private TextView tv_liulan_nodata;

	// -------------------图书------------------------------------
	/**好书推荐已请求的页码*/
	private int requestRECOMMENDLISTNum=2;
	/**新书尝鲜已请求的页码*/
	private int requestFRIKNOLISTNum=2;
	/**最新想法已请求的页码*/
	private int requestCOMMENTLISTNum=2;
	/**近期阅读已请求的页码*/
	private int requestSCANKNOLISTNum=2;
	// 浏览过的书
	private ArrayList<KnoInfo> tempSCANKNOLIST = new ArrayList<KnoInfo>();
	/**
	 * Each `reLoad` list holds the last page returned by `mHandler` for its section; the matching
	 * `temp` list holds the data the section is built from.
	 */
	private ArrayList<KnoInfo> reLoadSCANKNOLIST = new ArrayList<KnoInfo>();
	// 最近的评论
	private ArrayList<CommentInfo> tempCOMMENTLIST = new ArrayList<CommentInfo>();
	private ArrayList<CommentInfo> reLoadCOMMENTLIST = new ArrayList<CommentInfo>();
	// 好友正在读什么
	public ArrayList<KnoInfo> tempFRIKNOLIST = new ArrayList<KnoInfo>();// 初始化数据源
	public ArrayList<KnoInfo> reLoadFRIKNOLIST = new ArrayList<KnoInfo>();
	// 好书推荐
	public ArrayList<KnoInfo> tempRECOMMENDLIST = new ArrayList<KnoInfo>();// 初始化数据源
	public ArrayList<KnoInfo> reLoadRECOMMENDLIST = new ArrayList<KnoInfo>();

	/** 装源数据的response */
	private RspFindEbookIndex responseList;
	/** 广告轮播时间 */
	private static final int CHANGETIME = 5000;
	/**
	 * Red tip markers toggled by `setRedInfo` and hidden when the matching "更多" link is tapped.
	 */
	private ImageView kcool_bookstroe_tuijian_tip_img,kcool_bookstroe_changxian_tip_img;

	/**
	 * Search bar; its click listener is only attached in `bindData`.
	 */
	private RelativeLayout topTv;
	/**
	 * Both constructors go through `init`, so code and XML inflation end in the same state.
	 */
	public BookMainFragmentView(Context context) {
		super(context);
		init(context);
	}

	public BookMainFragmentView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	/**
	 * The layout must be inflated into this view before `initView`, since every `findViewById`
	 * there looks up the inflated children.
	 */
	private void init(Context context) {
		LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mInflater.inflate(R.layout.bookstore_main_fragment_view, this);
		initView(context);
	}

	/**
	 * 得到图书单元数据布局单元宽度
	 * 
	 * @param count
	 * @param context
	 * @return
	 */
	@SuppressWarnings("deprecation")
	private int getWidth(int count, Context context) {
		// Cell width is the screen width minus (count + 1) gaps of 10dp, shared evenly, with
		// integer division. With a 1080px screen where 50dp converts to 150px, (1080 − 150) / 4 =
		// 232.
		int w = ActivityUtil.getScreenWidth(context);
		int rst = w - ActivityUtil.dip2px(context, (count + 1) * 10);
		return rst / count;
	}

	/**
	 * Expects a comma-separated pair of flags: the first controls the new-books tip, the second
	 * the recommendation tip. For "1,0" the first shows and the second hides. A value with fewer
	 * than two parts leaves both tips unchanged.
	 */
	public void setRedInfo(String value) {
		String[] values = value.split(",");
		if (values.length >= 2) {
			if ("1".equalsIgnoreCase(values[0])) {
				kcool_bookstroe_changxian_tip_img.setVisibility(View.VISIBLE);
			}else{
				kcool_bookstroe_changxian_tip_img.setVisibility(View.GONE);
			}
			if ("1".equalsIgnoreCase(values[1])) {
				kcool_bookstroe_tuijian_tip_img.setVisibility(View.VISIBLE);
			}else{
				kcool_bookstroe_tuijian_tip_img.setVisibility(View.GONE);
			}
		}
		
	}
	/**
	 * The category row; a tap on it is routed through `onClick` to the search bar's click.
	 */
	private RelativeLayout kcool_color_botton_normal;
	/**
	 * Looks up the child views and wires the click listeners. `ll2` and `ll3` get this view as
	 * listener, but `onClick` has no case for them, so their taps reach `default`.
	 */
	private void initView(Context context) {
		this.kcool_bookstroe_changxian_tip_img = (ImageView) findViewById(R.id.kcool_bookstroe_changxian_tip_img);
		this.kcool_bookstroe_tuijian_tip_img = (ImageView) findViewById(R.id.kcool_bookstroe_tuijian_tip_img);
		this.kcool_color_botton_normal = (RelativeLayout) findViewById(R.id.rlClassify);
		this.kcool_color_botton_normal.setOnClickListener(this);
		
		this.kcool_grid_data1_animation = (NoScrollGridView) findViewById(R.id.kcool_grid_data1);
		this.kcool_grid_data2_animation = (NoScrollGridView) findViewById(R.id.kcool_grid_data2);
		this.kcool_grid_data3_animation = (NoScrollGridView) findViewById(R.id.kcool_grid_data3);
		this.kcool_list_data_animation = (NoScrollListView) findViewById(R.id.kcool_list_data);
		netError = (NetErrorView) findViewById(R.id.netError);
		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.mrefreshview);
		mPullToRefreshView.setOnFooterRefreshListener(this);
		mPullToRefreshView.hideFooterView();
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		topTv=(RelativeLayout) findViewById(R.id.topTv);
		tv_guanzhu_nodata = (TextView) findViewById(R.id.tv_guanzhu_nodata);
		tv_zhishituijian_nodata = (TextView) findViewById(R.id.tv_zhishituijian_nodata);
		tv_pinglun_nodata = (TextView) findViewById(R.id.tv_pinglun_nodata);
		tv_liulan_nodata = (TextView) findViewById(R.id.tv_liulan_nodata);
		
		ll2 = (LinearLayout) findViewById(R.id.ll2);
		ll2.setOnClickListener(this);
		ll3 = (LinearLayout) findViewById(R.id.ll3);
		ll3.setOnClickListener(this);
		ll4 = (LinearLayout) findViewById(R.id.ll4);
		ll4.setOnClickListener(this);
		sc = (CustomScrollView) findViewById(R.id.sc);
		// Starts the page scrolled to the top.
		sc.smoothScrollTo(0, 0);
		tilte1 = (TextView) findViewById(R.id.tilte1);
		change1 = (TextView) findViewById(R.id.change1);
		tilte2 = (TextView) findViewById(R.id.tilte2);
		change2 = (TextView) findViewById(R.id.change2);
		tilte3 = (TextView) findViewById(R.id.tilte3);
		change3 = (TextView) findViewById(R.id.change3);
		title_new = (TextView) findViewById(R.id.title_new);
		change_new = (TextView) findViewById(R.id.change_new);
		// Unchecked generic cast; the layout element must be a `ConvenientBanner`.
		convenientBanner = (ConvenientBanner<KnoInfo>) findViewById(R.id.convenientBanner);

		// The banner's height is half the screen width, which gives a 2:1 frame on any screen.
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				ActivityUtil.getScreenWidth(getContext()) / 2);
		convenientBanner.setLayoutParams(layoutParams);

	}

	private ConvenientBanner<KnoInfo> convenientBanner;

	/**
	 * 加载广告
	 * 
	 * @param paths
	 */
	private void loadAD(List<KnoInfo> paths) {
		// Every page is drawn by a fresh `NetworkImageHolderView`. A single image turns looping
		// off. Two or more turn it on and add the dot indicator. A null or empty list calls
		// neither setter.
		convenientBanner.setPages(new CBViewHolderCreator<NetworkImageHolderView>() {
			@Override
			public NetworkImageHolderView createHolder() {
				return new NetworkImageHolderView();
			}
		}, paths);
		if (paths != null && paths.size() == 1) {
			convenientBanner.setCanLoop(false);
		} else if (paths != null && paths.size() > 1) {
			convenientBanner.setCanLoop(true);
			convenientBanner.setPageIndicator(new int[] { R.drawable.ic_page_indicator,
					R.drawable.ic_page_indicator_focused });
		}
	}

	/**
	 * 绑定数据
	 * 
	 * @param context
	 * @param responseList
	 */
	private void bindData(Context context, RspFindEbookIndex responseList) {
		// Fills the banner, the titles and the four sections from one index response. It is called
		// from `setData` after the page counters are reset.
		loadAD(responseList.getIMGLIST());
		// Opens the search screen; `onClick` reuses this listener through `performClick`.
		topTv.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(v.getContext(),SearchBookActivity.class);
				getContext().startActivity(intent);
			}
		});
		// -----------初始化数据-------------------
		// 浏览过的书
		tempSCANKNOLIST = (ArrayList<KnoInfo>) responseList.getSCANKNOLIST();
		// 最近的评论
		tempCOMMENTLIST = (ArrayList<CommentInfo>) responseList.getCOMMENTLIST();
		// 好友正在读什么
		tempFRIKNOLIST = (ArrayList<KnoInfo>) responseList.getFRIKNOLIST();
		// 好书推荐
		tempRECOMMENDLIST = (ArrayList<KnoInfo>) responseList.getRECOMMENDLIST();
		
		// 加入标题
		tilte1.setText("好书推荐");
		// `change1` to `change3` and `change_new` are the per-section "更多" links. They get the
		// selector colour here, and `setTextAndColor` and `reSetTextAndColor` change them later.
		setTextColor(change1);
		change1.setText("更多");

		tilte2.setText("新书尝鲜");
		change2.setText("更多");
		setTextColor(change2);
		change3.setText("更多");
		setTextColor(change3);

		tilte3.setText("近期阅读");
		title_new.setText("最新想法");

		change_new.setText("更多");
		setTextColor(change_new);

		// Each section follows the same rule. If its list has items, it hides the no-data text,
		// shows the grid or list, binds chunk 0 and wires "更多". Otherwise it hides the grid, link
		// and tip and shows the no-data text.
		if (tempRECOMMENDLIST != null && tempRECOMMENDLIST.size() > 0) {
			tv_zhishituijian_nodata.setVisibility(View.GONE);
			change1.setVisibility(View.VISIBLE);
			kcool_grid_data1_animation.setVisibility(View.VISIBLE);
			initDataUI(1);
			change1.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Tapping "更多" clears the red tip before opening the list screen.
					kcool_bookstroe_tuijian_tip_img.setVisibility(View.GONE);
					Intent intent = new Intent(getContext(), BookStoreMoreInfoListActivity.class);
					// The extra `type` picks the list: 2 for recommendations here, 1 for new books
					// below.
					intent.putExtra("type", 2);
					getContext().startActivity(intent);
				}
			});
		} else {
			kcool_grid_data1_animation.setVisibility(View.GONE);
			kcool_bookstroe_tuijian_tip_img.setVisibility(View.GONE);
			tv_zhishituijian_nodata.setVisibility(View.VISIBLE);
			change1.setVisibility(View.GONE);
		}
		if (tempFRIKNOLIST != null && tempFRIKNOLIST.size() > 0) {
			tv_guanzhu_nodata.setVisibility(View.GONE);
			change2.setVisibility(View.VISIBLE);
			kcool_grid_data2_animation.setVisibility(View.VISIBLE);
			initDataUI(2);
			change2.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					kcool_bookstroe_changxian_tip_img.setVisibility(View.GONE);
					Intent intent = new Intent(getContext(), BookStoreMoreInfoListActivity.class);
					intent.putExtra("type", 1);
					getContext().startActivity(intent);
				}
			});

		} else {
			kcool_grid_data2_animation.setVisibility(View.GONE);
			kcool_bookstroe_changxian_tip_img.setVisibility(View.GONE);
			change2.setVisibility(View.GONE);
			// `String.format` with no arguments returns the text unchanged; `Html.fromHtml` turns
			// it into styled text.
			String content=String.format("暂时还没有内容 ");
			tv_guanzhu_nodata.setText(Html.fromHtml(content));
			tv_guanzhu_nodata.setVisibility(View.VISIBLE);
		}

		if (tempCOMMENTLIST != null && tempCOMMENTLIST.size() > 0) {
			tv_pinglun_nodata.setVisibility(View.GONE);
			change_new.setVisibility(View.VISIBLE);
			
			kcool_list_data_animation.setVisibility(View.VISIBLE);
			initDataUI(3);
			change_new.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The comments section opens `BookDetailActivity` with `type` 1 instead of the
					// shared more-list screen.
					Intent intent = new Intent(getContext(), BookDetailActivity.class);
					intent.putExtra("type", 1);
					getContext().startActivity(intent);
				}
			});
		} else {
			kcool_list_data_animation.setVisibility(View.GONE);
			change_new.setVisibility(View.GONE);
			tv_pinglun_nodata.setVisibility(View.VISIBLE);
			String content=String.format("暂时还没有内容");
			tv_pinglun_nodata.setText(Html.fromHtml(content));
		}

		if (tempSCANKNOLIST != null && tempSCANKNOLIST.size() > 0) {
			tv_liulan_nodata.setVisibility(View.GONE);
			change3.setVisibility(View.VISIBLE);
			kcool_grid_data3_animation.setVisibility(View.VISIBLE);
			initDataUI(4);
			change3.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getContext(), RencentReadingRecordListActivity.class);
					getContext().startActivity(intent);
				}
			});
		} else {
			kcool_grid_data3_animation.setVisibility(View.GONE);
			change3.setVisibility(View.GONE);
			// The inline font tag colours the "前往书库！" part of the prompt.
			String content=String.format("您暂无阅读记录，请点击<font color='#f99d32' >前往书库！</font>选书阅读");
			tv_liulan_nodata.setText(Html.fromHtml(content));
			tv_liulan_nodata.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 设置数据
	 * 
	 * @param responseList
	 * @param context
	 */
	public void setData(RspFindEbookIndex responseList, Context context) {
		// A null response becomes an empty `RspFindEbookIndex`, so `bindData` always gets an
		// object. The counters are reset before binding so paging restarts for the new data.
		if (responseList != null) {
			this.responseList = responseList;
		} else {
			this.responseList = new RspFindEbookIndex();
		}
		initPamaras();
		bindData(context, this.responseList);
	}

	/***
	 * 开始轮播
	 */
	public void startTurning() {
		// Both banner calls check for null so they can be called before or without binding.
		if (convenientBanner != null) {
			convenientBanner.startTurning(CHANGETIME);
		}
	}

	/***
	 * 停止轮播
	 */
	public void stopTurning() {
		if (convenientBanner != null) {
			convenientBanner.stopTurning();
		}
	}

	/** 设置ScrollView是否可以滚动 */
	private void setisScrollViewCanScroll(final boolean canScroll) {
		// Each call replaces any earlier touch listener on `sc`; the listener's return value is
		// `canScroll` for every event.
		sc.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				return canScroll;
			}
		});
	}

	@Override
	public void onClick(View v) {
		// `rlClassify` forwards to the search bar's click, which only opens search once `bindData`
		// has attached it. `ll4` opens search directly with `type` 1.
		switch (v.getId()) {
		case R.id.rlClassify:
			if(topTv!=null){
				topTv.performClick();
			}
			break;
		case R.id.ll4:
			Intent intent = new Intent(v.getContext(), SearchBookActivity.class);
			intent.putExtra("type", 1);
			getContext().startActivity(intent);
			break;

		default:
			break;
		}
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// Forwards the pull first, then restarts all four page counters.
		refrshData.onHeaderRefresh(view);
		initPamaras();
	}
	
	/**
	 * Restores the counters to 2, their starting value. `mHandler` sets them to 1 when a fetch
	 * fails or returns nothing.
	 */
	private void initPamaras(){
		requestRECOMMENDLISTNum = 2;
		requestFRIKNOLISTNum = 2;
		requestCOMMENTLISTNum = 2;
		requestSCANKNOLISTNum=2;
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		refrshData.onFooterRefresh(view);
	}

	public void setRefrsh(RefrshData refrshData) {
		this.refrshData = refrshData;
	}

	// 改变数据
	private void CreateListAnimationView(int curr, int next, List_data_adapter_New adapter,
			ViewFlipper viewFlipper) {
		// Adds a new list view for the comments chunk at `curr` to the flipper. Moving forward
		// past the last chunk shows the loading state and fetches the next comment page. For
		// example, 10 comments split into chunks of 4, 4 and 2, so `next` = 3 triggers a fetch.
		// Moving back below 0 wraps `next` to the last chunk. The chunk shown is always `curr`.
		NoScrollListView noticeView = new NoScrollListView(getContext());

		if (curr < next) {// 依次向后翻
			if (next > splitList(tempCOMMENTLIST, count).size() - 1) {// 请求网络

				setTextAndColor(3);
				requestCommentKnoList(requestCOMMENTLISTNum);

			}
		} else if (curr > next) {// 依次向前翻
			if (next < 0) {
				next = splitList(tempCOMMENTLIST, count).size() - 1;

			}
		}
		if (adapter == null) {
			adapter = new List_data_adapter_New(getContext(), splitList(tempCOMMENTLIST, count).get(curr));
		} else {
			adapter.setData(splitList(tempCOMMENTLIST, count).get(curr));
			adapter.notifyDataSetChanged();
		}

		noticeView.setAdapter(adapter);

		// Removes the oldest child when there is more than one before appending, so the flipper
		// keeps at most two pages.
		if (viewFlipper.getChildCount() > 1) {
			viewFlipper.removeViewAt(0);
		}
		viewFlipper.addView(noticeView, viewFlipper.getChildCount());
	}

	// 定个数量划分
	public static <T> List<List<T>> splitList(List<T> resList, int count) {
		if (resList == null || count < 1) {
			return null;
		}
		List<List<T>> ret = new ArrayList<List<T>>();
		int size = resList.size();
		if (size <= count) { // 数据量不足count指定的大小
			ret.add(resList);
		} else {
			int pre = size / count;
			int last = size % count;
			// 前面pre个集合，每个大小都是count个元素
			for (int i = 0; i < pre; i++) {
				List<T> itemList = new ArrayList<T>();
				for (int j = 0; j < count; j++) {
					itemList.add(resList.get(i * count + j));
				}
				ret.add(itemList);
			}
			// last的进行处理
			if (last > 0) {
				List<T> itemList = new ArrayList<T>();
				for (int i = 0; i < last; i++) {
					itemList.add(resList.get(pre * count + i));
				}
				ret.add(itemList);
			}
		}
		return ret;
	}

	/** 请求推荐的知识 */
	private void requestRecommendKnoList(int pageNum) {
		// Page number and page size go as strings. The thread reports to `mHandler`, whose cases
		// match the `ReqKCoolEvent` request codes. The same pattern holds for the three request
		// methods below.
		ReqFindRecommendKnoList mEvent = new ReqFindRecommendKnoList(pageNum + "", requestnum + "");
		HttpThread httpThread = new HttpThread(mHandler, mEvent, getContext());
		httpThread.start();
	}

	/** 请求好友正在看的书的书 */
	private void requestFriKnoList(int pageNum) {
		ReqFindFriKnoList mEvent = new ReqFindFriKnoList(pageNum + "", requestnum + "");
		HttpThread httpThread = new HttpThread(mHandler, mEvent, getContext());
		httpThread.start();
	}

	/** 请求浏览过的书 */
	private void requestScanKnoList(int pageNum) {
		ReqFindScanKnoList mEvent = new ReqFindScanKnoList(pageNum + "", requestnum + "");
		HttpThread httpThread = new HttpThread(mHandler, mEvent, getContext());
		httpThread.start();
	}

	/** 请求最新评论的书 */
	private void requestCommentKnoList(int pageNum) {
		ReqFindCommentKnoList mEvent = new ReqFindCommentKnoList(pageNum + "", requestnum + "");
		HttpThread httpThread = new HttpThread(mHandler, mEvent, getContext());
		httpThread.start();
	}

	@SuppressLint("ResourceAsColor")
	private void setTextAndColor(int num) {
		switch (num) {
		case 1:
			change1.setText("加载中...");
			change1.setTextColor(getResources().getColor(R.color.kcool_color_gray));
			change1.setEnabled(false);
			break;
		case 2:
			change2.setText("加载中...");
			change2.setTextColor(getResources().getColor(R.color.kcool_color_gray));
			change2.setEnabled(false);
			break;
		case 3:
			change_new.setText("加载中...");
			change_new.setTextColor(getResources().getColor(R.color.kcool_color_gray));
			change_new.setEnabled(false);
			break;
		case 4:
			change3.setText("加载中...");
			change3.setTextColor(getResources().getColor(R.color.kcool_color_gray));
			change3.setEnabled(false);
			break;
		default:
			break;
		}
	}

	@SuppressLint("ResourceAsColor")
	private void reSetTextAndColor(int num) {
		switch (num) {
		case 1:
			change1.setText("换一换");
			setTextColor(change1);
			change1.setEnabled(true);
			break;
		case 2:
			change2.setText("换一换");
			setTextColor(change2);
			change2.setEnabled(true);
			break;
		case 3:
			change_new.setText("换一换");
			setTextColor(change_new);
			change_new.setEnabled(true);
			break;
		case 4:
			change3.setText("更多");
			setTextColor(change3);
			change3.setEnabled(true);
			break;
		default:
			break;
		}
	}

	private void setTextColor(TextView tv) {
		// Builds a `ColorStateList` from the XML selector so the link colour follows its pressed
		// and enabled state. Any parse failure is caught and the text keeps its current colour.
		XmlPullParser xrp3 = getResources().getXml(R.color.my_color_selector);
		try {
			ColorStateList csl = ColorStateList.createFromXml(getResources(), xrp3);
			tv.setTextColor(csl);
		} catch (Exception e) {
		}
	}

	/**
	 * Binds chunk 0 of a section's list (codes as in `setTextAndColor`). The adapter is attached
	 * to its view only when first created; later calls swap its data and notify it. The grid
	 * adapters also get the cell width from `getWidth`. Callers only use it after checking that
	 * the list is non-empty.
	 */
	private void initDataUI(int type) {
		switch (type) {
		case 1:
			if (Grid_data_adapterNew1 == null) {
				Grid_data_adapterNew1 = new Grid_data_adapterNew(getContext(),
						splitList(tempRECOMMENDLIST, count).get(0));
				kcool_grid_data1_animation.setAdapter(Grid_data_adapterNew1);
			} else {
				Grid_data_adapterNew1.setData(splitList(tempRECOMMENDLIST, count).get(0));
				Grid_data_adapterNew1.notifyDataSetChanged();
			}
			Grid_data_adapterNew1.setW(getWidth(count, getContext()));
			break;
		case 2:
			if (Grid_data_adapterNew2 == null) {
				Grid_data_adapterNew2 = new Grid_data_adapterNew(getContext(),
						splitList(tempFRIKNOLIST, count).get(0));
				kcool_grid_data2_animation.setAdapter(Grid_data_adapterNew2);
			} else {
				Grid_data_adapterNew2.setData(splitList(tempFRIKNOLIST, count).get(0));
				Grid_data_adapterNew2.notifyDataSetChanged();
			}
			Grid_data_adapterNew2.setW(getWidth(count, getContext()));
			break;
		case 3:
			if (List_data_adapter_New_animation == null) {
				List_data_adapter_New_animation = new List_data_adapter_New(getContext(),
						splitList(tempCOMMENTLIST, count).get(0));
				kcool_list_data_animation.setAdapter(List_data_adapter_New_animation);
			} else {
				List_data_adapter_New_animation.setData(splitList(tempCOMMENTLIST, count).get(0));
				List_data_adapter_New_animation.notifyDataSetChanged();
			}
			break;
		case 4:
			if (Grid_data_adapterNew3 == null) {
				Grid_data_adapterNew3 = new Grid_data_adapterNew(getContext(),
						splitList(tempSCANKNOLIST, count).get(0));
				kcool_grid_data3_animation.setAdapter(Grid_data_adapterNew3);
			} else {
				Grid_data_adapterNew3.setData(splitList(tempSCANKNOLIST, count).get(0));
				Grid_data_adapterNew3.notifyDataSetChanged();
			}
			Grid_data_adapterNew3.setW(getWidth(count, getContext()));
			break;
		default:
			break;
		}
		sc.requestFocus();
	}

	/** handler */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// 推荐的知识的书
			case ReqKCoolEvent.REQ_findRecommendKnoList:
				if (msg.obj != null && (msg.obj instanceof RspFindRecommendKnoList)) {
					RspFindRecommendKnoList rsp = (RspFindRecommendKnoList) msg.obj;
					// A valid result restores the link. A non-empty page advances the counter and
					// becomes the section's list. An empty page, or an invalid result, sets the
					// counter back to 1.
					if (rsp != null && rsp.isValidResult()) {
						reSetTextAndColor(1);
						reLoadRECOMMENDLIST = (ArrayList<KnoInfo>) rsp.getRECOMMENDLIST();
						if (reLoadRECOMMENDLIST != null && reLoadRECOMMENDLIST.size() > 0) {
							requestRECOMMENDLISTNum++;
							// The fetched page replaces the stored list rather than being added to
							// it.
							tempRECOMMENDLIST=reLoadRECOMMENDLIST;
						} else {
							requestRECOMMENDLISTNum = 1;
						}
					} else {
						requestRECOMMENDLISTNum = 1;
					}
				} else {
					// A missing or wrongly typed result still restores the recommendation link.
					// The other three sections only reset their counters in this case.
					reSetTextAndColor(1);
					requestRECOMMENDLISTNum = 1;
				}
				break;
			// 好友正在读什么
			case ReqKCoolEvent.REQ_findFriKnoList:
				if (msg.obj != null && (msg.obj instanceof RspFindFriKnoList)) {
					RspFindFriKnoList rsp = (RspFindFriKnoList) msg.obj;
					if (rsp != null && rsp.isValidResult()) {
						reSetTextAndColor(2);
						reLoadFRIKNOLIST = (ArrayList<KnoInfo>) rsp.getFRIKNOLIST();
						if (reLoadFRIKNOLIST != null && reLoadFRIKNOLIST.size() > 0) {
							requestFRIKNOLISTNum++;
							tempFRIKNOLIST=reLoadFRIKNOLIST;
						} else {
							requestFRIKNOLISTNum = 1;
						}
					} else {
						requestFRIKNOLISTNum = 1;
					}
				} else {
					requestFRIKNOLISTNum = 1;
				}
				break;
			// 浏览过的书
			case ReqKCoolEvent.REQ_findScanKnoList:
				if (msg.obj != null && (msg.obj instanceof RspFindScanKnoList)) {
					RspFindScanKnoList rsp = (RspFindScanKnoList) msg.obj;
					if (rsp != null && rsp.isValidResult()) {
						reSetTextAndColor(4);
						reLoadSCANKNOLIST = (ArrayList<KnoInfo>) rsp.getSCANKNOLIST();
						if (reLoadSCANKNOLIST != null && reLoadSCANKNOLIST.size() > 0) {
							requestSCANKNOLISTNum++;
							tempSCANKNOLIST=reLoadSCANKNOLIST;
						} else {
							requestSCANKNOLISTNum = 1;
						}
					} else {
						requestSCANKNOLISTNum = 1;
					}

				} else {
					requestSCANKNOLISTNum = 1;
				}
				break;
			// 最新评论
			case ReqKCoolEvent.REQ_findCommentKnoList:

				if (msg.obj != null && (msg.obj instanceof RspFindCommentKnoList)) {
					RspFindCommentKnoList rsp = (RspFindCommentKnoList) msg.obj;
					if (rsp != null && rsp.isValidResult()) {
						// In this case the link is restored after the new list is read, but
						// otherwise the flow matches the other sections.
						reLoadCOMMENTLIST = (ArrayList<CommentInfo>) rsp.getCOMMENTLIST();
						reSetTextAndColor(3);
						if (reLoadCOMMENTLIST != null && reLoadCOMMENTLIST.size() > 0) {
							requestCOMMENTLISTNum++;
							tempCOMMENTLIST=reLoadCOMMENTLIST;
						} else {
							requestCOMMENTLISTNum = 1;
						}
					} else {
						requestCOMMENTLISTNum = 1;
					}

				} else {
					requestCOMMENTLISTNum = 1;
				}
				break;

			default:
				break;
			}
		}
	};

	/**
	 * Takes a `View` visibility constant such as `View.VISIBLE` or `View.GONE`.
	 */
	public void setNetErrorVisibility(int show) {
		netError.setVisibility(show);
	}
	/**
	 * Retry behaviour for the error view is left to the caller's listener.
	 */
	public void setNetErrorClick(OnClickListener clickListener) {
		
		netError.setOnClickListener(clickListener);
	}
}
