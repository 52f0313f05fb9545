/*
 * Collects two counts in a bottom popup, the number of checked items and the number of passed
 * items, and recomputes a percentage rate on every keystroke. It then either posts the three
 * values to the server or saves them as a draft. One TextWatcher on both fields calls checkNumber,
 * which keeps mRate and the rate label in step with the inputs, and submit and saveDraft stop
 * while mRate is empty. Showing the popup shows an optional prompt layout, focuses the pass field
 * after a delay and notifies an optional show/dismiss callback through the supplied Handler.
 * setInfo must be called before submit or updateScoreRecord, since both read the task id.
 */
package com.welmerex.kcool.view.wheel.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.welmerex.kcool.R;
import com.welmerex.kcool.activity.WSInspectionActivity;
import com.welmerex.kcool.http.HttpThread;
import com.welmerex.kcool.http.event.ReqSaveXjHglEvent;
import com.welmerex.kcool.model.ReplyInfo;
import com.welmerex.kcool.model.TaskInfo;
import com.welmerex.kcool.tree.Node;
import com.welmerex.kcool.util.ActivityUtil;
import com.welmerex.kcool.util.Util;

public class HglOrdinaryPopupwindow extends PopupWindow {
	private Context mContext;
	private TaskInfo info;
	private InputMethodManager inputManager;
	private EditText mHglCheckInput;
	private EditText mHglInput;
	private Button mHglsSubmit;
	private TextView mHglTv;
	private LinearLayout promptLayout;
	private AlertDialog mLoadingDialog = null;
	
	private Node node;
	private TextView mSaveDraft;//保存入库

