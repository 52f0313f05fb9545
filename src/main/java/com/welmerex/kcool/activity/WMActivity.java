/*
 * Runs the colleague-circle screen, a ViewPager whose pages come from the views list, with page 0
 * holding the dynamic feed built by WMDynamicListView. onCreate sets up the title bar, fills the
 * pager, picks the start page from the "flag" extra and registers a receiver for
 * "MESSAGE_RECEIVED_ACTION", which onDestroy unregisters. The header button opens the
 * post-creation screen for a result on page 0, and onActivityResult passes the returned post,
 * comments or praise state back into the feed view. sendNotify lets any code broadcast a refresh
 * flag that the receiver handles, and the Back key first closes an open comment box.
 */
package com.welmerex.kcool.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.welmerex.kcool.R;
import com.welmerex.kcool.model.CommentInfo;
import com.welmerex.kcool.model.FriendMsgInfo;

import java.util.ArrayList;

/**
 * <p>首页同事圈</p>
 * <br><strong>File：</strong>WMActivity.java
 */

@SuppressLint({ "HandlerLeak", "NewApi", "InlinedApi" })
public class WMActivity extends MyBaseActivity2 implements RadioGroup.OnCheckedChangeListener
{
    // This activity itself, used for building intents, fetching the input method service and
    // registering the receiver.
    private Context mContext = WMActivity.this;
    private RadioGroup mRadioGroup;
    private ViewPager mViewPager;
    // Page 0 content; its commentLayout decides how Back behaves, and every result from a child
    // screen is applied to it.
    private WMDynamicListView friendDynamicListView;
    // Only touched by the receiver, which reloads it on flag 2 and skips it while it is null.
    private WMFriendListView friendUserListView;

    public ImageView mTip1, mTip2;
    private RelativeLayout mRadioGroupLayout;

    /**
    *动态消息
    */
    public static final int  RequestNewMsgCode = 1;
    /**
     * 详细评论
     */
    public static final int  RequestDetailMsgCode = 2;
    
  //存放页面的数据结构
    private final ArrayList<View> views = new ArrayList<View>();

    // 监听手机的Back键，隐藏评论框
    public boolean dispatchKeyEvent(KeyEvent event)
    {
        // Back is only intercepted when page 0 is showing with its comment box visible; in every
        // other case the default dispatch runs, which normally finishes the activity.
        boolean ret;
        
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && mViewPager.getCurrentItem() == 0)
        {
            if (friendDynamicListView != null)
            {
                if (friendDynamicListView.commentLayout.getVisibility() == View.VISIBLE)
                {
                    friendDynamicListView.commentLayout.setVisibility(View.GONE);
                    //隐藏键盘
                    InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                    // Hiding the keyboard is skipped when the service is unavailable, but the box
                    // is still hidden and the key still consumed.
                    if (imm != null)
                        imm.hideSoftInputFromWindow(friendDynamicListView.getWindowToken(), 0);
                    // Returning true consumes the Back press, so closing the comment box does not
                    // also close the screen.
                    ret = true;
                }
                else
                    ret = super.dispatchKeyEvent(event);
            }
            else
                ret = super.dispatchKeyEvent(event);
        }
        else
            ret = super.dispatchKeyEvent(event);
        
