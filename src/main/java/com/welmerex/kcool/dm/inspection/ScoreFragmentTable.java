package com.welmerex.kcool.dm.inspection;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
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

public class ScoreFragmentTable extends Fragment {
	private AlertDialog mLoadingDialog;
	private int pageNum = 1;
	private TableBaseAdapter adapter;
	private CTRefreshListView mListView;
	private TextView mNotDataTv;
	private String mTaskId;
	private LinearLayout mLayoutInspectionHead;
	public ScoreFragmentTable(){
	}
	public ScoreFragmentTable(String taskid){
		this.mTaskId = taskid;
		// Kept in the arguments too, so that a page the system recreates through the empty
		// constructor (after a rotation or a restore) still lists this task.
		Bundle args = new Bundle();
		args.putString("taskid", taskid);
		setArguments(args);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mTaskId = getArguments().getString("taskid");
		View rootView = inflater.inflate(R.layout.kcool_score_table, container, false);
		initView(rootView);
        return rootView;
    }
	private void initView(View rootView){
		mLayoutInspectionHead = (LinearLayout)LayoutInflater.from(getActivity()).inflate(R.layout.kcool_dm_score_head, null);
		mListView = (CTRefreshListView)rootView.findViewById(R.id.listview);
		mNotDataTv = (TextView)rootView.findViewById(R.id.not_data_tv);
		mListView.addHeaderView(mLayoutInspectionHead);
		mListView.setOnHeaderRefreshListener(new CTRefreshListView.OnHeaderRefreshListener() {
			@Override
			public void OnHeaderRefresh() {
				pageNum = 1;
				loadData(pageNum);
			}
		});
		mListView.setOnFooterRefreshListener(new CTRefreshListView.OnFooterRefreshListener() {
			@Override
			public void OnFooterRefresh() {
				// Until a first page is listed (opened offline, or its reply failed) a pull asks
				// for page 1 again, since no adapter exists yet to append to.
				pageNum = adapter == null ? 1 : pageNum + 1;
				loadData(pageNum);
			}
		});
		loadData(pageNum);
	}
	
	/**
	 * This parameter shadows the field and is the page actually sent, with 20 rows per page. When
	 * offline, a toast is shown, the page is stepped back and any running pull is ended.
	 */
	private void loadData(int pageNum){
		if (!ActivityUtil.isNetworkAvailable(getActivity())) {
			Toast.makeText(getActivity(), "网络异常，请检查网络", Toast.LENGTH_LONG).show();
			if (this.pageNum > 1) {
				this.pageNum -= 1;
			}
			refreshComplete();
		} else { 
			// The loading dialog appears only before the first page is listed. Later pulls use the
			// list's refresh indicators.
			if (adapter == null) {
				mLoadingDialog = ActivityUtil.ShowDialog(getActivity());
			}
			ReqGetTaskGradeListEvent event = new ReqGetTaskGradeListEvent(mTaskId, String.valueOf(pageNum), "20");
			HttpThread thread = new HttpThread(mHandler, event, getActivity());
			thread.start();
		}
	}
	
	@SuppressLint("HandlerLeak") private Handler mHandler = new Handler(){
		public void handleMessage(Message msg) {
			// Replies that come after the page is detached or the activity starts finishing are
			// ignored before any view is touched.
			if (getActivity() == null || getActivity().isFinishing()) {
				return;
			}
			// Dismissed for every message, whatever its code.
			if(mLoadingDialog != null){
				mLoadingDialog.dismiss();
			}
			switch(msg.what){
			// response to the grade list request
			case 166:
				// Both pull indicators end before the payload is checked, so an empty or failed
				// reply still ends the pull.
				refreshComplete();
				if (msg.obj != null && msg.obj instanceof RspGetTaskGradeListEvent) {
					RspGetTaskGradeListEvent rsp = (RspGetTaskGradeListEvent) msg.obj;
					List<TaskGradeInfo> list = rsp.getTaskGradeInfoList();
					if (list == null || list.isEmpty()) {
						if (pageNum > 1) {
							pageNum -= 1;
						}
						// Logs 0 for both a null and an empty list.
						Log.d("ScoreFragmentTable", "list="+(list == null ? 0 : list.size()));
						// An empty page shows the no-data text only when no rows are listed yet.
						// Earlier pages stay on screen.
						if(adapter == null || adapter.getCount() == 0){
							mListView.setVisibility(View.GONE);
							mNotDataTv.setVisibility(View.VISIBLE);
						}
						return;
					} else {
						// Checks the field pageNum when the reply arrives, not the page that was
						// requested. Page 1 replaces the adapter so a header refresh starts clean;
						// later pages append.
						if (pageNum == 1) {
							adapter = new TableBaseAdapter();
							adapter.updateList(list);
							mListView.setAdapter(adapter);
						} else {
							adapter.updateList(list);
						}
					}
					adapter.notifyDataSetChanged();
				} else if (pageNum > 1) {
					pageNum -= 1;
				}
				break;
			}
		}
	};
	public void refreshComplete() {
		mListView.onHeaderRefreshComplete();
		mListView.onFooterRefreshComplete();
	}
	class TableBaseAdapter extends BaseAdapter{
		/**
		 * Rows only ever accumulate. Clearing happens by replacing the adapter.
		 */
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
			// Recycled rows keep their HolderView in the tag, so findViewById runs only when a row
			// is inflated.
			if(convertView == null){
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.kcool_dm_score_item, null);
				holderView = new HolderView();
				holderView.scoreTv = (TextView)convertView.findViewById(R.id.kcool_item_score);
				holderView.majorMisDataTv = (TextView)convertView.findViewById(R.id.kcool_item_major_missing_data);
				holderView.inspectionPersonnelTv = (TextView)convertView.findViewById(R.id.kcool_item_inspection_personnel);
				holderView.inspectionDateTv = (TextView)convertView.findViewById(R.id.kcool_item_inspection_date);
				convertView.setTag(holderView);
			} else {
				holderView = (HolderView)convertView.getTag();
			}
			TaskGradeInfo info = getItem(position);
			holderView.scoreTv.setText(info.GRADE);
			// A null or empty QSX is shown as "0", so the column never appears blank.
			if(TextUtils.isEmpty(info.QSX)){
				holderView.majorMisDataTv.setText("0");
			} else {
				holderView.majorMisDataTv.setText(info.QSX);
			}
			holderView.inspectionPersonnelTv.setText(info.NAME);
			holderView.inspectionDateTv.setText(info.DATE);
			return convertView;
		}
		class HolderView{
			TextView scoreTv;
			TextView majorMisDataTv;
			TextView inspectionPersonnelTv;
			TextView inspectionDateTv;
		}
	}
}
