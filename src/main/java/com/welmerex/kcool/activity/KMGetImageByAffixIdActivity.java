/*
 * Shows the pages of one affix as images in a ViewPager, with a page counter, a wheel for jumping
 * to a page, a rotate button and a loading popup with a simulated progress ring. onCreate
 * schedules the popup for 100 ms later, wires the buttons, reads the affix id and title from the
 * Intent, then requests page 1 on an HttpThread. The reply comes back through mHandler, which
 * builds the adapter from the total page count and starts hiding the popup. The progress runnable
 * advances the ring until hiddenLoadProgressBar sets the 101 sentinel, which makes its next run
 * dismiss the popup.
 */
package com.welmerex.kcool.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.Window;
import android.view.animation.AnticipateOvershootInterpolator;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.welmerex.kcool.R;
import com.welmerex.kcool.http.HttpThread;
import com.welmerex.kcool.http.event.ReqGetImageByAffixIdEvent;
import com.welmerex.kcool.http.event.ReqKCoolEvent;
import com.welmerex.kcool.http.event.RspGetImageByAffixIdEvent;
import com.welmerex.kcool.util.ActivityUtil;
import com.welmerex.kcool.view.RoundProgressBar;
import com.welmerex.kcool.view.ZoomImageView;
import com.welmerex.kcool.view.wheel.widget.StrericWheelAdapter;
import com.welmerex.kcool.view.wheel.widget.WheelView;

import java.util.Random;

