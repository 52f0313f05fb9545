/*
 * Lets the user create a task in a discussion, or edit one when a task id is passed in the Intent.
 * In edit mode the extras prefill the content, manager, deadline and remark, and the title
 * changes. onCreate also asks for the zone's member list. The manager is chosen in
 * WSZoneMemberSelectActivity and returned as a map of "id" and "name", and the deadline comes from
 * a DatePickerDialog. The send icon calls postTask, which sends one ReqPostTaskEvent at a time; on
 * success the handler broadcasts two refresh actions and closes the screen.
 */
package com.welmerex.kcool.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.welmerex.kcool.R;
import com.welmerex.kcool.http.HttpThread;
import com.welmerex.kcool.http.event.ReqGetZoneMemberListEvent;
import com.welmerex.kcool.http.event.ReqKCoolEvent;
import com.welmerex.kcool.http.event.ReqPostTaskEvent;
import com.welmerex.kcool.http.event.RspGetZoneMemberListEvent;
import com.welmerex.kcool.http.event.RspPostTaskEvent;
import com.welmerex.kcool.model.MemberInfo;
import com.welmerex.kcool.util.ActivityUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

@SuppressLint("HandlerLeak")
public class WSTaskCreateActivity extends MyBaseActivity2 {
	private Context mContext = this;
	private EditText mContentEdit;
	private TextView mManagerText;
	private TextView mDateText;
	private EditText mRemarkEdit;
	private CheckBox mSendMailCheck;
	private AlertDialog mWaitingDialog;

	/**
	 * Discussion, parent and task ids from the Intent; an empty mTaskID means a new task is
	 * created.
	 */
	private String mDisCussID = "";
	private String mParentID = "";
	private String mTaskID = "";
	/**
	 * Deadline text sent with the task; stays empty unless prefilled or picked.
	 */
	private String mTaskDate = "";

