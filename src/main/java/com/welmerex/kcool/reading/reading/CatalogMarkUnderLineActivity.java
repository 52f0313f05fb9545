/*
 * Builds a tab bar and a content frame in code and switches between three fragments that
 * FragmentFactory creates, each kept under its tag. The current index is saved as "tab", so a
 * recreated activity reopens the same page. Fragments the FragmentManager restores are found by
 * tag and reused rather than added a second time.
 */
package com.welmerex.kcool.reading.reading;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welmerex.kcool.R;
import com.welmerex.kcool.reading.fragment.FragmentFactory;
import com.welmerex.kcool.reading.fragment.Home1Fra;
import com.welmerex.kcool.reading.fragment.Home2Fra;
import com.welmerex.kcool.reading.fragment.Home3Fra;

/**
 * 目录、书签、批注三个页面，由上方的标签切换。各页从本界面的 intent 取数据（MenuManager 传入的
 * CatalogData、BookmarkRecord、ReadingData 等），选中条目后直接以 103（目录）、101（书签）、
 * 126（批注）结束本界面，把结果交回阅读界面。
 */
public class CatalogMarkUnderLineActivity extends FragmentActivity implements OnClickListener {

	private static final String[] TAGS = { Home1Fra.FRAGMENT_TAG, Home2Fra.FRAGMENT_TAG, Home3Fra.FRAGMENT_TAG };
	private static final int[] TITLES = { R.string.catalog_title, R.string.menu_bookmark_title,
			R.string.menu_annotationsList_title };

	private TextView[] tabs = new TextView[TAGS.length];
	/**
	 * -1 means no tab is shown yet, so the first showTab call never returns early.
	 */
	private int current = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		LinearLayout bar = new LinearLayout(this);
		for (int i = 0; i < TAGS.length; i++) {
			TextView tab = new TextView(this);
			tab.setText(TITLES[i]);
			tab.setGravity(Gravity.CENTER);
			tab.setPadding(0, 20, 0, 20);
			// Storing the index as the tag lets onClick map a tab straight back to its page.
			tab.setTag(Integer.valueOf(i));
			tab.setOnClickListener(this);
			bar.addView(tab, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
			tabs[i] = tab;
		}
		root.addView(bar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		FrameLayout content = new FrameLayout(this);
		// Fragments are added into this id, and after recreation the FragmentManager restores them
		// into a view with the same id.
		content.setId(R.id.realtabcontent);
		root.addView(content, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		setContentView(root);

		// After recreation current is -1 again while the fragments are already back, so showTab
		// finds the saved one by tag and shows it instead of adding a new one.
		showTab(savedInstanceState == null ? 0 : savedInstanceState.getInt("tab"));
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("tab", current);
	}

	@Override
	public void onClick(View v) {
		showTab(((Integer) v.getTag()).intValue());
	}

	/**
	 * 已显示过的页面只隐藏不销毁，书签页在销毁时才保存书签
	 */
	private void showTab(int index) {
		// Tapping the active tab changes nothing.
		if (index == current) {
			return;
		}
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		for (int i = 0; i < TAGS.length; i++) {
			Fragment old = fm.findFragmentByTag(TAGS[i]);
			if (i != index && old != null) {
				ft.hide(old);
			}
		}
		Fragment page = fm.findFragmentByTag(TAGS[index]);
		if (page == null) {
			// The first visit creates the page under its tag; later visits reach the else branch
			// and reuse that same instance.
			ft.add(R.id.realtabcontent, FragmentFactory.getFragmentByTag(TAGS[index]), TAGS[index]);
		} else {
			ft.show(page);
		}
		ft.commit();

		current = index;
		for (int i = 0; i < tabs.length; i++) {
			// The active tab is shown in kcool_orange and the others in gray.
			tabs[i].setTextColor(i == index ? getResources().getColor(R.color.kcool_orange) : Color.GRAY);
		}
	}
}
