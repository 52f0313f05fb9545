/*
 * Hosts four screens for one discussion (problems, inspection, group chat and members) by starting
 * each as an embedded activity through the local activity manager and showing its decor view as a
 * ViewPager page, with a radio group as the tab bar. The page listener and the checked-change
 * listener move each other, so swiping and tapping a tab stay in step. Discussion, group and shop
 * ids come from the launching intent and are copied into each embedded intent before that activity
 * starts. A registered receiver and onActivityResult both jump to the chat page after a scan, and
 * finish() always hands ids and a chat-seen flag back to the caller.
 */
package com.welmerex.kcool.dm.inspection;

import android.app.ActivityGroup;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.welmerex.kcool.R;
import com.welmerex.kcool.activity.WMChatActivity;
import com.welmerex.kcool.activity.WSProblemActivity;
import com.welmerex.kcool.activity.WSQrCodeScanActivity;
import com.welmerex.kcool.activity.WSZoneMemberActivity;
import com.welmerex.kcool.util.ActivityUtil;

import java.util.ArrayList;

/**
 * 新的dm页面
 */
public class WSDMActivity extends ActivityGroup {

    private Context mContext = this;

    /**
     * Public static, so the last discussion name outlives this instance and is shared by every
     * instance; onCreate overwrites it whenever an intent is present.
     */
    public static String mDisName = "";

    /**
     * Holds the radio button id last checked in the tab bar, not a page index; it is set at the
     * start of every checked-change callback.
     */
    public static int showWSViewId = 0;

    private ViewPager mViewPager;

    private RadioGroup mRadioGroup;

    private TextView mTitleBack, mTitleText;

    private ImageView mTitleTools;

    private String mDisID, mGroupID, mSHOPID, mXjlx;

    public static final String BROASTCAST_REFRESH_TASKLIST = "BROASTCAST_REFRESH_TASKLIST";

    public static final String BROASTCAST_REFRESH_FILELIST = "BROASTCAST_REFRESH_FILELIST";

    public static final String BROASTCAST_REFRESH_DISCUSSLIST = "BROASTCAST_REFRESH_DISCUSSLIST";

    private Intent mIntentProblem, mIntentInspection, mIntentMsg, mIntentMembers;

    /**
     * Decor views of the embedded activities in page order: 0 problems, 1 inspection, 2 chat, 3
     * members. The pager adapter and both listeners depend on this order.
     */
    private final ArrayList<View> views = new ArrayList<View>();

    private ImageView mTipView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityUtil.setNoTitle(this);
        setTheme(android.R.style.Theme_Translucent_NoTitleBar);
        super.setContentView(R.layout.kcool_layout_activity_discuss_dm);
        // Looked up before the intent is read because the unread-count check below sets its
        // visibility.
        mTipView = (ImageView) findViewById(R.id.tip);
        Intent data = getIntent();
        String msgcount = "";
        if (data != null) {

            mFlag = data.getBooleanExtra("flag", false);
            mDisID = data.getStringExtra("data_tag_discuss_id");
            mDisName = data.getStringExtra("data_tag_discuss_name");
            mGroupID = data.getStringExtra("data_tag_group_id");
            mSHOPID = data.getStringExtra("SHOPID");
            mXjlx = data.getStringExtra("INSPECTION_TYPE");
            msgcount = data.getStringExtra("msgcount");
            if (!TextUtils.isEmpty(msgcount)) {

                // The extra must be a decimal integer string: "3" shows the unread tip over the
                // chat tab and "0" hides it. An empty or missing extra leaves the tip as the
                // layout declares it.
                int count = Integer.valueOf(msgcount);
                if (count > 0) {
                    mTipView.setVisibility(View.VISIBLE);
                } else {
                    mTipView.setVisibility(View.GONE);
                }

            }
            String mType = data.getStringExtra("data_tag_discuss_lean_project");
            // Lean project type "5" marks an inspection discussion; the result goes into the
            // static mIsXJ and is passed on to the inspection page.
            if ("5".equals(mType)) {
                mIsXJ = true;
            } else {
                mIsXJ = false;
            }
        }
        mTitleBack = (TextView) findViewById(R.id.kcool_title_back);
        mTitleBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mTitleText = (TextView) findViewById(R.id.kcool_title_text);
        // The back label shows the name up to the first hyphen, so "Shop-North" becomes "Shop";
        // the split is skipped for an empty or null name.
        if (!TextUtils.isEmpty(mDisName)) {
            mTitleBack.setText(mDisName.split("-")[0]);
        } else {
            mTitleBack.setText(mDisName);
        }
        // The title text also closes the screen, so both labels go through the overridden finish()
        // and return the result extras.
        mTitleText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Each embedded intent is built before its activity is started below, because its extras
        // are read when that embedded activity is created.
        mIntentProblem = new Intent(mContext, WSProblemActivity.class);
        mIntentProblem.putExtra("data_tag_discuss_id", mDisID);
        Log.i("DATA_TAG_DISCUSS_ID", mDisID + "");

