/*
 * Hosts a meeting screen as an ActivityGroup. It reads the meeting id, name, group id, unread
 * count and project type from the launching intent. It then starts three child activities through
 * the LocalActivityManager and shows their decor views as the pages of a ViewPager. Page 0 is the
 * discussion list, page 1 the task tree and page 2 the member list, and each child receives the
 * meeting id as data_tag_discuss_id. A RadioGroup and the ViewPager are kept in step by two
 * listeners: one mirrors page changes onto the buttons, the other mirrors button checks onto the
 * pager. Static fields carry the meeting name, the project flag and the last checked button id
 * past the lifetime of a single instance.
 */
package com.welmerex.kcool.meeting;

import android.app.ActivityGroup;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.welmerex.kcool.R;
import com.welmerex.kcool.activity.WSZoneMemberActivity;
import com.welmerex.kcool.util.ActivityUtil;

import java.util.ArrayList;

@SuppressWarnings("static-access")
public class WSActivityMeeting extends ActivityGroup {

    private Context mContext = this;
    /**
     * Static, so it holds the name of the most recently opened meeting across instances. onCreate
     * sets it from data_tag_discuss_name and shows it as the back label.
     */
    public static String mDisName = "";
    private String mDisID;
    /**
     * Broadcast actions for the child pages. WSMTMSActivity registers for the discuss-list action
     * and refreshes its adapter when it arrives.
     */
    public static final String BROASTCAST_REFRESH_TASKLIST = "BROASTCAST_REFRESH_TASKLIST";
    public static final String BROASTCAST_REFRESH_DISCUSSLIST = "BROASTCAST_REFRESH_DISCUSSLIST";
    public static final String BROASTCAST_REFRESH_FILELIST = "BROASTCAST_REFRESH_FILELIST";
    private String mGroupID;
    private boolean mFlag;
    private Intent mIntentTask;
    private Intent mIntentDiscuss;
    private Intent mIntentZone;
    private ImageView mTitleTools;
    /**
     * Last checked radio button id, written by mCheckedChangeListener. It is static, so the value
     * outlives this instance.
     */
    public static int showWSViewId = 0;
    private boolean isUpdate;
    /**
     * True when the launching intent's data_tag_discuss_lean_project equals "5", otherwise false.
     * It is recomputed on each onCreate that has an intent and is forwarded to the task page as
     * the mIsXJ extra.
     */
    public static boolean mIsXJ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityUtil.setNoTitle(this);
        this.setTheme(android.R.style.Theme_Translucent_NoTitleBar);
        super.setContentView(R.layout.kcool_layout_activity_discuss_meeting);
        // The tip view must be looked up before the intent is parsed, because the unread count
        // below sets its visibility.
        mTipView = (ImageView)findViewById(R.id.tip);
        Intent data = this.getIntent();
        if (data != null) {
            mFlag = data.getBooleanExtra("flag", false);
            mDisID = data.getStringExtra("data_tag_discuss_id");
            mDisName = data.getStringExtra("data_tag_discuss_name");
            mGroupID = data.getStringExtra("data_tag_group_id");
            // The unread count arrives as a string. "3" shows the tip and "0" hides it, while null
            // or empty leaves the layout's default. A non-numeric value makes Integer.valueOf
            // throw NumberFormatException.
            String msgcount = data.getStringExtra("msgcount");
            if(!TextUtils.isEmpty(msgcount)){
                int count = Integer.valueOf(msgcount);
                if(count>0){
                    mTipView.setVisibility(View.VISIBLE);
                } else {
                    mTipView.setVisibility(View.GONE);
                }
            }
            
            String mType = data.getStringExtra("data_tag_discuss_lean_project");
            if ("5".equals(mType)) {
                mIsXJ = true;
            } else {
                mIsXJ = false;
            }
        }
        mTitleBack = (TextView)findViewById(R.id.kcool_title_back);
        // Both the back area and the title text simply finish this activity.
        findViewById(R.id.kcool_back_layout)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        finish();
                    }
                });
        mTitleBack.setText(mDisName);
        mTitleText = (TextView)findViewById(R.id.kcool_title_text);
        mTitleText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        mTitleTools = (ImageView)findViewById(R.id.kcool_title_image);
        // INVISIBLE rather than GONE, so the tool icon keeps its space in the title bar.
        mTitleTools.setVisibility(View.INVISIBLE);

        // Each child intent carries the meeting id. The task page also gets mIsXJ and the flag
        // extra, and the member page gets isFromMeeting set to true.
        mIntentTask = new Intent(mContext, WSTaskMeetingActivity.class);

        mIntentTask.putExtra("mIsXJ", mIsXJ);
        mIntentTask.putExtra("data_tag_discuss_id", mDisID);
        mIntentTask.putExtra("flag", mFlag);
        mIntentDiscuss = new Intent(mContext, WSMTMSActivity.class);
        mIntentDiscuss.putExtra("data_tag_discuss_id", mDisID);

        mIntentZone = new Intent(mContext, WSZoneMemberActivity.class);
        mIntentZone.putExtra("data_tag_discuss_id", mDisID);
        mIntentZone.putExtra("isFromMeeting", true);
        // These three adds fix the page order: index 0 is the discussion list, 1 the task list and
        // 2 the members. The radio mapping and the onPageSelected switch both rely on this order.
        // The strings are LocalActivityManager ids for the child activities.
        views.add(getLocalActivityManager()
                .startActivity("WSDiscussListActivity", mIntentDiscuss).getDecorView());
        views.add(
                getLocalActivityManager().startActivity("WSTaskListActivity", mIntentTask).getDecorView());
        views.add(
                getLocalActivityManager()
                        .startActivity("WSZoneMemberActivity", mIntentZone)
                        .getDecorView());
        // The views list is filled before the adapter is attached, so getCount already returns 3
        // at the first layout. Changing the page count later would require notifyDataSetChanged on
        // the adapter.
        mViewPager = (ViewPager)findViewById(R.id.kcool_discuss_viewpager);
        mViewPager.setOnPageChangeListener(mPageChangeListener);
        mViewPager.setAdapter(mPagerAdapter);
        mViewPager.setCurrentItem(0);
        mRadioGroup = (RadioGroup)findViewById(R.id.kcool_discuss_radiogroup);
        mRadioGroup.setOnCheckedChangeListener(mCheckedChangeListener);
        // If rb1 was not already checked, this fires mCheckedChangeListener, which stores its id
        // in showWSViewId and selects page 0.
        mRadioGroup.check(R.id.kcool_discuss_rb1);

    }

    private RadioGroup mRadioGroup;
    private ImageView mTipView;
    private ViewPager mViewPager;
    private TextView mTitleText;
    private TextView mTitleBack;

    /**
     * Prebuilt page views kept for the activity's lifetime. The adapter only attaches and detaches
     * them and never creates new ones.
     */
    private final ArrayList<View> views = new ArrayList<View>();

    /**
     * Serves the three child decor views. instantiateItem adds the view for a position to the
     * pager and returns that view as the page key, which is why isViewFromObject compares by
     * identity. destroyItem detaches the view, but it stays in views and is reused when the page
     * comes back.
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
            ((ViewPager)container).removeView(views.get(position));
        }

        @Override
        public Object instantiateItem(View container, int position) {
            ((ViewPager)container).addView(views.get(position));
            return views.get(position);
        }
    };

    private ViewPager.OnPageChangeListener mPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrollStateChanged(int arg0) {
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        // Mirrors a page change onto the radio buttons. Since setCurrentItem from a button also
        // lands here, the unread tip is hidden on page 2 whether the user swiped or tapped.
        @Override
        public void onPageSelected(int position) {
            switch (position) {
                case 0:
                    mRadioGroup.check(R.id.kcool_discuss_rb1);
                    break;
                case 1:
                    mRadioGroup.check(R.id.kcool_discuss_rb2);
                    break;
                case 2:
                    mRadioGroup.check(R.id.kcool_discuss_rb4);
                    isUpdate = true;
                    mTipView.setVisibility(View.GONE);
                    break;
            }
        }
    };

    /**
     * Mirrors a button check onto the pager. RadioGroup.check ignores an already-checked id and
     * setCurrentItem does not reselect the current page, so the two listeners stop after one
     * round.
     */
    private RadioGroup.OnCheckedChangeListener mCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            // Stored before the switch, so an id outside the three cases is still recorded even
            // though the page does not move.
            showWSViewId = checkedId;
            switch (checkedId) {
                case R.id.kcool_discuss_rb1:
                    mViewPager.setCurrentItem(0);
                    break;
                case R.id.kcool_discuss_rb2:
                    mViewPager.setCurrentItem(1);
                    break;
                case R.id.kcool_discuss_rb4:
                    mViewPager.setCurrentItem(2);
                    isUpdate = true;
                    break;
            }
        }
    };

    @Override
    public void finish() {
        super.finish();
    }
}
