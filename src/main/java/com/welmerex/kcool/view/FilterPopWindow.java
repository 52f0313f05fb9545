/*
 * Shows a full-window filter popup over a dimmed background, with a grid of four status choices
 * and two filter pages, projects and people, switched by a radio group and a sliding indicator
 * image. The constructor order matters: the status list is filled before the grid adapter is built
 * from it, and the pager and buttons are looked up before initListener attaches handlers to them.
 * Grid taps are forwarded to itemListener. The commit button joins the selections of both pages
 * into comma-separated names, project ids and people ids for GetReSultOnClickListener, and a reset
 * from either page clears both pages and notifies ReSetReSultOnClickListener.
 */
package com.welmerex.kcool.view;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioGroup;

import com.welmerex.kcool.R;
import com.welmerex.kcool.fragment.GridChoiceAdapter;
import com.welmerex.kcool.model.SelectedGridItem;
import com.welmerex.kcool.util.ActivityUtil;

import java.util.ArrayList;
import java.util.List;

public class FilterPopWindow extends PopupWindow {

	private View conentView;
	private Context mContext;
	private GridView grid;
	private GridChoiceAdapter adapter;
	private GetReSultOnClickListener getReSultOnClickListener;
	private ReSetReSultOnClickListener reSetReSultOnClickListener;

	private GridChoiceAdapter.getSelectedItemListener itemListener;

	private LinearLayout rl_top;

	private View viewLine;
	private Button commit, reset;
	/**
	 * Commit results, rebuilt from empty on every commit click and cleared by either reset.
	 */
	private String names = "", proids = "", peoids = "";

	private String mPid;

	PeopleFilterView peopleFilterView;
	ProjectFilterView projectFilterView;

	@SuppressLint("NewApi")
	public FilterPopWindow(Context context, String mPid) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mContext = context;
		this.mPid = mPid;
		conentView = inflater.inflate(R.layout.filter_popup_dialog, null);

		// 导入布局

		this.setContentView(conentView);
		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		this.setFocusable(true);
		// ARGB black with partial alpha, which dims whatever lies behind the full-window popup.
		ColorDrawable dw = new ColorDrawable(0xb0000000);
		this.setBackgroundDrawable(dw);

		this.setAnimationStyle(R.style.AnimationFilterPop);

		// initItemData must run before initGridView because the adapter takes mList as built.
		// mList is already non-null here because field initializers run before this constructor
		// body.
		initItemData();
		initGridView(conentView);
		initViewPager(inflater, conentView);

