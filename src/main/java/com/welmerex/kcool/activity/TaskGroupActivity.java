/*
 * Hosts two ProjectTaskFragment pages in a CustomViewPager and switches between them with a
 * two-button RadioGroup. Page 0 is set up with "Y" and page 1 with "N", both using the discussion
 * ID and the mIsXJ flag from the Intent. Each fragment gets an IUpdateData callback that forwards
 * removals and updates to the other fragment, so a change on one page is mirrored on the other.
 * The pager adapter checks each fragment the FragmentManager returns; when it differs from the
 * entry in fragments, the adapter adopts it and reapplies the data and callback.
 */
package com.welmerex.kcool.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.welmerex.kcool.R;
import com.welmerex.kcool.extend.view.CustomViewPager;
import com.welmerex.kcool.model.TaskInfo;

import java.util.ArrayList;
import java.util.List;

public class TaskGroupActivity extends MyBaseActivity2 {
	private RadioButton all_task, my_task;
	private boolean mIsXJ;
	private String mDisID;
	private boolean mFlag;
	private CustomViewPager mViewPager;
	private ProjectTaskFragment mProTaskFragment, mMyTaskFragment;
	/**
	 * Kept as fields so instantiateItem can hand the same forwarding callbacks to fragments that
	 * the FragmentManager returns in place of the ones built in init.
	 */
	private IUpdateData mProUpdate, mMyUpdate;
	private RadioGroup group;
	private List<Fragment> fragments = new ArrayList<Fragment>();
	private TaskFragmentPagerAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.task_group_activity);
		setTitleVisibility(View.GONE);
		init();
		initView();
	}

	private void initView() {
		group = (RadioGroup) findViewById(R.id.group);
		all_task = (RadioButton) findViewById(R.id.all_task);
		my_task = (RadioButton) findViewById(R.id.my_task);
		mViewPager = (CustomViewPager) findViewById(R.id.content_layout);
		mAdapter = new TaskFragmentPagerAdapter(getSupportFragmentManager());
		// The checked button sets the text colours and the pager page: all_task shows page 0 and
		// my_task shows page 1.
		group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			public void onCheckedChanged(RadioGroup radiogroup, int checkedId) {
				int id = radiogroup.getCheckedRadioButtonId();
				if (id == all_task.getId()) {
					all_task.setTextColor(Color.WHITE);
					my_task.setTextColor(Color.BLACK);
					mViewPager.setCurrentItem(0);
				} else if (id == my_task.getId()) {
					all_task.setTextColor(Color.BLACK);
					my_task.setTextColor(Color.WHITE);
					mViewPager.setCurrentItem(1);
				}
			}
		});
		mViewPager.setAdapter(mAdapter);
		mViewPager.setPagingEnabled(false);
	}

	/**
	 * Must run before initView, because the adapter created there serves the fragments list filled
	 * here.
	 */
	private void init() {
		mIsXJ = getIntent().getBooleanExtra("mIsXJ", false);
		mDisID = getIntent().getStringExtra("data_tag_discuss_id");
		mFlag = getIntent().getBooleanExtra("flag", false);
		mProTaskFragment = new ProjectTaskFragment();
		mProTaskFragment.setData(mDisID, mIsXJ, "Y");
		mMyTaskFragment = new ProjectTaskFragment();
		mMyTaskFragment.setData(mDisID, mIsXJ, "N");
		fragments.add(mProTaskFragment);
		fragments.add(mMyTaskFragment);
		// keep both task lists in sync with each other
		mProTaskFragment.setIUpdateData(mProUpdate = new IUpdateData() {

			// Reads mMyTaskFragment when called, not when the callback is created, so after
			// instantiateItem replaces that field the callback reaches the new fragment.
			public void remove(String id) {
				mMyTaskFragment.remove(id);
			}

			public void Update(TaskInfo info) {
				mMyTaskFragment.Update(info);
			}
		});
		mMyTaskFragment.setIUpdateData(mMyUpdate = new IUpdateData() {

			public void remove(String id) {
				mProTaskFragment.remove(id);
			}

			public void Update(TaskInfo info) {
				mProTaskFragment.Update(info);
			}
		});

	}

	interface IUpdateData {
		public void remove(String id);

		public void Update(TaskInfo info);
	}

	class TaskFragmentPagerAdapter extends FragmentPagerAdapter {

		public TaskFragmentPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			return fragments.get(position);
		}

		/**
		 * When the FragmentManager returns a different instance for this position than the one in
		 * fragments, that instance is stored in fragments and in the matching field. It is then
		 * given the same "Y" or "N" setup and forwarding callback as the original, so the two
		 * pages stay linked.
		 */
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			Fragment f = (Fragment) super.instantiateItem(container, position);
			if (f != fragments.get(position)) {
				ProjectTaskFragment task = (ProjectTaskFragment) f;
				fragments.set(position, task);
				if (position == 0) {
					mProTaskFragment = task;
					task.setData(mDisID, mIsXJ, "Y");
					task.setIUpdateData(mProUpdate);
				} else {
					mMyTaskFragment = task;
					task.setData(mDisID, mIsXJ, "N");
					task.setIUpdateData(mMyUpdate);
				}
			}
			return f;
		}

		@Override
		public int getCount() {
			return fragments.size();
		}

	}
}
