/*
 * Hosts a pager that cannot be swiped, with a download queue fragment as its one page. The view is
 * inflated in onCreateView, but the widgets are looked up and the pages built only in
 * onActivityCreated. initView fills the shared fragments list through initDatas before the posted
 * task attaches the adapter. The adapter reads that list for both its page count and its pages, so
 * list order is page order.
 */
package com.welmerex.kcool.skydrive;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.welmerex.kcool.R;
import com.welmerex.kcool.view.NoScrollViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * Describe:传输队列，是一个容器（适配器）容纳下载队列的fragment
 */
public class TransmissionQuqueFragment extends Fragment {
    private FragmentDownQueue downloadFragment;
    private NoScrollViewPager view_page;
    private RadioGroup radiogroup;
    private RadioButton kcool_discuss_rb1;
    private RadioButton kcool_discuss_rb2;
    private RadioButton kcool_discuss_rb3;

    private View baseView;
    private TransmissionPagerAdapter adapter;

    /**
     * Pages in position order, read directly by the adapter's getItem and getCount, so the list
     * must be filled before the adapter is attached.
     */
    private List<Fragment> fragments = new ArrayList<Fragment>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        baseView = inflater.inflate(R.layout.transmission_quque, null);
        return baseView;

    }

    private void initView() {
        radiogroup = (RadioGroup) baseView.findViewById(R.id.radiogroup);
        kcool_discuss_rb1 = (RadioButton) baseView
                .findViewById(R.id.kcool_discuss_rb1);
        kcool_discuss_rb2 = (RadioButton) baseView
                .findViewById(R.id.kcool_discuss_rb2);
        kcool_discuss_rb3 = (RadioButton) baseView
                .findViewById(R.id.kcool_discuss_rb3);
        view_page = (NoScrollViewPager) baseView.findViewById(R.id.view_page);
        // Built on getFragmentManager(), which is the manager holding this fragment, not its child
        // manager.
        adapter = new TransmissionPagerAdapter(getFragmentManager());
        radiogroup.check(R.id.kcool_discuss_rb1);

        initDatas();

        // The pages are added through the activity's fragment manager, which is still running the
        // outer pager's transaction here: the adapter is set once that has finished.
        view_page.post(new Runnable() {
            @Override
            public void run() {
                // With one page in the list, position 0 is the only page the pager can show;
                // notifyDataSetChanged then makes it read getCount again.
                view_page.setAdapter(adapter);
                view_page.setCurrentItem(0);
                adapter.notifyDataSetChanged();
            }
        });

    }

    /**
     * Describe:需要现在以及后面更新的数据
     */
    private void initDatas() {
        downloadFragment = new FragmentDownQueue();

        fragments.add(downloadFragment);

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // onActivityCreated runs after onCreateView, so baseView is already set when initView
        // calls findViewById on it.
        initView();
    }

    /**
     * Describe:传输队列适配器
     */
    private class TransmissionPagerAdapter extends FragmentStatePagerAdapter {

        public TransmissionPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }
    }

}
