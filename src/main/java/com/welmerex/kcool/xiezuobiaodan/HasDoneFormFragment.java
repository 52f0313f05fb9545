/*
 * Fragment that loads the finished forms of project mPid and shows them through DoneAdapter in a
 * list whose groups stay expanded. Once the view exists, it builds the adapter over an empty list
 * and sends the request with flag "Y" on an HttpThread. mHandler receives the reply, hands the new
 * list to the adapter, blocks group collapse, expands every group and redraws. setmPid and
 * setIndex must be called before the view is created, because the request and the error toasts
 * read them.
 */
package com.welmerex.kcool.xiezuobiaodan;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.Toast;

import com.welmerex.kcool.R;
import com.welmerex.kcool.activity.WSActivity;
import com.welmerex.kcool.http.HttpThread;
import com.welmerex.kcool.http.event.ReqFindKmPmWorkPlanList;
import com.welmerex.kcool.http.event.ReqKCoolEvent;
import com.welmerex.kcool.http.event.RspFindKmPmWorkPlanList;
import com.welmerex.kcool.util.ActivityUtil;
import com.welmerex.kcool.view.RefrshExpandableListView;

import java.util.ArrayList;
import java.util.List;

public class HasDoneFormFragment extends Fragment {
		ExpandableListView lv_huifu;
		/**
		 * Static, so it holds the dialog from the most recent loadData of any instance, and that
		 * is the dialog the handler dismisses.
		 */
		private static AlertDialog mLoadingDialog;
		private String mPid;
		DoneAdapter adapter;
		
		private List<FormBean> formBeans = new ArrayList<FormBean>();
		
		/**
		 * Position of this fragment among the host's views. Error toasts appear only when
		 * WSActivity.showWSViewId equals this value, so a fragment that is not showing fails
		 * quietly.
		 */
		private int mIndex;
		
		public void setmPid(String mPid) {
			this.mPid = mPid;
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			return inflater.inflate(R.layout.fragment_notdoneform, null);
		}
		
		@Override
		public void onViewCreated(View view, Bundle savedInstanceState) {
			super.onViewCreated(view, savedInstanceState);
			initView(view);
			loadData();
		}

		private void loadData() {
			// Without an attached activity no dialog is shown, and the handler's null check then
			// skips the dismissal if no dialog was ever created.
			if (getActivity() != null) {
				mLoadingDialog = ActivityUtil.ShowDialog(getActivity());
			}

			ReqFindKmPmWorkPlanList req = new ReqFindKmPmWorkPlanList("Y", mPid);
			HttpThread httpThread = new HttpThread(mHandler, req, getActivity());
			httpThread.start();
		}

		private void initView(View view) {
			lv_huifu = (ExpandableListView) view
					.findViewById(R.id.lv_data);
			
			initAdapter();
		}

		private void initAdapter() {
			lv_huifu.setGroupIndicator(null);
			// mPid must already be set here, because the adapter keeps its own copy and passes it
			// to every screen it opens.
			adapter = new DoneAdapter(getActivity(), formBeans,mPid);
			lv_huifu.setAdapter(adapter);
		}

		private void setListView() {
			// 不让收缩
			lv_huifu.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
				@Override
				public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition,
						long id) {
					// 不让收缩
					return true;
				}
			});

			// 使所有数据都展开，去除组指示器得区别
			int groupCount = adapter.getGroupCount();
			// Groups are expanded after each successful load, because expandGroup only applies to
			// groups that exist at that time.
			for (int i = 0; i < groupCount; i++) {
				lv_huifu.expandGroup(i);
			}

		}
		@SuppressLint("HandlerLeak")
		private Handler mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (mLoadingDialog != null) {
					mLoadingDialog.dismiss();
				}
				switch (msg.what) {
				case ReqKCoolEvent.REQ_findKmPmWorkPlanList:
					if (msg.obj == null
							|| !(msg.obj instanceof RspFindKmPmWorkPlanList)) {
						if (WSActivity.showWSViewId == mIndex && getActivity() != null) {
							Toast.makeText(getActivity(), "数据获取失败",
									Toast.LENGTH_SHORT).show();
						}
						break;
					}
					RspFindKmPmWorkPlanList rsp = (RspFindKmPmWorkPlanList) msg.obj;

					if (rsp == null || !rsp.isValidResult()) {
						if (WSActivity.showWSViewId == mIndex && getActivity() != null) {
							Toast.makeText(getActivity(), "数据获取失败",
									Toast.LENGTH_SHORT).show();
						}
						break;
					}
					// The field is replaced with the reply's list, so the fragment and the adapter
					// end up pointing to the same new list.
					formBeans = rsp.getFormBeans();
					// An empty reply is reported as a failure and leaves the previous rows on
					// screen.
					if (formBeans == null || formBeans.size() <= 0) {
						if (WSActivity.showWSViewId == mIndex && getActivity() != null) {
							Toast.makeText(getActivity(), "数据获取失败",
									Toast.LENGTH_SHORT).show();
						}
						break;
					}
					if (adapter != null) {
						adapter.setData(formBeans);
						setListView();
						adapter.notifyDataSetChanged();
					}
					break;
				}
			}
		};
		
		
	    private RefrshExpandableListView.OnHeaderRefreshListener mHeaderRefreshListener=new RefrshExpandableListView.OnHeaderRefreshListener() {
	        @Override
	        public void OnHeaderRefresh()
	        {
	            
	        }
	    };
	  
	    private RefrshExpandableListView.OnFooterRefreshListener mFooterRefreshListener=new RefrshExpandableListView.OnFooterRefreshListener() {
	        @Override
	        public void OnFooterRefresh()
	        {
	           
	        }
	    };
	    
	    public void setIndex(int mIndex) {
			this.mIndex = mIndex;
		}
	}
