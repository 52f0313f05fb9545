/*
 * Shows a document attachment as a swipeable series of page images, with a page-jump wheel, a
 * rotate button and a delayed loading popup. onCreate reads the attachment id and title from the
 * intent and wires the buttons. It then requests page 1 over HTTP, and the response arrives on
 * mHandler carrying the total page count. That count sizes the pager adapter, whose listener is
 * registered through setOnSelectPager before this activity becomes the page-change listener, so
 * onPageSelected can forward selections to it. mCurrentPage, mTotalPage and the "n/N" label text
 * are kept in step by onPageSelected, and the jump wheel reads its starting page back out of that
 * label.
 */
package com.welmerex.kcool.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.Window;
import android.view.animation.AnticipateOvershootInterpolator;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.welmerex.kcool.R;
import com.welmerex.kcool.http.HttpThread;
import com.welmerex.kcool.http.event.ReqGetImageByAnnexIdEvent;
import com.welmerex.kcool.http.event.ReqKCoolEvent;
import com.welmerex.kcool.http.event.RspGetImageByAnnexIdEvent;
import com.welmerex.kcool.util.ActivityUtil;
import com.welmerex.kcool.util.UIGlobal;
import com.welmerex.kcool.view.ZoomImageView;
import com.welmerex.kcool.view.wheel.widget.StrericWheelAdapter;
import com.welmerex.kcool.view.wheel.widget.WheelView;

/***
 * 文档正文图片详情<br>
 */
public class KMGetImageByAnnexIdActivity extends MyBaseActivity2 implements ViewPager.OnPageChangeListener {
	/**
	 * 1-based number of the page on screen; it starts at 1 so the first request asks for page 1,
	 * and the rotate button turns it into a view index with mCurrentPage - 1.
	 */
	private int mCurrentPage = 1;
	/**
	 * Page count from the first response; while it is still 0, a click on the page label does not
	 * open the wheel.
	 */
	private int mTotalPage = 0;
	private String mAffixId = "";
	/**
	 * Built by mLoadRunnable, so it is null until that has run; a failed response sets it back to
	 * null, after which showLoadProgressBar does nothing.
	 */
	public PopupWindow loadPopupWindow;
	/**
	 * Receiver of page selections; mHandler assigns it before making this activity the pager's
	 * change listener, so it is set before any onPageSelected call arrives.
	 */
	private onSelectPagerListener ospi = null;
	private ViewPager mViewPager;
	private KMImageByAnnexViewPagerAdapter mAdapter;
	private TextView mPageText;
	/**
	 * Wheel labels 第1页 to 第N页, rebuilt on every label click.
	 */
	private String[] pageIndex = null;
	/**
	 * Orientation this activity last requested; the rotate button flips it, and the full-screen
	 * tap acts only when it is false.
	 */
	private boolean isPortrait = true;

	private Handler mLoadHandler = new Handler();
	/**
	 * Builds the popup and shows it in one step, so the popup object exists only once this has
	 * run.
	 */
	private Runnable mLoadRunnable = new Runnable() {
		@Override
		public void run() {
			initLoadProgressBar();
			showLoadProgressBar();
		}
	};