	/**
	 * Stays null until a valid member-list response arrives.
	 */
	private ArrayList<MemberInfo> mSourceMembers;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.kcool_layout_activity_publishtask);
		setLeftBtnText("新建任务");
		setIsbtFunVisibility(View.GONE);
		setIsbtFunVisibility(View.GONE);
		setIsIvFunVisibility(View.VISIBLE);
		setImageViewSrc(R.drawable.kcool_discuss_send);

		setIvFunClick(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				postTask();
			}
		});

		mContentEdit = (EditText) findViewById(R.id.taskcontent);
		mManagerText = (TextView) findViewById(R.id.taskperson);
		mDateText = (TextView) findViewById(R.id.tasktime);
		mRemarkEdit = (EditText) findViewById(R.id.taskothers);
		mSendMailCheck = (CheckBox) findViewById(R.id.tasknotify);

		Intent data = getIntent();
		if (data != null) {
			mDisCussID = data.getStringExtra("discussid");
			mParentID = data.getStringExtra("parentid");
			mTaskID = data.getStringExtra("taskid");
			// A missing or empty id is stored as "" so the post request still carries a value and
			// the screen stays in create mode.
			if (TextUtils.isEmpty(mTaskID)) {
				mTaskID = "";
			} else {
				mContentEdit.setText(data.getStringExtra("taskcontent"));
				String mid = data.getStringExtra("mid");
				// The manager map is built only when a manager id was passed; an empty name still
				// gives a map, but the label shows no name.
				if (!TextUtils.isEmpty(mid)) {
					String mname = data.getStringExtra("mname");
					mTargetMember = new HashMap<String, String>();
					mTargetMember.put("id", mid);
					mTargetMember.put("name", mname);
					if (mname != null && !mname.trim().equals("")) {
						mManagerText.setText("负责人：" + mname);
					} else
						mManagerText.setText("负责人");

				}
				mTaskDate = data.getStringExtra("tasktime");
				if (mTaskDate != null && !mTaskDate.trim().equals("")) {
					mDateText.setText("截止日期：" + mTaskDate);
				} else
					mDateText.setText("截止日期");
				mRemarkEdit.setText(data.getStringExtra("taskremark"));
				((TextView) findViewById(R.id.kcool_title_text)).setText("编辑任务");
			}
		}

		if (mSourceMembers == null) {

			// Offline, only a toast is shown and mSourceMembers stays null.
			if (!ActivityUtil.isNetworkAvailable(WSTaskCreateActivity.this)) {
				Toast.makeText(getApplicationContext(), "网络异常，请检查网络",
						Toast.LENGTH_LONG).show();
			} else {
				ReqGetZoneMemberListEvent reqEvt = new ReqGetZoneMemberListEvent(
						mDisCussID);
				HttpThread httpThread = new HttpThread(mHandler, reqEvt,
						WSTaskCreateActivity.this);
				httpThread.start();
			}
		}

		mManagerText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(mContext,
						WSZoneMemberSelectActivity.class);
				intent.putExtra("id", mDisCussID);
				intent.putExtra("type", 0);
				// Passes the current choice so the picker can start from it.
				if (mTargetMember != null && mTargetMember.size() > 0) {
					intent.putExtra("member_id", mTargetMember.get("id"));
					intent.putExtra("member_name", mTargetMember.get("name"));
				}
				startActivityForResult(intent,
						WSZoneMemberSelectActivity.ZONEMEMBERSELECTCODE);

			}
		});

		// The picker starts at today; month is kept 1-based for display and converted back when
		// the dialog reopens.
		Calendar mCalendar = Calendar.getInstance();
		year = mCalendar.get(Calendar.YEAR);
		month = mCalendar.get(Calendar.MONTH) + 1;
		day = mCalendar.get(Calendar.DAY_OF_MONTH);
		mDateText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				new DatePickerDialog(mContext, new DatePickerDialog.OnDateSetListener() {

					@Override
					public void onDateSet(DatePicker view, int selectedYear, int selectedMonth,
							int selectedDay) {
						year = selectedYear;
						// DatePicker months are 0-based, so March arrives as 2 and is stored as 3;
						// the text has no zero padding, so the fifth of March gives month 3 and
						// day 5 without leading zeros.
						month = selectedMonth + 1;
						day = selectedDay;

						mTaskDate = year + "-" + month + "-" + day;

						mDateText.setText("截止日期：" + mTaskDate);
					}

				}, year, month - 1, day).show();

			}
		});
	}

	private int year;
	private int month;
	private int day;

	/**
	 * Checks that the content is not blank, takes the manager id or "" and maps the checkbox to
	 * "Y" or "N"; the offline check returns before the waiting dialog is shown.
	 */
	private void postTask() {
		String mContent = mContentEdit.getText().toString().trim();
		if (TextUtils.isEmpty(mContent)) {
			Toast.makeText(mContext, "任务内容不能为空！", Toast.LENGTH_SHORT).show();
		} else {
			String mManager = "";
			if (mTargetMember != null)
				mManager = mTargetMember.get("id").toString();
			String mRemark = mRemarkEdit.getText().toString().trim();
			String mSendMail = "N";
			if (mSendMailCheck.isChecked())
				mSendMail = "Y";
			if (!ActivityUtil.isNetworkAvailable(WSTaskCreateActivity.this)) {
				Toast.makeText(getApplicationContext(), "网络异常，请检查网络",
						Toast.LENGTH_LONG).show();
				return;
			}
			mWaitingDialog = ActivityUtil.ShowDialog(mContext);
			// isSending lets only one post run; the handler resets it after any message.
			if (!isSending) {
				isSending = true;
				ReqPostTaskEvent reqEvt = new ReqPostTaskEvent(mDisCussID,
						mParentID, mTaskID, mContent, mManager, "", mTaskDate,
						mSendMail, mRemark);
				HttpThread httpThread = new HttpThread(mHandler, reqEvt,
						mContext);
				httpThread.start();
			}

		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a confirmed result with data is used; the "data" extra holds the chosen member's id
		// and name.
		if (resultCode == RESULT_OK && data != null) {
			if (requestCode == WSZoneMemberSelectActivity.ZONEMEMBERSELECTCODE) {
				mTargetMember = (HashMap<String, String>) data
						.getSerializableExtra("data");
				if (mTargetMember != null) {
					mManagerText
							.setText("负责人：" + mTargetMember.get("name").toString());
					System.out.println("mManagerText.getText()"
							+ mManagerText.getText());
				}
			}
		}
	}

	private HashMap<String, String> mTargetMember;
	private boolean isSending = false;
	/**
	 * Receives results for both the member list and the post, told apart by msg.what.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			if (mWaitingDialog != null)
				mWaitingDialog.dismiss();

			if (ReqKCoolEvent.REQ_POSTTASK_EVENT == msg.what) {
				if (msg.obj != null && msg.obj instanceof RspPostTaskEvent) {
					RspPostTaskEvent res = (RspPostTaskEvent) msg.obj;
					// Success needs a valid, successful result; the two broadcasts tell the
					// discussion and task lists to refresh before this screen closes.
					if (res != null && res.isValidResult() && res.isSuccess()) {
						mContext.sendBroadcast(new Intent(
								"BROASTCAST_REFRESH_DISCUSSLIST"));
						mContext.sendBroadcast(new Intent(
								"BROASTCAST_REFRESH_TASKLIST"));
						Toast.makeText(mContext, "操作成功！", Toast.LENGTH_SHORT)
								.show();
						WSTaskCreateActivity.this.finish();
					} else {
						Toast.makeText(mContext, "操作失败！", Toast.LENGTH_SHORT)
								.show();
					}
				}
			}
			else if (msg.what == ReqKCoolEvent.REQ_GETZONEMEMBERLIST_EVENT) {
				if (msg.obj != null
						&& msg.obj instanceof RspGetZoneMemberListEvent) {
					RspGetZoneMemberListEvent res = (RspGetZoneMemberListEvent) msg.obj;
					if (res != null && res.isValidResult()) {
						// Each valid response starts a fresh list, so an empty response leaves an
						// empty list, not null.
						mSourceMembers = new ArrayList<MemberInfo>();

						ArrayList<MemberInfo> member = res.getZoneMemberList();

						if (member != null && member.size() > 0) {
							mSourceMembers.addAll(member);
						}
					}
				}
			}

			// Runs after every message, including the member-list response.
			isSending = false;
		}
	};

}
