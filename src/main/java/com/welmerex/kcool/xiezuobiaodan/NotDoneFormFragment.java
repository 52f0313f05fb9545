/*
 * Shows the not-done entries for one id in an expandable list. onViewCreated finds the list,
 * attaches a NotDoneAdapter over an initially empty list, then starts an HttpThread whose reply
 * comes back through mHandler. The handler dismisses the loading dialog, checks the reply, hands
 * the returned FormBean list to the adapter, then expands every group and locks them open. setmPid
 * and setIndex must be called before the view is created, since the request, the adapter and the
 * failure toasts read those values.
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

public class NotDoneFormFragment extends Fragment {
	
	ExpandableListView lv_huifu;
	NotDoneAdapter adapter;
	private List<FormBean> formBeans = new ArrayList<FormBean>();
	/**
	 * Id sent with the request and handed to the adapter; it is read in onViewCreated, so it has
	 * to be set first.
	 */
	private String mPid;
	/**
	 * Compared with WSActivity.showWSViewId, so failure toasts appear only while this fragment's
	 * index matches the shown one.
	 */
	private int mIndex;
	private static AlertDialog mLoadingDialog;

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

	private void initView(View view) {
		lv_huifu = (ExpandableListView) view.findViewById(R.id.lv_data);
		initAdapter();
	}

	/**
	 * With no attached activity no dialog is shown, but the request still starts, and the handler
	 * dismisses whatever dialog the static field holds.
	 */
	private void loadData() {
		if(getActivity() != null) {
			mLoadingDialog = ActivityUtil.ShowDialog(getActivity());
		}
		
		ReqFindKmPmWorkPlanList req = new ReqFindKmPmWorkPlanList("N", mPid);
		HttpThread httpThread = new HttpThread(mHandler, req, getActivity());
		httpThread.start();
	}

	private void initAdapter() {
		lv_huifu.setGroupIndicator(null);
		adapter = new NotDoneAdapter(getActivity(), formBeans, mPid);
		lv_huifu.setAdapter(adapter);
	}
	
	/**
	 * Returning true from the group click listener consumes the tap, so groups cannot be
	 * collapsed. Every group is then expanded, which needs the adapter to hold the new data first.
	 */
	private void setListView() {
		lv_huifu.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				return true;
			}
		});
		int groupCount = adapter.getGroupCount();
		for (int i = 0; i < groupCount; i++) {
			lv_huifu.expandGroup(i);
		}
		
	}
	
	private RefrshExpandableListView.OnHeaderRefreshListener mHeaderRefreshListener = new RefrshExpandableListView.OnHeaderRefreshListener() {

		@Override
		public void OnHeaderRefresh() {
		}
	};

	private RefrshExpandableListView.OnFooterRefreshListener mFooterRefreshListener = new RefrshExpandableListView.OnFooterRefreshListener() {

		@Override
		public void OnFooterRefresh() {
		}
	};
	
	@SuppressLint("HandlerLeak")
	private android.os.Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			// Runs for every reply, success or not, so the dialog does not stay up once the thread
			// answers.
			if (mLoadingDialog != null)
				mLoadingDialog.dismiss();

			switch (msg.what) {
			case ReqKCoolEvent.REQ_findKmPmWorkPlanList:
				if (msg.obj == null || (!(msg.obj instanceof RspFindKmPmWorkPlanList))) {
					if (WSActivity.showWSViewId == mIndex && getActivity() != null)
						Toast.makeText(getActivity(), "数据获取失败", Toast.LENGTH_SHORT)
								.show();
					break;
				}

				RspFindKmPmWorkPlanList rsp = (RspFindKmPmWorkPlanList) msg.obj;
				if (rsp == null || !rsp.isValidResult()) {
					if (WSActivity.showWSViewId == mIndex && getActivity() != null)
						Toast.makeText(getActivity(), "数据获取失败", Toast.LENGTH_SHORT)
								.show();
					break;
				}

				// The field is replaced by the response list, so the list the adapter was built
				// with is no longer the one shown.
				formBeans = rsp.getFormBeans();
				// An empty or null list counts as a failure: a toast is shown and the adapter
				// keeps whatever it showed before.
				if (formBeans != null && formBeans.size() > 0) {
					if (adapter != null) {
						// Order matters: setData comes first so setListView counts and expands the
						// new groups, then notifyDataSetChanged redraws.
						adapter.setData(formBeans);
						setListView();
						adapter.notifyDataSetChanged();

					}
				} else {
					if (WSActivity.showWSViewId == mIndex && getActivity() != null)
						Toast.makeText(getActivity(), "数据获取失败", Toast.LENGTH_SHORT)
								.show();
				}
				break;
			}
		}
	};

	public void setIndex(int mIndex) {
		this.mIndex = mIndex;
	}
}
