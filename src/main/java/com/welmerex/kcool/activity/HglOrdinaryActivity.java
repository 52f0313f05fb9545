/*
 * Shows an editor for two counts on a reply record passed in the intent, recomputing a percentage
 * each time either field changes and keeping it in mRate. Tapping the title bar's right button
 * calls submit, which checks the inputs, mRate and the network, then sends the counts and rate on
 * an HttpThread. The thread reports back through mHandler on the main thread, which dismisses the
 * loading dialog. On success it deletes the local record, broadcasts list refreshes and finishes.
 */
package com.welmerex.kcool.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.welmerex.kcool.R;
import com.welmerex.kcool.http.HttpThread;
import com.welmerex.kcool.http.event.ReqKCoolEvent;
import com.welmerex.kcool.http.event.ReqSaveXjHglEvent;
import com.welmerex.kcool.http.event.RspSaveXjHglEvent;
import com.welmerex.kcool.model.ReplyInfo;
import com.welmerex.kcool.util.ActivityUtil;
import com.welmerex.kcool.util.Util;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.DbException;

/**
 * 普通检查项打分
 */
public class HglOrdinaryActivity extends MyBaseActivity2 {

	private EditText mHglInput; // 合格项
	private EditText mHglCheckInput; // 检查项
	private Button mHglsSubmit;// 提交按钮
	private TextView mHglTv; // 合格率
	private TextView mSaveDraft; // 保存草稿
	/**
	 * Last computed rate text, or empty when the inputs give no rate; submit refuses to send while
	 * it is empty.
	 */
	private String mRate;
	private ReplyInfo mReplyInfo;
	private InputMethodManager inputManager; // 软键盘管理类