	//检查项总数 合格项总数 合格率
	private String mRate;
	/**
	 * Passed, with mZoneName and info, to Util.getTaskReplyInfo when a draft is saved.
	 */
	private String mZoneID = null;
	private String mZoneName;
	private KcoolSendMsgDialog.IPopupWindowShowOrDisCall mIPopupWindowShowOrDisCall;// 弹出框显示或消失
	private Handler mHandler;
	/**
	 * mHandler carries every delayed post and is handed to HttpThread, so it must be non-null
	 * before showAtLocation, dismiss or submit run.
	 */
	public HglOrdinaryPopupwindow(final Context context, Handler mHandler) {
		super(context);
		this.mContext=context;
		View contentView = LayoutInflater.from(context).inflate(
				R.layout.hgl_ordinary_pop_layout, null);
		this.setContentView(contentView);
		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		this.setFocusable(true); 
		this.setAnimationStyle(R.style.AnimBottom);
		this.setOutsideTouchable(true); // 设置允许在外点击消失
		this.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE); 
		ColorDrawable dw = new ColorDrawable(-1); 
		this.setBackgroundDrawable(dw);
		this.mHandler = mHandler;
		inputManager = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
		initView(contentView);
	}
	private void initView(View view) {
		mHglCheckInput = (EditText) view.findViewById(R.id.hgl_check_input);
		mHglInput = (EditText) view.findViewById(R.id.hgl_input);
		mHglsSubmit = (Button) view.findViewById(R.id.hgl_submit);
		mHglTv = (TextView) view.findViewById(R.id.hgl_tv);
		mSaveDraft = (TextView) view.findViewById(R.id.save_draft);
		
		// Both fields share one watcher, so editing either one recomputes the rate from the
		// current text of both.
		mHglsSubmit.setOnClickListener(OnScreBtnClikLitener);
		
		mHglCheckInput.addTextChangedListener(OnTextWatcher);
		mHglInput.addTextChangedListener(OnTextWatcher);
		mSaveDraft.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// clears and dismiss run whatever saveDraft decided, so the popup closes with
				// empty fields even when a validation toast was shown and nothing was saved.
				saveDraft();
				clears();
				dismiss();
			}
		});
	}
	
	//保存草稿
	protected void saveDraft() {
		//检查项总数
		String total = mHglCheckInput.getText().toString();
		//合格项总数
		String pass = mHglInput.getText().toString();
		// These are the same checks as submit, without the network test.
		if (TextUtils.isEmpty(total)||TextUtils.isEmpty(pass)) {
			Toast.makeText(mContext.getApplicationContext(), "检查项总数和合格项总数都不能为空", Toast.LENGTH_LONG).show();
			return;
		}
		
		// mRate is empty whenever checkNumber rejected the pair, so this catches inputs that are
		// present but do not form a valid rate.
		if (TextUtils.isEmpty(mRate)) {
			Toast.makeText(mContext.getApplicationContext(), "输入参数有误", Toast.LENGTH_LONG).show();
			return;
		}
		ReplyInfo replyInfo = Util.getTaskReplyInfo(mContext, mZoneID, mZoneName, info);
		replyInfo.mType = 4;
		// Recomputes mRate from the fields just before it is copied, so the draft's rate matches
		// exactly the total and pass stored with it.
		checkNumber();
		replyInfo.total = total;//检查项总数
		replyInfo.pass = pass;//合格项总数
		replyInfo.rate = mRate;
		Util.saveDraft(mContext, replyInfo);
	}

	/**
	 * Empty text in either field clears both the label and mRate.
	 */
	private void checkNumber() {
		String total = mHglCheckInput.getText().toString();
		String pass = mHglInput.getText().toString();
		
		if(TextUtils.isEmpty(total) || TextUtils.isEmpty(pass))
		{
			mHglTv.setText("");
			mRate = "";
		}
		else
		{
			// parseFloat throws NumberFormatException for text that is not a number, and nothing
			// here catches it.
			float a = Float.parseFloat(total);
			float b = Float.parseFloat(pass);
			// Rejects total greater than pass, and pass of zero, which also keeps the division
			// below from dividing by zero.
			if(a > b || b == 0)
			{
				//大于检查项居然大于合格项  直接给
				mHglTv.setText("");
				mRate = "";
			}
			else
			{
				// The rate is total divided by pass, times 100: total 4 and pass 5 give 80.0,
				// total 1 and pass 3 give 33.33.
				double f = (a / b) * 100;
				// Two decimals, then a trailing .00 is removed, so 80.0 becomes "80.00" and then
				// "80", while 33.33 stays "33.33".
				mRate = String.format("%.2f", f);
				mRate = mRate.replace(".00", "");
				mHglTv.setText(mRate + "%");
			}			
		}
	}
	private View.OnClickListener OnScreBtnClikLitener = new View.OnClickListener() {
		
		@Override
		public void onClick(View arg0) {
			submit();
		}
	};
	
	private void scoreInputNumer()
	{
		 // scoreInputNumer runs before super.showAtLocation, so posting the work makes the focus
		 // request and keyboard call happen after the window exists.
		 mHandler.postDelayed(new Runnable() {
			 @Override
			 public void run() {
				 mHglInput.requestFocus();
				 inputManager.showSoftInput(mHglInput,0); 
			 }
		 }, 100);
	}
	public TaskInfo getInfo() {
		return info;
	}

	public void setInfo(TaskInfo info) {
		this.info = info;
	}
	/**
	 * Checks run in the order empty fields, empty rate, network, each showing a toast and
	 * returning on failure; only then are the loading dialog and request started.
	 */
	public void submit() {
		//检查项总数
		String total = mHglCheckInput.getText().toString();
		//合格项总数
		String pass = mHglInput.getText().toString();
		if (TextUtils.isEmpty(total)||TextUtils.isEmpty(pass)) {
			Toast.makeText(mContext.getApplicationContext(), "检查项总数和合格项总数都不能为空", Toast.LENGTH_LONG).show();
			return;
		}
		
		if (TextUtils.isEmpty(mRate)) {
			Toast.makeText(mContext.getApplicationContext(), "输入参数有误", Toast.LENGTH_LONG).show();
			return;
		}
		if (!ActivityUtil.isNetworkAvailable(mContext)) {
			Toast.makeText(mContext.getApplicationContext(), "网络异常，请检查网络",
					Toast.LENGTH_LONG).show();
			return;
		}
		// The dialog is created once and shown again on later submits; getLoadingDialog hands it
		// to the caller.
		if(mLoadingDialog == null)
		{
			mLoadingDialog = ActivityUtil.ShowDialog(mContext);
		}
		else
		{
			mLoadingDialog.show();
		}
		// Arguments go as task id, pass, total, rate and type code "4"; a null info throws
		// NullPointerException here.
		ReqSaveXjHglEvent event = new ReqSaveXjHglEvent(info.mTaskID, pass, total, mRate, 4+"");
		HttpThread thread = new HttpThread(mHandler, event, mContext);
		// The request runs on its own thread, so submit returns before any reply.
		thread.start();
	}
	public AlertDialog getLoadingDialog()
	{
		return mLoadingDialog;
	}

	public void updateScoreRecord()
	{
		// Broadcasts a refresh for the task unless the host is a WSInspectionActivity with a node
		// set, in which case nothing is sent.
		if (!(mContext instanceof WSInspectionActivity) || node == null) {
			//更新整个
			Intent intent = new Intent("update_score_view");
			intent.putExtra("TASKID", info.mTaskID);
			mContext.sendBroadcast(intent);
		}
	}
	public void setNode(Node node) {
		this.node = node;
	}
	public Node getNode() {
		return node;
	}
	public void setPromptLayout(LinearLayout promptLayout) {
		this.promptLayout = promptLayout;
	}
	@Override
	public void showAtLocation(View parent, int gravity, int x, int y) {
		if(promptLayout != null)
		{
			promptLayout.setVisibility(View.VISIBLE);
		}
		if(mIPopupWindowShowOrDisCall != null)
		{
			// The callback fires 200 ms later, after super.showAtLocation below has run.
			mHandler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					mIPopupWindowShowOrDisCall.kcoolSendMsgPopupShow();
				}
			}, 200);
		}
		scoreInputNumer();
		super.showAtLocation(parent, gravity, x, y);
	}
	
	@Override
	public void dismiss() {
		// PopupWindow calls dismiss itself on outside taps too, so the prompt hiding and callback
		// also run then.
		super.dismiss();
		if(promptLayout != null)
		{
			promptLayout.setVisibility(View.GONE);
		}
		if(mIPopupWindowShowOrDisCall != null)
		{
			mHandler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					mIPopupWindowShowOrDisCall.kcoolSendMsgPopupdismiss();
				}
			}, 200);
		}
	}
	public String getRate() {
		return mRate;
	}
	
	public String getTotal()
	{
		return mHglCheckInput.getText().toString();
	}
	
	public String getPass()
	{
		return mHglInput.getText().toString();
	}

	/**
	 * Setting the texts fires the watcher, which already empties mRate and the label; the explicit
	 * reset keeps mRate empty either way.
	 */
	public void clears() {
		mHglCheckInput.setText("");
		mHglInput.setText("");
		mRate = "";
	}
	public void  setIPopupWindowShowOrDisCall(KcoolSendMsgDialog.IPopupWindowShowOrDisCall mIPopupWindowShowOrDisCall){
		this.mIPopupWindowShowOrDisCall = mIPopupWindowShowOrDisCall;
	}
	
	private TextWatcher OnTextWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Only this callback acts; the other two are empty.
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
	public void setZoneID(String zoneID) {
		this.mZoneID = zoneID;
	}
	public void setZoneName(String zoneName) {
		this.mZoneName = zoneName;
	}
}
