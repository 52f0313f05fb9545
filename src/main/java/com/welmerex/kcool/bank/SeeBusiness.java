/*
 * Shows a daily performance table for one date: a fixed left list of ranks and names beside a grid
 * of values fetched over HTTP. onCreate reads the PMID, COPYWPID, ZNAME and DATE extras, and
 * initDate then sends one of two requests through HttpThread, handing it mHandler. The handler
 * fills mTitleHeadList and maps, which the two adapters read, and sets the cell width. Picking a
 * new date rebuilds dates and repeats the request, while tapping a name reopens this screen with
 * ZNAME set, which hides the date button and requests that name's list. After the first non-empty
 * table, an orientation listener and the title-bar button rotate the screen, and column widths are
 * recomputed on each configuration change.
 */
package com.welmerex.kcool.bank;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.welmerex.kcool.R;
import com.welmerex.kcool.activity.MyBaseActivity2;
import com.welmerex.kcool.http.HttpThread;
import com.welmerex.kcool.http.event.ReqFindPmWorkPlanDayList;
import com.welmerex.kcool.http.event.ReqFindPmWorkPlanDayUserList;
import com.welmerex.kcool.http.event.ReqKCoolEvent;
import com.welmerex.kcool.http.event.RspFindPmWorkPlanDayList;
import com.welmerex.kcool.util.ActivityUtil;
import com.welmerex.kcool.view.NoScrollListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class SeeBusiness extends MyBaseActivity2 {
	/**
	 * Values of isChangeScree: NULL lets the orientation sensor rotate freely, while PORTRAIT and
	 * LANG record a manual flip made by flipScreens.
	 */
	private static final int CHANGE_SCREE_FLAG_NULL = 0;
	// 竖屏
	private static final int CHANGE_SCREE_FLAG_PORTRAIT = 1;
	// 横屏
	private static final int CHANGE_SCREE_FLAG_LANG = 2;
	/**
	 * Left-column labels read by TableHeadAdapter: row 0 is the header, later rows are names in
	 * rank order.
	 */
	private List<String> mTitleHeadList = new ArrayList<String>();
	/**
	 * Grid rows read by TableContentAdapter, keyed by row index as a string ("0", "1", ...); row 0
	 * holds the header cells.
	 */
	private HashMap<String, ArrayList<String>> maps = new HashMap<String, ArrayList<String>>();
	private NoScrollListView mListView;
	private NoScrollListView mScroListView;
	private ImageView mDateImg;
	private TextView mDateTimeTv;
	private LinearLayout mShowLayout;
	private ScrollView mMianLayout;
	private Button mSeeBusiness;
	private String mPmId;
	private String zName;
	/**
	 * Year, month and day as strings, month 1-based; passed on when a name is tapped so the new
	 * screen opens on the same date.
	 */
	private String[] dates;
	private String mCopyWpId;
	/**
	 * Value columns per row, taken from the response; it stays 0 until data loads, which makes
	 * onConfigurationChanged skip resizing.
	 */
	private int mContentSize = 0;
	private TableHeadAdapter mTableHeadAdapter;
	private TableContentAdapter mTableContentAdapter;
	private DatePickerDialog mPickerDialog;
	/**
	 * mMonth is 1-based after the date image is tapped but 0-based after onDateSet, and
	 * updateDisplayDate adds one to it.
	 */
	private int mYear = 0;// 年月日
	private int mMonth = 0;
	private int mDay = 0;
	private OrientationEventListener mOrientationListener = null;
	/**
	 * Set by flipScreens so the sensor does not undo a manual flip, and cleared once the device is
	 * physically turned to match.
	 */
	private int isChangeScree = CHANGE_SCREE_FLAG_NULL;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.see_business_layout);
		initView();
		initDate();
	}

	private void initView() {
		mListView = (NoScrollListView) findViewById(R.id.list_view);
		mScroListView = (NoScrollListView) findViewById(R.id.scro_list_view);
		mDateImg = (ImageView) findViewById(R.id.date_img);
		mDateTimeTv = (TextView) findViewById(R.id.date_time_tv);
		mShowLayout = (LinearLayout) findViewById(R.id.show_layout);
		mMianLayout = (ScrollView) findViewById(R.id.main_layout);
		mSeeBusiness = (Button) findViewById(R.id.see_business);
		mTableHeadAdapter = new TableHeadAdapter();
		mTableContentAdapter = new TableContentAdapter();
		mListView.setAdapter(mTableHeadAdapter);
		mScroListView.setAdapter(mTableContentAdapter);
		mPmId = getIntent().getStringExtra("PMID");
		zName = getIntent().getStringExtra("ZNAME");
		mCopyWpId = getIntent().getStringExtra("COPYWPID");

		// An empty ZNAME marks the top-level view of all names; otherwise the screen shows one
		// name and uses it as the title.
		if (TextUtils.isEmpty(zName)) {
			setLeftBtnText("网点每日业绩");
		} else {
			setLeftBtnText(zName);
		}
		setRightText("切换横屏");
		setbtnOnclick(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				flipScreens();
			}
		});
		mDateImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// dates is parsed again on every tap, so the picker opens on the shown date;
				// DatePickerDialog takes a 0-based month, hence the minus one.
				mYear = Integer.parseInt(dates[0]);
				mMonth = Integer.parseInt(dates[1]);
				mDay = Integer.parseInt(dates[2]);
				mPickerDialog = new DatePickerDialog(view.getContext(),
						mDateSetListener, mYear, mMonth - 1, mDay);
				mPickerDialog.show();
			}
		});
		mSeeBusiness.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The button reuses the date image's click handling.
				mDateImg.performClick();
			}
		});
	}

	/**
	 * 初始化手机方向旋转事件监听
	 */
	private void initOrientationListener() {
		// Created only once, after the first non-empty table, so later reloads add no further
		// listeners.
		if (mOrientationListener == null) {
			mOrientationListener = new OrientationEventListener(this) {

				@Override
				public void onOrientationChanged(int orientation) {
					// 手机旋转竖
					if ((orientation >= 0 && orientation <= 30)
							|| orientation >= 330) {
						// Near-upright reading (0 to 30, or 330 and above): skipped while a manual
						// landscape flip is pending. After flipScreens forces landscape the flag
						// is LANG, so holding the phone upright keeps landscape until a 230 to 310
						// reading clears the flag.
						if (isChangeScree != CHANGE_SCREE_FLAG_LANG) {
							if (!ActivityUtil.getScreenDirection(SeeBusiness.this)) {
								setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
							}
							isChangeScree = CHANGE_SCREE_FLAG_NULL;
						}
					} else if (orientation >= 230 && orientation <= 310) {
						// 手机旋转横
						if (isChangeScree != CHANGE_SCREE_FLAG_PORTRAIT) {
							// Sideways reading (230 to 310): skipped while a manual portrait flip
							// is pending, otherwise landscape is requested when getScreenDirection
							// is true and the flag is cleared. Readings from 31 to 229 and from
							// 311 to 329 change nothing.
							if (ActivityUtil.getScreenDirection(SeeBusiness.this)) {
								setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
							}
							isChangeScree = CHANGE_SCREE_FLAG_NULL;
						}
					}
				}
			};

			mOrientationListener.enable();
		}
	}

	/**
	 * 初始化日期
	 */
	private void initDate() {
		dates = getIntent().getStringArrayExtra("DATE");
		String date = null;
		// DATE must be exactly three parts (year, month, day); anything else falls back to today.
		if (dates == null || dates.length != 3) {
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
			date = formatter.format(new Date());
			// 没有传入日期时使用当天
			dates = date.split("-");
		} else {
			// Rebuilds the yyyy-MM-dd string that the requests take from the three parts.
			date = dates[0] + "-" + dates[1] + "-" + dates[2];
		}
		mDateTimeTv.setText(dates[0] + "年" + dates[1] + "月" + dates[2] + "日");
		// The top level requests the whole list; with a name, the date button is hidden and only
		// that name's list is requested.
		if (TextUtils.isEmpty(zName)) {
			findPmWorkPlanDayList(mPmId, mCopyWpId, date);
		} else {
			mSeeBusiness.setVisibility(View.GONE);
			findPmWorkPlanDayUserList(mPmId, mCopyWpId, date, zName);
		}
	}

	/**
	 * 请求数据
	 */
	private void findPmWorkPlanDayList(String pmId, String copyWpId, String date) {
		// Without a network only a toast is shown, so no loading dialog is left open.
		if (!ActivityUtil.isNetworkAvailable(this)) {
			Toast.makeText(this, "网络异常，请检查网络", Toast.LENGTH_LONG).show();
		} else {
			showLoadingDialog();
			ReqFindPmWorkPlanDayList event = new ReqFindPmWorkPlanDayList(pmId, copyWpId,
					date);
			// HttpThread is given mHandler, which dismisses the loading dialog and handles the
			// reply.
			HttpThread thread = new HttpThread(mHandler, event, this);
			thread.start();
		}
	}

	/**
	 * 请求数据
	 */
	private void findPmWorkPlanDayUserList(String pmId, String copyWpId,
			String date, String zName) {
		if (!ActivityUtil.isNetworkAvailable(this)) {
			Toast.makeText(this, "网络异常，请检查网络", Toast.LENGTH_LONG).show();
		} else {
			showLoadingDialog();
			ReqFindPmWorkPlanDayUserList event = new ReqFindPmWorkPlanDayUserList(pmId,
					copyWpId, date, zName);
			HttpThread thread = new HttpThread(mHandler, event, this);
			thread.start();
		}
	}

	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// The dialog is dismissed for every message, before its type is checked.
			dissLoadingDialog();
			switch (msg.what) {
			case ReqKCoolEvent.REQ_findPmWorkPlanDayList:
				if (msg.obj != null
						&& msg.obj instanceof RspFindPmWorkPlanDayList) {
					RspFindPmWorkPlanDayList rsp = (RspFindPmWorkPlanDayList) msg.obj;
					if (rsp.isValidResult()) {
						TableBen ben = rsp.getBen();
						// Missing or empty names or rows switch to the empty layout and leave the
						// previous lists and the listener state as they were.
						if (ben == null || ben.NAMELIST == null
								|| ben.NAMELIST.size() == 0
								|| ben.CONTENTLIST == null
								|| ben.CONTENTLIST.size() == 0) {
							mMianLayout.setVisibility(View.GONE);
							mShowLayout.setVisibility(View.VISIBLE);
						} else {
							mMianLayout.setVisibility(View.VISIBLE);
							mShowLayout.setVisibility(View.GONE);
							mTitleHeadList.clear();
							mTitleHeadList.addAll(ben.NAMELIST);
							mTableHeadAdapter.notifyDataSetChanged();
							// Column count and width are set before notifying the content adapter,
							// because its getView sizes the cells from both.
							mContentSize = rsp.getContentSize();
							maps.clear();
							maps.putAll(ben.CONTENTLIST);
							mTableContentAdapter.setW(getWidth(mContentSize));
							mTableContentAdapter.notifyDataSetChanged();
							// Rotation support starts only once there is a table; until then
							// flipScreens does nothing.
							initOrientationListener();
						}
					} else {
						Toast.makeText(getApplicationContext(), "请求数据失败",
								Toast.LENGTH_SHORT).show();
					}
				}
				break;
			}
		}

	};

	/**
	 * Builds the fixed left column, where each row is a 50dp rank cell plus a name cell, both
	 * inflated from tablehead_item.
	 */
	class TableHeadAdapter extends BaseAdapter {
		class ViewHolder {
			TextView[] textView;
			View[] line;
		}

		@Override
		public int getCount() {
			return mTitleHeadList.size();
		}

		@Override
		public Object getItem(int position) {
			return mTitleHeadList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				LinearLayout layout = new LinearLayout(SeeBusiness.this);
				layout.setOrientation(LinearLayout.HORIZONTAL);
				holder = new ViewHolder();
				holder.textView = new TextView[2];
				holder.line = new View[2];
				for (int i = 0; i < 2; i++) {
					View view = LayoutInflater.from(SeeBusiness.this).inflate(
							R.layout.tablehead_item, null);
					holder.textView[i] = (TextView) view
							.findViewById(R.id.head_tv);
					holder.line[i] = view.findViewById(R.id.line);
					layout.addView(view);
				}
				ViewGroup.LayoutParams params = holder.textView[0]
						.getLayoutParams();
				params.width = ActivityUtil.dip2px(SeeBusiness.this, 50);
				holder.textView[0].setLayoutParams(params);
				convertView = layout;
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			String str = getItem(position).toString();
			// Names longer than six characters show only their first six, but the click handler
			// still passes the full trimmed name.
			if (str.length() > 6) {
				holder.textView[1].setText(str.substring(0, 6));
			} else {
				holder.textView[1].setText(str);
			}
			holder.line[0].setVisibility(View.GONE);
			// Row 0 is the orange, non-clickable header labelled with the rank title; other rows
			// show their position as the rank, so the first name is ranked 1.
			if (position == 0) {
				holder.textView[1].setTextColor(Color.WHITE);
				holder.textView[1].setBackgroundColor(Color.rgb(248, 158, 46));
				holder.textView[1].setOnClickListener(null);
				holder.textView[0].setText("排名");
				holder.textView[0].setTextColor(Color.WHITE);
				holder.textView[0].setBackgroundColor(Color.rgb(248, 158, 46));
			} else {
				if (TextUtils.isEmpty(zName)) {
					holder.textView[1]
							.setBackgroundResource(R.drawable.see_business_bg);
				} else {
					holder.textView[1].setBackgroundResource(R.color.white);
				}
				holder.textView[1].setTextColor(Color.rgb(105, 193, 241));
				// Tapping a name opens a new instance of this screen for that name and date; on a
				// name screen the click does nothing.
				holder.textView[1].setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (TextUtils.isEmpty(zName)) {
							Intent intent = new Intent(v.getContext(),
									SeeBusiness.class);
							intent.putExtra("PMID", mPmId);
							intent.putExtra("DATE", dates);
							intent.putExtra("COPYWPID", mCopyWpId);
							intent.putExtra("ZNAME", getItem(position)
									.toString().trim());
							SeeBusiness.this.startActivity(intent);
						}
					}
				});
				holder.textView[0].setText(position + "");
				holder.textView[0].setBackgroundColor(Color.WHITE);
				holder.textView[0].setTextColor(Color.BLACK);
			}
			holder.textView[0].setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
			return convertView;
		}
	}

	/**
	 * Builds the value grid with one row per maps entry and mContentSize cells per row, each of
	 * width w.
	 */
	class TableContentAdapter extends BaseAdapter {
		class ViewHolder {
			View[] leftLins;
			View[] RightLines;
			TextView[] textView;
			LinearLayout layout;
		}

		private int w = 0;

		@Override
		public int getCount() {
			return maps.size();
		}

		@Override
		public ArrayList<String> getItem(int position) {
			// Rows are looked up by String.valueOf(position), so the map must use the keys "0" to
			// count minus 1.
			return maps.get(String.valueOf(position));
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A recycled row is rebuilt when its cell count differs from mContentSize, as after a
			// reply with a different column count.
			if (convertView == null
					|| ((ViewHolder) convertView.getTag()).textView.length != mContentSize) {
				holder = new ViewHolder();
				holder.layout = new LinearLayout(SeeBusiness.this);
				holder.layout.setOrientation(LinearLayout.HORIZONTAL);
				holder.textView = new TextView[mContentSize];
				holder.RightLines = new View[mContentSize];
				holder.leftLins = new View[mContentSize];
				for (int i = 0; i < mContentSize; i++) {
					View v = LayoutInflater.from(SeeBusiness.this).inflate(
							R.layout.tablehead_item, null);
					holder.leftLins[i] = v.findViewById(R.id.left_line);
					TextView tv = (TextView) v.findViewById(R.id.head_tv);
					holder.textView[i] = tv;
					ViewGroup.LayoutParams params = tv.getLayoutParams();
					params.width = w;
					tv.setLayoutParams(params);
					holder.RightLines[i] = v.findViewById(R.id.line);
					holder.layout.addView(v);
				}
				convertView = holder.layout;
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
				// Reused rows still get the current w, which changes after rotation.
				for (int i = 0; i < mContentSize; i++) {
					ViewGroup.LayoutParams params = holder.textView[i].getLayoutParams();
					params.width = w;
					holder.textView[i].setLayoutParams(params);
				}
			}
			ArrayList<String> contentList = getItem(position);
			int size = contentList.size();
			// The right divider shows only on the last cell and the left one is hidden on the
			// first, so neighbouring cells share one line.
			for (int i = 0; i < mContentSize; i++) {
				if (i == mContentSize - 1) {
					holder.RightLines[i].setVisibility(View.VISIBLE);
				} else {
					holder.RightLines[i].setVisibility(View.GONE);
				}
				if (i == 0) {
					holder.leftLins[i].setVisibility(View.GONE);
				} else {
					holder.leftLins[i].setVisibility(View.VISIBLE);
				}

				// Row 0 is the orange header row, matching the left column's header.
				if (position == 0) {
					holder.textView[i].setTextColor(Color.WHITE);
					holder.textView[i].setBackgroundColor(Color.rgb(248, 158, 46));
				} else {
					holder.textView[i].setBackgroundColor(Color.WHITE);
					holder.textView[i].setTextColor(Color.BLACK);
				}

				// Full-width brackets become ASCII and the unit word and full-width colon are
				// dropped; in a row shorter than mContentSize, the extra cells keep their earlier
				// text.
				if (i < size) {
					holder.textView[i].setText(contentList.get(i).replace("（", "(")
							.replace("）", ")").replace("单位", "").replace("：", ""));
				}
			}
			return convertView;
		}

		/**
		 * Only stores the width; callers must call notifyDataSetChanged for it to take effect.
		 */
		public void setW(int w) {
			this.w = w;
		}
	}

	/**
	 * 计算每个数值的宽度
	 */
	private int getWidth(int size) {
		// Zero columns return 0 before any division.
		if (size == 0) {
			return 0;
		}
		int w = ActivityUtil.getScreenWidth(this);
		int rst;
		// getScreenDirection true is treated as portrait here, since flipScreens then requests
		// landscape: 50dp is added back and more than three columns are sized in thirds. Otherwise
		// at most five columns share the width, less 3dp each.
		if (ActivityUtil.getScreenDirection(this)) {
			rst = (w - mListView.getWidth() - ActivityUtil.dip2px(this, 5)
					+ ActivityUtil.dip2px(this, 50));
		} else {
			if (size > 5) {
				size = 5;
			}
			// Example: a 1000px screen, a 200px left list, 5dp = 10px and 3dp = 6px, with eight
			// columns capped at five, gives 1000 - 200 - 10 - 30 = 760, so 152px per cell.
			rst = (w - mListView.getWidth() - ActivityUtil.dip2px(this, 5))
					- (ActivityUtil.dip2px(this, 3) * size);
		}
		// Three or fewer columns split the space evenly; in the else branch size is already capped
		// at five.
		if (size <= 3) {
			return rst / size;
		} else {
			return getScreenDirectionRatio(rst, size);
		}
	}

	/**
	 * 根据屏幕方向计算总列比例
	 */
	private int getScreenDirectionRatio(int rst, int size) {
		// Portrait sizes columns so three fit on screen; otherwise the space is divided by the
		// column count.
		return ActivityUtil.getScreenDirection(this) ? rst / 3 : rst / size;
	}

	private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {

		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			// Compares against a 1-based mMonth parsed from dates, so only a different date
			// triggers a reload.
			if (!(mYear == year && mMonth == monthOfYear + 1 && mDay == dayOfMonth)) {
				mYear = year;
				mMonth = monthOfYear;
				mDay = dayOfMonth;
				updateDisplayDate();
			}
		}
	};

	/**
	 * 更新显示日期并重新请求数据
	 */
	private void updateDisplayDate() {
		StringBuffer buff = new StringBuffer();
		buff.append(mYear).append("-");
		// Adds one to the 0-based month and zero-pads month and day, so month index 2 and day 5
		// give "-03-05".
		if (mMonth + 1 < 10) {
			buff.append("0" + (mMonth + 1));
		} else {
			buff.append(mMonth + 1);
		}
		buff.append("-");
		if (mDay < 10) {
			buff.append("0" + mDay);
		} else {
			buff.append(mDay);
		}
		// dates is refreshed so the next picker and any drill-down use the new date.
		dates = buff.toString().split("-");
		mDateTimeTv.setText(dates[0] + "年" + dates[1] + "月" + dates[2] + "日");
		if (TextUtils.isEmpty(zName)) {
			findPmWorkPlanDayList(mPmId, mCopyWpId, buff.toString());
		} else {
			findPmWorkPlanDayUserList(mPmId, mCopyWpId, buff.toString(), zName);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (ActivityUtil.getScreenDirection(this)) {
			setRightText("切换为横屏");
		} else {
			setRightText("切换为竖屏");
		}
		// Before data loads there is nothing to resize.
		if (mTableContentAdapter == null || mTableHeadAdapter == null
				|| mContentSize == 0) {
			return;
		}
		// Cell width depends on the new screen width, so both lists are redrawn.
		mTableContentAdapter.setW(getWidth(mContentSize));
		mTableHeadAdapter.notifyDataSetChanged();
		mTableContentAdapter.notifyDataSetChanged();
	}

	@Override
	protected void onDestroy() {
		if (mOrientationListener != null) {
			// Stops the sensor callbacks started by initOrientationListener.
			mOrientationListener.disable();
		}
		super.onDestroy();
	}

	/**
	 * 切换横竖屏
	 */
	private void flipScreens() {
		// Does nothing until the listener exists, which is only after a table has loaded; the flag
		// keeps the sensor from immediately reversing this request.
		if (mOrientationListener != null) {
			if (ActivityUtil.getScreenDirection(this)) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				isChangeScree = CHANGE_SCREE_FLAG_LANG;
			} else {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				isChangeScree = CHANGE_SCREE_FLAG_PORTRAIT;
			}
		}
	}

}
