/*
 * Shows two table fragments for one task, a score table and an hgl table, in a ViewPager with a
 * two-button radio group as tabs. The task id comes from the "taskid" extra; when it is empty or
 * missing, no pager, tabs or fragments are set up. The page listener and the checked listener keep
 * tab and page in step, and the adapter serves the fragments from a list filled before it is
 * attached.
 */
package com.welmerex.kcool.dm.inspection;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.RadioGroup;

import com.welmerex.kcool.R;
import com.welmerex.kcool.activity.MyBaseActivity2;

import java.util.ArrayList;

public class WSInspectionDmTables extends MyBaseActivity2 {

    private ViewPager mViewPager = null;

    private RadioGroup mRadioGroup;

    private InspectionPagerAdapter mPagerAdapter;

    /**
     * Index 0 is the score table and 1 the hgl table; the adapter and both listeners use these
     * indexes.
     */
    private ArrayList<Fragment> fragments = new ArrayList<Fragment>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.kcool_ws_inspection_dm_tables);
        initView();
    }

    private void initView() {
        setLeftBtnText("历史记录");
        setIsbtFunVisibility(View.INVISIBLE);

        String taskid = getIntent().getStringExtra("taskid");
        // Everything below needs the task id, so an empty id leaves the layout without an adapter.
        if (!TextUtils.isEmpty(taskid)) {

            mViewPager = (ViewPager) findViewById(R.id.viewpage);
            mRadioGroup = (RadioGroup) findViewById(R.id.radiogroup);
            mPagerAdapter = new InspectionPagerAdapter(getSupportFragmentManager());
            ScoreFragmentTable scoreFrament = new ScoreFragmentTable(taskid);
            HglFragmentTable hglFrament = new HglFragmentTable(taskid);
            // Both fragments are added before setAdapter so the first getCount already returns 2.
            fragments.add(scoreFrament);
            fragments.add(hglFrament);

            mViewPager.setAdapter(mPagerAdapter);
            // The first tab is checked before the checked listener is attached, so this only marks
            // the tab and moves no page.
            mRadioGroup.check(R.id.score_rb);
            mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                @Override
                public void onPageSelected(int position) {
                    // RadioGroup ignores re-checking the checked button, so this does not loop
                    // back into setCurrentItem.
                    switch (position) {
                        case 0:
                            mRadioGroup.check(R.id.score_rb);
                            break;
                        case 1:
                            mRadioGroup.check(R.id.hgl_rb);
                            break;

                        default:
                            break;
                    }
                }

                @Override
                public void onPageScrolled(int arg0, float arg1, int arg2) {

                }

                @Override
                public void onPageScrollStateChanged(int arg0) {

                }
            });

            mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {

                    switch (checkedId) {

                        case R.id.score_rb:
                            mViewPager.setCurrentItem(0);
                            break;

                        case R.id.hgl_rb:
                            mViewPager.setCurrentItem(1);
                            break;

                        default:
                            break;
                    }
                }
            });
        }
    }

    /**
     * FragmentPagerAdapter calls getItem only when the fragment manager holds no fragment for that
     * position; it returns the prebuilt instances rather than creating new ones.
     */
    class InspectionPagerAdapter extends FragmentPagerAdapter {

        public InspectionPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int index) {

            return fragments.get(index);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

    }

}
