/*
 * Runs a four-tab home screen: a bottom bar of option views drives a ViewPager whose pages are
 * FrameLayouts, each filled on first visit with the decor view of a child activity started through
 * the LocalActivityManager. On creation it starts uploading stored crash logs, builds the bar,
 * registers a broadcast receiver and may open the gesture lock. It then routes the launching
 * intent's extras to detail screens such as push messages, drift links, knowledge items and book
 * details. Network requests run on HttpThread and report to mHandler, which dismisses the shared
 * loading dialog and acts on book lookup and page-auth results. The receiver changes the bar in
 * response to drift-share, red-dot and switch-to-library broadcasts.
 */
package com.welmerex.kcool.homes;

import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.app.LocalActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.welmerex.ebookdrift.DriftEBookDetails;
import com.welmerex.ebookdrift.DriftEBookShake;
import com.welmerex.ebookdrift.DriftInfo;
import com.welmerex.ebookdrift.DriftRankingList;
import com.welmerex.ebookdrift.ReceiveBookDialog;
import com.welmerex.ebookdrift.ReceiveBookDialog.IDismissListener;
import com.welmerex.ebookdrift.event.ReqFindBookById;
import com.welmerex.ebookdrift.event.RspFindBookById;
import com.welmerex.kcool.R;
import com.welmerex.kcool.activity.GestureLockActivity;
import com.welmerex.kcool.activity.KMKnoInfoDetailActivity;
import com.welmerex.kcool.activity.WMActivity;
import com.welmerex.kcool.activity.WPMsgDetailActivity;
import com.welmerex.kcool.activity.WSDiscussDetailActivity1;
import com.welmerex.kcool.fragment.MyFindUserInfoFragment;
import com.welmerex.kcool.http.HttpThread;
import com.welmerex.kcool.http.event.ReqFindAppPageAuth;
import com.welmerex.kcool.http.event.ReqKCoolEvent;
import com.welmerex.kcool.http.event.ReqUploadErrorLogEvent;
import com.welmerex.kcool.http.event.RspFindAppPageAuth;
import com.welmerex.kcool.http.event.RspGetUserRoleLevelEvent;
import com.welmerex.kcool.http.eventnew.RspFindIndexMoudleList;
import com.welmerex.kcool.model.AppPageAuth;
import com.welmerex.kcool.reading.bookshelf.BookDetailActivity;
import com.welmerex.kcool.reading.bookshelf.BookStoreActivity;
import com.welmerex.kcool.reading.util.ListUtil;
import com.welmerex.kcool.receiver.CustomShareBoard;
import com.welmerex.kcool.skydrive.newpag.SkydriveMainActivity;
import com.welmerex.kcool.util.ActivityUtil;
import com.welmerex.kcool.util.Global;
import com.umeng.socialize.UMShareAPI;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;

public class TwoGenerMainActivity extends ActivityGroup implements OnClickListener{

	/**
	 * Set in initFragments and cleared in onDestroy; createView starts every page's child activity
	 * through it, so it must be set before the first createView call.
	 */
	public static LocalActivityManager manger;
	
	/**
	 * Holds one entry per configure key, in insertion order; an entry's position equals its index
	 * here, in views and among the bar children.
	 */
	private List<HomeInfo> homes = new ArrayList<HomeInfo>();
	private LinearLayout rb_main_layout;
	private Context mContext = this;
	private ViewPager viewpager;
	private View home;
	private View fileLibrary;
	private View cooperation;
	private View myHome;
	/**
	 * Page containers handed to the pager adapter; each starts empty and gets its child activity's
	 * decor view the first time createView runs for that position.
	 */
	private final ArrayList<FrameLayout> views = new ArrayList<FrameLayout>();
	/**
	 * The keys are page names and also the lookup keys createView uses to find the class to
	 * launch; insertion order fixes page order. Bar labels come from initView instead, so pages
	 * and bar items match only by position.
	 */
	private LinkedHashMap<String, Class<?>> configure = new LinkedHashMap<String, Class<?>>();
	/**
	 * Pages whose child activity has already been started; createView adds to it and skips the
	 * start for any info already listed.
	 */
	private ArrayList<HomeInfo> sequence = new ArrayList<HomeInfo>();
	