	/**
	 * Shared by both inputs, so editing either field recomputes the rate straight away.
	 */
	private TextWatcher OnTextWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			checkNumber();

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.hgl_ordinary_pop_layout);

		setLeftBtnText("     ");
		setRightText("确定 ");
		setRightIvFunVisibility(View.VISIBLE);
		setRightFunClick(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				submit();
			}
		});

		Intent data = getIntent();
		if (data != null) {
			// initView reads fields of mReplyInfo, so this extra must be present before initView
			// runs.
			mReplyInfo = (ReplyInfo) data
					.getSerializableExtra("replyinfo");
		}

		// 初始化输入键盘
		inputManager = (InputMethodManager) this
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		initView();
	}

	private void initView() {
		mHglInput = (EditText) findViewById(R.id.hgl_input);
		mHglCheckInput = (EditText) findViewById(R.id.hgl_check_input);
		mHglsSubmit = (Button) findViewById(R.id.hgl_submit);
		mHglTv = (TextView) findViewById(R.id.hgl_tv);
		mSaveDraft = (TextView) findViewById(R.id.save_draft);
		// Both in-layout buttons are hidden; submitting goes only through the title bar button set
		// up in onCreate.
		mHglsSubmit.setVisibility(View.GONE);
		mSaveDraft.setVisibility(View.GONE);

		mHglCheckInput.addTextChangedListener(OnTextWatcher);
		mHglInput.addTextChangedListener(OnTextWatcher);
		// The focus runnable is only posted here and runs after the setText calls below, so the
		// cursor lands after the loaded pass value.
		scoreInputNumer(); // 弹出软键盘
		// Each setText fires the watcher, so mRate is recomputed from the loaded values.
		mHglInput.setText(mReplyInfo.pass);
		mHglCheckInput.setText(mReplyInfo.total);
		// Replaces the label the watcher just wrote with the stored rate, while mRate keeps the
		// computed value.
		mHglTv.setText(mReplyInfo.rate + "%");
	}

	// 根据输入计算合格率
	private void checkNumber() {
		String checkCount;
		String Count;
		checkCount = mHglCheckInput.getText().toString();
		Count = mHglInput.getText().toString();
		if (TextUtils.isEmpty(checkCount) || TextUtils.isEmpty(Count)) {
			mHglTv.setText("");
			mRate = "";
		} else {
			// Both values are parsed as floats, so decimal input is accepted.
			float check = Float.parseFloat(checkCount);
			float hgl = Float.parseFloat(Count);
			// The rate is left blank when the check-items value exceeds the pass-items value, or
			// when the pass-items value is zero.
			if (check > hgl || hgl == 0) {
				mHglTv.setText("");
				mRate = "";
			} else {
				// The check field is divided by the pass field, then scaled to a percentage: check
				// 3 and pass 4 give 75.0.
				double checknumber = (check / hgl) * 100;
				mRate = String.format("%.2f", checknumber);
				// Trims a whole-number result: "75.00" becomes "75" and "100.00" becomes "100",
				// while 1 of 3 stays "33.33".
				mRate = mRate.replace(".00", "");
				mHglTv.setText(mRate + "%");
			}
		}
	}

	// 弹出键盘
	private void scoreInputNumer() {
		// Posted on mHandler so it runs on the main thread after a 150 ms delay.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				mHglInput.requestFocus();
				mHglInput.setSelection(mHglInput.getText().length());
				inputManager.showSoftInput(mHglInput, 0);
			}
		}, 150);
	}

	// 提交打分结果
	public void submit() {
		String checkCount = mHglCheckInput.getText().toString();
		String hglCount = mHglInput.getText().toString();
		if (TextUtils.isEmpty(checkCount) || TextUtils.isEmpty(hglCount)) {
			Toast.makeText(getApplicationContext(), "检查项总数和合格项总数都不能为空",
					Toast.LENGTH_LONG).show();
			return;
		}

		if (TextUtils.isEmpty(mRate)) {
			Toast.makeText(getApplicationContext(), "输入参数有误",
					Toast.LENGTH_LONG).show();
			return;
		}

		if (!ActivityUtil.isNetworkAvailable(this)) {
			Toast.makeText(getApplicationContext(), "网络异常，请检查网络",
					Toast.LENGTH_LONG).show();
			return;
		}

		// The dialog is created once and reused on later submissions.
		if (mLoadingDialog == null) {
			mLoadingDialog = ActivityUtil.ShowDialog(this);
		} else {
			mLoadingDialog.show();
		}

		// Arguments go in the order record id, pass count, check count, rate, then the fixed value
		// "4".
		ReqSaveXjHglEvent req = new ReqSaveXjHglEvent(mReplyInfo.mHoldID,
				hglCount, checkCount, mRate, "4");
		HttpThread thread = new HttpThread(mHandler, req, this);
		thread.start();
	}

	// 监听响应的事件
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			// Ignores results that arrive after the activity has begun finishing, so no dialog or
			// toast is touched.
			if (isFinishing()) {
				return;
			}

			// Dismissed before the message type is checked, so any reply ends the loading state,
			// even a failed one.
			mLoadingDialog.dismiss();

			if (ReqKCoolEvent.REQ_SAVEXJHGL_EVENT == msg.what) {
				if (null != msg.obj) {
					if (msg.obj instanceof RspSaveXjHglEvent) {
						// HTTP返回事件成功
						RspSaveXjHglEvent rsp = (RspSaveXjHglEvent) msg.obj;
						if (rsp.mIsSuccess) {
							Toast.makeText(getApplicationContext(), "提交成功",
									Toast.LENGTH_SHORT).show();
							quit();
						} else {
							Toast.makeText(getApplicationContext(), "提交失败",
									Toast.LENGTH_SHORT).show();
						}
					}
				}
			}

		}
	};

	private void quit() {
		DbUtils dbUtils = Util.getDBUtils(this);
		try {
			// A delete failure is only logged; the broadcasts and finish below still run.
			dbUtils.delete(mReplyInfo);
		} catch (DbException e) {
			e.printStackTrace();
		}
		// Both lists are told to refresh before the activity closes.
		ActivityUtil.sendBroastCast(
				"BROASTCAST_REFRESH_DISCUSSLIST", this);
		ActivityUtil.sendBroastCast(
				"BROASTCAST_REFRESH_TASKLIST", this);
		this.finish();
	}
}
