/*
 * Shows one drifting book passed in the launch intent under "INFO": header counts, a cover image,
 * and a two-page pager with footprints at index 0 and comments at index 1. Taps on the two tab
 * layouts and swipes between pages both go through the tab click handlers, so the tab colours,
 * isComment and the current page stay in step. A receiver registered at the end of initView raises
 * the comment count or refreshes the footprint page. onDestroy releases the share API, recycles
 * the bitmaps, unregisters the receiver and broadcasts the possibly updated info. The title-bar
 * icon opens a share board whose link is built from the book id.
 */
package com.welmerex.ebookdrift;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welmerex.kcool.R;
import com.welmerex.kcool.activity.MyBaseActivity2;
import com.welmerex.kcool.http.event.RspGetUserRoleLevelEvent;
import com.welmerex.kcool.receiver.CustomShareBoard;
import com.welmerex.kcool.util.ActivityUtil;
import com.welmerex.kcool.util.FastBlur;
import com.welmerex.kcool.view.NoScrollViewPager;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.umeng.socialize.UMShareAPI;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class DriftEBookDetails extends MyBaseActivity2 {
	private ImageView iv_head_bg, iv_head_logo;
	private TextView shaken_number_tv, drift_number_tv, drifting_trail_number_tv,
			comment_number_tv, comment_tv, drifting_trail;
	/**
	 * The list order fixes the page index: footprint first, comments second, matching the
	 * positions checked in onPageSelected.
	 */
	private List<Fragment> fragments = new ArrayList<Fragment>();
	private DriftEBookCommFragment commFragment;
	private DriftFootprintFragment footFragment;
	private DriftInfo info;
	private UpdateCommReceiver mReceiver;
	private RelativeLayout drift_comment_layout, drifting_trail_layout;
	private NoScrollViewPager pager;
	private PagerAdapter adapter;
	public static final String UPDATE_COMM_ACTION = "UPDATE_COMM_ACTION";
	public static final String UPDATE_FOOTPR_RECEIVE_STAT = "UPDATE_FOOTPR_RECEIVE_STAT";
	private Bitmap gaussBg;
	private Bitmap bg;
	/**
	 * Passed as the radius argument to FastBlur.fastblur when the header background is blurred.
	 */
	private int blurNumber = 120;
	/**
	 * Starts false, matching page 0 as the first page shown; each tab handler acts only when this
	 * flag says the other tab is active.
	 */
	private boolean isComment = false;
	private String jumpType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.drift_ebook_details);
		initTitleBar();
		initView();
	}

	/**
	 * Replaces the text function button with a 20dp square share icon; the dip-to-pixel conversion
	 * keeps it the same physical size on any screen density.
	 */
	private void initTitleBar() {
		setIsbtFunVisibility(View.GONE);
		setIsIvFunVisibility(View.VISIBLE);
		getIvFun().setImageResource(R.drawable.drift_share_item_layout);
		int imgW = ActivityUtil.dip2px(this, 20);
		ViewGroup.LayoutParams layoutParams = getIvFun()
				.getLayoutParams();
		layoutParams.width = imgW;
		layoutParams.height = imgW;
		getIvFun().setLayoutParams(layoutParams);
		getIvFun().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				share();
			}
		});
	}

	private void initView() {
		// Without the extra the activity finishes at once, so every field set below stays null on
		// that path.
		info = (DriftInfo) getIntent().getSerializableExtra("INFO");
		if (info == null) {
			finish();
		} else {
			// The server can send the literal text "null", so it is treated like an empty title
			// and the button falls back to a back label.
			if (!TextUtils.isEmpty(info.BOOKNAME)
					&& !info.BOOKNAME.equals("null")) {
				setLeftBtnText(info.BOOKNAME);
			} else {
				setLeftBtnText("返回");
			}
			iv_head_bg = (ImageView) findViewById(R.id.iv_head_bg);
			iv_head_logo = (ImageView) findViewById(R.id.iv_head_logo);
			shaken_number_tv = (TextView) findViewById(R.id.shaken_number_tv);
			drift_number_tv = (TextView) findViewById(R.id.drift_number_tv);
			drifting_trail_number_tv = (TextView) findViewById(R.id.drifting_trail_number_tv);
			comment_number_tv = (TextView) findViewById(R.id.comment_number_tv);
			drift_comment_layout = (RelativeLayout) findViewById(R.id.drift_comment_layout);
			drifting_trail_layout = (RelativeLayout) findViewById(R.id.drifting_trail_layout);
			shaken_number_tv.setText("被" + info.LOOKSIZE + "个人摇到过");
			drift_number_tv.setText("漂流过" + info.RECEIVESIZE + "个人");

			if (!TextUtils.isEmpty(info.BOOKCOMSIZE)
					&& !info.BOOKCOMSIZE.equals("null")) {
				comment_number_tv.setText(info.BOOKCOMSIZE + "评论");
			} else {
				comment_number_tv.setText("0评论");
			}

			// The footprint count reuses RECEIVESIZE, the same figure shown in the drift line
			// above.
			if (!TextUtils.isEmpty(info.RECEIVESIZE)
					&& !info.RECEIVESIZE.equals("null")) {
				drifting_trail_number_tv.setText(info.RECEIVESIZE + "足迹");
			} else {
				drifting_trail_number_tv.setText("0足迹");
			}

			commFragment = new DriftEBookCommFragment();
			footFragment = new DriftFootprintFragment();
			commFragment.setDriftInfo(info);
			footFragment.setDriftInfo(info);
			comment_tv = (TextView) findViewById(R.id.comment_tv);
			drifting_trail = (TextView) findViewById(R.id.drifting_trail);
			pager = (NoScrollViewPager) findViewById(R.id.view_page);
			adapter = new PagerAdapter(getSupportFragmentManager());
			fragments.add(footFragment);
			fragments.add(commFragment);
			pager.setAdapter(adapter);
			pager.setCurrentItem(0);
			// A limit of 2 keeps both pages attached, so switching tabs does not rebuild either
			// fragment.
			pager.setOffscreenPageLimit(2);
			// setCurrentItem also fires onPageSelected, which clicks the tab again; the isComment
			// guard in each tab handler makes that second click a no-op, so there is no loop.
			pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

				public void onPageSelected(int position) {
					if (position == 0) {
						drifting_trail_layout.performClick();
					} else if (position == 1) {
						drift_comment_layout.performClick();
					}
				}

				public void onPageScrolled(int arg0, float arg1, int arg2) {

				}

				public void onPageScrollStateChanged(int arg0) {

				}
			});
			drift_comment_layout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Example: tapping comments from the footprint page sets the flag, recolours
					// the tabs and moves to page 1; onPageSelected(1) then clicks this layout
					// again and nothing happens.
					if (!isComment) {
						isComment = true;
						comment_tv.setTextColor(Color.parseColor("#f99d32"));
						drifting_trail.setTextColor(Color.parseColor("#333333"));
						pager.setCurrentItem(1);
					}
				}
			});
			drifting_trail_layout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (isComment) {
						isComment = false;
						comment_tv.setTextColor(Color.parseColor("#333333"));
						drifting_trail.setTextColor(Color.parseColor("#f99d32"));
						pager.setCurrentItem(0);
					}
				}
			});
			// "FOOTPRINT" changes nothing on a fresh start because page 0 is already active; only
			// "COMMENT" actually switches pages.
			jumpType = getIntent().getStringExtra("TYPE");
			if (!TextUtils.isEmpty(jumpType) && jumpType.equals("FOOTPRINT")) {
				drifting_trail_layout.performClick();
			} else if (!TextUtils.isEmpty(jumpType)
					&& jumpType.equals("COMMENT")) {
				drift_comment_layout.performClick();
			}
			getImageBg();
			mReceiver = new UpdateCommReceiver();
			IntentFilter filter = new IntentFilter(UPDATE_COMM_ACTION);
			filter.addAction(UPDATE_FOOTPR_RECEIVE_STAT);
			// The two actions come from other screens: one raises the comment count, the other
			// makes the footprint page reload its receive state.
			registerReceiver(mReceiver, filter);
		}

	}

	/**
	 * Loads only the cover into the logo view; the error drawable doubles as the placeholder while
	 * loading, and the loaded bitmap is kept in bg.
	 */
	private void getImageBg() {
		ImageLoader.getInstance().loadImage(
				ActivityUtil.getImageUrlByPath(info.BOOKPHOTO),
				ActivityUtil.options2, new ImageLoadingListener() {

					@Override
					public void onLoadingStarted(String arg0, View arg1) {
						iv_head_logo
								.setImageResource(R.drawable.kcool_file_download_error);
					}

					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
						// Keeping the bitmap here lets onDestroy recycle it and lets BlurTask use
						// it as the blur source.
						bg = loadedImage;
						iv_head_logo.setImageBitmap(bg);
					}

					@Override
					public void onLoadingCancelled(String arg0, View arg1) {

					}

					@Override
					public void onLoadingFailed(String arg0, View arg1,
							FailReason arg2) {
						iv_head_logo
								.setImageResource(R.drawable.kcool_file_download_error);
					}
				});
	}

	/**
	 * Blurs bg off the main thread, then messages UIHandler, because the view may only be updated
	 * on the main thread.
	 */
	class BlurTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... arg0) {
			gaussBg = new FastBlur().fastblur(bg, blurNumber, iv_head_bg);
			UIHandler.sendEmptyMessage(1);
			return null;
		}

	}

	/**
	 * Shows the blurred bitmap at 20% opacity as the header background for any message it
	 * receives.
	 */
	private Handler UIHandler = new Handler() {
		@SuppressLint("NewApi")
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			iv_head_bg.setAlpha((float) 0.2);
			iv_head_bg.setImageBitmap(gaussBg);
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 清空回调接口
		UMShareAPI.get(this).release();
		if (gaussBg != null) {
			gaussBg.recycle();
		}
		if (bg != null) {
			bg.recycle();
		}
		// mReceiver is null when INFO was missing, because initView returned before registering
		// it.
		if (mReceiver != null) {
			unregisterReceiver(mReceiver);
		}
		// Sends the info, including any comment count raised by setCommNumber, so the screen that
		// opened this one can refresh its numbers.
		Intent intent = new Intent("UPDATE_COMM__NUMBER_ACTION");
		intent.putExtra("INFO", info);
		sendBroadcast(intent);
	}

	private class PagerAdapter extends FragmentStatePagerAdapter {

		public PagerAdapter(FragmentManager fm) {
			super(fm);

		}

		@Override
		public Fragment getItem(int position) {
			return fragments.get(position);
		}

		public int getCount() {
			return fragments.size();
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// After recreation the pager may hand back a restored page, so footFragment is
			// pointed at the footprint page actually shown.
			Fragment f = (Fragment) super.instantiateItem(container, position);
			if (f instanceof DriftFootprintFragment) {
				footFragment = (DriftFootprintFragment) f;
			}
			return f;
		}
	}

	class UpdateCommReceiver extends BroadcastReceiver {
		public void onReceive(Context context, Intent intent) {
			// Actions other than these two are ignored.
			if (intent.getAction().equals(UPDATE_COMM_ACTION)) {
				setCommNumber();
			} else if (intent.getAction().equals(UPDATE_FOOTPR_RECEIVE_STAT)) {
				// Uses the footprint fragment that instantiateItem last recorded, so after the
				// activity is recreated the call reaches the restored page.
				footFragment.updateReceiveState();
			}
		}
	}

	/**
	 * Counts one new comment locally without asking the server. Example: "12" becomes "13"; empty
	 * or "null" is first set to "0", so it becomes "1". Text that is not a whole number makes
	 * parseInt throw.
	 */
	private void setCommNumber() {
		if (TextUtils.isEmpty(info.BOOKCOMSIZE) || info.BOOKCOMSIZE.equals("null")) {
			info.BOOKCOMSIZE = "0";
		}
		info.BOOKCOMSIZE = (Integer.parseInt(info.BOOKCOMSIZE) + 1) + "";
		comment_number_tv.setText(info.BOOKCOMSIZE + "评论");
	}

	/**
	 * 分享
	 */
	private void share() {
		RspGetUserRoleLevelEvent rspGetUserRoleLevelEvent = new RspGetUserRoleLevelEvent();
		rspGetUserRoleLevelEvent.shareTitle = "K-CooL图书漂流功能火热上线";
		rspGetUserRoleLevelEvent.shareImage = ActivityUtil.getImageUrlByPath(info.BOOKPHOTO);
		rspGetUserRoleLevelEvent.shareContent = "忙碌工作之余，你还读书吗？";
		rspGetUserRoleLevelEvent.shareViewTitle = "K-Cool图书漂流功能火热上线";
		postShare(rspGetUserRoleLevelEvent);
	}

	/**
	 * The book id goes into the link parameters, so the shared URL points at this book; the board
	 * is anchored at the bottom of the window's decor view.
	 */
	private void postShare(RspGetUserRoleLevelEvent shareEntity) {
		shareEntity.shareType = 1;
		LinkedHashMap<String, String> parames = new LinkedHashMap<String, String>();
		parames.put("typeName", "float");
		parames.put("typeCode", "1");
		parames.put("bookId", info.ID);
		shareEntity.shareUrl = ActivityUtil.getDriftShareURL(parames, global);
		CustomShareBoard menuWindow = new CustomShareBoard(DriftEBookDetails.this,
		        shareEntity);
		// 显示窗口
		menuWindow.showAtLocation(getWindow().getDecorView(),
				Gravity.BOTTOM, 0, 0); // 设置layout在PopupWindow中显示的位置
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Hands the result to the share SDK so it can finish a share that went through another
		// app.
		UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
	}
}
