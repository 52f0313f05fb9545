/*
 * Loads the special collaboration form for one project and shows it as two side-by-side lists,
 * left and right, that share one Project list. onCreate reads pmid, pwid and the two times from
 * the extras. loadData then starts an HttpThread, and the reply comes back to mHandler. On
 * success, initHeadViews puts a header row, built from the first project's item names, at index 0,
 * and only then calls initView to create the adapters. Tapping a non-header row opens
 * CollaborationFormEditActivity when that row may be edited. onActivityResult swaps the saved
 * project into the list and redraws both sides.
 */
package com.welmerex.kcool.xiezuobiaodan;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.welmerex.kcool.R;
import com.welmerex.kcool.activity.MyBaseActivity2;
import com.welmerex.kcool.http.HttpThread;
import com.welmerex.kcool.http.event.ReqFindEditorKmPmWorkPlanList;
import com.welmerex.kcool.http.event.ReqKCoolEvent;
import com.welmerex.kcool.http.event.RspFindEditorKmPmWorkPlanList;
import com.welmerex.kcool.util.ActivityUtil;
import com.welmerex.kcool.view.CHTableScrollView;
import com.welmerex.kcool.view.MyListView;
import com.welmerex.kcool.xiezuobiaodan.Project.mProject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

/**
 * 特殊协作表单详情(查看项目特殊协作表单内容)
 */
public class CollaborationFormDetailActivity extends MyBaseActivity2  {
	
	private String pmid;
	private String pwid;
	private String endTime;
	private String time;
	/**
	 * CollaborationFormEditActivity sends resultCode back after a successful save.
	 * onActivityResult acts only when both codes match.
	 */
	public static int requestCode = 1001;
	public static int resultCode = 1002;
	/**
	 * onScrollChanged moves every view in this list, except mTouchView, to the same offset.
	 */
	protected List<CHTableScrollView> mHScrollViews = new ArrayList<CHTableScrollView>();

