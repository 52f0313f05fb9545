/*
 * Edits the item contents of one project from the collaboration form and saves them to the server.
 * The project, the full project list, the ids and the two times come from the intent. The items
 * are shown through CollaborationFormEditAdapter, which writes what is typed into the item
 * objects. A popup built from the project list can switch which project is edited. Save copies the
 * adapter's items onto the project, converts them to ProjectJson, and sends them as Gson JSON. On
 * success it returns the project to the caller with CollaborationFormDetailActivity.resultCode and
 * finishes.
 */
package com.welmerex.kcool.xiezuobiaodan;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.welmerex.kcool.R;
import com.welmerex.kcool.activity.MyBaseActivity2;
import com.welmerex.kcool.http.HttpThread;
import com.welmerex.kcool.http.event.ReqKCoolEvent;
import com.welmerex.kcool.http.event.ReqSaveWorkPlanItemContent;
import com.welmerex.kcool.http.event.RspFindEditorKmPmWorkPlanList;
import com.welmerex.kcool.http.event.RspSaveWorkPlanItemContent;
import com.welmerex.kcool.util.ActivityUtil;
import com.welmerex.kcool.xiezuobiaodan.Project.mProject;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * 特殊协作编辑
 */
public class CollaborationFormEditActivity extends MyBaseActivity2 {

	private TextView name,tv_time,tv_endTime;
	private LinearLayout select_member;
	private ListView list_data;
	private CollaborationFormEditMemberPop collaborationFormEditMemberPop;
	/**
	 * The list sent by the detail activity, header row included, used only to fill the member
	 * popup.
	 */
	private List<Project> projects;
	/**
	 * The project being edited. A popup choice replaces it, and it is the object returned on a
	 * successful save.
	 */
	private Project project;
	CollaborationFormEditAdapter adapter;
	private String pmid;
	private String pwid;
	private static AlertDialog mLoadingDialog;
	private String endTime;
	private String time;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.collaborationformeditactivity);
		setLeftBtnText("最近项目表单编辑");
		setIsbtFunVisibility(View.GONE);
		pmid = getIntent().getExtras().getString("pmid");
		pwid = getIntent().getExtras().getString("pwid");
		endTime = getIntent().getExtras().getString("endTime");
		time = getIntent().getExtras().getString("time");
		project = (Project) getIntent().getSerializableExtra("project");
		projects = (List<Project>) getIntent().getSerializableExtra("projects");
		initViews();
		initPop();
		setRightText("保存");
		// Made visible again after being hidden above, once the "保存" text is set.
		setIsbtFunVisibility(View.VISIBLE);
		setbtnOnclick(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (null!=adapter) {
					// The adapter changes the item objects in place, so this stores the edited
					// items on project before they are sent.
					project.setProjects(adapter.getProjects());
					ProjectJson json = new ProjectJson();
					json = convert(adapter.getProjects());
					commit(json,project);
				}
			}
		});
	}
	
	private void intSpinner() {
	}
	
	private void initPop(){
		collaborationFormEditMemberPop = new CollaborationFormEditMemberPop(this,projects);
		collaborationFormEditMemberPop.setItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
				Project projectNew = (Project) parent.getItemAtPosition(position);
				// Field and adapter are switched together, so the rows being edited and the
				// project that is saved stay the same one.
				project = projectNew;
				if (null!=adapter) {
					adapter.setData(projectNew);
					adapter.notifyDataSetChanged();
				}
				name.setText(projectNew.getAUTHNAME());
				collaborationFormEditMemberPop.dismiss();
			}
		});
	}

	private void commit(ProjectJson project,Project project2) {
		if (null != this) {
			mLoadingDialog = ActivityUtil.ShowDialog(this);
		}
		// Sends pmid, pwid and the project's AUTHID, with the items as the JSON that Gson makes
		// from ProjectJson.
		ReqSaveWorkPlanItemContent req = new ReqSaveWorkPlanItemContent(pmid, pwid, project2.getAUTHID(),new Gson().toJson(project).toString());
		HttpThread httpThread = new HttpThread(mHandler, req, this);
		httpThread.start();
	}

	private void initViews() {
		name = (TextView) findViewById(R.id.name);
		tv_time = (TextView) findViewById(R.id.tv_time);
		name.setText(project.getAUTHNAME());
		tv_endTime = (TextView) findViewById(R.id.tv_endTime);
		tv_endTime.setText(endTime);
		tv_time.setText(time);
		select_member = (LinearLayout) findViewById(R.id.select_member);
		select_member.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				collaborationFormEditMemberPop.showPopupWindow(v);
			}
		});
		list_data = (ListView) findViewById(R.id.list_data);
		adapter = new CollaborationFormEditAdapter(this, project);
		list_data.setAdapter(adapter);
	}

	/**
	 * Makes one Item per entry, in order, taking id from ITEMID and content from ITEMCONTENT. An
	 * empty list gives empty wpItems.
	 */
	private ProjectJson convert(List<mProject> projects) {
		ProjectJson json = new ProjectJson();
		List<ProjectJson.Item> wpItems = new ArrayList<ProjectJson.Item>();
		for (mProject item : projects) {
			ProjectJson.Item item2 = new ProjectJson.Item();
			item2.id = item.getITEMID();
			item2.content = item.getITEMCONTENT();
			wpItems.add(item2);
		}
		json.wpItems = wpItems;
		return json;
	}
	
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (null != mLoadingDialog) {
				mLoadingDialog.dismiss();
			}
			switch (msg.what) {
			// 表单列表的返回码
			case 194:
				if (null != msg.obj && msg.obj instanceof RspFindEditorKmPmWorkPlanList) {
					RspFindEditorKmPmWorkPlanList rsp = (RspFindEditorKmPmWorkPlanList) msg.obj;
					if (null != rsp) {
						rsp.isValidResult();
					}
				}
				break;
			// 保存表单内容的返回码
			case ReqKCoolEvent.REQ_saveWorkPlanItemContent:
				if (null == msg.obj || !(msg.obj instanceof RspSaveWorkPlanItemContent)) { // 请求是否成功判断
					Toast.makeText(CollaborationFormEditActivity.this, "保存失败", Toast.LENGTH_LONG).show();
					break;
				}
				RspSaveWorkPlanItemContent rsp_comment = (RspSaveWorkPlanItemContent) msg.obj;
				// Success needs a non-null reply, a valid result and mIsSuccess. The returned
				// project then lets the detail activity replace its row.
				if (null != rsp_comment && rsp_comment.isValidResult()&&rsp_comment.mIsSuccess) {// 请求若成功，返回结果并关闭页面
					Intent intent = new Intent();
					intent.putExtra("project",project);
					setResult(CollaborationFormDetailActivity.resultCode,intent);
					finish();
				} else {
					// On failure the page stays open with the edits kept, so saving can be tried
					// again.
					Toast.makeText(CollaborationFormEditActivity.this, "保存失败", Toast.LENGTH_LONG).show();
				}
				break;
			default:
				break;
			}
		}
	};
}
