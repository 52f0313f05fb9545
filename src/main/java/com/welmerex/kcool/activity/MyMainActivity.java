/*
 * Main screen with four tabs: a RadioGroup of four buttons and a ViewPager of four fragments are
 * kept in step by index, so checking a tab moves the pager and selecting a page rechecks the
 * matching tab. onCreate builds the views and registers a receiver that can close the screen or
 * refresh the user picture. It then routes launch extras to a detail screen through
 * getDataFromUrl, which onNewIntent repeats for later intents. A gesture lock is armed and checked
 * across lifecycle callbacks: onStop records Global.startDate and the time_isstart preference when
 * the app goes to the background, and onRestart compares the elapsed seconds with a chosen
 * threshold before starting GestureLockActivity. The add icon opens a popup menu, built on first
 * use, that launches the creation, chat, friend search, post and book-scan screens.
 */
package com.welmerex.kcool.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.welmerex.kcool.R;
import com.welmerex.kcool.fragment.AddrListFragment;
import com.welmerex.kcool.fragment.ApplicationListFragment;
import com.welmerex.kcool.fragment.CooperationFragment;
import com.welmerex.kcool.fragment.ICallListener;
import com.welmerex.kcool.fragment.MyFindUserInfoFragment;
import com.welmerex.kcool.homes.HomeFragment;
import com.welmerex.kcool.http.HttpThread;
import com.welmerex.kcool.http.event.ReqUploadErrorLogEvent;
import com.welmerex.kcool.listener.UpdateListner;
import com.welmerex.kcool.reading.bookshelf.BookCodeScanActivity;
import com.welmerex.kcool.reading.bookshelf.BookDetailActivity;
import com.welmerex.kcool.util.ActivityUtil;
import com.welmerex.kcool.util.Global;
import com.welmerex.kcool.util.Logger;
import com.welmerex.kcool.view.NoScrollViewPager;
import com.welmerex.kcool.view.PopWinFunction;
import com.umeng.socialize.UMShareAPI;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MyMainActivity extends FragmentActivity implements ICallListener, RadioGroup.OnCheckedChangeListener,
        ViewPager.OnPageChangeListener
{
    /**
     * The activity itself; anonymous listeners use it where "this" would refer to the listener.
     */
    private Context mContext = this;

    public static final String FRAGMENT_TAG_COOPERATION = "fragment_tag_cooperation";

    public static final String CLOSEAPP = "CLOSEAPP";
    
    /**
     * Read in onCreate before initFragment runs, because getDrawable_2 scales the tab icons by it
     * while the views are built.
     */
    private float density;

    private BroadcastReceiver notificationReceiver;

    private MyFragmentPagerAdapter adapter;

    public NoScrollViewPager viewPager;

    private PopWinFunction popWinShare;

    /**
     * The two tip images are shown or hidden by the update listeners installed in initData;
     * kcool_add_image is made visible only for the first tab in onCheckedChanged.
     */
    private ImageView kcool_add_image, kcool_message_update_tip_img, kcool_friend_update_tip_img;

    private RadioGroup tab;

    private RadioButton rb_main, rb_application, rb_addrlist, rb_mine;

    /**
     * Read from the launch intent before initFragment, since initData passes it to the
     * ApplicationListFragment constructor.
     */
    private boolean isFromLogin = false;

    /**
     * Tab buttons in page order (0 home, 1 application, 2 address list, 3 mine); setCheck and
     * onCheckedChanged depend on these indexes matching the fragments list.
     */
    private List<RadioButton> lists = new ArrayList<RadioButton>();

    /**
     * Pages served by MyFragmentPagerAdapter, filled once by initData in the same order as lists.
     */
    private List<Fragment> fragments = new ArrayList<Fragment>();

    /**
     * With four pages, a limit of 3 keeps every other page alive around the current one, so
     * switching tabs does not tear any fragment down.
     */
    private static final int DEFAULT_OFFSCREEN_PAGES = 3;

    private HomeFragment fragmentMain;

    private ApplicationListFragment fragmentApplication;

    private AddrListFragment addrListFragment;

    private FragmentManager fm;

    private MyFindUserInfoFragment findUserInfoFragment;

    public static CooperationFragment mCooperationFragment;

    /**
     * Set false in onStop once the app is no longer in the foreground; onResume checks it so the
     * foreground report runs once per return from the background.
     */
    private boolean isActive = true;

    /**
     * These fields are filled from intent extras by getDataFromUrl and become null when an extra
     * is absent, since getStringExtra returns null; the checks below use TextUtils.isEmpty, which
     * accepts null.
     */
    private String bookid = "";

    private String metaid = "";

    private String bookDisid = "";

    private String type = "";

    private int op_type = 1; // 操作类型1，表示去看书，0表示扫码调到发帖

    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to come before setContentView, because the platform rejects it
        // once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.kcool_layout_activity_main);
        density = getResources().getDisplayMetrics().density;
        final Intent mIntent = getIntent();
        String isFromTaskBar = mIntent.getStringExtra("isFromTaskBar");
        isFromLogin = mIntent.getBooleanExtra("isFromLogin", false);
        initFragment();
        // Handles three actions: the time-out action unregisters the receiver and finishes,
        // REFRESHIMAGE redraws the picture on the mine tab, and CLOSEAPP finishes.
        notificationReceiver = new BroadcastReceiver()
        {
            public void onReceive(Context context, Intent intent)
            {
                if ("broastcast_time_out_event".equalsIgnoreCase(intent.getAction()))
                {
                    Log.i("closedBroadcast", "onReceive  " + MyMainActivity.class.getName());
                    // Because the receiver is already unregistered here, the second
                    // unregisterReceiver in onDestroy throws; the try/catch there absorbs it.
                    unregisterReceiver(notificationReceiver);
                    finish();
                }
                else if ("REFRESHIMAGE".equals(intent.getAction()))
                {
                    changeMineUserImage();
                }
                else if (CLOSEAPP.equals(intent.getAction()))
                {
                    finish();
                }
            }
        };
        IntentFilter filter = new IntentFilter("broastcast_time_out_event");
        filter.addAction("REFRESHIMAGE");
        filter.addAction(CLOSEAPP);
        registerReceiver(notificationReceiver, filter);

        // 解除标签逻辑开关设置为1
        if (isFromTaskBar != null && isFromTaskBar.trim().equals("1"))
        {
            // A task-bar launch with "1" arms the timer flag and calls onRestart directly, so the
            // elapsed-time lock check runs at once against Global.startDate.
            ActivityUtil.setPreference(mContext, "gesture_lock_isset_type_time_isstart", "1");
            onRestart();
        }
        else if (Global.launchFromSelf)
        {
            // The lock screen opens unless gesture_lock_isset_type equals "ignore" in any letter
            // case; a missing value reads as "null" and so also opens it.
            if (ActivityUtil.getPreference(MyMainActivity.this, "gesture_lock_isset_type", "null").equalsIgnoreCase(
                    "null")
                    || !ActivityUtil.getPreference(MyMainActivity.this, "gesture_lock_isset_type", "null")
                            .equalsIgnoreCase("ignore"))
            {
                Intent intent_gesture = new Intent(MyMainActivity.this, GestureLockActivity.class);
                intent_gesture.putExtra("isReset", false);
                startActivity(intent_gesture);
            }
        }

        // 应用程序统计到前台
        ActivityUtil.appOnForeground(this);
        
        // 跳转到详情
        getDataFromUrl();
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        // setIntent must come first because getDataFromUrl reads getIntent(); without it the
        // extras of the first launch would be handled again.
        setIntent(intent);
        getDataFromUrl();
    }

    private void getDataFromUrl()
    {
        Intent mIntent = getIntent();
        if (mIntent != null)
        {
            bookid = mIntent.getStringExtra("bookid"); // 详情图书id
            metaid = mIntent.getStringExtra("metaid");// 详情metadisId元数据id
            type = mIntent.getStringExtra("type");// type=1 图书 type=2 发帖
            bookDisid = mIntent.getStringExtra("bookDisid");// 图书详情评论的id
            // op_type defaults to 1, so an intent without it still qualifies for the book detail
            // branch.
            op_type = mIntent.getIntExtra("op_type", 1);
        }
        // Type "2" opens the message detail only when pmid, pmname and disid are all non-empty;
        // otherwise nothing opens, and the km and book branches are skipped as well.
        if (!TextUtils.isEmpty(type) && type.equals("2"))
        {
            String pmid = mIntent.getStringExtra("pmid");
            String pmname = mIntent.getStringExtra("pmname");
            String disid = mIntent.getStringExtra("disid");
            if (!TextUtils.isEmpty(pmname) && !TextUtils.isEmpty(pmid) && !TextUtils.isEmpty(disid))
            {
                Intent intent = new Intent(MyMainActivity.this, WPMsgDetailActivity.class);
                intent.putExtra("data_tag_item_id", pmid);
                intent.putExtra("data_tag_discuss_id", disid);
                intent.putExtra("data_tag_discuss_name", pmname);
                Log.d("devlog", "pmid=" + pmid + "   disid=" + disid + "   pmname=" + pmname);
                startActivity(intent);
            }
        }
        else
        {
            // One intent can start two screens here: for example, kmType "knowledge" with bookid,
            // metaid and type "1" opens the knowledge detail and then the book detail.
            startKmType(mIntent);
            /** 如果是图书详情的情况，跳到图书详情界面 */
            if (!TextUtils.isEmpty(bookid) && !TextUtils.isEmpty(metaid) && !TextUtils.isEmpty(type) && op_type == 1)
            {
                // Needs bookid, metaid, a non-empty type and op_type 1; with op_type 0 this branch
                // opens nothing.
                Intent intent_bookDetail = new Intent(MyMainActivity.this, BookDetailActivity.class);
                intent_bookDetail.putExtra("KnoId", bookid);
                intent_bookDetail.putExtra("metaId", metaid);
                intent_bookDetail.putExtra("bookDisid", bookDisid);
                startActivity(intent_bookDetail);
            }
        }
    }

    private void startKmType(Intent intent)
    {
        // kmType selects one of three targets; any other value, or a null or empty one, starts
        // nothing, and kmId is passed on even when null.
        String kmType = intent.getStringExtra("kmType");
        String kmId = intent.getStringExtra("kmId");
        String kmTask = intent.getStringExtra("kmTask");
        if (!TextUtils.isEmpty(kmType))
        {
            Intent intent_km = new Intent();
            if (kmType.equals("knowledge"))// 知识
            {
                intent_km.setClass(mContext, KMKnoInfoDetailActivity.class);
                intent_km.putExtra("KnoId", kmId);
                mContext.startActivity(intent_km);
            }
            else if (kmType.equals("publicNumber"))// 公众号
            {
                intent_km.setClass(mContext, WPMsgDetailActivity.class);
                intent_km.putExtra("data_tag_item_id", kmId);
                intent_km.putExtra("data_tag_discuss_name", "公众号");
                mContext.startActivity(intent_km);
            }
            else if (kmType.equals("kmTask"))// 关联任务
            {
                // For "kmTask", kmId becomes the discuss id and kmTask becomes the item id.
                intent_km.setClass(mContext, WSDiscussDetailActivity1.class);
                intent_km.putExtra("data_tag_discuss_id", kmId);
                intent_km.putExtra("data_tag_item_id", kmTask);
                mContext.startActivity(intent_km);
            }
        }
    }

    /**
     * 上传错误日志
     */
    private static final int UPLOAD_ERROR_MAX_FILE = 5; // 一次性只上传几个错误日志文件，目前设置为5个

    /**
     * Only the first five directory entries by index are examined, and a subdirectory still uses
     * one of the slots, so if one of those five is a directory, four files are sent. Each file is
     * Base64-encoded and sent on its own HttpThread, and only while a session id exists.
     */
    private void uploadErrorLog()
    {
        File file = new File(Global.External_Storage_Directory_CrashFilePath);
        File[] files = file.listFiles();
        boolean isUploadFiles = false;
        // listFiles returns null for a missing or unreadable path, which the null check on files
        // covers.
        if (file.exists() && files != null && files.length > 0)
        {
            isUploadFiles = true;
            for (int i = 0; i < files.length; i++)
            {
                if (i == UPLOAD_ERROR_MAX_FILE) // 一次性只上传一定数量的错误文件日志
                {
                    break;
                }
                if (!files[i].isDirectory())
                {
                    // 将文件转化为二进制流
                    byte[] convert = ActivityUtil.fileToByteArrays(files[i]);
                    if (convert != null && !TextUtils.isEmpty(Global.getGlobal(mContext).getSessionId()))
                    {
                        ReqUploadErrorLogEvent reqEvt = new ReqUploadErrorLogEvent(Base64.encodeToString(convert,
                                android.util.Base64.DEFAULT), files[i].getName(), files[i]);
                        HttpThread httpThread = new HttpThread(mHandler, reqEvt, this);
                        httpThread.start();
                    }
                }
            }
        }
        // isUploadFiles becomes true whenever the directory has any entry, so clearErrorLogs runs
        // even when no request was started, for example when the session id is empty.
        if (isUploadFiles)
        {
            clearErrorLogs();
        }
    }

    // 删除以前生成的错误文件日志
    private void clearErrorLogs()
    {
        // Runs on a background thread to keep file deletion off the UI thread, and deletes every
        // entry in the crash directory, not only the first five.
        new Thread(new Runnable()
        {
            public void run()
            {
                File file = new File(Global.External_Storage_Directory_CrashFilePath);
                File[] list = file.listFiles();
                for (File f : list)
                {
                    f.delete();
                }
            }
        }).start();
    }

    /**
     * Handed to each HttpThread; handleMessage does only the default handling, so upload replies
     * trigger no action here.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler()
    {
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
        }
    };

    public void onBackPressed()
    {
        // 返回键不退出，回到桌面
        Intent homeIntent = new Intent(Intent.ACTION_MAIN);
        // Back goes to the home screen instead of finishing, so this activity and its fragments
        // stay in the task.
        homeIntent.addCategory(Intent.CATEGORY_HOME);
        startActivity(homeIntent);
    }

    protected void onDestroy()
    {
        // The try/catch absorbs the IllegalArgumentException thrown when the time-out branch of
        // the receiver has already unregistered it.
        try
        {
            if (notificationReceiver != null)
            {
                unregisterReceiver(notificationReceiver);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        super.onDestroy();
        UMShareAPI.get(this).release();
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Every activity result is forwarded to UMShareAPI so that its share and login callbacks
        // can complete.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void transfermsg(int msg)
    {

    }

    /**
     * Returns whole seconds from begin_date to now, truncated by integer division; for example,
     * 125,900 ms gives 125.
     */
    public int getSeconds(Date begin_date)
    {
        Date end_date = new Date();
        long l = end_date.getTime() - begin_date.getTime();
        return (int) (l / 1000);
    }

    @Override
    protected void onStop()
    {
        // The timer is armed only when the app has gone to the background and isphoto is "1",
        // which is its default and is restored by onRestart and onKeyDown. In every other case
        // startDate is cleared and the flag is set to "2", which onRestart treats as not armed.
        String isphoto = ActivityUtil.getPreference(mContext, "gesture_lock_isset_type_isphoto", "1");
        if (ActivityUtil.isAppOnBackground(mContext) && isphoto.trim().equals("1"))
        {
            Global.startDate = new Date();
            // 解除标签逻辑开关设置为1
            ActivityUtil.setPreference(mContext, "gesture_lock_isset_type_time_isstart", "1");
        }
        else
        {
            // 解除标签
            Global.startDate = null;
            // 解除标签逻辑开关设置为2
            ActivityUtil.setPreference(mContext, "gesture_lock_isset_type_time_isstart", "2");
        }
        super.onStop();
        // Checked after super.onStop; clearing isActive lets onResume report the next return to
        // the foreground.
        if (!ActivityUtil.isAppOnForeground(this))
        {
            // app 进入后台
            // 全局变量isActive = false 记录当前已经进入后台
            isActive = false;
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        if (!isActive)
        {
            // app 从后台唤醒，进入前台
            isActive = true;
            // Repeats the foreground report made in onCreate, but only after a trip to the
            // background.
            ActivityUtil.appOnForeground(this);
        }
    }

    @Override
    protected void onRestart()
    {
        // isphoto is reset to "1" first, so the next onStop can arm the timer again.
        ActivityUtil.setPreference(mContext, "gesture_lock_isset_type_isphoto", "1");
        if (Global.startDate != null)
        {
            int seconds = getSeconds(Global.startDate);
            // A missing time preference reads as "5" (1800 s). A missing start flag reads as "2",
            // which blocks the lock.
            String time = ActivityUtil.getPreference(mContext, "gesture_lock_isset_type_time", "5");
            String time_isstart = ActivityUtil.getPreference(mContext, "gesture_lock_isset_type_time_isstart", "2");
            // The preference choice maps to a threshold in seconds: "1"→0, "2"→120, "3"→300,
            // "4"→600, "5"→1800. Unknown values keep 0, so any wait of one second or more
            // qualifies.
            int num = 0;
            if (time.equals("1"))
            {
                num = 0;
            }
            else if (time.equals("2"))
            {
                num = 120;
            }
            else if (time.equals("3"))
            {
                num = 300;
            }
            else if (time.equals("4"))
            {
                num = 600;
            }
            else if (time.equals("5"))
            {
                num = 1800;
            }
            Logger.e("#################################等待秒数为：" + seconds);
            // The comparison is strict: with time "3", a gap of 301 s opens the lock and a gap of
            // 300 s does not. The flag must be "1" and Global.launchFromSelf true; the same
            // "ignore" rule as in onCreate then applies.
            if (time_isstart.trim().equals("1") && seconds > num && Global.launchFromSelf)
            {
                if (ActivityUtil.getPreference(mContext, "gesture_lock_isset_type", "null").equalsIgnoreCase("null")
                        || !ActivityUtil.getPreference(mContext, "gesture_lock_isset_type", "null").equalsIgnoreCase(
                                "ignore"))
                {
                    Intent intent_gesture = new Intent(mContext, GestureLockActivity.class);
                    intent_gesture.putExtra("isReset", false);
                    mContext.startActivity(intent_gesture);
                }
            }
        }
        super.onRestart();
    }

    /**
     * Returns the result of the default handling, so unhandled keys reach the window. For Back, the running
     * timer is cleared and isphoto reset, and onStop then decides afresh whether to arm it.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            // 解除标签
            Global.startDate = null;
            // 解除标签逻辑开关设置为2
            ActivityUtil.setPreference(mContext, "gesture_lock_isset_type_time_isstart", "2");
            ActivityUtil.setPreference(mContext, "gesture_lock_isset_type_isphoto", "1");
        }
        return super.onKeyDown(keyCode, event);
    }

    /** 初始化界面 */
    private void initFragment()
    {
        kcool_message_update_tip_img = (ImageView) findViewById(R.id.kcool_message_update_tip_img);
        kcool_friend_update_tip_img = (ImageView) findViewById(R.id.kcool_friend_update_tip_img);
        kcool_add_image = (ImageView) findViewById(R.id.kcool_add_image);
        kcool_add_image.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                // The popup is built on the first click and reused afterwards; dip2px makes it 160
                // dp square.
                if (popWinShare == null)
                {
                    View.OnClickListener clickListener = new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            // Each menu item opens one screen; the collaboration and friend-share
                            // items also pass typeFrom "fromMain".
                            switch (v.getId())
                            {
                                case R.id.createcollaboration:
                                {
                                    Intent intent = new Intent(MyMainActivity.this, WSCreateActivity.class);
                                    intent.putExtra("typeFrom", "fromMain");
                                    startActivity(intent);
                                    break;
                                }
                                case R.id.sendmes:
                                {
                                    Intent intent = new Intent(MyMainActivity.this, WSChatAddActivity.class);
                                    startActivity(intent);
                                    break;
                                }
                                case R.id.findfriend:
                                {
                                    Intent intent = new Intent(MyMainActivity.this, WMFriendAddActivity.class);
                                    startActivity(intent);
                                    break;
                                }
                                case R.id.sharefreind:
                                {
                                    Intent intent = new Intent(MyMainActivity.this, WMDynamicCreateActivity.class);
                                    intent.putExtra("typeFrom", "fromMain");
                                    startActivity(intent);
                                    break;
                                }
                                case R.id.book_scan_layout:
                                {
                                    Intent intent = new Intent(MyMainActivity.this, BookCodeScanActivity.class);
                                    startActivity(intent);
                                    break;
                                }
                                default:
                                    break;
                            }
                        }
                    };
                    popWinShare = new PopWinFunction(MyMainActivity.this, clickListener,
                            ActivityUtil.dip2px(MyMainActivity.this, 160), ActivityUtil.dip2px(MyMainActivity.this,
                                    160));
                    /** 解决点击其他位置不消失问题 **/
                    popWinShare.getContentView().setOnFocusChangeListener(new View.OnFocusChangeListener()
                    {
                        @Override
                        public void onFocusChange(View v, boolean hasFocus)
                        {
                            // Dismisses the popup when its content view loses focus, so a tap
                            // elsewhere closes it.
                            if (!hasFocus)
                            {
                                popWinShare.dismiss();
                            }
                        }
                    });
                }
                // Set before each show, because a PopupWindow's focusability only takes effect on
                // the next show or update; it lets the content take focus and later lose it.
                popWinShare.setFocusable(true);
                popWinShare.showAsDropDown(kcool_add_image, 0, 0);
            }
        });

        tab = (RadioGroup) findViewById(R.id.tab);
        rb_main = (RadioButton) findViewById(R.id.rbMain);
        lists.add(rb_main);// 首页
        rb_application = (RadioButton) findViewById(R.id.rbAppication);
        lists.add(rb_application);// 消息
        rb_addrlist = (RadioButton) findViewById(R.id.tbAddrList);
        lists.add(rb_addrlist);// 通讯录
        rb_mine = (RadioButton) findViewById(R.id.tbMine);
        lists.add(rb_mine);// 我的
        // initRb and setCheck(0) run before the listener is attached below, so the first check
        // does not trigger onCheckedChanged.
        initRb();
        setCheck(0);
        tab.setOnCheckedChangeListener(this);

        // fm is assigned before the adapter, which takes it in its constructor.
        fm = getSupportFragmentManager();

        viewPager = (NoScrollViewPager) findViewById(R.id.viewpager);
        adapter = new MyFragmentPagerAdapter(MyMainActivity.this.fm);
        // initData runs before setAdapter because getCount reads fragments.size() when the adapter
        // is attached.
        initData();
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(0);
        // 设置缓存3页
        viewPager.setOffscreenPageLimit(DEFAULT_OFFSCREEN_PAGES);
        // Page changes reach setCheck; checking a tab there fires onCheckedChanged, which sets the
        // same item again and updates kcool_add_image visibility.
        viewPager.setOnPageChangeListener(this);
    }

    private void initRb()
    {
        // 选中状态
        Drawable main = getDrawable_2(R.drawable.bg_rbstate_main_selector);
        Drawable appication = getDrawable_2(R.drawable.bg_rbstate_application_selector);
        Drawable addrlist = getDrawable_2(R.drawable.bg_rbstate_addrlist_selector);
        Drawable mine = getDrawable_2(R.drawable.bg_rbstate_mine_selector);

        // setCompoundDrawables draws nothing without bounds, which is why getDrawable_2 sets them
        // first.
        rb_main.setCompoundDrawables(null, main, null, null);
        rb_application.setCompoundDrawables(null, appication, null, null);
        rb_addrlist.setCompoundDrawables(null, addrlist, null, null);
        rb_mine.setCompoundDrawables(null, mine, null, null);
    }

    @Override
    public void onPageScrollStateChanged(int arg0)
    {

    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2)
    {

    }

    @Override
    public void onPageSelected(int position)
    {
        setCheck(position);

    }

    private void setCheck(int position)
    {
        // Checks the button at position and unchecks the rest; a position outside 0..3, such as 4
        // or -1, leaves every tab unchecked.
        for (int i = 0; i < lists.size(); i++)
        {
            if (i == position)
            {
                lists.get(position).setChecked(true);
            }
            else
            {
                lists.get(i).setChecked(false);
            }
        }
    }

    /**
     * 设置每个按钮可以点击
     * 
     * @param can
     */
    private void setAllCanBeClickAble(boolean can)
    {
        for (int i = 0; i < lists.size(); i++)
        {
            lists.get(i).setEnabled(can);
        }
    }

    private void initData()
    {

        // The fragments are created once here and kept for the activity's lifetime; the adapter
        // hands out these same instances.
        fragmentMain = new HomeFragment();
        fragments.add(fragmentMain);

        fragmentApplication = new ApplicationListFragment(isFromLogin);
        // Both update listeners toggle a tip image: true shows it, false removes it from the
        // layout with GONE.
        fragmentApplication.setUpdate(new UpdateListner()
        {
            @Override
            public void Refresh(boolean show)
            {
                if (show)
                {
                    kcool_message_update_tip_img.setVisibility(View.VISIBLE);
                }
                else
                {
                    kcool_message_update_tip_img.setVisibility(View.GONE);
                }
            }
        });
        fragments.add(fragmentApplication);

        addrListFragment = new AddrListFragment();
        addrListFragment.setUpdate(new UpdateListner()
        {
            @Override
            public void Refresh(boolean show)
            {
                if (show)
                {
                    kcool_friend_update_tip_img.setVisibility(View.VISIBLE);
                }
                else
                {
                    kcool_friend_update_tip_img.setVisibility(View.GONE);
                }
            }
        });
        fragments.add(addrListFragment);

        findUserInfoFragment = new MyFindUserInfoFragment();
        fragments.add(findUserInfoFragment);
    }

    @SuppressLint("Override")
    private Drawable getDrawable_2(int id)
    {
        Drawable d = getResources().getDrawable(id);
        // Makes a square of 25 dp in pixels: density 2.0 gives 50 px, and density 1.5 gives 37.5,
        // truncated to 37.
        d.setBounds(0, 0, (int) (25 * density), (int) (25 * density));
        return d;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId)
    {
        // Each case checks its tab, moves the pager to the same index, and shows the add icon only
        // for the home tab.
        switch (checkedId)
        {
            case R.id.rbMain:
                setCheck(0);
                viewPager.setCurrentItem(0);
                kcool_add_image.setVisibility(View.VISIBLE);
                break;

            case R.id.rbAppication:
                setCheck(1);
                viewPager.setCurrentItem(1);
                kcool_add_image.setVisibility(View.GONE);
                break;

            case R.id.tbAddrList:
                setCheck(2);
                viewPager.setCurrentItem(2);
                kcool_add_image.setVisibility(View.GONE);
                break;

            case R.id.tbMine:
                setCheck(3);
                viewPager.setCurrentItem(3);
                kcool_add_image.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    /**
     * Returns the instances prebuilt in initData instead of creating new fragments per position.
     */
    private class MyFragmentPagerAdapter extends FragmentStatePagerAdapter
    {
        public MyFragmentPagerAdapter(FragmentManager fm)
        {
            super(fm);
        }

        public Fragment getItem(int position)
        {
            return fragments.get(position);
        }

        @Override
        public int getCount()
        {
            return fragments.size();
        }
    }


    private void changeMineUserImage()
    {
        if (findUserInfoFragment != null)
        {
            // Reached from the REFRESHIMAGE broadcast; it pushes the current user picture from
            // Global into the mine page.
            findUserInfoFragment.setUserImageWithImageView(Global.getGlobal(this).getUserFace());
        }
    }
}
