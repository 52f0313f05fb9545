/*
 * Collects the details for a new shared space: a name, administrators and members, a daily or
 * weekly update frequency, and a mail-notify flag. Administrators and members are picked in
 * WSCreateMemberSelectActivity, and the results come back through onActivityResult. The submit
 * icon calls send(), which validates the form and starts an HttpThread carrying a
 * ReqSaveProjectApplyEvent. The reply reaches mHandler on the UI thread. On success it builds a
 * ZoneInfo as the activity result and finishes; otherwise it shows a retry/cancel dialog. finish()
 * always notifies CooperationFragment and re-sets the result from the shared intent field.
 */
package com.welmerex.kcool.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welmerex.kcool.R;
import com.welmerex.kcool.fragment.CooperationFragment;
import com.welmerex.kcool.http.HttpThread;
import com.welmerex.kcool.http.event.ReqKCoolEvent;
import com.welmerex.kcool.http.event.ReqSaveProjectApplyEvent;
import com.welmerex.kcool.http.event.RspSaveProjectApplyEvent;
import com.welmerex.kcool.model.ZoneInfo;
import com.welmerex.kcool.util.ActivityUtil;
import com.welmerex.kcool.util.Global;

import java.text.SimpleDateFormat;

@SuppressLint("SimpleDateFormat")
public class WSCreateActivity extends MyBaseActivity2{
	/**
	 * Request codes for the member picker; onActivityResult switches on them to decide whether the
	 * returned IDs are administrators or members.
	 */
	public final static int RequestCooperationAdmins = 10;
	public final static int RequestCooperationMembers = 20;
	
	private Context mContext = this;
	private Intent intent = null;
	/**
	 * Raw "userIds" strings from the picker, empty until a pick returns; each picker launch is
	 * given the current value.
	 */
	private String mAdminIds="";
    private String mMemberIds="";
    private EditText mPmName;
	private TextView adminIdsTag;
	private TextView memberIdsTag;

