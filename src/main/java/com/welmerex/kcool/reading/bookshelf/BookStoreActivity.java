/*
 * Hosts a three-page tab screen for paper-book drift, the e-book shelf and comments, using a
 * ViewPager, a sliding tab strip and a drift drop-down menu that shows only on the first tab. The
 * drift fragment hands its menu items back through mHandler with message 100. The activity then
 * works out the menu's red dot from the items' redPoint flags and broadcasts the result as
 * ACTION_BOOKUNREAD. Picking a menu entry opens the matching drift screen and, for some entries,
 * posts a request whose response clears that item's flag on the same handler. An ACTION_DRIFT
 * broadcast jumps back to the first page.
 */
package com.welmerex.kcool.reading.bookshelf;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.welmerex.ebookdrift.DriftFollowActivity;
import com.welmerex.ebookdrift.DriftMenuItem;
import com.welmerex.ebookdrift.DriftMsgFragment;
import com.welmerex.ebookdrift.DriftPopWindow;
import com.welmerex.ebookdrift.DriftRankingList;
import com.welmerex.ebookdrift.DriftRecordActivity;
import com.welmerex.ebookdrift.EBookDriftCountersign;
import com.welmerex.ebookdrift.event.ReqSaveBookRed;
import com.welmerex.ebookdrift.event.RspSaveBookRed;
import com.welmerex.kcool.R;
import com.welmerex.kcool.reading.bookstore.Book;
import com.welmerex.kcool.http.HttpThread;
import com.welmerex.kcool.http.event.ReqKCoolEvent;
import com.welmerex.kcool.reading.fragment.BookCommentFragment;
import com.welmerex.kcool.reading.fragment.BookShelfFragment;
import com.welmerex.kcool.util.ActivityUtil;
import com.welmerex.kcool.view.NoScrollViewPager;
import com.welmerex.kcool.view.PagerSlidingTabStrip;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BookStoreActivity extends FragmentActivity implements
        ViewPager.OnPageChangeListener {
    /** 旧版书店中选中的图书，由 SearchActivity 设置、BookOpenActivity 读取 */
    public static Book curBook;
    private DisplayMetrics dm;
    private PagerSlidingTabStrip tabs;
    public NoScrollViewPager viewPager;
    private MyFragmentPagerAdapter adapter;
    BookShelfFragment shelfFragment;
    BookCommentFragment commentFragment;
    DriftMsgFragment driftMsgFragment;
    private FragmentManager fm;
    /**
     * Comma-separated string from the launching intent, passed unchanged to the shelf fragment; it
     * falls back to "0,0" when the extra is missing or empty.
     */
    private String showRedInfo = "0,0";
    /**
     * Parallel to TITLES by index (0 drift, 1 shelf, 2 comments); getPageTitle and getItem read
     * both with the same position, so the two lists must stay the same length and order.
     */
    private List<Fragment> fragments = new ArrayList<Fragment>();
    private List<String> TITLES = new ArrayList<String>();
    /** 返回按钮 */
    private FrameLayout kcool_back_layout;
    /** 右侧按钮 */
    private FrameLayout kcool_image_layout;
    /** 漂流 菜单Layout */
    private FrameLayout drift_menu;
    /**
     * Built on the first menu click and reset to null by message 100, so the next click rebuilds
     * the list from the fresh items.
     */
    private DriftPopWindow popWindow;
    /**漂流 小红点*/
    private ImageView drift_menu_point;
    Fragment mCunrrentFragment;
    private MessageReceiver mReceiver;
    public static final String ACTION_DRIFT = "ACTION_DRIFT";
    
    /**
     * These labels are the menu rows in display order, the keys looked up in items and the names
     * matched in switchItem, so renaming one affects all three.
     */
    public String[] drift_nas = {"排行榜","我的信息", "漂流说明", "我的关注" };
    /**
     * Menu name to item, taken from the drift fragment on message 100; it stays null until then,
     * and the red dot stays hidden meanwhile.
     */
    private HashMap<String, DriftMenuItem> items;
    
    private Handler mHandler = new Handler(){
        
        // Message 100 means the drift fragment has fresh items; REQ_SAVEBOOKRED carries the
        // server's reply to saveBookRed.
        public void handleMessage(Message msg) {
            if(msg.what== 100){
                // With popWindow gone, isShowRedPoint falls back to the new items map instead of
                // the stale popup list.
                popWindow = null;
            	items = driftMsgFragment.getItems();
                if(isShowRedPoint()){
                	drift_menu_point.setVisibility(View.VISIBLE);
                    sendShowModelPoint(true);
                }else{
                	drift_menu_point.setVisibility(View.INVISIBLE);
                    sendShowModelPoint(false);
                }
            } else if(ReqKCoolEvent.REQ_SAVEBOOKRED == msg.what){
            	RspSaveBookRed rsp = (RspSaveBookRed)msg.obj;
            	if(rsp.isValidResult()){
            		DriftMenuItem item = rsp.getItem();
            		// Clears the flag on the returned item before recomputing, so a dot that is
            		// already cleared is not counted again.
            		item.redPoint = false;
            		if(isShowRedPoint()){
            			drift_menu_point.setVisibility(View.VISIBLE);
            			sendShowModelPoint(true);
            		}else{
            			drift_menu_point.setVisibility(View.INVISIBLE);
            			sendShowModelPoint(false);
            		}
            		
            		// Refreshes an existing popup so the cleared row loses its dot at once.
            		if(popWindow!=null){
                		popWindow.notifyDataSetChanged();
                	}
            	}
            }
        };
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        View view = LayoutInflater.from(this).inflate(R.layout.bookstore_activity,null);
        // requestWindowFeature must run before setContentView; inflating the layout beforehand
        // does not add it to the window.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(view);
        showRedInfo=getIntent().getStringExtra("showRedInfo");
        Log.d("BookStore","showRedInfo="+showRedInfo);
        // getStringExtra returns null when the extra is absent, and TextUtils.isEmpty covers both
        // null and "".
        if(TextUtils.isEmpty(showRedInfo)){
        	showRedInfo="0,0";
        }
        initFragment();
    }

    private void initViewPager() {
    	drift_menu = (FrameLayout)findViewById(R.id.drift_menu);
    	drift_menu_point = (ImageView)findViewById(R.id.drift_menu_point);
        TITLES.add("纸质书漂流");
        TITLES.add("电子书");
        TITLES.add("评论");

        dm = getResources().getDisplayMetrics();

        fm = getSupportFragmentManager();
        viewPager = (NoScrollViewPager) findViewById(R.id.viewpager);
        tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);

        adapter = new MyFragmentPagerAdapter(fm);
        // Fragments are added in page order, and the adapter reads page positions from the list,
        // so the first added is page 0.
        driftMsgFragment = new DriftMsgFragment();
        fragments.add(driftMsgFragment);
        // The handler lets the fragment post message 100 back to this activity.
        driftMsgFragment.setLocalHandler(mHandler);
        shelfFragment = new BookShelfFragment();
        shelfFragment.setShowRedInfo(showRedInfo);
        fragments.add(shelfFragment);
        commentFragment = new BookCommentFragment();
        fragments.add(commentFragment);

        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(0);
        // With three pages, a limit of 2 keeps every page alive, so swiping never destroys the
        // drift or comment page.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setOnPageChangeListener(this);
        
        // Converts 2 dp to pixels with the screen density; for example, density 3.0 gives 6 px.
        tabs.setUnderlineHeight((int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 2, dm));

        tabs.setIndicatorHeight((int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 2, dm));
        tabs.setIndicatorColor(getResources().getColor(R.color.kcool_orange));
        tabs.setUnderlineColor(getResources().getColor(
                R.color.transparent));
        tabs.setTextColor(getResources().getColorStateList(
                R.drawable.tablayout_selector));
        tabs.setViewPager(viewPager);
        // Toggles the drift popup and closes the fragment's line menu so the two do not overlap.
        drift_menu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				crearePopWindow();
				if(driftMsgFragment != null){
					if(driftMsgFragment.getLineMenu()!=null){
						driftMsgFragment.getLineMenu().close();
					}
				}
			}
		});
    }

    @SuppressLint("NewApi")
	private void initFragment() {
        initViewPager();

        kcool_back_layout = (FrameLayout) findViewById(R.id.kcool_back_layout);
        kcool_back_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                finish();
            }
        });
        kcool_image_layout = (FrameLayout) findViewById(R.id.kcool_image_layout);
        // Both header buttons get listeners but start hidden, so neither responds until some code
        // makes it visible.
        kcool_image_layout.setVisibility(View.INVISIBLE);
        kcool_image_layout.setOnClickListener(new View.OnClickListener() {
        	@Override
        	public void onClick(View v) {
        		Intent bookIntent=new Intent(BookStoreActivity.this, BookCodeScanActivity.class);
        		startActivity(bookIntent);
        	}
		});
        kcool_back_layout.setVisibility(View.INVISIBLE);

        mReceiver = new MessageReceiver();
		IntentFilter filter = new IntentFilter(ACTION_DRIFT);
		// Registering with the activity context means only onDestroy's unregister pairs with this
		// call.
		registerReceiver(mReceiver, filter);
    }
    /**
     * Besides returning whether any item is flagged, this shows the drift menu button and sets the
     * dot. With null items it returns false and changes nothing. An empty map hides the dot and
     * returns false.
     */
    private boolean showMenuView(){
		if(items != null){
			drift_menu.setVisibility(View.VISIBLE);
			int visibility =View.INVISIBLE;
			for(String key : items.keySet()){
				DriftMenuItem item = items.get(key);
				Log.d("BookStore","item.redPoint="+item.redPoint);
				if(item.redPoint){
					visibility = View.VISIBLE;
				}
			}
			drift_menu_point.setVisibility(visibility);
			if( visibility == View.VISIBLE){
				return true;
			}else{
				return false;
			}
		}
		return false;
	}
    /**
     * Prefers the popup's own list, whose flags are cleared by REQ_SAVEBOOKRED replies, and uses
     * the items map only when no popup exists.
     */
    private boolean isShowRedPoint(){
    	if(popWindow!=null){
    		ArrayList<DriftMenuItem> list = popWindow.getList();
    		for(int i=0;i<list.size();i++){
        		if(list.get(i).redPoint){
        			return true;
        		}
        	}
    		return false;
    	}else{
    		return showMenuView();
    	}
    }
    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {

    }

    @Override
    public void onPageSelected(int arg0) {

    }

    @Override
    public void onPageScrollStateChanged(int arg0) {
    }
    
    private class MyFragmentPagerAdapter extends FragmentStatePagerAdapter
            implements PagerSlidingTabStrip.CustomTabProvider {
        public MyFragmentPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return TITLES.get(position);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // After recreation the pager may hand back restored fragments, so the fields and
            // handler are pointed at the instances actually shown.
            Fragment f = (Fragment) super.instantiateItem(container, position);
            // Keeping the list in step means getItem and the fields refer to the same instances
            // the pager shows.
            fragments.set(position, f);
            if (f instanceof DriftMsgFragment) {
                driftMsgFragment = (DriftMsgFragment) f;
                driftMsgFragment.setLocalHandler(mHandler);
            } else if (f instanceof BookShelfFragment) {
                shelfFragment = (BookShelfFragment) f;
                shelfFragment.setShowRedInfo(showRedInfo);
            } else if (f instanceof BookCommentFragment) {
                commentFragment = (BookCommentFragment) f;
            }
            return f;
        }

        @Override
        public View getCustomTabView(ViewGroup parent, int position) {
            View tabView = LayoutInflater.from(BookStoreActivity.this).inflate(
                    R.layout.psts_tab, parent, false);
            CheckBox tab_title = (CheckBox) tabView
                    .findViewById(R.id.psts_tab_title);
            // The tag carries the page index that tabSelected and tabUnselected read back.
            tab_title.setTag(position);

            setColor(tab_title, position);
            return tabView;
        }

        @Override
        public void tabSelected(View tab) {
            CheckBox view = (CheckBox) tab;
            Integer position = (Integer) view.getTag();
            setColor(view, position);
            view.setChecked(true);
            // The drift menu and its dot appear only on page 0; other tabs hide both.
            if(position == 0){
            	drift_menu.setVisibility(View.VISIBLE);
            	if(isShowRedPoint()){
            		drift_menu_point.setVisibility(View.VISIBLE);
            	}else{
            		drift_menu_point.setVisibility(View.INVISIBLE);
            	}
            }else{
            	drift_menu.setVisibility(View.INVISIBLE);
            	drift_menu_point.setVisibility(View.INVISIBLE);
            }
        }

        @Override
        public void tabUnselected(View tab) {
            CheckBox view = (CheckBox) tab;
            Integer position = (Integer) view.getTag();
            setColor(view, position);
            view.setChecked(false);
        }
        
        /**
         * Only closes the drift fragment's open line menu when there is one, so switching tabs
         * does not leave it on screen.
         */
        private void setColor(CheckBox view, int position) {
			if (driftMsgFragment != null) {
				if (driftMsgFragment.getLineMenu() != null) {
					driftMsgFragment.getLineMenu().close();
				}
			}
		}
    }
    /**
     * Copies each label's redPoint from items by name. Labels missing from items keep the default
     * flag of a new DriftMenuItem. A second click on a showing popup dismisses it.
     */
    private void crearePopWindow(){
    	if(drift_nas!=null){
    		if(popWindow==null){
    			popWindow = new DriftPopWindow(this);
				ArrayList<DriftMenuItem> list = new ArrayList<DriftMenuItem>();
				for(int i=0;i<drift_nas.length;i++){
					DriftMenuItem obj =new DriftMenuItem();
					obj.menuName=drift_nas[i];
					if(items!=null && items.containsKey(obj.menuName)){
						obj.redPoint = items.get(obj.menuName).redPoint;
					}
					list.add(obj);
				}
				popWindow.setList(list);
				popWindow.setListener(new DriftPopWindow.IDriftOnItemListener() {
					@Override
					public void onClick(DriftMenuItem item) {
						switchItem(item);
					}
				});
    		}
    		if (popWindow.isShowing()) {
				popWindow.dismiss();
			} else {
				popWindow.showAsDropDown(drift_menu);
				popWindow.setFocusable(true);
			}
    	}
    }
    /**
     * Maps a menu label to a target screen and extras; for three labels it also asks the server to
     * clear the item's dot. For example, "我的关注" with isBookDriftPass false sends saveBookRed("3"),
     * then starts EBookDriftCountersign with CLASSNAME set to DriftFollowActivity's name.
     */
    protected void switchItem(DriftMenuItem item) {
		Intent intent  = new Intent();
		Class<?> cls = null;
		if(item.menuName.equals("排行榜")){
			cls = DriftRankingList.class;
        	saveBookRed("1", item);
		}else if(item.menuName.equals("漂书记录")){
			cls = DriftRecordActivity.class;
		}else if(item.menuName.equals("摇书记录")){
			cls = DriftRecordActivity.class;
			intent.putExtra("INDEX", 1);
			intent.putExtra("TYPE", 1002);
		}else if(item.menuName.equals("我的信息")){
			cls = EBookDriftCountersign.class;   
			if(DriftMsgFragment.isBookDriftPass){
				intent.putExtra("TYPE", 1);
			}
		}else if(item.menuName.equals("漂流说明")){
			cls = EBookDriftCountersign.class;
			intent.putExtra("TYPE", 3);
			saveBookRed("2", item);
		}else if(item.menuName.equals("待交图书")){
			cls = DriftRecordActivity.class;
			intent.putExtra("TYPE", 1003);
		}else if(item.menuName.equals("我的关注")){
			cls = DriftFollowActivity.class;
        	saveBookRed("3", item);
		}else{
			cls = EBookDriftCountersign.class; 
		}
		// Until the drift pass flag is set, every entry opens EBookDriftCountersign and passes the
		// intended class name along.
		if(!DriftMsgFragment.isBookDriftPass){
			intent.setClass(BookStoreActivity.this, EBookDriftCountersign.class);
			intent.putExtra("CLASSNAME", cls.getName());
		}else{
			intent.setClass(BookStoreActivity.this,cls);
		}
		startActivity(intent);
	}
    /**
     * Other screens listening for ACTION_BOOKUNREAD read IS_SHOW to mirror this dot.
     */
    private void sendShowModelPoint(boolean flag){
  		Intent intent = new Intent("ACTION_BOOKUNREAD");
  		intent.putExtra("IS_SHOW", flag);
  		sendBroadcast(intent);
  	}
    
    /**
     * Only a flagged item triggers a request. Without a network a toast is shown and the flag
     * stays set. The reply comes back on mHandler, and its REQ_SAVEBOOKRED branch clears the flag.
     */
    private void saveBookRed(final String type,final DriftMenuItem item){
    	if(item.redPoint){
    		if(!ActivityUtil.isNetworkAvailable(BookStoreActivity.this)){
        		Toast.makeText(BookStoreActivity.this, "网络异常，请检查网络", Toast.LENGTH_LONG).show();
    			return;
        	}
        	ReqSaveBookRed req = new ReqSaveBookRed(type);
        	req.setMenuitem(item);
        	HttpThread httpThread = new HttpThread(mHandler,req, BookStoreActivity.this);
        	httpThread.start();
    	}
    }
    /**
     * 收到漂流广播时切回第一页
     */
	class MessageReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Moves the pager to page 0, the drift tab.
			if (intent.getAction().equals(ACTION_DRIFT)) {
				viewPager.setCurrentItem(0);
			}
		}
	}

    @Override
    protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in initFragment; the null check covers a destroy before that
		// ran.
		if(mReceiver != null){
			unregisterReceiver(mReceiver);
		}
	}

	@Override
    public void onBackPressed() {
        // Finishes directly on back press.
        this.finish();
    }
}
