/*
 * Hosts four pages in a ViewPager under a bottom bar of four tappable option views, and keeps the
 * highlighted option and the shown page in step in both directions. Child i of the bar, fragment i
 * of the list and page i of the pager always describe the same tab, so tab order is fixed by the
 * order of the addView and fragments.add calls. A broadcast receiver shows a red dot on tab 3 when
 * a download is queued, and moving to a page hides that page's dot. Once the window has focus, the
 * position and size of tab 3 are handed to the first page's fragment as the target of its fly-to
 * animation.
 */
package com.welmerex.kcool.skydrive;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welmerex.kcool.R;
import com.welmerex.kcool.activity.MyBaseActivity2;
import com.welmerex.kcool.util.ActivityUtil;

import java.util.ArrayList;
import java.util.List;

public class SkyDriveMainActivity extends MyBaseActivity2 implements View.OnClickListener{
    private ViewPager viewpager;
    private LinearLayout rb_main_layout;
    private FragmentPagerAdapter pagerAdapter; 
    private View myfiles,myshare,shareTomy,transmissionQuque;
    /**
     * Filled by initFragments in tab order: index 0 is the files page and index 3 is the
     * transmission list. The pager adapter reads pages from this list.
     */
    private List<Fragment> fragments= new ArrayList<Fragment>();
    
    private MySkyFilesFragment skyFilesFragment;
    private MyShareFilesFragment myShareFilesFragment;
    private ShareToMyFilesFragment mshareToMyFragment;
    private TransmissionQuqueFragment transmissionQuqueFragment;
    private MessageRedPointReceiver mReceiver;
    