	/**
	 * Runs on the main thread and receives the HttpThread result for the page-count request; the
	 * loading popup is hidden whatever the outcome.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case ReqKCoolEvent.REQ_GET_IMAGEBYANNEXID_EVENT:
				hiddenLoadProgressBar();
				// Anything that is not a response event of the expected type is ignored, and the
				// pager stays empty.
				if (msg.obj != null && msg.obj instanceof RspGetImageByAnnexIdEvent) {
					RspGetImageByAnnexIdEvent rspEvt = (RspGetImageByAnnexIdEvent) msg.obj;
					if (rspEvt != null && rspEvt.isValidResult() && rspEvt.isSuccess()) {
						// 显示文档内容
						mTotalPage = rspEvt.getmTotalPage();
						// The adapter is created only once; a repeated response reuses it with its
						// original page count.
						if (mAdapter == null) {
							mAdapter = new KMImageByAnnexViewPagerAdapter(KMGetImageByAnnexIdActivity.this,
									mTotalPage, mAffixId);
						}
						// The listener must be set before the change listener below, because
						// onPageSelected calls it without a null check.
						setOnSelectPager(mAdapter.ospi);
						mViewPager.setAdapter(mAdapter);
						mViewPager.setOnPageChangeListener(KMGetImageByAnnexIdActivity.this);
						// Starts on the first page and writes the label in the "n/N" form that the
						// page-jump click parses back.
						mViewPager.setCurrentItem(0);
						mViewPager.setEnabled(false);
						mPageText.setText("1/" + mTotalPage + "\n" + "跳页");
					} else {
						// Dropping the popup reference makes later showLoadProgressBar calls
						// no-ops.
						loadPopupWindow = null;
						Toast.makeText(KMGetImageByAnnexIdActivity.this,
								getResources().getString(R.string.kcool_no_affixcontent), Toast.LENGTH_LONG).show();
					}
				}
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.kcool_layout_activity_knoimagedetails);
		// This runs once, about 200 ms after onCreate, and the page-count response may arrive
		// before it. Then hiddenLoadProgressBar cancels the pending show so no popup appears.
		mLoadHandler.postDelayed(mLoadRunnable, 200);
		// 返回按钮点击事件
		backClick(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mAdapter != null) {
					mAdapter.recycleAll();
				}
				finish();
			}
		});

		setIsbtFunVisibility(View.GONE);
		setImageViewBackGround(R.drawable.img_rotate);
		setIvFunClick(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Before the orientation changes, the zoom state of the current page's image is
				// reset; mCurrentPage - 1 turns the 1-based page into an index into the adapter's
				// views.
				if (mAdapter != null && mAdapter.getmViews() != null) {
					ZoomImageView tempIv = (ZoomImageView) mAdapter.getmViews().get(mCurrentPage - 1)
							.findViewById(R.id.zoom_image_view);
					tempIv.currentStatus = 1;
					tempIv.setCanMove(false);
					tempIv.invalidate();
				}
				// Landscape shows the full-screen overlay and hides the page label; portrait
				// reverses both.
				if (isPortrait == true) {
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
					findViewById(R.id.iv_full_screen).setVisibility(View.VISIBLE);
					mPageText.setVisibility(View.GONE);
					isPortrait = false;
				} else {
					findViewById(R.id.iv_full_screen).setVisibility(View.GONE);
					mPageText.setVisibility(View.VISIBLE);
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
					isPortrait = true;
				}
			}

		});

		Intent intent = getIntent();
		mAffixId = intent.getStringExtra("affixId");
		String knoName = intent.getStringExtra("knoName");
		TextView titleName = (TextView) findViewById(R.id.kcool_title_text);
		titleName.setText(knoName);
		titleName.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mPageText = (TextView) findViewById(R.id.page_text);
		mPageText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mTotalPage > 0) {
					pageIndex = new String[mTotalPage];
					for (int i = 0; i < mTotalPage; i++) {
						pageIndex[i] = "第" + (i + 1) + "页";
					}
					// The current page comes from the label text: for "3/10\n跳页" the text before
					// "/" is "3", so the wheel starts at index 2.
					String mPageTextStr = mPageText.getText().toString();
					int end = mPageTextStr.indexOf("/");
					int currentPageIndex = Integer.parseInt(mPageTextStr.substring(0, end));
					int count = 5;
					if (mTotalPage < 5) {
						count = mTotalPage;
					}
					initWheel(R.id.kcool_layout_view_rolling, pageIndex, currentPageIndex - 1, count);
					TextView done = (TextView) findViewById(R.id.kcool_layout_view_done);
					done.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							// The chosen label is parsed between 第 and 页: "第7页" gives 7, and the
							// pager moves to index 6, which fires onPageSelected for that page.
							String to = getWheelValue(R.id.kcool_layout_view_rolling);
							int start = to.indexOf("第") + 1;
							int end = to.indexOf("页");
							int position = Integer.valueOf(to.substring(start, end));
							mViewPager.setCurrentItem(position - 1);
							// After a jump the page_text_layout group is shown and the single
							// label is hidden; the back key brings the label back.
							findViewById(R.id.page_text_layout).setVisibility(View.VISIBLE);
							mPageText.setVisibility(View.GONE);
						}
					});
				}
			}
		});
		mViewPager = (ViewPager) findViewById(R.id.view_pager);

		findViewById(R.id.iv_full_screen).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping the overlay toggles the page label only in landscape.
				if (isPortrait == false) {
					if (mPageText.getVisibility() != View.VISIBLE) {
						mPageText.setVisibility(View.VISIBLE);
					} else {
						mPageText.setVisibility(View.GONE);
					}
				}
			}
		});

		initData();
	}

	private void initData() {
		// Requests page 1; its response supplies the total page count that sizes the adapter.
		getData(mCurrentPage);
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		// Forwards the 0-based position to the listener, then refreshes the label and keeps
		// mCurrentPage 1-based; for example, position 4 shows "5/N".
		ospi.setOnSelectPager(position);
		mPageText.setText((position + 1) + "/" + mTotalPage + "\n" + "跳页");
		mCurrentPage = position + 1;
	}

	public void getData(int currentPage) {
		// Without a network the request is skipped and the pending popup is cancelled, so the
		// pager stays empty.
		if (!ActivityUtil.isNetworkAvailable(KMGetImageByAnnexIdActivity.this)) {
			Toast.makeText(KMGetImageByAnnexIdActivity.this, "网络异常，请检查网络", Toast.LENGTH_LONG).show();
			hiddenLoadProgressBar();
		} else {
			ReqGetImageByAnnexIdEvent reqEvt = new ReqGetImageByAnnexIdEvent(mAffixId, currentPage);
			// The thread is given mHandler, where the response is handled.
			HttpThread httpThread = new HttpThread(mHandler, reqEvt, KMGetImageByAnnexIdActivity.this);
			httpThread.start();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		hasWindowFocus();
	}

	private void setOnSelectPager(onSelectPagerListener mOspl) {
		this.ospi = mOspl;
	}

	public interface onSelectPagerListener {
		public void setOnSelectPager(int position);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// When the page label is hidden (in landscape or after a jump), back restores the label
		// and the full-screen overlay and consumes the key; otherwise the normal back handling
		// runs.
		if (KeyEvent.KEYCODE_BACK == keyCode && View.GONE == mPageText.getVisibility()) {
			mPageText.setVisibility(View.VISIBLE);
			findViewById(R.id.iv_full_screen).setVisibility(View.VISIBLE);
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * 获取wheel当前值
	 */
	private String getWheelValue(int id) {
		return getWheel(id).getCurrentItemValue();
	}