	private MessageReceiver mReceiver;
	public static final String ACTION_BOOKUNREAD_IS_SHOW = "ACTION_BOOKUNREAD";
	private AppPageAuth appPageAuth;
	private String shareBookName;
	private String shareBookPhoto;
	private AlertDialog mLoadingDialog;
	public static final String ACTION_START_HOME = "ACTION_START_HOME";
	private String bookid = "";
	private String metaid = "";
	private String bookDisid = "";
	private String type = "";
	/**
	 * Defaults to 1 when the intent lacks op_type; the book detail screen opens only for 1.
	 */
	private int op_type = 1;
	private String typeName;
	private boolean isDrift;
	/**
	 * 点击一次上传时，上传文件的多少
	 */
	private static final int UPLOAD_ERROR_MAX_FILE = 5;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		uploadErrorLog(); //上传错误日志
		// Window features must be requested before setContentView adds content.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.skydrive_activity_layout);
        
        // initView builds the bar and finds the pager; getDataFromUrl below can call
        // switchOptionState, which needs both, so this order matters.
        initView();
        initTitle();
        register();
        String isFromTaskBar = this.getIntent().getStringExtra("isFromTaskBar");
		// Only the trimmed value 1 counts; a relaunch from the task list marks the preference and
		// calls onRestart directly instead of opening the lock screen.
		if(isFromTaskBar != null && isFromTaskBar.trim().equals("1")){
			
			ActivityUtil.setPreference(mContext, "gesture_lock_isset_type_time_isstart", "1");//标记应用从任务栈起来
			onRestart();
		}else{
			// Because a stored null also differs from ignore, the lock opens whenever the app
			// launched itself and the stored value is not ignore, compared without case.
			if(Global.launchFromSelf && (ActivityUtil.getPreference(TwoGenerMainActivity.this, "gesture_lock_isset_type", "null").equalsIgnoreCase("null")
					|| !ActivityUtil.getPreference(TwoGenerMainActivity.this, "gesture_lock_isset_type", "null").equalsIgnoreCase("ignore"))){
				Intent i = new Intent(TwoGenerMainActivity.this,GestureLockActivity.class);
				i.putExtra("isReset", false);
				startActivity(i);
			}
		}
		
