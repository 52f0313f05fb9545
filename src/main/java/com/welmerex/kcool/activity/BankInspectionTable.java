/*
 * Shows a paged list of task grade records for the task id in the launching intent, using a
 * pull-to-refresh list. Pulling down reloads page 1, and pulling up requests the next page. Each
 * request runs on HttpThread and comes back to mHandler, which replaces the adapter for page 1 and
 * appends rows for later pages. pageNum is shared between loadData and the handler to decide
 * whether to replace or append.
 */
package com.welmerex.kcool.activity;

import android.app.AlertDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welmerex.kcool.R;
import com.welmerex.kcool.http.HttpThread;
import com.welmerex.kcool.http.event.ReqGetTaskGradeListEvent;
import com.welmerex.kcool.http.event.RspGetTaskGradeListEvent;
import com.welmerex.kcool.model.TaskGradeInfo;
import com.welmerex.kcool.util.ActivityUtil;
import com.welmerex.kcool.view.CTRefreshListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 历史记录
 * 
 */
public class BankInspectionTable extends MyBaseActivity2 {
	private String mTaskId;
	private LinearLayout mLayoutInspectionHead;
	private CTRefreshListView  mListView;
	private TableBaseAdapter adapter;
	private AlertDialog mLoadingDialog;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityUtil.setNoTitle(this);
		setContentView(R.layout.kcool_inspection_table);
		initView();
		// The field initializer has already set pageNum to 1, so the first request asks for page
		// 1.
		loadData(pageNum);
	}

	private void initView() {
		mLayoutInspectionHead = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.bank_inspection_table_head, null);
		mListView = (CTRefreshListView) findViewById(R.id.listview);
		mListView.addHeaderView(mLayoutInspectionHead); 
		setIsIvFunVisibility(View.INVISIBLE);
		setIsbtFunVisibility(View.GONE);
		 // 下拉刷新listview
		mListView.setOnHeaderRefreshListener(new CTRefreshListView.OnHeaderRefreshListener() {

			@Override
			public void OnHeaderRefresh() {
				pageNum = 1; //重置页码
				loadData(pageNum); // 添加数据
			}
		});

		// 上拉 自动加载更多 监听
		mListView.setOnFooterRefreshListener(new CTRefreshListView.OnFooterRefreshListener() {

			@Override
			public void OnFooterRefresh() {
				loadData(pageNum + 1); // 添加数据
			}
		});

		setLeftBtnText(R.string.scoring_record);
	}

	/**
	 * Ends both the header and the footer indicators, whichever one started the load.
	 */
	public void refreshComplete() {
		mListView.onHeaderRefreshComplete();
		mListView.onFooterRefreshComplete();
	}

	/**
	 * Holds the page number of the last request that was sent. It is updated only when a request
	 * actually goes out, so an offline pull does not change it.
	 */
	private int pageNum = 1;
	private void loadData(int pageNum) {

		if (null == this.getIntent()) {
			return;
		}
		if (!ActivityUtil.isNetworkAvailable(BankInspectionTable.this)) {//判断网络
			Toast.makeText(this, "网络异常，请检查网络", Toast.LENGTH_LONG).show();
			refreshComplete();
		} else {
			// The blocking loading dialog is shown only until an adapter exists, which means until
			// the first non-empty page has arrived.
			if (adapter == null) { // 第一次查询进行加载loading
				mLoadingDialog = ActivityUtil.ShowDialog(this);
			}

			mTaskId = getIntent().getStringExtra("taskid");
			this.pageNum = pageNum;
			
			// Page size is fixed at 20, and both the page number and the size are sent as strings.
			ReqGetTaskGradeListEvent reqMessage = new ReqGetTaskGradeListEvent(mTaskId,String.valueOf(pageNum),"20");
			HttpThread httpThread = new HttpThread(mHandler, reqMessage, this);
			httpThread.start();
		}

	}

	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// A reply that arrives after the activity has started finishing is dropped.
			if (isFinishing())
				return;
			if (null != mLoadingDialog ) { //关闭loading
				mLoadingDialog.dismiss();
			}
			switch (msg.what) {
			// 166 is the only message code handled here; any other code only dismisses the loading
			// dialog.
			case 166:

				refreshComplete(); //刷新完成
				if (msg.obj == null || !(msg.obj instanceof RspGetTaskGradeListEvent)) {
					return;
				}
				RspGetTaskGradeListEvent response = (RspGetTaskGradeListEvent) msg.obj;
				List<TaskGradeInfo> list = response.getTaskGradeInfoList();
				
					if (list != null && !list.isEmpty()){ 

						// For example, page 1 with 20 rows builds a fresh adapter, and page 2 with
						// 5 rows appends to give 25. An empty page after that shows no toast
						// because the count is already above 0.
						if (pageNum == 1 || adapter == null) {
							adapter = new TableBaseAdapter();
							adapter.updateList(list);
							mListView.setAdapter(adapter);
						} else {
							adapter.updateList(list);
						}
						adapter.notifyDataSetChanged();
					} else if (adapter==null || adapter.getCount() == 0) {
						Toast.makeText(BankInspectionTable.this, "没有可查询的巡检任务评分记录", Toast.LENGTH_SHORT).show();
					}
				
				break;

			default:
				break;
			}
		}

	};

	/**
	 * The list is append-only, so starting over requires a new adapter instance, which the handler
	 * creates for page 1.
	 */
	class TableBaseAdapter extends BaseAdapter {
		List<TaskGradeInfo> list = new ArrayList<TaskGradeInfo>();

		public void updateList(List<TaskGradeInfo> infoList) {
			list.addAll(infoList);
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public TaskGradeInfo getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			HolderView holderView;
			// Inflates a row and caches its three TextViews in a HolderView tag only when the list
			// has no view to recycle.
			if (convertView == null) {
				convertView = LayoutInflater.from(BankInspectionTable.this).inflate(R.layout.kcool_bank_table, null);
				holderView = new HolderView();
			
				holderView.majorMisDataTv = (TextView) convertView.findViewById(R.id.kcool_item_major_missing_data);
				holderView.inspectionPersonnelTv = (TextView) convertView.findViewById(R.id.kcool_item_inspection_personnel);
				holderView.inspectionDateTv= (TextView) convertView.findViewById(R.id.kcool_item_inspection_date);
				
				
				convertView.setTag(holderView);
			} else {
				holderView = (HolderView) convertView.getTag();
			}
			TaskGradeInfo info = getItem(position);
			// Only a GRADE of exactly "1" shows the normal state in grey; an empty value or any
			// other value shows the abnormal state in red.
			if (TextUtils.isEmpty(info.GRADE)) { 
				holderView.majorMisDataTv.setText("异常");
				holderView.majorMisDataTv.setTextColor(Color.RED);
			}else if(info.GRADE.equals("1")){
				holderView.majorMisDataTv.setText("正常");
				holderView.majorMisDataTv.setTextColor(Color.rgb(0xb1, 0xb1, 0xb1));
			}else {
				holderView.majorMisDataTv.setText("异常");
				holderView.majorMisDataTv.setTextColor(Color.RED);
			}
				holderView.inspectionPersonnelTv.setText(info.NAME);
				holderView.inspectionDateTv.setText(info.DATE);
			
	
			return convertView;
		}

		class HolderView {
			TextView majorMisDataTv;
			TextView inspectionPersonnelTv;
			TextView inspectionDateTv;
		}

	}
}
