/*
 * Shows per-item bar charts of statistics for one chosen work plan and one day. onCreate reads the
 * ids passed in the Intent, sets the date to today and requests the work plan list. The reply to
 * that request picks or restores the selected plan and then requests that day's statistics.
 * Picking another plan in the drop-down or another date in the picker repeats the statistics
 * request, and each reply replaces the list that ItemBaseAdapter draws as one ChartView per row.
 * Requests run on HttpThread and come back to mHandler, which also closes the shared loading
 * dialog.
 */
package com.welmerex.kcool.bank;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.welmerex.kcool.R;
import com.welmerex.kcool.extend.view.ChartConfig;
import com.welmerex.kcool.extend.view.ChartView;
import com.welmerex.kcool.http.HttpThread;
import com.welmerex.kcool.http.event.ReqFindPmWorkPlanDayStatisticsList;
import com.welmerex.kcool.http.event.ReqFindWorkPlanListEvent;
import com.welmerex.kcool.http.event.ReqKCoolEvent;
import com.welmerex.kcool.http.event.RspFindWorkPlanListEvent;
import com.welmerex.kcool.http.event.RsqFindPmWorkPlanDayStatisticsList;
import com.welmerex.kcool.util.ActivityUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class AchievementActivity extends Activity{
	private ListView mListView;
	private ItemBaseAdapter mItemAdapter;
	/**
	 * Rows drawn by the adapter; each successful statistics reply replaces this list rather than
	 * adding to it.
	 */
	private List<StatisticalBen> list = new ArrayList<StatisticalBen>();
	private int screenWidth,screenHeight;;
	private LinearLayout mShowLayout;
	private TextView mDateTimeTv;
	private Button mSeeBusiness,mInputBusiness;
	private DatePickerDialog mPickerDialog;
	private int mYear = 0;
	private int mMonth = 0;
	private int mDay = 0;
	/**
	 * Selected day as yyyy-MM-dd, sent with every statistics request.
	 */
	private String mCurrDate;
	private String mPMID,mCopyWpId;
	/**
	 * mCurrDate split into year, 1-based month and day strings; read by setDateTime and passed to
	 * SeeBusiness.
	 */
	private String[] dates;
	/**
	 * One loading dialog shared by both requests: created on first use, re-shown afterwards, and
	 * dismissed by mHandler.
	 */
	private AlertDialog mLoadingDialog;
	private TextView mSpinnerTv,mShowHistory;
	private LinearLayout mSpinnerLayout;
	private BranchListPopWindow mBranchListPopWindow ;
	/**
	 * Initialised empty, and a null plan list in a reply is swapped for an empty one.
	 */
	private List<WpInfo> mWpInfos = new ArrayList<WpInfo>();
	
	/**
	 * monthOfYear arrives 0-based; updateDisplayDate adds 1 when it builds the date string.
	 */
	private DatePickerDialog.OnDateSetListener mDateSetListener= new DatePickerDialog.OnDateSetListener(){
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,int dayOfMonth){
			mYear = year;
			mMonth = monthOfYear;
			mDay = dayOfMonth;
			updateDisplayDate();
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.achievement_layout);
		initView();
		mPMID = this.getIntent().getStringExtra("data_tag_discuss_id");
		mCopyWpId = this.getIntent().getStringExtra("COPYWPID");
		// A missing extra is stored as an empty string, which the handler later treats as "no
		// preselected plan".
		if(TextUtils.isEmpty(mCopyWpId)){
			mCopyWpId = "";
		}
		// The screen size read here is used later by the adapter to size each chart.
		screenWidth = ActivityUtil.getScreenWidth(this);
		screenHeight = ActivityUtil.getScreenHeight(this);
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		mCurrDate = formatter.format(new Date());
		dates = mCurrDate.split("-");
		mDateTimeTv.setText(dates[0]+"年"+dates[1]+"月"+dates[2]+"日");
		// Starts the chain: the plan list reply triggers the first statistics request.
		findWorkPlanList(mPMID);
	}
	
	private void initView(){
		mListView = (ListView) findViewById(R.id.list);
		mShowLayout = (LinearLayout) findViewById(R.id.show_layout);
		mDateTimeTv = (TextView) findViewById(R.id.date_time_tv);
		mSeeBusiness = (Button) findViewById(R.id.see_business);
		mInputBusiness = (Button) findViewById(R.id.input_business);
		mShowHistory = (TextView) findViewById(R.id.show_history);
		mSpinnerLayout = (LinearLayout) findViewById(R.id.spinner_layout);
		mSpinnerTv = (TextView) findViewById(R.id.spinner_tv);
		
		mItemAdapter = new  ItemBaseAdapter();
		mListView.setAdapter(mItemAdapter);
		// Three controls open the same date picker.
		mShowHistory.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setDateTime();
			}
		});
		mInputBusiness.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				setDateTime();
			}
		});
		
		mDateTimeTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setDateTime();
			}
		});
		mSeeBusiness.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent mIntent =new Intent(v.getContext(),SeeBusiness.class);
				// Passes the year/month/day string array and the current ids to SeeBusiness.
				mIntent.putExtra("DATE", dates);
				mIntent.putExtra("PMID", mPMID);
				mIntent.putExtra("COPYWPID", mCopyWpId);
				startActivity(mIntent);
			}
		});
		
		mSpinnerLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The popup is built once, with the plan list held at that moment, and is reused
				// on later clicks.
				if(mBranchListPopWindow == null){
					mBranchListPopWindow = new BranchListPopWindow(v.getContext());
					mBranchListPopWindow.setDatas(mWpInfos);
					mBranchListPopWindow.serItemListener(new BranchListPopWindow.BranchItemLitener() {
						
						@Override
						public void onItemClick(WpInfo wpInfo) {
							// Reloads only when a different name is picked, so reselecting the
							// current plan sends no request.
							if(!mSpinnerTv.getText().equals(wpInfo.WPNAME)){
								mSpinnerTv.setText(wpInfo.WPNAME);
								mCopyWpId =wpInfo.WPID;
								findPmWorkPlanDayStatisticsList(mPMID, mCopyWpId, mCurrDate);
							}
						}
					});
				}
				mBranchListPopWindow.showAsDropDown(mSpinnerLayout, 0, 5);
			}
		});
	}
	
	/**
	 * Rebuilds mCurrDate from the picker fields with zero padding: month index 2 and day 5 become
	 * "03" and "05".
	 */
	private void updateDisplayDate(){
		StringBuffer buff = new StringBuffer();
		buff.append(mYear);
		buff.append("-");
		if((mMonth+1)<10){
			buff.append("0"+(mMonth+1));
		}else{
			buff.append(mMonth+1);
		}
		buff.append("-");
		if(mDay<10){
			buff.append("0"+mDay);
		}else{
			buff.append(mDay);
		}
		
		dates = buff.toString().split("-");
		mDateTimeTv.setText(dates[0]+"年"+dates[1]+"月"+dates[2]+"日");
		mCurrDate = buff.toString();
		findPmWorkPlanDayStatisticsList(mPMID, mCopyWpId, mCurrDate);
	}
	
	private Handler mHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			// Every reply closes the loading dialog, whatever its request code.
			if(mLoadingDialog != null){
				mLoadingDialog.dismiss();
			}
			switch(msg.what){
			// day statistics response
			case ReqKCoolEvent.REQ_findPmWorkPlanDayStatisticsList:
				if(msg != null && msg.obj instanceof RsqFindPmWorkPlanDayStatisticsList){
					RsqFindPmWorkPlanDayStatisticsList evnt = (RsqFindPmWorkPlanDayStatisticsList) msg.obj;
					if(evnt.isValidResult()){
						list = evnt.getBenList();
						// An empty result hides the list and shows mShowLayout instead.
						if(list.size() ==0){
							mListView.setVisibility(View.GONE);
							mShowLayout.setVisibility(View.VISIBLE);
						}else{
							mListView.setVisibility(View.VISIBLE);
							mShowLayout.setVisibility(View.GONE);
							mItemAdapter.notifyDataSetChanged();
						}
					}else{
						// A failed request only shows a toast; the previous rows stay in place.
						Toast.makeText(getApplicationContext(), "请求失败", Toast.LENGTH_LONG).show();
					}
				}
				break;
			// work plan list response
			case ReqKCoolEvent.REQ_findWorkPlanList:
				if(msg != null && msg.obj instanceof RspFindWorkPlanListEvent){
					RspFindWorkPlanListEvent evnt = (RspFindWorkPlanListEvent) msg.obj;
					mWpInfos = evnt.getWpInfos();
					if(mWpInfos == null){
						mWpInfos = new ArrayList<WpInfo>();
					}
					// Without a preselected plan, the first plan is selected and loaded; if the
					// plan list is empty, no statistics request is sent.
					if(TextUtils.isEmpty(mCopyWpId) && mWpInfos != null && mWpInfos.size() > 0){
						mSpinnerTv.setText(mWpInfos.get(0).WPNAME);
						mWpInfos.get(0).isSelect = true;
						mCopyWpId = mWpInfos.get(0).WPID;
						findPmWorkPlanDayStatisticsList(mPMID, mCopyWpId, mCurrDate);
					}else if(!TextUtils.isEmpty(mCopyWpId)){
						findPmWorkPlanDayStatisticsList(mPMID, mCopyWpId, mCurrDate);
						for(WpInfo wpInfo : mWpInfos){
							if(wpInfo.WPID.equals(mCopyWpId)){
								mSpinnerTv.setText(wpInfo.WPNAME);
								wpInfo.isSelect = true;
							}
						}
					}
				}
				break;
			}
		}
	};
	
	private void findPmWorkPlanDayStatisticsList(String id,String copyWpId,String currDate){
		// With no network only a toast is shown; no dialog appears and no request is sent.
		if (!ActivityUtil.isNetworkAvailable(this)) {
			Toast.makeText(this, "网络异常，请检查网络", Toast.LENGTH_LONG).show();
		}else{
			if (mLoadingDialog == null) {
				mLoadingDialog = ActivityUtil.ShowDialog(this);
			} 
			else {
				mLoadingDialog.show();
			}
			ReqFindPmWorkPlanDayStatisticsList req = new ReqFindPmWorkPlanDayStatisticsList(id, copyWpId, currDate);
			// The request runs off the UI thread, and mHandler handles its reply by request code.
			HttpThread mThread = new HttpThread(mHandler, req, this);
			mThread.start();
		}
	}
	
	private void findWorkPlanList(String id){
		// Uses the same offline check and shared dialog as the statistics request.
		if (!ActivityUtil.isNetworkAvailable(this)) {
			Toast.makeText(this, "网络异常，请检查网络", Toast.LENGTH_LONG).show();
		}else{
			if (mLoadingDialog == null) {
				mLoadingDialog = ActivityUtil.ShowDialog(this);
			} 
			else {
				mLoadingDialog.show();
			}
			ReqFindWorkPlanListEvent req = new ReqFindWorkPlanListEvent(id);
			HttpThread mThread = new HttpThread(mHandler, req, this);
			mThread.start();
		}
	}
	
	
	@SuppressLint("InlinedApi")
	@SuppressWarnings("deprecation")
	private void setDateTime(){
		// dates holds a 1-based month, so it is lowered by 1 for the picker, which expects 0-based
		// months.
		mYear = Integer.parseInt(dates[0]);
		mMonth = Integer.parseInt(dates[1]);
		mDay = Integer.parseInt(dates[2]);
		mPickerDialog = new DatePickerDialog(this,DatePickerDialog.THEME_HOLO_LIGHT,mDateSetListener,mYear,mMonth-1,mDay);
		mPickerDialog.show();
	}
	
	class ItemBaseAdapter extends BaseAdapter{
		@Override
		public int getCount() {
			return list.size();
		}
		@Override
		public Object getItem(int position) {
			return list.get(position);
		}
		@Override
		public long getItemId(int position) {
			return 0;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A new row builds its ChartView once and keeps it in the ViewHolder. The chart is as
			// wide as the screen minus 16dp and as tall as the screen height divided by 2.5.
			if(convertView == null){
				convertView = LayoutInflater.from(AchievementActivity.this).inflate(R.layout.statisticalben_item, null);
				holder = new ViewHolder();
				holder.main_layout = (LinearLayout) convertView.findViewById(R.id.main_layout);
				holder.text_name = (TextView) convertView.findViewById(R.id.text_name);
				holder.line = convertView.findViewById(R.id.line);
				ChartConfig config = new ChartConfig();
				config.FONT_COLOR = Color.rgb(155, 155, 155);
				config.LINE_COLOR = Color.rgb(155, 155, 155);
				config.LINE_K_COLOR = Color.rgb(238, 238, 238);
				config.NAME_FONT_SIZE = ActivityUtil.dip2px(AchievementActivity.this, 12);
				config.FONT_SIZE = ActivityUtil.dip2px(AchievementActivity.this, 12);
				config.W = screenWidth - ActivityUtil.dip2px(AchievementActivity.this, 16);
				config.H = (int) (screenHeight/2.5);
				config.RECT_WHITH = ActivityUtil.dip2px(AchievementActivity.this, 20);
				holder.charView  = new ChartView(AchievementActivity.this,config);
				if(position%2 == 0){
					holder.charView.setRectColor(Color.rgb(23, 166, 226));
				}else{
					holder.charView.setRectColor(Color.rgb(155, 155, 155));
				}
				holder.main_layout.addView(holder.charView);
				ViewGroup.LayoutParams params = holder.main_layout.getLayoutParams();
				// The row is made 25dp taller than the chart.
				params.height = config.H + ActivityUtil.dip2px(AchievementActivity.this, 25);
				holder.main_layout.setLayoutParams(params);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			// Colours are set again on every bind because a recycled row may land at a position of
			// the other parity; even rows are blue and odd rows grey.
			if(position%2 == 0){
				holder.charView.setRectColor(Color.rgb(23, 166, 226));
				holder.text_name.setTextColor(Color.rgb(23, 166, 226));
			}else{
				holder.charView.setRectColor(Color.rgb(155, 155, 155));	
				holder.text_name.setTextColor(Color.rgb(155, 155, 155));	
			}
			
			setValues(position, holder.charView, holder.text_name);
			
			// The divider is invisible on the last row and gone on all others.
			if(position == list.size()-1){
				holder.line.setVisibility(View.INVISIBLE);
			}else{
				holder.line.setVisibility(View.GONE);
			}
			
			return convertView;
		}
		
		class ViewHolder{
			LinearLayout main_layout;
			TextView text_name;
			ChartView charView;
			View line;
		}
		
		public void setValues(int index,ChartView charView,TextView text_name){
			StatisticalBen ben = list.get(index);
			// When ben.list is null nothing is set, so the row keeps whatever it showed before.
			if( ben.list != null){
				String[] names = new String[ben.list.size()];
				float[] value = new float[ben.list.size()];
				for(int j = 0;j < ben.list.size();j++){
					names[j]  = ben.list.get(j).NAME;
					value[j] = ben.list.get(j).value;
				}
				charView.setNames(names);
				charView.setValuse(value);
				// round the maximum up to the next multiple of its leading power of ten and split it into 5 steps
				int length =String.valueOf(ben.MAXSUM).length();
				// unit is 1 followed by one zero fewer than the number of characters in the string
				// form of MAXSUM.
				String unit = "1";
				for(int l = 0; l< length -1 ;l++){
					unit = unit+"0";
				}
				// Example: with unit 100 and MAXSUM 347, result is 3, the remainder 47 raises it
				// to 4, scale is 400/5 = 80, and the labels run 0, 80, 160, 240, 320, 400.
				int result =  (int) ben.MAXSUM/Integer.parseInt(unit);
				int modulo = (int) ben.MAXSUM%Integer.parseInt(unit);
				if(modulo > 0){
					result = result +1;
				}
				int scale = Integer.parseInt(unit)* result/5 ;
				int number = 0;
				// Six labels, from 0 up to five steps of scale.
				String[] scales = new String[6];
				for(int k = 0; k < scales.length ; k++){
					scales[k] = String.valueOf(number);
					number +=scale; 
				}
				charView.setMax((int)ben.MAXSUM);
				charView.setScales(scales);
				charView.invalidate();
				text_name.setText(ben.ITEMNAME);
			}
		}
	}
}