	// listView scroller status falg
	public CHTableScrollView mTouchView;
	MyListView contentListViewLeft = null;
	MyListView contentListViewRight = null;
	private ListView mListView;
	LeftAdapter leftAdapter = null;
	RightAdapter rightAdapter = null;
	private static AlertDialog mLoadingDialog;
	private List<Project> projects = new ArrayList<Project>();
	/**
	 * The number of items in the first project. It is set in initHeadViews before RightAdapter is
	 * built.
	 */
	private int maxlen = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.collaborationformdetailactivity);
		setLeftBtnText("最近项目表单搜集");
		setIsbtFunVisibility(View.GONE);
		// Assumes the intent has extras. A missing key gives a null string.
		pmid = getIntent().getExtras().getString("pmid");
		pwid = getIntent().getExtras().getString("pwid");
		endTime = getIntent().getExtras().getString("endTime");
		time = getIntent().getExtras().getString("time");
		loadData();
	}
	
	private void loadData() {
		if (null != this) {
			mLoadingDialog = ActivityUtil.ShowDialog(this);
		}
		// The request takes pwid first and then pmid. Its reply is handled in mHandler under
		// REQ_findEditorKmPmWorkPlanList.
		ReqFindEditorKmPmWorkPlanList req = new ReqFindEditorKmPmWorkPlanList(pwid, pmid);
		HttpThread httpThread = new HttpThread(mHandler, req, this);
		httpThread.start();
	}

	/**
	 * Called only from initHeadViews, so both adapters wrap a list that already holds the header
	 * row and has a known maxlen.
	 */
	private void initView() {
		contentListViewLeft = (MyListView) findViewById(R.id.contentListViewLeft);
		contentListViewRight = (MyListView) findViewById(R.id.contentListViewRight);

		leftAdapter = new LeftAdapter(this, 0,projects);
		contentListViewLeft.setAdapter(leftAdapter);
		rightAdapter = new RightAdapter(this, 0,projects,maxlen);
		contentListViewRight.setAdapter(rightAdapter);
		contentListViewLeft.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Position 0 is the header row and is ignored. Other taps are passed to the right
				// list, so both halves of a row act the same.
				if (position!=0) {
					contentListViewRight.performItemClick(view, position, id);
				}
			}
		});
		contentListViewRight.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
				if (position!=0) {
					Project project = (Project) parent.getItemAtPosition(position);
					// Only rows whose ISEDITOR equals "Y", ignoring case, open the editor. The
					// header row is built with "N".
					if ("Y".equalsIgnoreCase(project.getISEDITOR())) {
						Intent intent = new Intent(CollaborationFormDetailActivity.this,CollaborationFormEditActivity.class);
						intent.putExtra("project", project);
						// Sends the whole list, header row included. The edit activity shows it in
						// its member popup.
						intent.putExtra("projects",(Serializable) projects);
						intent.putExtra("pmid",pmid);
						intent.putExtra("pwid",pwid);
						intent.putExtra("time",time);
						intent.putExtra("endTime",endTime);
						CollaborationFormDetailActivity.this.startActivityForResult(intent, requestCode);
					}else {
						Toast.makeText(CollaborationFormDetailActivity.this, "您没有权限查看", Toast.LENGTH_LONG).show();
					}
				}
			}
		});
	}

	public void onScrollChanged(int l, int t, int oldl, int oldt) {
		for (CHTableScrollView scrollView : mHScrollViews) {
			// 防止鬼畜效果
			if (mTouchView != scrollView)
				// 移动同步
				scrollView.smoothScrollTo(l, t);
		}
	}

	/**
	 * Inflates a layout with no parent and tags the view with the given name.
	 */
	private View newView(int res_id, String tag_name) {
		View itemView = LayoutInflater.from(this).inflate(res_id, null);
		itemView.setTag(tag_name);
		return itemView;
	}
	
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Dismissed before any branch, so the dialog closes whatever the reply is.
			if (null != mLoadingDialog) {
				mLoadingDialog.dismiss();
			}
			switch (msg.what) {
			// 表单列表的返回码
			case ReqKCoolEvent.REQ_findEditorKmPmWorkPlanList:
				// A null reply, or one of another type, counts as a failed request.
				if (null == msg.obj || !(msg.obj instanceof RspFindEditorKmPmWorkPlanList)) { // 请求是否成功判断
					Toast.makeText(CollaborationFormDetailActivity.this, "数据获取失败", Toast.LENGTH_SHORT).show();
					break;
				}
				RspFindEditorKmPmWorkPlanList rsp = (RspFindEditorKmPmWorkPlanList) msg.obj;
				if (null != rsp && rsp.isValidResult()) {
					// Replaces the field with the reply's list. If that list is empty, only a
					// toast is shown and no list views are set up.
					projects = rsp.getMprojects();
					if (null!=projects&&projects.size()>0) {
						initHeadViews(projects);
					}else {
						Toast.makeText(CollaborationFormDetailActivity.this, "没有更多数据了", Toast.LENGTH_SHORT)
						.show();
					}
				} else {
					Toast.makeText(CollaborationFormDetailActivity.this, "数据获取失败", Toast.LENGTH_SHORT)
							.show();
				}
				break;
			default:
				break;
			}
		}
	};
	
	private void initHeadViews(List<Project> projects){
		// Needs a first project with a non-empty item list. Otherwise no header is added and
		// initView is never called.
		if (null!=projects.get(0)&&null!=projects.get(0).getProjects()&&projects.get(0).getProjects().size()>0) {
			List<mProject> titles = projects.get(0).getProjects();
			// For example, three items give maxlen 3 and a header row with three cells holding the
			// item names.
			maxlen = titles.size();
			//组装头部视图
				Project project_tiltle = new Project();
				project_tiltle.setAUTHID("-1");
				project_tiltle.setAUTHNAME("项目");
				project_tiltle.setISEDITOR("N");
				List<mProject> mprojects = new ArrayList<mProject>();
				for (mProject project_title2 : titles) {
					mProject project_title_project = new mProject();
					project_title_project.setITEMCONTENT(project_title2.getITEMNAME());
					mprojects.add(project_title_project);
				}
				project_tiltle.setProjects(mprojects);
				// Inserting into this list also changes the field, because the handler passed the
				// field itself. This keeps the header at position 0, as the click checks expect.
				projects.add(0,project_tiltle);	
				initView();
				leftAdapter.notifyDataSetChanged();
				rightAdapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void onActivityResult(int request, int result, Intent data) {
		if (request==requestCode&&result==resultCode) {
			// An empty Project is the fallback when no "project" extra comes back.
			Project project = new Project();
			if (null!=data.getExtras()&&null!=data.getExtras().getSerializable("project")) {
				project = (Project) data.getExtras().getSerializable("project");
			}
			
			// ListIterator.set replaces elements in place while walking the list. Every row whose
			// AUTHID matches, ignoring case, takes the returned project.
			ListIterator<Project> li = projects.listIterator();
	        while(li.hasNext()){
	        	Project obj = li.next();
	        	if (obj.getAUTHID().equalsIgnoreCase(project.getAUTHID())) {
	        		li.set(project);
				}
	        }
			Log.i("project", new StringBuilder().append(project.getAUTHID()).toString());
			// Passes the list back in and notifies, so both sides redraw with the replaced row.
			leftAdapter.setData(projects);
			leftAdapter.notifyDataSetChanged();
			rightAdapter.setData(projects);
			rightAdapter.notifyDataSetChanged();
		}
	}
}