		initListener();
	}

	/**
	 * Marks only the item at postion as selected, so an index outside 0 to 3 leaves all four
	 * unselected. The adapter is then given the same list and redrawn, and each flag is logged
	 * under the tag boolean.
	 */
	public void setMoRenSelected(int postion) {
		for (int i = 0; i < mList.size(); i++) {
			if (i == postion) {
				mList.get(postion).setSelected(true);
			} else {
				mList.get(i).setSelected(false);
			}
		}
		if (adapter != null) {
			adapter.setData(mList);
			adapter.notifyDataSetChanged();
		}
		for (SelectedGridItem iterable_element : mList) {
			Log.i("boolean", iterable_element.isSelected() + "");
		}
	}

	public void setIsShowHead(boolean isShow) {
		if (isShow) {
			// Acts only when both views were found in the layout; otherwise the call does nothing.
			if (null != viewLine && null != rl_top) {
				viewLine.setVisibility(View.VISIBLE);
				rl_top.setVisibility(View.VISIBLE);
			}
		} else {
			if (null != viewLine && null != rl_top) {
				viewLine.setVisibility(View.GONE);
				rl_top.setVisibility(View.GONE);
			}
		}
	}

	public GridChoiceAdapter.getSelectedItemListener getItemListener() {
		return itemListener;
	}

	public void setItemListener(
			GridChoiceAdapter.getSelectedItemListener onItemListener) {
		this.itemListener = onItemListener;
	}

	ArrayList<SelectedGridItem> mList = new ArrayList<SelectedGridItem>();

	private void initItemData() {
		// Display labels paired with the codes ALL, Y, N and Q; only the first starts selected.
		SelectedGridItem gridItem0 = new SelectedGridItem("全部", "ALL", true);
		SelectedGridItem gridItem1 = new SelectedGridItem("已整改项", "Y", false);
		SelectedGridItem gridItem2 = new SelectedGridItem("未整改项", "N", false);
		SelectedGridItem gridItem3 = new SelectedGridItem("其他", "Q", false);

		mList.add(gridItem0);
		mList.add(gridItem1);
		mList.add(gridItem2);
		mList.add(gridItem3);
	}

	private void initGridView(View view) {
		grid = (GridView) view.findViewById(R.id.grid);
		adapter = new GridChoiceAdapter(mList, mContext, true);
		// Forwarding through the field lets callers set or replace itemListener at any time after
		// construction; taps made while it is null are dropped.
		adapter.setItemListener(new GridChoiceAdapter.getSelectedItemListener() {

			@Override
			public void getSelectedItem(SelectedGridItem gridItem) {
				if (itemListener != null) {
					itemListener.getSelectedItem(gridItem);
				}
			}
		});

		grid.setAdapter(adapter);
	}

	public void setonClickListener(View.OnClickListener onClickListener) {
		// The listener sits on the root content view, so it receives clicks on areas that no child
		// consumes, such as the dimmed space.
		conentView.setOnClickListener(onClickListener);
	}

	public void showPopupWindow(View parent) {

		// Acts as a toggle: a call while the popup is showing dismisses it. The -44 dp offset,
		// converted to pixels by ActivityUtil.dip2px, lifts the popup so that its top edge sits 44
		// dp above the anchor's bottom edge.
		if (!this.isShowing()) {
			// 以下拉方式显示popupwindow
			this.showAsDropDown(parent, 0,
					-ActivityUtil.dip2px(mContext, 44));
		} else {
			this.dismiss();
		}
	}

	public static interface ReSetReSultOnClickListener {
		public void onClick();
	}

	public static interface GetReSultOnClickListener {
		public void onClick(String names, String proids, String peoids);
	}

	public void setReSetReSultOnClickListener(
			ReSetReSultOnClickListener reSetReSultOnClickListener) {
		this.reSetReSultOnClickListener = reSetReSultOnClickListener;
	}

	public void setGetReSultOnClickListener(
			GetReSultOnClickListener getReSultOnClickListener) {
		this.getReSultOnClickListener = getReSultOnClickListener;
	}

	private View projectPage;
	private View peoplePage;
	private List<View> listViews;
	private NoScrollViewPager mViewPager;
	private RadioGroup mRadioGroup;
	private ImageView mImageView;
	private android.widget.RadioButton mRadioButton1;
	private android.widget.RadioButton mRadioButton2;
	private float mCurrentCheckedRadioLeft;

	private void initViewPager(LayoutInflater inflater, View v) {

		rl_top = (LinearLayout) v.findViewById(R.id.rl_top);
		viewLine = v.findViewById(R.id.view);
		commit = (Button) v.findViewById(R.id.commit);
		reset = (Button) v.findViewById(R.id.reset);
		commit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clearing first means each commit reflects only the current page selections, so
				// proids and peoids each end up holding at most one id.
				names = "";
				proids = "";
				peoids = "";
				if (projectFilterView != null
						&& projectFilterView.getSelectedText() != null) {
					// getSelectedText yields a pair: index 0 is the display name and index 1 is
					// the id.
					String name = projectFilterView.getSelectedText()[0];
					String id = projectFilterView.getSelectedText()[1];
					if (TextUtils.isEmpty(names)) {
						names = name;
					} else {
						if (!names.contains(name)) {
							names += "," + name;
						}
					}
					if (TextUtils.isEmpty(proids)) {
						proids = id;
					} else {
						if (!proids.contains(id)) {
							proids += "," + id;
						}
					}
				}
				if (peopleFilterView != null
						&& peopleFilterView.getSelectedText() != null) {
					String name = peopleFilterView.getSelectedText()[0];
					String id = peopleFilterView.getSelectedText()[1];
					// Names from both pages share one string, and the people name is added after a
					// comma unless it already appears inside names. For example, project P1 with
					// id 12 and people U1 with id 7 give names P1,U1, proids 12 and peoids 7.
					if (TextUtils.isEmpty(names)) {
						names = name;
					} else {
						if (!names.contains(name)) {
							names += "," + name;
						}
					}
					if (TextUtils.isEmpty(peoids)) {
						peoids = id;
					} else {
						if (!peoids.contains(id)) {
							peoids += "," + id;
						}
					}
				}

				if (getReSultOnClickListener != null) {
					getReSultOnClickListener.onClick(names, proids, peoids);
				}
			}
		});
		listViews = new ArrayList<View>();
		// Both pages receive the same commit and reset buttons.
		projectFilterView = new ProjectFilterView(mContext, mPid, commit, reset);
		projectFilterView
				.setReSetReSultOnClickListener(new ReSetReSultOnClickListener() {

					@Override
					public void onClick() {
						// On the project page, the clearing happens only when a reset listener is
						// registered, whereas the people page below clears both pages regardless
						// and only its notification depends on the listener.
						if (reSetReSultOnClickListener != null) {
							names = "";
							proids = "";
							peoids = "";
							if (projectFilterView != null) {
								projectFilterView.reSet();
							}
							if (peopleFilterView != null) {
								peopleFilterView.reSet();
							}

							reSetReSultOnClickListener.onClick();
						}
					}
				});

		projectPage = projectFilterView.getView();
		peopleFilterView = new PeopleFilterView(mContext, mPid, commit, reset);
		peopleFilterView
				.setReSetReSultOnClickListener(new ReSetReSultOnClickListener() {

					@Override
					public void onClick() {
						names = "";
						proids = "";
						peoids = "";
						if (peopleFilterView != null) {
							peopleFilterView.reSet();
						}
						if (projectFilterView != null) {
							projectFilterView.reSet();
						}

						if (reSetReSultOnClickListener != null) {
							reSetReSultOnClickListener.onClick();
						}
					}
				});
		peoplePage = peopleFilterView.getView();

		listViews.add(projectPage);
		listViews.add(peoplePage);
		mViewPager = (NoScrollViewPager) v.findViewById(R.id.pager);
		mRadioGroup = (RadioGroup) v.findViewById(R.id.radio);
		mRadioButton1 = (android.widget.RadioButton) v.findViewById(R.id.btn1);
		mRadioButton2 = (android.widget.RadioButton) v.findViewById(R.id.btn2);
		mImageView = (ImageView) v.findViewById(R.id.img1);

		// The first button is checked before its left position is read, so
		// mCurrentCheckedRadioLeft is 0 and every indicator animation starts from there.
		mRadioButton1.setChecked(true);
		mCurrentCheckedRadioLeft = getCurrentCheckedRadioLeft();
		// Page order follows listViews: index 0 is projects and index 1 is people, matching btn1
		// and btn2.
		mViewPager.setAdapter(new MyPagerAdapter(listViews));
		mViewPager.setCurrentItem(0);

	}

	private void initListener() {

		mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.btn1:
					imageTranslateAnimation(0f);
					mViewPager.setCurrentItem(0);
					break;
				case R.id.btn2:
					// The second tab moves the indicator right by one image width, so the image
					// width is the distance between the two tab positions.
					imageTranslateAnimation(mImageView.getWidth() * 1f);
					mViewPager.setCurrentItem(1);
					break;

				default:
					break;
				}
			}
		});
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				((android.widget.RadioButton) mRadioGroup.getChildAt(position)).setChecked(true);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
	}

	@SuppressLint("NewApi")
	public void imageTranslateAnimation(float position) {
		// Always animates from the stored left rather than from the indicator's current
		// translation, taking 100 ms.
		ObjectAnimator oa = ObjectAnimator.ofFloat(mImageView, "translationX",
				mCurrentCheckedRadioLeft, position);
		oa.setDuration(100);
		oa.start();
	}

	private float getCurrentCheckedRadioLeft() {
		// getWidth is 0 before layout; this is called only in initViewPager while button 1 is
		// checked, so it yields 0 there.
		if (mRadioButton1.isChecked()) {
			return 0f;
		} else if (mRadioButton2.isChecked()) {
			return mImageView.getWidth() * 1f;
		}
		return 0f;
	}

	/**
	 * Serves a fixed list of already built page views. instantiateItem returns the view itself as
	 * the page key, which is why isViewFromObject compares identity.
	 */
	public class MyPagerAdapter extends PagerAdapter {

		public List<View> mListViews;

		public MyPagerAdapter(List<View> mListViews) {
			this.mListViews = mListViews;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(mListViews.get(position));
		}

		@Override
		public void finishUpdate(View arg0) {

		}

		@Override
		public int getCount() {
			return mListViews.size();
		}

		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(mListViews.get(position), 0);
			return mListViews.get(position);
		}

		@Override
		public boolean isViewFromObject(View container, Object object) {
			return container == object;
		}

		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {

		}

		@Override
		public Parcelable saveState() {
			// Returning null means the adapter saves no pager state to restore later.
			return null;
		}

		@Override
		public void startUpdate(View arg0) {
		}
	}

}
