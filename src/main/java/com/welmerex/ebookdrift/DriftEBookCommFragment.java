/*
 * Shows the comments of one drifting book as a paged list, with pull-down refresh and pull-up
 * load-more. The book comes from the INFO argument that setDriftInfo stores, and onActivityCreated
 * reads it and requests page 1 of 20 items. Each request runs on an HttpThread and its reply
 * returns to mHandler. mHandler clears the data for page 1, appends later pages, and moves page
 * back when a later page fails or is empty. The adapter is given this fragment and the same datas
 * list that mHandler fills.
 */
package com.welmerex.ebookdrift;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welmerex.ebookdrift.event.ReqFindComment;
import com.welmerex.ebookdrift.event.RspFindcomment;
import com.welmerex.kcool.R;
import com.welmerex.kcool.http.HttpThread;
import com.welmerex.kcool.http.event.ReqKCoolEvent;
import com.welmerex.kcool.model.CommentInfo;
import com.welmerex.kcool.reading.util.ListUtil;
import com.welmerex.kcool.util.ActivityUtil;
import com.welmerex.kcool.view.CTRefreshListView;

import java.util.ArrayList;
import java.util.List;

public class DriftEBookCommFragment extends Fragment {
	private CTRefreshListView list_view;
	private View baseView;
	private DriftBookCommandAdapter adapter;
	private TextView publish_comm_tv;
	private DriftInfo info;
	/**
	 * 1-based page index. It is raised before a load-more request and lowered again when that page
	 * brings nothing.
	 */
	private int page = 1;
	/**
	 * Page size, sent to the server as a string.
	 */
	private String Size = "20";
	private LinearLayout load_view;
	private List<CommentInfo> datas =  new ArrayList<CommentInfo>();
	private TextView not_msg_tv;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) 
	{
		baseView = LayoutInflater.from(getActivity()).inflate(
				R.layout.drift_ebook_comm_layout, null);
		return baseView;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (getArguments() != null) {
			info = (DriftInfo) getArguments().getSerializable("INFO");
		}
		initView();
		// Without INFO the list stays empty and no request is made.
		if (info != null) {
		    findComment(info.ID, String.valueOf(page), Size, true);
		}
	}

	private void initView() {
		list_view = (CTRefreshListView) baseView.findViewById(R.id.list_view);
		adapter = new DriftBookCommandAdapter(getActivity(), datas);
		adapter.setFragment(this);
		list_view.setAdapter(adapter);
		adapter.setDriftInfo(info);
		load_view = (LinearLayout) baseView.findViewById(R.id.load_view);
		publish_comm_tv = (TextView) baseView
				.findViewById(R.id.publish_comm_tv);
		not_msg_tv = (TextView) baseView.findViewById(R.id.not_msg_tv);
		publish_comm_tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				adapter.commenton(v, "发表评论");
				adapter.setChildCommand(1);
			}

		});

		 list_view.setOnHeaderRefreshListener(new CTRefreshListView.OnHeaderRefreshListener() {
		 @Override
		 public void OnHeaderRefresh() {
		 page = 1;
		 findComment(info.ID, String.valueOf(page), Size, false);
		  }
		 });
		 list_view.setOnFooterRefreshListener(new CTRefreshListView.OnFooterRefreshListener() {
		 @Override
		 public void OnFooterRefresh() {
		 // The page advances only when a network is available. Without one, findComment shows a
		 // toast and ends the refresh with page unchanged.
		 if (ActivityUtil.isNetworkAvailable(getActivity())) {
		 page = page + 1;
		 }
		 findComment(info.ID, String.valueOf(page), Size,
		 false);
		  }
		 });
	}

	public void findComment(String bookId, String Page, String Size, boolean isLoad) {
		if (!ActivityUtil.isNetworkAvailable(getActivity())) {
			Toast.makeText(getActivity(), "网络异常，请检查网络", Toast.LENGTH_LONG)
					.show();
			list_view.onRefreshComplete();
		} else {
			// Only the first load swaps the list for the loading layout. Pull refreshes keep the
			// list visible with its own indicator.
			if(isLoad){
				showLoadingLayout(true);
			}
			ReqFindComment rep = new ReqFindComment(bookId, Page, Size);
			HttpThread thread = new HttpThread(mHandler, rep, getActivity());
			thread.start();
		}
	}

	public void setDriftInfo(DriftInfo info) {
		this.info = info;
		// Kept in the arguments too, so that a page the system recreates through the empty
		// constructor (after a rotation or a restore) still lists this book's comments.
		Bundle args = new Bundle();
		args.putSerializable("INFO", info);
		setArguments(args);
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Replies can arrive after the fragment is detached. getActivity() is then null and
			// the reply is dropped before any view is touched.
			if(getActivity() == null)
			{
				return;
			}
			showLoadingLayout(false);
			if (msg.what == ReqKCoolEvent.REQ_FINDCOMMENT) {
				if (msg.obj instanceof RspFindcomment) 
				{
					RspFindcomment rsp = (RspFindcomment) msg.obj;
					// Page 1 replaces the data and later pages append. For example, an empty reply
					// for page 3 sets page back to 2, so the next pull asks for page 3 again.
					if (page == 1) {
						datas.clear();
					}
					if(ListUtil.isEmpty(rsp.COMMENTLIST))
					{
						if (page > 1) {
							page = page - 1;
						}
						else
						{
							// An empty first page hides the list and shows the no-comments text
							// instead.
							showNoMsg(true);
						}
					}
					else
					{
						datas.addAll(rsp.COMMENTLIST);
					}
					adapter.dissLoadDialog();
					adapter.notifyDataSetChanged();
				}
				else if (page > 1) {
					page = page - 1;
				}
				// Ends the pull indicator for every comment reply, whether it was valid or not.
				list_view.onRefreshComplete();
			}
		}
	};
	
	public void showLoadingLayout(boolean isShow) {
		if(isShow)
		{
			load_view.setVisibility(View.VISIBLE);
			list_view.setVisibility(View.GONE);
		}
		else
		{
			load_view.setVisibility(View.GONE);
			list_view.setVisibility(View.VISIBLE);
		}
	}
	public void showNoMsg(boolean isShow)
	{
		if(isShow)
		{
			list_view.setVisibility(View.GONE);
			not_msg_tv.setVisibility(View.VISIBLE);
		}
		else
		{
			// Acts only while the list is hidden, so calling it when the list already shows leaves
			// not_msg_tv as it is.
			if(list_view.getVisibility() != View.VISIBLE)
			{
				list_view.setVisibility(View.VISIBLE);
				not_msg_tv.setVisibility(View.GONE);
			}
		}
	}
	public int getPage() {
		return page;
	}

	public String getSize() {
		return Size;
	}

}