	private String pmName;
	private String mPmID;
	/**
	 * Created by send() when a request starts, and dismissed only in showDiscussErrorDialog.
	 */
	private AlertDialog mLoadingDialog;
    private Context context;
    /**
     * Taken from the "typeFrom" extra; when it equals "fromMain" (ignoring case), success also
     * opens WSXTNormalPmActivity.
     */
    private String type;
	CheckBox cb1,cb2;
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.kcool_layout_activity_cooperation_add);
		
		context = getApplicationContext();
		if(getIntent() != null && getIntent().getExtras() != null){
			type = getIntent().getExtras().getString("typeFrom");
		}
		initViews();
	}
	/**
	 * Set true just before a request starts and cleared on every message the handler receives,
	 * whatever its what value.
	 */
	private boolean isLoading = false;
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler()
	{
		public void handleMessage(android.os.Message msg)
	    { 
			super.handleMessage(msg);
			isLoading = false;
			//保存空间申请的回应
			if(ReqKCoolEvent.REQ_saveProjectApply_EVENT==msg.what )
			{
				if(msg.obj != null && msg.obj instanceof RspSaveProjectApplyEvent)
				{
					RspSaveProjectApplyEvent res = (RspSaveProjectApplyEvent)msg.obj;
					if(res != null && res.isValidResult() && res.isSuccess()){
						// Kept in the field rather than a local so that the overridden finish()
						// passes the same intent to setResult again.
						intent = new Intent();
						
						// The returned ZoneInfo is filled from the form name, the global user name
						// and fixed values; no field of the response object is read here.
						ZoneInfo zi = new ZoneInfo();
						zi.mPmID = mPmID;
						zi.mPmName = pmName;
						zi.creator = Global.getGlobal(context).getUserName();
						zi.mContentLastestUdpdate = "刚刚";
						zi.mPmLean_Project = "0";
						intent.putExtra("mZoneInfo", zi);
						intent.putExtra("success", true);
						setResult(Activity.RESULT_OK, intent);
						if("fromMain".equalsIgnoreCase(type)){
							startActivity(new Intent(WSCreateActivity.this,WSXTNormalPmActivity.class));
						}
						finish();
				    }else{
				    	showDiscussErrorDialog();
				    }
				}
			}
	    }    
	};
	private void initViews() {
		// Hides the toolbar text button and shows the image button, which acts as the submit
		// action.
		setIsbtFunVisibility(View.GONE);
		setLeftBtnText(R.string.kcool_apply_add_cooperation);
		setIsIvFunVisibility(View.VISIBLE);
		setImageViewSrc(R.drawable.cooperation_submit);
		setIvFunClick(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				send();
			}
		});
		mPmName = (EditText)findViewById(R.id.kcool_cooperation_add_name);
		adminIdsTag = (TextView)findViewById(R.id.kcool_cooperation_add_admin_tag);
		memberIdsTag = (TextView)findViewById(R.id.kcool_cooperation_add_member_tag);
		RelativeLayout admins = (RelativeLayout)findViewById(R.id.kcool_cooperation_add_admin_div);
		RelativeLayout members = (RelativeLayout)findViewById(R.id.kcool_cooperation_add_member_div);
		
		admins.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The picker receives the current IDs and the label text, so an earlier selection
				// is handed back to it.
				Intent intent = new Intent(context,WSCreateMemberSelectActivity.class);
				intent.putExtra("isAdmins", true);
				intent.putExtra("adminIds", mAdminIds);
				intent.putExtra("adminNames", adminIdsTag.getText()!=null?adminIdsTag.getText().toString():"");
				startActivityForResult(intent, RequestCooperationAdmins);
			}
		});
		members.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(context,WSCreateMemberSelectActivity.class);
				 intent.putExtra("isAdmins", false);
				 intent.putExtra("memberIds", mMemberIds);
				 intent.putExtra("memberNames", memberIdsTag.getText()!=null?memberIdsTag.getText().toString():"");
			     startActivityForResult(intent, RequestCooperationMembers);
			}
		});
		cb1 = (CheckBox)findViewById(R.id.kcool_cooperation_add_day);
		cb2 = (CheckBox)findViewById(R.id.kcool_cooperation_add_week);
		// Checking one frequency box unchecks the other. Both can still end up unchecked, and
		// send() then rejects the form.
		cb1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton compoundbutton, boolean flag) {
				if(flag)
					  cb2.setChecked(false);
				
			}
		});
		cb2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton compoundbutton, boolean flag) {
				if(flag)
					  cb1.setChecked(false);
			}
		});
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	private void send() {
		SimpleDateFormat startFormat = new SimpleDateFormat("yyyyMMddHHmmss");
		String pmID = "";

		final String pmNum = pmID;
		final String nameStr = mPmName.getText().toString();
		String adminIds = mAdminIds;
		String memberIds = mMemberIds;
		final String period;
		// The day box gives "1" and the week box gives "7". With neither checked, period stays
		// null and the isEmpty check below reports it.
		if(cb1.isChecked()){
			period = "1";
		}else if(cb2.isChecked()){
			period = "7";
		}else{
			period = null;
		}
		pmName = nameStr;
		final String mCreator = "";
		// The placeholder labels used by onActivityResult are treated as no selection.
		if (adminIds.trim().equals("选择空间管理员"))
			adminIds = "";
		if (memberIds.trim().equals("选择空间成员"))
			memberIds = "";
		// Checks run in order: name, then administrators, then frequency. Members are optional.
		// The first failure shows a toast and nothing is sent.
		if (TextUtils.isEmpty(nameStr)) {
			Toast.makeText(WSCreateActivity.this, "请输入空间名称", Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(adminIds)) {
			Toast.makeText(WSCreateActivity.this, "请选择空间管理员", Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(period)) {
			Toast.makeText(WSCreateActivity.this, "请选择空间动态推送频率", Toast.LENGTH_SHORT).show();
		} else {
			// The mail flag is read only after the form passes validation.
			boolean sendMail = ((CheckBox)findViewById(R.id.mailnotify)).isChecked();
		  if(!ActivityUtil.isNetworkAvailable(this)){//判断网络是否连接
				Toast.makeText(getApplicationContext(), "网络异常，请检查网络", Toast.LENGTH_LONG).show();
			}else{
				// The submit icon is hidden so it cannot be tapped again while the request runs.
				// Only the error path makes it visible again; success finishes the activity.
				isLoading = true;
				setIsIvFunVisibility(View.INVISIBLE);
				mLoadingDialog = ActivityUtil.ShowCustTextDialog(mContext, "创建中...");
				ReqSaveProjectApplyEvent reqEvt = new ReqSaveProjectApplyEvent(pmNum, nameStr, 
						mCreator, adminIds, memberIds,period,sendMail);
				// HttpThread hands the response back through mHandler, where msg.what identifies
				// the request type and msg.obj carries the response event.
				HttpThread httpThread = new HttpThread(mHandler, reqEvt, this);
				httpThread.start();
			}
		}
	}
	
	/**
	 * 返回内容的错误提示Dialog
	 */
	private void showDiscussErrorDialog(){
		// The submit icon is restored and the loading dialog closed before the error dialog
		// appears, so a retry starts from a usable screen.
		setIsIvFunVisibility(View.VISIBLE);
		if (mLoadingDialog != null) {
			mLoadingDialog.dismiss();
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.kcool_publish_error_msg);
		builder.setTitle(R.string.kcool_publish_error_title);
			
		//重试
		builder.setPositiveButton(getResources().getString(
				R.string.kcool_publish_error_retry),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// Retry calls send() again, which re-reads the current form values and
						// validates them before sending.
						send();
					}
				});
		//取消
		builder.setNegativeButton(getResources().getString(
				R.string.kcool_publish_error_cancel),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();
						// Cancel leaves through the overridden finish(), which still reports
						// RESULT_OK, with intent left null if no success occurred.
						finish();
					}
				});				
		AlertDialog dlg = builder.create();
		builder.show();
	}	
	@Override
	public void finish() {	
		// This runs on every finish(), including cancel, so the fragment is told to refresh even
		// when nothing was created; the result is then set to RESULT_OK with whatever intent
		// holds.
		CooperationFragment.sendNotify(context,1);//变化了
		setResult(Activity.RESULT_OK, intent);
		super.finish();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A picker that returns without RESULT_OK leaves the stored IDs and labels unchanged.
		if (resultCode == Activity.RESULT_OK ) {
			switch (requestCode) {
			case RequestCooperationAdmins:
				if(data != null) {
					String userIds = data.getStringExtra("userIds");
					// The field takes whatever came back, even null. A null or empty value resets
					// the label to its placeholder; otherwise the returned names are shown.
					mAdminIds = userIds;
					String userNames = data.getStringExtra("userNames");
			        if(userIds == null || userIds.equals(""))
			        	adminIdsTag.setText("选择空间管理员");
			        else
			        {
			        	adminIdsTag.setText(userNames);
			        }	
				        
				}				
				break;
			case RequestCooperationMembers:
				if(data != null) {
					String userIds = data.getStringExtra("userIds");
					// Same handling as the administrator branch, using the member placeholder
					// label.
					mMemberIds = userIds;
					String userNames = data.getStringExtra("userNames");
			        if(userIds == null || userIds.equals(""))
			        	memberIdsTag.setText("选择空间成员");
			        else
			        {
			        	memberIdsTag.setText(userNames);
			        }	
				}
				break;
			default:
				break;
			}
			
		}		
	}
}
