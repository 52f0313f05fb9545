/*
 * Shows two lists of problem items as tabs, one for not-rectified items and one for the rest, and
 * sends the results of one shared filter popup to whichever tab is showing. The first list
 * fragment is created in onCreate. The second is created the first time its radio button is
 * chosen, and later switches only hide and show them. The fields type, names, proids and peoids
 * hold the filter state shared by the popup callbacks and tab switches. Each fragment's refresh
 * listener pushes filter data into the other fragment. The fragments decide whether the filter
 * button is visible through HideFilterButton, and showing it is delayed by 300 ms.
 */
package com.welmerex.kcool.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.welmerex.kcool.R;
import com.welmerex.kcool.fragment.GridChoiceAdapter;
import com.welmerex.kcool.fragment.WSItemNotRectificationFragment;
import com.welmerex.kcool.fragment.WSItemRectificationFragment;
import com.welmerex.kcool.listener.HideFilterButton;
import com.welmerex.kcool.listener.WSItemRefreshRectificationListener;
import com.welmerex.kcool.model.SelectedGridItem;
import com.welmerex.kcool.view.FilterPopWindow;
import com.welmerex.kcool.view.RadioButton;

@SuppressLint("Recycle")
public class WSProblemActivity extends MyBaseActivity2 implements RadioButton.OnCheckedChangedListener  {
	/**
	 * The activity itself, passed to FilterPopWindow as its context.
	 */
	private Activity context = this;
	Fragment mCunrrentFragment;
	private RadioButton rb_not, rb_has;
	private FragmentManager fm;
	private Button filter;
	private LinearLayout linearLayout;
	WSItemNotRectificationFragment itemNotRectificationFragment;
	WSItemRectificationFragment itemRectificationFragment;
	private FilterPopWindow filterPopWindow;
	private int mIndex = 0;
	public static final String pageSize = "10";
	/**
	 * mIndex and checked are written on every tab switch and saved and restored with the instance
	 * state.
	 */
	private boolean checked = true;
	private String names = "";
	private String proids = "";
	private String peoids = "";
	/**
	 * Item type code sent with each filter request: "N" is the not-rectified tab's default, "ALL"
	 * the other tab's default, and the popup grid can set others such as "Y" or "Q".
	 */
	private String type = "";
	private String mPid;
	private String mXjlx="";
	/**
	 * Created with the activity on the main thread, so posted runnables touch views on that
	 * thread; onDestroy clears it.
	 */
	Handler handler = new Handler();
	private boolean isFromDataInspection = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.kcool_layout_activity_wsproblem);
		setTitleVisibility(View.GONE);
		// getStringExtra returns null when an extra is missing, so mXjlx can become null despite
		// its "" initializer.
		mPid = getIntent().getStringExtra("data_tag_discuss_id");
		mXjlx = getIntent().getStringExtra("INSPECTION_TYPE");
		isFromDataInspection = getIntent().getBooleanExtra("isFromDataInspection", false);
		initFragment();
		initSlidingMenu();
	}

	@SuppressLint("NewApi")
	private void initFragment() {

		filter = (Button) findViewById(R.id.filter);
		filter.setAlpha(0.8f);
		linearLayout = (LinearLayout) findViewById(R.id.title);
		rb_not = (RadioButton) findViewById(R.id.rb_not);
		rb_has = (RadioButton) findViewById(R.id.rb_has);
		rb_not.setTextColor(getResources().getColor(R.color.white));
		rb_has.setTextColor(getResources().getColor(R.color.black));
		rb_not.setOnCheckChangedListener(this);
		rb_has.setOnCheckChangedListener(this);
		fm = getSupportFragmentManager();
		// The not-rectified list is the first tab shown, so type starts at its default "N".
		if (itemNotRectificationFragment == null) {
			type = "N";
			itemNotRectificationFragment = new WSItemNotRectificationFragment();
			if(isFromDataInspection){
				itemNotRectificationFragment.setFromDataInspection(true);
			}
			itemNotRectificationFragment.setPid(mPid);
			itemNotRectificationFragment.setButton(filter);
			itemNotRectificationFragment.setLinearLayout(linearLayout);
			itemNotRectificationFragment.setXjlx(mXjlx);
			// When this list refreshes, the same filter is pushed to the other list with the flag
			// false. Nothing happens if that tab has not been opened yet.
			itemNotRectificationFragment.setrectiFicationListener(new WSItemRefreshRectificationListener() {
				@Override
				public void reFresh(String name, String proids, String peoids) {
					if (itemRectificationFragment != null) {
						itemRectificationFragment.setFilterData(name, proids, false, peoids, type);
					}
				}
			});
			// true posts the runnable to show the button after 300 ms; false hides it at once.
			itemNotRectificationFragment.isShowFilterButton(new HideFilterButton() {
				@Override
				public void isShowButton(Boolean flag) {
					if (flag) {
						handler.postDelayed(runnable, 300);
					} else {
						filter.setVisibility(View.GONE);
					}

				}
			});
			// commitAllowingStateLoss lets the commit go through even if the state has already
			// been saved.
			fm.beginTransaction().add(R.id.content, itemNotRectificationFragment).commitAllowingStateLoss();
			mCunrrentFragment = itemNotRectificationFragment;
		}

	}

	private void initSlidingMenu() {
		filterPopWindow = new FilterPopWindow(context,mPid);
		// 2 is the default grid selection for the not-rectified tab; the other tab uses 0.
		filterPopWindow.setMoRenSelected(2);
		filterPopWindow.setIsShowHead(false);
		filterPopWindow.setonClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (filterPopWindow != null && filterPopWindow.isShowing()) {
					filterPopWindow.dismiss();
				}
			}
		});

		filterPopWindow.setGetReSultOnClickListener(new FilterPopWindow.GetReSultOnClickListener() {
			@Override
			public void onClick(String name, String proid, String peoid) {
				// Builds the label stored in names. Example: with type "Y" and name "A", names
				// becomes the "Y" label + ",A". With type "N" while the not-rectified tab is
				// current, stringtype stays empty and names becomes "A". With an empty name, names
				// is just stringtype, which may be "".
				String stringtype = "";
				// With no type chosen, no type label is added.
				if (TextUtils.isEmpty(type)) {
					names = name;
				} else {
					if ("ALL".equalsIgnoreCase(type)) {
						stringtype = "全部";
					} else if ("Y".equalsIgnoreCase(type)) {
						stringtype = "已整改项";
					} else if ("N".equalsIgnoreCase(type)) {
						if (mCunrrentFragment != itemNotRectificationFragment) {
							stringtype = "未整改项";
						}
					} else if ("Q".equalsIgnoreCase(type)) {
						stringtype = "其他";
					}
					if (TextUtils.isEmpty(name)) {
						names = stringtype;
					} else {
						if (TextUtils.isEmpty(stringtype)) {
							names = name;
						} else {
							names = stringtype + "," + name;
						}
					}
				}
				proids = proid;
				peoids = peoid;
				// Only the fragment now showing gets the filter, with the flag true; the hidden
				// one is updated through the refresh listeners.
				if (mCunrrentFragment != null && mCunrrentFragment == itemNotRectificationFragment) {

					if (itemNotRectificationFragment != null) {
						itemNotRectificationFragment.setFilterData(names, proids, true, peoids, type);
					}
				}

				if (mCunrrentFragment != null && mCunrrentFragment == itemRectificationFragment) {
					if (itemRectificationFragment != null) {
						itemRectificationFragment.setFilterData(names, proids, true, peoids, type);
					}
				}

				filterPopWindow.dismiss();

			}
		});

		filterPopWindow.setReSetReSultOnClickListener(new FilterPopWindow.ReSetReSultOnClickListener() {

			@Override
			public void onClick() {
				// Clears all filter fields and sets the popup's default selection back to that of
				// the current tab.
				names = "";
				proids = "";
				peoids = "";
				if (mCunrrentFragment != null) {
					if (mCunrrentFragment == itemNotRectificationFragment) {
						filterPopWindow.setMoRenSelected(2);
					} else {
						filterPopWindow.setMoRenSelected(0);
					}
				}
				// Each fragment is reset with its own default type, then type is set back to the
				// default of the tab currently shown.
				if (itemNotRectificationFragment != null) {
					type = "N";
					itemNotRectificationFragment.setFilterData(names, proids, false, peoids, type);
				}
				if (itemRectificationFragment != null) {
					type = "ALL";
					itemRectificationFragment.setFilterData(names, proids, false, peoids, type);
				}
				// Example: if both lists exist and the other tab is current, type is left at "ALL"
				// from the step above.
				if (mCunrrentFragment != null && mCunrrentFragment == itemNotRectificationFragment) {
					type = "N";
				}
				filterPopWindow.dismiss();
			}
		});

		// A grid pick sets type to the item's id. A null item, meaning no pick, falls back to the
		// current tab's default. It stays unchanged if no fragment is current.
		filterPopWindow.setItemListener(new GridChoiceAdapter.getSelectedItemListener() {
			@Override
			public void getSelectedItem(SelectedGridItem item) {
				if (item != null) {
					type = item.getId();
				} else {
					if (mCunrrentFragment != null) {
						if (mCunrrentFragment == itemNotRectificationFragment) {
							type = "N";
						} else {
							type = "ALL";
						}
					}
				}

			}
		});

	}

	/**
	 * Shared by all HideFilterButton callbacks, so one removeCallbacksAndMessages in onDestroy
	 * cancels any pending show.
	 */
	Runnable runnable = new Runnable() {

		@Override
		public void run() {
			filter.setVisibility(View.VISIBLE);
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onCheckedChaged(int id, boolean isChecked) {

		// One transaction hides every existing list and then adds or shows the chosen one, so only
		// one is visible after the single commit.
		FragmentTransaction transaction = fm.beginTransaction();

		hideFragments(transaction);

		switch (id) {
		case R.id.rb_not:
			type = "N";
			rb_not.setChecked(true);
			rb_has.setChecked(false);
			rb_not.setTextColor(getResources().getColor(R.color.white));
			rb_has.setTextColor(getResources().getColor(R.color.black));
			if (filterPopWindow != null) {
				filterPopWindow.setMoRenSelected(2);
				filterPopWindow.setIsShowHead(false);
			}

			if (itemNotRectificationFragment == null) {
				itemNotRectificationFragment = new WSItemNotRectificationFragment();
				if(isFromDataInspection){
					itemNotRectificationFragment.setFromDataInspection(true);
				}
				itemNotRectificationFragment.setPid(mPid);
				itemNotRectificationFragment.setButton(filter);
				itemNotRectificationFragment.setXjlx(mXjlx);
				itemNotRectificationFragment.setLinearLayout(linearLayout);
				itemNotRectificationFragment.setrectiFicationListener(new WSItemRefreshRectificationListener() {
					@Override
					public void reFresh(String name, String proids, String peoids) {
						if (itemRectificationFragment != null) {
							itemRectificationFragment.setFilterData(name, proids, false, peoids, type);
						}
					}
				});

				itemNotRectificationFragment.isShowFilterButton(new HideFilterButton() {
					@Override
					public void isShowButton(Boolean flag) {
						if (flag) {
							handler.postDelayed(runnable, 300);
						} else {
							filter.setVisibility(View.GONE);
						}
					}
				});

				transaction.add(R.id.content, itemNotRectificationFragment);
			} else {
				transaction.show(itemNotRectificationFragment);
			}
			mCunrrentFragment = itemNotRectificationFragment;
			break;
		case R.id.rb_has:
			// The second tab defaults to type "ALL", popup selection 0, and a visible popup
			// header.
			type = "ALL";
			rb_not.setChecked(false);
			rb_has.setChecked(true);
			rb_not.setTextColor(getResources().getColor(R.color.black));
			rb_has.setTextColor(getResources().getColor(R.color.white));
			if (filterPopWindow != null) {
				filterPopWindow.setMoRenSelected(0);
				filterPopWindow.setIsShowHead(true);
			}

			if (itemRectificationFragment == null) {
				itemRectificationFragment = new WSItemRectificationFragment();
				itemRectificationFragment.setPid(mPid);
				itemRectificationFragment.setButton(filter);
				itemRectificationFragment.setLinearLayout(linearLayout);
				itemRectificationFragment.setXjlx(mXjlx);
				// A new list starts from the filter fields current at creation time: the names,
				// proids and peoids last applied on the other tab, with type "ALL".
				itemRectificationFragment.setTaskInfo(names, proids, peoids, type);
				itemRectificationFragment.setrectiFicationListener(new WSItemRefreshRectificationListener() {
					@Override
					public void reFresh(String name, String proids, String peoids) {
						// Mirrors the not-rectified list's listener: this list's refreshes are
						// pushed into that list with the flag false.
						if (itemNotRectificationFragment != null) {
							itemNotRectificationFragment.setFilterData(name, proids, false, peoids, type);
						}
					}
				});
				itemRectificationFragment.isShowFilterButton(new HideFilterButton() {
					@Override
					public void isShowButton(Boolean flag) {
						if (flag) {
							handler.postDelayed(runnable, 300);
						} else {
							filter.setVisibility(View.GONE);
						}
					}
				});
				transaction.add(R.id.content, itemRectificationFragment);
			} else {
				transaction.show(itemRectificationFragment);
			}
			mCunrrentFragment = itemRectificationFragment;
			break;
		}
		// Stores the clicked view id itself, not a 0/1 position.
		mIndex = id;
		checked = isChecked;
		transaction.commitAllowingStateLoss();
	}

	public void filter(View view) {
		// The popup is anchored to the view R.id.top.
		filterPopWindow.showPopupWindow(findViewById(R.id.top));
	}

	/**
	 * Only lists already created are hidden; an unopened tab has nothing to hide.
	 */
	private void hideFragments(FragmentTransaction transaction) {
		if (itemNotRectificationFragment != null) {
			transaction.hide(itemNotRectificationFragment);
		}
		if (itemRectificationFragment != null) {
			transaction.hide(itemRectificationFragment);
		}

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putInt("index", mIndex);
		outState.putBoolean("checked", checked);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops any pending show of the filter button so it does not run after the activity is
		// destroyed.
		handler.removeCallbacksAndMessages(null);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// Falls back to 0 and true when the keys are absent.
		mIndex = savedInstanceState.getInt("index", 0);
		checked = savedInstanceState.getBoolean("checked", true);
	}
	
	@Override
	public void onBackPressed() {
		// Closes the activity directly.
		finish();
	}
}
