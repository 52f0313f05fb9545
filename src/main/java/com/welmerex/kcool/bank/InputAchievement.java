/*
 * Loads one day's work-plan items for the PMID and COPYWPID passed in the Intent, builds one input
 * row per item, lists earlier report records, and submits the entered values. onCreate wires the
 * views, then initDate formats today's date and starts a fetch on an HttpThread. The response
 * comes back through mHandler, which calls assignment to fill or reuse the rows and to enable
 * editing when ISEDIT is "Y". click gathers every row into a Gson payload and posts it; a
 * successful save triggers a quiet refetch and a broadcast.
 */
package com.welmerex.kcool.bank;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.welmerex.kcool.R;
import com.welmerex.kcool.activity.MyBaseActivity2;
import com.welmerex.kcool.http.HttpThread;
import com.welmerex.kcool.http.event.ReqFindPmWorkPlanByUserDayList;
import com.welmerex.kcool.http.event.ReqKCoolEvent;
import com.welmerex.kcool.http.event.ReqSaveWorkPlanItemContent;
import com.welmerex.kcool.http.event.RspFindPmWorkPlanByUserDayList;
import com.welmerex.kcool.http.event.RspSaveWorkPlanItemContent;
import com.welmerex.kcool.util.ActivityUtil;
import com.welmerex.kcool.util.Global;
import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class InputAchievement extends MyBaseActivity2 {
	private Button input_business, mSeeAchievementBt;
	private TextView date_tv;
	/**
	 * Year, month and day strings from splitting the "yyyy-MM-dd" text of today; each refetch
	 * rebuilds the request date from them, so it stays on the day the screen was opened.
	 */
	private String[] dates;
	
	private LinearLayout layout_main, button_layout, content_layout;
	private ListView mListView;
	private InputDataApapter mAdapter;
	
	private String mPmId, mCopyWpId = "";

	private RspFindPmWorkPlanByUserDayList rspEdit;
	private List<EditInfo> editList = new ArrayList<EditInfo>();
	/**
	 * True only until the first assignment, so the keyboard is requested on the first load and not
	 * after later refetches.
	 */
	private boolean flag = true;
	
	/**
	 * Row views keyed by item ID, so a refetch updates the rows already shown instead of adding
	 * duplicates; click and setAllEnabled read the EditTexts through this map.
	 */
	private HashMap<String, View> mViewMaps = new HashMap<String, View>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.input_achievement_layout);
		initView();
		initDate();
	}

	private void initView() {
		setLeftBtnText("网点每日业绩");
		setIsbtFunVisibility(View.GONE);
		
		input_business = (Button) findViewById(R.id.input_business);
		mSeeAchievementBt = (Button) findViewById(R.id.see_achievement);
		date_tv = (TextView) findViewById(R.id.date_tv);
		layout_main = (LinearLayout) findViewById(R.id.layout_main);
		button_layout = (LinearLayout) findViewById(R.id.button_layout);
		content_layout = (LinearLayout) findViewById(R.id.content_layout);
		// The map is still empty here, so this changes nothing; rows get their enabled state at
		// the end of assignment.
		setAllEnabled(false);
		mListView = (ListView) findViewById(R.id.list_view);
		mAdapter = new InputDataApapter();
		mListView.setAdapter(mAdapter);
		input_business.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				click();
			}
		});
		mSeeAchievementBt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(v.getContext(), BanlActivity.class);			
				intent.putExtra("data_tag_discuss_id", mPmId);
				intent.putExtra("COPYWPID", mCopyWpId);
				// Request code 0 is not checked; onActivityResult reacts only to result code 110.
				startActivityForResult(intent, 0);
			}
		});
	}
	
	private void initDate() {
		mPmId = getIntent().getStringExtra("PMID");
		mCopyWpId = getIntent().getStringExtra("COPYWPID");
		if(TextUtils.isEmpty(mCopyWpId)){
			mCopyWpId = "";
		}
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		dates = formatter.format(new Date()).split("-");
		String date = dates[0] + "-" + dates[1] + "-" + dates[2];
		date_tv.setText(dates[0] + "年" + dates[1] + "月" + dates[2] + "日");
		// The first fetch shows the loading dialog; later refetches pass false.
		findPmWorkPlanByUserDayList(mPmId, mCopyWpId, date, true);
	}
	
	/**
	 * When offline, only a toast appears; no dialog is shown and no request is made.
	 */
	private void findPmWorkPlanByUserDayList(String pmId, String copyWpId, String date, boolean isShowLoad) {
		if (!ActivityUtil.isNetworkAvailable(this)) {
			Toast.makeText(this, "网络异常，请检查网络", Toast.LENGTH_LONG).show();
		}else {
			if (isShowLoad) {
				showLoadingDialog();
			}
			ReqFindPmWorkPlanByUserDayList event = new ReqFindPmWorkPlanByUserDayList(pmId, copyWpId, date);
			HttpThread thread = new HttpThread(mHandler, event, this);
			thread.start();
		}
	}
	
	/**
	 * The response map is keyed by the string indexes "0" to size-1, so rows are visited in that
	 * order; a row view is inflated only the first time its ID is seen.
	 */
	private void assignment(RspFindPmWorkPlanByUserDayList rsp) {
		rspEdit = rsp;
		HashMap<String, AchievementValueBen> maps = rsp.getMaps();
		for (int i = 0; i < maps.size(); i++) {
			AchievementValueBen ben = maps.get(String.valueOf(i));
			View view = mViewMaps.get(ben.ID);
			if (view == null) {
				view = LayoutInflater.from(this).inflate(R.layout.input_achievment_item, null);
				content_layout.addView(view);
				mViewMaps.put(ben.ID, view);
			}
			if(ben != null && !TextUtils.isEmpty(ben.NAME)){
				TextView tv = (TextView) view.findViewById(R.id.new_name);
				// Full-width parentheses become ASCII ones before display.
				tv.setText(ben.NAME.replaceAll("（", "(").replaceAll("）", ")"));
			}
			// An empty VALUE leaves the field as it is, so it does not clear text already shown.
			if(ben != null && !TextUtils.isEmpty(ben.VALUE)){
				EditText et = (EditText) view.findViewById(R.id.new_edit);
				et.setText(ben.VALUE);
			}
			if(ben != null){
				View item_line = view.findViewById(R.id.item_line);
				// Only the last row shows its item_line divider.
				if(i == maps.size() - 1){
					item_line.setVisibility(View.VISIBLE);
				}else{
					item_line.setVisibility(View.GONE);
				}
			}
		}
		// A header entry is inserted at position 0 of the list taken from the response; the
		// adapter draws position 0 as the "上报记录:" title.
		editList = rsp.getEditLists();
		EditInfo info = new EditInfo();
		info.EDITUSERNAME = "上报记录:";
		editList.add(0, info);
		mAdapter.notifyDataSetChanged();
		// Any ISEDIT value other than "Y" disables the submit button and every field.
		if (rsp.getISEDIT().equals("Y")) {
			input_business.setEnabled(true);
			input_business.setBackground(getResources().getDrawable(R.drawable.common_button_score_sub));
			input_business.setTextColor(Color.WHITE);
			setAllEnabled(true);
			// Moves the cursor to the end of the first row's text; focus and keyboard are
			// requested only while flag is still true.
			if (mViewMaps.size() > 0 && content_layout.getChildCount() > 0) {
				View view = content_layout.getChildAt(0);
				EditText et = (EditText) view.findViewById(R.id.new_edit);
				et.setSelection(et.getText().length());
				if(flag){
					ActivityUtil.requestInput(this, et);	
				}
			}
		} else {
			input_business.setEnabled(false);
			input_business.setBackground(getResources().getDrawable(R.drawable.common_no_button_sub));
			input_business.setTextColor(getResources().getColor(android.R.color.darker_gray));
			setAllEnabled(false);
		}
		flag = false;
		computeListViewHight();
	}

	/**
	 * Sets the history list to the height left below the other parts: screen height minus
	 * layout_main, button_layout, the status bar (top of the visible frame) and the title bar. For
	 * example, 1920 - 600 - 150 - 60 - 110 gives 1000. It runs 100 ms later so those views have
	 * been laid out.
	 */
	private void computeListViewHight() {
		final int height = ActivityUtil.getScreenHeight(this);
		Rect frame = new Rect();
		InputAchievement.this.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
		final int statusBarHeight = frame.top;
		layout_main.postDelayed(new Runnable() {
			@Override
			public void run() {
				int h = height - layout_main.getHeight() - button_layout.getHeight() - statusBarHeight - getTitleBar().getHeight();
				Log.d("InputAchievement", "content_layout.getHeight()=" + content_layout.getHeight());
				ViewGroup.LayoutParams params = mListView.getLayoutParams();
				params.height = h;
				mListView.setLayoutParams(params);
			}
		}, 100);
	}

	@SuppressWarnings("unused")
	class PlanItem {
		List<Data> wpItems;
	}

	/**
	 * Does nothing until a response has arrived. It builds {"wpItems":[{"id":..,"content":..}]} in
	 * index order and then appends an entry holding EDITID and the current user name. An empty
	 * field stops with a toast naming that item, and nothing is sent.
	 */
	private void click() {
		if (rspEdit != null) {
			HashMap<String, AchievementValueBen> maps = rspEdit.getMaps();
			PlanItem item = new PlanItem();
			item.wpItems = new ArrayList<Data>();
			for (int i = 0; i < maps.size(); i++) {				
				AchievementValueBen ben = maps.get(String.valueOf(i));
				Data data = new Data();
				data.id = ben.ID;
				EditText et = (EditText) mViewMaps.get(ben.ID).findViewById(R.id.new_edit);
				data.content = et.getText().toString();
				if (TextUtils.isEmpty(data.content)) {
					Toast.makeText(this, ben.NAME + "不能为空", Toast.LENGTH_SHORT).show();
					return;
				}
				item.wpItems.add(data);
			}
			Data data = new Data();
			data.id = rspEdit.getEDITID();
			data.content = Global.getGlobal(this).getUserName();
			if (TextUtils.isEmpty(data.content)) {
				Toast.makeText(this, "上报人不能为空", Toast.LENGTH_SHORT).show();
				return;
			}
			item.wpItems.add(data);
			String myData = new Gson().toJson(item);
			// AUTHID and EDITID come from the last fetch response, so a save always refers to the
			// data currently shown.
			saveWorkPlanItemContent(mPmId, mCopyWpId, rspEdit.getAUTHID(), myData, rspEdit.getEDITID());
		}
	}

	@SuppressWarnings("unused")
	class Data {
		String id;
		String content;
	}

	private void saveWorkPlanItemContent(String pmid, String pwid, String authId, String myData, String editid) {
		if (!ActivityUtil.isNetworkAvailable(this)) {
			Toast.makeText(this, "网络异常，请检查网络", Toast.LENGTH_LONG).show();
		} else {
			showLoadingDialog();
			// The ISEDIT flag of the last response is sent along with the save.
			ReqSaveWorkPlanItemContent event = new ReqSaveWorkPlanItemContent(pmid, pwid, authId, myData, editid, rspEdit.getISEDIT());
			HttpThread thread = new HttpThread(mHandler, event, this);
			thread.start();
		}
	}

	private void setAllEnabled(boolean enabled) {
		for (String key : mViewMaps.keySet()) {
			EditText et = (EditText) mViewMaps.get(key).findViewById(R.id.new_edit);
			et.setEnabled(enabled);
		}
	}

	/**
	 * The dialog is dismissed after a fetch whether or not the result is valid, but only when obj
	 * has the expected response type.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == ReqKCoolEvent.REQ_ReqFindPmWorkPlanByUserDayList) {// 获取内容
				if (msg.obj != null && msg.obj instanceof RspFindPmWorkPlanByUserDayList) {
					RspFindPmWorkPlanByUserDayList rsp = (RspFindPmWorkPlanByUserDayList) msg.obj;
					if (rsp.isValidResult()) {
						assignment(rsp);
					} else {
						Toast.makeText(getApplicationContext(), "请求失败", Toast.LENGTH_SHORT).show();
					}
					dissLoadingDialog();
				}
			} else if (msg.what == ReqKCoolEvent.REQ_saveWorkPlanItemContent) {
				if (msg.obj != null && msg.obj instanceof RspSaveWorkPlanItemContent) {
					RspSaveWorkPlanItemContent rsp = (RspSaveWorkPlanItemContent) msg.obj;
					if (rsp.isValidResult()) {
						// After a successful save the loading dialog stays open; the silent
						// refetch's response closes it in the branch above.
						String date = dates[0] + "-" + dates[1] + "-" + dates[2];
						findPmWorkPlanByUserDayList(mPmId, mCopyWpId, date, false);
						Intent intent = new Intent("UPDATE_WSInspectionActivity");
						sendBroadcast(intent);
						Toast.makeText(getApplicationContext(), "提交成功", Toast.LENGTH_SHORT).show();
					} else {
						dissLoadingDialog();
						Toast.makeText(getApplicationContext(), "请求失败", Toast.LENGTH_SHORT).show();
					}
				}
			}
		};
	};

	/**
	 * Renders editList. Position 0 is the header title in black; every other row shows name, time
	 * and "上报" in gray.
	 */
	class InputDataApapter extends BaseAdapter {

		@Override
		public int getCount() {
			return editList.size();
		}

		@Override
		public Object getItem(int position) {
			return editList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup arg2) {
			ViewHolder viewHolder = null;
			if (convertView == null) {
				convertView = LayoutInflater.from(InputAchievement.this).inflate(R.layout.input_data_apapter, null);
				viewHolder = new ViewHolder();
				viewHolder.data_tv = (TextView) convertView.findViewById(R.id.data_tv);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			String str = "";
			EditInfo info = (EditInfo) getItem(position);
			if (position == 0) {
				str = info.EDITUSERNAME;
				viewHolder.data_tv.setTextColor(Color.BLACK);
			} else {
				str = info.EDITUSERNAME + "  " + info.EDITTIME + "  " + "上报";
				viewHolder.data_tv.setTextColor(Color.rgb(128, 128, 128));
			}
			viewHolder.data_tv.setText(str);
			return convertView;
		}

		class ViewHolder {
			TextView data_tv;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == 110) {
			String date = dates[0] + "-" + dates[1] + "-" + dates[2];
			// Refetches with an empty copyWpId rather than mCopyWpId.
			findPmWorkPlanByUserDayList(mPmId, "", date, false);
		}
	};
}