		// Reads the launch extras before the pages exist; a delayed setCurrentItem posted from
		// there runs after initFragments has set the adapter.
		getDataFromUrl();
        // Passes null; the handler calls this again with a page-auth result when one arrives.
        initFragments(null);
	}
	
	private void register() {
		// Covers three actions and is unregistered in onDestroy; the receiver changes the bar, so
		// registration comes after initView.
		mReceiver = new MessageReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("CAST_ACTION_BOOK_HAND");
		filter.addAction(ACTION_BOOKUNREAD_IS_SHOW);
		filter.addAction(ACTION_START_HOME);
		registerReceiver(mReceiver, filter);
	}

	private void initTitle() {
	}

	private void initView() {
		rb_main_layout = (LinearLayout) this.findViewById(R.id.rb_main_layout);
		viewpager = (ViewPager) this.findViewById(R.id.viewpager);
		
		// Items are added in this order, so the bar indexes are 0 to 3; showRedPoint(2, ...) and
		// the delayed setCurrentItem(2) calls expect cooperation at index 2.
		home = getOptionView(R.drawable.ba_main_normal, R.drawable.bg_main_press, "首页");
		fileLibrary = getOptionView(R.drawable.bg_addrlist_normal, R.drawable.bg_addrlist_press, "云盘");
		cooperation = getOptionView(R.drawable.bg_application_normal, R.drawable.bg_application_press, "图书库");
		myHome = getOptionView(R.drawable.bg_mine_normal, R.drawable.bg_mine_press, "我");
		
		rb_main_layout.addView(home);
		rb_main_layout.addView(fileLibrary);
		rb_main_layout.addView(cooperation);
		rb_main_layout.addView(myHome);
		
		// Runs after all four items are added, so each gets weight 1 and takes a quarter of the
		// bar width.
		setlayoutParms();
		switchOptionState(home);
	}
	private void switchOptionState(View v) {
        // The bar child index doubles as the pager index; a view that is not a bar child leaves
        // every item unselected and the pager where it is.
        for (int i = 0; i < rb_main_layout.getChildCount(); ++i) {
            View view = rb_main_layout.getChildAt(i);
            ImageView imageView = (ImageView)view.findViewById(R.id.option_img);
            TextView textView = (TextView)view.findViewById(R.id.option_text);
            OptionResId or = (OptionResId)view.getTag();
            if (v == view) {
                imageView.setImageResource(or.checked_rsid);
                textView.setTextColor(Color.rgb(249,157,50));
                // Moves the pager only when it shows another page, so the call coming from
                // onPageSelected does not set the same page again.
                if (viewpager.getCurrentItem() != i) {
                	viewpager.setCurrentItem(i);
                }
            } else {
                imageView.setImageResource(or.normal_rsid);
                textView.setTextColor(Color.BLACK);
            }
        }
    }

	private void setlayoutParms() {
		for (int i = 0; i < rb_main_layout.getChildCount(); ++i) {
			View view = rb_main_layout.getChildAt(i);
			// The cast holds because the items were added to a LinearLayout, which supplies
			// LinearLayout.LayoutParams.
			LayoutParams lp = (LayoutParams)view.getLayoutParams();
			lp.weight = 1.0f;
			view.setLayoutParams(lp);
		}
	}

	private void initFragments(AppPageAuth appPageAuth) {
		
		manger = getLocalActivityManager();
		configure.put("首页",TwoGenerHomeActivity.class);
        configure.put("文件库",SkydriveMainActivity.class);
        configure.put("图书",BookStoreActivity.class);
        configure.put("我",PackingFragmentActivity.class);
		int index = 0; 
		 // Each key appends a HomeInfo with its index and an empty FrameLayout together, keeping
		 // homes and views index-aligned.
		 for (String key : configure.keySet()) {
			 HomeInfo info = new HomeInfo();
			 info.name = key;
			 info.isChecked = false;
			 info.cls = configure.get(key);
			 info.position = index++;
			 FrameLayout f = new FrameLayout(this);
	         views.add(f);
	         homes.add(info);
		 }
		 viewpager.setAdapter(mPagerAdapter);
		 // With four pages, a limit of 3 keeps every page attached, so started child activities
		 // stay in place when the user pages away.
		 viewpager.setOffscreenPageLimit(3);
		 viewpager.setOnPageChangeListener(new OnPageChangeListener() {  
	            @Override  
	           public void onPageSelected(int index) {  
	            	// Highlights the bar item at the new index and starts that page's activity if
	            	// it has not been started yet.
	            	View view = rb_main_layout.getChildAt(index);
	        		switchOptionState(view);
	        		createView(homes.get(index), index);
	        		Log.d("devuser", "onPageSelected__onPageSelected");
	           }  
	         
	           @Override  
	           public void onPageScrolled(int arg0, float arg1, int arg2) {  
	         }  
	         
	         @Override  
	          public void onPageScrollStateChanged(int arg0) {  
	                
	            }  
	        });
		 // Page 0 is filled at once; the others wait until they are selected.
		 if (!ListUtil.isEmpty(homes)) {
			 createView(homes.get(0), 0);
		 }
	}

	
	
	private View getOptionView(int normal_rsid, int checked_rsid, String str) {
        // Inflated without a parent, so addView supplies the layout params; the tag carries both
        // icon ids for switchOptionState.
        View view = LayoutInflater.from(this).inflate(R.layout.option_card_layout, null);
        OptionResId or = new OptionResId();
        or.normal_rsid = normal_rsid;
        or.checked_rsid = checked_rsid;
        view.setTag(or);

        ImageView imageView = (ImageView)view.findViewById(R.id.option_img);
        imageView.setImageResource(or.normal_rsid);
        TextView option_text = (TextView)view.findViewById(R.id.option_text);
        option_text.setText(str);
        view.setOnClickListener(this);
        return view;
    }
	
	@Override
	public void onClick(View v) {
		// Every bar item uses this listener, so a tap selects that item and moves the pager to its
		// index.
		switchOptionState(v);
	}
	
	@Override
    protected void onDestroy() {
        super.onDestroy();
        UMShareAPI.get(this).release();
        // The static manager is cleared here so it no longer refers to this destroyed group.
        manger = null;
        if (mReceiver != null) {
        	unregisterReceiver(mReceiver);
		}
    }

	/**
	 * 显示“纸质书已接收”dialog
	 */
	private void showBookDialog(String type) {
		// The receiver passes 3 or NOT_RECEIVE. For anything other than NOT_RECEIVE, dismissing
		// the dialog opens the share board; the listener is attached after show.
		ReceiveBookDialog dialog = new ReceiveBookDialog(TwoGenerMainActivity.this);
		dialog.setType(type);
		dialog.show();
		
		if (TextUtils.isEmpty(type) || !type.equals("NOT_RECEIVE")) {
			dialog.setListener(new IDismissListener() {
				
				@Override
				public void onDismiss() {
					share();
				}
			});
		}
	}

	/**
	 * 分享
	 */
	private void share() {
		// Uses the book name and photo that the receiver stored from the last
		// CAST_ACTION_BOOK_HAND broadcast, then clears the photo field.
		RspGetUserRoleLevelEvent rsp = new RspGetUserRoleLevelEvent();
		rsp.shareTitle = "纸质书漂流";
		rsp.shareImage = ActivityUtil.getImageUrlByPath(shareBookPhoto);
		rsp.shareContent = "我摇到《"+shareBookName+"》，大家快来一起摇吧";
		rsp.shareViewTitle = "K-Cool图书漂流功能火热上线";
		postShare(rsp);
		shareBookPhoto = "";
		shareBookPhoto = "";
	}

	/**
	 * 分享
	 * @param rsp
	 */
	private void postShare(RspGetUserRoleLevelEvent rsp) {
		Global global = Global.getGlobal(this);
		// The drift share URL is built from two fixed parameters, typeName float and typeCode 2;
		// the board is anchored to the bottom of the decor view.
		rsp.shareType = 1;
		// 构造URL
        LinkedHashMap<String, String> temP = new LinkedHashMap<String, String>();
        temP.put("typeName", "float");//float：漂流
        temP.put("typeCode", "2");
        rsp.shareUrl = ActivityUtil.getDriftShareURL(temP, global);

		CustomShareBoard shareBoard = new CustomShareBoard(TwoGenerMainActivity.this, rsp);
		shareBoard.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM,
				0, 0);
	}

	class MessageReceiver extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {
        	// A book-hand broadcast without TYPE stores the book name and photo and shows dialog
        	// type 3, which later offers sharing. TYPE NOT_RECEIVE shows the dialog without
        	// sharing, and any other TYPE is ignored.
        	String action = intent.getAction();
        	if (action.equals("CAST_ACTION_BOOK_HAND")) {//玩转漂流--摇书
        		String TYPE = intent.getStringExtra("TYPE");
        		if (TextUtils.isEmpty(TYPE)) {
        			shareBookName = intent.getStringExtra("BOOKNAME");
            		shareBookPhoto = intent.getStringExtra("BOOKPHOTO");
        			showBookDialog("3");
				} else if (TYPE.equals("NOT_RECEIVE")) {
					showBookDialog(TYPE);
				}
			} else if (action.equals(ACTION_BOOKUNREAD_IS_SHOW)) {//书籍小红点
				boolean isShow = intent.getBooleanExtra("IS_SHOW", false);
				// Index 2 is the third bar item, cooperation.
				showRedPoint(2, isShow);
			} else if (action.equals(ACTION_START_HOME)) {//切换到图书库
				switchOptionState(cooperation);
			}
        }
    }

	private void showRedPoint(int type, boolean isShow) {
		// Indexes outside the bar are ignored instead of failing.
		if (type >= 0 && type < rb_main_layout.getChildCount()) {
			View item = rb_main_layout.getChildAt(type);
			ImageView red_point = (ImageView)item.findViewById(R.id.option_red_point);
			if (isShow) {
				red_point.setVisibility(View.VISIBLE);
			} else {
				red_point.setVisibility(View.GONE);
			}
		}
	}

	class OptionResId{
        int normal_rsid;
        int checked_rsid;
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Forwards every result to the share SDK so that a share started from the board can
		// finish.
		UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Gives whole seconds from date until now, truncated toward zero: a date 90.5 s ago gives 90,
	 * a future date gives a negative value, and spans past about 68 years overflow the int cast.
	 */
	public int getSeconds(Date date){
		long a = new Date().getTime();
		long b = date.getTime();
		return (int)((a-b)/1000);
	}
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent replaces the stored intent so getDataFromUrl reads the new extras; without it
		// getIntent would still return the launch intent.
		setIntent(intent);
		getDataFromUrl();
	}
	private void getDataFromUrl() {
		Intent uri = getIntent();
		//混合APP的跳转
		if (uri != null) {
			// Each field is overwritten from the current intent, so extras missing here become
			// null, op_type 1 or isDrift false instead of keeping earlier values.
			bookid = uri.getStringExtra("bookid");
			metaid = uri.getStringExtra("metaid");
			type = uri.getStringExtra("type");
			bookDisid = uri.getStringExtra("bookDisid");
			op_type = uri.getIntExtra("op_type",1);
			
			typeName = uri.getStringExtra("typeName");
			isDrift = uri.getBooleanExtra("ISDRIFT", false);
		}
		Log.d("devuser" ,"typeName=" + typeName);
		//云推送消息跳转
		if(!TextUtils.isEmpty(type) && type.equals("2")){
			String pmid = uri.getStringExtra("pmid");
			String pmname = uri.getStringExtra("pmname");
			String disid = uri.getStringExtra("disid");
			if(TextUtils.isEmpty(pmname)||TextUtils.isEmpty(pmid)||TextUtils.isEmpty(disid))
				return;
			
			Intent intent = new Intent(TwoGenerMainActivity.this,WPMsgDetailActivity.class);
			intent.putExtra("data_tag_item_id", pmid);
			intent.putExtra("data_tag_discuss_id", disid);
			intent.putExtra("data_tag_discuss_name", pmname);
			Log.d("devuser" ,"pmid="+pmid+ "   disid=" + disid + "   pmname=" + pmname);
			startActivity(intent);
		} else {
			// Drift links carry URI_DATA as a URI whose typeCode and bookId query parameters
			// choose the screen in startDrift.
			if (!TextUtils.isEmpty(typeName) && typeName.equals("float")) {
				String data = uri.getStringExtra("URI_DATA");
				Uri uriData = Uri.parse(data);
				String typeCode = uriData.getQueryParameter("typeCode"); 
				String bookId = uriData.getQueryParameter("bookId");
				startDrift(typeCode, bookId);
			} else if (isDrift) {
				// Selects the library tab now and again after 100 ms; the posted call runs after
				// the current call finishes, which in onCreate is after initFragments sets the
				// adapter.
				switchOptionState(cooperation);
				viewpager.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						viewpager.setCurrentItem(2);
					}
				}, 100);
				Intent intent = new Intent("ACTION_DRIFT");
				sendBroadcast(intent );
			} else {
				startKmType(uri);
			}

			// Runs for every non-push intent after the branch above, so a drift or km launch can
			// also open the book detail when all three ids are present and op_type is 1.
			if (!TextUtils.isEmpty(bookid) 
					&& !TextUtils.isEmpty(metaid) 
					&& !TextUtils.isEmpty(type)
					&& op_type == 1) {
				Intent intent1 = new Intent(TwoGenerMainActivity.this, BookDetailActivity.class);
				intent1.putExtra("KnoId", bookid);
				intent1.putExtra("metaId", metaid);
				intent1.putExtra("bookDisid", bookDisid);
				startActivity(intent1);
			}	
		}
	}
	
	/**
	 * 启动漂流界面
	 * @param typeCode
	 * @param bookId
	 */
	private void startDrift(String typeCode, String bookId) {
		// typeCode 0 opens the ranking, 1 fetches the book and opens its details from the handler,
		// 2 opens the shake screen, and 3 switches to the library tab and broadcasts ACTION_DRIFT;
		// other codes do nothing.
		Intent intent = new Intent();
		if (typeCode.equals("0")) {// 排行榜
			intent.setClass(this, DriftRankingList.class);
			startActivity(intent);
		} else if (typeCode.equals("1")) {// 书详情界面
			findBookById(bookId);
		} else if (typeCode.equals("2")) {// 漂流界面
			intent.setClass(this, DriftEBookShake.class);
			startActivity(intent);
		} else if (typeCode.equals("3")) {// 合作分享
			switchOptionState(cooperation);
			viewpager.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					viewpager.setCurrentItem(2);
				}
			}, 100);
			Intent intentDrift = new Intent("ACTION_DRIFT");
			sendBroadcast(intentDrift );
		}
	}
	
	private void startKmType(Intent getIntent) {
		// Each supported kmType opens its own detail screen and puts kmId in a different extra; an
		// empty or unknown kmType opens nothing.
		String kmType = getIntent.getStringExtra("kmType");
		String kmId = getIntent.getStringExtra("kmId");
		String kmTask = getIntent.getStringExtra("kmTask");
		
		if(!TextUtils.isEmpty(kmType)){
			Intent intent = new Intent();
			if(kmType.equals("knowledge")){
				intent.setClass(mContext,KMKnoInfoDetailActivity.class);
				intent.putExtra("KnoId", kmId);
				mContext.startActivity(intent);
			} else if(kmType.equals("publicNumber")){
				intent.setClass(mContext, WPMsgDetailActivity.class);
				intent.putExtra("data_tag_item_id", kmId);
				intent.putExtra("data_tag_discuss_name", "公众号");
				mContext.startActivity(intent);
			}else if(kmType.equals("kmTask")){
				intent.setClass(mContext, WSDiscussDetailActivity1.class);
				intent.putExtra("data_tag_discuss_id", kmId);
				intent.putExtra("data_tag_item_id", kmTask);
				mContext.startActivity(intent);
				
			}
		}		
	}
	/**
	 * 获取网络信息
	 * @param isLoading				：	是否显示加载框
	 */
	private void getAppPageAuth(boolean isLoading) {
		// One loading dialog is reused for all requests; mHandler dismisses it when any response
		// arrives.
		if(isLoading){
			if (mLoadingDialog == null) {
				mLoadingDialog = WMActivity.ShowDialog(this);
			} else {
				mLoadingDialog.show();
			}
		}
		ReqFindAppPageAuth reqEvt = new ReqFindAppPageAuth();
		HttpThread httpThread = new HttpThread(mHandler ,reqEvt,this);
		httpThread.start();
	}
	
	private PagerAdapter mPagerAdapter = new PagerAdapter() {

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the page view itself, so the key object and the view are the
			// same.
			return view == object;
		}

		@Override
		public int getCount() {
			return views.size();
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(views.get(position));
		}

		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(views.get(position));
			// Pages are the prebuilt FrameLayouts; destroyItem only detaches one, so adding it
			// back later shows the same child activity.
			return views.get(position);
		}
	};
	
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The handler is created with the activity on the UI thread, so HttpThread results are
			// handled on that thread.
			super.handleMessage(msg);
			
			// Every message, upload responses included, dismisses the loading dialog first.
			if(mLoadingDialog !=null && !isFinishing()){
				mLoadingDialog.dismiss();
			}
			
			if(msg.what == ReqKCoolEvent.REQ_findAppPageAuth){
				if(msg.obj != null && msg.obj instanceof RspFindAppPageAuth){
					RspFindAppPageAuth rsp = (RspFindAppPageAuth)msg.obj;
					if(rsp!=null && rsp.isValidResult()){
						// A valid page-auth result rebuilds the pages through initFragments.
						appPageAuth = rsp.getAppPageAuth();
						initFragments(appPageAuth);
					}
				} 
			
			} else if(msg.what == ReqKCoolEvent.REQ_FINDINDEXMOUDLELIST){				
				RspFindIndexMoudleList rsp1 = (RspFindIndexMoudleList)msg.obj;
				if(rsp1!=null ){
					rsp1.isValidResult();
				} 
			} else if (msg.what == ReqKCoolEvent.REQ_FINDBOOKBYID) {
				if(msg.obj != null && msg.obj instanceof RspFindBookById){
					RspFindBookById rsp = (RspFindBookById)msg.obj;
					DriftInfo info = rsp.getInfo();
					// A lookup with no info shows a failure toast; otherwise the info goes to the
					// details screen under INFO.
					if (info == null) {
						Toast.makeText(mContext, "请求失败", Toast.LENGTH_SHORT).show();
					} else {
						Intent intent = new Intent(mContext, DriftEBookDetails.class);
						intent.putExtra("INFO", info);
						startActivity(intent);
					}
				}
			}
		}
	};
	
	private void createView(HomeInfo info, int position) {
		if (!sequence.contains(info)) {
			// The class is looked up by page name, and the manager's activity id is the class
			// name, so each class maps to one child activity.
			Intent intent = new Intent(mContext, configure.get(info.name));
			setData(intent, configure.get(info.name));
			View view = manger.startActivity(info.cls.getName(), intent).getDecorView();
			views.get(position).addView(view);
			sequence.add(info);
		}
		viewpager.setCurrentItem(position);
	}
	
	private void setData(Intent intent, Class<?> configure) {
		// Every page hides its own title; the store is told not to show red info, and only
		// PackingFragmentActivity gets FNAME naming the fragment it shows.
		intent.putExtra("IS_HIDE_TITLE", true);
		if(configure.getName().equals(BookStoreActivity.class.getName())){
			intent.putExtra("showRedInfo", false);
		} else if (!configure.getName().equals(TwoGenerHomeActivity.class.getName())
				&& configure.getName().equals(PackingFragmentActivity.class.getName())) {
			intent.putExtra("FNAME", MyFindUserInfoFragment.class.getCanonicalName());
			Log.d("devuser", " MyFindUserInfoFragment.class.getCanonicalName()=" + MyFindUserInfoFragment.class.getCanonicalName());
		} 
	}
	
	 @Override
	    protected void onResume() {
	        super.onResume();
	        // Paired with onPause so JPush sees each foreground period.
	        JPushInterface.onResume(this);
	    }
	    @Override
	    protected void onPause() {
	        super.onPause();
	        JPushInterface.onPause(this);
	    }

	    /**
	     * 上传err日志
	     */
		private void uploadErrorLog() {
			File errFolder = new File(Global.External_Storage_Directory_CrashFilePath);
			// listFiles returns null when the folder is missing or unreadable, hence the null
			// check below.
			File[] files = errFolder.listFiles();
			boolean isUploadFiles = false;
			// 有错误文件
			if (errFolder.exists() && files != null && files.length > 0) {
				isUploadFiles = true;
				// 每次最多上传 UPLOAD_ERROR_MAX_FILE 个文件
				for (int i = 0; i < files.length && i!= UPLOAD_ERROR_MAX_FILE; i++) {
					if (!files[i].isDirectory()) {
						byte[] bs = ActivityUtil.fileToByteArrays(files[i]);// 读文件
						// A file is sent only if it was read and a session id exists; its bytes go
						// Base64 encoded with its name and File.
						if (bs != null && !TextUtils.isEmpty(Global.getGlobal(mContext).getSessionId())) {
							ReqUploadErrorLogEvent reqEvt = new ReqUploadErrorLogEvent(	Base64.encodeToString(bs, Base64.DEFAULT), files[i].getName(),files[i]);
							HttpThread httpThread = new HttpThread(mHandler, reqEvt, TwoGenerMainActivity.this);
							httpThread.start();
						}
					}
				}
			}
			// 删除错误文件
			if (isUploadFiles) {
				clearErrorLogs();
			}
		}
		/**
		 * 删除所有错误日志文件
		 */
		private void clearErrorLogs() {
			// Runs on its own thread, lists the folder again and deletes each entry it finds.
			new Thread(new Runnable() {
				
			@Override
			public void run() {
					File errFolder = new File(Global.External_Storage_Directory_CrashFilePath);
					File[] files = errFolder.listFiles();
					for (File file : files) {
						file.delete();
					}
				}
			}).start();
		}

		/**
		 * 获取漂流图书详情
		 * @param bookId
		 */
		private void findBookById(String bookId) {
			// The result arrives as REQ_FINDBOOKBYID in mHandler, which dismisses this dialog and
			// opens the details.
			if (mLoadingDialog == null) {
				mLoadingDialog = WMActivity.ShowDialog(this);
			} else {
				mLoadingDialog.show();
			}
			ReqFindBookById req = new ReqFindBookById(bookId);
			HttpThread thread = new HttpThread(mHandler, req, this);
			thread.start();
		}
}