    /**
     * SkyFileAdapter broadcasts this action when a download is queued, and the receiver registered
     * in onCreate filters on it.
     */
    public static final String MESSAGE_RED_POINT_ACTION="MESSAGE_RED_POINT_ACTION";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.skydrive_activity_layout);
        initView();
        initTitle();
        // Registered for the life of the activity and unregistered in onDestroy.
        mReceiver=new MessageRedPointReceiver();
        IntentFilter intentFilter=new IntentFilter();
        intentFilter.addAction(MESSAGE_RED_POINT_ACTION);
        registerReceiver(mReceiver, intentFilter);
        ActivityUtil.scanFiles(this);
    }

    private void initTitle(){
        setLeftBtnText("返回");
        setRightText("");
        setRightImageViewSrc(R.drawable.kcool_member_selected);
        setRightIvFunVisibility(View.VISIBLE);
        // The right-hand title icon opens the upload screen.
        getIvFun1().setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(v.getContext(), SkyUploadActivity.class);
                startActivity(intent);
            }
        });
    }
    private void initView() {
        rb_main_layout = (LinearLayout) findViewById(R.id.rb_main_layout);
        viewpager = (ViewPager) findViewById(R.id.viewpager);
        
        // Each option view stores its normal and checked drawable ids in its tag. The order of the
        // addView calls below fixes each tab's index, and switchOptionState, showRedPoint and
        // onWindowFocusChanged rely on that index.
        myfiles=getOptionView(R.drawable.ba_main_normal, R.drawable.bg_main_press,"我的文件");
        myshare=getOptionView(R.drawable.bg_application_normal, R.drawable.bg_application_press,"我分享的");
        shareTomy=getOptionView(R.drawable.bg_addrlist_normal, R.drawable.bg_addrlist_press,"分享给我的");
        transmissionQuque=getOptionView(R.drawable.bg_mine_normal, R.drawable.bg_mine_press,"传输列表");
        
        rb_main_layout.addView(myfiles);
        rb_main_layout.addView(myshare);
        rb_main_layout.addView(shareTomy);
        rb_main_layout.addView(transmissionQuque);
        // Runs after the addView calls because the inflated views only get LinearLayout parameters
        // from the LinearLayout when they are added.
        setlayoutParms();
        
        // The pager has no adapter yet, so getCurrentItem is 0 and matches index 0. Only the
        // highlight changes here, not the page.
        switchOptionState(myfiles);
        initFragments();
    }

    /**
     * Compares each bar child with v by identity. The matching child gets its checked icon and
     * orange text and the others revert to normal and black. If v is not a child, all tabs revert
     * and the page stays. The pager is moved only when it is on another page, so a call from
     * onPageSelected, where the pager is already there, does not set the page again.
     */
    private void switchOptionState(View v){
        for(int i=0;i<rb_main_layout.getChildCount();i++){
            View view=rb_main_layout.getChildAt(i);
            ImageView imageView=(ImageView)view.findViewById(R.id.option_img);
            TextView textView=(TextView) view.findViewById(R.id.option_text);
            OptionResId or=(OptionResId)view.getTag();
            if(v==view){
                imageView.setImageResource(or.checked_rsid);
                textView.setTextColor(Color.rgb(249, 157, 50));
                if(viewpager.getCurrentItem()!=i){
                    viewpager.setCurrentItem(i);
                }
            }else{
                imageView.setImageResource(or.normal_rsid);
                textView.setTextColor(Color.BLACK);
            }
        }
    }
    
    /**
     * Giving every child weight 1 splits the bar's width equally among the four tabs.
     */
    private void setlayoutParms(){
        for (int i = 0; i < rb_main_layout.getChildCount(); i++) {
            View view=rb_main_layout.getChildAt(i);
            LinearLayout.LayoutParams lp=(LinearLayout.LayoutParams)view.getLayoutParams();
            lp.weight=1;
            view.setLayoutParams(lp);
        }
    }
    
    private void initFragments(){
        skyFilesFragment=new MySkyFilesFragment();
        myShareFilesFragment=new MyShareFilesFragment();
        mshareToMyFragment=new ShareToMyFilesFragment();
        transmissionQuqueFragment=new TransmissionQuqueFragment();
        fragments.add(skyFilesFragment);
        fragments.add(myShareFilesFragment);
        fragments.add(mshareToMyFragment);
        fragments.add(transmissionQuqueFragment);
        
        pagerAdapter= new FragmentPagerAdapter(getSupportFragmentManager());
        viewpager.setAdapter(pagerAdapter);
        // With four pages, a limit of 3 keeps every page alive from any position. For example,
        // from page 0 the pages 1 to 3 are all within 3.
        viewpager.setOffscreenPageLimit(3);
        viewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int index) {
                // Reached both for swipes and for setCurrentItem calls made by a tab tap. In
                // either case the tab is highlighted and its red dot is hidden.
                View view=rb_main_layout.getChildAt(index);
                switchOptionState(view);
                showRedPoint(index,false);
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });
        
    }
    
    /**
     * Hands out the prebuilt fragments from the list rather than creating new ones, so getCount is
     * 4.
     */
    private class FragmentPagerAdapter extends FragmentStatePagerAdapter{

        public FragmentPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Fragment f = (Fragment) super.instantiateItem(container, position);
            if (position == 0) {
                // The page shown may be one the pager restored, so it gets the fly-to target.
                skyFilesFragment = (MySkyFilesFragment) f;
            }
            return f;
        }

        @Override
        public int getCount() {
            return fragments.size();
        }
        
    }
    
    /**
     * Inflated without a parent, so layout parameters come from the later addView. The activity
     * itself is the click listener, which routes a tap to switchOptionState.
     */
    private View getOptionView(int normal_rsid,int checked_rsid,String text){
        View view=LayoutInflater.from(this).inflate(R.layout.option_card_layout, null);
        OptionResId or=new OptionResId();
        or.normal_rsid=normal_rsid;
        or.checked_rsid=checked_rsid;
        view.setTag(or);
        ImageView imageView=(ImageView)view.findViewById(R.id.option_img);
        imageView.setImageResource(or.normal_rsid);
        TextView option_text=(TextView)view.findViewById(R.id.option_text);
        option_text.setText(text);
        view.setOnClickListener(this);
        return view;
    }
    
    class OptionResId{
        int normal_rsid,checked_rsid;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
            super.onWindowFocusChanged(hasFocus);
            int [] locationRelative=new int[2];
            rb_main_layout.getChildAt(3).getLocationInWindow(locationRelative); //此方法  获得当前 传输列表 相对于父窗口的坐标
            skyFilesFragment.setLocationRelative(locationRelative);
            int w=rb_main_layout.getChildAt(3).getWidth();
            int h=rb_main_layout.getChildAt(3).getHeight();
            skyFilesFragment.setLocationDst(w,h);
    }
    @Override
    public void onClick(View v) {
        switchOptionState(v);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(mReceiver!=null){
            unregisterReceiver(mReceiver);
        }
    }
    /**
     * Reacts only when CLASS_NAME names the transmission list fragment, and then shows the dot on
     * tab 3.
     */
    class MessageRedPointReceiver extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent.getAction().equals(MESSAGE_RED_POINT_ACTION)){
                String className=intent.getStringExtra("CLASS_NAME");
                if(className.equals(TransmissionQuqueFragment.class.getName())){
                    showRedPoint(3,true);
                }
            }
        }
        
    }
    
    /**
     * Indexes outside the bar's children are ignored. A true flag shows the dot and a false flag
     * removes it from layout with GONE.
     */
    private void showRedPoint(int index,boolean flag){
        if(index>=0 && index<rb_main_layout.getChildCount()){
            ImageView option_red_point=(ImageView)rb_main_layout.getChildAt(index).findViewById(R.id.option_red_point);
            if(flag){
                option_red_point.setVisibility(View.VISIBLE);
            }else{
                option_red_point.setVisibility(View.GONE);
            }
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
}
