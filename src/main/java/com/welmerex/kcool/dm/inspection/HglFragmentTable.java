/*
 * Shows one task's rows from the server in a list that pages with pull-to-refresh. onCreateView
 * reads the task id and builds the list, whose header pull and footer pull each pick a page and
 * call loadData. loadData starts an HttpThread that posts its reply to mHandler. The handler
 * builds or extends the adapter, and pageNum and adapter are the state that the listeners,
 * loadData and the handler share.
 */
package com.welmerex.kcool.dm.inspection;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welmerex.kcool.R;
import com.welmerex.kcool.http.HttpThread;
import com.welmerex.kcool.http.event.ReqGetTaskHglListEvent;
import com.welmerex.kcool.http.event.ReqKCoolEvent;
import com.welmerex.kcool.http.event.RspGetTaskHglListEvent;
import com.welmerex.kcool.model.HglInfo;
import com.welmerex.kcool.util.ActivityUtil;
import com.welmerex.kcool.view.CTRefreshListView;

import java.util.ArrayList;
import java.util.List;

public class HglFragmentTable extends Fragment {
	private AlertDialog mLoadingDialog;
	/**
	 * Last page asked for: a header pull sets it to 1, a footer pull raises it, and an offline,
	 * empty or failed load lowers it but never below 1. For example, at 3 an empty reply sets it
	 * to 2, so the next footer pull asks for page 3 again.
	 */
	private int pageNum = 1;
	/**
	 * Stays null until the first non-empty page-1 reply; loadData and the footer listener both
	 * branch on that null.
	 */
	private TableBaseAdapter adapter;
	private CTRefreshListView mListView;
	private TextView mNotDataTv;
	private String mTaskId;
	private LinearLayout mLayoutInspectionHead;
	public HglFragmentTable(){
	}
	public HglFragmentTable(String taskid){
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
		// The header is added here, before the handler sets any adapter, which older ListView
		// versions require.
		mLayoutInspectionHead = (LinearLayout)LayoutInflater.from(getActivity()).inflate(R.layout.kcool_dm_hgl_head, null);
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
	 * This parameter shadows the field and is the page actually requested, with 20 rows per page.
	 * The first footer pull after a first page is listed sends page 2.
	 */
	private void loadData(int pageNum){
		if (!ActivityUtil.isNetworkAvailable(getActivity())) {
			Toast.makeText(getActivity(), "网络异常，请检查网络", Toast.LENGTH_LONG).show();
			// The field, not the parameter, is lowered, so the next footer pull asks for this same
			// page again.
			if (this.pageNum > 1) {
				this.pageNum -= 1;
			}
			refreshComplete();
		} else { 
			// The blocking dialog shows only while nothing is listed; after that, the list's own
			// pull indicator shows progress.
			if (adapter == null) {
				mLoadingDialog = ActivityUtil.ShowDialog(getActivity());
			}
			ReqGetTaskHglListEvent event = new ReqGetTaskHglListEvent(mTaskId, String.valueOf(pageNum), "20");
			HttpThread thread = new HttpThread(mHandler, event, getActivity());
			thread.start();
		}
	}
	@SuppressLint("HandlerLeak") private Handler mHandler = new Handler(){
		public void handleMessage(Message msg) {
			// Replies that arrive after the page is detached or the activity starts finishing are
			// dropped before any view is touched.
			if (getActivity() == null || getActivity().isFinishing()) {
				return;
			}
			// Dismissed for every reply before its code is checked, so no dialog is left showing.
			if(mLoadingDialog != null){
				mLoadingDialog.dismiss();
			}
			switch(msg.what){
			// response to the pass-rate list request
			case ReqKCoolEvent.REQ_GETTASKHGLLIST_EVENT:
				refreshComplete();
				if (msg.obj != null && msg.obj instanceof RspGetTaskHglListEvent) {
					RspGetTaskHglListEvent rsp = (RspGetTaskHglListEvent) msg.obj;
					List<HglInfo> list = rsp.getHglInfoList();
					if (list == null || list.isEmpty()) {
						// An empty reply keeps the rows already shown, and swaps the list for the
						// no-data text only when nothing is listed yet.
						if (pageNum > 1) {
							pageNum -= 1;
						}
						if(adapter == null || adapter.getCount() == 0){
							mListView.setVisibility(View.GONE);
							mNotDataTv.setVisibility(View.VISIBLE);
						}
						return;
					} else {
						// A page-1 reply builds a fresh adapter, so a header refresh replaces the
						// old rows instead of adding to them; later pages append to the current
						// adapter.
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
	/**
	 * Keeps rows in arrival order; updateList only appends, and rows go away only when the whole
	 * adapter is replaced.
	 */
	class TableBaseAdapter extends BaseAdapter{
		List<HglInfo> list = new ArrayList<HglInfo>();
		public void updateList(List<HglInfo> infoList) {
			list.addAll(infoList);
		}
		@Override
		public int getCount() {
			return list.size();
		}
		@Override
		public HglInfo getItem(int position) {
			return list.get(position);
		}
		@Override
		public long getItemId(int position) {
			return 0;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			HolderView holderView;
			// A recycled row reuses the holder stored in its tag, so the five views are looked up
			// only once per inflated row.
			if(convertView == null){
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.kcool_hgl_table_item, null);
				holderView = new HolderView();
				holderView.checkSkuTv = (TextView)convertView.findViewById(R.id.kcool_check_sku);
				holderView.itemSkuTv = (TextView)convertView.findViewById(R.id.kcool_item_sku);
				holderView.hglTv = (TextView)convertView.findViewById(R.id.kcool_item_hgl);
				holderView.inspectionPersonnelTv = (TextView)convertView.findViewById(R.id.kcool_item_inspection_personnel);
				holderView.inspectionDateTv = (TextView)convertView.findViewById(R.id.kcool_item_inspection_date);
				convertView.setTag(holderView);
			} else {
				holderView = (HolderView)convertView.getTag();
			}
			// Each call rewrites all five fields, so text left over from a row's earlier use never
			// shows.
			HglInfo info = getItem(position);
			holderView.checkSkuTv.setText(info.getTOTAL());
			holderView.itemSkuTv.setText(info.getPASS());
			holderView.hglTv.setText(info.getHGL());
			holderView.inspectionPersonnelTv.setText(info.getNAME());
			holderView.inspectionDateTv.setText(info.getDATE());
			return convertView;
		}
		class HolderView{
			TextView checkSkuTv;
			TextView itemSkuTv;
			TextView hglTv;
			TextView inspectionPersonnelTv;
			TextView inspectionDateTv;
		}
	}
}
