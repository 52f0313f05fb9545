/*
 * Collects a work email and mobile number for the user code passed in the "usercode" extra and
 * submits them over the network. The submit view checks the fields and connectivity, then starts
 * an HttpThread with mHandler. handleMessage shows the outcome and, on success, opens
 * MyLogInActivity.
 */
package com.welmerex.kcool.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.welmerex.kcool.R;
import com.welmerex.kcool.http.HttpThread;
import com.welmerex.kcool.http.event.ReqKCoolEvent;
import com.welmerex.kcool.http.event.ReqSaveUserContantInfoEvent;
import com.welmerex.kcool.http.event.RspSaveUserContantInfoEvent;
import com.welmerex.kcool.util.ActivityUtil;

public class MySaveUserContantInfoActivity extends MyBaseActivity {
	private EditText mEmailEdit;
	private EditText mMobileEdit;
	private String usercode;
	private AlertDialog mLoadingDialog;
	private Handler mHandler;
	private Context context;
	private TextView mSubmit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.setContentView(R.layout.kcool_save_user_contact_info);
		// The network check and HttpThread receive the application context rather than the
		// activity.
		context = this.getApplication();
		Intent intent = this.getIntent();
		usercode = intent.getStringExtra("usercode");
		// The handler must exist before init, since the submit listener hands mHandler to each
		// HttpThread.
		initHander();
		init();
	}

	void init() {
		mEmailEdit = (EditText) findViewById(R.id.usercontactemail);
		mMobileEdit = (EditText) findViewById(R.id.usercontactmobile);
		findViewById(R.id.kcool_title_back).setVisibility(View.INVISIBLE);
		TextView mTitleText = (TextView) findViewById(R.id.kcool_title_text);
		mTitleText.setText(R.string.kcool_cooperation_fragment_title);
		mTitleText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MySaveUserContantInfoActivity.this.finish();
			}
		});
		mSubmit = (TextView) findViewById(R.id.kcool_title_image);
		mSubmit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only an exactly empty field is rejected. Email is checked before mobile, so at
				// most one toast appears, and the text is not checked in any other way.
				if ("".equals(mEmailEdit.getText().toString())) {
					Toast.makeText(getApplicationContext(), "请填写工作邮箱", Toast.LENGTH_SHORT)
							.show();
				} else if ("".equals(mMobileEdit.getText().toString())) {
					Toast.makeText(getApplicationContext(), "请填写手机号码", Toast.LENGTH_SHORT).show();
				} else {
					boolean isconn = ActivityUtil.isNetworkAvailable(context);
					if (!isconn) {
						Toast.makeText(context, "网络异常，请检查网络", Toast.LENGTH_LONG).show();
					} else {
						ReqSaveUserContantInfoEvent reqEvt = new ReqSaveUserContantInfoEvent(
								usercode, mEmailEdit.getText().toString(),
								mMobileEdit.getText().toString());
						// No request starts when the network check fails; each tap with both
						// fields filled starts a new thread.
						HttpThread httpThread = new HttpThread(mHandler,
								reqEvt, context);
						httpThread.start();
					}
				}
			}
		});

	}

	private void initHander() {
		// Created during onCreate, so this Handler is bound to the main looper and can show toasts
		// and start activities.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (mLoadingDialog != null) {
					mLoadingDialog.dismiss();
				}
				// Messages with any other what value only dismiss the dialog, if one is set.
				if (msg.what == ReqKCoolEvent.REQ_saveUserContantInfo_EVENT) {
					if (msg.obj instanceof RspSaveUserContantInfoEvent) {
						RspSaveUserContantInfoEvent rsp = (RspSaveUserContantInfoEvent) msg.obj;
						// A reply that is invalid or not successful ends here with a failure
						// toast, and the screen stays open.
						if (rsp == null || !rsp.isValidResult()
								|| !rsp.isSuccess()) {
							Toast.makeText(MySaveUserContantInfoActivity.this,
									"信息提交失败", Toast.LENGTH_LONG).show();
							return;
						}
						Toast.makeText(MySaveUserContantInfoActivity.this,
								"信息提交成功", Toast.LENGTH_LONG).show();
						Intent intent = new Intent(
								MySaveUserContantInfoActivity.this,
								MyLogInActivity.class);
						startActivity(intent);
					} else {
						Toast.makeText(MySaveUserContantInfoActivity.this,
								"信息提交失败", Toast.LENGTH_LONG).show();
					}
				}
			}
		};
	}

}
