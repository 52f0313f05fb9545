/*
 * Shows the grading records of one inspection task as a paged list under a fixed header row; the
 * task comes from the intent's "taskid" extra. loadData requests one page of twenty on an
 * HttpThread, and mHandler receives the reply. Page 1 builds a new adapter, and later pages append
 * to it. Pull-down restarts at page 1 and pull-up advances pageNum before loading. Any offline,
 * empty or unusable reply steps pageNum back, so the next pull asks for the same page again.
 */
package com.welmerex.kcool.activity;

import android.app.AlertDialog;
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

public class WSInspectionTable extends MyBaseActivity2 {

	private CTRefreshListView mListView;
	private String mTaskId;
	private TableBaseAdapter adapter;
	private AlertDialog mLoadingDialog;
	/**
	 * Pages start at 1. Pulling down resets to 1, and pulling up moves to the next page (page 1
	 * while nothing is listed yet) before the request is sent.
	 */
	private int pageNum = 1;
	private LinearLayout mLayoutInspectionHead;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityUtil.setNoTitle(this);
		setContentView(R.layout.kcool_inspection_table);
		initView();
		loadData(pageNum);
	}

	private void initView() {
		mLayoutInspectionHead = (LinearLayout) LayoutInflater.from(this)
				.inflate(R.layout.kcool_inspection_table_head, null);
		mListView = (CTRefreshListView) findViewById(R.id.listview);
		mListView.addHeaderView(mLayoutInspectionHead);
		setIsIvFunVisibility(View.INVISIBLE);
		setIsbtFunVisibility(View.GONE);
		mListView
				.setOnHeaderRefreshListener(new CTRefreshListView.OnHeaderRefreshListener() {

					@Override
					public void OnHeaderRefresh() {
						pageNum = 1;
						loadData(pageNum);
					}
				});
		mListView
				.setOnFooterRefreshListener(new CTRefreshListView.OnFooterRefreshListener() {
					@Override
					public void OnFooterRefresh() {
						// Until a first page is listed (opened offline, or its reply failed) a
						// pull asks for page 1 again, since no adapter exists yet to append to.
						pageNum = adapter == null ? 1 : pageNum + 1;
						loadData(pageNum);
					}
				});
		setLeftBtnText(R.string.scoring_record);
	}

	public void refreshComplete() {
		mListView.onHeaderRefreshComplete();
		mListView.onFooterRefreshComplete();
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Replies that arrive after the activity has started finishing are dropped, so no
			// views or toasts are touched.
			if (null != WSInspectionTable.this && isFinishing()) {
				return;
			}
			if (null != mLoadingDialog) {
				mLoadingDialog.dismiss();
			}
			switch (msg.what) {
			// Only this message code is acted on; any other message just dismisses the dialog.
			case 166:
				refreshComplete();
				if (msg.obj != null
						&& msg.obj instanceof RspGetTaskGradeListEvent) {
					RspGetTaskGradeListEvent parser = (RspGetTaskGradeListEvent) msg.obj;
					List<TaskGradeInfo> tempList = parser
							.getTaskGradeInfoList();
					if (tempList != null && !tempList.isEmpty()) {
						// Page 1 gets a new adapter because updateList only appends; this is how a
						// pull-down discards old rows. An empty page 1 keeps the previous adapter
						// and its rows.
						if (pageNum == 1) {
							adapter = new TableBaseAdapter();
							adapter.updateList(tempList);
							mListView.setAdapter(adapter);
						} else {
							adapter.updateList(tempList);
						}
						adapter.notifyDataSetChanged();
					} else {
						// Stepping back keeps pageNum on the last page that had data. At page 3 a
						// pull-up asks for 4; an empty reply returns pageNum to 3, and the next
						// pull-up asks for 4 again.
						if (pageNum > 1) {
							pageNum -= 1;
						}
						// The toast appears only when nothing is listed at all, not when a later
						// page is merely empty.
						if (adapter == null || adapter.getCount() == 0) {
							Toast.makeText(WSInspectionTable.this,
									"没有可查询的巡检任务评分记录", Toast.LENGTH_SHORT).show();
						}
					}
				} else if (pageNum > 1) {
					// A reply of another type also rolls back, the same as an empty page.
					pageNum -= 1;
				}
			}
		}
	};

	/**
	 * 查询该巡检计划所有的巡检记录
	 */
	private void loadData(int currentPageIndex) {
		if (getIntent() != null) {
			if (!ActivityUtil.isNetworkAvailable(this)) {
				Toast.makeText(this, "网络异常，请检查网络", Toast.LENGTH_LONG)
						.show();
				// When offline, the page a pull-up advanced to is undone and both pulls are closed
				// at once, since no reply will come.
				if (pageNum > 1) {
					pageNum -= 1;
				}
				refreshComplete();
			} else {
				// The dialog appears only while no adapter exists; later pulls show no dialog.
				if (adapter == null) {
					mLoadingDialog = ActivityUtil.ShowDialog(this);
				}

				// The task ID is read from the intent again on every load, and the page size is
				// twenty.
				mTaskId = getIntent().getStringExtra("taskid");
				ReqGetTaskGradeListEvent okgz = new ReqGetTaskGradeListEvent(
						mTaskId, String.valueOf(currentPageIndex), "20");
				HttpThread httpThread = new HttpThread(mHandler, okgz, this);
				httpThread.start();

			}
		}

	}

	/**
	 * Holds every row loaded since it was created. Rows are only ever added, so restarting from
	 * page 1 needs a new adapter.
	 */
	class TableBaseAdapter extends BaseAdapter {
		List<TaskGradeInfo> list = new ArrayList<TaskGradeInfo>();

		public void updateList(List<TaskGradeInfo> list1) {
			list.addAll(list1);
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
			if (convertView == null) {
				convertView = LayoutInflater.from(WSInspectionTable.this)
						.inflate(R.layout.kcool_inspection_table_item, null);
				holderView = new HolderView();
				holderView.scoreTv = (TextView) convertView
						.findViewById(R.id.kcool_item_score);
				holderView.majorMisDataTv = (TextView) convertView
						.findViewById(R.id.kcool_item_major_missing_data);
				holderView.inspectionPersonnelTv = (TextView) convertView
						.findViewById(R.id.kcool_item_inspection_personnel);
				holderView.inspectionDateTv = (TextView) convertView
						.findViewById(R.id.kcool_item_inspection_date);
				convertView.setTag(holderView);
			} else {
				holderView = (HolderView) convertView.getTag();
			}
			TaskGradeInfo taskGradeInfo = getItem(position);
			holderView.scoreTv.setText(taskGradeInfo.GRADE);
			// An empty missing-data count is shown as 0 rather than left blank.
			if (TextUtils.isEmpty(taskGradeInfo.QSX)) {
				holderView.majorMisDataTv.setText("0");
			} else {
				holderView.majorMisDataTv.setText(taskGradeInfo.QSX);
			}
			holderView.inspectionPersonnelTv.setText(taskGradeInfo.NAME);
			holderView.inspectionDateTv.setText(taskGradeInfo.DATE);
			return convertView;
		}

		class HolderView {
			TextView scoreTv;
			TextView majorMisDataTv;
			TextView inspectionPersonnelTv;
			TextView inspectionDateTv;
		}
	}
}