        mIntentInspection = new Intent(mContext, WSDmInspectionActivity.class);
        mIntentInspection.putExtra("mIsXJ", mIsXJ);
        mIntentInspection.putExtra("data_tag_discuss_id", mDisID);
        mIntentInspection.putExtra("SHOPID", mSHOPID);
        mIntentInspection.putExtra("flag", mFlag);
        findViewById(R.id.kcool_discuss_rb4).setVisibility(View.VISIBLE);
        // Unlike the inspection intent, which forwards the incoming flag, the chat intent always
        // sends flag true and group type "G".
        mIntentMsg = new Intent(mContext, WMChatActivity.class);
        mIntentMsg.putExtra("isFromXJ", false);
        mIntentMsg.putExtra("isShowNoDeal", true);
        mIntentMsg.putExtra(mContext.getString(R.string.kcool_common_key_groupid), mGroupID);
        mIntentMsg.putExtra("data_tag_discuss_id", mDisID);
        mIntentMsg.putExtra(mContext.getString(R.string.kcool_common_key_groupname), mDisName);
        mIntentMsg.putExtra(mContext.getString(R.string.kcool_common_key_grouptype), "G");
        mIntentMsg.putExtra("flag", true);

        mIntentMembers = new Intent(mContext, WSZoneMemberActivity.class);
        mIntentMembers.putExtra("data_tag_discuss_id", mDisID);
        mIntentMembers.putExtra("is_show_chat_guide", false);

        // Start order fixes page order; the string ids keep each embedded activity distinct in the
        // local activity manager, and the returned window's decor view becomes the page.
        views.add(getLocalActivityManager().startActivity("WSProblemActivity", mIntentProblem)
                .getDecorView());
        views.add(getLocalActivityManager().startActivity("WSInspectionActivity", mIntentInspection)
                .getDecorView());

        views.add(getLocalActivityManager().startActivity("WMChatActivity", mIntentMsg)
                .getDecorView());
        views.add(getLocalActivityManager()
                .startActivity("WSZoneMemberActivity", mIntentMembers)
                .getDecorView());

        mViewPager = (ViewPager) findViewById(R.id.kcool_discuss_viewpager);
        mViewPager.setOnPageChangeListener(mPageChangeListener);
        mViewPager.setAdapter(mPagerAdapter);
        mViewPager.setCurrentItem(0);