public class KMGetImageByAffixIdActivity extends MyBaseActivity2 implements OnPageChangeListener{
    /**
     * One-based page number; ViewPager positions are zero-based, so onPageSelected stores position
     * + 1 and the rotate button indexes the adapter's views with mCurrentPage - 1.
     */
    private int mCurrentPage = 1;
    /**
     * Stays 0 until a successful reply, and the page-text click handler does nothing while it is
     * 0.
     */
    private int mTotalPage = 0;
    private String mAffixId = "";
    private ViewPager mViewPager;
    private TextView mPageText;
    private KMImageByAffixViewPagerAdapter mAdapter;
    /**
     * Listener taken from the adapter in the reply handler before the page-change listener is
     * registered, so onPageSelected only runs once it is set.
     */
    private onSelectPagerListener ospi = null;
    private String[] pageIndex = null;
    /**
     * Tracks the orientation last requested by the rotate button, not the device's actual
     * orientation.
     */
    private boolean isPortrait = true;
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == ReqKCoolEvent.REQ_GET_IMAGEBYAFFIXID_EVENT) {
                if (msg.obj != null && msg.obj instanceof RspGetImageByAffixIdEvent) {
                    RspGetImageByAffixIdEvent rspEvt = (RspGetImageByAffixIdEvent)msg.obj;
                    if (rspEvt != null && rspEvt.isValidResult() && rspEvt.isSuccess()) {
                        mTotalPage = rspEvt.getmTotalPage();
                        // The adapter is built only once; a later reply reuses it with the page
                        // count it was first given.
                        if (mAdapter == null) {
                            mAdapter = new KMImageByAffixViewPagerAdapter(KMGetImageByAffixIdActivity.this, mTotalPage, mAffixId);
                        } 
                        setOnSelectPager(mAdapter.ospi);
                        mViewPager.setAdapter(mAdapter);
                        mViewPager.setOnPageChangeListener(KMGetImageByAffixIdActivity.this);
                        mViewPager.setCurrentItem(0);
                        mViewPager.setEnabled(false);
                        // The page-text click handler parses the number before "/", so this format
                        // must keep it, e.g. "1/12\n跳页" gives 1.
                        mPageText.setText( "1/"+ mTotalPage+ "\n跳页");
                    } else {
                        Toast.makeText(KMGetImageByAffixIdActivity.this,getResources().getString(R.string.kcool_no_affixcontent), Toast.LENGTH_LONG).show();
                    }
                }
                // Runs after success and failure alike, but only for this message type.
                hiddenLoadProgressBar();
            }
        }  
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.kcool_layout_activity_knoimagedetails);
        // The popup appears only if no reply has arrived within 100 ms, because
        // hiddenLoadProgressBar removes this runnable.
        mLoadHandler.postDelayed(mLoadRunnable, 100);
        //指定返回键的处理
        backClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mAdapter != null) {
                    mAdapter.recycleAll();
                }
                KMGetImageByAffixIdActivity.this.finish();
            }
        });
        //设置全屏按钮的背景
        setImageViewBackGround(R.drawable.img_rotate);
        setIsbtFunVisibility(View.GONE);
        //为全屏按钮添加监听事件
        setIvFunClick(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mAdapter != null && mAdapter.getmViews() != null) {
                    // Resets the zoom state of the visible page's image before the orientation
                    // changes.
                    ZoomImageView tempIv = (ZoomImageView) mAdapter.getmViews().get(mCurrentPage-1).findViewById(R.id.zoom_image_view);
                    tempIv.currentStatus = 1;
                    tempIv.setCanMove(false);
                    //手动调用onDraw()方法重新绘制并显示图片
                    tempIv.invalidate();
                }
                // Going to landscape shows the full-screen overlay and hides the page text;
                // tapping the overlay in landscape then toggles the page text.
                if (isPortrait) {
                    //设置全屏显示
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    findViewById(R.id.iv_full_screen).setVisibility(View.VISIBLE);
                    mPageText.setVisibility(View.GONE);
                    isPortrait = false;
                } else {
                    findViewById(R.id.iv_full_screen).setVisibility(View.GONE);
                    mPageText.setVisibility(View.VISIBLE);
                    //设置竖向显示
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    isPortrait = true;
                }
            }
        });
        Intent intent = getIntent();
        // Must be read before initData, because getData builds the request from mAffixId.
        mAffixId = intent.getStringExtra("affixId");
        String knoName = intent.getStringExtra("knoName");
        setTitle(knoName);
        titleClick(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mPageText = (TextView) findViewById(R.id.page_text);
        mPageText.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Example: with 12 pages the wheel holds "第1页" to "第12页"; if the text reads
                // "3/12\n跳页", end is 1, the parsed page is 3 and the wheel starts on item 2.
                if (mTotalPage > 0) {
                   findViewById(R.id.page_text_layout).setVisibility(View.GONE);
                   //显示滚轮列表框
                   pageIndex = new String[mTotalPage];
                   for (int i=0;i< mTotalPage;i++) {
                       pageIndex[i] = "第"+ (i+1)+"页";
                   }
                   String mPageTextStr = mPageText.getText().toString();
                   int end = mPageTextStr.indexOf("/");
                   int currentPageIndex = Integer.parseInt(mPageTextStr.substring(0, end));
                   int count = 5;
                   if (mTotalPage < 5) {
                       count = mTotalPage;
                   }
                   initWheel(R.id.kcool_layout_view_rolling,pageIndex,currentPageIndex-1,count);
                   TextView done = (TextView) findViewById(R.id.kcool_layout_view_done);
                   // A new listener replaces the previous one on each click of the page text.
                   done.setOnClickListener(new OnClickListener() {
                       @Override
                       public void onClick(View v) {
                           String to = getWheelValue(R.id.kcool_layout_view_rolling);
                           // Example: "第7页" gives start 1 and end 2, so position is 7 and the
                           // pager moves to item 6, which fires onPageSelected if the page changes
                           // and rewrites the page text.
                           int start = to.indexOf("第")+1;
                           int end = to.indexOf("页");
                           int position = Integer.valueOf(to.substring(start, end));
                           mViewPager.setCurrentItem(position-1);
                           // The page text stays hidden after a jump; the back key shows it again.
                           findViewById(R.id.page_text_layout).setVisibility(View.VISIBLE);
                           mPageText.setVisibility(View.GONE);
                       }
                   });
                }
            }
        });
        mViewPager = (ViewPager) findViewById(R.id.view_pager);
        findViewById(R.id.iv_full_screen).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isPortrait) {
                    if (mPageText.getVisibility() != View.VISIBLE) {
                        mPageText.setVisibility(View.VISIBLE);
                    } else {
                        mPageText.setVisibility(View.GONE); 
                    }
                }
            }
        });
        initData();
    }
    
    private void initData() {
        // Only page 1 is requested here; its reply supplies the total page count for the adapter.
        getData(mCurrentPage);
    }
    
    @Override
    public void onPageScrollStateChanged(int arg0) {
        
    }
    
    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
        
    }
    
    @Override
    public void onPageSelected(int position) {
        ospi.setOnSelectPager(position);
        // Keeps the "current/total" prefix that the page-text click handler parses.
        mPageText.setText((position + 1) + "/" + mTotalPage + "\n跳页");
        mCurrentPage = position + 1;
    }
    
    public void getData(int currentPage) {
        // Without a network no request is sent; hiding also cancels the pending popup if it has
        // not shown yet.
        if(!ActivityUtil.isNetworkAvailable(this)){
            hiddenLoadProgressBar();
            Toast.makeText(this, "网络异常，请检查网络", Toast.LENGTH_LONG).show();
        }else{
            ReqGetImageByAffixIdEvent reqEvt = new ReqGetImageByAffixIdEvent(mAffixId,currentPage);
            // The thread gets mHandler so the reply arrives as a Message with the request's event
            // code.
            HttpThread httpThread = new HttpThread(mHandler, reqEvt, this);
            httpThread.start();
        }
    }

    
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing the reference after hiding lets no later call reach a popup of a destroyed
        // activity.
        if(loadPopupWindow != null){
            hiddenLoadProgressBar();
            loadPopupWindow = null;
        }
    }
    
    private void setOnSelectPager(onSelectPagerListener mOspl) {
        ospi = mOspl;
    }
    
    public interface onSelectPagerListener {
        public void setOnSelectPager(int mPos);
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flage = false;
        // While the page text is hidden (landscape or after a wheel jump), back restores the page
        // text and overlay instead of leaving the screen.
        if (KeyEvent.KEYCODE_BACK == keyCode && View.GONE == mPageText.getVisibility()) {
            mPageText.setVisibility(View.VISIBLE);
            findViewById(R.id.iv_full_screen).setVisibility(View.VISIBLE);
            flage = true;
        } else {
            flage = super.onKeyDown(keyCode, event);
        }
        return flage;
    }
    
    private String getWheelValue(int id) {
        return getWheel(id).getCurrentItemValue();
    }
    
    private WheelView getWheel(int id) {
        return (WheelView) findViewById(id);
    }
    
    /**
     * The wheel is cyclic, so scrolling past the last page label wraps to the first.
     */
    private void initWheel(int id,String[] strContents,int currentPageIndex,int visibleItems) {
        WheelView wheel = getWheel(id);
        wheel.setAdapter(new StrericWheelAdapter(strContents));
        wheel.setVisibleItems(5);
        wheel.setCurrentItem(currentPageIndex);
        wheel.setCyclic(true);
        wheel.setInterpolator(new AnticipateOvershootInterpolator());
    }
    
    /**
     * 进度条相关属性
     */
    private RoundProgressBar mRoundProgressBar;
    public PopupWindow loadPopupWindow;
    private Handler mLoadHandler = new Handler();
    private Runnable mLoadRunnable = new Runnable() {
        
        @Override
        public void run() {
            initLoadProgressBar();
            showLoadProgressBar();
        }
    };
    public void initLoadProgressBar() {
        // The popup is a fixed 200 by 200 pixels and focusable so its layout receives the back
        // key.
        View layout = getLayoutInflater().inflate(R.layout.task_load_popupwindow1, null);
        mRoundProgressBar = (RoundProgressBar) layout.findViewById(R.id.roundProgressBar);  
        loadPopupWindow = new PopupWindow(layout);
        // 设置允许在外点击消失  
        loadPopupWindow.setFocusable(true);
        loadPopupWindow.setWidth(200);
        loadPopupWindow.setHeight(200);
        loadPopupWindow.setOutsideTouchable(true);
        layout.setFocusable(true);
        layout.setFocusableInTouchMode(true);
        layout.setOnKeyListener(new OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_BACK: {
                    // 隐藏加载条
                    hiddenLoadProgressBar();
                    break;
                }
                default:
                    break;
                }
                // Returning false lets the back key carry on to other handlers after the bar is
                // hidden.
                return false;
            }

        });
    }
    
    private int progress = 0;
    private Handler myHandler;
    public void showLoadProgressBar(){
        if(loadPopupWindow != null){
            // Starting value is between 5 and 14.
            progress = new Random().nextInt(10)+ 5;
            myHandler = new Handler();
            myHandler.postDelayed(updateProgress, 100);
            // Anchored on the ViewPager's parent, which exists because this runs after onCreate
            // has set mViewPager.
            loadPopupWindow.showAtLocation((View)mViewPager.getParent(), Gravity.CENTER, 0, 0);
        }
    }
    
    /**
     * 隐藏加载的progressbar
     */
    public void hiddenLoadProgressBar(){
        // If the reply beats the 100 ms delay, this stops the popup from ever showing.
        mLoadHandler.removeCallbacks(mLoadRunnable);
        if(loadPopupWindow != null && loadPopupWindow.isShowing()){
            // 101 is a sentinel: the ring is drawn full now and the run posted 300 ms later
            // dismisses the popup. myHandler is set here because a showing popup implies
            // showLoadProgressBar ran.
            progress=101;
            mRoundProgressBar.setProgress(100);
            myHandler.postDelayed(updateProgress, 300);
        }
    }
    
    private Runnable updateProgress = new Runnable() {
        @Override
        public void run() {
            // Each second the step is 100 / progress, so it shrinks: 5 becomes 25, then 29, then
            // 32, and from 51 onward it is 1, so the value reaches 90 exactly and the loop stops
            // there, leaving the ring at its last value until the sentinel arrives.
            if(progress<90){
                mRoundProgressBar.setProgress(progress);
                progress += 100/progress;
                myHandler.postDelayed(updateProgress, 1000);
            }else if (progress == 101){
                mRoundProgressBar.setProgress(0);
                if (loadPopupWindow != null) {
                    loadPopupWindow.dismiss();
                }
            }
        }
    };
}