        return ret;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.kcool_layout_activity_friend);
        // Configures the shared title bar: text button hidden, image button shown with the
        // create-post icon.
        setIsbtFunVisibility(View.GONE);
        setLeftBtnText("同事圈");
        setIsIvFunVisibility(View.VISIBLE);
        setImageViewSrc(R.drawable.kcool_friend_dynamic_create);
        setIvFunClick(new View.OnClickListener(){
            @Override
            public void onClick(View v)
            {
                // The same header button does different things per page, so its action is chosen
                // at click time from the pager's current item.
                if(mViewPager.getCurrentItem()==0)
                {
                    Intent intent = new Intent(mContext, WMDynamicCreateActivity.class);
                    // The request code routes the returned result to the RequestNewMsgCode branch
                    // of onActivityResult.
                    startActivityForResult(intent, RequestNewMsgCode);
                }
                else
                {
                    Intent intent = new Intent(mContext, WSChatAddActivity.class);
                    startActivity(intent);
                }

            }
            
        });
        mRadioGroupLayout = (RelativeLayout)findViewById(R.id.kcool_friend_radiogroup_layout);
        mRadioGroup = (RadioGroup)findViewById(R.id.kcool_friend_radiogroup);
        // The tab strip is hidden, but the page listener still checks its buttons so the selection
        // stays consistent.
        mRadioGroupLayout.setVisibility(View.GONE);
        mTip1 = (ImageView)findViewById(R.id.tip1);
        mTip2 = (ImageView)findViewById(R.id.tip2);
        // 同事圈
        friendDynamicListView = new WMDynamicListView(mContext);
        // The order of additions to views defines page positions, because the adapter indexes this
        // list directly.
        views.add(friendDynamicListView.getView());
        
        mViewPager = (ViewPager) findViewById(R.id.kcool_friend_viewpager);
        mViewPager.setOnPageChangeListener(mPageChangeListener);
        mViewPager.setAdapter(mPagerAdapter);

        Intent intent = getIntent();
        if (intent != null)
        {
            // A missing extra defaults to 0, so the feed page opens; for example, flag 1 asks the
            // pager for the second page.
            int flag = intent.getIntExtra("flag", 0);
            mViewPager.setCurrentItem(flag);
        }
        IntentFilter filter = new IntentFilter("MESSAGE_RECEIVED_ACTION");
        // The filter's action string must match the one sendNotify broadcasts, or notifications
        // are never received.
        mContext.registerReceiver(mReceiver, filter);
    }

    /**
     * <p>Discription:[发送刷新动态列表消息，全局使用]</p>
     * @param context
     * @param flag
     * void
     */
    public static void sendNotify(Context context, int flag)
    {
        // Callers choose the flag; the receiver only acts on 2, so other values are delivered but
        // ignored.
        Intent i = new Intent("MESSAGE_RECEIVED_ACTION");
        i.putExtra("flag", flag);
        context.sendBroadcast(i);
    }

    @Override
    protected void onDestroy()
    {
        try
        {
            // Unregistering is wrapped because unregisterReceiver throws IllegalArgumentException
            // for a receiver that is not registered; the exception is swallowed so destruction
            // continues.
            if(mReceiver!=null)
            {
                unregisterReceiver(mReceiver);
            }
        }
        
        catch (Exception e)
        {}

        super.onDestroy();
    }

    private BroadcastReceiver mReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            System.out.println("[FriendMsgListView] 接收到推送下来的通知: " + intent.getAction());

            if ("MESSAGE_RECEIVED_ACTION".equals(intent.getAction()) && intent != null)
            {
                // The flag defaults to 0 when absent, which matches no case and does nothing.
                int flag = intent.getIntExtra("flag", 0);
                switch (flag)
                {
                    case 2:// 通知讨论组刷新一次
                    {
                        if (friendUserListView != null)
                            friendUserListView.loadData();
                    }
                    break;
                }
            }
        }
    };

    public static AlertDialog ShowDialog(Context mContext)
    {
        // Builds a loading dialog on the holo light theme; the caller receives it and is
        // responsible for dismissing it.
        AlertDialog mDialog = new AlertDialog.Builder(mContext, AlertDialog.THEME_HOLO_LIGHT).create();
        mDialog.show();
        // The dim amount of zero keeps the screen behind the dialog undarkened, and the custom
        // layout is applied after show so it replaces the dialog's content.
        mDialog.getWindow().setDimAmount(0F);
        mDialog.setContentView(R.layout.task_load_popupwindow);
        return mDialog;
    }
    
    

    /**
     * <p>Discription:[用来存放每个ViewPage的数据]</p>
     * <br><strong>File：</strong>WMActivity.java
     */
    private PagerAdapter mPagerAdapter = new PagerAdapter()
    {
         // Removes the view stored at this position, the reverse of instantiateItem.
         @Override
         public void destroyItem(View container, int position, Object object)
         {
             ((ViewPager) container).removeView(views.get(position));
         }
         
         @Override
         public int getCount() 
         {
             return views.size();
         }

         @Override
         public Object instantiateItem(View container, int position)
         {
             ((ViewPager) container).addView(views.get(position));
             // The page view itself is returned as the key object, which is why isViewFromObject
             // can compare by identity.
             return views.get(position);
         }

         @Override
         public boolean isViewFromObject(View view, Object object) 
         {
             return view==object;
         }          
    };
    
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId)
    {
        // Maps each tab's id to a page index, with any unknown id falling back to page 0.
        switch (checkedId)
        {// 监听RadioGroup的选择事件
            case R.id.kcool_friend_dynamic_msg:
                mViewPager.setCurrentItem(0);
                break;
            case R.id.kcool_friend_user:
                mViewPager.setCurrentItem(1);// 在监听事件里设置ViewPage的当前项
                break;
            default:
                mViewPager.setCurrentItem(0);
                break;
        }
    }

    /**
     * <p>Discription:[ViewPage切换时的监听]</p>
     * <br><strong>File：</strong>WMActivity.java
     */
    private ViewPager.OnPageChangeListener mPageChangeListener = new ViewPager.OnPageChangeListener()
    {
        @Override
        public void onPageSelected(int position) 
        {
        //当有ViewPage切换时，对应的RadioButton设为选中
            switch (position)
            {
                // Keeps the tab and header button in step with the page: page 0 shows the create
                // icon, page 1 hides it with INVISIBLE, which keeps its space in the layout.
                case 0:
                    mRadioGroup.check(R.id.kcool_friend_dynamic_msg);
                    setIsIvFunVisibility(View.VISIBLE);
                    setImageViewSrc(R.drawable.kcool_friend_dynamic_create);
                    break;
                case 1:
                    mRadioGroup.check(R.id.kcool_friend_user);
                    setIsIvFunVisibility(View.INVISIBLE);
                    break;
                default:
                    mRadioGroup.check(R.id.kcool_friend_dynamic_msg);
                    break;
            }
        }

        @Override
        public void onPageScrollStateChanged(int arg0) 
        {
        }; 
        
        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) 
        {      
        };
    };
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Results are applied only when the child screen returns RESULT_OK; cancelled screens
        // change nothing.
        boolean tag = false;
        if (resultCode == RESULT_OK)
        {
            switch (requestCode)
            {
                case RequestNewMsgCode:
                    if (data != null)
                    {
                        tag = data.getBooleanExtra("success", false);
                        if (tag) 
                        {
                            FriendMsgInfo fmi = (FriendMsgInfo) data.getSerializableExtra("friendmsginfo");
                            // An empty or null praise flag becomes "N" and the reply type is set
                            // to "Y" before the new post is handed to the feed.
                            fmi.mPRAISED = (fmi.mPRAISED == null || fmi.mPRAISED.equals("")) ? "N" : fmi.mPRAISED;
                            fmi.REPLYTYPE = "Y";
                            friendDynamicListView.getMoreStatic(fmi);
                        }

                        // The updated comment list is applied whether or not a new post succeeded,
                        // together with the count string returned beside it.
                        ArrayList<CommentInfo> list = (ArrayList<CommentInfo>) data.getSerializableExtra("commentlist");
                        if (list != null)
                        {
                            String count = data.getStringExtra("commentcount");
                            friendDynamicListView.changeCommentList(list, count);
                        }
                    }
                    break;
                    
                case RequestDetailMsgCode:
                    
                    if (data != null)
                    {
                        // The detail screen's praise state is applied first, then its comment
                        // list, in the same way as the new-post branch.
                        String praised = data.getStringExtra("praised");
                        friendDynamicListView.ChangePraisedState(praised);
                        
                        ArrayList<CommentInfo> list = (ArrayList<CommentInfo>) data.getSerializableExtra("commentlist");
                        if (list != null)
                        {
                            String count = data.getStringExtra("commentcount");
                            friendDynamicListView.changeCommentList(list, count);                            
                        }
                    }
                    break;
                    
                default:
                    break;
            }
        }
    }

}