        mRadioGroup = (RadioGroup) findViewById(R.id.kcool_discuss_radiogroup);
        mRadioGroup.setOnCheckedChangeListener(mCheckedChangeListener);
        // Checking the first tab after the listener is attached runs onCheckedChanged once, which
        // records showWSViewId and sends the chat focus-clear broadcast at startup.
        mRadioGroup.check(R.id.kcool_discuss_rb1);
        mTitleTools = (ImageView) findViewById(R.id.kcool_title_image);
        mTitleTools.setImageResource(R.drawable.richscan);
        mTitleTools.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Intent intent = new Intent(WSDMActivity.this, WSQrCodeScanActivity.class);
                intent.putExtra("SHOPID", mSHOPID);
                intent.putExtra("data_tag_group_id", mGroupID);
                startActivity(intent);
            }
        });
        // 没有门店时隐藏扫码按钮
        if (TextUtils.isEmpty(mSHOPID) || mSHOPID.equals("null")) {
            // A literal "null" string also counts as no shop; INVISIBLE keeps the button's space
            // so the title layout does not shift.
            mTitleTools.setVisibility(View.INVISIBLE);
        }

        // Listens for "CHECK_TAG" broadcasts for this activity's whole life; it is unregistered in
        // onDestroy.
        mScanReceiver = new ScanReceiver();
        IntentFilter intentFilter = new IntentFilter("CHECK_TAG");
        registerReceiver(mScanReceiver, intentFilter);
    }

    @Override
    public void finish() {
        // Overriding finish() puts the result on every close path that calls it, including the
        // back key and both title labels; isClicked reports whether the chat page or tab was
        // shown.
        Intent data = new Intent();
        data.putExtra("pmid", mDisID);
        data.putExtra("groupid", mGroupID);
        data.putExtra("isClicked", isUpdate);
        setResult(RESULT_OK, data);
        super.finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each return to the foreground broadcasts "update_date" so listeners can refresh.
        Intent intent = new Intent("update_date");
        sendBroadcast(intent);
    }

    @Override
    protected void onDestroy() {
        // Sent before unregistering so listeners can refresh read state as the screen goes; the
        // null check avoids unregistering a receiver that was never registered.
        Intent intent = new Intent("REFRESH_READSTATE");
        sendBroadcast(intent);
        if (mScanReceiver != null) {
            unregisterReceiver(mScanReceiver);
        }
        super.onDestroy();
    }

    /**
     * Pages are the same long-lived decor views: instantiateItem adds the view and returns it as
     * the page key, so isViewFromObject is an identity check, and destroyItem only detaches the
     * view, leaving the embedded activity alive for the next add.
     */
    private PagerAdapter mPagerAdapter = new PagerAdapter() {

        @Override
        public boolean isViewFromObject(View view, Object object) {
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
            return views.get(position);
        }
    };

    /**
     * mFlag is read from the intent and forwarded to the inspection page; isUpdate becomes true
     * once the chat page is shown and is returned as "isClicked".
     */
    private boolean mFlag, isUpdate;

    private ViewPager.OnPageChangeListener mPageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageScrollStateChanged(int arg0) {

        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        @Override
        public void onPageSelected(int position) {

            // Selecting a page checks its tab; RadioGroup ignores a check of the already-checked
            // button, so the checked-change listener does not bounce back into the pager.
            switch (position) {
                case 0:
                    mRadioGroup.check(R.id.kcool_discuss_rb1);
                    break;
                case 1:
                    mRadioGroup.check(R.id.kcool_discuss_rb2);
                    break;
                case 2:
                    // Showing the chat page counts as reading it: the unread tip is hidden and
                    // isUpdate is set for the result.
                    isUpdate = true;
                    mTipView.setVisibility(View.GONE);
                    mRadioGroup.check(R.id.kcool_discuss_rb3);
                    break;
                case 3:
                    mRadioGroup.check(R.id.kcool_discuss_rb4);
                    break;
                default:
                    mRadioGroup.check(R.id.kcool_discuss_rb5);
                    break;
            }
        }
    };

    private ScanReceiver mScanReceiver = null;

    /**
     * True only when the launching intent's lean project type is "5"; static, so it keeps the last
     * value across instances.
     */
    public static boolean mIsXJ;

    private RadioGroup.OnCheckedChangeListener mCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            showWSViewId = checkedId;
            // Tab ids map to the page order in views; rb3 (chat) also clears the unread tip and
            // sets isUpdate, matching the swipe path.
            switch (checkedId) {
                case R.id.kcool_discuss_rb1:
                    mViewPager.setCurrentItem(0);
                    break;
                case R.id.kcool_discuss_rb2:
                    mViewPager.setCurrentItem(1);
                    break;
                case R.id.kcool_discuss_rb3:
                    isUpdate = true;
                    mTipView.setVisibility(View.GONE);
                    mViewPager.setCurrentItem(2);
                    break;
                case R.id.kcool_discuss_rb4:
                    mViewPager.setCurrentItem(3);
                    break;
                case R.id.kcool_discuss_rb5:
                    mViewPager.setCurrentItem(4);
                    break;
                default:
                    break;
            }

            // Sent on every tab change, including the initial check in onCreate.
            Intent intent = new Intent("CHAT_CLEAR_FOUNS");
            sendBroadcast(intent);

        }
    };

    /**
     * Jumps to the chat page when a "CHECK_TAG" broadcast carries CHECK = 200, then announces
     * "REFRESH_RECEIVED_ACTION"; the registered filter makes the action non-null here.
     */
    class ScanReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent.getAction().equals("CHECK_TAG") && intent.getIntExtra("CHECK", 0) == 200) {
                // When this changes the page, onPageSelected checks the chat tab, hides the tip
                // and sets isUpdate.
                mViewPager.setCurrentItem(2);// 到消息界面

                // 更新状态
                Intent i = new Intent();
                i.setAction("REFRESH_RECEIVED_ACTION");
                sendBroadcast(i);
            }

        }
    }

    // 其他Activity退出并回传数据时调用
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Same jump as ScanReceiver, but here the result must have resultCode 200 and carry CHECK
        // as the string "CHECK_TAG"; any other result only reaches the superclass.
        if (data != null && "CHECK_TAG".equals(data.getStringExtra("CHECK"))
                && resultCode == 200) {
            mViewPager.setCurrentItem(2);// 到消息界面

            // 更新状态
            Intent i = new Intent();
            i.setAction("REFRESH_RECEIVED_ACTION");
            sendBroadcast(i);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

}