	/**
	 * 获取wheelview
	 */
	private WheelView getWheel(int id) {
		return (WheelView) findViewById(id);
	}

	/**
	 * 滚动控件
	 */
	private void initWheel(int id, String[] strContents, int position, int count) {
		// Fills the wheel with the labels, shows five rows, starts at the given 0-based index and
		// wraps around at both ends.
		WheelView wheel = getWheel(id);
		wheel.setAdapter(new StrericWheelAdapter(strContents));
		wheel.setVisibleItems(5);
		wheel.setCurrentItem(position);
		wheel.setCyclic(true);
		wheel.setInterpolator(new AnticipateOvershootInterpolator());
	}

	public void initLoadProgressBar() {
		// Alpha and size come from UIGlobal; the popup and its layout are focusable so the layout
		// receives keys, and back there dismisses the popup while returning false so the key still
		// propagates.
		View layout = getLayoutInflater().inflate(R.layout.task_load_popupwindow, null);
		layout.getBackground().setAlpha(UIGlobal.loadPopupWindowAlpha);
		loadPopupWindow = new PopupWindow(layout);
		loadPopupWindow.setFocusable(true);
		loadPopupWindow.setWidth(UIGlobal.loadPopupWindowWidth);
		loadPopupWindow.setHeight(UIGlobal.loadPopupWindowHeight);
		layout.setFocusable(true);
		layout.setFocusableInTouchMode(true);
		layout.setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				switch (event.getKeyCode()) {
				case KeyEvent.KEYCODE_BACK:
					hiddenLoadProgressBar();
					break;
				}
				return false;
			}
		});
	}

	public void showLoadProgressBar() {
		if (loadPopupWindow != null) {
			// The popup is centred over the pager's parent; nothing happens until
			// initLoadProgressBar has run.
			loadPopupWindow.showAtLocation((View) mViewPager.getParent(), Gravity.CENTER, 0, 0);
		}
	}

	public void hiddenLoadProgressBar() {
		// The pending runnable is removed first so the popup cannot appear after this hide;
		// dismiss runs only for a popup that is on screen.
		mLoadHandler.removeCallbacks(mLoadRunnable);
		if (loadPopupWindow != null && loadPopupWindow.isShowing()) {
			loadPopupWindow.dismiss();
		}
	}
}
